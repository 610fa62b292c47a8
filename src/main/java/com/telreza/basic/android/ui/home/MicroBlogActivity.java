/*
 * Composes and sends a short post made of text, emoticon images, dictated speech and an optional
 * photo. A photo comes from the gallery (request code 0) or the camera (request code 1).
 * onActivityResult reads its bytes, asks ImageUtil_01 for a size-300 version, and then either
 * uploads the original at once or lets showMyDialog offer a compressed or original upload; upload
 * replies reach uploadHandler. The finish button runs doFinishButtonAction, which checks a login
 * cookie, turns the edit text into filtered HTML, applies a 140-length limit and calls
 * sendMicroBlog. postHandler, registered with MicroBlogLogic in onCreate, reads the "re" field of
 * a reply, and isSendingReq blocks a second send until a handler clears it.
 */
package com.telreza.basic.android.ui.home;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionException;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.home.MicroBlogLogic;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.ui.base.MyImageGetter;
import com.telreza.basic.android.ui.bbs.face.GridAdapter;
import com.telreza.basic.android.ui.bbs.home.HomeTab;
import com.telreza.basic.android.util.ImageUtil_01;
import org.json.JSONObject;
import com.telreza.basic.android.util.PatternUtil;
import com.telreza.basic.android.util.Util;

