/*
 * Shows large images full screen in a ViewPager, starting at an intent-given position, and tracks
 * each image's download. Remote loading wires an ImageLoadCallback whose progress arrives at
 * sendProgress. sendProgress posts to BrowseImgHandler, which updates the LoadingImageView
 * registered for that URL through putImageView. LoadImageListener adds successfully shown URLs to
 * loadedUrls, which isLoaded reads. These maps are static, so every instance shares them until
 * onInitView replaces them.
 */
package com.telreza.basic.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.telreza.basic.android.BaseZlzsFragmentActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.ImagePagerAdapter;
import com.telreza.basic.android.util.ImageLoadCallback;
import com.telreza.basic.android.util.ProgressListener;
import com.telreza.basic.android.view.LoadingImageView;
import com.telreza.basic.android.view.zoomimg.ZoomListener;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 浏览大图片
 */
public class BrowseImgActivity extends BaseZlzsFragmentActivity implements ProgressListener, ZoomListener{

    private ViewPager viewPager;
    private ImageLoader imageLoader;
    /**
     * These are static so that the static handler and listener can reach them without an activity
     * reference.
     */
    static Set<String> loadedUrls = null;
    static HashMap<String, LoadingImageView> imageViews=null;

    public static void putImageView(String url, LoadingImageView imageView){
        // Requires onInitView to have created the map; registering the same URL again replaces the
        // earlier view.
        imageViews.put(url, imageView);
    }

    /**
     * 处理回调信息
     */
    private Handler handler = new BrowseImgHandler(this);

    @Override
    public final void sendProgress(String url, long progressed, boolean isFinish) {
        Message msg =handler.obtainMessage();
        // progressed is cast to int. what is 1 when the download has finished and 0 otherwise, and
        // the handler reads arg1 as the progress.
        msg.arg1 = (int)progressed;
        msg.obj = url;
        msg.what = isFinish?1:0;
        handler.sendMessage(msg);
    }

    /**
     * 判断图像是否加载完毕
     */
    public final boolean isLoaded(String url){
        // In local mode every URL counts as loaded.
        return loadedUrls.contains(url) ||loadLocal;
    }

    private boolean loadLocal = false;
    private List<String> imageUrls = new ArrayList<String>();
    private Intent intent;
    private int position = 0;

    @Override
    public final void onInitView() {
        intent = getIntent();
        imageUrls = (List<String>) intent.getSerializableExtra("img");
        position = intent.getIntExtra("position", 0);
        loadLocal = intent.getBooleanExtra("loadLocalImage", false);
        // Fresh sets are created each time, so a new instance drops all entries left by the
        // previous one.
        loadedUrls = new HashSet<String>();
        imageViews = new HashMap<String, LoadingImageView>();
    }

    @Override
    public final void onInitData() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadData() {
        setContentView(R.layout.activity_browselmg_layout);
        viewPager = (ViewPager) findViewById(R.id.activity_browsimg_layout_vp);

        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new ImagePagerAdapter(this, getSupportFragmentManager(), imageUrls, this));
        // An out-of-range position leaves the pager on page 0; for example, with 3 URLs and
        // position 5, the first image is shown.
        if (position < imageUrls.size()) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public final void exitApp() {
        finish();
    }

    @Override
    public final void onCloseClick() {
        finish();
    }

    public final ImageLoader getLoader() {
        return imageLoader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        // loadLocal is false until onInitView reads the intent. The local loader gets no callback,
        // listener or init; the remote loader reports progress to this activity and load results
        // to LoadImageListener before init.
        if(loadLocal){
            imageLoader = ImageLoaderManager.getInstance(getApplicationContext()).getLoader("img_local");
        }else{
            imageLoader = ImageLoaderManager.getInstance(getApplicationContext()).getLoader("img_xbig");
            ImageLoadCallback callback = new ImageLoadCallback();
            callback.setProgressListener(this);
            imageLoader.setLoadCallback(callback);

            imageLoader.setLoadListener(new LoadImageListener(this));
            imageLoader.init();
        }

        // The loader is chosen before onLoadData builds the pager adapter, so getLoader returns it
        // from then on.
        onLoadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageLoader.resume();
    }

    /**
     * 把下载线程上报的进度交给对应图片的进度显示：what为1是下载完，0是进度(arg1为百分比)
     */
    static final class BrowseImgHandler extends Handler {
        private final WeakReference<BrowseImgActivity> activityRef;

        BrowseImgHandler(BrowseImgActivity activity) {
            activityRef = new WeakReference<BrowseImgActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message is dropped if the activity was collected or the maps were never created.
            if (activityRef.get() == null || imageViews == null) {
                return;
            }
            LoadingImageView imageView = imageViews.get((String) msg.obj);
            // Progress for a URL with no registered view is ignored.
            if (imageView == null) {
                return;
            }
            if (msg.what == 1) {
                // 下载完：进度图退到图片下面，由图片盖住
                imageView.setProgress(100, false);
            } else {
                imageView.setProgress(msg.arg1, true);
            }
        }
    }

    /**
     * 图片显示出来后记为已加载；取不到时提示
     */
    static final class LoadImageListener implements ImageLoader.LoadListener {
        private final WeakReference<BrowseImgActivity> activityRef;

        LoadImageListener(BrowseImgActivity activity) {
            activityRef = new WeakReference<BrowseImgActivity>(activity);
        }

        @Override
        public void onLoadFinished(String url, boolean success) {
            BrowseImgActivity activity = activityRef.get();
            if (activity == null || loadedUrls == null) {
                return;
            }
            // A successful load is recorded so that isLoaded returns true for the URL; a failed
            // load only shows a toast.
            if (success) {
                loadedUrls.add(url);
            } else {
                Toast.makeText(activity.getApplicationContext(), R.string.browse_img_load_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
