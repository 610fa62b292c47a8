/*
 * Runs an edit screen for a case's title, content and category, with pictures taken by camera or
 * picked from the gallery. Each new or retried picture gets uploadState 2, becomes the one
 * selectedIndex points to, and is passed to onUploadProgress. The server's answer comes back
 * through onResponseSuccess or onNetworkError and is applied to the picture at selectedIndex.
 * Because only one index is tracked, a result always applies to the most recently picked or
 * retried picture. uploadItems keeps the pictures whose upload succeeded, and deleting a row drops
 * it from both lists.
 */
package com.telreza.basic.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.PicActionListener;
import com.telreza.basic.android.adapter.PicUploadAdapter;
import com.telreza.basic.android.bean.PicItem;
import com.telreza.basic.android.util.ListViewUtil;

import java.util.ArrayList;
import java.util.List;

public class CommonEditActivity extends PicSelectActivity implements PicActionListener {
    /**
     * 案例内容文本框
     */
    protected EditText contentEdit;
    /**
     * 案例标题文本框
     */
    protected EditText titleEdit;
    /**
     * 拍照按钮
     */
    protected ImageView cameraButton;
    /**
     * 选择照片按钮
     */
    protected ImageView picDepotButton;
    /**
     * 增加图片按钮
     */
    protected LinearLayout addPicLayout;
    /**
     * 选择栏目布局
     */
    protected LinearLayout categoryLayout;
    /**
     * 选择栏目
     */
    protected TextView categoryText;
    /**
     * 已选择图片列表
     */
    protected ListView picList;
    /**
     * 已选择图片列表的适配器
     */
    protected PicUploadAdapter picAdapter;
    /**
     * 已上传的图片
     */
    protected List<PicItem> uploadItems;
    /**
     * 添加的图片
     */
    private List<PicItem> pics;
    /**
     * 当前选择图片下标
     */
    private int selectedIndex;

    @Override
    protected void onResponseSuccess(String url, int responseCode) {
        super.onResponseSuccess(url, responseCode);
        // Only response code 0 counts as an upload result. The picture is marked 1, the returned
        // URL is stored as both url and id, and the picture joins uploadItems. The size check
        // skips this when selectedIndex is past the end, for example after the selected last row
        // was deleted.
        if(responseCode == 0) {
            hideLoading();
            if(this.pics.size() > this.selectedIndex) {
                PicItem picItem = this.pics.get(this.selectedIndex);
                picItem.url = url;
                picItem.id = url;
                picItem.uploadState = 1;
                uploadItems.add(picItem);
            }
            this.picAdapter.notifyDataSetChanged();
            ListViewUtil.updateHeight(this.picList);
        }
    }

    protected void onUploadProgress(int progressed, String uploadUrl, String filePath) {

    }

    @Override
    public void onNetworkError(int type, int responseCode) {
        hideLoading();
        // Only code 0 marks the selected picture 0 and shows the upload-failed toast; other codes
        // only hide the loading view.
        switch (responseCode) {
            case 0:
                if(this.pics.size() > this.selectedIndex) {
                    this.pics.get(this.selectedIndex).uploadState = 0;
                    this.picAdapter.notifyDataSetChanged();
                    ListViewUtil.updateHeight(this.picList);
                }
                showToast(R.string.img_upload_fail);
                break;
        }
    }

