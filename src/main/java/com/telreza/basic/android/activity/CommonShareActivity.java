/*
 * Lets the user edit a share text, link or unlink two share targets (ShareManager.SINA and
 * ShareManager.TENCENT) and post the text to each linked one. Three pairs of flags hold the state:
 * the Bound flags mark a target as linked and selected on this screen, the Sending flags mark a
 * post in flight, and the Binding flags block a second link attempt while one runs. Whether a
 * target is linked is also kept in preferences under "sina" and "tencent", which isOauthed reads
 * back. ShareManager reports through the four listener methods, which update the views, the flags
 * and those preferences. Once every started post has reported, the screen closes.
 */
package com.telreza.basic.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.util.OauthListener;
import com.telreza.basic.android.util.PrefsHelper;
import com.telreza.basic.android.util.SendListener;
import com.telreza.basic.android.util.ShareManager;
import com.telreza.basic.android.util.UnbindListener;
import com.telreza.basic.android.util.UserNameListener;
import com.jky.struct2.util.NetworkUtils;

/**
 * 各个様块 分享 统一
 * 
 */
public class CommonShareActivity extends BaseZlzsLoadingActivity implements UnbindListener, SendListener, OauthListener, UserNameListener {

    /**
     * 新浪分享选中状态
     */
    TextView sinaNameView = null;
    /**
     * 腾讯分享选中状态
     */
    TextView tencentNameView = null;
    /**
     * 输入框
     */
    EditText contentEdit = null;
    /**
     * 统计
     */
    TextView countView = null;
    /**
     * 新浪用户名
     */
    TextView sinaName = null;
    /**
     * 腾讯用户名
     */
    TextView tencentName = null;
    /**
     * 新浪已绑定图标
     */
    ImageView sinaIcon = null;
    /**
     * 腾讯已绑定图标
     */
    ImageView tencentIcon = null;
    /**
     * 新浪绑定
     */
    TextView sinaCheck = null;
    /**
     * 腾讯绑定
     */
    TextView tencentCheck = null;

    /**
     * 内容
     */
    String content = null;

    /**
     * 是否已经绑定新浪
     */
    boolean sinaBound = false;
    /**
     * 是否已经绑定腾讯
     */
    boolean tencentBound = false;
    /**
     * 计数
     */
    String countFormat = null;

    /**
     * 发送新浪
     */
    boolean sinaSending = false;
    /**
     * 发送腾讯
     */
    boolean tencentSending = false;

