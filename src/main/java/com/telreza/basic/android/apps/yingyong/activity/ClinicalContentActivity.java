/*
 * Shows two clinical records for one fid, a treatment process and a treatment form, as two tabbed
 * pages that each hold an expandable list with a header. onCreate inflates the pager layout, then
 * onLoadData creates the two page views and tabs and calls startLoading. parseContent reads both
 * records from the content database and splits their formatted text into name and value lists,
 * then reports through sendMessage, which ends in onContentParsed. onContentParsed fills page 0
 * from chinaNames and contentValues and page 1 from formTitles and formTimes, setting pageIndex
 * before each so addHeaderViews picks the matching title and time.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.ViewPagerAdapter;
import com.telreza.basic.android.apps.yingyong.bean.ContentRecord;
import com.telreza.basic.android.apps.yingyong.bean.ContentRequest;
import com.telreza.basic.android.apps.yingyong.db.AppDatabase;
import com.telreza.basic.android.apps.yingyong.db.FavoriteManager;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.ContentTextFormatter;
import com.telreza.basic.android.util.TabBarBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊疗过程、表格
 */
public class ClinicalContentActivity extends BaseContentActivity
{
    
    private List<View> pageViews = null;
    private int fid = 0;
    private String processTitle = "";
    private String processTime = "";
    private List<String> formTitles = null;
    private List<String> formTimes = null;
    private String formTitle = "";
    private String formTime = "";
    /**
     * Chooses which header addHeaderViews builds: 0 takes the process title and time, and any
     * other value takes the form's.
     */
    private int pageIndex = 0;
    /**
     * Font size read from AppUtils.getFontSize in onInitView; the header sizes are offsets from
     * it.
     */
    private float textSize = 0;
    
    private void addHeader(ExpandableListView expandListView, String time, String title)
    {
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_yingyong_clinical_head_layout, null);
        headerView.setOnClickListener(this);
        
        TextView textTitle = (TextView)headerView.findViewById(R.id.view_yingyong_clinical_head_tv_title);
        TextView textTime = (TextView)headerView.findViewById(R.id.view_yingyong_clinical_head_tv_time);
        
        // Only sizes above 2 are applied, so the time size stays positive; for example 16 gives an
        // 18 title and a 14 time, while 2 or less keeps the layout's own sizes.
        if (textSize > 2)
        {
            textTitle.setTextSize(textSize + 2);
            textTime.setTextSize(textSize - 2);
        }
        
        // An empty or null time hides its view rather than leaving a blank line under the title.
        if (TextUtils.isEmpty(time))
        {
            textTime.setVisibility(View.GONE);
        }
        else
        {
            textTime.setText(time);
        }
        
        textTitle.setText(title);
        
        expandListView.addHeaderView(headerView);
    }
    
    @Override
    protected final void addHeaderViews(ExpandableListView expandListView)
    {
        if (pageIndex == 0)
        {
            addHeader(expandListView, processTime, processTitle);
        }
        else
        {
            addHeader(expandListView, formTime, formTitle);
        }
    }
    
    @Override
    public final void onInitView()
    {
        super.onInitView();
        
        pageViews = new ArrayList<View>();
        formTitles = new ArrayList<String>();
        formTimes = new ArrayList<String>();
        
        fid = getIntent().getIntExtra("fid", 0);
        // The favorite key is this fid with -1 in the second id slot; removeFavorite and
        // isFavorite query the same triple of fid, -1 and dbName.
        favoriteItem = new ContentRequest(Integer.valueOf(fid), -1, dbName, title, "");
        
        textSize = AppUtils.getFontSize(this);
    }
    
    @Override
    protected final void onContentParsed(int what)
    {
        // Message 1 means the records could not be read, so the screen closes after the toast.
        if (what == 1)
        {
            showToast(R.string.yingyong_db_parse_data_error);
            finish();
        }
        else if (what == 0)
        {
            // 诊疗过程
            pageIndex = 0;
            // pageIndex is set to 0 before filling the first page so its header carries the
            // process title and time.
            setupList((ExpandableListView)pageViews.get(0).findViewById(R.id.view_yingyong_expand_list_lv),
                    chinaNames,
                    contentValues,
                    false);
            
            // 诊疗表格
            pageIndex = 1;
            // pageIndex 1 switches addHeaderViews to the form title and time for the second page's
            // list.
            setupList((ExpandableListView)pageViews.get(1).findViewById(R.id.view_yingyong_expand_list_lv),
                    formTitles,
                    formTimes,
                    false);
            
            hideLoading();
        }
    }
    
    @Override
    public final void onLoadData()
    {
        String[] tabs = { getString(R.string.yingyong_content_clinical_process),
                getString(R.string.yingyong_content_clinical_form) };
        
        // 诊疗过程、诊疗表格
        View view1 = LayoutInflater.from(this).inflate(R.layout.view_yingyong_content_layout, null);
        // Both pages inflate the same layout, so each page's list is found later through its own
        // view in pageViews: index 0 for the process and 1 for the form.
        View view2 = LayoutInflater.from(this).inflate(R.layout.view_yingyong_content_layout, null);
        pageViews.add(view1);
        pageViews.add(view2);
        
        TabBarBuilder helper = new TabBarBuilder(this);
        helper.setupTabs(tabs,
                18,
                getResources().getColor(R.color.color_viewpager_titlebar),
                getResources().getColor(R.color.color_2172ae));
        
        helper.getViewPager().setAdapter(new ViewPagerAdapter(pageViews));
        
        // Loading starts only after the pager exists, because onContentParsed looks up the lists
        // inside pageViews.
        startLoading();
    }
    
    @Override
    protected final boolean removeFavorite()
    {
        return FavoriteManager.getInstance(this).removeFavorite(Integer.valueOf(fid), -1, dbName);
    }
    
    @Override
    protected final boolean isFavorite()
    {
        return FavoriteManager.getInstance(this).isFavorite(Integer.valueOf(fid), -1, dbName);
    }
    
    @Override
    protected final void parseContent()
    {
        contentDb = new AppDatabase(dbPath);
        // The two records are read by position and the connection is closed straight away; what is
        // needed is kept in the fields and lists filled below.
        ContentRecord[] contents = contentDb.getClinicalRecords(String.valueOf(fid));
        contentDb.close();
        
        // Both records must be present; a missing one leads to message 1.
        if (contents[0] != null && contents[1] != null)
        {
            ContentRecord process = null;
            ContentRecord form = null;
            
            // The database's record order is not relied on: whichever title ends with the process
            // suffix string becomes the process page and the other becomes the form, so if
            // contents[1] carries the suffix the two are swapped.
            if (contents[0].title.endsWith(getString(R.string.yingyong_content_clinical_process_ends)))
            {
                process = contents[0];
                form = contents[1];
            }
            else
            {
                process = contents[1];
                form = contents[0];
            }
            
            processTitle = process.title;
            processTime = process.time;
            splitBracketedText(ContentTextFormatter.format(process.content),
                    chinaNames,
                    contentValues);
            
            formTitle = form.title;
            formTime = form.time;
            // The form's text is split into formTitles and formTimes, which page 1 later uses as
            // group names and values.
            splitBracketedText(ContentTextFormatter.format(form.content),
                    formTitles,
                    formTimes);
        }
        else
        {
            sendMessage(1);
        }
        
        sendMessage(0);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.common_viewpager_layout);
        onInitData();
        onLoadData();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closes the FavoriteManager instance that removeFavorite and isFavorite obtain through
        // getInstance.
        FavoriteManager.getInstance(this).close();
    }
    
}
