/*
 * Shows the signed-in user's profile fields from UserSession and lets the user change each row.
 * Sex and birthday are posted straight from this screen. The avatar goes through a gallery or
 * camera pick, then a crop screen, then an upload, while nickname, signature, specialty and
 * introduction are edited in child activities started for a result. Each request carries an
 * integer flag (0 avatar, 1 sex, 2 birthday) that onResponseSuccess and onNetworkError switch on,
 * and loadingFlags at the same index stops a second post. Picked bitmaps and the cropped file path
 * pass between screens through AppState.DataCache under fixed keys.
 */
package com.telreza.basic.android.apps.account.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.BitmapUtil;
import com.telreza.basic.android.util.DialogFactory;
import com.jky.struct2.http.core.HttpParams;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Locale;

/**
 * 个人资料
 */
public class PersonalInforlSetActivity extends BaseZlzsLoadingActivity {
	
	/**
	 * Each row has a label view and a content view; when a session value is empty only the label
	 * is set, with a not-set suffix, and the content view keeps its inflated text.
	 */
	private TextView nickLabel, nickContent, sexLabel, sexContent,
	birthdayLabel, birthdayContent, signatureLabel, signatureContent, 
	goodatLabel,goodatContent, inforLabel,inforContent,headLabelView;
	private ImageView headImageView;
	private Dialog avatarDialog,sexDialog;
	private ProgressBar loadingBar;
	
	/**
	 * sexValue holds the code sent to the server, "1" or "2"; picturePath is either the gallery
	 * file path or the camera output path set before the camera starts; avatarPath is the cropped
	 * file returned through DataCache.
	 */
	private String sexValue,avatarPath, picturePath;
	
	/**
	 * Camera output file, created before the camera intent is sent; afterwards only its path is
	 * used.
	 */
	private File photoFile;

	/* 选择生日 */
	int maxYear,maxMonth,maxDay;
	/**
	 * Birthday text built by DateSetListener with zero padding, posted by submitBirthday, and
	 * copied into UserSession only after the server accepts it.
	 */
	String birthdayValue;
	

	/**
	 * Loader for the "img_small" set, used to show the current avatar and cleared after a new
	 * avatar is uploaded.
	 */
	private ImageLoader imageLoader;

	/**
	 * 提交生日
	 */
	static void submitBirthday(PersonalInforlSetActivity activity) {
		// loadingFlags[2] is set before posting and blocks another birthday post while it stays
		// true; the last argument 2 routes the reply to the birthday branches of onResponseSuccess
		// and onNetworkError.
		if (!activity.loadingFlags[2]) {
			activity.showLoading();
			activity.loadingFlags[2] = true;
			HttpParams params = new HttpParams();
			params.put("uid", UserSession.userInfo.uid);
			params.put("key", "birthday");
			params.put("val", activity.birthdayValue);
			activity.httpRequest.post("http://api.example/zlzs/v6/home/modify/", params, activity.requestCallback, 2);
		}
	}

	/**
	 * 所选日期不晚于今天时返回 true
	 */
	static boolean checkDate(PersonalInforlSetActivity activity, int year, int month, int day) {
		boolean valid = false;
		// month arrives 1-based from the date dialog while maxMonth comes 0-based from
		// Calendar.MONTH, hence the +1. With maxMonth 4 and maxDay 10, month 5 day 11 of the
		// current year fails here, month 6 fails the next test, any later year fails the third,
		// and every earlier date falls through to valid.
		if (year == activity.maxYear && month == activity.maxMonth + 1 && day > activity.maxDay) {
			activity.showToast("日期超过了今天，请重新选择!");
		} else if (year == activity.maxYear && month > activity.maxMonth + 1) {
			activity.showToast("日期超过了今天，请重新选择!");
		} else if (year > activity.maxYear) {
			activity.showToast("日期超过了今天，请重新选择!");
		} else {
			valid = true;
		}
		return valid;
	}
	
	/**
	 * 提交性别
	 */
	private void submitSex() {
		// Same guard as the birthday post but at index 1; the value sent is sexValue, set by the
		// dialog button just before this call.
		if (!loadingFlags[1]) {
			showLoading();
			loadingFlags[1] = true;
			HttpParams params = new HttpParams();
			params.put("uid", UserSession.userInfo.uid);
			params.put("key", "sex");
			params.put("val", sexValue);
			httpRequest.post("http://api.example/zlzs/v6/home/modify/", params, requestCallback, 1);
		}
	}
	
