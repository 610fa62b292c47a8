/*
 * Runs the forum post editor, which takes a title, a category and content made of typed text,
 * emoji inserted as img HTML, speech-recognition text and uploaded images. onCreate fills the
 * category spinner from the current forum info, chosen by the "from" extra. A picked or captured
 * image is read into bytes in onActivityResult. Large images go through showMyDialog to choose
 * compressed or original upload, and the rest upload directly. uploadHandler stores each returned
 * aid and sets hasImage. doFinishButtonAction validates and cleans the content, appends a footer
 * and submits through BBSPostLogic with submitHandler; isSendingReq blocks a second submit until a
 * failure code clears it.
 */
package com.telreza.basic.android.ui.bbs.post;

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
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.telreza.basic.android.logic.bbs.BBSPostLogic;
import com.telreza.basic.android.logic.bbs.home.BBSGroupLogic;
import com.telreza.basic.android.logic.model.bbshome.ForumPostInfo;
import com.telreza.basic.android.logic.model.bbshome.ForumTagInfo;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.ui.base.MyImageGetter;
import android.widget.ViewFlipper;
import com.telreza.basic.android.ui.bbs.face.GridAdapter;
import com.telreza.basic.android.util.ImageUtil_01;
import com.telreza.basic.android.util.Menutucker;
import com.telreza.basic.android.util.Util;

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

/**
 * 论坛发帖
 */
