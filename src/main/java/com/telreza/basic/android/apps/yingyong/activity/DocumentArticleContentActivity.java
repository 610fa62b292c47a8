/*
 * Pages through a list of articles, one per id from the intent's list extra, starting at the given
 * position. onInitView reads the extras and opens an AppDatabase at dbPath, and onLoadData sizes
 * the pager adapter by the id count. Public getters expose the database, time, path and the id for
 * a page position, and onDestroy closes the database.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telreza.basic.android.BaseZlzsFragmentActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.adapter.ArticlePagerAdapter;
import com.telreza.basic.android.apps.yingyong.db.AppDatabase;

import java.util.ArrayList;

/**
 * 文档(范本、文章)内容查看
 */
public class DocumentArticleContentActivity extends BaseZlzsFragmentActivity
{
    private ViewPager viewPager = null;
    private AppDatabase dbHelper = null;
    private ArrayList<Integer> ids = null;
    /**
     * Defaults to 0 when the intent has no time extra, since the current value is passed as the
     * fallback.
     */
    private long time = 0;
    private String title = "";
    private int position = 0;
    private String dbPath = "";
    
    @Override
    public final void onInitView()
    {
        Intent intent = getIntent();
        ids         = intent.getIntegerArrayListExtra("list");
        title       = intent.getStringExtra("title");
        position    = intent.getIntExtra("position", 0);
        time        = intent.getLongExtra("time", time);
        dbPath      = intent.getStringExtra("dbPath");
        dbHelper    = new AppDatabase(dbPath);
        
    }
    
    @Override
    public final void onInitData()
    {
        titleText.setText(title);
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        
        rightButton.setVisibility(View.GONE);
    }
    
    @Override
    public final void onLoadData()
    {
        viewPager = (ViewPager)findViewById(R.id.common_view_pager);
        // The adapter is given only the page count, so the ids stay here and are read through
        // getItemId.
        ArticlePagerAdapter articlePagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), ids.size());
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(articlePagerAdapter);
        // Opens on the article at the passed position, or at 0 when no position extra was given.
        viewPager.setCurrentItem(position);
    }
    
    /**
     * 获取数据库操作类
     * 
     * @return dbHelper
     */
    public final AppDatabase getDbHelper()
    {
        return dbHelper;
    }
    
    /**
     * 获取时间
     * 
     * @return time
     */
    public final long getTime()
    {
        return time;
    }
    
    public final String getDbPath()
    {
        return dbPath;
    }
    
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
        case R.id.title_btn_left:
            exitApp();
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_yingyong_article_content_layout);
        onLoadData();
    }
    
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        if (dbHelper != null)
        {
            dbHelper.close();
            // Nulled after closing, so getDbHelper returns null from then on.
            dbHelper = null;
        }
    }
    
    
    /**
     * 根据位置获取id
     */
    public final int getItemId(int position) {
        // Unboxes the stored id; a position outside the list throws IndexOutOfBoundsException.
        return ids.get(position);
    }
    
}
