/*
 * Shows the detail screen for one news item. onCreate reads the item id and title from the
 * launching intent, shows a loading layout and requests the content through HomeDetailLogic, with
 * homeHandler as the callback. On code 300, homeHandler stores the payload and calls showMsg,
 * which parses it into a NewsContentItem, fills the title and text, and builds one placeholder
 * ImageBean per image URL. GalleryAsyncImageLoader then posts each downloaded bitmap to
 * showPicHandler, which uses the message code as the image's index. The field i holds the selected
 * gallery position and is shared by the arrow buttons and the click handler.
 */
package com.telreza.basic.android.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.news.bean.ImageBean;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.home.HomeDetailLogic;
import com.telreza.basic.android.logic.model.home.NewsContentItem;
import com.telreza.basic.android.ui.base.MarqueeTextView;
import com.telreza.basic.android.ui.base.MyListActivity;
import com.telreza.basic.android.ui.bbs.home.PicDetailActivity;
import com.telreza.basic.android.util.GalleryAsyncImageLoader;
import com.telreza.basic.android.util.GalleryImageAdapter;
import com.telreza.basic.android.util.layout.AutoBreakTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页二级界面
 *
 */
public class HomedetailActivity01 extends MyListActivity {
    /**
     * Holds the latest payload received by homeHandler; showMsg and the more button both parse it
     * with handleResponse.
     */
    Object object;

    String[] img;
    private Gallery gallery;
    private GalleryImageAdapter galleryImageAdapter;
    /**
     * Holds one ImageBean per image URL and is rebuilt by showMsg; showPicHandler writes into
     * entries by index, so the list must exist before any image message arrives.
     */
    List<ImageBean> list;
    Bitmap bmp;
    NewsContentItem nc;
    private TextView style_tv;
    private MarqueeTextView title_tv;
    private AutoBreakTextView content_tv;
    private Button page_more;
    private String id;
    private String titleName;
    private Button btn_left;
    private Button btn_right;
    /**
     * Holds the position of the selected gallery image; the selection listener writes it and the
     * arrow buttons step it.
     */
    int i;
    private RelativeLayout relaLayout;

