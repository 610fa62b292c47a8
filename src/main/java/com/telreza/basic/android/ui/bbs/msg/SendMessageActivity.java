/*
 * Lets the user write and send a private message, and reports the result. The recipient comes from
 * the launching intent or is typed in. Smiley faces are picked from a three-page grid dialog that
 * is paged by swiping, and they appear inline in the editor. The send button passes the filtered
 * text to MessageLogic, which reports back through getSendMegResultHandler, registered in
 * onCreate. That handler clears isSendingReq, which blocks double sends, closes the progress
 * dialog and shows a toast for the result, adding the sent item to MessageInfoActivity.items on
 * success. A "forbidden" reply for group "46" instead offers an activation request, whose reply
 * goes to the second handler.
 */
package com.telreza.basic.android.ui.bbs.msg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionException;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.msg.MessageLogic;
import com.telreza.basic.android.logic.model.msg.MessageItem;
import com.telreza.basic.android.service.json.Request;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.ui.base.MyImageGetter;
import android.widget.ViewFlipper;
import com.telreza.basic.android.ui.bbs.MobileActivity;
import com.telreza.basic.android.ui.bbs.face.GridAdapter;
import org.json.JSONObject;
import com.telreza.basic.android.util.Menutucker;
import com.telreza.basic.android.util.ProgressDialogUtil;
import com.telreza.basic.android.util.Util;

public class SendMessageActivity extends AppActivity implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener {
	
	private final String TAG = "===SendMessageActivity===";
	
	private EditText sendUser = null;
	
	private EditText editText = null;
	
	private Button sendButton = null;
	
	private ImageView faceBut = null;
	
	private String uid = "";
	
	private String username = "";
	
	/**
	 * Set to false in onCreate when FusionField.uid is null or empty; the send button then still
	 * validates the input but sends nothing.
	 */
	private boolean hasUserId = true;
	
	AlertDialog pageDialog;
	
	private ViewFlipper viewFlipper;
		
	private ImageView page01;
	
	private ImageView page02;
	
	private ImageView page03;
	
	private GestureDetector mGestureDetector;
	
	/**
	 * Index 0..2 of the face page shown in viewFlipper, kept in step with showNext/showPrevious
	 * and with the indicator images that loadGrid sets.
	 */
	private int pageIndxe = 0;
	
	/**
	 * Fling thresholds in pixels and pixels per second; they are small, so almost any horizontal
	 * swipe on a face grid turns the page.
	 */
	private static final int FLING_MIN_DISTANCE = 5;

	private static final int FLING_MIN_VELOCITY = 10;
	
	private MyImageGetter imageGetter;
	
	/**
	 * Copy of the last sent message, filled when the request goes out and added to the outbox list
	 * only when the server answers "succeed".
	 */
	MessageItem mi;
	
	/**
	 * Set when a request goes out and cleared by every branch of getSendMegResultHandler, so taps
	 * on send made while a request is pending are ignored.
	 */
	private boolean isSendingReq;
	
