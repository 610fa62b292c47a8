/*
 * Lets the user compose a forum reply and send it through BBSPostLogic. The reply context (thread,
 * post, subject, quoted body, user data) comes from the launching intent. The editor takes typed
 * text, emoticons from a swipeable three-page grid dialog, speech-recognised text and photos. A
 * photo from the gallery (request 0) or the camera (request 1) is read into bytes; depending on
 * the map returned by getSizedBitmap, the user either chooses compressed or original upload, or
 * the original is uploaded at once. Upload results reach uploadHandler, which collects attachment
 * ids, and the finish button posts the filtered text with those ids, reporting to submitHandler;
 * the matching handler is registered again before each send.
 */
package com.telreza.basic.android.ui.bbs.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.BBSPostLogic;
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
 * Touches on the emoticon grids are fed to this class's own GestureDetector through the touch and
 * gesture interfaces, and speech recognition results come back through RecognizerDialogListener.
 */
public class BBSReplayPostActivity extends AppActivity implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener,RecognizerDialogListener{
	private ImageView chatImageView;
	private ImageView yuyinImageView;
	private ImageView cameraImageView;
	private ImageView captureImageView;
	private String uid;
	/**
	 * Set true when a reply is sent and cleared by submitHandler on codes 100, 300, 303, 304 and
	 * 555, so pressing finish again while a reply is in flight sends nothing.
	 */
	private boolean isSendingReq;
	private String username;
	private String type;
	/**
	 * Most recent attachment id delivered by uploadHandler on code 100.
	 */
	String aid;

	private String bbsContent;
	private String body;
	private String contentT;
	private Button submitButton;

	/**
	 * Passed unchanged to sendReplayPostData for non-suggest replies, together with the subject,
	 * thread and post ids.
	 */
	private boolean isTopic = false;
	private String subjectString;// 标题
	private String pidString;
	private String tidString;
	private String first;

	private ImageView page01, page02, page03;
	private MyImageGetter imageGetter;
	private ViewFlipper viewFlipper;
	AlertDialog pageDialog;

	// 表情滑动
	private GestureDetector mGestureDetector;
	private static final int FLING_MIN_DISTANCE = 5;
	private static final int FLING_MIN_VELOCITY = 10;
	private final String TAG = "===BBSReplayPostActivity===";
	/**
	 * Becomes true after the first successful upload and is never reset here; while true, empty
	 * text may be sent and the message gets the image-share prefix.
	 */
	private boolean hasImage = false;

	private String isFromSuggest;

	private RecognizerDialog iatDialog;
	/**
	 * Path of the file the camera is asked to write; set in startCamera and read back for request
	 * code 1.
	 */
	String imagePath = "";
	File tempfile;
	Uri photoUri;
	Uri uri;
	String imgPath;
	Bitmap myBitmap;
	AlertDialog alertDialog;

