/*
 * Settings screen that shows and changes the user's preferences, the account's login state, the
 * nickname display switch, the real-name certification status, and the binding of two share
 * platforms, SINA and TENCENT. onCreate inflates the layout, reads the version name and the two
 * "mark" flags, then calls onLoadData, which looks up every view, registers listeners and may open
 * a rating prompt. Taps arrive in onClick, which either starts another screen or calls
 * onDataLoaded to send an HTTP request tagged 0, 1 or 2; onResponseSuccess switches on that same
 * tag to apply the result. Binding state is kept in PrefsHelper under "sina" and "tencent" through
 * isBound and saveBindState. While an authorize or unbind call is pending, the sinaBinding and
 * qqBinding flags block repeat taps.
 */
package com.telreza.basic.android.apps.account.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.activity.UmengAppListActivity;
import com.telreza.basic.android.apps.account.activity.PersonalInforlSetActivity;
import com.telreza.basic.android.apps.account.activity.UserLoginActivity;
import com.telreza.basic.android.apps.account.parser.VersionParser;
import com.telreza.basic.android.bean.VersionBean;
import com.telreza.basic.android.data.cache.CacheManager;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.AssetTextReader;
import com.telreza.basic.android.util.OauthListener;
import com.telreza.basic.android.util.PrefsHelper;
import com.telreza.basic.android.util.ShareManager;
import com.telreza.basic.android.util.UnbindListener;
import com.telreza.basic.android.util.UserNameListener;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;
import com.jky.struct2.network.NetworkChecker;
import com.jky.struct2.http.core.HttpParams;

import java.io.File;
import java.text.DecimalFormat;

public class SettingActivity extends BaseZlzsLoadingActivity implements RadioGroup.OnCheckedChangeListener, UnbindListener, OauthListener, UserNameListener {

	private TextView aboutView;
	private TextView suggestView;
	private TextView versionView;
	private TextView markView;
	private TextView totalCacheView;
	private TextView disclaimerView;
	private RelativeLayout cacheLayout;
	private LinearLayout loginLayout;
	private RadioGroup textSizeGroup;
	private TextView loginTextView;
	private TextView dataView;
	private RelativeLayout realNameLayout;
	private TextView realNameStatusView;
	private ImageView nicknameIcon;
	private TextView passwordView;
	private ImageView sinaIcon;
	private ImageView qqIcon;
	private TextView sinaBindButton;
	private TextView qqBindButton;
	private TextView sinaNameView;
	private TextView qqNameView;
	private ImageLoader imageLoader;

	private String currentVersion; // 当前版本
	/**
	 * Storage path from AppUtils, set in onLoadData; when it is null, the cache row's click clears
	 * nothing.
	 */
	private String cachePath = null;
	/**
	 * Intent extra "mark", defaulting to true; the rating prompt opens only when this and
	 * markEnabled are both true.
	 */
	private boolean markFromIntent;
	/**
	 * Persisted "mark" preference, read once in onCreate; onActivityResult sets it to false after
	 * the user answers the rating prompt.
	 */
	private boolean markEnabled;

	/**
	 * Pending-request guards: set in onClick, and cleared by the matching result callback, by
	 * bindPlatform when offline, and by onPause.
	 */
	boolean sinaBinding = false;
	boolean qqBinding = false;

	/**
	 * Last parsed update-check response; assigned only when onResponseSuccess handles tag 0.
	 */
	private VersionBean versionBean = null;

	@Override
	public final void onNetworkError(int type, int errorType) {
		// Hides the spinner first, so a failed request does not leave the loading view up.
		hideLoading();
		showNetErrorToast(type);
	}