    /**
     * 删除、重新上传图片的处理
     */
    @Override
    public final void onPicAction(View v, int position) {
        switch (v.getId()) {
            // Deleting a row removes it from both lists. When the removed row precedes
            // selectedIndex, the index is shifted down so it keeps pointing at the same picture;
            // for example, with [A,B,C] and C selected at 2, removing 0 leaves C selected at 1.
            // The add row shows again whenever at most 4 pictures remain.
            case R.id.adapter_common_pic_show_layout_btn:
                if(this.pics.size() > position) {
                    PicItem item = this.pics.remove(position);
                    if(position < selectedIndex) {
                        selectedIndex--;
                    }
                    uploadItems.remove(item);
                    picAdapter.notifyDataSetChanged();
                    ListViewUtil.updateHeight(this.picList);
                    if(pics.size() <= 4) {
                        addPicLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.adapter_common_pic_re_upload_btn:
                // Retrying sets uploadState back to 2, as a new pick does, and moves selectedIndex
                // here so the next server answer applies to this row. The paths are passed as big
                // first, then center.
                PicItem item = (PicItem) this.picAdapter.getItem(position);
                item.uploadState = 2;
                selectedIndex = position;
                this.picAdapter.notifyDataSetChanged();
                ListViewUtil.updateHeight(this.picList);
                onUploadProgress(0, item.bigPicPath, item.centerPicPath);
                break;
        }
    }

    @Override
    protected final void onPicSelected(String centerPicPath, String bigPicPath, Intent data) {
        super.onPicSelected(centerPicPath, bigPicPath, data);
        PicItem item = new PicItem();
        item.bigPicPath = bigPicPath;
        item.centerPicPath = centerPicPath;
        // The new picture is appended and selected; for example, the fourth one gets index 3 and
        // hides the add row because 4 have been reached.
        item.uploadState = 2;
        pics.add(item);
        picAdapter.notifyDataSetChanged();
        ListViewUtil.updateHeight(this.picList);
        selectedIndex = pics.size() - 1;
        if(pics.size() >= 4) {
            addPicLayout.setVisibility(View.GONE);
        }
        this.onUploadProgress(0, bigPicPath, centerPicPath);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // The adapter receives this list itself; all later changes are made to it in place.
        this.pics = new ArrayList<PicItem>();
        this.uploadItems = new ArrayList<PicItem>();
        this.picAdapter = new PicUploadAdapter(this, this.pics, this);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        titleText.setText(R.string.upload_case);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.publish);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        contentEdit = (EditText) this.findViewById(R.id.activity_common_edit_etv_content);
        titleEdit = (EditText) this.findViewById(R.id.activity_common_edit_etv_title);
        cameraButton = (ImageView) this.findViewById(R.id.activity_common_edit_iv_camera);
        picDepotButton = (ImageView) this.findViewById(R.id.activity_common_edit_iv_picdepot);
        addPicLayout = (LinearLayout) this.findViewById(R.id.activity_common_edit_ll_addpic);
        categoryLayout = (LinearLayout) this.findViewById(R.id.activity_common_edit_ll_select_category);
        categoryText = (TextView) this.findViewById(R.id.activity_common_edit_tv_select_category);
        categoryText.setOnClickListener(this);
        picList = (ListView) this.findViewById(R.id.activity_common_edit_listview_pic);
        // Both buttons forward to the inherited openCamera and openGallery; the picked result
        // comes back through onPicSelected.
        cameraButton.setOnClickListener(new CameraClickListener(this));
        picDepotButton.setOnClickListener(new PicDepotClickListener(this));
        this.picList.setAdapter(picAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before onLoadData so that its findViewById calls find the views.
        inflateContent(R.layout.activity_common_edit_layout);
        onLoadData();
    }

    @Override
    protected void onDestroy() {
        // The adapter is released before the base teardown runs.
        this.picAdapter.release();
        super.onDestroy();
    }

    /**
     * 发表：发起编号为requestCode的请求
     */
    protected final void submit(int requestCode) {
        // submit and startRequest both pass their code to onDataLoaded unchanged.
        onDataLoaded(requestCode);
    }

    /**
     * 发起编号为requestCode的请求
     */
    protected final void startRequest(int requestCode) {
        onDataLoaded(requestCode);
    }

    /**
     * 拍照按钮：打开相机
     */
    static final class CameraClickListener implements View.OnClickListener {
        private final CommonEditActivity activity;

        CameraClickListener(CommonEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.openCamera();
        }
    }

    /**
     * 选择照片按钮：打开相册
     */
    static final class PicDepotClickListener implements View.OnClickListener {
        private final CommonEditActivity activity;

        PicDepotClickListener(CommonEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.openGallery();
        }
    }
}
