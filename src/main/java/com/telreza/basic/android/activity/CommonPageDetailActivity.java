/*
 * Shows one forum post or case reply passed in through Intent extras, and lets the user support
 * it, reply to it or share it. onInitView copies the extras into fields, onLoadData binds the
 * views and fills them from those fields, and onClick routes the four buttons. Supporting sends a
 * request through onDataLoaded, and onResponseSuccess raises the shown count and hands the new
 * count back to the caller as this screen's result. A finished reply screen is passed back to the
 * caller the same way through onActivityResult. The int type decides which ids are read and which
 * request is made.
 */
package com.telreza.basic.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.apps.bingli.activity.CaseReplyActivity;
import com.telreza.basic.android.apps.luntan.activity.LuntanReplyActivity;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.DateUtils;
import com.jky.struct2.http.core.HttpParams;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;

/**
 * 各个様块详情页面统一
 * 
 */
public class CommonPageDetailActivity extends BaseZlzsLoadingActivity {

    private TextView titleView, nameView, floorView, fromView, dateView, contentView, supportView;
    private ImageView headerView;

    /**
     * Filled from the extras in onInitView; support is kept as text and is parsed only when a
     * support request succeeds.
     */
    public String title, avatar, name, content, support, from, cid;

    /**
     * tid, fid, pid and authorId are read only when type is 0, and cid and replyId only when type
     * is 1; the other group stays null.
     */
    private String tid, fid, pid, authorId , replyId;

    private int type = 0;// type为获取数据的类型，0为论坛，1为病历

    public long date;
    private int floor = 0;

