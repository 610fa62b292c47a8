/*
 * Shows the details of one medicine: the launching intent supplies a medicine id and a title, and
 * the screen checks whether that id is already a favorite. It builds a header with the medicine's
 * names above an expandable list of grouped entries. A background task fills the group titles and
 * child lists and fetches the medicine record. Its completion step then puts the names into the
 * header, attaches the adapter and expands every group. The right title button adds or removes the
 * favorite, and the result set on exit tells the caller whether the medicine ended up not
 * favorited.
 */
package com.telreza.basic.android.apps.yongyao.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.db.FavoriteManager;
import com.telreza.basic.android.apps.yongyao.bean.FavoriteItem;
import com.telreza.basic.android.apps.yongyao.adapter.ComponentInteractAdapter;
import com.telreza.basic.android.apps.yongyao.bean.MedicineDetail;
import com.telreza.basic.android.apps.yongyao.data.SortDataManager;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 配伍禁忌详情界面
 * */
public class PeiwuDetailActivity extends BaseZlzsLoadingActivity {
    private View headerView;
    TextView nameView;
    TextView enNameView;
    TextView otherNameView;
    
    String medicineId;
    
    ExpandableListView listView;
    
    /**
     * Label for each entry group, by position. The lists returned for the medicine are matched to
     * these ids by index, so their order must follow this array and there may be at most six of
     * them.
     */
    int[] labelIds = {R.string.peiwu_ok, R.string.peiwu_forbid,
            R.string.peiwu_ph, R.string.peiwu_used,
            R.string.peiwu_instruction, R.string.peiwu_adverse_reaction};
    
    /**
     * These two lists run in parallel: groupTitles[k] names the group whose children are
     * childItems[k]. Both are null until the load task's background step assigns them.
     */
    List<List<FavoriteItem>> childItems;
    List<String> groupTitles;
    
    private boolean isFavorite = false;
    private FavoriteManager favoriteManager;
    /**
     * Null until the load task finishes, and still null if the lookup finds nothing. Adding a
     * favorite is skipped while it is null.
     */
    MedicineDetail medicine;
    private String title;
    
    private float textSize;
    
    @Override
    public final void onInitView() {
        super.onInitView();
        textSize = AppUtils.getTextSize(this);
        
        medicineId = getIntent().getStringExtra("medicine_id");
        title = getIntent().getStringExtra("title");
        favoriteManager = FavoriteManager.getInstance(this);
        // Favorites are kept per user and per category, and 4 is the category used for these
        // records by both this check and the add in onClick.
        isFavorite = favoriteManager.isFavorite(medicineId, 
                4, UserSession.getUid(this));
    }

    @Override
    public final void onInitData() {
        super.onInitData();
        
        titleText.setText(title);
        
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        
        // The icon reflects the state read in onInitView, so this depends on onInitView having run
        // first.
        if (isFavorite) {
            rightButton.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
        } else {
            rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
        }
    }
    
    @Override
    public final void onLoadData() {
        super.onLoadData();
        listView = (ExpandableListView) findViewById(R.id.activity_pwiwujinji_layout_elv);
        headerView = LayoutInflater.from(this).inflate(
                R.layout.view_peiwu_header_layout, null);
        nameView = (TextView) headerView.findViewById(R.id.view_peiwu_detail_name);
        enNameView = (TextView) headerView.findViewById(R.id.view_peiwu_detail_en_name);
        otherNameView = (TextView) headerView.findViewById(R.id.view_peiwu_detail_other_name);
        
        // 设置文字大小
        nameView.setTextSize(textSize);
        // The secondary names are drawn two units smaller than the main name.
        enNameView.setTextSize(textSize - 2);
        otherNameView.setTextSize(textSize - 2);
        
        // The header must be added before the adapter is set, and the adapter is only set when the
        // load task completes.
        listView.addHeaderView(headerView);
        
        new LoadPeiwuTask(this).execute();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_peiwujinji_detail_layout);
        onLoadData();
    }

    @Override
    protected final void exitApp() {
        // RESULT_OK goes back only when the medicine is not a favorite at exit, so the caller can
        // tell it was removed here or never added.
        if (!isFavorite) {
            setResult(RESULT_OK);
        }
        super.exitApp();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.title_btn_left:
            exitApp();
            
            break;
        case R.id.title_btn_right:
            // The flag and icon change only when the manager reports success, so a failed add or
            // remove leaves both as they were.
            if (isFavorite) {
                if (favoriteManager.removeFavorite(medicineId,
                                    "4")) {
                    rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
                    isFavorite = !isFavorite;
                    showToast(R.string.title_favorite_cancle);
                    
                }
            } else {
                // The add needs the loaded record's id, so a tap before loading finishes, or after
                // a lookup that found nothing, does nothing.
                if (medicine == null) {
                    break;
                }
                FavoriteItem favoriteItem = new FavoriteItem();
                favoriteItem.id = medicine.id;
                favoriteItem.title = title;
                
                if (favoriteManager.addFavorite(favoriteItem, 4, UserSession.getUid(this))) {
                    rightButton.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
                    isFavorite = !isFavorite;
                    showToast(R.string.title_favorite_suceess);
                    
                }
            }
            break;

        default:
            break;
        }
    }

    /** 在后台从配伍禁忌数据集读出药物和它的各项，显示名称和有内容的各组 */
    static class LoadPeiwuTask extends AsyncTask<Void, Void, MedicineDetail> {
        private final PeiwuDetailActivity activity;

        LoadPeiwuTask(PeiwuDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        protected MedicineDetail doInBackground(Void... params) {
            // entries holds one list per label, and a group is kept only if its list is non-empty.
            // For example, if the first three lists have sizes 2, 0 and 1, groups 0 and 1 get the
            // first and third labels.
            SortDataManager data = SortDataManager.getInstance();
            List<List<FavoriteItem>> entries = data.queryEntries(activity.medicineId);
            activity.groupTitles = new ArrayList<String>();
            activity.childItems = new ArrayList<List<FavoriteItem>>();
            for (int i = 0; i < entries.size(); i++) {
                if (!entries.get(i).isEmpty()) {
                    activity.groupTitles.add(activity.getString(activity.labelIds[i]));
                    activity.childItems.add(entries.get(i));
                }
            }
            // The record is read after the group lists are built, so both lists are ready when
            // onPostExecute reads them on the UI thread.
            return data.queryMedicine(activity.medicineId);
        }

        @Override
        protected void onPostExecute(MedicineDetail result) {
            // Stored even when null so the favorite button can check whether a record is
            // available.
            activity.medicine = result;
            if (result != null) {
                activity.nameView.setText(result.name);
                activity.enNameView.setText(result.enName);
                activity.otherNameView.setText(result.otherName);
            }
            activity.listView.setAdapter(new ComponentInteractAdapter(activity, activity.groupTitles, activity.childItems));
            // Every kept group is expanded, so all sections show at once without a tap.
            for (int i = 0; i < activity.groupTitles.size(); i++) {
                activity.listView.expandGroup(i);
            }
        }
    }
}
