/*
 * Shows one medication guide entry and lets the user add it to or remove it from favorites.
 * onCreate inflates the layout and calls onLoadData to bind the views and set their text sizes. It
 * then starts GuideLoadTask, which reads the guide for the "gid" extra off the main thread and
 * passes a non-null result to showGuideDetail. The favorite state is read once in onInitView from
 * FavoriteManager and kept in isFavorite. That flag sets the right title-bar icon through
 * refreshCollectButton and decides what the right button and exitApp do.
 */
package com.telreza.basic.android.apps.yongyao.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.db.FavoriteManager;
import com.telreza.basic.android.apps.yongyao.bean.FavoriteItem;
import com.telreza.basic.android.apps.yongyao.bean.GuideDetail;
import com.telreza.basic.android.apps.yongyao.db.MedicineDataManager;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.AppUtils;

/**
 * 用药指导详情
 */
public class MedicateGuideDetailActivity extends BaseZlzsLoadingActivity {
    
    /**
     * The detail views are bound in onLoadData, and showGuideDetail fills each one or hides it
     * when its field is empty.
     */
    TextView titleView;
    
    TextView authorsView;
    
    TextView contentView;
    
    TextView provenanceView;
    
    TextView publishDateView;
    
    LinearLayout contentContainer;
    
    /**
     * The guide id from the "gid" extra is the key for both the background query and every
     * FavoriteManager call.
     */
    String guideId;
    
    private Intent intent;
    
    /**
     * Title and content come from the launching intent, not from the loaded GuideDetail, and they
     * are what a new favorite stores.
     */
    private String title;
    
    private String content;
    
    /**
     * This is the session uid, or "" when there is none, and it is passed to FavoriteManager for
     * the lookup and the add.
     */
    private String userId;
    
    /**
     * These sizes are derived from the app base size in onInitView; for a base of 16, big is 18
     * and small is 14.
     */
    private float bigTextSize;
    
    private float textSize;
    
    private float smallTextSize;
    
    private FavoriteManager favoriteManager;
    
    /**
     * Whether the guide is currently saved as a favorite; the right button and exitApp both branch
     * on it.
     */
    private boolean isFavorite = false;
    