	@Override
	public final void onUnbindStart(int type) {
		// Any type other than SINA is treated as TENCENT here and in every other per-platform
		// branch of this class.
		if (type == ShareManager.SINA) {
			showToast(R.string.home_share_delete_sina_start);
		} else {
			showToast(R.string.home_share_delete_tencent_start);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing both guards means that after the screen returns, a tap on an icon starts a new
		// bind attempt even if no result callback arrived.
		sinaBinding = false;
		qqBinding = false;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the logout confirmation, 2 is the rating prompt and 3 is the
		// pending-review dialog, which is not handled here.
		switch (requestCode) {
		case 1:
			if (RESULT_OK == resultCode) {
				// The user confirmed logout, so send the logout request (tag 1); the session is
				// cleared in onResponseSuccess.
				onDataLoaded(1);
			}
			break;

		case 2:
			if (resultCode == RESULT_OK && data != null) {
				String type = data.getStringExtra("type");
				if ("0".equals(type)) {
					try {
						Uri uri = Uri.parse("market://details?id=com.telreza.basic.android");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						PrefsHelper.getInstance(this).putBoolean("mark", false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("1".equals(type)) {// 取消
					PrefsHelper.getInstance(this).putBoolean("mark", false);
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onLoadData, because findViewById returns null until the layout is
		// inflated.
		inflateContent(R.layout.activity_setting_layout);

		currentVersion = AppUtils.getVersionName("com.telreza.basic.android", this);
		markFromIntent = getIntent().getBooleanExtra("mark", true);
		markEnabled = PrefsHelper.getInstance(this).getBoolean("mark", true);
		// Called directly here to bind views and listeners; imageLoader is assigned after it and
		// is first used when the logout response arrives.
		onLoadData();
		imageLoader = ImageLoaderManager.getInstance(this).getLoader("img_small");
		if (realNameStatusView != null) {
			// Status 0, 1 and 2 map to not certified, certified and under review; any other value
			// leaves the layout's default text.
			if (UserSession.userInfo.status_certification == 0) {
				realNameStatusView.setText("尚未认证");
			} else if (UserSession.userInfo.status_certification == 1) {
				realNameStatusView.setText("已通过认证");
			} else if (UserSession.userInfo.status_certification == 2) {
				realNameStatusView.setText("正在审核当中");
			}
		}
		// 初始化绑定标志
		if (isBound(ShareManager.SINA)) {
			// A bound platform shows the "cancel" drawable, so a tap on the icon unbinds it; the
			// saved user name is shown only if one was stored.
			sinaIcon.setImageResource(R.drawable.selector_btn_weibo_cancel);
			sinaBindButton.setSelected(true);
			String sinaName = PrefsHelper.getInstance(this).getString("sina_name", "");
			if (!TextUtils.isEmpty(sinaName)) {
				sinaNameView.setText(sinaName);
			}
		} else {
			sinaIcon.setImageResource(R.drawable.selector_btn_weibo_bingding);
			sinaBindButton.setSelected(false);
		}
		if (isBound(ShareManager.TENCENT)) {
			// Same as for SINA, but using the "tencent" binding key and the "QQ_name" name key.
			qqIcon.setImageResource(R.drawable.selector_btn_weibo_cancel);
			qqBindButton.setSelected(true);
			String name = PrefsHelper.getInstance(this).getString("QQ_name", "");
			if (!TextUtils.isEmpty(name)) {
				qqNameView.setText(name);
			}
		} else {
			qqIcon.setImageResource(R.drawable.selector_btn_weibo_bingding);
			qqBindButton.setSelected(false);
		}
	}

	@Override
	public final void onInitData() {
		// The left title button is handled in onClick as title_btn_left, which closes the screen.
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.INVISIBLE);
		titleText.setText("设置");
	}

	@Override
	public final void onLoadData() {
		// Despite its name, this makes no request. It binds views, sets listeners, restores the
		// text-size choice and login button, and measures the cache.
		aboutView = (TextView) findViewById(R.id.activity_more_layout_tv_about);
		suggestView = (TextView) findViewById(R.id.activity_more_layout_tv_suggest);
		versionView = (TextView) findViewById(R.id.activity_more_layout_tv_version);
		loginTextView = (TextView) findViewById(R.id.activity_more_layout_tv_login);
		markView = (TextView) findViewById(R.id.activity_more_layout_tv_mark);
		totalCacheView = (TextView) findViewById(R.id.activity_more_layout_tv_total);
		disclaimerView = (TextView) findViewById(R.id.activity_more_layout_tv_disclaimer);
		cacheLayout = (RelativeLayout) findViewById(R.id.activity_more_layout_rl_cache);
		loginLayout = (LinearLayout) findViewById(R.id.activity_more_layout_ll_login);
		textSizeGroup = (RadioGroup) findViewById(R.id.activity_more_layout_rg_text);
		dataView = (TextView) findViewById(R.id.activity_setting_tv_data);
		realNameLayout = (RelativeLayout) findViewById(R.id.activity_setting_rl_real_name);
		realNameStatusView = (TextView) findViewById(R.id.activity_setting_tv_real_name);
		nicknameIcon = (ImageView) findViewById(R.id.activity_setting_iv_nickname);
		passwordView = (TextView) findViewById(R.id.activity_setting_tv_password);
		sinaIcon = (ImageView) findViewById(R.id.activity_setting_iv_sina);
		qqIcon = (ImageView) findViewById(R.id.activity_setting_iv_qq);
		sinaBindButton = (TextView) findViewById(R.id.activity_setting_itv_sina);
		qqBindButton = (TextView) findViewById(R.id.activity_setting_itv_tencent);
		sinaNameView = (TextView) findViewById(R.id.activity_setting_tv_sina);
		qqNameView = (TextView) findViewById(R.id.activity_setting_tv_qq);

		// currentVersion is set in onCreate before this method is called, so the label already
		// holds the real version name.
		versionView.setText("检查更新（当前版本" + currentVersion + "）");

		textSizeGroup.setOnCheckedChangeListener(this);
		// The base class must supply the View.OnClickListener these calls pass; all the clicks end
		// up in onClick below.
		aboutView.setOnClickListener(this);
		suggestView.setOnClickListener(this);
		versionView.setOnClickListener(this);
		markView.setOnClickListener(this);
		loginLayout.setOnClickListener(this);
		cacheLayout.setOnClickListener(this);
		disclaimerView.setOnClickListener(this);
		findViewById(R.id.activity_more_layout_tv_recommend).setOnClickListener(this);
		dataView.setOnClickListener(this);
		realNameLayout.setOnClickListener(this);
		nicknameIcon.setOnClickListener(this);
		passwordView.setOnClickListener(this);
		sinaIcon.setOnClickListener(this);
		qqIcon.setOnClickListener(this);

		if (markFromIntent && markEnabled) {

			// The answer returns to onActivityResult under request code 2 with an extra "type" of
			// "0" (rate) or "1" (decline).
			Intent intent = new Intent(SettingActivity.this, MoreCancelActivity.class);
			intent.putExtra("hints", "您好，医友！给个五星评价吧，您的鼓励将增强我们改进产品的信心!");
			intent.putExtra("ok", "马上评论");
			intent.putExtra("cancel", "残忍拒绝");
			intent.putExtra("gone", true);
			intent.putExtra("type", "1");
			startActivityForResult(intent, 2);
		}

		// Stored values 1, 2 and 3 map to big, mid and small. The listener is already set, so
		// check() also writes the value back; for example, a stored 7 selects small and rewrites
		// it as 3.
		switch (PrefsHelper.getInstance(this).getInt("textSize", 3)) {
		case 1:
			textSizeGroup.check(R.id.activity_more_layout_text_big);
			break;

		case 2:
			textSizeGroup.check(R.id.activity_more_layout_text_mid);
			break;

		case 3:
			textSizeGroup.check(R.id.activity_more_layout_text_small);
			break;

		default:
			textSizeGroup.check(R.id.activity_more_layout_text_small);
			break;
		}

		if (UserSession.loggedIn) {
			loginTextView.setText("注销帐号");
			loginLayout.setBackgroundResource(R.drawable.selector_btn_setting_exit);

			Drawable drawable = getResources().getDrawable(R.drawable.ic_setting_exit);
			// setCompoundDrawables uses the drawable's current bounds, so without setBounds the
			// icon would be drawn with empty bounds.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			loginTextView.setCompoundDrawables(drawable, null, null, null);
		} else {
			loginTextView.setText("登录帐号");
			loginLayout.setBackgroundResource(R.drawable.selector_btn_setting_login);

			Drawable drawable = getResources().getDrawable(R.drawable.ic_setting_login);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			loginTextView.setCompoundDrawables(drawable, null, null, null);
		}

		cachePath = AppUtils.getStoragePath(getApplicationContext());

		// A missing or empty path and a path that does not exist on disk both display zero size.
		if (cachePath == null || "".equals(cachePath)) {
			totalCacheView.setText(getString(R.string.setting_total_cache) + ":0b");
		} else {
			File mFile = new File(cachePath);

			if (!mFile.exists()) {
				totalCacheView.setText(getString(R.string.setting_total_cache) + ":0b");
			} else {
				long cache = AssetTextReader.getFileSize(mFile);
				DecimalFormat format = new DecimalFormat("#.00");
				String totalSize = null;
				// Units step by 1024 and are shown with two decimals: 1536 bytes gives 1536/1024 =
				// 1.5, shown as "1.50K", and 500 gives "500.00B". 1024*1024*1024 still fits in an
				// int.
				if (cache < 1024) {
					totalSize = format.format((double) cache) + "B";
				} else if (cache < 1024 * 1024) {
					totalSize = format.format(cache / 1024d) + "K";
				} else if (cache < 1024 * 1024 * 1024) {
					totalSize = format.format(cache / (1024d * 1024)) + "M";
				} else {
					totalSize = format.format(cache / (1024d * 1024 * 1024)) + "G";
				}

				totalCacheView.setText(getString(R.string.setting_total_cache) + ":" + totalSize);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Stores the same 1/2/3 codes that onLoadData reads back; other ids leave the preference
		// unchanged.
		switch (checkedId) {
		case R.id.activity_more_layout_text_big:
			PrefsHelper.getInstance(this).putInt("textSize", 1);
			break;

		case R.id.activity_more_layout_text_mid:
			PrefsHelper.getInstance(this).putInt("textSize", 2);
			break;

		case R.id.activity_more_layout_text_small:
			PrefsHelper.getInstance(this).putInt("textSize", 3);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// super.onClick runs first, so the base class also sees every click before this switch.
		switch (view.getId()) {
		case R.id.activity_more_layout_tv_about:
			startActivity(new Intent(this, AboutUsActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.activity_more_layout_tv_suggest:
			startActivity(new Intent(this, FeedbackActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.activity_more_layout_tv_version:
			// loadingFlags[0] is set by onDataLoaded(0), so taps during a pending update check are
			// ignored.
			if (!loadingFlags[0]) {
				showLoading();
				onDataLoaded(0);
			}
			break;

		case R.id.activity_more_layout_tv_mark:

			try {
				// Rating from the settings row leaves the "mark" preference untouched, unlike the
				// prompt path.
				Uri uri = Uri.parse("market://details?id=com.telreza.basic.android");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.activity_more_layout_tv_recommend:

			startActivity(new Intent(getApplicationContext(), UmengAppListActivity.class));
			ActivityUtils.openTransition(this);
			break;

		case R.id.activity_more_layout_rl_cache:
			// Deletes the files under the storage path, then clears CacheManager. The label is
			// reset to zero without measuring again.
			if (cachePath != null) {
				AssetTextReader.deleteFile(cachePath);
				CacheManager.getInstance(getApplicationContext()).clear(-100, -100);

				showToast(R.string.setting_cache_clear);

				totalCacheView.setText(getString(R.string.setting_total_cache) + ":0b");
			}
			break;

		case R.id.activity_setting_tv_data:
			startActivity(new Intent(SettingActivity.this, PersonalInforlSetActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.activity_setting_rl_real_name:

			// Routing follows the certification status; status 2 opens a notice under request code
			// 3. The slide transition runs even if no branch started a screen.
			if (UserSession.userInfo.status_certification == 0) {
				startActivity(new Intent(SettingActivity.this, RealNameAuthenticationActivity.class));
			} else if (UserSession.userInfo.status_certification == 1) {
				startActivity(new Intent(SettingActivity.this, RealNameSuccessActivity.class));
			} else if (UserSession.userInfo.status_certification == 2) {
				Intent intent = new Intent(SettingActivity.this, RecognizeCancelActivity.class);
				intent.putExtra("hints", "您的资料正在审核当中，请关注个人主页中的系统通知!");
				intent.putExtra("ok", "确定");
				startActivityForResult(intent, 3);

			}
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.activity_setting_iv_nickname:

			// The flag is set before the request is sent and stays set whatever the response.
			AppState.nicknameChanged = true;

			// set_showname 1 sends "0" to turn display off; otherwise a nickname is needed to send
			// "1". Tag 2's response flips the local value.
			if (UserSession.userInfo.set_showname == 1) {
				onDataLoaded(2, "0");
			} else {
				if (TextUtils.isEmpty(UserSession.userInfo.nickname)) {
					showToast("您还没有设置昵称");
				} else {
					onDataLoaded(2, "1");
				}
			}

			break;

		case R.id.activity_setting_tv_password:

			if (UserSession.loggedIn) {
				startActivity(new Intent(this, UserResetPasswordActivity.class));
			} else {
				startActivity(new Intent(this, UserLoginActivity.class));
			}
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			break;

		case R.id.activity_setting_iv_sina:
			// Guard against a second tap while the first authorize or unbind is still pending.
			if (!sinaBinding) {

				sinaBinding = true;
				bindPlatform(ShareManager.SINA);
			}
			break;

		case R.id.activity_setting_iv_qq:
			if (!qqBinding) {
				qqBinding = true;

				bindPlatform(ShareManager.TENCENT);
			}
			break;

		case R.id.activity_more_layout_tv_disclaimer:// 免责声明
			startActivity(new Intent(this, DisclaimerActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.activity_more_layout_ll_login:

			// Logged in: confirm first, and the request goes out from onActivityResult code 1.
			// Logged out: open login directly.
			if (UserSession.loggedIn) {
				Intent intent = new Intent(this, CommonHintActivity.class);
				intent.putExtra("hints", "确定要注销此帐号?");
				startActivityForResult(intent, 1);
			} else {
				ActivityUtils.closeTransition(SettingActivity.this);
				startActivity(new Intent(this, UserLoginActivity.class));
			}

			break;

		case R.id.title_btn_left:
			// finish is called before the close transition.
			finish();
			ActivityUtils.closeTransition(SettingActivity.this);
			break;

		default:
			break;
		}
	}

	@Override
	public final void onOauthResult(boolean result, int type) {
		// Clears the guard for the platform that answered. On success it marks the platform bound
		// and asks for the account name, which arrives in onUserNameResult. On failure only the
		// bind button is deselected.
		hideLoading();
		if (type == ShareManager.SINA) {
			sinaBinding = false;
		} else {
			qqBinding = false;
		}
		if (result) {
			if (type == ShareManager.SINA) {
				showToast(R.string.home_share_oauth_sina_success);
				sinaIcon.setImageResource(R.drawable.selector_btn_weibo_cancel);
				sinaBindButton.setSelected(true);
			} else {
				showToast(R.string.home_share_oauth_tencent_success);
				qqIcon.setImageResource(R.drawable.selector_btn_weibo_cancel);
				qqBindButton.setSelected(true);
			}
			saveBindState(true, type);
			ShareManager.getInstance().requestUserName(this, this, type);
		} else {
			if (type == ShareManager.SINA) {
				showToast(R.string.home_share_oauth_sina_fail);
				sinaBindButton.setSelected(false);
			} else {
				showToast(R.string.home_share_oauth_tencent_fail);
				qqBindButton.setSelected(false);
			}
			saveBindState(false, type);
		}
	}

	@Override
	public final void onUnbindResult(int results, int type) {
		if (type == ShareManager.SINA) {
			sinaBinding = false;
		} else {
			qqBinding = false;
		}
		// Only result code 200 counts as unbound. Any other code keeps the binding stored as true,
		// and the icon is set selected.
		if (results == 200) {
			if (type == ShareManager.SINA) {
				showToast(R.string.home_share_delete_sina_success);
				sinaIcon.setImageResource(R.drawable.selector_btn_weibo_bingding);
				sinaBindButton.setSelected(false);
				sinaNameView.setVisibility(View.GONE);
				PrefsHelper.getInstance(this).putString("sina_name", "");
			} else {
				showToast(R.string.home_share_delete_tencent_success);
				qqIcon.setImageResource(R.drawable.selector_btn_weibo_bingding);
				qqBindButton.setSelected(false);
				qqNameView.setVisibility(View.GONE);
				PrefsHelper.getInstance(this).putString("QQ_name", "");
			}
			saveBindState(false, type);
		} else {
			if (type == ShareManager.SINA) {
				showToast(R.string.home_share_delete_sina_fail);
				sinaIcon.setSelected(true);
			} else {
				showToast(R.string.home_share_delete_tencent_fail);
				qqIcon.setSelected(true);
			}
			saveBindState(true, type);

		}

	}

	@Override
	protected final void onResponseSuccess(String response, int type) {
		super.onResponseSuccess(response, type);
		// type is the tag passed to httpRequest in onDataLoaded: 0 update check, 1 logout, 2
		// nickname switch.
		switch (type) {
		case 0:
			try {
				VersionParser.getInstance();
				versionBean = VersionParser.parse(response);

				// A server version newer than the installed one opens the update dialog. Any parse
				// failure, including a null bean, is caught and leaves the screen as is.
				if (compareVersion(currentVersion, versionBean.version_code) < 0) {
					Intent dialogIntent = new Intent(SettingActivity.this, UpdateDialogActivity.class);
					dialogIntent.putExtra("version", versionBean);
					startActivity(dialogIntent);
				} else {
					versionView.setText("检查更新（当前版本" + currentVersion + "）");
					showToast(R.string.more_last_version);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 1:

			// Logout clears the session flags and counters, resets the login button, broadcasts
			// the app-exit action and opens login with type 1. It then clears the image cache and
			// saves is_login as false.
			UserSession.loggedOut = true;

			UserSession.loggedIn = false;
			AppState.unreadNoticeCount = 0;
			AppState.letterCount = 0;

			loginTextView.setText("登录帐号");
			loginLayout.setBackgroundResource(R.drawable.selector_btn_setting_login);

			Drawable drawable = getResources().getDrawable(R.drawable.ic_setting_login);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			loginTextView.setCompoundDrawables(drawable, null, null, null);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			Intent exitIntent = new Intent("com.telreza.basic.android.intent.ACTION_EXIT_APP");
			sendBroadcast(exitIntent);

			Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);

			ActivityUtils.closeTransition(SettingActivity.this);

			imageLoader.clearCache();
			PrefsHelper.getInstance(this).putBoolean("is_login", false);
			break;

		case 2:
			// Mirrors the value the request sent: 1 becomes 0, and any other value becomes 1.
			UserSession.userInfo.set_showname = UserSession.userInfo.set_showname == 1 ? 0 : 1;
			break;
		}
	}

	@Override
	public final void onDataLoaded(int type, Object... args) {
		// type is forwarded as the request tag, so onResponseSuccess can tell the three responses
		// apart.
		super.onDataLoaded(type, args);
		HttpParams params = null;

		switch (type) {

		case 0:
			// Marking the slot busy lets onClick skip repeat update checks while this one is
			// pending.
			loadingFlags[0] = true;
			showLoading();
			params = new HttpParams();
			params.put("app", "zlzs_apk");
			httpRequest.send("http://update.example/check_version", params, requestCallback, 0);

			break;

		case 1:// 退出登录

			loadingFlags[1] = true;
			showLoading();
			params = new HttpParams();
			params.put("uid", UserSession.userInfo.uid);

			httpRequest.send("http://api.example/zlzs/v6/user/logout", params, requestCallback, 1);
			break;

		case 2:// 昵称显示开关，args[0] 为新的 set_showname

			loadingFlags[2] = true;
			showLoading();
			params = new HttpParams();
			params.put("uid", UserSession.userInfo.uid);
			params.put("key", "set_showname");
			// args[0] must be a String ("0" or "1" from onClick); any other type throws
			// ClassCastException here.
			params.put("val", (String) args[0]);
			httpRequest.post("http://api.example/zlzs/v6/home/modify/", params, requestCallback, 2);
			break;
		}
	}

	@Override
	public final void onUserNameResult(String name, int type) {
		// Null and the literal text "null" are both ignored, so neither the label nor the stored
		// name changes.
		if(name==null||"null".equals(name)){
			return;
		}
		if (type == ShareManager.SINA) {
			if (sinaNameView != null) {
				sinaNameView.setText(name);
				sinaNameView.setVisibility(View.VISIBLE);
				// The stored name is read again in onCreate to fill the label the next time the
				// screen opens.
				PrefsHelper.getInstance(this).putString("sina_name", name);
			}
		} else {
			if (qqNameView != null) {
				qqNameView.setText(name);
				qqNameView.setVisibility(View.VISIBLE);
				PrefsHelper.getInstance(this).putString("QQ_name", name);
			}
		}
	}

	// 已绑定则解除绑定，否则在联网时发起授权
	private void bindPlatform(int plat) {
		// When offline no callback will come, so the guard for this platform is cleared here.
		// Otherwise onOauthResult or onUnbindResult clears it.
		ShareManager sm = ShareManager.getInstance();
		if (isBound(plat)) {
			sm.unbind(this, this, plat);
		} else {
			if (NetworkChecker.getInstance(this).isConnected()) {
				showLoading();
				sm.authorize(this, this, plat);
			} else {
				showToast(R.string.net_no_connect);
				if (plat == ShareManager.SINA) {
					sinaBinding = false;
				} else {
					qqBinding = false;
				}
			}
		}
	}

	/**
	 * Compares dot-separated versions part by part, with missing parts counted as 0. For example,
	 * "2.10" against "2.9" compares 10 with 9 and returns 1, while "1.2" equals "1.2.0". A part
	 * that is not a number falls back to String.compareTo, whose sign is all the caller checks.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				long lx = Long.parseLong(x);
				long ly = Long.parseLong(y);
				c = lx < ly ? -1 : (lx == ly ? 0 : 1);
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private boolean isBound(int plat) {
		if (plat == ShareManager.SINA) {
			// Reads the same keys that saveBindState writes; every platform other than SINA maps
			// to "tencent".
			return PrefsHelper.getInstance(this).getBoolean("sina", false);
		} else {
			return PrefsHelper.getInstance(this).getBoolean("tencent", false);
		}
	}

	private void saveBindState(boolean result, int type) {
		if (type == ShareManager.SINA) {
			// Called after every authorize and unbind result, so the stored flag follows the
			// latest outcome.
			PrefsHelper.getInstance(this).putBoolean("sina", result);
		} else {
			PrefsHelper.getInstance(this).putBoolean("tencent", result);
		}
	}
}
