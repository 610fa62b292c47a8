/*
 * Base screen for content read from a local database. onInitView reads the title and database
 * details from the intent. A subclass's parseContent runs on a new thread started by startLoading
 * and fills the paired chinaNames and contentValues lists. It then calls sendMessage, and
 * ContentHandler delivers onContentParsed on the main thread. setupList filters the rows, moves
 * name rows into a header and sets a ContentAdapter. The title bar's right button adds or removes
 * the item as a favorite.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.BrowseImgActivity;
import com.telreza.basic.android.apps.yingyong.ContentImageList;
import com.telreza.basic.android.apps.yingyong.adapter.ContentAdapter;
import com.telreza.basic.android.apps.yingyong.bean.ContentRequest;
import com.telreza.basic.android.apps.yingyong.db.AppDatabase;
import com.telreza.basic.android.apps.yingyong.db.FavoriteManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("HandlerLeak")
public abstract class BaseContentActivity extends BaseZlzsLoadingActivity {
    /**
     * title, dbName, dbType and dbPath are filled from the intent extras of the same names in
     * onInitView.
     */
    protected String title = "";
    protected String dbName = "";
    protected int dbType = -1;
    protected String dbPath = "";

    protected AppDatabase contentDb = null;
    protected ContentRequest favoriteItem = null;
    protected boolean isFavorite = false;

    /**
     * Parallel lists where index i of chinaNames labels index i of contentValues. Every removal
     * must be applied to both lists.
     */
    protected List<String> chinaNames = null;
    protected List<String> contentValues = null;

    protected ContentImageList contentAdapterSource = null;
    
    protected LayoutInflater inflater = null;
    
    protected List<String> extraList = null;

    /**
     * 拆分出名字和内容
     */
    protected static void splitBracketedText(String text, List<String> chinaNames, List<String> contentValues) {
        // Start and end offsets of each match are stored in pairs, so the text between one match's
        // end and the next match's start becomes the value for that match.
        List<Integer> pos = new ArrayList<Integer>();
        Matcher matcher = Pattern.compile("【(.+?)】").matcher(text);
        int start, end;
        while (matcher.find()) {
            start = matcher.start();
            end = matcher.end();
            // start + 1 and end - 1 strip the single bracket character on each side, leaving only
            // the inner name.
            chinaNames.add(text.substring(start + 1, end - 1));
            pos.add(start);
            pos.add(end);
        }

        // For example, with "【A】x【B】y" the matches are at offsets 0 to 3 and 4 to 7, so pos is
        // [0,3,4,7]. The loop adds substring(3,4), which is "x", and the tail step adds "y". The
        // names become [A,B] and the values [x,y]. Any text before the first bracket is dropped.
        for (int i = 1, size = pos.size() - 1; i < size; i += 2) {
            contentValues.add(text.substring(pos.get(i), pos.get(i + 1)));
        }
        // With no matches pos is empty and size is -1, so nothing is added. Otherwise the last
        // name takes the rest of the text. Either way each added name gets exactly one value. The
        // lists are appended to, never cleared.
        int size = pos.size() - 1;
        if (size >= 0) {
            contentValues.add(text.substring(pos.get(size)));
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     */
    private final Handler handler = new ContentHandler(this);

    protected final void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    protected void addHeaderViews(ExpandableListView listView) {
        // Walks from the last row down so that removing row i does not shift the rows not yet
        // visited.
        int i = chinaNames.size();
       
        String headerName = getString(R.string.yingyong_content_zwm);
        String headerEN = getString(R.string.yingyong_content_ywm);
        String headerOlder = getString(R.string.yingyong_content_bm);
        
        
        String cName = null;
        String eName = null;
        String alias = null;
        
        String name;
        String value;
        while (--i>=0) {
            name = chinaNames.get(i);
            value = contentValues.get(i);
            // If more than one row matches the same label, the lowest index is visited last and
            // wins.
            if (name.contains(headerName)) {
                cName = value;
                chinaNames.remove(i);
                contentValues.remove(i);
            }
            if (name.contains(headerEN)) {
                eName = value;
                chinaNames.remove(i);
                contentValues.remove(i);
            }
            if (name.contains(headerOlder)) {
                alias = value;
                chinaNames.remove(i);
                contentValues.remove(i);
            }
        }
        // The header is added only if at least one of the three values is non-empty. Inside it,
        // each empty value's line is hidden and each filled one shows the label followed by the
        // value.
        if (!TextUtils.isEmpty(cName) || !TextUtils.isEmpty(eName) || !TextUtils.isEmpty(alias)) {
            View view = inflater.inflate(R.layout.view_yingyong_content_head_layout, null);
            view.setOnClickListener(this);
            TextView tv1 = (TextView) view.findViewById(R.id.view_yingyong_content_head_tv_china);
            TextView tv2 = (TextView) view.findViewById(R.id.view_yingyong_content_head_tv_english);
            TextView tv3 = (TextView) view.findViewById(R.id.view_yingyong_content_head_tv_bieming);
            
            if (TextUtils.isEmpty(cName)) {
                tv1.setVisibility(View.GONE);
            } else {
                tv1.setText(headerName+"："+cName);
            }
            
            if (TextUtils.isEmpty(eName)) {
                tv2.setVisibility(View.GONE);
            } else {
                tv2.setText(headerEN+"："+eName);
            }
            
            if (TextUtils.isEmpty(alias)) {
                tv3.setVisibility(View.GONE);
            } else {
                tv3.setText(headerOlder+"："+alias);
            }
            
            listView.addHeaderView(view);
        }
        
    }

    protected final void setupList(ExpandableListView exListView, List<String> leftList, List<String> rightList,
            boolean adaptImage) {
        int i = leftList.size();
        String name;
        String content;
        
        String icdh = this.getString(R.string.yingyong_content_icdh);
        String ICDH = icdh.toUpperCase();
        String flh = this.getString(R.string.yingyong_content_flh);
        
        // Walks backward so that removals in both lists keep the pairs aligned.
        while (--i >= 0) {
            name = leftList.get(i);
            content = rightList.get(i);
            // A row is dropped if its name contains the ICD string either as stored or fully
            // uppercased, if its name equals the other string resource exactly, or if its content
            // is empty or only whitespace.
            if (name.contains(icdh) || name.contains(ICDH) || flh.equals(name)
                    || TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                leftList.remove(i);
                rightList.remove(i);
            }
            
        }
        
        //添加listView的header view
        addHeaderViews(exListView);
        
        ContentAdapter adapter = new ContentAdapter(this, contentAdapterSource, leftList, rightList, adaptImage);
        exListView.setAdapter(adapter);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        title = getIntent().getStringExtra("title");
        dbName = getIntent().getStringExtra("dbName");
        dbType = getIntent().getIntExtra("dbType", -1);
        dbPath = getIntent().getStringExtra("dbPath");
        
        chinaNames = new ArrayList<String>();
        contentValues = new ArrayList<String>();
     
        inflater = LayoutInflater.from(this);
        
        // The image source is built from dbPath, so onInitView must run before setupList and
        // onClick use it.
        contentAdapterSource = new ContentImageList(this, inflater, this, dbPath);
    }

    @Override
    public void onInitData() {
        titleText.setText(title);
        leftButton.setBackgroundResource(R.drawable.selector_title_back);

        // The button icon is chosen from the current favorite state, which the subclass checks.
        isFavorite = isFavorite();
        if (isFavorite) {
            rightButton.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
        } else {
            rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
        }
    }

    protected abstract void onContentParsed(int type);
    
    protected abstract boolean removeFavorite();

    protected abstract boolean isFavorite();

    @Override
    protected final void exitApp() {
        // RESULT_OK is set only when the item is not a favorite at exit; otherwise the result is
        // left as it was.
        if (!isFavorite) {
            setResult(Activity.RESULT_OK);
        }
        super.exitApp();
    }

    protected abstract void parseContent();

    protected final void startLoading() {
        // Each call starts a new thread. parseContent therefore runs off the main thread and hands
        // its result back through sendMessage.
        new Thread(new ContentLoadTask(this)).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v instanceof ImageView) {
            // Image views must carry an Integer tag, which is passed as the starting position in
            // the image browser.
            int aid = (Integer) v.getTag();
            Intent intent = new Intent(this, BrowseImgActivity.class);
            intent.putStringArrayListExtra("img", (ArrayList<String>)contentAdapterSource.getImageUrls());
            intent.putExtra("position", aid);
            intent.putExtra("loadLocalImage", true);
            startActivity(intent);
        } else {
            switch (v.getId()) {
                case R.id.title_btn_left:
                    exitApp();
                    break;
                case R.id.title_btn_right:
                    if (isFavorite) {
                        // The icon and the isFavorite flag change only when removal or addition
                        // reports success. A failed attempt leaves both as they were.
                        if (removeFavorite()) {
                            rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
                            isFavorite = false;
                            showToast(R.string.title_favorite_cancle);
                        }
                    } else {
                        if (FavoriteManager.getInstance(this).addFavorite(favoriteItem)) {
                            rightButton.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
                            isFavorite = true;
                            showToast(R.string.title_favorite_suceess);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 把解析结果交给界面线程
     */
    static final class ContentHandler extends Handler {
        private final BaseContentActivity activity;

        ContentHandler(BaseContentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // msg.what is passed through unchanged as the argument to onContentParsed.
            activity.onContentParsed(msg.what);
        }
    }

    /**
     * 在后台线程读取并解析内容
     */
    static final class ContentLoadTask implements Runnable {
        private final BaseContentActivity activity;

        ContentLoadTask(BaseContentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.parseContent();
        }
    }
}
