/*
 * Collects a doctor's real-name certification details and posts them for review. Text fields are
 * read on submit, while city, title, department, hospital and hospital level are chosen in picker
 * screens started for result, and onActivityResult stores their ids and names in fields.
 * onDataLoaded sends either the verification-code request (flag 0) or the certification post (flag
 * 1); when the post succeeds, a pending-review prompt opens and the user's certification status
 * becomes 2. A Timer-driven countdown keeps the code button disabled for 60 seconds, and an "EXIT"
 * broadcast finishes the screen.
 */
package com.telreza.basic.android.apps.account.more;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ValidateUtils;
import com.jky.struct2.http.core.HttpParams;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：实名认证
 */
public class RealNameAuthenticationActivity extends BaseZlzsLoadingActivity {

	@Override
	public final void onDataLoaded(int flag, Object... params) {
		super.onDataLoaded(flag, params);
		switch (flag) {
		// The braces confine phone and httpParams to this case; this phone shadows the field, so
		// sending a code leaves the number used on submit untouched. Unlike case 1 there is no
		// loading flag or spinner, so each call sends a request.
		case 0: {
			String phone = params[0].toString();

			HttpParams httpParams = new HttpParams();
			httpParams.put("phone", phone);
			httpParams.put("type", "2");

			httpRequest.get("http://api.clinic.example/zlzs/v6/user/sendcode/", httpParams, requestCallback, 0);
			break;
		}
		case 1:
			// loadingFlags[1] blocks repeat submissions while one is marked in progress; it is set
			// here and not cleared in this class.
			if (!loadingFlags[1]) {
				loadingFlags[1] = true;
				showLoading();
				HttpParams httpParams2 = new HttpParams();
				// Every value comes from fields filled by onClick's validation and by
				// onActivityResult, which is why onClick calls onDataLoaded(1) with no arguments.
				httpParams2.put("uid", UserSession.userInfo.uid);
				httpParams2.put("realname", realName);
				httpParams2.put("email", email);
				httpParams2.put("mobile", phone);
				httpParams2.put("areaid", cityId);
				httpParams2.put("clinic", titleId);
				//科室id
				httpParams2.put("dept1", groupId);
				httpParams2.put("dept2", childId);
				//医院id
				httpParams2.put("hos_id", hospitalId);
				//医院等级
				httpParams2.put("hos_rank", levelId);
				//医师编号
				httpParams2.put("pcode", doctorCode);
				httpParams2.put("vcode", verifyCode);

				// Request code 1 matches the case handled in onResponseSuccess.
				httpRequest.post("http://api.clinic.example/zlzs/v6/home/authpost/", httpParams2, requestCallback, 1);

			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onNetworkError(int flag, int errorEvent) {
		hideLoading();
		showNetErrorToast(flag);
	}

	@Override
	protected final void onResponseError(RequestError error, int requestCode) {
		super.onResponseError(error, requestCode);
		showToast(error.message);
	}

	@Override
	protected final void onResponseSuccess(String httpResponse, int requestCode) {
		super.onResponseSuccess(httpResponse, requestCode);
		// Only the certification post (request code 1) is acted on; a successful code request
		// needs no reaction here.
		switch (requestCode) {
		case 1:
			Intent intent = new Intent(this, RecognizeCancelActivity.class);
			intent.putExtra("hints", "您的提交认证信息已经进入审核，请注意查收系统消息");
			intent.putExtra("ok", "我知道了");
			startActivityForResult(intent, 5);
			// The literal 5 passed above equals submitRequest, for which onActivityResult has no
			// case.
			UserSession.userInfo.status_certification = 2;
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns early, so the previous selection and button text stay as they
		// were; on RESULT_OK, data is read without a null check.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// These case labels compile only because the request-code fields are final with constant
		// initializers.
		case cityRequest:
			cityName = data.getStringExtra("city_name");
			cityId = data.getStringExtra("city_id");
			// The list position is kept and sent back as the "position" extra the next time the
			// city picker opens.
			cityPosition = data.getIntExtra("position", 0);
			cityButton.setText(cityName);
			cityButton.setTextColor(getResources().getColor(R.color.color_333333));

			break;
		case levelRequest:
			String levelString = data.getStringExtra("hos_level");
			levelId = data.getStringExtra("hos_level_id");

			levelButton.setText(levelString);
			levelName = levelString;
			levelButton.setTextColor(getResources().getColor(R.color.color_333333));
			break;
		case positionRequest:

			String positionString = data.getStringExtra("positional_name");
			titleId = data.getStringExtra("p_id");
			positionButton.setText(positionString);
			positionName = positionString;
			positionButton.setTextColor(getResources().getColor(R.color.color_333333));
			break;
		case officeRequest:
			String officeString = data.getStringExtra("dept_name");
			groupId = data.getStringExtra("group_id");
			// The department needs both a group id and a child id; submit rejects the form if
			// either is empty.
			childId = data.getStringExtra("child_id");
			officePosition = data.getIntExtra("position", 0);

			officeButton.setText(officeString);
			officeButton.setTextColor(getResources().getColor(R.color.color_333333));
			break;
		case hospitalRequest:
			hospitalId = data.getStringExtra("hos_id");
			String hospitalName = data.getStringExtra("name");
			hospitalButton.setText(hospitalName);
			hospitalButton.setTextColor(getResources().getColor(R.color.color_333333));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		// 提交实名认证
		case R.id.activity_authentiction_btn_submit:
		// The net-error retry button shares the submit path, so a retry re-reads and re-validates
		// every field before posting again.
		case R.id.net_error_btn://点击重新加载
			// 真实姓名
			realName = nameEdit.getText().toString();
			boolean flag = false;// 验证标志
			// Fields are checked in screen order, and the first failure shows its toast and leaves
			// flag false; the checks use the raw untrimmed text, so a whitespace-only name, doctor
			// code or verification code passes isEmpty.
			if (TextUtils.isEmpty(realName)) {
				showToast("请填写姓名");
			} else {
				// 邮箱
				email = emailEdit.getText().toString();
				if (!ValidateUtils.isEmail(email)) {
					showToast("请填写正确的邮箱");

				} else if (TextUtils.isEmpty(cityId)) {
					showToast("请选择城市");
				} else if (TextUtils.isEmpty(titleId)) {
					showToast("请选择职称");
				} else if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(childId)) {
					showToast("请选择科室");
				} else if (TextUtils.isEmpty(hospitalId)) {
					showToast("请选择医院");
				} else if (TextUtils.isEmpty(levelId)) {
					showToast("请选择医院等级");
				} else {

					doctorCode = doctorCodeEdit.getText().toString();
					if (TextUtils.isEmpty(doctorCode)) {
						showToast("请填写医师编号");

					} else {

						phone = phoneEdit.getText().toString();
						if (TextUtils.isEmpty(phone)) {
							showToast("请填写手机号");
						} else if (!ValidateUtils.isPhone(phone)) {
							showToast("请填写正确的电话号码");

						} else {
							verifyCode = verifyCodeEdit.getText().toString();
							if (TextUtils.isEmpty(verifyCode)) {
								showToast("请填写验证码");
							}else {
								flag = true;
							}

						}

					}

				}

			}

			if (flag) {
				onDataLoaded(1);
			}

			break;

		// 选择城市
		case R.id.activity_authentiction_btn_city:
			intent = new Intent(this, SelectCityActivity.class);
			intent.putExtra("position", cityPosition);
			startActivityForResult(intent, cityRequest);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_move);
			break;
		// 选择职称
		case R.id.activity_authentiction_btn_position:
			intent = new Intent(this, SelectPositionalActivity.class);
			startActivityForResult(intent, positionRequest);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_move);
			break;
		// 选择科室
		case R.id.activity_authentiction_btn_office:
			intent = new Intent(this, SelectOfficeActivity.class);
			intent.putExtra("position", officePosition);
			startActivityForResult(intent, officeRequest);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_move);
			break;
		// 选择医院
		case R.id.activity_authentiction_btn_hospital:
			intent = new Intent(this, SelectHospitalActivity.class);
			// The hospital picker gets the chosen city's id and name; before any city is picked
			// they are null and the "地区" default.
			intent.putExtra("city_id", cityId);
			intent.putExtra("city_name", cityName);
			startActivityForResult(intent, hospitalRequest);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_move);
			break;
		// 选择等级
		case R.id.activity_authentiction_btn_level:
			intent = new Intent(this, SelectHosLevelActivity.class);
			startActivityForResult(intent, levelRequest);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_move);
			break;
		// 获取验证码
		case R.id.activity_authentiction_btn_get_identifying_code: {
			String phone = phoneEdit.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				showToast("请填入手机号");
				break;
			}

			if (!ValidateUtils.isPhone(phone)) {
				showToast("请填入正确的电话号码");
				break;
			}
			// Sends the code request, then disables the button so no second countdown can start
			// until CodeCallback enables it again.
			onDataLoaded(0, phone);
			codeButton.setEnabled(false);
			// CountdownTask sends 60, 59, ..., 0 at one-second intervals starting at once, so the
			// button comes back about 60 seconds after the tap, when the message carrying 0
			// arrives.
			countdown = 60;
			CodeCallback callback = new CodeCallback(this);
			timer = new Timer();
			timer.schedule(new CountdownTask(this, callback), 0, 1000);
			break;
		}

		case R.id.title_btn_left:
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Replaced on each code request and cancelled by CodeCallback once the countdown reaches 0.
	 */
	Timer timer;
	/**
	 * Seconds left on the code button, decremented on the Timer thread by CountdownTask.
	 */
	int countdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onLoadData must follow inflateContent because its findViewById lookups need the layout.
		inflateContent(R.layout.activity_real_name_authentication_layout);
		onLoadData();
	}

	@Override
	public final void onInitData() {
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		titleText.setText(R.string.activity_user_authentication_title);
		rightButton.setVisibility(View.INVISIBLE);
	}

	private EditText nameEdit;
	private EditText emailEdit;
	private EditText phoneEdit;
	private EditText verifyCodeEdit;
	private EditText doctorCodeEdit;

	private Button cityButton;
	private Button positionButton;
	private Button officeButton;
	private Button hospitalButton;
	private Button levelButton;
	/**
	 * Read by CodeCallback to show the countdown and to enable the button again.
	 */
	Button codeButton;

	/**
	 * Filled from the edit texts during submit validation and read by onDataLoaded case 1.
	 */
	private String realName, email, phone, verifyCode, doctorCode;
	private String cityId;//城市id
	private String titleId;//职称id
	private String groupId;//科室id
	private String childId;//科室id
	private String hospitalId;//医院id
	private String levelId;//医院等级id
	
	private String levelName;
	private String positionName;

	/** 功能：选择城市请求码 */
	private final int cityRequest = 0;
	/** 功能：选择职称请求码 */
	private final int positionRequest = 1;
	/** 功能：选择科室请求码 */
	private final int officeRequest = 2;
	/** 功能：选择医院请求码 */
	private final int hospitalRequest = 3;
	/** 功能：选择医院等级请求码 */
	private final int levelRequest = 4;
	/** 功能：实名认证完成请求码 */
	private final int submitRequest = 5;

	/** 选中的城市 */
	private int cityPosition = 0;
	/** 选中的科室 */
	private int officePosition;

	// 城市名字
	private String cityName = "地区";

	@Override
	public final void onLoadData() {
		nameEdit = (EditText) findViewById(R.id.activity_authentiction_et_name);
		emailEdit = (EditText) findViewById(R.id.activity_authentiction_et_mail);
		doctorCodeEdit = (EditText) findViewById(R.id.activity_authentiction_et_code);
		verifyCodeEdit = (EditText) findViewById(R.id.activity_authentiction_et_identifying_code);
		phoneEdit = (EditText) findViewById(R.id.activity_authentiction_et_phone);

		cityButton = (Button) findViewById(R.id.activity_authentiction_btn_city);
		positionButton = (Button) findViewById(R.id.activity_authentiction_btn_position);
		officeButton = (Button) findViewById(R.id.activity_authentiction_btn_office);
		hospitalButton = (Button) findViewById(R.id.activity_authentiction_btn_hospital);
		levelButton = (Button) findViewById(R.id.activity_authentiction_btn_level);
		codeButton = (Button) findViewById(R.id.activity_authentiction_btn_get_identifying_code);
		
		findViewById(R.id.activity_authentiction_btn_submit).setOnClickListener(this);
		cityButton.setOnClickListener(this);
		positionButton.setOnClickListener(this);
		officeButton.setOnClickListener(this);
		hospitalButton.setOnClickListener(this);
		levelButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);

		// The phone field starts with the session user's number; the "EXIT" receiver registered
		// next stays active until onDestroy unregisters it.
		phoneEdit.setText(UserSession.userInfo.phone);
		// 注册退出广播
		registerReceiver(exitReceiver, new IntentFilter("EXIT"));
	}

	/**
	 * Created by the field initializer, so it exists before onLoadData registers it.
	 */
	private BroadcastReceiver exitReceiver = new ExitReceiver(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions from unregistering, such as for a receiver that was never registered, are
		// swallowed.
		try {
			if (exitReceiver != null) {
				unregisterReceiver(exitReceiver);
			}
		} catch (Exception e) {
		}
	}


	/**
	 * 待审核提示页关闭时发出 "EXIT" 广播，认证页随之关闭
	 */
	static final class ExitReceiver extends BroadcastReceiver {
		private final Activity activity;

		ExitReceiver(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "EXIT" broadcast received while registered finishes the held activity.
			activity.finish();
		}
	}

	/**
	 * 在主线程显示获取验证码的倒计时，到 0 时恢复按钮
	 */
	static final class CodeCallback extends Handler {
		private final RealNameAuthenticationActivity activity;

		CodeCallback(RealNameAuthenticationActivity activity) {
			// Bound to the main looper so handleMessage runs on the UI thread even though the
			// messages are sent from the Timer's thread.
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the seconds left; 0 ends the countdown by cancelling the activity's
			// current timer and restoring the button's label and enabled state.
			if (msg.what > 0) {
				activity.codeButton.setText(msg.what + "秒后重新获取");
			} else {
				activity.timer.cancel();
				activity.codeButton.setText("获取验证码");
				activity.codeButton.setEnabled(true);
			}
		}
	}

	/**
	 * 每秒把 countdown 减一，交给 CodeCallback 显示
	 */
	static final class CountdownTask extends TimerTask {
		private final RealNameAuthenticationActivity activity;
		private final CodeCallback callback;

		CountdownTask(RealNameAuthenticationActivity activity, CodeCallback callback) {
			this.activity = activity;
			this.callback = callback;
		}

		@Override
		public void run() {
			// Post-decrement: the message carries the value from before the subtraction.
			callback.sendEmptyMessage(activity.countdown--);
		}
	}
}