    /**
     * Both sizes come from the same AppUtils.getTextSize call and are applied to the title and
     * content views in onLoadData.
     */
    private float contentSize = 0;
    private float titleSize = 0;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to fill the screen before the content is inflated.
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        inflateContent(R.layout.activity_common_page_detail_layout);
        // onLoadData is called here by hand, and it reads titleSize, contentSize, imageLoader and
        // the text fields that onInitView sets, so those must already be filled when it runs.
        onLoadData();

    }

    @Override
    public final void onInitView() {
        super.onInitView();
        contentSize = AppUtils.getTextSize(this);
        titleSize = AppUtils.getTextSize(this);
        Intent intent = getIntent();
        // Missing extras fall back to type 0 and floor 0, so an intent carrying neither is treated
        // as a forum post.
        type = intent.getIntExtra("type", 0);
        title = intent.getStringExtra("title");
        floor = intent.getIntExtra("floor", 0);
        name = intent.getStringExtra("name");
        avatar = intent.getStringExtra("avatar");
        support = intent.getStringExtra("support");
        date = intent.getLongExtra("date", 0);
        from = intent.getStringExtra("from");

        // Any type other than 0 or 1 reads no ids at all.
        switch (type) {
        case 0:
            tid = intent.getStringExtra("tid");
            fid = intent.getStringExtra("fid");
            pid = intent.getStringExtra("pid");
            authorId = intent.getStringExtra("authorid");
            break;

        case 1:
            cid = intent.getStringExtra("cid");
            replyId = intent.getStringExtra("id");
            break;

        default:
            break;
        }
        content = intent.getStringExtra("content");
        // This loader draws the avatar in onLoadData.
        imageLoader = ImageLoaderManager.getInstance(getApplicationContext()).getLoader("img_small");
    }

    @Override
    public final void onInitData() {
        super.onInitData();
        // Hides the shared title bar; this layout has its own back control, which onClick handles.
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadData() {
        super.onLoadData();
        titleView = (TextView) findViewById(R.id.activity_common_page_detail_layout_title);
        nameView = (TextView) findViewById(R.id.activity_common_page_detail_layout_name_tv);
        floorView = (TextView) findViewById(R.id.activity_common_page_detail_layout_floor_tv);
        fromView = (TextView) findViewById(R.id.activity_common_page_detail_layout_from_tv);
        dateView = (TextView) findViewById(R.id.activity_common_page_detail_layout_date_tv);
        contentView = (TextView) findViewById(R.id.activity_common_page_detail_layout_content_tv);
        supportView = (TextView) findViewById(R.id.activity_common_page_detail_layout_support_tv);
        headerView = (ImageView) findViewById(R.id.activity_common_page_detail_layout_header_iv);

        titleView.setTextSize(titleSize);
        contentView.setTextSize(contentSize);

        findViewById(R.id.activity_common_page_detail_layout_back_tv).setOnClickListener(this);
        findViewById(R.id.activity_common_page_detail_layout_support_tv).setOnClickListener(this);
        findViewById(R.id.activity_common_page_detail_layout_reply_tv).setOnClickListener(this);
        findViewById(R.id.activity_common_page_detail_layout_share_tv).setOnClickListener(this);

        // An empty or null title hides the title view.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        
        // With no avatar the header keeps whatever image the layout gives it.
        if (!TextUtils.isEmpty(avatar)) {
            imageLoader.display(headerView, avatar, R.drawable.ic_detault_doctor_big_img);
        }
        nameView.setText(name);

        // Floors 1 to 3 use named strings, and any other number is shown as itself followed by
        // "#". For example, floor 7 gives "7#" and a missing floor gives "0#".
        switch (floor) {
        case 1:
            floorView.setText(R.string.first_floor);
            break;

        case 2:
            floorView.setText(R.string.second_floor);
            break;

        case 3:
            floorView.setText(R.string.third_floor);
            break;
        default:
            floorView.setText(new StringBuilder().append(floor).append("#"));
        }
        fromView.setText(from);
        dateView.setText(DateUtils.formatTime(date));
        contentView.setText(content);
        // Built as the support label followed by the count in brackets, so a count of "12" is
        // appended as "(12)". onResponseSuccess rebuilds the text the same way.
        supportView.setText(new StringBuilder().append(getString(R.string.support)).append("(").append(support).append(")"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        String uid;
        switch (v.getId()) {
        case R.id.activity_common_page_detail_layout_back_tv:
            exitApp();
            break;
        case R.id.activity_common_page_detail_layout_support_tv:// 支持
            // Supporting goes straight to the request in onDataLoaded, with request id 0.
            onDataLoaded(0);
            break;
        case R.id.activity_common_page_detail_layout_reply_tv:// 回复
            // The reply screen opens only for a logged-in user; with no uid the tap does nothing.
            uid = UserSession.getUid(getApplicationContext());
            if (type == 0) {// 论坛
                if (uid != null) {

                    intent = new Intent(getApplicationContext(), LuntanReplyActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("tid", tid);
                    intent.putExtra("fid", fid);
                    intent.putExtra("touid", authorId);
                    intent.putExtra("username", UserSession.userInfo.username);
                    intent.putExtra("floor", floor);
                    intent.putExtra("pid", pid);
                    intent.putExtra("tousername", name);

                    // onActivityResult checks for this request code 1.
                    startActivityForResult(intent, 1);
                    ActivityUtils.applyTransition(this);
                }
            } else {// 病历
                if (uid != null) {
                    intent = new Intent(getApplicationContext(), CaseReplyActivity.class);
                    intent.putExtra("cid", cid);
                    intent.putExtra("uid", uid);
                    intent.putExtra("toid", replyId);
                    intent.putExtra("floor", floor);
                    intent.putExtra("tousername", name);

                    startActivityForResult(intent, 1);
                    ActivityUtils.applyTransition(this);
                }

            }

            break;
        case R.id.activity_common_page_detail_layout_share_tv:// 分享
            // Type 0 gets the forum prefix and every other type gets the case prefix; both put the
            // title between "#" signs and add the share link string.
            if (type == 0) {
                intent = new Intent(this, CommonShareActivity.class);
                intent.putExtra("content", "[示例论坛]#" + title + "# " + getString(R.string.share_urls) + " 来自  @示例应用");
                startActivity(intent);
                ActivityUtils.applyTransition(this);
            } else {
                intent = new Intent(this, CommonShareActivity.class);
                intent.putExtra("content", "[诊疗病例]#" + title + "# " + getString(R.string.share_urls) + " 来自  @示例应用");
                startActivity(intent);
                ActivityUtils.applyTransition(this);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply (request code 1) is passed on. The caller gets "reply" set to
        // true and the reply screen's "data" string, and this screen stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {

            Intent intent = new Intent();
            intent.putExtra("reply", true);
            intent.putExtra("data", data.getStringExtra("data"));
            setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public final void onDataLoaded(int requestId, Object... objs) {

        super.onDataLoaded(requestId, objs);
        // Makes no request when no one is logged in.
        String uid = UserSession.getUid(this);

        switch (type) {
        case 0:// 论坛
            // loadingFlags[0] is set before the request starts, so taps made while it is true send
            // nothing.
            if (!loadingFlags[0] && !TextUtils.isEmpty(uid)) {

                showLoading();
                loadingFlags[0] = true;
                HttpParams params = new HttpParams();
                params.put("uid", uid);
                params.put("pid", pid);
                // The forum request sends the current count as "nums".
                params.put("nums", support);
                httpRequest.request("http://iapp.example/app/v6/med/support", params, requestCallback, requestId);
            }
            break;

        case 1:// 病历
            if (!TextUtils.isEmpty(uid) && !loadingFlags[0]) {
                loadingFlags[0] = true;
                showLoading();
                HttpParams params = new HttpParams();
                params.put("uid", uid);
                // For a case, floor 1 is the case itself, so it is supported by cid with op
                // "top_support". Any other floor supports that reply by replyId with op "support".
                if (floor == 1) {
                    params.put("ids", cid);
                    params.put("op", "top_support");
                } else {
                    params.put("ids", replyId);
                    params.put("op", "support");
                }
                httpRequest.request("http://iapp.example/app/v6/case/opertion/", params, requestCallback, requestId);
            }
            break;
        default:
            break;
        }

    }

    @Override
    public final void onNetworkError(int requestId, int status) {
        // Doesn't call super; it hides the loading view and shows a toast.
        hideLoading();
        showToast(R.string.net_connect_bad);
    }

    @Override
    protected final void onResponseSuccess(String result, int requestId) {
        super.onResponseSuccess(result, requestId);

        try {
            // Adds one to the shown count, so "12" becomes "13". A null or non-numeric count makes
            // parseInt throw, and then the count becomes "1" and the success toast is skipped.
            support = String.valueOf((Integer.parseInt(support) + 1));
            showToast(R.string.support_success);
        } catch (Exception e) {
            e.printStackTrace();
            support = "1";
        }
        supportView.setText(new StringBuilder().append(getString(R.string.support)).append("(").append(support).append(")"));
        
        Intent intent = new Intent();
        // The caller receives type 0 and the new count as text; the response body isn't read.
        intent.putExtra("type", 0);
        intent.putExtra("support", support);
        this.setResult(RESULT_OK, intent);
    }
}
