/*
 * Shows one article, identified by the aid extra, as an expandable list of field names and values.
 * parseContent loads the article's JSON and walks the database's field-name map in its order. It
 * keeps each non-empty value after ContentTextFormatter.format and pairs it with the map's display
 * name. It then sends 0 on success or 1 when the JSON cannot be parsed, and onContentParsed either
 * builds the list or shows an error and exits.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ExpandableListView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.bean.ContentRequest;
import com.telreza.basic.android.apps.yingyong.db.AppDatabase;
import com.telreza.basic.android.apps.yingyong.db.FavoriteManager;
import com.telreza.basic.android.util.ContentTextFormatter;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各种比较全面的详细信息内容展示
 */
public class ContentDetailActivity extends BaseContentActivity
{
    
    private String aid = "0";
    
    @Override
    public final void onInitView()
    {
        super.onInitView();
        
        aid = getIntent().getStringExtra("aid");
        // The favorite key puts -1 in the fid slot and the article id in the second, the reverse
        // of the clinical screen; aid must be a numeric string for Integer.valueOf.
        favoriteItem = new ContentRequest(-1, Integer.valueOf(aid), dbName, title, "");
    }
    
    @Override
    protected final void onContentParsed(int what)
    {
        hideLoading();
        if (what == 0)
        {
            // Parsing can succeed with nothing kept when every field is empty or absent, and that
            // case gets the same error toast as a parse failure.
            if (chinaNames.size() == 0 || contentValues.size() == 0)
            {
                showToast(R.string.yingyong_db_parse_data_error);
                super.exitApp();
            }
            setupList((ExpandableListView)findViewById(R.id.view_yingyong_expand_list_lv),
                    chinaNames,
                    contentValues, false);
        }
        else if (what == 1)
        {
            showToast(R.string.yingyong_db_parse_data_error);
            super.exitApp();
        }
    }
    
    @Override
    public final void onLoadData()
    {
        startLoading();
    }
    
    @Override
    protected final boolean removeFavorite()
    {
        return FavoriteManager.getInstance(this).removeFavorite(-1, Integer.valueOf(aid), dbName);
    }
    
    @Override
    protected final boolean isFavorite()
    {
        return FavoriteManager.getInstance(this).isFavorite(-1, Integer.valueOf(aid), dbName);
    }
    
    @Override
    protected final void parseContent()
    {
        int result = 1;
        contentDb = new AppDatabase(dbPath);
        String content = null;
        content = contentDb.getArticleJson(aid);
        String value = "";
        String chineseName = "";
        try
        {
            JSONObject json1 = new JSONObject(content);
            // The map's iteration order sets the display order, since a LinkedHashMap keeps
            // insertion order; its values are the names shown to the user.
            LinkedHashMap<String, String> sortKey = contentDb.getFieldNames();
            
            Set<String> keysSet = sortKey.keySet();
            for (String key : keysSet)
            {
                // optString gives an empty string for a missing key, so absent fields are skipped:
                // with fields a and b and JSON {"a":"x"}, only a's name and x are added.
                value = json1.optString(key);
                if (!TextUtils.isEmpty(value))
                {
                    value = ContentTextFormatter.format(value);
                    chineseName = sortKey.get(key);
                    chinaNames.add(chineseName);
                    contentValues.add(value);
                }
            }
            result = 0;
        }
        catch (JSONException e)
        {
            result = 1;
            e.printStackTrace();
        }
        
        sendMessage(result);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.view_yingyong_content_layout);
        onInitData();
        startLoading();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        FavoriteManager.getInstance(this).close();
        // The database opened in parseContent stays open after parsing and is closed here.
        if (contentDb != null)
        {
            contentDb.close();
        }
    }
}
