/*
 * Shows one forum thread page by page. onCreate reads the thread id from the intent extras and
 * asks BBSContentLogic for a page, and getDataHandler takes each reply on the main thread, refills
 * items and builds a new ListViewAdapter. The adapter draws floor 1 with the CHIEF layout, which
 * can carry poll controls, and every other floor with the REPLY layout. Each row's buttons call
 * back into doClickAction or open the six-entry grid menu through menuOperation. The menu, the
 * star button and the two attention handlers keep isAttention, the star icon and the last menu
 * entry in step, while the paging buttons move currentPage under the shared isGettingPageData
 * guard. Polls go through MyDialogVote and voteHandler, and gallery taps in viewClick copy a
 * post's attachments into the cache directory before opening PicDetailActivity.
 */
package com.telreza.basic.android.ui.bbs.list;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.beans.VoteInfo;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.AttentionLogic;
import com.telreza.basic.android.logic.bbs.BBSContentLogic;
import com.telreza.basic.android.logic.model.bbs.Attachment;
import com.telreza.basic.android.logic.model.bbs.BBSInfo;
import com.telreza.basic.android.logic.model.bbs.PageListData;
import com.telreza.basic.android.service.database.FileHelper;
import com.telreza.basic.android.ui.base.MyImageGetter;
import com.telreza.basic.android.ui.base.MyListActivity;
import com.telreza.basic.android.ui.bbs.LoginActivity;
import com.telreza.basic.android.ui.bbs.home.PicDetailActivity;
import com.telreza.basic.android.ui.bbs.msg.SendMessageActivity;
import com.telreza.basic.android.ui.bbs.post.BBSReplayPostActivity;
import com.telreza.basic.android.ui.bbs.user.UserTab;
import com.telreza.basic.android.util.AdapterInnerViewClickListener;
import org.json.JSONObject;
import com.telreza.basic.android.util.Menutucker;
import com.telreza.basic.android.util.PatternUtil;
import com.telreza.basic.android.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 点击某个文章后进入的界面
 *
 */