public class BBSPostActivity extends AppActivity implements View.OnClickListener, GestureDetector.OnGestureListener,
		View.OnTouchListener, RecognizerDialogListener {
	private final String TAG = "===BBSPostActivity===";

	/**
	 * Fling thresholds for onFling, in pixels and pixels per second; they are tiny, so nearly any
	 * horizontal swipe over the emoji grid turns the page.
	 */
	private static final int FLING_MIN_DISTANCE = 5;
	private static final int FLING_MIN_VELOCITY = 10;
	/**
	 * Fed by onTouch, which each emoji GridView uses as its touch listener.
	 */
	private GestureDetector mGestureDetector;

	/**
	 * 1 for a main-board post, 2 for a sub-group post, read from the intent; it picks the forum
	 * info that supplies categories, and only 1 broadcasts "bbs_refresh" on success.
	 */
	private int from = 1;

	/*
	 * 相册选中图片
	 */
	Uri uri;
	String imgPath;// 相册获取图片地址
	String aid; // 每张图片返回的aid
	/**
	 * Grows by one id per successful upload and is sent with the post in both submit branches.
	 */
	private List<String> aidStrings = new ArrayList<String>();/*
														 * 上传的图片返回的aid集合
														 */
	Bitmap myBitmap;
	/**
	 * Set from cursor column 2 on the gallery path and from the byte length on the camera path;
	 * showMyDialog shows it and refuses original upload above 5000.
	 */
	int begin; // 原图大小(KB)
	Uri photoUri;
	AlertDialog alertDialog;

	/**
	 * Set true by the first successful upload; it relaxes the content checks and adds the image
	 * tag prefix on submit.
	 */
	private boolean hasImage = false;

	/**
	 * Receives results of the post submission; uploadHandler below is registered before each
	 * sendAttachment call.
	 */
	private Handler submitHandler;
	private Handler uploadHandler;

	private EditText contentText;
	private ImageView captureImageView;// 图库
	private ImageView cameraImageView;// 照相机
	private ImageView chatImageView;
	private MyImageGetter imageGetter;
	private EditText titleText;
	private String titleT;
	private String contentT;
	private Button submitButton;
	private ViewFlipper viewFlipper;
	private ImageView page01;
	private ImageView page02;
	private ImageView page03;
	private ImageView yuyinImageView;
	private String typeId;

	/**
	 * Guards doFinishButtonAction against double submission; in the shown handlers it is cleared
	 * only on codes 300, 303 and 304.
	 */
	private boolean isSendingReq;
	private LinearLayout typesLinear;

	/**
	 * Parallel to type_ids: the spinner position indexes both lists, so they must always be filled
	 * together in the same order.
	 */
	private ArrayList<String> type_list;// 发帖分类名
	private ArrayList<String> type_ids;// 发帖分类id

	/**
	 * Current emoji page, kept within 0..2 to match the three grids added to the flipper.
	 */
	private int pageIndxe = 0;

	private File tempfile; // 获取照片file
	/**
	 * Stored when the camera starts and read back in onActivityResult for request code 1.
	 */
	private String imagePath; // 获取照片path

	public BBSPostActivity() {
		// The no-argument Handler binds to the Looper of the constructing thread, which for an
		// Activity is the main thread, so these callbacks may touch views.
		submitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				Object object = msg.obj;

				switch (what) {
				case 300: // 网络失败
				case 303: // 超时
				case 304: // 失败
					// Clearing the flag lets the user tap submit again after a network error,
					// timeout or failure.
					isSendingReq = false;
					BBSPostLogic.getInstance().handlePostMessage(object, what, this);
					break;
				case 666666: // 成功
					// Only main-board posts tell listeners to refresh; sub-group posts broadcast
					// nothing here.
					if (from == 1) {
						sendBroadcast(new Intent("bbs_refresh"));
					}
					break;
				case 100: // dismiss progressdialog
					BBSPostLogic.getInstance().closeProgressDialog();
					break;
				case 555: // 禁止发帖
					Toast.makeText(BBSPostActivity.this, getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT)
							.show();
					break;
				}

				super.handleMessage(msg);
			}
		};
		uploadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				Object object = msg.obj;

				switch (what) {
				case 300: // 网络失败
				case 303: // 超时
				case 304: // 失败
					isSendingReq = false;
					BBSPostLogic.getInstance().handleUploadMessage(object, what, this);
					break;
				case 100: // upload success
					// On success the message object carries the attachment id as a String.
					aid = (String) object;
					aidStrings.add(aid);
					hasImage = true;
					BBSPostLogic.getInstance().closeProgressDialog();
					break;
				case 555: // 禁止发帖
					BBSPostLogic.getInstance().closeProgressDialog();
					Toast.makeText(BBSPostActivity.this, getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT)
							.show();
					break;
				// Any other code still closes the progress dialog so it is not left on screen.
				default:
					BBSPostLogic.getInstance().closeProgressDialog();
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.bbs_post);

		// 初始化发帖进度条
		BBSPostLogic.getInstance().initProgressDialog();

		Intent intent = getIntent();
		from = intent.getIntExtra("from", 1);
		intent.getStringExtra("fid");
		// Initial category id, replaced by the spinner listener once an item is selected.
		typeId = intent.getStringExtra("typeId");

		titleText = (EditText) findViewById(R.id.editText_post_infotitle);

		contentText = (EditText) findViewById(R.id.editText_post_infocontent);

		captureImageView = (ImageView) findViewById(R.id.imageView_photo);

		cameraImageView = (ImageView) findViewById(R.id.imageView_camera);

		chatImageView = (ImageView) findViewById(R.id.imageView_chat);

		yuyinImageView = (ImageView) findViewById(R.id.imageView_yuyin);

		captureImageView.setOnClickListener(this);
		cameraImageView.setOnClickListener(this);
		chatImageView.setOnClickListener(this);
		yuyinImageView.setOnClickListener(this);

		imageGetter = new MyImageGetter(this);

		mGestureDetector = new GestureDetector(this); // 手势

		Spinner sp = (Spinner) findViewById(R.id.sp);

		type_list = new ArrayList<String>();
		type_ids = new ArrayList<String>();

		// If the forum info is null, both lists stay empty, the spinner has no items and typeId
		// keeps the intent value.
		if (from == 1) { // 主版发帖
			ForumPostInfo newCurForum = BBSGroupLogic.getInstance().getCurForumInfoForParent();
			if (newCurForum != null) {
				List<ForumTagInfo> types = newCurForum.types;

				if (types != null && types.size() > 0) {
					for (int i = 0; i < types.size(); i++) {
						ForumTagInfo info = types.get(i);
						type_list.add(info.tab_tag);
						type_ids.add(info.tab_id);
					}
				} else {
					// A single placeholder entry with an empty id keeps the spinner non-empty, so
					// selection yields typeId "" instead of no value.
					type_list.add("该板块没有分类");
					type_ids.add("");
				}
			}
		} else if (from == 2) { // 分组（二级）发帖
			ForumPostInfo curForum = BBSGroupLogic.getInstance().getCurForumInfoForSub();
			if (curForum != null) {
				List<ForumTagInfo> types = curForum.types;
				if (types != null && types.size() > 0) {
					for (int i = 0; i < types.size(); i++) {
						ForumTagInfo info = types.get(i);
						type_list.add(info.tab_tag);
						type_ids.add(info.tab_id);
					}
				} else {
					type_list.add("该板块没有分类");
					type_ids.add("");
				}
			}
		}

		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Log.i(TAG, "pos=" + pos);
				typeId = type_ids.get(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, type_list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp.setAdapter(adapter);

		sp.setPrompt(getResources().getText(R.string.post_typeid));
	} // end onCreate()

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {

		case R.id.imageView_chat: // 表情
			// pageDialog toggles: null means build and show the emoji picker, otherwise close it.
			if (pageDialog == null) {
				pageDialog = new AlertDialog.Builder(this).create();
				View root = View.inflate(this, R.layout.face, null);
				viewFlipper = (ViewFlipper) root.findViewById(R.id.myFlipper);

				page01 = (ImageView) root.findViewById(R.id.page01);
				page02 = (ImageView) root.findViewById(R.id.page02);
				page03 = (ImageView) root.findViewById(R.id.page03);

				// The flipper is rebuilt and shows its first child, so the page index and
				// indicators restart at 0.
				pageIndxe = 0;

				loadGrid(0);

				viewFlipper.removeAllViews();
				// Three pages, each a GridAdapter given its page index i.
				for (int i = 0; i < 3; i++) {
					GridView gridview = new GridView(this);
					final GridAdapter adapter = new GridAdapter(this, true, i);
					gridview.setAdapter(adapter);
					gridview.setColumnWidth(50);
					gridview.setNumColumns(GridView.AUTO_FIT);
					gridview.setVerticalSpacing(10);
					gridview.setHorizontalSpacing(10);
					gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					gridview.setFocusable(false);
					// Routes touches to the gesture detector so horizontal swipes flip pages.
					gridview.setOnTouchListener(this);

					gridview.setLongClickable(true);

					gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int pos, long itemId) {
							// Builds an img tag from the item key; imageGetter supplies the
							// drawable, so the EditText shows the emoji as an image span.
							// Util.parseFaceImgStr later processes the content on submit.
							CharSequence b = Html.fromHtml("<img src='" + adapter.getItem(pos).getKey()
									+ "' />", imageGetter, null);
							contentText.getText().append(b);
							// Dismissing and nulling makes the next emoji button tap build a fresh
							// dialog.
							pageDialog.dismiss();
							pageDialog = null;
						}
					});

					viewFlipper.addView(gridview);
				}
				pageDialog.setView(root);
				pageDialog.show();
			} else {
				pageDialog.dismiss();
				pageDialog = null;
			}

			break;

		case R.id.imageView_photo: // 图库
			startPicture();
			break;

		case R.id.imageView_camera: // 照相机
			startCamera();
			break;

		case R.id.imageView_yuyin:// 语音
			startYuyin();
			break;
		}
	}// end onclick()

	@Override
	protected void initTitleButton() {
		super.initTitleButton();

		// The only visible title button is finish, which acts as the submit button here.
		loginButton.setVisibility(View.GONE);
		iButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		finishButton.setVisibility(View.VISIBLE);

		titleView.setText(R.string.post_title);
	}// end initTitleButton()

	// 点击右上角提交按钮
	@Override
	protected void doFinishButtonAction() {
		// 首先获取到title和content
		titleT = titleText.getText().toString();
		// All spaces are removed, so a title of only spaces counts as empty below.
		titleT = titleT.replaceAll(" ", "");
		contentT = contentText.getText().toString();
		// Rejects content that is empty after removing spaces, before any parsing; newlines are
		// stripped only in the later check.
		if (contentT == null || "".equals(contentT.replace(" ", ""))) {// 发帖内容不能为空
			Toast.makeText(this, "发帖内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Order matters: emoji spans are converted first, then FilterHtml strips tags other than
		// br/img and decodes numeric references, then the listed entity strings are removed.
		contentT = Util.parseFaceImgStr(contentT);

		// 解析HTML
		contentT = FilterHtml(contentT);
		// "&amp;" survives FilterHtml because it has no "&#", so it is removed here: "a&amp;b"
		// becomes "ab".
		contentT = contentT.replaceAll("&#163;", "").replaceAll("&amp;", "").replaceAll("&#169;", "")
				.replaceAll("&#8364;", "").replaceAll("&#174;", "");
		String sendFromStr = "";

		// Checks run in order and only the first failing one shows a dialog.
		if ("".equals(titleT)) {
			// 没有标题
			FusionException.showDialog(this, R.string.enter_title);
			titleText.requestFocus();
		} else if (!hasImage && contentText.getText().toString().replaceAll(" ", "").replaceAll("\n", "").equals("")) {
			// 没有内容
			FusionException.showDialog(this, R.string.enter_content);
			// Without an image, the raw text must hold something besides spaces and newlines.
			contentText.requestFocus();
		} else if (!hasImage && ("".equals(contentT) || contentT.length() < 10)) {
			// 内容少于10个字
			FusionException.showDialog(this, R.string.bbs_post_length);
			// Without an image, the processed content must be at least 10 characters before the
			// footer is added: "hello" (5) shows bbs_post_length, while the same text with an
			// uploaded image passes.
			contentText.requestFocus();
		} else if (!isSendingReq) {
			// Set before sending so repeated taps do nothing until a failure code resets it.
			isSendingReq = true;
			// 发送主题、内容、版块id、图片等相关信息——》异步处理

			if (hasImage) {
				String imgStr = "#分享图片#";
				BBSPostLogic.getInstance().registerBBSPostHandler(submitHandler);

				sendFromStr = "\n--------------------\n此消息发自android版示例社区";
				contentT = contentT + sendFromStr;
				// The image tag is prefixed after the footer is appended, giving tag + content +
				// footer.
				contentT = imgStr + contentT;
				// The board id comes from FusionField.fid and the category from typeId; the
				// collected attachment ids go along in both branches.
				BBSPostLogic.getInstance().sendPostData(FusionField.fid, typeId, titleT, contentT, aidStrings,
						submitHandler);
			} else {
				sendFromStr = "\n--------------------\n此消息发自android版示例社区";
				contentT = contentT + sendFromStr;
				BBSPostLogic.getInstance().registerBBSPostHandler(submitHandler);
				BBSPostLogic.getInstance().sendPostData(FusionField.fid, typeId, titleT, contentT, aidStrings,
						submitHandler);
			}
		} // end if(isSendingReq)
		// Runs on every path, including after a validation dialog or while a request is pending.
		super.doFinishButtonAction();
	}// end doFinishButtonAction()

	private RecognizerDialog iatDialog;

	// 开始语音，使用RecognizerDialog进行语音识别
	private void startYuyin() {
		// The recognizer app id comes from a string resource; results arrive in onResults because
		// the activity is the listener.
		iatDialog = new RecognizerDialog(BBSPostActivity.this, "appid=" + getString(R.string.xunfei_app_id));
		iatDialog.setListener(this);
		// 设置语音识别的引擎
		String engine = getString(R.string.preference_default_iat_engine);
		iatDialog.setEngine(engine, null, null);
		// Records at a 16 kHz sample rate.
		iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);

		iatDialog.show();
	}

	// 点击手机中的拍照按钮开始操作
	public void startCamera() {
		// The camera is started only when external storage is mounted; otherwise a toast is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 有sd卡

			// 建立系统文件夹，如果存在，跳过
			File sdcardtempFile = Environment.getExternalStorageDirectory();
			File file = new File(sdcardtempFile, "/DCIM/Camera");
			// mkdirs does nothing if the folder already exists.
			file.mkdirs();
			String mDirectoryname = sdcardtempFile.toString() + "/DCIM/Camera";
			// 文件名格式：系统时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-hhmmss", Locale.SIMPLIFIED_CHINESE);
			String mFileName = sdf.format(new Date()) + ".jpg";

			tempfile = new File(mDirectoryname, mFileName);
			// Deletes an existing file with the same name so the camera writes a new one.
			if (tempfile.isFile()) {
				tempfile.delete();
			}

			Uri uri = Uri.fromFile(tempfile);
			// Kept in a field because the result arrives later in onActivityResult.
			imagePath = mDirectoryname + "/" + mFileName;
			// 开启系统照相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Request code 1 marks the camera in onActivityResult; the gallery uses 0.
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(LogicFace.currentActivity, "无sd卡", Toast.LENGTH_SHORT).show();
		}
	}

	// 点击手机中的相册按钮开始操作
	public void startPicture() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// Request code 0 marks a gallery pick.
			startActivityForResult(intent, 0);
		} catch (Exception e) {
		}
	}

	AlertDialog pageDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; cancelled or failed picks do nothing.
		if (resultCode == -1) {
			ContentResolver resolver = getContentResolver();
			if (requestCode == 0) { // 相册返回
				try {
					Uri uri = data.getData();
					Log.v("uri_xiangce", "" + uri);

					// Columns are read by position, so this relies on column 1 holding the path, 2
					// the size in bytes and 3 the name.
					Cursor cursor = resolver.query(uri, null, null, null, null);
					cursor.moveToFirst();
					cursor.getString(0);
					imgPath = cursor.getString(1);// 图片地址
					Log.v("imagpath", "" + imgPath);
					String imgSize = cursor.getString(2); // 图片size
					// Integer KB, e.g. 2,560,000 bytes gives 2500.
					begin = Integer.parseInt(imgSize) / 1024; // 原图KB
					Log.v("imgSize", "" + imgSize);
					String imgName = cursor.getString(3);// 图片名字
					Log.v("imgName", "" + imgName);

					InputStream in = resolver.openInputStream(uri);
					byte[] data_img = this.getBytes(in);

					// A widthRatio above 1 offers the compressed-or-original choice; otherwise the
					// original bytes upload at once, and a null map uploads nothing.
					Map<String, Object> outBufMap = ImageUtil_01.getSizedBitmap(300, data_img);
					if (outBufMap != null) {
						int ratio = Integer.parseInt(String.valueOf(outBufMap.get("widthRatio")));
						if (ratio > 1) {
							ByteArrayOutputStream outBos = new ByteArrayOutputStream();
							Bitmap bmp = (Bitmap) outBufMap.get("bmp");
							// Re-encodes the sized bitmap as JPEG at quality 100; its byte count
							// is the compressed size shown in the dialog.
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, outBos);
							byte[] out_data = outBos.toByteArray();

							showMyDialog(data_img, out_data);

						} else {

							BBSPostLogic.getInstance().registerBBSPostHandler(uploadHandler);
							BBSPostLogic.getInstance().sendAttachment(data_img);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} // end if(requestCode == 0)

			else if (requestCode == 1) { // 拍照返回
				// Null when no camera capture was started in this instance.
				if (imagePath != null) {
					File imgFile = new File(imagePath);

					try {
						InputStream in1 = new FileInputStream(imgFile);
						byte[] data_img1 = this.getBytes(in1);

						// 生成bitmap，得到压缩后的image
						Map<String, Object> outBufMap1 = ImageUtil_01.getSizedBitmap(300, data_img1);
						if (outBufMap1 != null) {
							int ratio1 = Integer.parseInt(String.valueOf(outBufMap1.get("widthRatio")));
							if (ratio1 > 1) {
								ByteArrayOutputStream outBos1 = new ByteArrayOutputStream();
								Bitmap bmp1 = (Bitmap) outBufMap1.get("bmp");
								bmp1.compress(Bitmap.CompressFormat.JPEG, 100, outBos1);
								byte[] out_data1 = outBos1.toByteArray();// 得到压缩后的图片
																			// byte[]

								begin = data_img1.length / 1024; // 原图KB

								showMyDialog(data_img1, out_data1);

							} else {
								BBSPostLogic.getInstance().registerBBSPostHandler(uploadHandler);
								BBSPostLogic.getInstance().sendAttachment(data_img1);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 读取照片的全部字节
	public byte[] getBytes(InputStream inputStream) throws IOException {
		// Copies 1024-byte chunks until read returns -1, then closes both streams, so callers must
		// not reuse the input stream.
		byte[] buffer = new byte[1024];// 每次读取的字节数
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		while (true) {
			int len = inputStream.read(buffer);
			if (len == -1) {
				break;
			}
			outputStream.write(buffer, 0, len);
		}
		byte[] data = outputStream.toByteArray();
		outputStream.close();
		inputStream.close();
		Log.d("data.length===========>>", "" + data.length / 1024);
		return data;
	}

	// ontouch 监听
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Log.i(TAG, "onTouch");
		mGestureDetector.onTouchEvent(event);
		// Returning false leaves the event to the GridView too, so item clicks still work
		// alongside swipes.
		return false;
	}// end onTouch()

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}// end onDown()

	// 手指轻触屏幕，尚未松开或拖动
	@Override
	public void onShowPress(MotionEvent e) {
	}// end onShowPress()

	// 轻触屏幕后松开，伴随以一次触发的点击
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}// end onSingleTapUp()

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}// end onScroll()

	// 按下屏幕并保持一段时间
	@Override
	public void onLongPress(MotionEvent e) {
	}// end onLongPress()

	// 在屏幕上快速滑动后松开
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.i(TAG, "onFling");
		// A finger moving left (e.g. x 200 to 120, 80 > 5) with enough speed shows the next page;
		// moving right shows the previous one.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) { // left
			this.loadPageByLeft();
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) { // right

			this.loadPageByRight();
		}

		return false;
	}// end onFling()

	private void loadPageByLeft() {
		Log.i(TAG, "loadPageByLeft");
		// Bounded so the index never passes the last of the three pages.
		if (pageIndxe < 2) {
			pageIndxe++;
			this.loadGrid(pageIndxe);
			viewFlipper.showNext();
		}
	}// end loadPageByLeft()

	private void loadPageByRight() {
		Log.i(TAG, "loadPageByRight");
		if (pageIndxe > 0) {
			pageIndxe--;
			this.loadGrid(pageIndxe);
			viewFlipper.showPrevious();
		}
	}// end loadPageByRight()

	/**
	 * Only swaps the three indicator images to highlight the current page; the grids themselves
	 * are switched by the ViewFlipper.
	 */
	private void loadGrid(int pagePosition) {
		Log.i(TAG, "loadGrid");
		switch (pagePosition) {
		case 0:
			page01.setImageResource(R.drawable.icon_switch_red2);
			page02.setImageResource(R.drawable.icon_switch_w2);
			page03.setImageResource(R.drawable.icon_switch_w2);
			break;
		case 1:
			page01.setImageResource(R.drawable.icon_switch_w2);
			page02.setImageResource(R.drawable.icon_switch_red2);
			page03.setImageResource(R.drawable.icon_switch_w2);
			break;
		case 2:
			page01.setImageResource(R.drawable.icon_switch_w2);
			page02.setImageResource(R.drawable.icon_switch_w2);
			page03.setImageResource(R.drawable.icon_switch_red2);
			break;
		default:
			break;
		}
	}// end loadGrid()

	/**
	 * Rebuilds characters from decimal numeric references like "&#20013;" by splitting on ";" and
	 * casting each number to a char. Example: "ab&#65;c" splits into "ab&#65" and "c"; the prefix
	 * "ab" is kept, 65 becomes 'A', giving "abAc". Only a ";" that ends a decimal reference is
	 * consumed; other ";" and segments whose text after "&#" is not a decimal number are kept as
	 * plain text.
	 */
	public static String UnicodeToGBK2(String s) {
		// Limit -1 keeps trailing empty segments, so a ";" at the end of the input is preserved.
		String[] k = s.split(";", -1);
		String str = "";
		for (int i = 0; i < k.length; i++) {
			int j = k[i].indexOf("&#");
			String newstr = k[i];
			// The segment must be followed by ";" and have only 1 to 9 digits after "&#", which
			// keeps parseInt within int range.
			if (j > -1 && i < k.length - 1 && newstr.substring(j + 2).matches("\\d{1,9}")) {
				if (j > 0) {
					String startstr = newstr.substring(0, j);
					str += startstr;
					newstr = newstr.substring(j);
				}

				String tempstr = newstr.replace("&#", "");
				int intvalue = Integer.parseInt(tempstr);
				// The cast keeps the low 16 bits: "&#65601;" gives 65601 - 65536 = 65, which is
				// 'A'.
				char c = (char) intvalue;
				str += c;
			} else {
				str += k[i];
				// Restores the ";" that split consumed, except after the last segment.
				if (i < k.length - 1) {
					str += ";";
				}
			}
		}
		return str;
	}// end UnicodeToGBK2()

	// 解析HTML
	public static String FilterHtml(String Htmlstr) {
		// The lookahead tests only the text right after "<", so closing tags such as "</p>" are
		// removed while "<br" and "<img" tags stay: "<p>hi</p><br>" becomes "hi<br>".
		return UnicodeToGBK2(Htmlstr.replaceAll("<(?!br|img)[^>]+>", "").trim());
	}// end FilterHtml()

	// 创建菜单选项
	@Override
	public boolean onCreateOptionsMenu(Menu mMenu) {
		super.onCreateOptionsMenu(mMenu);
		Menutucker menutucker = new Menutucker();
		menutucker.createOptionsMenu(mMenu, getMenuInflater());
		return true;
	}// end onCreateOptionsMenu()

	/**
	 * Offers the compressed buffer or the original one; both buttons register uploadHandler before
	 * sending, so the aid lands in aidStrings.
	 */
	public void showMyDialog(final byte[] originBuf, final byte[] out) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.madialogs));

		Button btn1 = (Button) layout.findViewById(R.id.button1);// 获取控件
		Button btn2 = (Button) layout.findViewById(R.id.button2);// 获取控件
		Button btn3 = (Button) layout.findViewById(R.id.button3);// 获取控件

		// Integer KB of the compressed JPEG, shown on the first button.
		final int len = out.length / 1024; // 压缩图片的KB
		Log.d("=========dialog=============>>", begin + "*****" + len);

		btn1.setText("压缩上传" + "(" + len + "KB)");
		btn2.setText("原图上传" + "(" + begin + "KB)");
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				BBSPostLogic.getInstance().registerBBSPostHandler(uploadHandler);
				BBSPostLogic.getInstance().sendAttachment(out);
				alertDialog.dismiss();

			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Originals above 5000 KB are refused with a toast; the user can still choose
				// compressed upload by reopening the image.
				if (begin > 5000) {// 限制上传原图为5M
					alertDialog.dismiss();
					Toast.makeText(BBSPostActivity.this, getResources().getString(R.string.bbs_pic_upload_limit),
							Toast.LENGTH_LONG).show();
				} else {
					BBSPostLogic.getInstance().registerBBSPostHandler(uploadHandler);
					BBSPostLogic.getInstance().sendAttachment(originBuf);
					alertDialog.dismiss();
				}
			}

		});

		btn3.setOnClickListener(new View.OnClickListener() { // 取消
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		// The field holds this latest dialog, which each button dismisses.
		alertDialog = builder.create();
		alertDialog.show();

	}

	public void alertDialogDimiss() {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		contentText.append(builder);
		// Moves the cursor to the end so further typing follows the recognized text.
		contentText.setSelection(contentText.length());
	}

	@Override
	public void onEnd(SpeechError error) {

	}

}