	private ProgressDialogUtil pdu;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmsg);
		if (getIntent().getStringExtra("uid") != null) {
			uid = getIntent().getStringExtra("uid");
		}
		if (getIntent().getStringExtra("username") != null) {
			username = getIntent().getStringExtra("username");
		}
		imageGetter = new MyImageGetter(this);
		// Registered before any send so that the results of sendMessage reach this activity's
		// handler.
		MessageLogic.getInstance().registerSendMessageHandler(getSendMegResultHandler);
		titleLayout = findViewById(R.id.sendmessage_title);
		sendUser = (EditText) findViewById(R.id.sendto_user);
		if (username != null) {
			sendUser.setText(username);
		}
		// The logged-in user id is read once, so a login made while this screen is open is not
		// seen here.
		String userId = FusionField.uid;
		if(userId == null || userId.equals("")){
			hasUserId = false;
		}
		editText = (EditText) findViewById(R.id.message);
		sendButton = (Button) findViewById(R.id.sendButton);
		sendButton.setOnClickListener(this);
		faceBut = (ImageView) findViewById(R.id.face);
		faceBut.setOnClickListener(this);
		// This activity is both context and listener; the detector only receives the face grids'
		// touches, forwarded by onTouch.
		mGestureDetector = new GestureDetector(this);
		// Reused by the activation request in the result handler and dismissed by handler when
		// that request answers.
		pd = new ProgressDialog(this);
	
	}
    /**
     * Replaces every tag not starting with br or img by a space and trims, then lets
     * Util.parseFaceImgStr rewrite the remaining img tags; e.g. "<p dir=ltr>hi<br></p>" becomes "
     * hi<br> " and then "hi<br>" before that step.
     */
    public static String filterHtml(String str) {
    	// 删除html代码中的样式
        str = str.replaceAll("<(?!br|img)[^>]+>", " ").trim();// 过滤html不识别的标签
        String result = Util.parseFaceImgStr(str);
        Log.e("filterHtml", "str=" + result);
        return result;
    }
	/**
	 * 设置界面样式
	 */
	public void setUI(){
		super.setUI();
	}

	/**
	 * 处理点击事件
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.face) {
			// pageDialog also holds the open/closed state: null means build and show the face
			// dialog, non-null means this tap closes it.
			if (pageDialog == null) {
				pageDialog = new AlertDialog.Builder(this)
				.create();
				
				View root = View.inflate(this, R.layout.face, null);
				viewFlipper = (ViewFlipper)root.findViewById(R.id.myFlipper);
				page01 = (ImageView)root.findViewById(R.id.page01);
				page02 = (ImageView)root.findViewById(R.id.page02);
				page03 = (ImageView)root.findViewById(R.id.page03);
				// Each new dialog starts on page 0 with its indicator set to match.
				pageIndxe = 0;
				loadGrid(0);
				
				viewFlipper.removeAllViews();
				// One GridView per face page i, each built with its own GridAdapter page index.
				for(int i=0; i<3; i++){
		    		GridView gridview = new GridView(this);
		    		final GridAdapter adapter = new GridAdapter(this, true, i);
		    		gridview.setAdapter(adapter);
		    		gridview.setColumnWidth(50);
		    		gridview.setNumColumns(GridView.AUTO_FIT);
		    		gridview.setVerticalSpacing(10);
		    		gridview.setHorizontalSpacing(10);
		    		gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		    		gridview.setFocusable(false); 
		    		// Touches are forwarded to the gesture detector so swipes flip pages; onTouch
		    		// returns false, so taps still select items.
		    		gridview.setOnTouchListener(this);
		    		gridview.setLongClickable(true);
		    		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    			
		    			@Override
		    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    				// The chosen face key becomes an img source drawn by imageGetter, so
		    				// the editor shows the image and Html.toHtml later yields an img tag
		    				// with that key for filterHtml.
		    				CharSequence cs = Html.fromHtml("<img src='"+adapter.getItem(position).getKey()+"' />",imageGetter,null);
		    				editText.getText().append(cs);
		    				// Picking a face closes and forgets the dialog, so the next tap on the
		    				// face button builds a fresh one.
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
		} else if(v.getId() == R.id.sendButton) {
			Log.i("SendMessageActivity", isSendingReq + "");
			if (isSendingReq) {
				return;
			}
			Log.i("SendMessageActivity", isSendingReq + "");
			// All spaces are removed, so a recipient of only spaces counts as empty.
			String sendto = sendUser.getText().toString().replaceAll(" ", "");
			// editString is only used for the emptiness check below; removing these four symbols
			// makes text made only of them count as empty.
			String editString = editText.getText().toString().replaceAll("©", "").replaceAll("®", "").replaceAll("€", "").replaceAll("£", "");
			// message is what actually gets sent. It is built from the editor's HTML through
			// filterHtml, so inserted faces are sent as their keys, has the symbol entities and
			// "&amp;" removed, and is turned back into plain text.
			String message = Html.fromHtml(filterHtml(Html.toHtml(editText.getText())).replaceAll("&#163;", "").replaceAll("&amp;", "").replaceAll("&#169;", "").replaceAll("&#8364;", "").replaceAll("&#174;", "")).toString().trim();

			if (sendto.equals("")) {
				FusionException.showDialog(this, R.string.sendto_empty);
				sendUser.requestFocus();
			} else if(editString.replaceAll(" ", "").replaceAll("\n", "").equals("")) {
				FusionException.showDialog(this, R.string.send_context_none);
				sendUser.requestFocus();
			} else if (hasUserId) {
				// message can still be empty after HTML filtering; in that case nothing is sent
				// and no dialog is shown.
				if (sendto != null && !sendto.equals("") && !message.equals("")) {
					isSendingReq = true;
					Log.i("SendMessageActivity", isSendingReq + "");
					MessageLogic.getInstance().sendMessage("", message, sendto);
					mi = new MessageItem();
					// Seconds since the epoch as a string, e.g. 123456789 ms gives "123456".
					mi.dateline = String.valueOf(System.currentTimeMillis() / 1000);
					mi.message = message;
					mi.isInbox = false;
					mi.msgfrom = "我";
					// Not cancelable; it stays until the result handler closes it.
					pdu = new ProgressDialogUtil(SendMessageActivity.this, R.string.info, R.string.sendingmessage, false, true);
					pdu.showProgress();
				}
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A left fling, where the start X minus the end X is over 5 px and the speed is over 10,
		// moves forward; e.g. a swipe from x=300 to x=100 at -800 px/s goes from page 0 to 1.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {  
		    // Fling left
			loadPageByLeft();
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {  
			// Fling right
			loadPageByRight();
		}
		return false;
	}

	private void loadPageByLeft(){
		Log.i(TAG, "loadPageByLeft");
		// three face pages, indexes 0..2
		if(pageIndxe < 2){
			pageIndxe += 1;
			loadGrid(pageIndxe);
			viewFlipper.showNext();
		}
	}
	
	private void loadPageByRight(){
		Log.i(TAG, "loadPageByRight");
		// Stops at the first page, so a right fling on page 0 does nothing.
		if(pageIndxe > 0){
			pageIndxe -= 1;
			loadGrid(pageIndxe);
			viewFlipper.showPrevious();
		}
	}
	
	/**
	 * Only updates the three page indicators, highlighting the one for pagePosition; the grid
	 * pages themselves are all created in onClick, and any other position changes nothing.
	 */
	private void loadGrid(int pagePosition){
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
	}
	ProgressDialog pd;
	/**
	 * Receives the reply of the activation request; code 300 carries the parsed JSONObject, which
	 * may hold "regmsg" and "phone".
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 300:
				pd.dismiss();
				JSONObject JSON = (JSONObject) msg.obj;
				// 手机验证的相关处理
				if (JSON != null) {
					if (JSON.has("regmsg")) {
						switch (JSON.optInt("regmsg")) {
						case 46:// 手机未验证，但Uid没有返回
							LogicFace.getInstance().showToast(R.string.lack_uid);
							break;
						case 47:// 手机未验证，且未注册
							// Intents are started from LogicFace.currentActivity, the activity
							// current at reply time, which is not necessarily this one.
							Intent mobile = new Intent(
									LogicFace.currentActivity,
									MobileActivity.class);
							if (JSON.has("phone")) {
								String phone = JSON
										.optString("phone");
								mobile.putExtra("phone", phone);
							}
							LogicFace.currentActivity.startActivity(mobile);
							break;
						case 48:// 未经手机验证
							Intent mobile1 = new Intent(
									LogicFace.currentActivity,
									MobileActivity.class);
							LogicFace.currentActivity.startActivity(mobile1);
							break;
						default:
							break;
						}
					}

				}
				break;
			// Network failures only close the progress dialog, with no message.
			case 303:
				pd.dismiss();
				break;
			case 304:
				pd.dismiss();
				break;
			}
		}
	};
	/**
	 * Receives MessageLogic's send results: 300 is raw data passed back for parsing, 100 carries
	 * the result string, 555 means forbidden, and 303/304 are network errors.
	 */
	private Handler getSendMegResultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			int what = msg.what;
			Object object = msg.obj;	
			switch (what) {
			case 300:
				isSendingReq = false;
    			// The progress dialog stays open here; it is closed only by the other branches.
    			MessageLogic.getInstance().handleSendMessage(object, what);
    			break;
			case 555:
				isSendingReq = false;
				pdu.closeProgress();
				Toast.makeText(SendMessageActivity.this,
						getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT).show();
				break;
			case 303:
			case 304:
				isSendingReq = false;
				pdu.closeProgress();
				Toast.makeText(	SendMessageActivity.this,
						getResources().getString(R.string.net_error),Toast.LENGTH_SHORT).show();
				break;
			// Each known result string maps to a message in info; any other value leaves info
			// empty.
			case 100:
				// 获取消息请求的结果
				isSendingReq = false;
				Log.d("111", "send mes result");
				String result = object.toString();
    			String info = "";
    			pdu.closeProgress();
    			if ("succeed".equals(result)) {
    				info = getResources().getString(R.string.msg_info_01);
    				// Only a successful send adds mi to the outbox list.
    				MessageInfoActivity.items.add(mi);
    			} else if ("forbidden".equals(result)) {
			// Users in group "46" are offered activation instead of a toast.
			if ("46".equals(FusionField.groupId)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
											SendMessageActivity.this);
				builder.setTitle("提示");
				builder.setMessage("未激活不可发送短信");
						builder.setPositiveButton("激活",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
							pd.setTitle("提示");
							pd.setMessage("正在处理,请稍后...");
							pd.show();
							Request request=new Request("http://auth.medforum.example/mobilereg/getphone?uid="+FusionField.uid);
							// The reply goes to handler above, which dismisses pd.
							request.setHandler(handler);
							request.sendGetRequest();
						}});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}});
			AlertDialog dialog = builder.create();
						dialog.show();
						// the activation dialog stays open: no toast, no finish
						break;
					} else {
						info = getResources().getString(R.string.msg_info_02);
					}
    	    	} else if("pm_newbie_span".equals(result)) {
    	    		info = getResources().getString(R.string.msg_info_03);
    	    	}  else if("pm_send_nonexistence".equals(result)) {
    	    		info = getResources().getString(R.string.msg_info_04);
    	    	} else if("no_self".equals(result)) {
    	    		info = getResources().getString(R.string.msg_info_05);
    	    	} else if("no_blank".equals(result)) {
    	    		info = getResources().getString(R.string.msg_info_06);
    	    	} else if("failed".equals(result)) {
    	    		info = getResources().getString(R.string.msg_info_07);
    	    	} else if("over_limit".equals(result)) {
    	    		info = "超出了24小时最大允许发送短消息数目";
    	    	} else if("over_min_frequency".equals(result)) {
    	    		info = "不满足两次发送短消息最短间隔";
    	    	} else if("not_you_friend".equals(result)) {
    	    		info = "不能给非好友批量发送短消息";
    	    	} else if("no_enough".equals(result)) {
    	    		info = "注册不满足48小时，不能发短消息";
    	    	}
    			
    			// Every path here except the group "46" dialog shows the toast and closes the
    			// screen.
    			Toast.makeText(SendMessageActivity.this,
    					info, Toast.LENGTH_SHORT).show();
    			finish();
				break;
			// Unknown codes still close the progress dialog and clear the flag, so sending is not
			// blocked afterwards.
			default:
				pdu.closeProgress();
				isSendingReq = false;
				break;
			}
		}
	};

	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		// The screen keeps only its title text.
		loginButton.setVisibility(View.GONE);
		iButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		titleView.setText(R.string.sendmsg);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 打开/关闭动作处理
		super.onCreateOptionsMenu(menu);
		// 子菜单收缩到弹出层
		Menutucker tucker = new Menutucker();
		// Menutucker fills the options menu from the menu inflater.
		tucker.createOptionsMenu(menu, getMenuInflater());
		return true;
	}
	
}
