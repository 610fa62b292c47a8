/*
 * Shows a searchable list, indexed by letter, for one of four data sets chosen by the "type"
 * extra, and opens the matching detail screen for a tapped row. onLoadData starts
 * KeywordSearchTask, either for the category in medicine_list_id or, in search mode, for a
 * keyword. The result is a Cursor when type 1 has a full-text index, shown through
 * MedicineCursorSource; otherwise it is a list of SearchResultItem kept in dataList. For a list,
 * SearchTextWatcher.showFiltered rebuilds filteredList, the section data and the adapter, and
 * onLetterSelected jumps using sectionIndexMap. The activity owns the current cursor and closes it
 * when a new cursor arrives and on destroy.
 */
package com.telreza.basic.android.apps.yongyao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.bean.SearchResultItem;
import com.telreza.basic.android.apps.yingyong.util.IndexSearchListener;
import com.telreza.basic.android.apps.yingyong.util.SearchHelper;
import com.telreza.basic.android.apps.yongyao.adapter.MedicineCursorSource;
import com.telreza.basic.android.apps.yongyao.adapter.MedicineListAdapter;
import com.telreza.basic.android.apps.yongyao.bean.FavoriteItem;
import com.telreza.basic.android.apps.yongyao.data.SortDataManager;
import com.telreza.basic.android.apps.yongyao.db.ComponentDbHelper;
import com.telreza.basic.android.apps.yongyao.db.DrugDbHelper;
import com.telreza.basic.android.apps.yongyao.db.MedicineDataManager;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.view.LetterSelectListener;
import com.telreza.basic.android.view.ListIndexSideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 通用药物查询索引类
 */