	/**
	 * Size of the original image in whole KB, rounded down; shown on the original-upload button
	 * and compared against 5000.
	 */
	int begin;
	private EditText contentText;
	/**
	 * Every attachment id uploaded from this screen, in upload order; the whole list is sent with
	 * the reply.
	 */
	private List<String> aidStrings = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.post_replay);

		Intent intent = getIntent();
		// Everything below depends on the intent, so without one the views and handlers are never
		// set up.
		if (null == intent)
			return;
		isFromSuggest = intent.getStringExtra("from");

		// 注册处理消息回调
		BBSPostLogic.getInstance().registerBBSPostHandler(submitHandler);

		// The progress dialog is prepared here; both handlers later close it through
		// closeProgressDialog.
		BBSPostLogic.getInstance().initProgressDialog();

		contentText = (EditText) findViewById(R.id.editText_post_infocontent);
		captureImageView = (ImageView) findViewById(R.id.imageView_photo);
		cameraImageView = (ImageView) findViewById(R.id.imageView_camera);
		chatImageView = (ImageView) findViewById(R.id.imageView_chat);
		yuyinImageView = (ImageView) findViewById(R.id.imageView_yuyin);
		captureImageView.setOnClickListener(this);
		cameraImageView.setOnClickListener(this);
		chatImageView.setOnClickListener(this);
		yuyinImageView.setOnClickListener(this);

		pidString = intent.getStringExtra("pid");
		subjectString = intent.getStringExtra("subject");
		isTopic = intent.getBooleanExtra("isTopic", false);
		bbsContent = intent.getStringExtra("content");
		tidString = intent.getStringExtra("tid");
		body = intent.getStringExtra("body");
		type = intent.getStringExtra("type");
		uid = intent.getStringExtra("uid");
		username = intent.getStringExtra("username");
		// The quoted body is prefilled only when a "first" extra is present and is not "1"; a null
		// "first" also prefills. For example, first="0" shows the body, while first="1" leaves the
		// editor empty.
		if (intent.getExtras().containsKey("first")) {
			first = intent.getStringExtra("first");
			if (first != null) {
				if (!first.equals("1")) {
					contentText.setText(body);
				}
			} else
				contentText.setText(body);
		}
		if (null == bbsContent) {
			bbsContent = "";
		}
		imageGetter = new MyImageGetter(this);
		// The detector reports to this activity's onFling, and onTouch feeds it the grid touch
		// events.
		mGestureDetector = new GestureDetector(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Puts the cursor after any prefilled or appended text each time the screen returns.
		contentText.setSelection(contentText.length());
	}

	@Override
	public void onClick(View v) {
		// The chat icon toggles the emoticon dialog, imageView_photo starts the camera,
		// imageView_camera opens the gallery picker and the voice icon starts speech input.
		switch (v.getId()) {
		case R.id.imageView_chat:
			// A null pageDialog means no emoticon dialog is showing; a second tap dismisses it and
			// clears the field so the next tap builds it fresh.
			if (pageDialog == null) {
				pageDialog = new AlertDialog.Builder(this).create();
				View view = View.inflate(this, R.layout.face, null);

				viewFlipper = (ViewFlipper) view.findViewById(R.id.myFlipper);
				page01 = (ImageView) view.findViewById(R.id.page01);
				page02 = (ImageView) view.findViewById(R.id.page02);
				page03 = (ImageView) view.findViewById(R.id.page03);
				// The flipper starts at its first grid, so the page index and indicator dots are
				// reset to page 0 to match.
				pageIndxe = 0;

				loadGrid(0);

				viewFlipper.removeAllViews();
				// One grid per emoticon page, each backed by a GridAdapter for page i.
				for (int i = 0; i < 3; i++) {
					// 新建一个GridView
					GridView gridview = new GridView(this);
					GridAdapter adapter = new GridAdapter(this, true, i);
					gridview.setAdapter(adapter);
					gridview.setColumnWidth(50);
					// -1 is GridView.AUTO_FIT, so the column count follows the dialog width with
					// 50-pixel columns.
					gridview.setNumColumns(-1);
					gridview.setVerticalSpacing(10);// 设置垂直间距
					gridview.setHorizontalSpacing(10);
					gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					gridview.setFocusable(false);
					// onTouch returns false, so the grid still gets item clicks while swipes reach
					// the gesture detector.
					gridview.setOnTouchListener(this);
					gridview.setLongClickable(true);
					gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long arg3) {
							// Inserts the emoticon as an img element whose src is the adapter
							// item's key; imageGetter turns it into a drawable. Picking one closes
							// the dialog and clears pageDialog.
							CharSequence cs = Html.fromHtml("<img src='"
									+ adapter.getItem(position).getKey() + "' />",
									imageGetter, null);
							contentText.getText().append(cs);
							pageDialog.dismiss();
							pageDialog = null;
						}

					});
					// 将新建的GridView添加到ViewFilpper中
					viewFlipper.addView(gridview);
				}
				pageDialog.setView(view);
				pageDialog.show();

			} else {
				pageDialog.dismiss();
				pageDialog = null;
			}
			break;
		case R.id.imageView_photo:
			startCamera();
			break;

		case R.id.imageView_camera:
			startPicture();
			break;
		case R.id.imageView_yuyin:
			startYuyin();
			break;
		}
	}

	private void startYuyin() {
		// A new dialog is built on each use, with the app id read from resources; recognised text
		// arrives in onResults.
		iatDialog = new RecognizerDialog(this, "appid=" + getString(R.string.xunfei_app_id));
		iatDialog.setListener(this);

		String engine = getString(R.string.preference_default_iat_engine);
		iatDialog.setEngine(engine, null, null);
		// Recognition is set to a 16 kHz sample rate.
		iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		iatDialog.show();
		
	}

	/**
	 * 开起照相机
	 */
	public void startCamera() {
		// The camera path needs mounted external storage. The photo goes into DCIM/Camera, named
		// by the current time in the yyyy-MM-dd-hhmmss pattern plus ".jpg".
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File DatalDir = Environment.getExternalStorageDirectory();
			File myDir = new File(DatalDir, "/DCIM/Camera");
			myDir.mkdirs();
			String mDirectoryname = DatalDir.toString() + "/DCIM/Camera";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-hhmmss", Locale.SIMPLIFIED_CHINESE);
			String nowTime = sdf.format(new Date());
			String imgName = nowTime + ".jpg";
			tempfile = new File(mDirectoryname, imgName);
			// Removes an existing file of the same name so the camera writes to a fresh file.
			if (tempfile.isFile()) {
				tempfile.delete();
			}
			Uri imageFile = Uri.fromFile(tempfile);
			imagePath = mDirectoryname + "/" + imgName;

			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFile);
			// Request code 1 routes the result to the camera branch of onActivityResult, which
			// reads imagePath.
			startActivityForResult(cameraIntent, 1);
		} else {
			Toast.makeText(LogicFace.currentActivity, "无sd卡", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 开启相册
	 */
	public void startPicture() {
		try {
			// Request code 0 routes the result to the gallery branch; a failure to start the
			// picker is swallowed.
			Intent pictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pictureIntent.setType("image/*");
			pictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(pictureIntent, 0);
		} catch (Exception e) {

		}
	}

	/**
	 * 结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks and captures are ignored.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		ContentResolver r = getContentResolver();
		if (requestCode == 0) {
			try {
				// Data and uri are used without null checks; any exception in this block is only
				// printed.
				Uri uri = data.getData();

				Log.v("uri_xiangce", uri + "");
				// Columns are read by name: the file path (when the provider has one), the size in
				// bytes, and the display name.
				Cursor c = r.query(uri, null, null, null, null);
				c.moveToFirst();
				c.getString(0);
				int dataIndex = c.getColumnIndex(MediaStore.MediaColumns.DATA);
				imgPath = dataIndex >= 0 ? c.getString(dataIndex) : null;
				Log.v("imagpath", imgPath + "");
				String strSize1 = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
				// The size column is in bytes, so for example 2,500,000 bytes gives begin = 2441.
				begin = Integer.parseInt(strSize1) / 1024;
				Log.v("imgSize", strSize1 + "");
				String strName = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
				Log.v("imgName", strName + "");
				InputStream inputStream = r.openInputStream(uri);
				byte[] data1 = getBytes(inputStream);
				// The returned map's "widthRatio" decides the path. Above 1, a recompressed JPEG
				// of the returned "bmp" is offered beside the original; otherwise the original
				// uploads directly. A null map uploads nothing.
				Map<String, Object> res = ImageUtil_01.getSizedBitmap(300, data1);
				if (res != null) {
					int widthRatio = Integer.parseInt(String.valueOf(res.get("widthRatio")));
					if (widthRatio > 1) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						Bitmap bitmap = (Bitmap) res.get("bmp");
						// Quality 100 is used, so any size gain comes from the bitmap returned by
						// getSizedBitmap.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] data2 = baos.toByteArray();
						
						showMyDialog(data1, data2);
					} else {
						// uploadHandler is registered again before sending so the upload result
						// reaches it instead of submitHandler.
						BBSPostLogic.getInstance().registerBBSPostHandler(uploadHandler);
						BBSPostLogic.getInstance().sendAttachment(data1);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1) {
			if (imagePath != null) {
				File imageFile = new File(imagePath);
				try {
					InputStream inputStream = new FileInputStream(imageFile);
					byte[] data1 = getBytes(inputStream);
					Map<String, Object> res = ImageUtil_01.getSizedBitmap(300, data1);
					if (res != null) {
						int widthRatio = Integer.parseInt(String.valueOf(res.get("widthRatio")));
						if (widthRatio > 1) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							Bitmap bitmap = (Bitmap) res.get("bmp");
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							byte[] data2 = baos.toByteArray();
							// The camera branch sets begin from the byte length, since it has no
							// size column; it is only needed when the dialog is shown.
							begin = data1.length / 1024;
							
							showMyDialog(data1, data2);
						} else {
							BBSPostLogic.getInstance().registerBBSPostHandler(uploadHandler);
							BBSPostLogic.getInstance().sendAttachment(data1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 右左滑动表情
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns false so the grid keeps handling clicks after the detector sees the
		// event.
		Log.i(TAG, "onTouch="+v);
		this.mGestureDetector.onTouchEvent(event);
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.i(TAG, "onDown");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.i(TAG, "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.i(TAG, "onSingleTapUp");
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.i(TAG, "onScroll");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.i(TAG, "onLongPress");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i(TAG, "velocityX="+velocityX+",velocityY="+velocityY);
		Log.i(TAG, "e1.getX()="+e1.getX()+",e2.getX()="+e2.getX());
		// A horizontal move of more than 5 pixels picks the direction. For example, e1.x=300 and
		// e2.x=100 give 200 > 5, a right-to-left swipe, which shows the next page.
		if((e1.getX()-e2.getX())>5){
			loadPageByLeft();
		}else if((e2.getX()-e1.getX())>5){
			loadPageByRight();
		}
		return false;

	}

	/**
	 * Current emoticon page, from 0 to 2, kept in step with the flipper and the indicator dots.
	 */
	private int pageIndxe = 0;

	private void loadPageByLeft() {
		Log.i(TAG, "loadPageByLeft");
		// 共3页表情，最后一页索引为2
		if (pageIndxe < 2) {
			pageIndxe++;
			loadGrid(pageIndxe);
			viewFlipper.showNext();
		}
		return;
	}

	private void loadPageByRight() {
		Log.i(TAG, "loadPageByRight");
		// Only goes back above page 0, again keeping the flipper from wrapping.
		if (pageIndxe > 0) {
			pageIndxe--;
			loadGrid(pageIndxe);
			viewFlipper.showPrevious();
		}
		return;
	}

	/**
	 * Changes only the indicator dots; the red dot marks the current page and any other index
	 * changes nothing.
	 */
	private void loadGrid(int pageIndxe2) {
		Log.i(TAG, "loadGrid");
		switch (pageIndxe2) {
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
		}
	}


	/**
	 * 把&#34;这样的数字实体改成对应字符
	 */
	public static String UnicodeToGBK2(String replace) {
		// Splits on ";" so each piece holds at most one "&#NNN" entity, which is turned into the
		// char with that decimal code. For example, "a&#34;b" gives "a" + '"' + "b". Only a ";"
		// that ends a decimal entity is consumed; other ";" and pieces whose text after "&#" is
		// not a decimal number are kept as plain text.
		String[] unicodestr = replace.split(";", -1);
		String rs = "";
		for (int i = 0; i < unicodestr.length; i++) {
			int index = unicodestr[i].indexOf("&#");
			String newstr = unicodestr[i];
			// The last piece had no ";" after it, so it is never decoded; "x&#65" at the end stays
			// text. Up to nine digits keep parseInt within int range, and the char cast keeps the
			// low 16 bits, so &#65601 becomes 65601 - 65536 = 65, which is 'A'.
			if (index > -1 && i < unicodestr.length - 1 && newstr.substring(index + 2).matches("\\d{1,9}")) {
				if (index > 0) {
					String kstr = newstr.substring(0, index);
					rs = rs + kstr;
					newstr = newstr.substring(index);
				}
				int code = Integer.parseInt(newstr.replace("&#", ""));
				char c = (char) code;
				rs = rs + c;
			} else {
				rs = rs + unicodestr[i];
				// Puts back the ";" that split removed, except after the last piece.
				if (i < unicodestr.length - 1) {
					rs = rs + ";";
				}
			}
		}
		return rs;
	}

	/**
	 * Face image strings are first rewritten by Util.parseFaceImgStr; numeric entities are then
	 * decoded by UnicodeToGBK2.
	 */
	public static String FilterHtml(String str) {
		str = Util.parseFaceImgStr(str);
		Log.e("FilterHtml", "str=" + str);
		return UnicodeToGBK2(str);
	}

	@Override
	protected void initTitleButton() {
		super.initTitleButton();

		// Only the finish button stays in the title bar; pressing it runs doFinishButtonAction.
		loginButton.setVisibility(View.GONE);
		iButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		finishButton.setVisibility(View.VISIBLE);
		
		// A "from" extra equal to "suggest" changes both the title and the send target.
		if("suggest".equals(isFromSuggest)){
			titleView.setText(R.string.replay_suggest);
		}else{
			titleView.setText(R.string.replay_post);
		}
	}

	// 操作那菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		Menutucker tuck = new Menutucker();
		tuck.createOptionsMenu(menu, getMenuInflater());

		return true;
	}

	/**
	 * Caps the text at num (1000) characters; when a change goes over, it deletes from one before
	 * the selection start to the selection end, resets the text, moves the cursor to the end and
	 * shows a toast.
	 */
	class myWatch implements TextWatcher {
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;
		int num = 1000;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {

			selectionStart = contentText.getSelectionStart();
			selectionEnd = contentText.getSelectionEnd();
			if (temp.length() > num) {
				s.delete(selectionStart - 1, selectionEnd);
				contentText.setText(s);
				contentText.setSelection(contentText.length());
				Toast.makeText(BBSReplayPostActivity.this, "内容最多1000字", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Receives post results. Code 100 closes the progress dialog, 300, 303 and 304 go to
	 * handlePostMessage, and 555 shows the forbidden toast; each of these codes allows another
	 * send.
	 */
	private Handler submitHandler = new Handler() {
		public void handleMessage(Message msg) {

			int what = msg.what;
			Object obj = msg.obj;

			switch (what) {
			case 100:
				isSendingReq = false;
				BBSPostLogic.getInstance().closeProgressDialog();
				break;
			case 300:
			case 303:
			case 304:
				isSendingReq = false;
				BBSPostLogic.getInstance().handlePostMessage(obj, what, this);
				break;
			case 555:
				isSendingReq = false;
				BBSPostLogic.getInstance().closeProgressDialog();
				Toast.makeText(BBSReplayPostActivity.this, getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT).show();
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Receives upload results. On code 100, obj is the attachment id string and is appended to
	 * aidStrings. Codes 300, 303 and 304 go to handleUploadMessage, 555 shows only a toast, and
	 * any other code closes the progress dialog.
	 */
	private Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {

			int what = msg.what;
			Object obj = msg.obj;

			switch (what) {
			case 100:
				 aid = (String) obj;
				 aidStrings.add(aid);
				 hasImage = true;
				BBSPostLogic.getInstance().closeProgressDialog();
				break;
			case 300:
			case 303:
			case 304:
				isSendingReq = false;
				BBSPostLogic.getInstance().handleUploadMessage(obj, what, this);
				break;
			case 555:
				Toast.makeText(BBSReplayPostActivity.this,
						getResources().getText(R.string.forbiden),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				BBSPostLogic.getInstance().closeProgressDialog();
			}
			super.handleMessage(msg);
		}
	};

	public void showMyDialog(final byte[] data1, final byte[] data2) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog,(ViewGroup) findViewById(R.id.madialogs));
		Button b1 = (Button) layout.findViewById(R.id.button1);
		Button b2 = (Button) layout.findViewById(R.id.button2);
		Button b3 = (Button) layout.findViewById(R.id.button3);
		// Compressed size in whole KB, shown next to begin so the user can compare the two
		// uploads.
		int end = data2.length / 1024;
		Log.d("=========dialog=============>>", begin +"*****"+ end);
		b1.setText("压缩上传(" + end + "KB)");
		b2.setText("原图上传(" + begin + "KB)");
		 // 压缩上传
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BBSPostLogic.getInstance().registerBBSPostHandler(uploadHandler);
				BBSPostLogic.getInstance().sendAttachment(data2);
				alertDialog.dismiss();
			}
		});
		// 原图上传
		b2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Originals over 5000 KB are refused. For example, 6,000,000 bytes gives 5859 KB
				// and only a toast; the duration 1 is Toast.LENGTH_LONG.
				if (begin > 5000) {
					alertDialog.dismiss();
					Toast.makeText(BBSReplayPostActivity.this, getResources().getString(R.string.bbs_pic_upload_limit),
									1).show();
				} else {
					BBSPostLogic.getInstance().registerBBSPostHandler(uploadHandler);
					BBSPostLogic.getInstance().sendAttachment(data1);

					alertDialog.dismiss();
				}
			}
		});
		// 取消
		b3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(BBSReplayPostActivity.this);
		builder.setView(layout);// 设置布局
		// Kept in a field so the button listeners can dismiss it; each call replaces the previous
		// dialog.
		alertDialog = builder.create();
		alertDialog.show();
	}

	public void alertDialogDimiss() {
	}

	// 获得输入流的字节数组
	public byte[] getBytes(InputStream is) throws IOException {
		int len;
		int size = 1024;
		byte[] buf;
		ByteArrayOutputStream bos;
		bos = new ByteArrayOutputStream();
		buf = new byte[size];
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		buf = bos.toByteArray();
		bos.close();
		is.close();
		Log.d("data.length===========>>", buf.length / 1024 + "");
		return buf;
	}

	@Override
	protected void doFinishButtonAction() {
		contentT = contentText.getText().toString();
		contentT = contentT.replaceAll("©", "");
		contentT = contentT.replaceAll("®", "");
		contentT = contentT.replaceAll("€", "");
		contentT = contentT.replaceAll("£", "");
		Log.i("TESTFROM", contentT);
		// The text is built from the editor's plain text: face strings parsed, entities decoded,
		// then the entity text for £, ©, € and ® removed along with "&amp;", and any remaining
		// "&amp" turned into "&".
		String finishButtonMessage = FilterHtml(
				 contentText.getText().toString()).replaceAll("&#163;",
		 "").replaceAll("&amp;", "").replaceAll("&#169;",
		 "").replaceAll("&#8364;", "").replaceAll("&#174;", "").replace("&amp", "&");
		// The reply counts as empty when it has no image and its text is only spaces and newlines.
		// After filtering, leftover "<br>" and "&nbsp" also count as empty.
		if (!hasImage
				&& contentText.getText().toString().replaceAll(" ", "")
						.replaceAll("\n", "").equals("")) {
			FusionException.showDialog(this, R.string.send_context_none);
			contentText.requestFocus();
		} else if (!hasImage
				&& finishButtonMessage.trim().replaceAll("<br>", "")
						.replaceAll("&nbsp", "").equals("")) {
			FusionException.showDialog(this, R.string.send_context_none);
			contentText.requestFocus();
		} else if (!isSendingReq) {
			isSendingReq = true;
			
			// Html.toHtml keeps emoticon spans as img elements; this form is used only by the
			// suggest branch.
			contentT = FilterHtml(Html.toHtml(contentText.getText()));
			
			// The signature is appended in every branch.
			String sendfrom = "\n--------------------\n此消息发自android版爱爱医";
			// 注册处理消息回调
			BBSPostLogic.getInstance().registerBBSPostHandler(submitHandler);
			if("suggest".equals(isFromSuggest)){
				contentT += sendfrom;
				// The suggest branch posts to a fixed thread id and passes no subject, uid,
				// username or type, and false for isTopic.
				BBSPostLogic.getInstance().sendReplayPostData("2049393", pidString, contentT,
						null, false, 
						aidStrings, submitHandler, null, null, null);
			}else{
				if(hasImage){
						// When an image has been uploaded, the message gets the image-share tag in
						// front.
						finishButtonMessage = "#分享图片#"
							+ finishButtonMessage + sendfrom;
					Log.i("引用=========message====>>", finishButtonMessage);
					BBSPostLogic.getInstance().sendReplayPostData(tidString, pidString, finishButtonMessage,
							subjectString, isTopic, aidStrings, submitHandler,
							uid, username, type);
				}else{
					finishButtonMessage = finishButtonMessage
							+ sendfrom;
					Log.i("引用=========message====>>", finishButtonMessage);
					BBSPostLogic.getInstance().sendReplayPostData(tidString, pidString, finishButtonMessage,
							subjectString, isTopic, aidStrings, submitHandler,
							uid, username, type);
				}
			}
		}
		super.doFinishButtonAction();
	}

	/**
	 * 接口回调,录音结束
	 */
	@Override
	public void onEnd(SpeechError arg0) {
	}

	/**
	 * 接口回调,录音结果
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
        // Joins the text of every result in this batch and appends it to the editor, then moves
        // the cursor to the end; the call happens for each batch, whatever isLast is.
        StringBuilder buffer = new StringBuilder();
		for (RecognizerResult recoginzerResult : results) {
			buffer.append(recoginzerResult.text);
		}
		contentText.append(buffer);
		contentText.setSelection(contentText.length());
		
	}

}