    RelativeLayout relativeLayout;
    int width = 0;
    Object msgObject;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.home_new_datail);
        style_tv = (TextView) findViewById(R.id.set_title_news);
        title_tv = (MarqueeTextView) findViewById(R.id.home_banner_tv);
        content_tv = (AutoBreakTextView) findViewById(R.id.abtv_new);
        gallery = (Gallery) findViewById(R.id.gallery_news_img);
        btn_left = (Button) findViewById(R.id.home_img_left);
        btn_right = (Button) findViewById(R.id.home_img_right);

        relativeLayout = (RelativeLayout) findViewById(R.id.home_realativelayout);
        width = 460;
        // loadingLayout comes from the base class, and the handler hides this layout again on
        // codes 300, 303 and 304.
        relativeLayout.addView(loadingLayout);
        relativeLayout.setGravity(Gravity.CENTER);

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        titleName = intent.getStringExtra("name");
        style_tv.setText(titleName);

        // The request passes "0" here, while the more button later passes "1" in the same place.
        String lastAll = "0";
        HomeDetailLogic.getInstance().sendNewsContentRequest(id, lastAll,
                this.homeHandler);
    }

    private Handler homeHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            // The payload is stored before the switch so showMsg can read it without taking a
            // parameter.
            HomedetailActivity01.this.object = msg.obj;
            switch (what) {
                case 300:
                    // 对第一个url进行解析，是图片和文字简介
                    relativeLayout.setVisibility(View.GONE);
                    showMsg();

                    break;
                case 304:
                    // A duration of 1 is the value of Toast.LENGTH_LONG.
                    Toast.makeText(getApplicationContext(), "网络连接超时", 1).show();
                    relativeLayout.setVisibility(View.GONE);

                    break;
                case 303:
                    Toast.makeText(getApplicationContext(), "网络连接错误", 1).show();
                    relativeLayout.setVisibility(View.GONE);

                    break;

                // Other codes are ignored, so the loading layout stays visible.
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };
    private Handler showPicHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            msgObject = msg.obj;
            // Here msg.what is the index of the image in img and list, not a status code.
            switch (what) {
                // The adapter is attached to the gallery only when index 0 arrives, through
                // showImg. Images with other indexes that arrive earlier only update list and
                // notify an adapter that isn't attached yet.
                case 0:
                    bmp = (Bitmap) msgObject;
                    list.get(what).setBitmap(bmp);
                    showImg(list);
                    break;
                default:
                    bmp = (Bitmap) msgObject;
                    list.get(what).setBitmap(bmp);
                    galleryImageAdapter.notifyDataSetChanged();
                    break;
            }
        }

    };

    public void showMsg() {
        relativeLayout.setVisibility(View.GONE);
        nc = HomeDetailLogic.getInstance().handleResponse(this.object,
                this.homeHandler);
        img = nc.getImg();
        list = new ArrayList<ImageBean>();

        // Each entry starts with the placeholder bitmap so the gallery has something to draw
        // before downloads finish; for example, three URLs give three placeholder beans at indexes
        // 0 to 2.
        for (int i = 0; i < img.length; i++) {
            ImageBean ib = new ImageBean();
            ib.setImgUrl(img[i]);
            ib.setBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.news_img_bg));
            list.add(ib);
        }
        galleryImageAdapter = new GalleryImageAdapter(
                HomedetailActivity01.this, list);
        Log.d("************************", "" + img);
        // With no images, the gallery, its listeners and the loader are all skipped, and only the
        // title and text are filled.
        if (img.length > 0) {
            gallery.setVisibility(View.VISIBLE);
            gallery.setBackgroundResource(R.drawable.news_img_bg);

            GalleryAsyncImageLoader galleryAsyncImageLoader = new GalleryAsyncImageLoader(
                    this.showPicHandler, img);
            galleryAsyncImageLoader.loadImage();

            // 左右图片按钮显示点击
            gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    HomedetailActivity01.this.i = position;
                    // For example, with 3 images, position 0 hides the left button, position 2
                    // hides the right button and position 1 shows both; with a single image
                    // neither button is touched.
                    if (img.length > 1) {
                        btn_left.setVisibility(View.VISIBLE);
                        btn_right.setVisibility(View.VISIBLE);
                        if (i == 0) {
                            btn_left.setVisibility(View.GONE);
                        } else if (i == img.length - 1) {
                            btn_right.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // 头条图片
            gallery.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The check uses the field i, the last selected position, while the clicked
                    // position is what gets passed on.
                    if (i < img.length) {
                        ArrayList<String> picPath = new ArrayList<String>();
                        ArrayList<String> picName = new ArrayList<String>();
                        Log.e("$$$$$$$$$$$$$$$$$", gallery.getChildCount() + "");
                        // The loop variable i shadows the field here. Names come out as "0", "1"
                        // and so on, and each path is HOMEPIC_PATH plus the index plus ".jpg", not
                        // a URL taken from img.
                        for (int i = 0; i < img.length; i++) {
                            picName.add(String.valueOf(i));
                            Log.d("%^^*&^*&^*&^&^%&^%", "+++" + picName);
                            String picUrl = FusionField.HOMEPIC_PATH + i + ".jpg";
                            picPath.add(picUrl);
                        }
                        if (picPath != null && picPath.size() > 0) {
                            Intent intent = new Intent();
                            intent.setClass(LogicFace.currentActivity
                                    .getApplicationContext(), PicDetailActivity.class);
                            System.out.println("++++++++" + picPath + "+++++++++"
                                    + picName + "++++++" + i + "+++++++");
                            intent.putStringArrayListExtra("picPath", picPath);
                            intent.putStringArrayListExtra("picName", picName);
                            // PicDetailActivity receives a 1-based position; for example, clicking
                            // the third image sends 3, along with size set to img.length.
                            intent.putExtra("pos", position + 1);// 图号加一
                            intent.putExtra("size", img.length);
                            startActivity(intent);
                        }
                    }

                }
            });

            // 左右按钮显示图片
            btn_left.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decrements the shared index before selecting, and the selection listener
                    // then writes the resulting position back into i. The left button is hidden at
                    // position 0, which keeps a click from stepping below it.
                    gallery.setSelection(--i);

                }
            });
            btn_right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gallery.setSelection(++i);

                }
            });

        }

        // The marquee is sized with LogicFace.screenWidth before scrolling starts.
        title_tv.init(nc.getTitle(), LogicFace.screenWidth, true);
        title_tv.startScroll();
        content_tv.setText(nc.getContent());
        content_tv.setVisibility(View.VISIBLE);

        // The more button is shown and wired only when pagemore equals "1".
        if (nc.getPagemore().equals("1")) {
            page_more = (Button) findViewById(R.id.more_btn);
            page_more.setVisibility(View.VISIBLE);
            page_more.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    HomeDetailLogic.getInstance().sendNewsContentRequest(id,
                            "1", homeHandler);
                    // Right after sending, this parses the payload currently held in object, then
                    // hides the button and replaces the text with the parsed content.
                    nc = HomeDetailLogic.getInstance().handleResponse(
                            object, homeHandler);
                    page_more.setVisibility(View.GONE);
                    content_tv.setText(nc.getContent());
                }
            });

        }
    }

    private void showImg(List<ImageBean> list) {
        // Passing 0 removes the placeholder background set in showMsg once the first real image is
        // available.
        gallery.setBackgroundResource(0);
        gallery.setAdapter(galleryImageAdapter);
        galleryImageAdapter.notifyDataSetChanged();

    }
}
