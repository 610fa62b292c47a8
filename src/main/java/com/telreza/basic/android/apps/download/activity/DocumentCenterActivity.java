/*
 * Shows a document keyword search box with a suggestion list managed by SearchHelper and a
 * document list backed by DocumentSearchAdapter, and it runs embedded in a parent activity. A
 * valid search hands the keyword to SearchHelper.search and opens DocumentDownloadActivity in
 * keyword mode ("from" 1). Tapping a list row opens the same activity in category mode ("from" 2)
 * with the row's id and text. Both launches go through the parent with request code 10086.
 * onCreate must run onLoadData before building SearchHelper, because the helper receives the input
 * field that onLoadData looks up.
 */
package com.telreza.basic.android.apps.download.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telreza.basic.android.BaseZlzsActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.download.adapter.DocumentSearchAdapter;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.apps.yingyong.util.IndexSearchListener;
import com.telreza.basic.android.apps.yingyong.util.SearchHelper;
import com.telreza.basic.android.view.InnerListView;
import com.umeng.analytics.MobclickAgent;

public class DocumentCenterActivity extends BaseZlzsActivity implements OnItemClickListener {

    private String keywords = "";
    private EditText keywordInput;
    private SearchHelper searchHelper;
    private DocumentSearchAdapter searchAdapter;
    RelativeLayout searchLayout;

    private View.OnClickListener clickListener = new SearchClickListener(this);

    /**
     * Sends the row id as a decimal string under "fid" and the row's toString under "sortName",
     * the two extras DocumentDownloadActivity requires in mode 2. Starting through getParent means
     * this activity must be hosted by a parent, and the transition is applied to the grandparent.
     */
    final void openDocument(int position) {
        Intent detailIntent = new Intent(this, DocumentDownloadActivity.class);
        detailIntent.putExtra("from", 2);
        detailIntent.putExtra("fid", new StringBuilder(String.valueOf(searchAdapter.getItemId(position))).toString());
        detailIntent.putExtra("sortName", searchAdapter.getItem(position).toString());
        getParent().startActivityForResult(detailIntent, 10086);
        ActivityUtils.transitionOut(getParent().getParent());
    }

    @Override
    public final void onInitView() {
        super.onInitView();
    }

    @Override
    public final void onInitData() {
        super.onInitData();
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadData() {
        super.onLoadData();
        findViewById(R.id.view_search_btn_search).setOnClickListener(this);
        keywordInput = (EditText) findViewById(R.id.view_search_etv_keywords);
        keywordInput.setHint(R.string.please_input_document_keywords);
        keywordInput.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.activity_document_center_document_lv);
        searchAdapter = new DocumentSearchAdapter(getApplicationContext());
        listView.setAdapter(searchAdapter);
        listView.setOnItemClickListener(this);
        searchLayout = (RelativeLayout) findViewById(R.id.activity_document_center_rl_edt);

        // Replaces the listener set a few lines above with one that still routes to onClick, where
        // a tap on the input field shows suggestions.
        keywordInput.setOnClickListener(new KeywordClickListener(this));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag;
        // Back is consumed only while the suggestion list is visible: it hides the list and the
        // keyboard instead of leaving. searchHelper must already exist, which onCreate ensures.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && searchHelper.listView.getVisibility() == View.VISIBLE) {

            searchHelper.hideResults();
            flag = true;
            hideKeyboard();
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    /** 离开文献商城页时收起历史列表和输入法 */
    public final void onLeave() {
        searchHelper.hideResults();
        hideKeyboard();
    }

    public final void hideKeyboard() {
        AppUtils.hideKeyboard(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        //搜索文档
            case R.id.view_search_btn_search : {
                keywords = keywordInput.getText().toString();
                // Two checks run in order: an empty field gets the input prompt, while a field of
                // only spaces, e.g. "  ", passes the first check and gets the no-action message
                // from the second.
                if (TextUtils.isEmpty(keywords)) {
                    showToast(R.string.please_input_document_keywords);
                    return;
                }
                if (TextUtils.isEmpty(keywords.trim())) {
                    showToast(R.string.search_document_keywords_noaction);
                    return;
                }
                AppUtils.hideKeyboard(this);
                searchHelper.search(keywords);
                // The untrimmed keywords are sent, and DocumentDownloadActivity trims them only
                // for its title.
                Intent intent = new Intent(this, DocumentDownloadActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("keywords", keywords);
                getParent().startActivityForResult(intent, 10086);
                ActivityUtils.transitionOut(getParent().getParent());
                MobclickAgent.onEvent(getApplicationContext(), "v6_document_search");
                break;
            }

            case R.id.view_search_etv_keywords : {
                // Suggestions are requested with the trimmed text currently in the field.
                searchHelper.showSuggestions(keywordInput.getText().toString().trim());
                break;
            }

            default :
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_document_center_layout);
        onLoadData();
        // Must follow onLoadData, which assigns keywordInput; the argument 13 is interpreted by
        // SearchHelper.
        searchHelper = new SearchHelper(this, keywordInput, new DocumentSearchCallback(this), 13);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openDocument(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((InnerListView) searchHelper.listView).setCacheColorHint(0);
        ((InnerListView) searchHelper.listView).setBackgroundDrawable(null);
        ((InnerListView) searchHelper.listView).setBackgroundColor(Color.WHITE);
        ((InnerListView) searchHelper.listView).useFixedHeight();
        // The suggestion list was restyled just above (cast to InnerListView, transparent cache
        // hint, white background, fixed height), so the search area is redrawn.
        searchLayout.invalidate();
    }

    /** 点按钮或输入框：交给页面的 onClick */
    static class SearchClickListener implements View.OnClickListener {
        private final DocumentCenterActivity activity;

        SearchClickListener(DocumentCenterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onClick(v);
        }
    }

    /** 点输入框：页面的 onClick 显示历史关键词 */
    static final class KeywordClickListener extends SearchClickListener {
        KeywordClickListener(DocumentCenterActivity activity) {
            super(activity);
        }
    }

    /** 选中一条历史关键词：按它搜索文献 */
    static final class DocumentSearchCallback implements IndexSearchListener {
        private final DocumentCenterActivity activity;

        DocumentSearchCallback(DocumentCenterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSearch(String keyword) {
            // The keyword argument is not read. Clicking the search button runs the normal search
            // path, which uses the field's current text and applies both empty checks.
            activity.findViewById(R.id.view_search_btn_search).performClick();
        }

        @Override
        public void onSearchFocusChanged(boolean hasFocus) {
        }
    }
}
