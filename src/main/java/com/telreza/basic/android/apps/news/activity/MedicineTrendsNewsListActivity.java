/*
 * Medicine news list for one category. The category id and name come from the launching intent;
 * the id filters each request and names the category's own cache entry. A tapped row opens
 * MedicineTrendsNewsDetailActivity. Paging, refresh and caching all come from
 * BaseNewsListActivity.
 */
package com.telreza.basic.android.apps.news.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.apps.news.parser.NewsDataParser;
import com.telreza.basic.android.apps.news.bean.NewsItemBean;
import com.jky.struct2.http.core.HttpParams;

import java.util.List;

import org.json.JSONException;

public class MedicineTrendsNewsListActivity extends BaseNewsListActivity {
    private String sortId;
    private String sortName;

    @Override
    public final void onInitData() {
        super.onInitData();
        // The category name from the intent titles the screen; when that extra is missing or
        // empty, the generic title is used.
        if (!TextUtils.isEmpty(sortName)) {
            titleText.setText(sortName);
        } else {
            titleText.setText(R.string.medicine_trends_news);
        }
    }

    @Override
    public final void onInitView() {
        super.onInitView();
        sortId = getIntent().getStringExtra("sid");
        sortName = getIntent().getStringExtra("sortName");
        // One cache entry per category, e.g. sid "7" gives "news_list_menhu_7", so each category
        // falls back only to its own cached page.
        cacheKey = "news_list_menhu_" + sortId;
    }

    @Override
    protected final List<NewsItemBean> parseList(String data) throws JSONException {
        NewsDataParser.init();
        return NewsDataParser.parseMedicineList(data);
    }

    @Override
    protected final HttpParams createParams() {
        HttpParams params = new HttpParams();
        params.put("sid", sortId);
        return params;
    }

    @Override
    protected final String showFooter() {
        return "http://news.medapp.example/zlzs/v6/med/getnews";
    }

    @Override
    public final void onListItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            // Taps at or beyond itemCount are ignored; the row id becomes the "fid" extra the
            // detail screen requires, since it closes without one.
            if (position < itemCount) {
                Intent intent = new Intent(this, MedicineTrendsNewsDetailActivity.class);
                intent.putExtra("fid", String.valueOf(id));
                startActivity(intent);
                ActivityUtils.slideIn(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