	@Override
	public void onNetworkError(int error, int flag) {
		// Hides the shared loading view for every flag; only the avatar upload (flag 0) also puts
		// the add-photo placeholder back in place of the local preview shown before upload.
		hideLoading();
		switch (flag) {
		case 0:
			showNetErrorToast(error);
			headImageView.setImageResource(R.drawable.ic_person_add_img);
			break;
		case 1:	//修改性别
			showNetErrorToast(error);
			break;
		case 2: //修改生日
			showNetErrorToast(error);
			break;
		}
	}

	@Override
	protected void onResponseSuccess(String jsonData, int flag) {
		super.onResponseSuccess(jsonData, flag);
		// Every successful reply, whatever its flag, marks the profile modified in AppState;
		// UserSession.infoChanged is set the same way after the switch.
		AppState.profileModified = true;//个人资料修改标识
		switch (flag) {
		case 0: //上传头像
			showToast("头像上传成功!");
			// Clearing the cache makes later loads fetch the avatar again instead of reusing the
			// copy cached before upload; the spinner shown when the upload started is hidden here.
			imageLoader.clearCache();
			loadingBar.setVisibility(View.GONE);
			AppState.headPicChanged = true;
			break;
		case 1:	//修改性别
			showToast("性别设置成功!");
			// Code "1" maps to 男 and any other code to 女, covering the two codes the sex dialog
			// can set.
			UserSession.userInfo.sex = sexValue.equals("1") ? "男" : "女";
			sexContent.setText(UserSession.userInfo.sex);
			sexLabel.setText("性别");
			break;
		case 2: //修改生日
			showToast("出生日期设置成功!");
			// The birthday reaches the session only here, so a failed post leaves the session
			// value unchanged.
			birthdayLabel.setText("出生日期");
			birthdayContent.setText(birthdayValue);
			UserSession.userInfo.birthday = birthdayValue;
			break;
		}
		UserSession.infoChanged = true;
	}
	
	@Override
	public void onInitData() {
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		titleText.setText("个人资料");
		leftButton
				.setBackgroundResource(R.drawable.selector_title_back);
	}