    /**
     * 是否在连接新浪
     */
    boolean sinaBinding = false;
    /**
     * 是否在连接腾讯
     */
    boolean tencentBinding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_common_share_layout);
        // The intent's "content" extra is the starting text; without it the box starts empty.
        Intent intent = getIntent();
        if (intent != null) {
            content = intent.getStringExtra("content");
        }
        // The views must be bound before the text is set below.
        onLoadData();
        // countFormat is read before the text is set, so the count watcher already shows the count
        // for the starting text instead of skipping it while the format is null.
        countFormat = getResources().getString(R.string.home_share_et_count);
        // Setting the text runs both watchers, so a starting text over 140 characters is cut to
        // its first 140. For example, a 150-character text loses its last 10.
        contentEdit.setText(content);
        // When offline, neither target is checked and every flag stays false.
        if (!NetworkUtils.getInstance(this).isConnected()) {
            showToast(R.string.net_no_connect);
        } else {
            ShareManager sh = ShareManager.getInstance();
            // ShareManager.isAuthorized decides, and its answer is copied into the preferences so
            // isOauthed agrees with it. For a linked target the user name is requested here and
            // arrives later in onUserNameResult.
            if (ShareManager.isAuthorized(this, ShareManager.SINA)) {
                sinaIcon.setVisibility(View.GONE);
                sinaCheck.setVisibility(View.VISIBLE);
                sinaBound = true;
                sinaNameView.setSelected(true);
                sh.requestUserName((Context) this, (UserNameListener) this, ShareManager.SINA);
                saveOauth(true, ShareManager.SINA);
                sinaIcon.setVisibility(View.VISIBLE);
                sinaCheck.setVisibility(View.GONE);
            } else {
                sinaCheck.setVisibility(View.VISIBLE);
                sinaIcon.setVisibility(View.GONE);
                saveOauth(false, ShareManager.SINA);
            }
            
            if (ShareManager.isAuthorized(this, ShareManager.TENCENT)) {
                tencentIcon.setVisibility(View.VISIBLE);
                tencentCheck.setVisibility(View.GONE);
                tencentBound = true;
                tencentNameView.setSelected(true);
                saveOauth(true, ShareManager.TENCENT);
                sh.requestUserName((Context) this, (UserNameListener) this, ShareManager.TENCENT);
            } else {
                tencentCheck.setVisibility(View.VISIBLE);
                tencentIcon.setVisibility(View.GONE);
                saveOauth(false, ShareManager.TENCENT);
                tencentNameView.setSelected(false);
            }
        }

    }

    /**
     * 记录是否已绑定
     */
    private void saveOauth(boolean isAuth, int type) {
        // Any type other than SINA is stored under the "tencent" key.
        if (type == ShareManager.SINA) {
            PrefsHelper.getInstance(this).putBoolean("sina", isAuth);
        } else {
            PrefsHelper.getInstance(this).putBoolean("tencent", isAuth);
        }
    }

    /**
     * 判断是否已经绑定过
     */
    private boolean isOauthed(int type) {
        // Reads only the preference written by saveOauth, which is false when nothing has been
        // saved; it doesn't ask ShareManager.
        if (type == ShareManager.SINA) {
            return PrefsHelper.getInstance(this).getBoolean("sina", false);
        } else {
            return PrefsHelper.getInstance(this).getBoolean("tencent", false);
        }
    }

    /**
     * 已绑定则解除绑定，否则进行绑定
     */
    private void oauth(int type) {
        ShareManager share = ShareManager.getInstance();
        // The stored preference picks the direction. A linked target is unlinked, with the outcome
        // coming in onUnbindStart and onUnbindResult; otherwise the target is linked, and
        // onOauthResult reports the outcome.
        if (isOauthed(type)) {
            share.unbind((Context) this, (UnbindListener) this, type);
        } else {
            if (!NetworkUtils.getInstance(this).isConnected()) {
                showToast(R.string.net_no_connect);
                return;
            }
            // onOauthResult hides this loading view.
            showLoading();
            try {
                // An exception thrown by authorize is only printed.
                share.authorize((Context) this, (OauthListener) this, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 确定是否退出该页面
     */
    private void confirmExit() {
        // Any text in the box, even spaces, brings up CommonHintActivity with request code 1 to
        // ask first; an empty box leaves at once.
        if (contentEdit.length() > 0) {
            Intent confirmHomeShareExit = new Intent(this, CommonHintActivity.class);
            confirmHomeShareExit.putExtra("hints", getResources().getString(R.string.yingyong_share_exit_share));
            startActivityForResult(confirmHomeShareExit, 1);
        } else {
            // Uses super.exitApp because this class's own exitApp leads back to confirmExit.
            super.exitApp();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            // RESULT_OK from the hint screen confirms leaving; any other result keeps the screen
            // open.
            if (resultCode == RESULT_OK) {
                super.exitApp();
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String result = null;
        switch (v.getId()) {
        case R.id.net_error_btn:
            showToast(R.string.yingyong_share_re_send);
            break;
        case R.id.title_btn_left:// 返回
            confirmExit();
            break;
        case R.id.title_btn_right:// 发送
            // No new post starts while a post to either target is still pending.
            if (!sinaSending && !tencentSending) {
                result = contentEdit.getText().toString();
                // Text made only of whitespace counts as empty.
                if (result.trim().length() <= 0) {
                    showToast(R.string.home_share_lack_content);
                } else if (!sinaBound && !tencentBound) {
                    // The toast tells apart having no linked account stored at all from having one
                    // that isn't selected on this screen.
                    if (!isOauthed(ShareManager.SINA) && !isOauthed(ShareManager.TENCENT)) {
                        showToast(R.string.home_share_not_oauth);
                    } else {
                        showToast(R.string.home_share_lack_select);
                    }
                } else {
                    ShareManager sh = ShareManager.getInstance();
                    // Both sending flags are set before either send starts. That way a result for
                    // the first target can't find both flags false in onSendResult and close the
                    // screen before the second post is made.
                    if (sinaBound) {
                        sinaSending = true;
                    }
                    if (tencentBound) {
                        tencentSending = true;
                    }
                    if (sinaBound) {
                        // ShareManager reports this post through onSendStart and then
                        // onSendResult.
                        sh.send((Context) this, (SendListener) this, 1, result);
                    }
                    if (tencentBound) {
                        // The type 2 post gets the same text with one handle replaced by another.
                        sh.send((Context) this, (SendListener) this, 2, result.replace("@示例应用", "@shiliyingyong"));
                    }
                }
            }
            break;
        case R.id.activity_common_share_iv_sina:// 新浪
            showToast("1");
            oauth(ShareManager.SINA);
            break;
        case R.id.activity_common_share_cb_sina:
            if (!sinaBinding)// 新浪绑定
            {
                // The flag is set before the network check and cleared again when offline;
                // otherwise it stays true until onPause or a result callback clears it, and
                // further taps are ignored meanwhile.
                sinaBinding = true;
                if (!NetworkUtils.getInstance(this).isConnected()) {
                    showToast(R.string.net_no_connect);
                    sinaBinding = false;
                    break;
                }
                showLoading();
                ShareManager sh = ShareManager.getInstance();
                // The outcome arrives in onOauthResult, which clears sinaBinding and hides the
                // loading view.
                sh.authorize(CommonShareActivity.this, (OauthListener) CommonShareActivity.this, ShareManager.SINA);
            }

            break;
        case R.id.activity_common_share_iv_tencent:// 腾讯
            showToast("2");
            oauth(ShareManager.TENCENT);
            break;
        case R.id.activity_common_share_cb_tencent:// 腾讯绑定
            if (!tencentBinding)// 腾讯绑定
            {
                // This is the same guard as the SINA link above, using tencentBinding.
                tencentBinding = true;
                if (!NetworkUtils.getInstance(this).isConnected()) {
                    showToast(R.string.net_no_connect);
                    tencentBinding = false;
                    break;
                }
                showLoading();
                ShareManager sh = ShareManager.getInstance();
                sh.authorize(CommonShareActivity.this, (OauthListener) CommonShareActivity.this, ShareManager.TENCENT);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected final void exitApp() {
        // Any call to exitApp goes through confirmExit, so typed text is asked about before
        // leaving.
        confirmExit();
    }

    @Override
    public final void onInitData() {
        titleText.setText(R.string.yingyong_share);
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        rightButton.setText(R.string.yingyong_release);

    }

    @Override
    public final void onLoadData() {
        View layout = findViewById(R.id.activity_home_share_edt_layout);
        contentEdit = (EditText) layout.findViewById(R.id.activity_common_input_layout_et_content);

        // This length limit is added before the count watcher at the end of this method. Watchers
        // run in the order they were added, so the count shown is taken after any cut.
        contentEdit.addTextChangedListener(new ShareContentWatcher(this));

        countView = (TextView) layout.findViewById(R.id.activity_common_input_layout_tv_count);
        sinaName = (TextView) findViewById(R.id.activity_common_share_tv_sina);
        tencentName = (TextView) findViewById(R.id.activity_common_share_tv_tencent);
        sinaIcon = (ImageView) findViewById(R.id.activity_common_share_iv_sina);
        tencentIcon = (ImageView) findViewById(R.id.activity_common_share_iv_tencent);
        sinaCheck = (TextView) findViewById(R.id.activity_common_share_cb_sina);
        tencentCheck = (TextView) findViewById(R.id.activity_common_share_cb_tencent);

        sinaNameView = (TextView) findViewById(R.id.activity_common_share_itv_sina);
        tencentNameView = (TextView) findViewById(R.id.activity_common_share_itv_tencent);

        // The icons go through oauth, which links or unlinks depending on the preference; the
        // check views always start a new link.
        sinaIcon.setOnClickListener(this);
        tencentIcon.setOnClickListener(this);
        sinaCheck.setOnClickListener(this);
        tencentCheck.setOnClickListener(this);

        contentEdit.addTextChangedListener(new ShareTextCountWatcher(this));
    }

    @Override
    public final void onNetworkError(int errorStatus, int requestCode) {
        super.onNetworkError(errorStatus, requestCode);
        // The base handling runs first, and then a toast is chosen from the status.
        showNetErrorToast(errorStatus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears both link guards so that link taps are accepted again after the screen returns.
        sinaBinding = false;
        tencentBinding = false;
    }

    @Override
    public final void onOauthResult(boolean result, int type) {
        // Each result clears only its own target's guard.
        hideLoading();
        if (type == ShareManager.SINA) {
            sinaBinding = false;
        } else {
            tencentBinding = false;
        }

        // On success the target is marked linked and selected, that is stored, and its account
        // name is requested. On failure it is unselected and stored as unlinked.
        if (result) {
            if (type == ShareManager.SINA) {
                sinaBound = true;
                sinaIcon.setVisibility(View.VISIBLE);
                sinaCheck.setVisibility(View.GONE);
                sinaName.setVisibility(View.VISIBLE);
                showToast(R.string.home_share_oauth_sina_success);
                sinaNameView.setSelected(true);
            } else {
                tencentBound = true;
                tencentIcon.setVisibility(View.VISIBLE);
                tencentCheck.setVisibility(View.GONE);
                tencentName.setVisibility(View.VISIBLE);
                showToast(R.string.home_share_oauth_tencent_success);
                tencentNameView.setSelected(true);
            }
            saveOauth(true, type);
            ShareManager sh = ShareManager.getInstance();
            sh.requestUserName((Context) this, (UserNameListener) this, type);
        } else {
            if (type == ShareManager.SINA) {
                showToast(R.string.home_share_oauth_sina_fail);
                sinaNameView.setSelected(false);
            } else {
                showToast(R.string.home_share_oauth_tencent_fail);
                tencentNameView.setSelected(false);
            }

            saveOauth(false, type);
        }
    }

    @Override
    public final void onUnbindStart(int type) {
        // This only shows a toast; the flags and views change in onUnbindResult.
        if (type == ShareManager.SINA) {
            showToast(R.string.home_share_delete_sina_start);
        } else {
            showToast(R.string.home_share_delete_tencent_start);
        }
    }

    @Override
    public final void onUserNameResult(String result, int type) {
        // A null result or the text "null" leaves the shown name and the stored value as they are.
        if (result == null || "null".equals(result)) {
            return;
        }
        if (type == ShareManager.SINA) {
            if (sinaName != null) {
                sinaName.setText(result);
                PrefsHelper.getInstance(this).putString("sina_name", result);
            }
        } else {
            if (tencentName != null) {
                tencentName.setText(result);
                PrefsHelper.getInstance(this).putString("QQ_name", result);
            }
        }
    }

    @Override
    public final void onSendStart(int type) {
        if (type == ShareManager.SINA) {
            showToast(R.string.home_share_sending_sina);
        } else {
            showToast(R.string.home_share_sending_tencent);
        }
    }

    @Override
    public final void onSendResult(int result, int type) {
        // A status of 200 counts as success, and any other value as failure.
        if (type == ShareManager.SINA) {
            sinaSending = false;
            if (result == 200)// 更新成功
            {
                showToast(R.string.home_share_send_sina_success);
            } else {
                showToast(R.string.home_share_send_sina_fail);
            }
        } else {
            tencentSending = false;
            if (result == 200)// 更新成功
            {
                showToast(R.string.home_share_send_tencent_success);
            } else {
                showToast(R.string.home_share_send_tencent_fail);
            }
        }

        // Closes the screen once no post is pending, whatever the outcomes, and skips confirmExit.
        if (!(sinaSending || tencentSending)) {
            super.exitApp();
        }
    }

    @Override
    public final void onUnbindResult(int result, int type) {
        // Unbind results also clear the binding guard for their target.
        if (type == ShareManager.SINA) {
            sinaBinding = false;
        } else {
            tencentBinding = false;
        }

        // Status 200 means unlinked: the target is unselected, its stored name is set to "" and
        // its preference to false. Any other status shows it as selected and stores it as linked
        // again.
        if (result == 200) {
            if (type == ShareManager.SINA) {
                showToast(R.string.home_share_delete_sina_success);
                sinaNameView.setSelected(false);
                sinaCheck.setVisibility(View.VISIBLE);
                sinaIcon.setVisibility(View.GONE);
                sinaName.setVisibility(View.GONE);
                sinaBound = false;
                PrefsHelper.getInstance(this).putString("sina_name", "");
            } else {
                showToast(R.string.home_share_delete_tencent_success);
                tencentNameView.setSelected(false);
                tencentCheck.setVisibility(View.VISIBLE);
                tencentIcon.setVisibility(View.GONE);
                tencentName.setVisibility(View.GONE);
                tencentBound = false;
                PrefsHelper.getInstance(this).putString("QQ_name", "");
            }
            saveOauth(false, type);

        } else {
            if (type == ShareManager.SINA) {
                showToast(R.string.home_share_delete_sina_fail);
                sinaNameView.setSelected(true);
            } else {
                showToast(R.string.home_share_delete_tencent_fail);
                tencentNameView.setSelected(true);
            }
            saveOauth(true, type);
        }
    }

    /**
     * 限制分享内容的字数：超出时删去刚输入的多余部分
     */
    static class ShareContentWatcher implements TextWatcher {
        /** 微博最多字数 */
        static final int MAX_LENGTH = 140;

        private final CommonShareActivity activity;
        private int start;
        private int count;

        ShareContentWatcher(CommonShareActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Records where the latest change started and how many characters it put in, for use
            // in afterTextChanged.
            this.start = start;
            this.count = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, with 138 characters and 5 pasted at index 10, the length is 143 and
            // excess is 3. Then end is 15 and cursor is 12, so characters 12 to 15 are removed,
            // keeping 2 of the pasted 5 and leaving exactly 140.
            int excess = s.length() - MAX_LENGTH;
            if (excess > 0) {
                int end = Math.min(start + count, s.length());
                // Only the characters just put in are cut, so the text before and after them stays.
                int cursor = Math.max(end - excess, 0);
                s.delete(cursor, end);
                // The delete runs the watchers again with 140 characters, where excess is 0, so
                // the cut doesn't repeat; the cursor then sits just after the kept input.
                activity.contentEdit.setSelection(cursor);
            }
        }
    }

    /**
     * 显示已输入的字数
     */
    static class ShareTextCountWatcher implements TextWatcher {
        private final CommonShareActivity activity;

        ShareTextCountWatcher(CommonShareActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Updates are skipped until onCreate reads countFormat.
            if (activity.countFormat != null) {
                // Passes the current length and the 140 limit to the format string, for example 20
                // and 140.
                activity.countView.setText(String.format(activity.countFormat, s.length(), ShareContentWatcher.MAX_LENGTH));
            }
        }
    }

}