@SuppressLint("HandlerLeak")
public class MedicateIndexListActivity extends BaseZlzsLoadingActivity implements
        AdapterView.OnItemClickListener, LetterSelectListener {
    
    // 侧边栏
    ListIndexSideBar sideBar = null;
    
    // 列表
    ListView listView = null;
    
    // 提示控件
    TextView hintView = null;
    
    // 为 false 时忽略返回操作
    boolean finishEnabled = true;
    
    /**
     * Types 1, 2, 3 and 6 each pick a query in KeywordSearchTask and a detail screen in
     * onItemClick; any other value yields an empty list and taps that do nothing.
     */
    int type;

    int sortType;

    /**
     * The category id, which search mode ignores by giving the query a null category instead.
     */
    String medicineListId;
    
    MedicineListAdapter adapter = null;
    
    /**
     * The section data is rebuilt by showFiltered: titles in first-seen order, each title's first
     * row in filteredList, and those positions as a list. For example, filtered rows A, A, B give
     * titles [A, B] and the map {A=0, B=2}.
     */
    List<String> sectionTitles = null;
    
    List<Integer> sectionPositions = new ArrayList<Integer>();
    
    HashMap<String, Integer> sectionIndexMap = new HashMap<String, Integer>();
    
    /**
     * dataList holds the last list result, and filteredList holds the subset currently shown.
     */
    List<SearchResultItem> dataList = new ArrayList<SearchResultItem>();
    
    List<SearchResultItem> filteredList = new ArrayList<SearchResultItem>();
    
    HintHideRunnable hintHideTask = null;
    
    /**
     * A main-looper handler, used here only to delay hiding the letter hint.
     */
    private Handler handler = new ListHandler(this);
    
    private Button searchButton;
    
    // 药物说明书搜索关键字
    String keyword;
    
    // 关键字输入框
    EditText keywordInput;
    
    // 搜索布局
    RelativeLayout searchLayout;
    
    // 没有数据时显示的提示布局
    LinearLayout noDataLayout;
    
    // 药物说明书关键字搜索
    KeywordSearchTask searchTask;
    
    // 药物说明书查询
    boolean isSearch;
    
    /**
     * In search mode, onInitData sets this from type (1→9, 2→10, 3→11, 6→12) and it is passed to
     * SearchHelper; it stays 0 in browse mode.
     */
    private int searchType;
    
    private String title;
    
    SearchHelper searchHelper;
    
    MedicineCursorSource cursorSource;
    
    /**
     * The cursor currently shown by cursorSource; a replaced result is closed before the new one
     * takes its place.
     */
    Cursor cursor;

    @Override
    public final void onInitView() {
        sectionIndexMap = new HashMap<String, Integer>();
        sectionTitles = new ArrayList<String>();
        Intent intent = getIntent();
        // When an extra is missing, the field keeps its current value, which is 0 on a fresh
        // activity.
        type = intent.getIntExtra("type", type);
        sortType = intent.getIntExtra("sortType", sortType);
        medicineListId = intent.getStringExtra("medicine_list_id");
        title = intent.getStringExtra("title");
        keyword = intent.getStringExtra("keyword");
        isSearch = intent.getBooleanExtra("isSearch", false);
        hintHideTask = new HintHideRunnable(this);
    }
    
    @Override
    public final void onInitData() {
        // In search mode the title and searchType come from type and the right button is hidden;
        // an unlisted type keeps the intent title.
        if (isSearch) {
            switch (type) {
            case 1:
                searchType = 9;
                title = getResources().getString(R.string.western_medicine_search);
                break;
            case 2:
                searchType = 10;
                title = getResources().getString(R.string.chinese_drug_search);
                break;
            case 3:
                searchType = 11;
                title = getResources().getString(R.string.medicine_guide_search);
                break;
            case 6:
                searchType = 12;
                title = getResources().getString(R.string.yongyao_peiwu_search);
                break;
            default:
                break;
            }
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setBackgroundResource(R.drawable.selector_btn_search);
            rightButton.setText(R.string.search);
        }
        // An empty title leaves whatever the title bar already shows.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
    }
    
    @Override
    public final void onLetterSelected(String letter) {
        hintView.setText(letter);
        hintView.setVisibility(View.VISIBLE);
        // Removing the pending hide first restarts the one-second timer, so the hint stays up
        // until 1000 ms after the last letter.
        handler.removeCallbacks(hintHideTask);
        handler.postDelayed(hintHideTask, 1000);
        // A letter with no rows leaves the list where it is.
        if (sectionIndexMap.containsKey(letter)) {
            listView.setSelection(sectionIndexMap.get(letter));
        }
    }
    
    @Override
    public final void onLoadData() {
        searchButton = (Button) findViewById(R.id.view_search_btn_search);
        searchLayout = (RelativeLayout) findViewById(R.id.activity_index_slider_search_Layout);
        keywordInput = (EditText) findViewById(R.id.view_search_etv_keywords);
        noDataLayout = (LinearLayout) findViewById(R.id.activity_index_slider_linear_nodata);
        listView = (ListView) findViewById(R.id.activity_index_slider_list_lv);
        sideBar = (ListIndexSideBar) findViewById(R.id.activity_index_slider_list_bar);
        hintView = (TextView) findViewById(R.id.activity_index_slider_list_tv_hint);
        // The side bar starts hidden; showFiltered shows it only when rows exist, and a cursor
        // result keeps it hidden.
        sideBar.setVisibility(View.GONE);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(this);
        sideBar.setLetterSelectListener(this);
        findViewById(R.id.activity_index_slider_btn_submit).setOnClickListener(this);
        
        if (isSearch) {
            // 加载搜索功能
            findViewById(R.id.activity_index_slider_search_Layout).setVisibility(View.VISIBLE);
            keywordInput.setHint(R.string.please_input_search_keywords);
            keywordInput.addTextChangedListener(new SearchTextWatcher(this));
            searchButton.setOnClickListener(this);
            // In search mode nothing is queried until a keyword is given; a keyword extra is put
            // into the box and searched at once, and setText does not filter because no adapter
            // exists yet.
            if (!TextUtils.isEmpty(keyword)) {
                // 显示
                keywordInput.setText(keyword);
                searchTask = new KeywordSearchTask(this);
                searchTask.execute(keyword);
            }
        } else {
            // Browse mode loads the whole category by passing an empty keyword.
            searchTask = new KeywordSearchTask(this);
            searchTask.execute("");
        }
        // The helper is created in both modes and gets searchType 0 outside search mode.
        searchHelper = new SearchHelper(this, keywordInput, new SearchCallback(this), searchType);
        searchHelper.setHistoryEnabled(true);
        
        listView.setOnTouchListener(new ListTouchListener(this));
    }
    
    @Override
    protected final void exitApp() {
        if (finishEnabled) {
            super.exitApp();
        }
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.activity_index_slider_btn_submit:
                intent = new Intent(this, MedicateDebugActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
                ActivityUtils.playEnterAnimation(this);
                break;
            case R.id.title_btn_left:
                exitApp();
                break;
            case R.id.title_btn_right:
                intent = new Intent(this, MedicateIndexListActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("isSearch", true);
                startActivity(intent);
                ActivityUtils.playEnterAnimation(this);
                break;
            case R.id.view_search_btn_search:
                // 隐藏输入法
                AppUtils.hideSoftInput(this);
                // Single quotes are stripped before trimming, so "it's" becomes "its". The cleaned
                // text is passed to saveKeyword even when empty, but only non-empty text starts a
                // search.
                String searchKeyword = keywordInput.getText().toString().replace("'", "").trim();
                keyword = searchKeyword;
                if (searchHelper != null) {
                    searchHelper.saveKeyword(keyword);
                    searchHelper.dismiss();
                }
                if (!TextUtils.isEmpty(searchKeyword)) {
                    searchTask = new KeywordSearchTask(this);
                    searchTask.execute(searchKeyword);
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_medicate_index_list_layout);
        onLoadData();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the running search keeps its onPostExecute from running against this
        // finishing activity; the cursor is then released.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // The detail screen depends on type, and types other than 1, 2, 3 and 6 ignore the tap.
        switch (type) {
        case 1:
            
            boolean hasFts = DrugDbHelper.getInstance().hasFts;
            FavoriteItem item = null;
            
            // Without a full-text index the adapter item is cast to FavoriteItem. With one, the
            // row is read from the cursor source's selected cursor at the tapped position,
            // including the table name it came from.
            if (!hasFts) {
                item = (FavoriteItem) parent.getAdapter().getItem(position);
                intent = new Intent(this, MedicateDetailActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("title", item.title);
                intent.putExtra("medicine_id", item.favoriteId);
                intent.putExtra("table_name", "medicine");
                
            } else {
                if (cursorSource != null) {
                    Cursor cursor = cursorSource.getSelectedCursor();
                    cursor.moveToPosition(position);
                    intent = new Intent(this, MedicateDetailActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("title", cursor.getString(cursor.getColumnIndex("itemname")));
                    intent.putExtra("medicine_id", cursor.getString(cursor.getColumnIndex("_id")));
                    intent.putExtra("table_name", cursor.getString(cursor.getColumnIndex("tableName")));
                    
                    
                } else {
                    intent = null;
                }
            }
            startActivity(intent);
            ActivityUtils.playEnterAnimation(this);
            break;
        case 2:
            item = (FavoriteItem) parent.getAdapter().getItem(position);
            intent = new Intent(this, MedicateDetailActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("title", item.title);
            intent.putExtra("medicine_id", item.favoriteId);
            startActivity(intent);
            ActivityUtils.playEnterAnimation(this);
            break;
        case 3:
            // Guides pass title, content and the id as "gid", which are the extras
            // MedicateGuideDetailActivity reads.
            item = (FavoriteItem) parent.getAdapter().getItem(position);
            intent = new Intent(this, MedicateGuideDetailActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("title", item.title);
            intent.putExtra("content", item.content);
            intent.putExtra("gid", item.favoriteId);
            startActivity(intent);
            ActivityUtils.playEnterAnimation(this);
            break;
        case 6:
            // Type 6 rows open PeiwuDetailActivity without the type extra.
            item = (FavoriteItem) parent.getAdapter().getItem(position);
            intent = new Intent(this, PeiwuDetailActivity.class);
            intent.putExtra("medicine_id", item.favoriteId);
            intent.putExtra("title", item.title);
            startActivity(intent);
            ActivityUtils.playEnterAnimation(this);
            break;
        }
        
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    

    /** 收起字母提示 */
    static class HintHideRunnable implements Runnable {
        private final MedicateIndexListActivity activity;

        HintHideRunnable(MedicateIndexListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.hintView.setVisibility(View.GONE);
        }
    }

    /** 主线程上的延时任务 */
    static class ListHandler extends Handler {
        ListHandler(MedicateIndexListActivity activity) {
            // Bound to the main looper, so the delayed hint hide runs on the UI thread.
            super(Looper.getMainLooper());
        }
    }

    /**
     * 在后台查出列表：分类 medicine_list_id 下的条目，搜索时为含关键字的条目（类型 1 西药、2 中成药、3 用药指南、
     * 6 配伍禁忌）；西药数据集有全文索引时结果是游标
     */
    static class KeywordSearchTask extends AsyncTask<String, Void, Object> {
        private final MedicateIndexListActivity activity;

        KeywordSearchTask(MedicateIndexListActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object doInBackground(String... params) {
            // params[0] is the keyword, and browse mode passes "" so the query covers the whole
            // category.
            String keyword = params[0];
            // Search mode drops the category, so a search spans the whole data set of this type.
            String sortId = activity.isSearch ? null : activity.medicineListId;
            switch (activity.type) {
            case 1:
                DrugDbHelper drugs = DrugDbHelper.getInstance();
                // Only the full-text path is expected to yield a Cursor; onPostExecute casts any
                // other result to a list.
                return drugs.hasFts ? drugs.searchFts(sortId, keyword) : drugs.queryIndex(sortId, keyword);
            case 2:
                return ComponentDbHelper.getInstance().queryIndex(sortId, keyword);
            case 3:
                return MedicineDataManager.getInstance().queryGuides(sortId, keyword);
            case 6:
                return SortDataManager.getInstance().queryMedicines(sortId, keyword);
            default:
                return new ArrayList<SearchResultItem>();
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            // A cursor result closes the previous cursor, gets its own adapter and hides the side
            // bar, because no letter sections are built for cursor rows.
            if (result instanceof Cursor) {
                if (activity.cursor != null) {
                    activity.cursor.close();
                }
                activity.cursor = (Cursor) result;
                activity.cursorSource = new MedicineCursorSource(activity, activity.cursor);
                activity.listView.setAdapter(activity.cursorSource);
                activity.sideBar.setVisibility(View.GONE);
                // An empty cursor shows the no-data layout.
                activity.noDataLayout.setVisibility(activity.cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
            } else {
                // A list result becomes dataList and is shown unfiltered; any text already in the
                // search box is not reapplied.
                activity.dataList = (List<SearchResultItem>) result;
                SearchTextWatcher.showFiltered(activity, "");
            }
        }
    }

    /** 输入时在已查出的条目里按名称或拼音首字母筛选 */
    static class SearchTextWatcher implements TextWatcher {
        private final MedicateIndexListActivity activity;

        SearchTextWatcher(MedicateIndexListActivity activity) {
            this.activity = activity;
        }

        /** 列出 dataList 里名称或首字母含 text 的条目，并按首字母分组给侧边栏 */
        static void showFiltered(MedicateIndexListActivity activity, String text) {
            activity.filteredList.clear();
            activity.sectionTitles.clear();
            activity.sectionIndexMap.clear();
            activity.sectionPositions.clear();
            for (SearchResultItem item : activity.dataList) {
                // The title match is case-sensitive and the letter match is not; String.valueOf
                // turns a null title or letter into "null" instead of throwing.
                if (String.valueOf(item.title).contains(text)
                        || String.valueOf(item.letter).toUpperCase().contains(text.toUpperCase())) {
                    String section = MedicineListAdapter.sectionOf(item);
                    // Only the first row of each section is recorded, so a letter jump lands on
                    // the first match of that section.
                    if (!activity.sectionIndexMap.containsKey(section)) {
                        activity.sectionTitles.add(section);
                        activity.sectionIndexMap.put(section, activity.filteredList.size());
                        activity.sectionPositions.add(activity.filteredList.size());
                    }
                    activity.filteredList.add(item);
                }
            }
            // Each filter pass builds a new adapter and sets it on the list.
            activity.adapter = new MedicineListAdapter(activity, activity.filteredList);
            activity.listView.setAdapter(activity.adapter);
            activity.sideBar.setIndexes(activity.sectionTitles, activity.sectionIndexMap);
            // An empty filter result hides the side bar and shows the no-data layout.
            activity.sideBar.setVisibility(activity.filteredList.isEmpty() ? View.GONE : View.VISIBLE);
            activity.noDataLayout.setVisibility(activity.filteredList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filtering waits until a list result has created the adapter, so typing before any
            // list result arrives does nothing.
            if (activity.adapter != null) {
                showFiltered(activity, s.toString().trim());
            }
        }
    }

    /** 选中一条历史关键词时按它搜索 */
    static class SearchCallback implements IndexSearchListener {
        private final MedicateIndexListActivity activity;

        SearchCallback(MedicateIndexListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSearch(String keyword) {
            // Unlike the search button, a history pick is searched as given, with no quote
            // stripping and no empty check.
            activity.keyword = keyword;
            activity.searchTask = new KeywordSearchTask(activity);
            activity.searchTask.execute(keyword);
        }

        @Override
        public void onSearchFocusChanged(boolean hasFocus) {
        }
    }

    /** 碰到列表时收起输入法和历史关键词 */
    static class ListTouchListener implements View.OnTouchListener {
        private final MedicateIndexListActivity activity;

        ListTouchListener(MedicateIndexListActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AppUtils.hideSoftInput(activity);
            if (activity.searchHelper != null) {
                activity.searchHelper.hideResults();
            }
            // Returning false lets the list still scroll and handle row clicks after the keyboard
            // is hidden.
            return false;
        }
    }
}