	@Override
	public void onLoadData() {
		// Binds all views; onCreate calls this itself right after inflating, and the profile
		// fields are filled only after it returns.
		headLabelView = (TextView)findViewById(R.id.personal_infor_set_layout_tv_head);
		headImageView = (ImageView)findViewById(R.id.personal_infor_set_layout_tv_head_img);
		nickLabel = (TextView)findViewById(R.id.personal_infor_set_layout_tv_ni);
		nickContent = (TextView)findViewById(R.id.personal_infor_set_layout_tv_ni_content);
		sexLabel = (TextView)findViewById(R.id.personal_infor_set_layout_tv_sex);
		sexContent = (TextView)findViewById(R.id.personal_infor_set_layout_tv_sex_content);
		birthdayLabel = (TextView)findViewById(R.id.personal_infor_set_layout_tv_birthday);
		birthdayContent = (TextView)findViewById(R.id.personal_infor_set_layout_tv_birthday_content);
		signatureLabel = (TextView)findViewById(R.id.personal_infor_set_layout_tv_signature);
		signatureContent = (TextView)findViewById(R.id.personal_infor_set_layout_tv_signature_content);
		goodatLabel = (TextView)findViewById(R.id.personal_infor_set_layout_tv_goodat);
		goodatContent = (TextView)findViewById(R.id.personal_infor_set_layout_tv_goodat_content);
		inforLabel = (TextView)findViewById(R.id.personal_infor_set_layout_tv_infor);
		inforContent = (TextView)findViewById(R.id.personal_infor_set_layout_tv_infor_content);
		loadingBar = (ProgressBar) findViewById(R.id.personal_infor_set_layout_tv_head_loading);
		
		// The seven rows Rl0 to Rl6 (avatar, nickname, sex, birthday, signature, specialty,
		// introduction) all send clicks to onClick, which tells them apart by id.
		RelativeLayout[] rl_ids = new RelativeLayout[]{(RelativeLayout)findViewById(R.id.personal_infor_set_layout_Rl0),
				(RelativeLayout)findViewById(R.id.personal_infor_set_layout_Rl1),
				(RelativeLayout)findViewById(R.id.personal_infor_set_layout_Rl2),
				(RelativeLayout)findViewById(R.id.personal_infor_set_layout_Rl3),
				(RelativeLayout)findViewById(R.id.personal_infor_set_layout_Rl4),
				(RelativeLayout)findViewById(R.id.personal_infor_set_layout_Rl5),
				(RelativeLayout)findViewById(R.id.personal_infor_set_layout_Rl6)
		};
		for(int i=0;i<rl_ids.length;i++){
			rl_ids[i].setOnClickListener(this);
		}
		
		// The date captured here is both the upper bound checkDate enforces and the date the
		// birthday dialog opens on; maxMonth stays 0-based as Calendar returns it.
		Calendar c = Calendar.getInstance();
		maxYear = c.get(Calendar.YEAR);
		maxMonth = c.get(Calendar.MONTH);
		maxDay = c.get(Calendar.DATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK results are handled; the request code tells which screen returned: 1
		// gallery, 2 camera, 3 exit, 4 crop, and 6 to 9 the text editors.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1: // 从相册中选择获取图片
				if (intent != null) {
					Uri uri = intent.getData();
					try {
						ContentResolver resolver = getContentResolver();
						// Resolves the gallery URI to a file path through the MediaStore DATA
						// column; if the cursor is null, picturePath keeps its previous value.
						Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
						if (cursor != null) {
							int col = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							picturePath = cursor.getString(col);
						}
						if (!"".equals(picturePath)){
							// The type is taken from the last dot to the end and compared without
							// case; a path with no dot makes substring throw, and the catch below
							// turns that into the failure toast.
							int end = picturePath.lastIndexOf('.');
							String type = picturePath.substring(end, picturePath.length());
							if (".png".equalsIgnoreCase(type)
									|| ".jpg".equalsIgnoreCase(type)
									|| ".jpeg".equalsIgnoreCase(type)) {
								// The gallery and camera branches both decode the file, put the
								// bitmap in DataCache under "bmp" and start the crop screen with
								// code 4, whose result the case 4 branch reads.
								Bitmap bmp = BitmapUtil.decodeFile(0, 0, picturePath);
								if (bmp != null) {
									AppState.DataCache.put("bmp", bmp);
									startActivityForResult(new Intent(this, ImageCutActivity.class), 4);
								}
							} else {
								showToast(R.string.home_picture_png_jpg);
							}
						} else {
							showToast(R.string.home_select_picture_fail);
						}
					} catch (Exception e) {
						showToast(R.string.home_select_picture_fail);
						e.printStackTrace();
					}
				}
				break;
			case 2:	//打开相机拍照获取图片
				// picturePath here is the camera output path stored in onClick before the camera
				// started; if decoding returns null, nothing further happens.
				Bitmap bmp = BitmapUtil.decodeFile(0, 0, picturePath);
				if (bmp != null) {
					AppState.DataCache.put("bmp", bmp);
					startActivityForResult(new Intent(this, ImageCutActivity.class), 4);
				}
				break;
			case 3:
				super.exitApp();
				break;
			case 4:
				// The crop screen leaves the saved file path in DataCache under "path"; that entry
				// and "retBmp" are removed after use so they do not stay in the shared cache.
				avatarPath = AppState.DataCache.get("path").toString();
				headImageView.setImageDrawable(Drawable.createFromPath(avatarPath));
				AppState.DataCache.remove("retBmp");
				AppState.DataCache.remove("path");
				/**
				 * 设置头像
				 */
				if (!loadingFlags[0]) {
					// The upload shows the small spinner over the avatar rather than the full
					// loading view, and uses flag 0 both for the guard and for the reply.
					loadingBar.setVisibility(View.VISIBLE);
					loadingFlags[0] = true;
					HttpParams params = new HttpParams();
					params.put("uid", UserSession.userInfo.uid);
					try {
						// The file goes in the "face" part only when a path exists; otherwise only
						// uid is posted.
						if (!TextUtils.isEmpty(avatarPath)) {
							params.put("key", "avatar");
							params.put("val", "face");
							params.put("face", new File(avatarPath));
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					httpRequest.post("http://api.example/zlzs/v6/home/modify/", params,requestCallback, 0);
				}
				break;
			case 6: //修改擅长
				// Cases 6 to 9 re-read UserSession because the child editors write the new value
				// there before returning RESULT_OK, as the nickname editor does.
				goodatLabel.setText("疾病擅长");
				goodatContent.setText(UserSession.userInfo.goodAt);
				break;
			case 7: //个性签名
				signatureContent.setText(UserSession.userInfo.signature);
				signatureLabel.setText("个性签名");
				break;
			case 8: //昵称
				nickContent.setText(UserSession.userInfo.nickname);
				nickLabel.setText("昵称");
				break;
			case 9: //个人简介
				inforLabel.setText("个人简介");
				inforContent.setText(UserSession.userInfo.introduce);
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.personal_infor_set_layout_Rl0: {	//头像
			// The picture dialog is created on first use and kept across cancel; choosing camera
			// or gallery nulls it, so the next tap builds a new one.
			if (avatarDialog == null) {
				avatarDialog = new DialogFactory().createPictureDialog(this, this);
			}
			avatarDialog.show();
			break;
		}
		case R.id.personal_infor_set_layout_Rl1: { //昵称
			startActivityForResult(new Intent(this,PersonalityNickSetActivity.class), 8);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		}
		case R.id.personal_infor_set_layout_Rl2: { //性别
			// The sex dialog is rebuilt on every tap; its buttons report back to this onClick.
			sexDialog = new DialogFactory().createSexDialog(this, this);
			sexDialog.show();
			break;
		}
		case R.id.personal_infor_set_layout_Rl3: { //出生日期
			// The dialog width is taken from the nickname row; the dialog opens on the date
			// captured in onLoadData, with the month made 1-based to match what checkDate expects.
			int mywidth = findViewById(R.id.personal_infor_set_layout_Rl1).getWidth();
			new com.telreza.basic.android.apps.yingyong.util.DateSelectDialog(PersonalInforlSetActivity.this, mywidth,
					"选择日期", "0", new DateSetListener(PersonalInforlSetActivity.this), maxYear, maxMonth + 1, maxDay);
			break;
		}
		case R.id.personal_infor_set_layout_Rl4: { //个性签名
			Intent sign_intent = new Intent(this, PersonalitySignActivity.class);
			sign_intent.putExtra("sign",UserSession.userInfo.signature);
			startActivityForResult(sign_intent,7);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		}
		case R.id.personal_infor_set_layout_Rl5: { //疾病擅长
			// Specialty and introduction share one editor, told apart by the "type" extra (0 or 1)
			// and by request codes 6 and 9.
			Intent intent = new Intent(this, PersonalGoodatAndInforSubmitActivity.class);
			intent.putExtra("type",0);
			intent.putExtra("good_at",UserSession.userInfo.goodAt);
			startActivityForResult(intent, 6);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		}
		case R.id.personal_infor_set_layout_Rl6: {//个人简介
			Intent infor_intent = new Intent(this,PersonalGoodatAndInforSubmitActivity.class);
			infor_intent.putExtra("type",1);
			infor_intent.putExtra("infor",UserSession.userInfo.introduce);
			startActivityForResult(infor_intent,9);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		}
		case R.id.dialog_for_getpic_btn_camera: //图片对话框点击拍照
			avatarDialog.dismiss();
			avatarDialog = null;
			// The output file is created before the camera starts so the code 2 branch can decode
			// its path; a null file means no storage card was found, and the camera is not
			// started.
			photoFile = AppUtils.createCameraFile();
			if (photoFile != null) {
				picturePath = photoFile.getPath();
				Intent intentCamera = AppUtils.getCameraIntent(photoFile);
				startActivityForResult(intentCamera, 2);
			} else {
				showToast("没有检测到可用的内存卡");
			}
			break;
		case R.id.dialog_for_getpic_btn_photos: //图片对话框点击从相册选择
			avatarDialog.dismiss();
			avatarDialog = null;
			Intent intentGallery = AppUtils.getGalleryIntent();
			if (intentGallery != null) {
				startActivityForResult(intentGallery, 1);
			}
			break;
		case R.id.dialog_for_getpic_btn_cancle: //图片对话框取消
			avatarDialog.dismiss();
			break;
		case R.id.dialog_catch_sex_btn_man: //选性别男
			sexDialog.dismiss();
			// Sex codes sent to the server: "1" for man, "2" for woman.
			sexValue = "1";
			submitSex();
			break;
		case R.id.dialog_catch_sex_btn_women: //选性别女
			sexDialog.dismiss();
			sexValue = "2";
			submitSex();
			break;
		case R.id.dialog_catch_sex_btn_cancle: //性别对话框取消
			sexDialog.dismiss();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_personal_infor_set_layout);
		imageLoader = ImageLoaderManager.getInstance(this).getLoader("img_small");
		onLoadData();
		// Without a uid the login screen is started and the profile fields stay unfilled; this
		// activity itself is not finished.
		if(TextUtils.isEmpty(UserSession.userInfo.uid)){
			startActivity(new Intent(this, UserLoginActivity.class));
		}else{
			//头像
			if(TextUtils.isEmpty(UserSession.userInfo.head_pic))
			{
				// An empty head_pic shows the default doctor image; otherwise the URL is loaded
				// with that same image as placeholder.
				headLabelView.setText("头像    尚未更换");
				headImageView.setImageResource(R.drawable.ic_detault_doctor_small_img);
			}
			else
			{
				headLabelView.setText("头像");
				String headUrl = UserSession.userInfo.head_pic;
				imageLoader.display(headImageView,headUrl,R.drawable.ic_detault_doctor_small_img);
			}
			//昵称
			if(TextUtils.isEmpty(UserSession.userInfo.nickname))
				nickLabel.setText("昵称    尚未设置");
			else
			{
				nickLabel.setText("昵称");
				nickContent.setText(UserSession.userInfo.nickname);
			}
			//性别
			if(TextUtils.isEmpty(UserSession.userInfo.sex))
				sexLabel.setText("性别    尚未设置");
			else
			{
				sexLabel.setText("性别");
				sexContent.setText(UserSession.userInfo.sex);
			}
			//生日
			if(TextUtils.isEmpty(UserSession.userInfo.birthday))
				birthdayLabel.setText("出生日期    尚未设置");
			else
			{
				birthdayLabel.setText("出生日期");
				birthdayContent.setText(UserSession.userInfo.birthday);
			}
			//个性签名
			if(TextUtils.isEmpty(UserSession.userInfo.signature))
				signatureLabel.setText("个性签名    尚未设置");
			else
			{
				signatureLabel.setText("个性签名");
				signatureContent.setText(UserSession.userInfo.signature);
			}
			//疾病擅长
			if(TextUtils.isEmpty(UserSession.userInfo.goodAt))
				goodatLabel.setText("疾病擅长    尚未设置");
			else
			{
				goodatLabel.setText("疾病擅长");
				goodatContent.setText(UserSession.userInfo.goodAt);
			}
			//个人简介
			if(TextUtils.isEmpty(UserSession.userInfo.introduce))
				inforLabel.setText("个人简介    尚未设置");
			else
			{
				inforLabel.setText("个人简介");
				inforContent.setText(UserSession.userInfo.introduce);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the image loader each time the screen comes back to the foreground.
		imageLoader.resume();        
	}
	
	/**
	 * 选好生日后：日期不晚于今天时提交
	 */
	static final class DateSetListener implements com.telreza.basic.android.apps.yingyong.util.DateSelectDialog.OnDateSetListener {
		/**
		 * Holds the activity so this static listener can reach its fields and pass it to the
		 * static checkDate and submitBirthday helpers.
		 */
		private final PersonalInforlSetActivity activity;

		DateSetListener(PersonalInforlSetActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDateSet(int year, int month, int day) {
			if (checkDate(activity, year, month, day)) {
				// The year is padded to four digits and the month and day to two, so month 3 and
				// day 7 become "03" and "07"; Locale.CHINA fixes the digit formatting.
				activity.birthdayValue = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
				submitBirthday(activity);
			}
		}
	}
}