public class BBSContentActivity extends MyListActivity implements
		AbsListView.OnScrollListener, android.view.View.OnClickListener,AdapterInnerViewClickListener{

	/** 楼主 */
	private static final int CHIEF = 0;
	/** 回复 */
	private static final int REPLY = 1;
	/** 投票显示用的短标题 */
	private String bbs_title_show;
	/** 投票的标题 */
	private String dialog_title_show;
	/** 帖子是否刷新 */
	public static Boolean needrefresh = false;
	/**
	 * Public and static. When onResume finds it true, it moves back to page 0, disables the
	 * previous-page button and clears the flag again, all before any reload that needrefresh asks
	 * for.
	 */
	public static boolean isSettingPage = false;
	/**
	 * Static, so it holds one value for every instance. getDataHandler sets the title and star
	 * state from the first post only while it is false, and initTitleButton shows the unfollowed
	 * star only while it is false.
	 */
	private static boolean isTitleSetted = false;
	/** 标题 */
	private TextView titleTextView;
	private RelativeLayout titleLayout;
	/**
	 * Holds the body last rendered through Html.fromHtml in getView. Every row drawn overwrites
	 * it, so outside getView it holds no particular post.
	 */
	CharSequence t;
	private RelativeLayout progressbar_show;
	/**
	 * The list that ListViewAdapter reads from. Both adapter constructors assign this activity
	 * field and doClickAction assigns it again, so the activity and the current adapter share the
	 * same list reference.
	 */
	private List<Object> mitems;
	/** 文章帖子ID */
	private String tidString;
	/** 回复文章所需要的ID */
	private String pidString;
	/** 回复文章所需要的参数 */
	private String subjectString;
	/**
	 * A new adapter is built for each page that arrives as message 311. The paging clicks call
	 * notifyDataSetChanged on it right after clearing items, so the list empties while the next
	 * page loads.
	 */
	public ListViewAdapter adapter;
	/** 文章集合 */
	private List<Object> items = new ArrayList<Object>();

	/**
	 * True while the thread is followed. It is set from the "attention" intent extra, from the
	 * first post's attention field and by the attention handlers, and it decides whether menu
	 * entry 5 and the star button cancel or add.
	 */
	private boolean isAttention = false;
	private boolean isShowing = false;
	/** 标题内容 */
	private CharSequence titleText;
	/**
	 * Created in onCreate only when the intent carries extras. It is passed to Html.fromHtml so
	 * that inline images in post bodies can be fetched.
	 */
	private MyImageGetter imageGetter;
	String contentString;
	/** 按钮获得焦点的ID */
	private int listFocusId = -1;
	/** 是否是论坛 */
	private Boolean fromBBS = true;
	/** 总页数 */
	private int totalPage = 0;
	/** 是否添加关注 */
	private int star = 0;
	/** 上一页 */
	private Button btnPrePage = null;
	/** 点击跳转的页数 */
	private Button btnJumpPage = null;
	/** 下一页 */
	private Button btnLastPage = null;
	/**
	 * Subtracted from the attachment count sent as "size" to PicDetailActivity, then reset to 0
	 * after each use.
	 */
	private int bigPic = 0;
	/** 投票信息 */
	VoteInfo voteInfo = null;
	/**
	 * Zero-based indexes of the options picked in the last vote. MyDialogVoteShow receives this
	 * list to mark the chosen options.
	 */
	public List<Integer> listItemID = new ArrayList<Integer>();
	/**
	 * Poll option ids in the same order as listItemID. MyDialogVote joins them into the
	 * pollanswers query fragment.
	 */
	public List<String> polloptionidList = new ArrayList<String>();
	/**
	 * The vote button of the row the user last tapped. voteHandler rewrites its text, so a vote
	 * reply changes only the button that was pressed.
	 */
	private Button voteBtn;
	/**
	 * Decides whether tapping vote opens the voting dialog or the results. It is set from
	 * voteInfo.is_vote equal to "1" on each page load and cleared when the poll's expiry has
	 * passed or a vote is sent. voteHandler sets it back to true on every failed vote.
	 */
	public boolean can_vote;
	/** 页码列表 */
	public List<Map<String, String>> pageids;
	/**
	 * Plain subject of floor 1, saved by getView. viewClick uses it as the picture title and as
	 * the prefix of the cached file names.
	 */
	private String title;
	/**
	 * Copied from the post picked in bbsClick each time a menu entry is chosen.
	 */
	private String first;
	/** 菜单项 */
	private List<Map<String, Object>> items2;
	/**
	 * Grid menu layout inflated once in onCreate and shown inside menuDialog.
	 */
	private View bbs_gridview;
	/**
	 * Backs the grid with items2. The attention handlers notify it after swapping the last entry.
	 */
	private SimpleAdapter adapter2;
	private String re_author;
	public SimpleAdapter pageAdapter;
	private LayoutInflater mInflater;
	AlertDialog pageDialog;
	AlertDialog menuDialog;
	/**
	 * Starts true. The next-page button shows the progress bar only when leaving page 0 while this
	 * is still true, and clears it once more pages remain.
	 */
	private boolean pageflag = true;
	private String fidString;
	private String typeId;
	/**
	 * Set by the row menu button, true only for row 0, and passed as the "isTopic" extra to
	 * BBSReplayPostActivity.
	 */
	private boolean isTopic;
	WindowManager windowManager;
	ListView pageListView;
	GridView menuGrid;
	/**
	 * Receives the replies to getBBSContentData and sendFlower. Every message first hides the
	 * progress bar, and each known code then updates the list, the title or a toast.
	 */
	private Handler getDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressbar_show.setVisibility(View.GONE);
			int post_cmd = msg.what;
			Object returnValue = msg.obj;
			switch (post_cmd) {
			// Code 300 goes back to BBSContentLogic.handleResponse together with this handler as
			// its target.
			case 300:
				BBSContentLogic.getInstance().handleResponse(returnValue,
						post_cmd, this);
				break;
			case 311:
				new PageListData();
				// A 311 reply carries a PageListData. initPage runs first so that totalPage and
				// the paging buttons match the new page before the list is rebuilt.
				PageListData pageData = (PageListData) returnValue;
				initPage(pageData);
				// The extendValue map may hold no "voteInfo" entry. A null leaves can_vote as it
				// was.
				voteInfo = (VoteInfo) pageData.extendValue.get("voteInfo");
				if (voteInfo != null) {
					System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					System.out.println(voteInfo.is_vote);
					System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					can_vote = (voteInfo.is_vote.equals("1")) ? true : false;
				}
				// 当页面为第一页进入时，页面的总浏览数赋值为总回帖数
				if (totalView == 0) {
					totalView = pageData.page.total;
				}

				// items is the list the new adapter reads, so replacing its contents drops every
				// row of the previous page before the new rows are shown.
				items.clear();
				items.addAll(pageData.data);
				adapter = new ListViewAdapter(BBSContentActivity.this, items);
				adapter.setInnerViewClickListener(BBSContentActivity.this);
				listView.setAdapter(adapter);
				// Reads items.get(0), so this path runs only when the page data has at least one
				// row.
				if (!isTitleSetted && items.size() > 0) {
					// Only the first row's subject feeds the title bar, decoded from HTML.
					titleText = Html.fromHtml(((BBSInfo) items.get(0)).subject);
					Log.d("BBSContent===========titleText===>>",
							"" + String.valueOf(titleText));
					titleTextView.setText(titleText);
					try {
						// Parses the first post's attention text into star. Any parse exception
						// leaves star at its previous value.
						if ((((BBSInfo) items.get(0)).attention != null)
								|| !(((BBSInfo) items.get(0)).attention
										.equals(""))) {
							star = Integer
									.valueOf(((BBSInfo) items.get(0)).attention);
						}
					} catch (Exception e) {
					}
					// A star value of 1 marks the thread as followed and switches the star to the
					// followed icon.
					if (((BBSInfo) items.get(0)).attention != null && star == 1) {
						isAttention = true;
						// 取消收藏
						starButton.setBackgroundResource(R.drawable.item_sc);
					}

				}

				// With rows, the title bar is shown at full width and the loading footer is
				// removed. With no rows, the footer stays and reads no_data.
				if (items.size() > 0) {
					ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
					lp.width = ViewGroup.LayoutParams.FILL_PARENT;
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					titleLayout.setLayoutParams(lp);
					titleLayout.setVisibility(View.VISIBLE);
					listView.removeFooterView(loadingLayout);
					adapter.notifyDataSetChanged();
				} else {
					loading.setText(R.string.no_data);
				}
				// Clearing the guard lets the paging buttons work again. The 303 and 304 branches
				// clear it too, so a failed load does not lock the buttons.
				isGettingPageData = false;
				break;
			case 304:
				loading.setText(R.string.net_error);
				isGettingPageData = false;
				break;
			case 303:
				loading.setText(R.string.net_error);
				isGettingPageData = false;
				break;
			case 312:
				// Locks on the class object, so every instance shares this lock. The loop hands
				// the attachment to each post whose pid matches, provided that post has
				// attachments and already has an ImageAdapter, which getView creates only for
				// posts drawn with a gallery.
				synchronized (BBSContentActivity.class) {
					Attachment temp = (Attachment) returnValue;
					for (int i = 0; i < items.size(); i++) {
						BBSInfo item = (BBSInfo) items.get(i);
						if (item.hasAttachment) {
							ImageAdapter adapter = item.imageAdapter;
							if (adapter != null
									&& temp.pid.equals(((BBSInfo) items.get(i)).pid)) {

								adapter.updateAttachment(temp);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case 301:
				Log.e("RETURN_BITMAP_IN_ACTIVITY", "RETURN_BITMAP_IN_ACTIVITY");
				// Refreshes the list so visible rows draw again.
				adapter.notifyDataSetChanged();
				break;
			case 313:
				// Closes the progress dialog that the recommend menu opened before calling
				// sendFlower.
				BBSContentLogic.getInstance().closeProgressDialog();
				try {
					// The reply text must parse as an integer, or the catch shows return_error.
					// Each known code selects its own flower_* string, and any other number shows
					// flower_send_fail.
					int ret = new Integer(returnValue.toString());
					switch (ret) {
					case 3:
						Toast.makeText(
								BBSContentActivity.this,
								LogicFace.currentActivity.getResources()
										.getText(R.string.flower_send_ok),
								Toast.LENGTH_SHORT).show();
						break;
					case -1:
						Toast.makeText(
								BBSContentActivity.this,
								LogicFace.currentActivity.getResources()
										.getText(R.string.flower_wrong_key),
								Toast.LENGTH_SHORT).show();
						break;
					case -2:
						Toast.makeText(
								BBSContentActivity.this,
								LogicFace.currentActivity.getResources()
										.getText(R.string.flower_wrong_id),
								Toast.LENGTH_SHORT).show();
						break;
					case -3:
						Toast.makeText(
								BBSContentActivity.this,
								LogicFace.currentActivity.getResources()
										.getText(R.string.flower_wrong_num),
								Toast.LENGTH_SHORT).show();
						break;
					case -4:
						Toast.makeText(
								BBSContentActivity.this,
								LogicFace.currentActivity.getResources()
										.getText(R.string.flower_lack_money),
								Toast.LENGTH_SHORT).show();
						break;
					case -5:
						Toast.makeText(BBSContentActivity.this,
								LogicFace.currentActivity.getResources()
										.getText(R.string.flower_no_self),
								Toast.LENGTH_SHORT).show();
						break;
					case -6:
						Toast.makeText(BBSContentActivity.this,
								LogicFace.currentActivity.getResources()
										.getText(R.string.flower_no_repeat),
								Toast.LENGTH_SHORT).show();
						break;
					case -7:
						Toast.makeText(
								BBSContentActivity.this,
								LogicFace.currentActivity.getResources()
										.getText(R.string.flower_no_address),
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(
								BBSContentActivity.this,
								LogicFace.currentActivity.getResources()
										.getText(R.string.flower_send_fail),
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					Toast.makeText(
							BBSContentActivity.this,
							LogicFace.currentActivity.getResources().getText(
									R.string.return_error), Toast.LENGTH_SHORT)
							.show();

				}
				break;
			case 315:
				Log.d("111", "error");
				// Shows the message getPermissionMsg builds from the returned text.
				Toast.makeText(BBSContentActivity.this,
						getPermissionMsg(returnValue.toString()),
						Toast.LENGTH_SHORT).show();
				break;
			case 555:
				// Puts the loading footer back and shows the forbidden notice.
				listView.addFooterView(loadingLayout);
				Toast.makeText(BBSContentActivity.this,
						getResources().getText(R.string.forbiden),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	/** 投票的handler */
	private Handler voteHandler = new Handler() {
		// Receives sendVotePoll replies. Only a 300 reply whose payload is a JSONObject is read,
		// and its "label" field decides the outcome.
		public void handleMessage(Message msg) {
			int post_cmd = msg.what;
			switch (post_cmd) {
			case 300:
				progressbar_show.setVisibility(View.GONE);
				if (msg.obj instanceof JSONObject) {
					String result = ((JSONObject) msg.obj).optString("label");
					// The button reads "查看结果" before the label is checked. Every failure branch
					// switches it back to "投票".
					voteBtn.setText("查看结果");
					 // Labels "1" and "2" open the results dialog, whose title uses the voter
					 // count that MyDialogVote already raised by one. Labels 11 to 16, and any
					 // other label, each show their own toast and set can_vote back to true so the
					 // user can try again.
					 if (result != null
							&& (result.trim().equals("2") || result.trim()
									.equals("1"))) {
						dialog_title_show = bbs_title_show + "(1-"
								+ voteInfo.polloptions.size() + "项)" + " "
								+ voteInfo.voters + "人参与";
						MyDialogVoteShow mDvs = new MyDialogVoteShow(
								BBSContentActivity.this, R.style.MyDialog,
								voteInfo, listItemID, dialog_title_show);
						mDvs.show();
					} else if (result != null && result.trim().equals("11")) {
						Toast.makeText(getApplicationContext(), "无权限投票",
								Toast.LENGTH_LONG).show();
						voteBtn.setText("投票");
						can_vote = true;
					} else if (result != null && result.trim().equals("12")) {
						Toast.makeText(getApplicationContext(), "投票帖已关闭",
								Toast.LENGTH_LONG).show();
						voteBtn.setText("投票");
						can_vote = true;
					} else if (result != null && result.trim().equals("13")) {
						Toast.makeText(getApplicationContext(), "没有选中任何选项",
								Toast.LENGTH_LONG).show();
						voteBtn.setText("投票");
						can_vote = true;
					} else if (result != null && result.trim().equals("14")) {
						Toast.makeText(getApplicationContext(), "投错地址了",
								Toast.LENGTH_LONG).show();
						voteBtn.setText("投票");
						can_vote = true;
					} else if (result != null && result.trim().equals("15")) {
						Toast.makeText(getApplicationContext(), "投票过期",
								Toast.LENGTH_LONG).show();
						voteBtn.setText("投票");
						can_vote = true;
					} else if (result != null && result.trim().equals("16")) {
						Toast.makeText(getApplicationContext(), "选项超过允许最大值",
								Toast.LENGTH_LONG).show();
						voteBtn.setText("投票");
						can_vote = true;
					} else {
						Toast.makeText(getApplicationContext(), "投票失败",
								Toast.LENGTH_LONG).show();
						voteBtn.setText("投票");
						can_vote = true;
					}
					System.out.println("##########################");
					System.out.println(result);
					System.out.println("##########################");
				}

				break;
			// Codes 303 and 304 are handled alike: voting is allowed again and a failure toast is
			// shown. Unlike code 300, they leave the progress bar as it is.
			case 303:
				can_vote = true;
				voteBtn.setText("投票");
				Toast.makeText(getApplicationContext(), "投票失败",
						Toast.LENGTH_LONG).show();
				break;
			case 304:
				can_vote = true;
				voteBtn.setText("投票");
				Toast.makeText(getApplicationContext(), "投票失败",
						Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/** 添加关注handler */
	private Handler attentionHandler = new Handler() {
		// Receives replies to sendAddAttentionRequest. Codes 303 and 304 go to AttentionLogic
		// only, while 300 also marks the thread as followed and updates the menu and the star.
		public void handleMessage(Message msg) {
			progressbar_show.setVisibility(View.GONE);
			int post_cmd = msg.what;
			Object returnValue = msg.obj;
			switch (post_cmd) {
			case 303:
			case 304:
				AttentionLogic.getInstance().handlerAddAttention(returnValue,
						post_cmd);
				break;
			case 300:
				isAttention = true;
				AttentionLogic.getInstance().handlerAddAttention(returnValue,
						post_cmd);
				// remove(5) relies on items2 still holding the six entries built in onCreate, with
				// the attention entry last. Adding the new entry at the end keeps it at index 5,
				// now with the menu_unattention label.
				items2.remove(5);
				Map<String, Object> item6 = new HashMap<String, Object>();
				item6.put("imageItem", R.drawable.icon_post);
				item6.put("textItem",
						getResources().getString(R.string.menu_unattention));
				items2.add(item6);
				adapter2.notifyDataSetChanged();
				starButton.setBackgroundResource(R.drawable.item_sc);
				break;
			case 555:
				Toast.makeText(BBSContentActivity.this,
						getResources().getText(R.string.forbiden),
						Toast.LENGTH_SHORT).show();
				break;
			case 101:
				Log.d("111", "error");
				Toast.makeText(BBSContentActivity.this, returnValue.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
			}
			super.handleMessage(msg);
		}
	};
	/** 删除关注handler */
	private Handler canAttentionHandler = new Handler() {
		// Receives replies to cancelAttention. Codes 300, 303 and 304 go to AttentionLogic, and
		// only 314 clears isAttention, restores the menu_attention label and leaves the star on
		// item_wsc.
		public void handleMessage(Message msg) {
			progressbar_show.setVisibility(View.GONE);
			int post_cmd = msg.what;
			Object returnValue = msg.obj;
			switch (post_cmd) {
			case 300:
			case 303:
			case 304:
				AttentionLogic.getInstance().handlerCancelAttention(returnValue,
						post_cmd);
				break;
			case 314:
				isAttention = false;
				items2.remove(5);
				Map<String, Object> item6 = new HashMap<String, Object>();
				item6.put("imageItem", R.drawable.icon_post);
				item6.put("textItem",
						getResources().getString(R.string.menu_attention));
				items2.add(item6);
				adapter2.notifyDataSetChanged();
				starButton.setBackgroundResource(R.drawable.item_sc);
				starButton.setBackgroundResource(R.drawable.item_wsc);
				break;
			case 555:
				Toast.makeText(BBSContentActivity.this,
						getResources().getText(R.string.forbiden),
						Toast.LENGTH_SHORT).show();
				break;
			case 101:
				Log.d("111", "error");
				Toast.makeText(BBSContentActivity.this, returnValue.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("bbs_close");
		this.registerReceiver(bbsFinishReceiver, filter);
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.bbs_content_list);
		progressbar_show = ((RelativeLayout) findViewById(R.id.show_progressbar));
		btnPrePage = (Button) findViewById(R.id.btn_pre_page);
		btnJumpPage = (Button) findViewById(R.id.btn_jump_page);
		btnLastPage = (Button) findViewById(R.id.btn_last_page);
		btnPrePage.setOnClickListener(this);
		btnJumpPage.setOnClickListener(this);
		btnLastPage.setOnClickListener(this);
		btnPrePage.setEnabled(false);
		btnJumpPage.setEnabled(false);
		btnLastPage.setEnabled(false);

		Intent intent = getIntent();
		if (intent != null) {
			final Bundle bundle = intent.getExtras();
			if (bundle != null) {
				imageGetter = new MyImageGetter(BBSContentActivity.this);
				tidString = bundle.getString("tid");
				String atten = bundle.getString("attention");
				if (atten != null && "1".equals(atten)) {
					isAttention = true;
				}
				fidString = bundle.getString("fid");
				typeId = bundle.getString("typeId");
				titleTextView = (TextView) findViewById(R.id.textView_bbs_content_title);
				titleLayout = (RelativeLayout) findViewById(R.id.linearLayout_bbs_content_title);
				listView = (ListView) findViewById(R.id.listview_bbs_contentlist);
				listView.setDivider(null);
				registerForContextMenu(listView);
				listView.setOnScrollListener(this);
				windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				// Six menu entries in a fixed order. bbsClick switches on positions 0 to 5 and the
				// attention handlers replace index 5, so adding or reordering an entry must change
				// all three places.
				items2 = new ArrayList<Map<String, Object>>();
				Map<String, Object> item1 = new HashMap<String, Object>();
				item1.put("imageItem", R.drawable.icon_reply);
				item1.put("textItem",
						getResources().getString(R.string.content_menu_reply));
				items2.add(item1);

				Map<String, Object> item2 = new HashMap<String, Object>();
				item2.put("imageItem", R.drawable.icon_quote);
				item2.put("textItem",
						getResources().getString(R.string.content_menu_quote));
				items2.add(item2);

				Map<String, Object> item3 = new HashMap<String, Object>();
				item3.put("imageItem", R.drawable.icon_author);
				item3.put("textItem", getResources().getString(
						R.string.content_menu_author));
				items2.add(item3);

				Map<String, Object> item4 = new HashMap<String, Object>();
				item4.put("imageItem", R.drawable.icon_message);
				item4.put("textItem", getResources().getString(
						R.string.content_menu_message));
				items2.add(item4);

				Map<String, Object> item5 = new HashMap<String, Object>();
				item5.put("imageItem", R.drawable.icon_recommend);
				item5.put("textItem", getResources().getString(
						R.string.content_menu_recommend));
				items2.add(item5);

				Map<String, Object> item6 = new HashMap<String, Object>();
				item6.put("imageItem", R.drawable.icon_post);
				item6.put("textItem",
						getResources().getString(R.string.menu_attention));
				items2.add(item6);
				adapter2 = new SimpleAdapter(this, items2,
						R.layout.grid_item, new String[] { "imageItem",
								"textItem" }, new int[] {
								R.id.image_item, R.id.text_item });
				bbs_gridview = View.inflate(this, R.layout.bbs_gridview_menu,
						null);
				// The dialog is built once here and reused by menuOperation. Its key listener
				// dismisses it on the menu key and returns false, so the key event is not
				// consumed.
				menuDialog = new AlertDialog.Builder(this).create();
				menuDialog.setView(bbs_gridview);
				menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int arg1,
							KeyEvent arg2) {
						if (arg1 == KeyEvent.KEYCODE_MENU) {
							isShowing = false;
							dialog.dismiss();
						}
						return false;
					}
				});
				menuGrid = (GridView) bbs_gridview.findViewById(R.id.gridview);
				menuGrid.setAdapter(adapter2);
				menuGrid.setOnItemClickListener(bbsClick);
				// The first request uses offset 0 and the currentPage inherited from
				// MyListActivity. The reply comes back to getDataHandler as message 311.
				BBSContentLogic.getInstance().getBBSContentData(tidString, 0,
						currentPage, getDataHandler);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		AttentionLogic.getInstance().initProgressDialog();
		if (isSettingPage) {
			currentPage = 0;
			btnPrePage.setEnabled(false);
			isSettingPage = false;

		}

		try {
			if (needrefresh) {
				Log.i("aaaaa", "RUNRUNRUNRUNRUNRUNRUNRUNRUN");
				items.clear();
				if (listView != null) {
					Log.i("==BBSContentActivity==", "getFooterViewsCount="
							+ listView.getFooterViewsCount());
					if (listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(loadingLayout);
					}
					loading.setText(R.string.loading);
				}
				BBSContentLogic.getInstance().getBBSContentData(tidString, 0,
						currentPage, getDataHandler);
				progressbar_show.setVisibility(View.VISIBLE);
				isGettingPageData = true;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Stores the index just past the last visible row in the inherited lastItem. Scroll state
	 * changes are ignored.
	 */
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount;
	}

	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bbsFinishReceiver != null)
			this.unregisterReceiver(bbsFinishReceiver);
		Iterator<Object> it = items.iterator();
		while (it.hasNext()) {
			BBSInfo temp = (BBSInfo) it.next();
			temp.destroy();
		}
		items.clear();
	}

	/**
	 * Shows the grid menu, building a new dialog only if none exists. The dismiss branch needs
	 * menuDialog to be non-null, which holds once onCreate has found extras.
	 */
	private void menuOperation(boolean showMenu) {
		if (showMenu) {
			if (menuDialog == null) {
				menuDialog = new AlertDialog.Builder(this).setView(bbs_gridview)
						.show();
			} else {
				menuDialog.show();
			}
		} else {
			menuDialog.dismiss();
		}
	}

	/**
	 * Dismisses the menu first, then works on the post at listFocusId, which the row's menu button
	 * set. pidString and subjectString come from that same tap. Positions 0 to 5 map to reply,
	 * quote, author profile, private message, recommend and follow toggle.
	 */
	private AdapterView.OnItemClickListener bbsClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			menuOperation(false);
			if (listFocusId < -1 || listFocusId >= items.size()) {

			} else {
				BBSInfo info = ((BBSInfo) items.get(listFocusId));
				Intent i = new Intent();
				first = info.first;
				switch (pos) {
				case 0:
					i.setClass(LogicFace.currentActivity.getApplicationContext(),
							BBSReplayPostActivity.class);
					i.putExtra("isTopic", isTopic);
					i.putExtra("pid", pidString);
					i.putExtra("subject", subjectString);
					i.putExtra("tid", tidString);
					i.putExtra("first", "2");
					// The reply body is a bold BBCode link to post pid in thread tid, labelled
					// with the floor computed with 10 posts per page. For example, page 1, row 3
					// gives 1*10+3+1 = 14#.
					i.putExtra(
							"body",
							new StringBuffer(
									"[b]回复 [url=http://www.forum.example/med/redirect.php?goto=findpost&pid=")
									.append(pidString).append("&ptid=")
									.append(tidString)
									.append("]" + (currentPage * 10 + listFocusId + 1) + "#")
									.append("[/url] [i]").append(info.author)
									.append("[/i][/b]\n").toString());
					i.putExtra("type", "r");
					i.putExtra("uid", info.authorid);
					i.putExtra("username", info.author);
					startActivity(i);
					break;
				case 1:
					i.setClass(LogicFace.currentActivity.getApplicationContext(),
							BBSReplayPostActivity.class);
					i.putExtra("isTopic", isTopic);
					i.putExtra("pid", pidString);
					i.putExtra("subject", subjectString);
					i.putExtra("content", info.message + "");
					i.putExtra("tid", tidString);
					i.putExtra("type", "q");
					i.putExtra("first", "2");
					i.putExtra("uid", info.authorid);
					i.putExtra("username", info.author);
					String content;
					// A quote keeps the first 50 characters plus "...", so a 120-character message
					// becomes 53 characters. It is then wrapped in a quote block with the author,
					// the time formatted by getTime and a link back to the post.
					if (info.message.length() > 50) {
						content = info.message.substring(0, 50) + "...";
					} else {
						content = info.message;
					}

					content = new StringBuffer("[quote]")
							.append(content)
							.append("[size=2][color=#999999]")
							.append(info.author)
							.append(" 发表于 ")
							.append(getTime(info.dateline))
							.append("[/color]")
							.append(" [url=http://www.forum.example/med/redirect.php?goto=findpost&pid=")
							.append(pidString).append("&ptid=")
							.append(tidString)
							.append("][img]http://www.forum.example/med/images/common/back.gif[/img][/url][/size][/quote]")
							.toString();
					i.putExtra("body", content);
					startActivity(i);
					break;
				case 2:
					i.setClass(LogicFace.currentActivity.getApplicationContext(),
							UserTab.class);
					i.putExtra("uid", info.authorid);
					startActivity(i);
					break;
				case 3:
					i.setClass(BBSContentActivity.this,
							SendMessageActivity.class);
					i.putExtra("uid", info.authorid);
					i.putExtra("username", info.author);
					startActivity(i);
					break;
				case 4:
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BBSContentActivity.this);
					builder.setTitle(R.string.content_menu_recommend);
					builder.setNeutralButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					// Entries come from the send_item array. The chosen index is zero-based, so
					// item+1 is sent and the first entry sends 1. The reply reaches getDataHandler
					// as message 313.
					builder.setItems(R.array.send_item,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int item) {
									dialog.dismiss();
									BBSContentLogic.getInstance()
											.initProgressDialog();
									BBSContentLogic.getInstance().sendFlower(
											pidString, FusionField.uid,
											item + 1, getDataHandler);
								}
							});
					builder.create().show();
					break;
				case 5:
					// A logged-out user is sent to LoginActivity instead of following or
					// unfollowing.
					if (FusionField.isLogin) {
						if (isAttention) {// 删除关注
							AttentionLogic.getInstance().cancelAttention(
									"thread", tidString, canAttentionHandler);
						} else {// 添加关注
							AttentionLogic.getInstance()
									.sendAddAttentionRequest("thread",
											tidString, attentionHandler);

						}
					} else {
						i.setClass(
								LogicFace.currentActivity.getApplicationContext(),
								LoginActivity.class);
						startActivity(i);
					}
					break;
				}
			}
		}
	};

	/**
	 * Compares canonical paths, which resolve "." and ".." segments. The separator added to the
	 * directory path stops a sibling such as "cache2" from passing as inside "cache". An
	 * IOException returns false, so viewClick skips that file.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Parsing is left to LogicFace.parseDate, and a new formatter is created on every call, giving
	 * text like "2014-03-05 18:07" for year-month-day hour:minute.
	 */
	public String getTime(String time) {
		Date date = LogicFace.getInstance().parseDate(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}

	/**
	 * 获得倒计时时间 返回当前剩余时间，若为-1表示过期,正常返回格式为例 “1天2小时3分钟”
	 * 
	 * @return 返回当前剩余时间,
	 */
	public String getLeftTime(long time) {
		long left_time = 0;
		Date date = new Date();
		// 获取当前时间
		long curTime = date.getTime();
		System.out.println("当前时间戳:" + curTime);
		// 获取剩余时间后的时间度数
		left_time = time - curTime / 1000;
		String leftTimeStr = "";
		if (left_time < 0) {
			leftTimeStr = "-1";
		} else {
			// 过期时间 把秒转化成分钟
			long left_min = left_time / 60;
			System.out.println("剩余时间(分)：" + left_min);
			/**
			 * 计算出剩余时间 单位:天、时、分
			 */
			int min = (int) (left_min % 60);
			int hour = (int) ((left_min % 1440) / 60);
			int day = (int) ((left_min / 24) / 60);
			leftTimeStr = day + "天" + hour + "小时" + min + "分钟";
			System.out.println(leftTimeStr);
		}
		return leftTimeStr;
	}

	/**
	 * totalPage is the total post count divided by the page size, rounded up. With 25 posts and 10
	 * per page, 25/10 = 2 and the remainder 5 adds 1, giving 3 pages. A single page disables all
	 * three buttons. Otherwise jump is enabled, and next is enabled unless the current page is the
	 * last; the previous button is left to the click handlers.
	 */
	private void initPage(PageListData pageData) {
		pageids = new ArrayList<Map<String, String>>();
		totalPage = pageData.page.total / (FusionField.CONTENTPAGE_PERNUM)
				+ (pageData.page.total % (FusionField.CONTENTPAGE_PERNUM) == 0 ? 0
						: 1);

		if (totalPage == 1) {
			btnPrePage.setEnabled(false);
			btnJumpPage.setEnabled(false);
			btnLastPage.setEnabled(false);
		} else {
			btnJumpPage.setEnabled(true);
			if (currentPage != totalPage - 1) {
				btnLastPage.setEnabled(true);
			}
		}
		// pageids is filled with labels "第1页" to "第N页" only when the current page is the last one;
		// otherwise it stays empty.
		if (totalPage - 1 == currentPage) {
			for (int i = 0; i < totalPage; i++) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("pageid", "第" + String.valueOf(i + 1) + "页");
				pageids.add(item);
			}
		}
	}

	@Override
	protected void doStarButtonAction() {
		super.doIButtonAction();
		Intent i = new Intent();
		starButton.setBackgroundResource(R.drawable.item_sc);
		if (isAttention) {// 删除关注
			AttentionLogic.getInstance().cancelAttention("thread", tidString,
					canAttentionHandler);
		} else {// 添加关注
			AttentionLogic.getInstance().sendAddAttentionRequest("thread",
					tidString, attentionHandler);

		}
	}

	@Override
	protected void doActionButtonAction() {
		super.doActionButtonAction();
		Intent i = new Intent();
		if (FusionField.isLogin) {
			if (items.size() > 0) {
				i.setClass(LogicFace.currentActivity.getApplicationContext(),
						BBSReplayPostActivity.class);
				i.putExtra("isTopic", isTopic);
				i.putExtra("pid", pidString);
				i.putExtra("subject", subjectString);
				i.putExtra("tid", tidString);
				i.putExtra("first", "1");
				i.putExtra(
						"body",
						new StringBuffer(
								"[b]回复 [url=http://www.forum.example/med/redirect.php?goto=findpost&pid=")
								.append(pidString).append("&ptid=")
								.append(tidString).append("]1#").append("[/url] [i]")
								.append(((BBSInfo) items.get(0)).author)
								.append("[/i] [/b]").toString());

				startActivity(i);
			} else {
				LogicFace.getInstance().showToast(R.string.net_error);
			}
		} else {
			i.setClass(LogicFace.currentActivity.getApplicationContext(),
					LoginActivity.class);
			startActivity(i);
		}

	}

	/**
	 * Hides iButton. A logged-in user gets the reply and star buttons, with the star icon taken
	 * from isAttention; a logged-out user gets only the login button.
	 */
	protected void initTitleButton() {
		super.initTitleButton();
		iButton.setVisibility(View.GONE);
		if (FusionField.isLogin) {
			loginButton.setVisibility(View.GONE);
			actionButton.setVisibility(View.VISIBLE);
			starButton.setVisibility(View.VISIBLE);
			if (isAttention) {// 删除关注
				starButton.setBackgroundResource(R.drawable.item_sc);
			} else {
				if (!isTitleSetted) {
					starButton.setBackgroundResource(R.drawable.item_wsc);
				}
			}
		} else {
			loginButton.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			starButton.setVisibility(View.GONE);
		}
		titleView.setText(R.string.bbs_title);
	}

	/**
	 * menu设定
	 * */
	public boolean onCreateOptionsMenu(Menu menu) {
		Menutucker tucker = new Menutucker();
		tucker.createOptionsMenu(menu, this.getMenuInflater());
		return (true);
	}

	/**
	 * isGettingPageData admits one paging action at a time. A click while it is set only shows a
	 * loading toast, and otherwise the click sets it; it is cleared by getDataHandler's 311, 303
	 * and 304 branches or by the jump dialog's callbacks.
	 */
	public void onClick(View v) {
		if (isGettingPageData) {
			Toast.makeText(BBSContentActivity.this, R.string.loading,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			isGettingPageData = true;
		}
		final int id = v.getId();
		switch (id) {

		case R.id.btn_pre_page:
			// post_pernum moves by one page size together with currentPage. The request offset is
			// currentPage times the page size, so going back from page 2 requests offset 1*size.
			post_pernum -= FusionField.CONTENTPAGE_PERNUM;
			currentPage--;
			items.clear();
			listView.addFooterView(loadingLayout);
			BBSContentLogic.getInstance().getBBSContentData(
					tidString,
					currentPage * (FusionField.CONTENTPAGE_PERNUM),
					currentPage, getDataHandler);
			adapter.notifyDataSetChanged();
			btnLastPage.setEnabled(true);
			// Once on page 0, previous is disabled. Next is always enabled again because a later
			// page now exists.
			if (currentPage <= 0) {
				btnPrePage.setEnabled(false);
			}
			break;
		case R.id.btn_jump_page:
			// The jump button toggles: a second click while the dialog is open dismisses it and
			// clears the guard.
			if (pageDialog == null) {
				LinearLayout pageinput = (LinearLayout) mInflater.inflate(
						R.layout.bbs_page, null);
				final EditText edittext = (EditText) pageinput
						.findViewById(R.id.bbs_page_edit);
				TextView view = (TextView) pageinput
						.findViewById(R.id.bbs_page_info);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				pageDialog = builder
						.setNegativeButton(
								R.string.alert_dialog_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String pagenum = edittext.getText()
												.toString();
										if (!"".equals(pagenum.trim())) {
											try {
												// The user types a 1-based page number, which
												// becomes zero-based pos. With totalPage 5, "5"
												// gives pos 4 and is accepted, while "6" or "0" is
												// rejected. Text that is not a number throws and
												// shows the same toast.
												int pos = Integer
														.parseInt(pagenum) - 1;
												if (pos > totalPage - 1
														|| pos < 0) {
													Toast.makeText(
															BBSContentActivity.this,
															"请正确输入页码",
															5000)
															.show();
													isGettingPageData = false;
													return;
												}
												post_pernum = FusionField.CONTENTPAGE_PERNUM
														* pos;
												currentPage = pos;
												listView.addFooterView(loadingLayout);
												BBSContentLogic.getInstance()
														.getBBSContentData(
																tidString,
																post_pernum,
																currentPage,
																getDataHandler);
												adapter.notifyDataSetChanged();
												// Button states after the jump: a middle page
												// enables both buttons, the last page only previous,
												// and page 0 only next.
												if (currentPage > 0
														&& currentPage < totalPage - 1) {
													btnPrePage.setEnabled(true);
													btnLastPage.setEnabled(true);
												} else if (currentPage == totalPage - 1) {
													btnPrePage.setEnabled(true);
													btnLastPage.setEnabled(false);
												} else if (currentPage <= 0) {
													btnPrePage.setEnabled(false);
													btnLastPage.setEnabled(true);
												}
											} catch (Exception e) {
												Toast.makeText(
														BBSContentActivity.this,
														"请正确输入页码",
														5000).show();
												isGettingPageData = false;
											}
										}
										// Every confirm path clears the guard and forgets the
										// dialog, so the next click builds a fresh one whose hint
										// shows the current totalPage.
										isGettingPageData = false;
										dialog.dismiss();
										pageDialog = null;
									}
								}).create();
				StringBuilder stringbuilder = new StringBuilder();
				getResources().getText(R.string.bbs_pages);
				stringbuilder.append("1-");
				stringbuilder.append(totalPage);
				stringbuilder.append("页");
				// The hint reads "1-7页" when totalPage is 7.
				edittext.setHint(stringbuilder.toString());
				pageDialog.setView(pageinput);
				pageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Any key pressed in the dialog clears the guard, even while the dialog
						// stays open.
						isGettingPageData = false;
						return false;
					}
				});
				pageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						isGettingPageData = false;
						pageDialog = null;
					}
				});
				pageDialog.show();
			} else {
				isGettingPageData = false;
				pageDialog.dismiss();
				pageDialog = null;
			}
			break;
		case R.id.btn_last_page:
			try {
				items.clear();
				// The progress bar is shown only when leaving page 0 while pageflag is still true.
				if (currentPage == 0 && pageflag) {
					progressbar_show.setVisibility(View.VISIBLE);
				}
				post_pernum += FusionField.CONTENTPAGE_PERNUM;
				currentPage++;
				if (loadingLayout != null) {
					listView.addFooterView(loadingLayout);
				}
				BBSContentLogic.getInstance().getBBSContentData(
						tidString,
						currentPage * FusionField.CONTENTPAGE_PERNUM,
						currentPage, getDataHandler);
				adapter.notifyDataSetChanged();
				btnPrePage.setEnabled(true);
				// At or past the last page, next is disabled. Otherwise pageflag is cleared, so
				// the progress bar is not shown again on later next-page clicks.
				if (currentPage >= totalPage - 1) {
					btnLastPage.setEnabled(false);
				} else {
					pageflag = false;
				}
			} catch (Exception e) {
				Log.e("############",
						"totalPage - 1 == currentPage may be NullPointerException");
			}
			break;
		}
	}

	@SuppressWarnings("unchecked")
	public void doClickAction(View view, Object object, int pos) {
		if (view.getId() == R.id.yuedu_moshi) {
			mitems = (List<Object>) object;
			BBSInfo bbsInfo = (BBSInfo) mitems.get(pos);
			contentString = "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
					+ bbsInfo.message.replace("[br]", "<br>");
			contentString = Util.getFaceImgStr(contentString);
			Intent intent = new Intent(this, IntoReadModel.class);
			intent.putExtra("content", contentString);
			startActivityForResult(intent, 1);
		} else if (view.getId() == R.id.vote) {
			// The vote button keeps a reference to itself so voteHandler can rewrite its text. A
			// logged-out user goes to LoginActivity instead.
			voteBtn = (Button) view;
			if (FusionField.isLogin) {
				if (voteInfo != null) {
					System.out.println("@@@@@@@@@@@@@@@@@@@@@@");
					System.out.println(can_vote);
					if (voteInfo.polloptions != null) {
						// Builds the dialog title from the shortened subject, the option count and
						// the voters. With "Lunch", 4 options and 12 voters it reads "Lunch(1-4项)
						// 12人参与".
						dialog_title_show = bbs_title_show + "(1-"
								+ voteInfo.polloptions.size() + "项)" + " "
								+ voteInfo.voters + "人参与";
					}
					// can_vote opens the voting dialog. Otherwise the results dialog opens if the
					// poll has options, and with no options a toast is shown.
					if (can_vote) {
						MyDialogVote mVote = new MyDialogVote(this, object,
								R.style.MyDialog, dialog_title_show);
						mVote.setCanceledOnTouchOutside(true);
						mVote.show();
					} else {
						System.out.println("***************");
						if (voteInfo.polloptions != null
								&& voteInfo.polloptions.size() != 0) {
							System.out.println("#############");
							System.out.println(voteInfo.polloptions.size());
							MyDialogVoteShow mDvs = new MyDialogVoteShow(this,
									R.style.MyDialog, voteInfo, listItemID,
									dialog_title_show);
							mDvs.setCanceledOnTouchOutside(true);
							mDvs.show();
						} else {
							Toast.makeText(this, "投票已过期", 300).show();
						}
					}
				} else {
					// Logged in but the page carried no poll: can_vote is only cleared.
					can_vote = false;
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Draws the BBSInfo rows of the shared mitems list with two layouts. The row-to-floor mapping
	 * reads the activity's currentPage, so the adapter must be rebuilt or notified after the page
	 * changes.
	 */
	class ListViewAdapter extends BaseAdapter {
		private Object obj;
		private AdapterInnerViewClickListener innerViewClickListener;
		private BBSContentActivity contextDemo;

		ViewHolder holder;
		private BBSInfo temp;
		List<CharSequence> tList = new ArrayList<CharSequence>();

		/**
		 * Both constructors assign the activity's mitems field, so building an adapter redirects
		 * the list that doClickAction and every later getView read.
		 */
		public ListViewAdapter(BBSContentActivity context, List<Object> items) {
			contextDemo = context;
			mitems = items;
		}

		public ListViewAdapter(BBSContentActivity context, List<Object> items,
				Object obj) {
			contextDemo = context;
			mitems = items;
			this.obj = obj;
		}

		public void setInnerViewClickListener(
				AdapterInnerViewClickListener innerViewClickListener) {
			this.innerViewClickListener = innerViewClickListener;
		}

		public int getCount() {
			return mitems.size();
		}

		public Object getItem(int pos) {
			return mitems.get(pos);
		}

		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * The floor is currentPage times the page size plus pos plus 1, and only floor 1 gets
		 * CHIEF. Page 0, position 0 is CHIEF; page 1, position 0 is floor size+1 and is REPLY.
		 */
		public int getItemViewType(int position) {
			int floor = currentPage * FusionField.CONTENTPAGE_PERNUM + position + 1;
			if (floor == 1) {
				return CHIEF;
			} else {
				return REPLY;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep recycled rows on their own layout, so a CHIEF holder is never
			// handed a REPLY view or the other way round.
			return 2;
		}

		/**
		 * The shared holder field is reassigned on each call, either to a new holder or to the one
		 * stored in the recycled view's tag. Each branch then fills the row from the post at pos
		 * and binds the row's buttons for this position.
		 */
		public View getView(final int pos, View convertView, ViewGroup parent) {
			int type = getItemViewType(pos);
			switch (type) {
			case CHIEF: {
				if (convertView == null) {
					convertView = LayoutInflater.from(contextDemo).inflate(
							R.layout.bbs_content_item, parent, false);
					holder = new ViewHolder();
					holder.userTextView = (TextView) convertView
							.findViewById(R.id.textView_bbs_content_username);
					holder.datatTextView = (TextView) convertView
							.findViewById(R.id.textView_bbs_content_data);
					holder.contentTextView = (TextView) convertView
							.findViewById(R.id.textView_bbs_content);
					holder.tag_imageview = (ImageView) convertView
							.findViewById(R.id.bbs_tag_imageview);
					holder.picView = (ImageView) convertView
							.findViewById(R.id.imageView_bbs_content_head);
					holder.onLineView = (ImageView) convertView
							.findViewById(R.id.image_online);
					holder.floorView = (TextView) convertView
							.findViewById(R.id.textview_floor);
					holder.contentTagTextView = (TextView) convertView
							.findViewById(R.id.textView_bbs_content_tag);
					holder.gallery = (Gallery) convertView
							.findViewById(R.id.gallery);
					holder.attachment_img = (ImageView) convertView
							.findViewById(R.id.attachment_img);
					holder.readingModel = (Button) convertView
							.findViewById(R.id.yuedu_moshi);
					holder.inToreadModel = (TextView) convertView
							.findViewById(R.id.jinru_yuedu);
					holder.vote = (Button) convertView.findViewById(R.id.vote);
					holder.leftTime = (TextView) convertView
							.findViewById(R.id.change_day);
					holder.singleVmoreVote = (TextView) convertView
							.findViewById(R.id.danxuntoupiao);
					holder.imagebutton = (ImageView) convertView
							.findViewById(R.id.imagebutton_i);
					holder.gallery.setOnItemClickListener(viewClick);
					// The gallery tag holds the zero-based absolute floor; viewClick adds 1 to it.
					// The tag is written only when the row is first inflated.
					holder.gallery.setTag(currentPage
							* (FusionField.CONTENTPAGE_PERNUM) + pos);
					holder.userTextView.setTextColor(Color.BLACK);
					holder.userTextView
							.setTextSize(FusionField.DEFAULT_FONT_SIZE + 1);
					holder.datatTextView
							.setTextSize(FusionField.DEFAULT_FONT_SIZE - 5);
					holder.contentTextView
							.setTextSize(FusionField.DEFAULT_FONT_SIZE);
					holder.contentTagTextView
							.setTextSize(FusionField.DEFAULT_FONT_SIZE + 3);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				temp = (BBSInfo) mitems.get(pos);
				// Poll widgets appear only on the post flagged first "1" when the page carried
				// voteInfo; every other CHIEF row hides them.
				if (voteInfo != null && temp.first.equals("1")) {
					String singleOrMulText = "";
					String leftTimeTotal = voteInfo.expiration;
					String isMul = voteInfo.multiple;
					String total = voteInfo.total;
					// A logged-out user sees the login-to-view image when is_attachment is
					// anything other than "0".
					if (!(FusionField.isLogin)
							&& !(temp.is_attachment.equals("0"))) {
						holder.attachment_img.setVisibility(View.VISIBLE);
						holder.attachment_img
								.setImageResource(R.drawable.login_show_attachment);
					}
					if (isMul.equals("1")) {
						singleOrMulText = "多选投票   " + voteInfo.voters + "人参与";
					} else if (isMul.equals("0")) {
						singleOrMulText = "单选投票 " + voteInfo.voters + "人参与";
					}
					// The expiration is a string of epoch seconds. A "-1" result from getLeftTime
					// means the poll has ended, which also sets can_vote to false, so the button
					// offers results.
					if (leftTimeTotal != null && !"".equals(leftTimeTotal)) {
						String times = getLeftTime(Long
								.parseLong(leftTimeTotal));
						if ("-1".equals(times)) {
							holder.leftTime.setText("投票已结束");
							can_vote = false;
						} else {
							holder.leftTime.setText("距结束还有："
									+ times);
						}
					}
					// A logged-in user who cannot vote sees "查看结果". Every other case shows "投票".
					if (!can_vote) {
						if (FusionField.isLogin) {
							holder.vote.setText("查看结果");
						} else {
							holder.vote.setText("投票");
						}
					} else {
						holder.vote.setText("投票");
					}
					holder.singleVmoreVote.setText(singleOrMulText);

					// special "1" shows the tag image and the vote button, while the time left and
					// the single or multiple line appear only for logged-in users.
					if (voteInfo.special.equals("1")) {
						holder.tag_imageview.setVisibility(View.VISIBLE);
						holder.vote.setVisibility(View.VISIBLE);
						if (FusionField.isLogin) {
							holder.leftTime.setVisibility(View.VISIBLE);
							holder.singleVmoreVote.setVisibility(View.VISIBLE);
						} else {
							holder.leftTime.setVisibility(View.GONE);
							holder.singleVmoreVote.setVisibility(View.GONE);
						}
					} else {
						holder.tag_imageview.setVisibility(View.GONE);
						holder.vote.setVisibility(View.GONE);
						holder.leftTime.setVisibility(View.GONE);
						holder.singleVmoreVote.setVisibility(View.GONE);
					}
				} else {
					holder.vote.setVisibility(View.GONE);
					holder.leftTime.setVisibility(View.GONE);
					holder.singleVmoreVote.setVisibility(View.GONE);
				}
				if (pos >= mitems.size()) {
					break;
				}

				Log.i("getView", "pos=" + pos + "," + temp.hasAttachment + ","
						+ temp.pid);

				// Authors longer than 14 by chineseByteLength get text size 15. Shorter names keep
				// the size set at inflation, unless a recycled view was already shrunk.
				if (PatternUtil.chineseByteLength(temp.author) > 14) {
					holder.userTextView.setTextSize(15);
				}
				holder.userTextView.setText(temp.author);
				holder.datatTextView.setText(getTime(temp.dateline));
				// onLine "0" and "1" pick their icons. Null or any other value leaves the icon the
				// recycled view already had.
				if (temp.onLine != null && "0".equals(temp.onLine)) {
					holder.onLineView.setImageResource(R.drawable.icon_switch_w);
				} else if (temp.onLine != null && "1".equals(temp.onLine)) {
					holder.onLineView
							.setImageResource(R.drawable.icon_switch_red);
				}
				// Any exception while decoding the avatar is caught and the avatar is left
				// unchanged.
				try {
					Bitmap bitMapObj = Util.bytesToBimap(temp.userPicData);
					holder.picView.setImageBitmap(bitMapObj);
				} catch (Exception e) {
					System.out
							.println("=============OUT OF MEMORY============");
				}
				// For page 2, position 3 with 10 per page, this shows "24#".
				holder.floorView.setText(""
						+ (currentPage * FusionField.CONTENTPAGE_PERNUM + pos
								+ 1) + "#");
				// Logged-in posts with image attachments get a gallery backed by an ImageAdapter
				// kept on the BBSInfo, so message 312 can find it later. Logged-out posts with
				// other attachments show the login image, logged-in posts with only other
				// attachments show the unsupported image, and everything else hides both views.
				if (temp.hasAttachment && FusionField.isLogin) {
					holder.gallery.setVisibility(View.VISIBLE);
					holder.attachment_img.setVisibility(View.GONE);
					Log.i("getView", "set adapter" + pos);
					if (temp.imageAdapter == null) {
						temp.imageAdapter = new ImageAdapter(contextDemo,
								temp.attachList);
						holder.gallery.setAdapter(temp.imageAdapter);
					} else {
						holder.gallery.setAdapter(temp.imageAdapter);
					}
				} else if (temp.hasOtherAttachment && !FusionField.isLogin) {
					holder.gallery.setVisibility(View.GONE);
					holder.attachment_img.setVisibility(View.VISIBLE);
					holder.attachment_img
							.setImageResource(R.drawable.login_show_attachment);
				} else if (temp.hasOtherAttachment && !temp.hasAttachment
						&& FusionField.isLogin) {
					holder.gallery.setVisibility(View.GONE);
					holder.attachment_img.setVisibility(View.VISIBLE);
					holder.attachment_img
							.setImageResource(R.drawable.unsupport_attachment);
				} else {
					Log.i("getView", "no pos" + pos);
					holder.gallery.setVisibility(View.GONE);
					holder.attachment_img.setVisibility(View.GONE);
				}

				// The body gets six non-breaking spaces of indent, [br] becomes <br>, and face
				// codes are replaced before rendering.
				contentString = "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
						+ temp.message.replace("[br]", "<br>");
				contentString = Util.getFaceImgStr(contentString);
				String subject = Util.getFaceImgStr(temp.subject);
				int foor = currentPage * FusionField.CONTENTPAGE_PERNUM + pos
						+ 1;
				titleText = Html.fromHtml(subject);

				// The subject tag appears only on floor 1. bbs_title_show keeps up to 10
				// characters, so a 14-character subject becomes its first 10 characters plus
				// "...".
				if (subject != null && subject != "" && foor == 1) {
					holder.contentTagTextView.setVisibility(View.VISIBLE);
					holder.contentTagTextView.setText(titleText);
					title = subject;
					if (subject.length() <= 10) {
						bbs_title_show = subject;
					} else {
						bbs_title_show = subject.substring(0, 10) + "...";
					}
				} else {
					holder.contentTagTextView.setVisibility(View.GONE);
				}
				t = Html.fromHtml(contentString, imageGetter, null);
				if (!tList.contains(t)) {
					tList.add(t);
				}
				// Rendered bodies over 640 characters show only their first 240 plus a suffix,
				// reveal the reading-mode controls and hide the date. Shorter bodies show in full
				// with the date visible.
				if (t.length() > 640) {
					CharSequence subSequence = t.subSequence(0, 240);
					holder.inToreadModel.setVisibility(View.VISIBLE);
					holder.readingModel.setVisibility(View.VISIBLE);
					holder.datatTextView.setVisibility(View.GONE);
					holder.contentTextView.setText(subSequence);
					holder.contentTextView.append("...(未完全显示)");
				} else {
					holder.datatTextView.setVisibility(View.VISIBLE);
					holder.inToreadModel.setVisibility(View.GONE);
					holder.readingModel.setVisibility(View.GONE);
					holder.contentTextView.setText(t);
				}
				// Listeners are set again on every call and capture this call's pos, so a recycled
				// view acts on the row it now shows.
				holder.readingModel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						for (CharSequence s : tList) {

							System.out
									.println(pos
											+ "--------------------------------->"
											+ s);
						}
						innerViewClickListener.doClickAction(v, mitems, pos);
					}
				});
				holder.vote.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						innerViewClickListener.doClickAction(v, voteInfo, pos);
					}
				});
				// The menu button records the row as listFocusId and marks row 0 as the topic.
				// When logged in, it saves that post's pid and subject and opens the grid menu;
				// otherwise it only shows a toast.
				holder.imagebutton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (pos < items.size()) {
							listFocusId = pos;
							if (pos == 0) {
								isTopic = true;
							} else {
								isTopic = false;
							}
						}
						if (FusionField.isLogin) {
							pidString = ((BBSInfo) items.get(pos)).pid;
							subjectString = ((BBSInfo) items.get(pos)).subject;
							menuOperation(true);
						} else {
							Toast.makeText(BBSContentActivity.this, "您还没有登录",
									Toast.LENGTH_SHORT).show();
						}

					}
				});

				break;
			}
			// Mirrors CHIEF without the poll widgets and the date toggle. For a logged-out user,
			// the login image here depends on hasAttachment rather than on hasOtherAttachment.
			case REPLY: {
				if (convertView == null) {
					convertView = LayoutInflater.from(contextDemo).inflate(
							R.layout.bbs_content_item2, parent, false);
					holder = new ViewHolder();
					holder.imagebutton = (ImageView) convertView
							.findViewById(R.id.imagebutton_i);
					holder.readingModel = (Button) convertView
							.findViewById(R.id.yuedu_moshi);
					holder.inToreadModel = (TextView) convertView
							.findViewById(R.id.jinru_yuedu);
					holder.userTextView = (TextView) convertView
							.findViewById(R.id.textView_bbs_content_username);
					holder.datatTextView = (TextView) convertView
							.findViewById(R.id.textView_bbs_content_data);
					holder.contentTextView = (TextView) convertView
							.findViewById(R.id.textView_bbs_content);
					holder.picView = (ImageView) convertView
							.findViewById(R.id.imageView_bbs_content_head);
					holder.onLineView = (ImageView) convertView
							.findViewById(R.id.image_online);
					holder.floorView = (TextView) convertView
							.findViewById(R.id.textview_floor);
					holder.attachment_img = (ImageView) convertView
							.findViewById(R.id.attachment_img);
					holder.contentTagTextView = (TextView) convertView
							.findViewById(R.id.textView_bbs_content_tag);
					holder.gallery = (Gallery) convertView
							.findViewById(R.id.gallery);
					holder.gallery.setOnItemClickListener(viewClick);
					holder.gallery.setTag(currentPage
							* (FusionField.CONTENTPAGE_PERNUM) + pos);
					holder.userTextView.setTextColor(Color.BLACK);
					holder.userTextView
							.setTextSize(FusionField.DEFAULT_FONT_SIZE + 1);
					holder.datatTextView
							.setTextSize(FusionField.DEFAULT_FONT_SIZE - 5);
					holder.contentTextView
							.setTextSize(FusionField.DEFAULT_FONT_SIZE);
					holder.contentTagTextView
							.setTextSize(FusionField.DEFAULT_FONT_SIZE + 3);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (pos >= mitems.size()) {
					break;
				}
				BBSInfo temp = (BBSInfo) getItem(pos);

				Log.i("getView", "pos=" + pos + "," + temp.hasAttachment + ","
						+ temp.pid);

				if (PatternUtil.chineseByteLength(temp.author) > 14) {
					holder.userTextView.setTextSize(15);
				}
				holder.userTextView.setText(temp.author);
				holder.datatTextView.setText(getTime(temp.dateline));
				if (temp.onLine != null && "0".equals(temp.onLine)) {
					holder.onLineView.setImageResource(R.drawable.icon_switch_w);
				} else if (temp.onLine != null && "1".equals(temp.onLine)) {
					holder.onLineView
							.setImageResource(R.drawable.icon_switch_red);
				}
				try {
					Bitmap bitMapObj = Util.bytesToBimap(temp.userPicData);
					holder.picView.setImageBitmap(bitMapObj);
				} catch (Exception e) {
					System.out
							.println("=============OUT OF MEMORY============");
				}
				holder.floorView.setText(""
						+ (currentPage * FusionField.CONTENTPAGE_PERNUM + pos
								+ 1) + "#");

				Log.i("======有图片没显示========", temp.hasAttachment + "++"
						+ FusionField.isLogin);
				if (temp.hasAttachment && FusionField.isLogin) {
					holder.gallery.setVisibility(View.VISIBLE);
					holder.attachment_img.setVisibility(View.GONE);
					Log.i("getView", "set adapter" + pos);

					if (temp.imageAdapter == null) {

						temp.imageAdapter = new ImageAdapter(contextDemo,
								temp.attachList);
						holder.gallery.setAdapter(temp.imageAdapter);
					} else {
						holder.gallery.setAdapter(temp.imageAdapter);
					}
				} else if (temp.hasAttachment && !FusionField.isLogin) {
					Log.i("======有图片没显示========", "no pos" + pos);
					holder.gallery.setVisibility(View.GONE);
					holder.attachment_img.setVisibility(View.VISIBLE);
					holder.attachment_img
							.setImageResource(R.drawable.login_show_attachment);
				} else if (temp.hasOtherAttachment && !temp.hasAttachment
						&& FusionField.isLogin) {
					holder.gallery.setVisibility(View.GONE);
					holder.attachment_img.setVisibility(View.VISIBLE);
					holder.attachment_img
							.setImageResource(R.drawable.unsupport_attachment);
				} else {
					Log.i("getView", "no pos" + pos);
					holder.gallery.setVisibility(View.GONE);
					holder.attachment_img.setVisibility(View.GONE);
				}

				contentString = "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
						+ temp.message.replace("[br]", "<br>");
				contentString = Util.getFaceImgStr(contentString);
				String subject = Util.getFaceImgStr(temp.subject);
				titleText = Html.fromHtml(subject);
				int foor = currentPage * FusionField.CONTENTPAGE_PERNUM + pos
						+ 1;
				if (subject != null && subject != "" && foor == 1) {
					holder.contentTagTextView.setVisibility(View.VISIBLE);
					holder.contentTagTextView.setText(titleText);
					title = (String) titleText;
				} else {
					holder.contentTagTextView.setVisibility(View.GONE);
				}
				t = Html.fromHtml(contentString, imageGetter, null);
				if (!tList.contains(t)) {
					tList.add(t);
				}
				if (t.length() > 640) {
					CharSequence subSequence = t.subSequence(0, 240);
					holder.inToreadModel.setVisibility(View.VISIBLE);
					holder.readingModel.setVisibility(View.VISIBLE);
					holder.contentTextView.setText(subSequence);
					holder.contentTextView.append("...(未完全显示)");

				} else {
					holder.inToreadModel.setVisibility(View.GONE);
					holder.readingModel.setVisibility(View.GONE);
					holder.contentTextView.setText(t);
				}
				holder.readingModel.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						for (CharSequence s : tList) {

							System.out
									.println(pos
											+ "--------------------------------->"
											+ s);
						}
						innerViewClickListener.doClickAction(v, mitems, pos);
					}
				});
				holder.imagebutton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (pos < items.size()) {
							listFocusId = pos;
							if (pos == 0) {
								isTopic = true;
							} else {
								isTopic = false;
							}
						}
						if (FusionField.isLogin) {
							pidString = ((BBSInfo) items.get(pos)).pid;
							subjectString = ((BBSInfo) items.get(pos)).subject;
							menuOperation(true);
						} else {
							Toast.makeText(BBSContentActivity.this, "您还没有登录",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				break;
			}
			}
			return convertView;
		}

		/**
		 * One holder per inflated row. CHIEF fills every field, while REPLY leaves tag_imageview,
		 * vote, leftTime and singleVmoreVote null, so only the CHIEF branch touches those four.
		 */
		class ViewHolder {
			TextView floorView;
			Button readingModel;
			TextView inToreadModel;
			TextView userTextView;
			TextView datatTextView;
			TextView contentTextView;
			TextView contentTagTextView;
			TextView leftTime;
			TextView singleVmoreVote;
			ImageView picView;
			ImageView onLineView;
			ImageView tag_imageview;
			ImageView attachment_img;
			ImageView imagebutton;
			Gallery gallery;
			Button vote;
		}

	}

	/**
	 * Lets the user pick poll options: a radio list when multiple is "0", a checkbox list when it
	 * is "1". Submitting collects the chosen indexes and option ids, clears can_vote, refreshes
	 * the thread list and sends the vote, whose reply goes to voteHandler.
	 */
	public class MyDialogVote extends Dialog implements
			android.view.View.OnClickListener {
		Context context;
		View mainView;
		RadioGroup rgrup;
		RadioButton rbtn;
		int radioButtonID;

		ListViewUseAdapter adapter_r;
		ListTAdapter adapter_c;
		ListView listView;

		Button singleVmore;

		Button button_toupiao;
		Button button_concle;

		View viewSingle;

		View viewMore;

		VoteInfo voteInfo = null;

		List<String> list;
		String subject;

		TextView vote_title;
		String string;

		public MyDialogVote(Context context) {
			super(context);
			this.context = context;
		}

		/**
		 * obj must be a VoteInfo, and subject becomes the dialog title.
		 */
		public MyDialogVote(Context context, Object obj, int theme,
				String subject) {
			super(context, theme);
			this.context = context;
			voteInfo = (VoteInfo) obj;
			this.subject = subject;
			System.out.println(subject + "附近看到上了飞机离开的撒娇付款的数据焚枯食淡");
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mainView = LayoutInflater.from(context).inflate(
					R.layout.dialog_vote, null);
			setContentView(mainView);
			singleVmore = (Button) mainView
					.findViewById(R.id.button_select_vote);
			vote_title = (TextView) mainView.findViewById(R.id.vote_title);
			button_toupiao = (Button) mainView
					.findViewById(R.id.button_toupiao);
			button_concle = (Button) mainView.findViewById(R.id.button_quxiao);
			listView = (ListView) mainView.findViewById(R.id.votelist);
			button_concle.setOnClickListener(this);
			button_toupiao.setOnClickListener(this);
			mainView.setOnClickListener(this);

			listView.setDividerHeight(0);
			vote_title.setText(subject);
			
			// A multiple value other than "0" or "1" creates no adapter, so the list stays empty.
			if (voteInfo.multiple.equals("0")) {
				singleVmore.setText("单选");
				Log.v("qiyue", "");
				adapter_r = new ListViewUseAdapter();
				listView.setAdapter(adapter_r);
			} else if (voteInfo.multiple.equals("1")) {
				singleVmore.setText("多选");
				adapter_c = new ListTAdapter(context);
				listView.setAdapter(adapter_c);
			}
		}

		@Override
		public void onClick(View v) {
			if (v == button_toupiao) {
				if (voteInfo.polloptions != null
						&& voteInfo.polloptions.size() != 0) {
					// voters must parse as an integer. It is raised by one locally when the button
					// is pressed, before the selection is checked.
					List<HashMap> polloptions = voteInfo.polloptions;
					voteInfo.voters = String.valueOf((Integer
							.parseInt(voteInfo.voters) + 1));
					System.out.println("voters+1");

					if (voteInfo.multiple.equals("0")) {

						listItemID.clear();
						polloptionidList.clear();
						// Every checked index adds its index and its option's polloptionid, so the
						// two lists stay aligned by position.
						for (int i = 0; i < adapter_r.mChecked.size(); i++) {
							if (adapter_r.mChecked.get(i)) {
								String polloptionid = (String) polloptions.get(i).get(
										"polloptionid");
								polloptionidList.add(polloptionid);
								listItemID.add(i);
							}
						}

					} else if (voteInfo.multiple.equals("1")) {

						listItemID.clear();
						polloptionidList.clear();
						for (int i = 0; i < adapter_c.mChecked.size(); i++) {
							if (adapter_c.mChecked.get(i)) {
								String polloptionid = (String) polloptions.get(i).get(
										"polloptionid");
								polloptionidList.add(polloptionid);
								listItemID.add(i);
							}
						}
					}
					// With no selection, a toast is shown and the dialog stays open. Otherwise
					// each id becomes "&pollanswers[]=id", so ids 7 and 9 give
					// "&pollanswers[]=7&pollanswers[]=9".
					if (listItemID.size() != 0) {
						((BBSContentActivity) context).can_vote = false;
						adapter.notifyDataSetChanged();
						dismiss();
						int size = listItemID.size();
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < size; i++) {
							builder.append("&pollanswers[]="
									+ polloptionidList.get(i));
						}
						System.out.println("选中投票ID---------->"
								+ builder.toString());
						BBSContentLogic.getInstance().sendVotePoll(
								tidString, builder.toString().trim(),
								voteHandler);
					} else {
						Toast.makeText(context, "您还没有选择", Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (v == button_concle) {
				dismiss();
			} else if (v == mainView) {
				dismiss();
			}
		}

		/**
		 * Checkbox list for multiple-choice polls. mChecked starts with one false per option, and
		 * each checkbox click stores its state at that row's position; getView inflates a new row
		 * on every call.
		 */
		class ListTAdapter extends BaseAdapter {

			Context context;
			public List<Boolean> mChecked;
			/** 负责所有子视图的集合 */
			HashMap<Integer, View> map = new HashMap<Integer, View>();

			public ListTAdapter(Context context) {
				this.context = context;
				mChecked = new ArrayList<Boolean>();
				for (int i = 0; i < voteInfo.polloptions.size(); i++) {
					mChecked.add(false);
				}
			}

			public int getCount() {
				return voteInfo.polloptions.size();
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View contertView,
					ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View view = inflater.inflate(R.layout.list_use, null);
				CheckBox chbox = (CheckBox) view.findViewById(R.id.chbox);
				TextView Text = (TextView) view.findViewById(R.id.textView);

				int count = getCount();
				for (int i = 0; i < count; i++) {
					map.put(position, view);
				}
				
				/**
				 * 单击响应事件
				 */
				chbox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						System.out.println("3333333333333333333333333");
						CheckBox cb = (CheckBox) v;
						mChecked.set(position, cb.isChecked());
					}
				});
				Text.setText((position + 1) + ". "
						+ voteInfo.polloptions.get(position).get("polloption"));
				return view;
			}
		}

		/**
		 * 单选投票按钮组
		 */
		class ListViewUseAdapter extends BaseAdapter {
			RadioButton cb;
			public List<Boolean> mChecked = null;
			private int temp = -1;

			public ListViewUseAdapter() {
				mChecked = new ArrayList<Boolean>();
				mChecked.clear();
				for (int i = 0; i < voteInfo.polloptions.size(); i++) {
					mChecked.add(false);
				}
			}

			public int getCount() {
				return voteInfo.polloptions.size();
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View convertView,
					ViewGroup parent) {

				LayoutInflater mInflater = getLayoutInflater();
				View view = mInflater.inflate(R.layout.list_use_r, null);
				final TextView button = (TextView) view
						.findViewById(R.id.textviewr);
				final int p = position;
				button.setText((position + 1) + ". "
						+ voteInfo.polloptions.get(position).get("polloption"));
				RadioButton radioButton = (RadioButton) view
						.findViewById(R.id.rabtn);
				radioButton.setId(position);

				/**
				 * 事件处理，可通过点击事件（相当于单击按钮）
				 */
				radioButton
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									if (temp != -1) {
										RadioButton tempButton = (RadioButton) findViewById(temp);
										if (tempButton != null) {
											tempButton.setChecked(false);
										}
									}
									temp = buttonView.getId();
									cb = (RadioButton) buttonView;
									for (int i = 0; i < voteInfo.polloptions
											.size(); i++) {
										mChecked.set(i, false);
									}
									mChecked.set(p, cb.isChecked());
								}
							}
						});
				// A redrawn row is checked again when its position is the stored one.
				if (temp == position) {
					radioButton.setChecked(true);
				}
				return view;
			}
		}
	}

	/**
	 * Clears needrefresh so the onResume that follows the return does not reload the page.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		System.out.println("##########################################");
		needrefresh = false;
	}

	/**
	 * Supplies a post's attachment thumbnails to its gallery. The list passed in is the post's
	 * attachList reference, so entries filled later show up on the next redraw.
	 */
	public class ImageAdapter extends BaseAdapter {

		public List<Attachment> list = new ArrayList<Attachment>();

		private Context mContext;

		public ImageAdapter(Context c, List<Attachment> list) {
			this.list = list;
			mContext = c;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void setAttachments(List<Attachment> attachments) {
			this.list = attachments;
		}

		public void updateAttachment(Attachment temp) {
			for (int i = 0; i < list.size(); i++) {
				Attachment item = list.get(i);
				if (item.aid.equals(temp.aid)) {
					Log.e("更新图片--------------->", "第已经更换图片" + i + "图片编号:"
							+ temp.aid);
				}
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new 136 by 100 cell on every call. Only attachments whose picData is set
			// get an image, and both exceptions and Errors are caught, so a failed decode leaves a
			// blank white cell.
			ImageView i = new ImageView(mContext);
			i.setLayoutParams(new Gallery.LayoutParams(136, 100));
			i.setBackgroundResource(R.color.white);
			if (list.get(position).picData != null) {
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 4;
					Bitmap bitmap = decodeFile(list.get(position).picData);
					Log.e("CHANGE", "----------------" + position + "---------------");
					if (bitmap != null) {
						Log.i("gallery",
								list.get(position).picData.length + "######");
						i.setImageBitmap(bitmap);
						i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					}
				} catch (Exception e) {
					Log.e("", "e=" + e);
				} catch (Error e) {
					Log.e("", "e=" + e);
				}
			}
			return i;
		}

		/** Decodes image and scales it to reduce memory consumption */
		private Bitmap decodeFile(byte[] f) {
			Bitmap bitmap;
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = false;
			BitmapFactory.decodeStream(new ByteArrayInputStream(f), null, o);

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 70;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(f),
					null, o2);
			if (bitmap == null) {
				o2.inSampleSize = 2;
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.news_img_bg, o2);
			}
			return bitmap;
		}

		class ViewHolder {
			ImageView mImage;
		}
	}

	class OuterMenu extends LinearLayout {
		public LinearLayout bt1;
		public LinearLayout bt2;
		public LinearLayout bt3;
		public LinearLayout bt4;
		public LinearLayout bt5;
		public LinearLayout bt6;

		public OuterMenu(Context context) {
			super(context);
		}
	}

	/**
	 * 查看大图
	 */
	private AdapterView.OnItemClickListener viewClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, // 这是一个GalleryView
				View view, int pos, long id) {
			if ((Integer) parent.getTag() != null) {
				int position = (Integer) parent.getTag();
				position = position + 1;
				Log.e("tag", position + "层" + "标题：" + title);
				title = title + position;
				Log.e("&&&&&&&&&&&&&&&&&&&&&&&&&", "viewClick.onItemClick");
				ImageAdapter adapter = (ImageAdapter) parent.getAdapter();
				Attachment att = adapter.list.get(pos);
				if (att == null || att.picData == null
						|| att.picData.length == 0) {// 图片没有加载完成
					Toast.makeText(getApplicationContext(), "图片没有加载完成",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Log.i("tag", adapter.list.size() + "" + pos);
				Intent picIntent = new Intent();
				int counter = 1;
				File cacheDir = getCacheDir();
				for (Attachment attachment : adapter.list) {
					File target = new File(cacheDir, title + (counter++)
							+ ".jpg");
					if (!isInsideDir(cacheDir, target)) {
						continue;
					}
					byte[] data = FileHelper
							.readFilebytes(FusionField.BBSPIC_PATH + "att_"
									+ attachment.aid);
					Util.FromBytesToFile(data, target);
				}
				picIntent
						.setClass(
								LogicFace.currentActivity.getApplicationContext(),
								PicDetailActivity.class);
				picIntent.putExtra("title", title);
				// pos is sent 1-based, and size is the attachment count less bigPic.
				picIntent.putExtra("pos", pos + 1);

				picIntent.putExtra("fromBBS", fromBBS);
				picIntent.putExtra("size", adapter.list.size() - bigPic);
				bigPic = 0;
				// 50*1024*16 is 819,200 bytes. A larger picture stops with a toast after the cache
				// files have been written.
				if (att.picData.length > 50 * 1024 * 16) {
					Toast.makeText(getApplicationContext(), "你要查看的图片太大",
							Toast.LENGTH_SHORT).show();
					return;
				}
				startActivity(picIntent);
			}
		}
	};
}
