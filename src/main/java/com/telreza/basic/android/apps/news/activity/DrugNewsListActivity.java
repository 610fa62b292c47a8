/*
 * Drug news list. It fills the BaseNewsListActivity hooks with a fixed "flash" type filter, the
 * drug list parser, its list address and its own cache key. A tapped row opens
 * DrugNewsDetailActivity.
 */
package com.telreza.basic.android.apps.news.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.news.parser.NewsDataParser;
import com.telreza.basic.android.apps.news.bean.NewsItemBean;
import com.telreza.basic.android.util.ActivityUtils;
import com.jky.struct2.http.core.HttpParams;

import java.util.List;

import org.json.JSONException;

public class DrugNewsListActivity extends BaseNewsListActivity {

    @Override
    public final void onInitData() {
        super.onInitData();
        titleText.setText(R.string.drugnews);
    }

    @Override
    public final void onInitView() {
        super.onInitView();
        // A non-empty key, so the first page is cached and reused when the initial load fails.
        cacheKey = "news_list_drug";
    }

    @Override
    protected final List<NewsItemBean> parseList(String data) throws JSONException {
        NewsDataParser.init();
        return NewsDataParser.parseDrugList(data);
    }

    @Override
    protected final HttpParams createParams() {
        HttpParams params = new HttpParams();
        params.put("type", "flash");
        return params;
    }

    @Override
    protected final String showFooter() {
        return "http://news.medapp.example/zlzs/v6/safe/list/";
    }

    @Override
    public final void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Positions at or beyond itemCount, such as a footer row, open nothing; the row id is
            // sent as the "id" extra that the detail screen reads.
            if (position < itemCount) {
                Intent intent = new Intent(this, DrugNewsDetailActivity.class);
                intent.putExtra("id", String.valueOf(id));
                startActivity(intent);
                ActivityUtils.slideIn(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