import dalvik.system.VMRuntime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MicroBlogActivity extends AppActivity implements OnClickListener,
		RecognizerDialogListener {
	/**
	 * Size of the chosen image in KB, shown on the original-upload button and checked against 5000
	 * there. Gallery picks take it from cursor column 2; camera shots take it from the byte
	 * length.
	 */
	int begin;
	File tempfile;
	private GridView gridview;
	private GridAdapter adapter;
	private MyImageGetter imageGetter;
	private EditText contentText;
	private Button submitButton;
	private String contentT;
	AlertDialog alertDialog;
	AlertDialog pageDialog;
	private ImageView captureImageView;
	private ImageView pictureImageView;
	private ImageView chatImageView;
	private ImageView yuyinImageView;
	/**
	 * True while a post request is in flight. Set in doFinishButtonAction and cleared by the
	 * handlers' reply and error branches.
	 */
	private boolean isSendingReq;
	Bitmap myBitmap;
	Uri photoUri;
	Uri uri;
	

	private RecognizerDialog iatDialog;//讯飞语音	
	
	// 路径
	String imagePath;
	String imgPath;

	String aid;
  /**
   * Lets a post go out with empty text, and makes doFinishButtonAction add the "#分享图片#" prefix.
   * Set as soon as an upload is started, before any reply arrives.
   */
  private boolean hasImage = false;
	/**
	 * Gets one cookie value for the upload URL each time uploadHandler receives code 100.
	 */
	private List<String> aidStrings = new ArrayList<String>();
	/**
	 * For code 100, msg.obj must be a decimal string. 0 clears FusionField.imageId, switches the
	 * home tab and closes the activity; -1 to -6 each show their own toast, and any other number
	 * does nothing. Codes 300, 303 and 304 clear isSendingReq, and every other code also closes
	 * the progress dialog.
	 */
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			Log.i("MicroBlogActivity", msg.what + ":" + msg.obj);
			switch (what) {
			case 100:
				String temp = (String) object;
				int result = Integer.parseInt(temp);
				if (result == 0) {
					LogicFace.getInstance().showToast(R.string.micro_01);
					FusionField.imageId = "";
					HomeTab.yineiRadioGroup.check(R.id.tab_yinei_shouye);
					MicroBlogActivity.this.finish();
				} else if (result == -1) {
					LogicFace.getInstance().showToast(R.string.micro_02);
				} else if (result == -2) {
					LogicFace.getInstance().showToast(R.string.micro_03);
				} else if (result == -3) {
					LogicFace.getInstance().showToast(R.string.micro_04);
				} else if (result == -4) {
					LogicFace.getInstance().showToast(R.string.micro_05);
				} else if (result == -5) {
					LogicFace.getInstance().showToast(R.string.micro_06);
				} else if (result == -6) {
					LogicFace.getInstance().showToast(R.string.micro_07);
				}
				break;
			case 300:
				isSendingReq = false;
				MicroBlogLogic.getInstance().handleResponse(object, what);
				break;
			case 303:
				isSendingReq = false;
        Toast.makeText(MicroBlogActivity.this, "网络错误,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 304:
				isSendingReq = false;
        Toast.makeText(MicroBlogActivity.this, "网络错误,请重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				isSendingReq = false;
				MicroBlogLogic.getInstance().closeProgressDialog();
        Toast.makeText(MicroBlogActivity.this, "发送失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
  /**
   * Code 100 marks an image as attached and records the upload cookie. Codes 300, 303 and 304 pass
   * the message and this handler to handlerUploadFile. Any other code only closes the progress
   * dialog.
   */
  private Handler uploadHandler = new Handler() {

    public void handleMessage(android.os.Message msg) {

      CookieManager cookieManager = CookieManager.getInstance();

      int what = msg.what;
      Object object = msg.obj;
      switch (what) {
        case 100:
          hasImage = true;
          aidStrings.add(cookieManager.getCookie("http://touch.yinei.example/index.php/speak/upload"));
          LogicFace.getInstance().showToast(R.string.micro_01);
          break;
        case 300:
        case 303:
        case 304:
          isSendingReq = false;
          MicroBlogLogic.getInstance().handlerUploadFile(object, what, this);
          break;
        default:
          MicroBlogLogic.getInstance().closeProgressDialog();
          break;
      }
      super.handleMessage(msg);
    }

  };
	/**
	 * Handles post replies. In code 300, msg.obj must be a JSONObject. optInt gives 0 when "re" is
	 * missing, and 0 falls into the default case with no toast.
	 */
	private Handler postHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 300:
				isSendingReq = false;
				MicroBlogLogic.getInstance().closeProgressDialog();
				int result = ((JSONObject) msg.obj).optInt("re");
				switch (result) {
				case -3:
					LogicFace.getInstance().showToast(R.string.micro_08);
					break;
				case -2:
					LogicFace.getInstance().showToast(R.string.micro_03);
					break;
				case -1:
					LogicFace.getInstance().showToast(R.string.micro_02);
					break;
				case 1:
					LogicFace.getInstance().showToast(R.string.micro_01);
					FusionField.imageId = "";
					// Checking a RadioGroup button that is already checked does not notify its
					// listener, so the home page is reloaded directly in that case.
					if (HomeTab.yineiRadioGroup.getCheckedRadioButtonId() == R.id.tab_yinei_shouye) {
						HomeTab.webView.reload();
					} else {
						HomeTab.yineiRadioGroup.check(R.id.tab_yinei_shouye);
					}
					MicroBlogActivity.this.finish();
					break;

				default:
					break;
				}
				break;
			case 303:
				isSendingReq = false;
				MicroBlogLogic.getInstance().closeProgressDialog();
				LogicFace.getInstance().showToast(R.string.net_error);
				break;
			case 304:
				isSendingReq = false;
				MicroBlogLogic.getInstance().closeProgressDialog();
				LogicFace.getInstance().showToast(R.string.net_error);
				break;
			default:
				MicroBlogLogic.getInstance().closeProgressDialog();
				isSendingReq = false;
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Activity", "---------->onCreate");
		Log.i("start imagePath", "------------>" + imagePath);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.micrblog_post);
		VMRuntime.getRuntime().setMinimumHeapSize(2 * (1024 * 1024));
		// Registered before any send so that post replies have a handler to reach.
		MicroBlogLogic.getInstance().registerHandler(postHandler);
		MicroBlogLogic.getInstance().initProgressDialog();
		this.contentText = (EditText) findViewById(R.id.editText_post_infocontent);
		this.captureImageView = (ImageView) findViewById(R.id.imageView_photo);
		this.pictureImageView = (ImageView) findViewById(R.id.imageView_camera);
		this.chatImageView = (ImageView) findViewById(R.id.imageView_chat);
		this.yuyinImageView = (ImageView) findViewById(R.id.imageView_yuyin);
		captureImageView.setOnClickListener(this);
		pictureImageView.setOnClickListener(this);
		chatImageView.setOnClickListener(this);
		yuyinImageView.setOnClickListener(this);
		this.imageGetter = new MyImageGetter(this);
		// Built once; each emoticon dialog made in onClick reuses it.
		this.adapter = new GridAdapter(this, false, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_chat:
			// pageDialog doubles as an open flag. Choosing an emoticon or tapping again dismisses
			// it and sets it to null, so the next tap builds a fresh dialog.
			if (pageDialog == null) {
				pageDialog = new AlertDialog.Builder(this).create();
				gridview = new GridView(this);
				gridview.setAdapter(adapter);
				gridview.setColumnWidth(35);
				// -1 is GridView.AUTO_FIT: as many 35-pixel columns as fit, then stretched.
				gridview.setNumColumns(-1);
				gridview.setVerticalSpacing(5);
				gridview.setHorizontalSpacing(5);
				gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gridview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1,
							int pos, long arg3) {
						// Html.fromHtml asks imageGetter for the drawable behind the key, so the
						// inserted text holds an image span. Html.toHtml turns it back into an img
						// tag in doFinishButtonAction.
						CharSequence cs = Html.fromHtml("<img src='"
								+ adapter.getItem(pos).getKey() + "' />",
								imageGetter, null);
						contentText.getText().append(cs);
						pageDialog.dismiss();
						pageDialog = null;
					}
				});
				pageDialog.setView(gridview);
				pageDialog.show();
			} else {
				pageDialog.dismiss();
				pageDialog = null;
			}
			break;
		case R.id.imageView_photo:
			startPicture();
			break;
		case R.id.imageView_camera:
			startCamera();
			break;
		// After startYuyin, control falls through into default, which only breaks.
		case R.id.imageView_yuyin:	
			startYuyin();
		default:
			break;
      
    }
	}
	//讯飞语音识别,语音转换成文字
		private void startYuyin() {
			// 创建RecognizerDialog对象
	        iatDialog = new RecognizerDialog(this, "appid="+ getString(R.string.xunfei_app_id));
			// 设置RecognizerDialog监听器
	        iatDialog.setListener(this);
	        
	        // 设置参数
			String engine = getString(R.string.preference_default_iat_engine);
			// Engine name comes from a string resource; audio is sampled at 16 kHz. Recognised
			// text arrives in onResults.
			iatDialog.setEngine(engine, null, null);
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
				iatDialog.show();
	
		}
		

	/**
	 * 照相模块
	 */
	public void startCamera() {
		String state = Environment.getExternalStorageState();
		Log.i("sdcard state", "--------------->" + state);
		Log.i("ok", "------------->" + Environment.MEDIA_MOUNTED);
		// The photo is written to external storage, so without a mounted card no capture is
		// started.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File DatalDir = Environment.getExternalStorageDirectory();
			File myDir = new File(DatalDir, "/DCIM/Camera");

			myDir.mkdirs();
			String mDirectoryname = DatalDir.toString() + "/DCIM/Camera";

			// 时间+后缀名
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-hhmmss",
					Locale.SIMPLIFIED_CHINESE);
			String imgName = sdf.format(new Date());
			imgName = imgName + ".jpg";
			tempfile = new File(mDirectoryname, imgName);
			// Removes a file with the same timestamp name so the camera writes a fresh one.
			if (tempfile.isFile()) {
				tempfile.delete();
			}

			Uri uri = Uri.fromFile(tempfile);
			// Kept in a field, and saved in onSaveInstanceState, because the camera branch of
			// onActivityResult reads the photo from this path, not from the result intent.
			imagePath = mDirectoryname + "/" + imgName;
			Log.i("picurl", "------------------------------->" + mDirectoryname
					+ "/" + imgName);
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 指定输出路径
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(LogicFace.currentActivity, "无sd卡", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * 选图
	 */
	public void startPicture() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// Request code 0 sends the pick to the gallery branch of onActivityResult. If no app
			// can handle the intent, the exception is swallowed and nothing happens.
			startActivityForResult(intent, 0);
		} catch (Exception e) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode:请求相册的requestCode为0;相机为1
		if (resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			if (requestCode == 0) {

				try {
					// 获得从相册传过来的图片URI
					Uri uri = data.getData();
					Log.v("uri_xiangce", "" + uri);

					// Columns are read by position: 1 as path, 2 as size in bytes, 3 as name. This
					// relies on the provider's column order.
					Cursor cursor = resolver.query(uri, null, null, null, null);// 根据Uri从数据库中找
					cursor.moveToFirst();
					cursor.getString(0);// 获得用户选择的图片的索引值
					imgPath = cursor.getString(1);// 获得图片存放的路径
					Log.v("imagpath", "" + imgPath);
					String imgSize = cursor.getString(2);// 获得图片大小
					// Size in bytes divided by 1024 with integer division; for example, 2,048,000
					// gives 2000.
					begin = Integer.parseInt(imgSize) / (1024);
					Log.v("imgSize", "" + imgSize);
					String imgName = cursor.getString(3);// 获得图片的文件名称
					Log.v("imgName", "" + imgName);
					InputStream in = null;
					in = resolver.openInputStream(uri);
					byte[] data1 = getBytes(in);

					// A widthRatio above 1 leads to the choice dialog with a JPEG re-encoding of
					// the returned bitmap. A ratio of 1 or less uploads the original bytes at
					// once. A null map uploads nothing.
					Map<String, Object> map = ImageUtil_01.getSizedBitmap(300,
							data1);
					if (map != null) {
						int widthRatio = Integer.parseInt(String.valueOf(map
								.get("widthRatio")));
						if (widthRatio > 1) {
							ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
							Bitmap bitmap = (Bitmap) map.get("bmp");
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									baos2);
							byte[] data2 = baos2.toByteArray();
							showMyDialog(data1, data2);
							// The bitmap is no longer needed once its JPEG bytes are in data2, so
							// its pixel memory is freed here.
							bitmap.recycle();

						} else {
							// 上传
							MicroBlogLogic.getInstance().sendAttachment(data1,
									uploadHandler);
							hasImage = true;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 1) {
				Log.i("result imagePath", "------------------>" + imagePath);
				if (imagePath != null) {
					// 根据摄的照片创建本地图片文件
					File file = new File(imagePath);

					try {
						InputStream in = null;
						in = new FileInputStream(file);

						byte[] data1 = getBytes(in);

						Map<String, Object> map = ImageUtil_01.getSizedBitmap(
								300, data1);
						if (map != null) {
							int widthRatio = Integer.parseInt(String.valueOf(map
									.get("widthRatio")));

							if (widthRatio > 1) {
								ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
								Bitmap bitmap = (Bitmap) map.get("bmp");
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
										baos2);
								byte[] data2 = baos2.toByteArray();
								// The camera branch has no cursor, so the KB size is taken from
								// the file bytes; for example, 3,145,728 bytes gives 3072.
								begin = data1.length / 1024;
								showMyDialog(data1, data2);
								bitmap.recycle();

							} else {
								// 上传
								MicroBlogLogic.getInstance().sendAttachment(
										data1, uploadHandler);
								hasImage = true;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Reached when imagePath is null, for example after the activity was rebuilt
					// without saved state.
					Toast.makeText(MicroBlogActivity.this, "拍照失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 字符串中的unicode码转中文
	public static String UnicodeToGBK2(String str) {
		// Decodes decimal character references such as "&#20013;" back into characters. Splitting
		// on ';' removes every semicolon, so those that do not end a reference are put back. For
		// example, "a&#20013;b" splits into "a&#20013" and "b", and the result is "a", then the
		// character with code 20013, then "b".
		String[] k = str.split(";", -1);
		String rs = "";
		for (int i = 0; i < k.length; i++) {
			int strIndex = k[i].indexOf("&#");
			String newstr = k[i];
			if (strIndex > -1) {
				// Text before "&#" is copied unchanged, and only the rest is treated as a
				// reference.
				if (strIndex > 0) {
					String kstr = newstr.substring(0, strIndex);
					rs += kstr;
					newstr = newstr.substring(strIndex);
				}
				int m = 0;
				// What follows "&#" must be plain decimal digits. Hex references such as "&#x4e2d"
				// or trailing text make parseInt throw.
				m = Integer.parseInt(newstr.replace("&#", ""));
				char c = (char) m;
				rs += c;
			} else {
				rs += k[i];
				// The semicolon is put back only between pieces. Because split was called with -1,
				// a trailing ";" gives an empty last piece, so "a;" becomes "a" plus "" and then
				// rebuilds to "a;".
				if (i < k.length - 1) {
					rs += ";";
				}
			}
		}
		return rs;
	}

	public static String FilterHtml(String Html) {
		// 去除除br和img以外的html标记
		Html = Html.replaceAll("<(?!br|img)[^>]+>", "").trim();
		return UnicodeToGBK2(Html);
	}

	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		// Only the finish button stays visible, and it triggers doFinishButtonAction.
		loginButton.setVisibility(View.GONE);
		iButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		finishButton.setVisibility(View.VISIBLE);
		titleView.setText("微博");
	}

	public void showMyDialog(final byte[] b1, final byte[] b2) {
		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.mydialog, (ViewGroup) this
				.findViewById(R.id.madialogs));
		final Button btn1 = (Button) view.findViewById(R.id.button1);
		final Button btn2 = (Button) view.findViewById(R.id.button2);
		final Button btn3 = (Button) view.findViewById(R.id.button3);
		// Integer KB sizes for the two button labels; for example, a 153,600-byte compressed copy
		// shows 150KB.
		int end = b2.length / (1024);
		Log.d("=========dialog=============>>", begin + "*****" + end);
		btn1.setText("压缩上传(" + end + "KB)");
		btn2.setText("原图上传(" + begin + "KB)");
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MicroBlogLogic.getInstance().sendAttachment(b2, uploadHandler);
				alertDialog.dismiss();
				hasImage = true;
			}
		});
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The original is refused above 5000 KB, and the dialog closes with a toast.
				if (begin > 5000) {
					alertDialog.dismiss();
					Toast.makeText(
							MicroBlogActivity.this,
							getResources()
									.getString(R.string.bbs_pic_upload_limit),
							Toast.LENGTH_LONG).show();
				} else {
					hasImage = true;
					MicroBlogLogic.getInstance().sendAttachment(b1,
							uploadHandler);
					alertDialog.dismiss();
				}
			}
		});
		btn3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setView(view);
		alertDialog = adb.create();
		alertDialog.show();
	}

	public void alertDialogDimiss() {

	}

	/**
	 * Reads in 1024-byte chunks until read returns -1; for example, 2500 bytes arrive as 1024,
	 * 1024 and 452. Both streams are closed on success.
	 */
	public byte[] getBytes(InputStream in) throws IOException {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = in.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data1 = outStream.toByteArray();
		outStream.close();
		in.close();
		Log.d("data.length===========>>", "" + data1.length / 1024);
		return data1;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The activity may be destroyed while the camera app is in front. Restoring the path lets
		// the camera branch of onActivityResult still find the file.
		outState.putString("imagePath", imagePath);
		Log.i("activity", "---------------->onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		imagePath = savedInstanceState.getString("imagePath");
		Log.i("activity", "---------------->onRestoreInstanceState");
		Log.i("restore imagePath", "---------------->" + imagePath);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("Activity", "---------->onStop");
		Log.i("stop imagePath", "------------>" + imagePath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("Activity", "---------->onDestroy");
		Log.i("destroy imagePath", "------------>" + imagePath);
	}

	@Override
	protected void doFinishButtonAction() {
		// The progress dialog is set up again on every press, before the login check.
		MicroBlogLogic.getInstance().initProgressDialog();
		CookieManager manager = CookieManager.getInstance();
		String cookie = manager.getCookie("http://touch.yinei.example/");
		// Requires a "user_auth" cookie for the site. Without it the method returns early and does
		// not reach super.doFinishButtonAction.
		if (cookie == null || !cookie.contains("user_auth")) {
			LogicFace.getInstance().showToast(R.string.yinei_not_login);
			return;
		}
		contentT = contentText.getText().toString();
		// The spans are turned into HTML, face image tags are converted, and FilterHtml then
		// strips other tags and decodes character references.
		contentT = Html.toHtml(contentText.getText());
		contentT = Util.parseFaceImgStr(contentT);
		contentT = FilterHtml(contentT);
		// The length is measured after filtering, so kept tags such as <br> count toward the 140
		// limit.
		int contentTLength = PatternUtil.chineseLength(contentT);
	    System.out.println("字数统计"+contentTLength);
		
		// A post is accepted when an image was uploaded, or when the text is non-empty after
		// "&nbsp" is removed.
		if (hasImage || !"".equals(contentT) && !((contentT.replaceAll("&nbsp", "")).equals(""))) {
			if (contentTLength > 140) {
				FusionException.showDialog(this, R.string.enter_Length_long);// 超过140 给提示超出字数
			} else if (!isSendingReq) {
				isSendingReq = true;
				if(hasImage){
					// The prefix can push the text past 140, so the length is checked again before
					// sending.
					contentT="#分享图片#"+contentT;
					if (PatternUtil.chineseLength(contentT) > 140) {
						isSendingReq = false;
						FusionException.showDialog(this, R.string.enter_Length_long);// 超过140 给提示超出字数
					} else {
						MicroBlogLogic.getInstance().sendMicroBlog(contentT, aid);
					}
				}else{
					MicroBlogLogic.getInstance().sendMicroBlog(contentT, aid);
				}
			}
		} else {

			System.out.println("123456789++++++++++++++++");
			 FusionException.showDialog(this,R.string.microblog_enter_content);
			contentText.requestFocus();
		}
		// Runs after every path except the not-logged-in return.
		super.doFinishButtonAction();
	}

	@Override
	public void onEnd(SpeechError speecherror) {
		
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		contentText.append(builder);
		contentText.setSelection(contentText.length());
		
	}

}
