/*
 * Shows one entry from a local content database as an expandable list. onCreate shows the loading
 * page and onLoadData starts the background load. parseContent reads the entry for aid, formats
 * it, splits its bracketed headings into names and values, and posts message 0. onContentParsed
 * then builds the list, or shows a toast and leaves if nothing was parsed.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.bean.ContentRequest;
import com.telreza.basic.android.apps.yingyong.db.AppDatabase;
import com.telreza.basic.android.apps.yingyong.db.FavoriteManager;
import com.telreza.basic.android.util.ContentTextFormatter;

public class ChinaDiagnosisActivity extends BaseContentActivity {
    
    private int aid = 0;
    
    @Override
    public final void onInitView() {
        super.onInitView();
        // The "aid" extra must be a numeric string. Integer.valueOf throws NumberFormatException
        // for a non-numeric value or a null extra.
        aid = Integer.valueOf(getIntent().getStringExtra("aid"));
        // The favorite key is -1 together with aid and dbName, the same triple that removeFavorite
        // and isFavorite pass to FavoriteManager.
        favoriteItem = new ContentRequest(-1, aid, dbName, title, "");
    }

    @Override
    protected final void onContentParsed(int position) {
        // Text with no bracketed headings leaves both lists empty and leads to this error path.
        if (chinaNames.size() == 0 || contentValues.size() == 0) {
            showToast(R.string.yingyong_db_parse_data_error);
            super.exitApp();
        } else {
            setupList((ExpandableListView) findViewById(R.id.view_yingyong_expand_list_lv), chinaNames,
                    contentValues, true);
            hideLoading();
        }
    }

    @Override
    public final void onLoadData() {
        super.onLoadData();
        startLoading();
    }

    @Override
    protected final boolean removeFavorite() {
        return FavoriteManager.getInstance(this).removeFavorite(-1, aid, dbName);
    }

    @Override
    protected final boolean isFavorite() {
        return FavoriteManager.getInstance(this).isFavorite(-1, aid, dbName);
    }

    @Override
    protected final void parseContent() {
        contentDb = new AppDatabase(dbPath);
        String text = ContentTextFormatter.format(contentDb.getContent(String.valueOf(aid)));
        // The database is closed before splitting, since only the formatted text is needed after
        // this point.
        contentDb.close();
        splitBracketedText(text, chinaNames, contentValues);
        sendMessage(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.view_yingyong_content_layout);
        showLoading();
        onLoadData();
    }
}
