/*
 * Hub screen for the medication section, shown inside a parent activity. Five entries open the
 * incompatibility index, the two sort tabs, the guide list and the favorites screen, and a search
 * field with a radio group searches the chosen kind. The four data entries and the search first
 * check that an offline data set is ready; if it is not, a hint screen is started for a result,
 * and an OK from it opens the data set download screen. Tapping the field enters a search mode
 * that fades out a picture, and the back key leaves it. The editing flag ties these together and
 * makes radio changes rerun the search.
 */
package com.telreza.basic.android.apps.yongyao.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telreza.basic.android.HomeTabActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.apps.download.activity.DataSetDownloadActivity;
import com.telreza.basic.android.apps.yongyao.db.DataSets;
import com.telreza.basic.android.apps.yingyong.util.IndexSearchListener;
import com.telreza.basic.android.apps.yingyong.util.SearchHelper;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.MoreMenuPopup;
import com.telreza.basic.android.util.ViewAnimation;
import com.umeng.analytics.MobclickAgent;

/**
 * “用药指导”界面
 * */
public class YongYaoActivity extends Activity implements View.OnClickListener, 
            RadioGroup.OnCheckedChangeListener {
    
    private EditText searchEdit = null;
    
    /**
     * One Toast is reused, so a new hint replaces the visible text instead of queuing another
     * toast.
     */
    private Toast toast;
    /**
     * The last text read from the search field. It starts empty and is refreshed on radio changes
     * and on the search button, not on each keystroke.
     */
    private String keyword = "";
    /**
     * The search kind chosen by the radio group: 1, 2, 3 or 6. It starts at 1, which matches the
     * helper's initial search type 9.
     */
    private int type = 1;

    
    private void setSearchHint(final String hint) {
        searchEdit.setHint(hint);
    }
    
    private void showToast(final String str) {
        if (toast == null) {
            toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
            toast.setDuration(2200);
            toast.show();
        } else {
            toast.setText(str);
            toast.setDuration(2200);
            toast.show();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yongyao_layout);
        
        findViewById(R.id.activity_tab_medicate_layout_peiwu)
                    .setOnClickListener(this);
        findViewById(R.id.activity_tab_medicate_layout_western)
                    .setOnClickListener(this);
        findViewById(R.id.activity_tab_medicate_layout_chinese)
                    .setOnClickListener(this);
        findViewById(R.id.activity_tab_medicate_layout_guide)
                    .setOnClickListener(this);
        findViewById(R.id.activity_tab_medicate_layout_favorite_center)
                    .setOnClickListener(this);
        findViewById(R.id.activity_tab_medicate_btn_search)
                .setOnClickListener(this);
        RadioGroup radioGroup = (RadioGroup) findViewById(
                R.id.activity_tab_medicate_layout_radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        
        imageView = (ImageView) findViewById(R.id.activity_tab_medicate_layout_iv);
        searchEdit = (EditText) findViewById(R.id.activity_tab_medicate_edt);
        searchEdit.setOnClickListener(this);
        
        // The helper starts with search type 9, the value paired with type 1 in onCheckedChanged.
        searchHelper = new SearchHelper(this, searchEdit,
                new SearchListener(this), 9);
        searchHelper.setVisible(false);
        
        // Stores this instance in a static field of the home tab activity, which keeps the
        // reference until something reassigns it.
        HomeTabActivity.yongYaoActivity = this;
    }
    
    /**
     * True while search mode is on. Tapping the field sets it and the back key clears it. It
     * blocks entering search mode twice and gates the rerun in onCheckedChanged.
     */
    public boolean editing = false;
    private ImageView imageView;
    SearchHelper searchHelper;
    
    /**
     * 切换搜索条
     * @param mode 0 表示图片淡入（退出搜索），1 表示图片淡出（进入搜索）
     * */
    public final void fadeSearchBar(int mode) {
        
        ViewAnimation editAnimation = new ViewAnimation(imageView, 500);
        searchEdit.startAnimation(editAnimation);
        
        searchHelper.reset();
        
        final View view = imageView;
        AlphaAnimation animation = null;
        
        // Only modes 0 and 1 are handled, so callers must pass one of them. Both animations run
        // 500 ms and stop or start at alpha 0.1, not full transparency; the listener then hides or
        // shows the picture.
        switch (mode) {
        case 0:
            animation = new AlphaAnimation(0.1f, 1);
            break;
        case 1:
            animation = new AlphaAnimation(1, 0.1f);
            break;
        }
        
        animation.setDuration(500);
        animation.setAnimationListener(new VisibilityAnimationListener(this, mode, view));
        view.startAnimation(animation);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        // While searching, the back press is consumed to leave search mode and the screen stays
        // open. Otherwise the event passes on as usual.
        case KeyEvent.KEYCODE_BACK:
            //按下返回要取消搜索状态
            if (editing) {
                fadeSearchBar(0);
                editing = false;
                
                return true;
            }
            break;
        default:
            break;
        }
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Any OK result opens the download screen, whatever the request code. The only request
        // started here is the hint screen with code 11.
        if (resultCode == RESULT_OK) {
            startActivity(new Intent(this, DataSetDownloadActivity.class));
        }
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Resources resources = getResources();
        // The current text is captured before the type changes, so the rerun below searches the
        // same words under the new kind.
        keyword = searchEdit.getText().toString();
        
        // Each button sets the type sent to the list screen and a separate helper type: 1 pairs
        // with 9, 2 with 10, 3 with 11 and 6 with 12. The guide button uses the guide hint and the
        // others use the medicine-name hint.
        switch(checkedId) {
        case R.id.activity_tab_medicate_layout_radio_western_drug:
            type = 1;
            resources.getString(R.string.yongyao_western_drug);
            setSearchHint(resources.getString(R.string.yongyao_input_medicine_name));
            searchHelper.setSearchType(9);
            break;
        case R.id.activity_tab_medicate_layout_radio_chinese_drug:
            type = 2;
            resources.getString(R.string.yongyao_zhongyao);
            setSearchHint(resources.getString(R.string.yongyao_input_medicine_name));
            searchHelper.setSearchType(10);
            break;
        case R.id.activity_tab_medicate_layout_radio_guide:
            type = 3;
            resources.getString(R.string.yongyao_guide);
            setSearchHint(resources.getString(R.string.yongyao_input_guide_name));
            searchHelper.setSearchType(11);
            break;
        // Type 6 is also the type PeiwujinjiActivity sends to the list screen.
        case R.id.activity_tab_medicate_layout_radio_peiwu:
            type = 6;
            resources.getString(R.string.yongyao_peiwu_name);
            setSearchHint(resources.getString(R.string.yongyao_input_medicine_name));
            searchHelper.setSearchType(12);
            break;
        }
        
        // 切换了单选按钮之后，如果正在搜索，立马按新类型查一下
        if (editing && keyword != null) {
            searchHelper.search(keyword);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.activity_tab_medicate_layout_peiwu:
            //显示配伍禁忌
            if (AppUtils.isDataSetReady(DataSets.PEIWU, -1)) {
                startActivity(new Intent(YongYaoActivity.this, PeiwujinjiActivity.class));
                MobclickAgent.onEvent(getApplicationContext(), "v6_yongyao_peiwujinji");
                
                // The transition is applied to the parent activity that embeds this screen.
                ActivityUtils.applyTransition(getParent());
            } else {
                Intent intent = new Intent(this, CommonHintActivity.class);
                intent.putExtra("hints", getResources().getString(R.string.download_offline_hint));
                intent.putExtra("icon", R.drawable.ic_dialog_exclamation_mark);
                startActivityForResult(intent, 11);
            }
            
            break;
        case R.id.activity_tab_medicate_layout_western:
            //显示西医药品
            if (AppUtils.isDataSetReady(DataSets.WESTERN, -1)) {
                Intent intent = new Intent(
                        YongYaoActivity.this,
                        MedicateSortTabActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                MobclickAgent.onEvent(getApplicationContext(), "v6_yongyao_xiyao");
                
                ActivityUtils.applyTransition(getParent());
            } else {
                Intent intent = new Intent(this, CommonHintActivity.class);
                intent.putExtra("hints", getResources().getString(R.string.download_offline_hint));
                intent.putExtra("icon", R.drawable.ic_dialog_exclamation_mark);
                startActivityForResult(intent, 11);
            }
            
            break;
        case R.id.activity_tab_medicate_layout_chinese:
            //显示中医药品
            if (AppUtils.isDataSetReady(DataSets.CHINESE, -1)) {
                Intent intent = new Intent(
                        YongYaoActivity.this,
                        MedicateSortTabActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                MobclickAgent.onEvent(getApplicationContext(), "v6_yongyao_zhongyao");
                
                ActivityUtils.applyTransition(getParent());
            } else {
                Intent intent = new Intent(this, CommonHintActivity.class);
                intent.putExtra("hints", getResources().getString(R.string.download_offline_hint));
                intent.putExtra("icon", R.drawable.ic_dialog_exclamation_mark);
                startActivityForResult(intent, 11);
            }
            
            break;
        case R.id.activity_tab_medicate_layout_guide:
            //显示用药指导
            if (AppUtils.isDataSetReady(DataSets.GUIDES, -1)) {
                startActivity(new Intent(YongYaoActivity.this,
                        MedicateGuideListActivity.class));
                MobclickAgent.onEvent(getApplicationContext(), "v6_yongyao_guide");
                
                ActivityUtils.applyTransition(getParent());
            } else {
                Intent intent = new Intent(this, CommonHintActivity.class);
                intent.putExtra("hints", getResources().getString(R.string.download_offline_hint));
                intent.putExtra("icon", R.drawable.ic_dialog_exclamation_mark);
                startActivityForResult(intent, 11);
            }
            break;
        case R.id.activity_tab_medicate_layout_favorite_center:
            // The favorites screen opens without a data set check, unlike the four entries above.
            Intent intent = new Intent(
                    YongYaoActivity.this,
                    MedicateFavoriteActivity.class);
            startActivity(intent);
            ActivityUtils.applyTransition(getParent());
            
            break;
        case R.id.activity_tab_medicate_btn_search:
            keyword = searchEdit.getText().toString();
            
            // Blank or whitespace-only input starts no search; a toast shows the hint for the
            // current kind instead.
            if (keyword != null && !TextUtils.isEmpty(keyword.trim())) {
                // The data set id is the type plus 4: type 1 checks 5, type 2 checks 6, type 3
                // checks 7 and type 6 checks 10.
                if (AppUtils.isDataSetReady(type + 4, -1)) {
                    // History is saved only when the search actually starts, after the data set
                    // check passes.
                    searchHelper.saveHistory(keyword);
                    
                    Intent intent2 = new Intent(this, MedicateIndexListActivity.class);
                    intent2.putExtra("type", type);
                    intent2.putExtra("isSearch", true);
                    // The untrimmed text is passed on as the keyword.
                    intent2.putExtra("keyword", keyword);
                    startActivity(intent2);
                    
                    ActivityUtils.applyTransition(getParent());
                    
                    MobclickAgent.onEvent(getApplicationContext(), "v6_yongyao_search");
                } else {
                    Intent intent3 = new Intent(this, CommonHintActivity.class);
                    intent3.putExtra("hints", getResources().getString(R.string.download_offline_hint));
                    intent3.putExtra("icon", R.drawable.ic_dialog_exclamation_mark);
                    startActivityForResult(intent3, 11);
                }
            } else {
                //提示用户输入查询的关键字
                String hint = null;
                
                // Types 1, 2 and 6 share the medicine-name hint and type 3 uses the guide hint.
                // Any other type shows no toast.
                switch (type) {
                case 1:
                case 2:
                    hint = getResources().getString(R.string.yongyao_input_medicine_name);
                    break;
                case 6:
                    hint = getResources().getString(R.string.yongyao_input_medicine_name);
                    break;
                case 3:
                    hint = getResources().getString(R.string.yongyao_input_guide_name);
                    break;
                default:
                    break;
                }
                
                if (hint != null) {
                    showToast(hint);
                }
            }
            
            break;
        case R.id.activity_tab_medicate_edt:
            // Search mode is entered only once. The helper searches with the keyword last
            // captured, not a fresh read of the field.
            if (!editing) {
                fadeSearchBar(1);
                searchHelper.search(keyword);
                editing = true;
            }
            break;
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu key toggles the parent's popup. Returning false keeps the system options menu
        // from showing.
        if (MoreMenuPopup.getInstance(getParent()).isShowing()) {
            MoreMenuPopup.getInstance(getParent()).dismiss();
        } else {
            MoreMenuPopup.getInstance(getParent()).showAtLocation(
                    findViewById(R.id.activity_menu_location),Gravity.BOTTOM, 0, 0);
        }
        
        return false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is paired: it resumes here and pauses in onPause.
        MobclickAgent.onResume(getApplicationContext());
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    /** 选中一条历史关键词时按它搜索，同点搜索按钮 */
    static class SearchListener implements IndexSearchListener {
        private final YongYaoActivity activity;

        SearchListener(YongYaoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSearch(String keyword) {
            activity.findViewById(R.id.activity_tab_medicate_btn_search).performClick();
        }

        @Override
        public void onSearchFocusChanged(boolean hasFocus) {
        }
    }

    /** 图片淡出（mode 1，进入搜索）后隐藏，淡入（mode 0，退出搜索）后显示 */
    static class VisibilityAnimationListener implements Animation.AnimationListener {
        private final int mode;
        private final View view;

        VisibilityAnimationListener(YongYaoActivity activity, int mode, View view) {
            this.mode = mode;
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Mode 1 hides the picture once it has faded out; any other mode shows it after fading
            // in.
            view.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
        }
    }
}
