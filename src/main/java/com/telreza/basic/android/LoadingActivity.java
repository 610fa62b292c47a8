/*
 * Shows a five-page image guide on the first run, tracked by the "isFirst_v6" preference, and a
 * splash background on later runs; either way it ends by opening HomeTabActivity and finishing.
 * ScreenSizeUtil turns the screen size from ScreenUtils into a type that picks the image set. On
 * the first run the user leaves only through the button on the last guide page. On later runs a
 * message delayed by 2000 ms to handler opens the home screen, and onDestroy drops it if the
 * activity goes first. StructConfig.enabled is set to false on both paths.
 */
package com.telreza.basic.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telreza.basic.android.adapter.ViewPagerAdapter;
import com.telreza.basic.android.util.PrefsHelper;
import com.telreza.basic.android.util.ScreenSizeUtil;
import com.jky.struct2.config.StructConfig;
import com.jky.struct2.util.ScreenUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *@描述： 向导界面
 */
@SuppressLint("HandlerLeak") public class LoadingActivity extends Activity {
    
    /**
     * Posts the start and finish to the main looper so they run after the current click handler
     * returns. It is called from onClick on the main thread, where the new Handler binds.
     */
    private static void enterHome(final LoadingActivity activity) {
        new Handler().post(new Runnable() {
            
            @Override
            public void run() {
                Intent intents = new Intent(activity.getApplicationContext(), HomeTabActivity.class);
                activity.startActivity(intents);
                activity.finish();
            }
        });
    }
    
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(getApplicationContext());// 捕获友盟在此次启动appv中的错误信息
        setContentView(R.layout.activity_loading_layout);
        /******** 首先检查是否首次加载程序 ********/
        PrefsHelper sp = PrefsHelper.getInstance(LoadingActivity.this);
        boolean isFirst = sp.getBoolean("isFirst_v6", true);
        if (isFirst) {
            
            // Types 0 and 1 use the 320x480 set, 3 to 5 the 480x800 set, 6 the 640x960 set and 7
            // the 720x1280 set; any other type, 2 included, falls back to 480x800. Each branch
            // adds exactly five ids, so get(0) to get(4) below stay in range.
            switch (ScreenSizeUtil.getScreenType(ScreenUtils.getInstance(this).width, ScreenUtils.getInstance(this).height)) {
                case 0:
                case 1:
                    guideImages.add(R.drawable.ic_loading_front_320x480_1);
                    guideImages.add(R.drawable.ic_loading_front_320x480_2);
                    guideImages.add(R.drawable.ic_loading_front_320x480_3);
                    guideImages.add(R.drawable.ic_loading_front_320x480_4);
                    guideImages.add(R.drawable.ic_loading_front_320x480_5);
                    break;
                case 3:
                case 4:
                case 5:
                    guideImages.add(R.drawable.ic_loading_front_480x800_1);
                    guideImages.add(R.drawable.ic_loading_front_480x800_2);
                    guideImages.add(R.drawable.ic_loading_front_480x800_3);
                    guideImages.add(R.drawable.ic_loading_front_480x800_4);
                    guideImages.add(R.drawable.ic_loading_front_480x800_5);
                    break;
                case 6:
                    guideImages.add(R.drawable.ic_loading_front_640x960_1);
                    guideImages.add(R.drawable.ic_loading_front_640x960_2);
                    guideImages.add(R.drawable.ic_loading_front_640x960_3);
                    guideImages.add(R.drawable.ic_loading_front_640x960_4);
                    guideImages.add(R.drawable.ic_loading_front_640x960_5);
                    break;
                case 7:
                    guideImages.add(R.drawable.ic_loading_front_720x1280_1);
                    guideImages.add(R.drawable.ic_loading_front_720x1280_2);
                    guideImages.add(R.drawable.ic_loading_front_720x1280_3);
                    guideImages.add(R.drawable.ic_loading_front_720x1280_4);
                    guideImages.add(R.drawable.ic_loading_front_720x1280_5);
                    break;
                default:
                    guideImages.add(R.drawable.ic_loading_front_480x800_1);
                    guideImages.add(R.drawable.ic_loading_front_480x800_2);
                    guideImages.add(R.drawable.ic_loading_front_480x800_3);
                    guideImages.add(R.drawable.ic_loading_front_480x800_4);
                    guideImages.add(R.drawable.ic_loading_front_480x800_5);
                    break;
            }
            
            ViewPager mgl = (ViewPager) findViewById(R.id.activity_loading_layout_mgll);
            
            // Each page needs its own inflated view, since a pager cannot show one view in two
            // pages.
            View loadingView1 = LayoutInflater.from(LoadingActivity.this).inflate(R.layout.view_loading_frond_layout, null);
            View loadingView2 = LayoutInflater.from(LoadingActivity.this).inflate(R.layout.view_loading_frond_layout, null);
            View loadingView3 = LayoutInflater.from(LoadingActivity.this).inflate(R.layout.view_loading_frond_layout, null);
            View loadingView4 = LayoutInflater.from(LoadingActivity.this).inflate(R.layout.view_loading_frond_layout, null);
            View loadingView5 = LayoutInflater.from(LoadingActivity.this).inflate(R.layout.view_loading_frond_layout, null);
            
            // Only the fifth page shows the enter button, so the user must swipe through the guide
            // before leaving.
            Button but = (Button) loadingView5.findViewById(R.id.view_loading_btn_enter);
            but.setVisibility(View.VISIBLE);
            but.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    enterHome(LoadingActivity.this);
                }
            });
            
            ImageView imageview1 = (ImageView) loadingView1.findViewById(R.id.view_loading_front_layout);
            ImageView imageview2 = (ImageView) loadingView2.findViewById(R.id.view_loading_front_layout);
            ImageView imageview3 = (ImageView) loadingView3.findViewById(R.id.view_loading_front_layout);
            ImageView imageview4 = (ImageView) loadingView4.findViewById(R.id.view_loading_front_layout);
            ImageView imageview5 = (ImageView) loadingView5.findViewById(R.id.view_loading_front_layout);
            
            imageview1.setImageResource(guideImages.get(0));
            imageview2.setImageResource(guideImages.get(1));
            imageview3.setImageResource(guideImages.get(2));
            imageview4.setImageResource(guideImages.get(3));
            imageview5.setImageResource(guideImages.get(4));
            List<View> demoViews = new ArrayList<View>();
            demoViews.add(loadingView1);
            demoViews.add(loadingView2);
            demoViews.add(loadingView3);
            demoViews.add(loadingView4);
            demoViews.add(loadingView5);
            ViewPagerAdapter mAdapter = new ViewPagerAdapter(demoViews);
            mgl.setAdapter(mAdapter);
            // The flag is cleared as soon as the guide is built, so the guide is shown once even
            // if the user leaves before pressing the button.
            sp.putBoolean("isFirst_v6", false);
        } else {
            RelativeLayout loadingLl = (RelativeLayout) findViewById(R.id.loading_ll);
            // Uses the same screen-type mapping as the guide, with 480x800 as the fallback
            // background.
            switch (ScreenSizeUtil.getScreenType(ScreenUtils.getInstance(this).width, ScreenUtils.getInstance(this).height)) {
                case 0:
                case 1:
                    loadingLl.setBackgroundResource(R.drawable.ic_loading480x320);
                    break;
                case 3:
                case 4:
                case 5:
                    loadingLl.setBackgroundResource(R.drawable.ic_loading480x800);
                    break;
                case 6:
                    loadingLl.setBackgroundResource(R.drawable.ic_loading640x960);
                    break;
                case 7:
                    loadingLl.setBackgroundResource(R.drawable.ic_loading720x1280);
                    break;
                default:
                    loadingLl.setBackgroundResource(R.drawable.ic_loading480x800);
                    break;
            }
            // The message carries no data; any message reaching handler starts the home screen.
            handler.sendMessageDelayed(handler.obtainMessage(), 2000);
        }
        StructConfig.enabled = false;
    }
    
    /**
     * Filled only on the first-run path, in page order.
     */
    private List<Integer> guideImages = new ArrayList<Integer>();
    
    /**
     * Any message opens HomeTabActivity and finishes this activity.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Intent intent = new Intent(getApplicationContext(), HomeTabActivity.class);
            startActivity(intent);
            finish();
        };
    };
    
    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    };
    
    @Override protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    };
    
    @Override protected void onDestroy() {
        // Drops the delayed splash message so leaving early, for example with Back, does not open
        // the home screen from a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