    // 显示加载到的指南详情，内容为空的字段隐藏对应控件
    void showGuideDetail(GuideDetail detail) {
        // The right button is revealed here because onInitData hides it until a guide has loaded.
        rightButton.setVisibility(View.VISIBLE);
        // Only an exact empty string hides the view; any other value, including null, goes to
        // setText.
        if ("".equals(detail.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(detail.title);
        }
        if ("".equals(detail.publishDate)) {
            publishDateView.setVisibility(View.GONE);
        } else {
            // The date and the authors are each inserted as the single argument of a format string
            // resource.
            publishDateView.setText(String.format(getResources().getString(R.string.guide_publish_date), detail.publishDate));
        }
        if ("".equals(detail.authors)) {
            authorsView.setVisibility(View.GONE);
        } else {
            authorsView.setText(String.format(getResources().getString(R.string.guide_authors), detail.authors));
        }
        // The provenance view is hidden unconditionally; no GuideDetail field is written into it.
        provenanceView.setVisibility(View.GONE);
        if ("".equals(detail.content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(detail.content);
        }
        refreshCollectButton();
        // The container is shown only after every field has been set or hidden.
        contentContainer.setVisibility(View.VISIBLE);
    }
    
    /**
     * Shows the cancel-collect icon when the guide is a favorite and the add icon otherwise; it
     * runs at init, after loading and after each favorite change.
     */
    final void refreshCollectButton() {
        if (isFavorite) {
            rightButton.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
        } else {
            rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
        }
    }

    /**
     * Reads the intent extras and the current favorite state; onLoadData applies the sizes
     * computed here, so this must run before it.
     */
    @Override
    public final void onInitView() {
        textSize = AppUtils.getTextSize(this);
        bigTextSize = textSize + 2;
        smallTextSize = textSize - 2;
        intent = getIntent();
        guideId = intent.getStringExtra("gid");
        content = intent.getStringExtra("content");
        title = intent.getStringExtra("title");
        favoriteManager = FavoriteManager.getInstance(getApplicationContext());
        userId = UserSession.getUid(this);
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        // Category 3 is used here and in addFavorite, while removeFavorite takes it as the string
        // "3"; the three calls must stay in step.
        isFavorite = favoriteManager.isFavorite(guideId, 3, userId);
    }
    
    /**
     * The title bar shows the intent title, and the right button stays hidden until
     * showGuideDetail reveals it.
     */
    @Override
    public final void onInitData() {
        titleText.setText(title);
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        rightButton.setVisibility(View.GONE);
        refreshCollectButton();
    }
    
    /**
     * Binds the layout views and applies the three text sizes; onCreate calls it right after
     * inflateContent, because the views exist only once the layout is inflated.
     */
    @Override
    public final void onLoadData() {
        contentContainer = (LinearLayout) findViewById(R.id.activity_medicate_guide_detail_layout_ll_conrainer);
        titleView = (TextView) findViewById(R.id.activity_medicate_guide_detail_layout_tv_title);
        authorsView = (TextView) findViewById(R.id.activity_medicate_guide_detail_layout_tv_authors);
        contentView = (TextView) findViewById(R.id.activity_medicate_guide_detail_layout_tv_content);
        provenanceView = (TextView) findViewById(R.id.activity_medicate_guide_detail_layout_tv_provenance);
        publishDateView = (TextView) findViewById(R.id.activity_medicate_guide_detail_layout_tv_publish_date);
        titleView.setTextSize(bigTextSize);
        authorsView.setTextSize(smallTextSize);
        contentView.setTextSize(textSize);
        provenanceView.setTextSize(smallTextSize);
        publishDateView.setTextSize(smallTextSize);
    }
    
    /**
     * Sets RESULT_OK only when the guide is not a favorite at exit, such as after it was removed
     * here; otherwise no result is set.
     */
    @Override
    protected final void exitApp() {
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
                // Each branch flips isFavorite, shows a toast and refreshes the icon only when the
                // manager reports success, so a failed call leaves the state and the icon
                // unchanged.
                if (isFavorite) {
                    if (favoriteManager.removeFavorite(guideId, "3")) {
                        refreshCollectButton();
                        isFavorite = !isFavorite ? true : false;
                        showToast(R.string.title_favorite_cancle);
                        refreshCollectButton();
                    }
                } else {
                    // A new favorite takes its id, title and content from the intent extras, with
                    // an empty image URL.
                    FavoriteItem item = new FavoriteItem();
                    item.id = guideId;
                    item.title = title;
                    item.content = content;
                    item.imageUrl = "";
                    if (favoriteManager.addFavorite(item, 3, userId)) {
                        isFavorite = !isFavorite ? true : false;
                        showToast(R.string.title_favorite_suceess);
                        refreshCollectButton();
                    }
                }
                break;
                
            default:
                break;
        }
    }

    /**
     * The order matters: the layout comes first, then view binding, then the load task whose
     * result is written into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_medicate_guide_detail_layout);
        onLoadData();
        new GuideLoadTask(this).execute("");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    /** 在后台从用药指南数据集读出指南 gid，读到时显示 */
    static class GuideLoadTask extends AsyncTask<String, Void, GuideDetail> {
        private final MedicateGuideDetailActivity activity;

        GuideLoadTask(MedicateGuideDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        protected GuideDetail doInBackground(String... params) {
            // Runs off the main thread and queries by the activity's guideId field.
            return MedicineDataManager.getInstance().queryGuide(activity.guideId);
        }

        @Override
        protected void onPostExecute(GuideDetail result) {
            // A null result leaves the content container and the right button hidden.
            if (result != null) {
                activity.showGuideDetail(result);
            }
        }
    }
}
