/*
 * Shows one question with its replies and lets the user post a reply. Three requests share one
 * callback and are told apart by index: 0 is the first load with the loading view, 1 is a
 * pull-to-refresh reload, and 2 posts the reply text. Each request is skipped while its
 * loadingFlags entry is set. onResponseSuccess parses the detail into the header and the reply
 * list for indexes 0 and 1, and for index 2 appends the sent reply locally without reloading.
 * onLoadData must build the header views and the adapter before any response arrives, because the
 * response handlers fill them.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import com.telreza.basic.android.activity.BrowseImgActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsRefreshListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.adapter.ReplyAdapter;
import com.telreza.basic.android.apps.yingyong.bean.QuestionDetail;
import com.telreza.basic.android.apps.yingyong.bean.ReplyInfo;
import com.telreza.basic.android.apps.yingyong.parser.BeanDataParser;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.CountUtils;
import com.telreza.basic.android.util.DateUtils;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.jky.struct2.http.core.HttpParams;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Description:家庭医生,问题详情类
 */
public class FamilyDocQuestionDetailActivity extends BaseZlzsRefreshListActivity {
	TextView titleView = null;
	TextView inforView = null;
	TextView timeView = null;
	TextView contentView = null;
	TextView fromView = null;
	LinearLayout imageLayout = null;
	HorizontalScrollView scrollView;
	private ImageLoader imageLoader;

	private Button replyButton;
	private EditText replyEdit;
	private TextView closeTip;// 已结束的提示,和回复栏互斥
	private RelativeLayout replyBar;// 回复栏

	/**
	 * The adapter keeps this same instance, so it is cleared and refilled rather than replaced on
	 * each detail response.
	 */
	private ArrayList<ReplyInfo> replies = new ArrayList<ReplyInfo>();
	private ReplyAdapter adapter;
	/**
	 * Replaced by each parsed response; the adapter receives the new object through setDetail.
	 */
	private QuestionDetail detail = new QuestionDetail();
	private String questionId;// 问题id
	private int questionType;// 问题类型
	/**
	 * Trimmed text captured when the reply button is tapped and sent as the content of request 2.
	 */
	private String replyContent;//回复内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_family_doc_question_datail_layout);
		// Views and adapter are set up here before request 0 is sent, because its response fills
		// them.
		onLoadData();// 初始化页面数据
		onDataLoaded(0);
		// onPause and onResume pause and resume this loader, and showImages uses it to load
		// thumbnails.
		imageLoader = ImageLoaderManager.getInstance(getApplicationContext()).getLoader("img_small");
	}


	@Override
	protected void onPause() {
		super.onPause();
		imageLoader.pause();
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.resume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			super.exitApp();
			break;
		case R.id.net_error_btn:
			onDataLoaded(0);
			break;
		case R.id.activity_family_doc_question_detail_layout_bottom_btn://回复按钮点击事件
			replyContent = replyEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(replyContent)) {
				AppUtils.hideSoftInput(this);//隐藏输入法
				onDataLoaded(2);
			}else {
				showToast("请输入回复内容");
			}
			break;
		}
	}

	@Override
	public final void onInitView() {
		super.onInitView();
		questionId = getIntent().getStringExtra("qid");
		questionType = Integer.valueOf(getIntent().getStringExtra("type"));
	}

	@Override
	public final void onInitData() {
		super.onInitData();
		titleText.setText("问题详情");
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public final void onLoadData() {
		super.onLoadData();
		// The whole detail layout stays hidden until a successful response makes it visible.
		findViewById(R.id.activity_family_doc_question_detail_layout).setVisibility(View.GONE);
		refreshListView = (PullToRefreshListView) findViewById(R.id.activity_family_doc_question_detail_layout_listview);
		setupRefreshList(refreshListView);
		listView.setDivider(null);

		replyButton = (Button) findViewById(R.id.activity_family_doc_question_detail_layout_bottom_btn);
		replyEdit = (EditText) findViewById(R.id.activity_family_doc_question_detail_layout_bottom_ed);
		closeTip = (TextView) findViewById(R.id.activity_family_doc_question_detail_layout_bottom_tv_close);
		replyBar = (RelativeLayout) findViewById(R.id.activity_family_doc_question_detail_layout_bottom_replay);

		// Adds the header row before setAdapter is called below; the views it stores are filled
		// later by bindHeader(1).
		bindHeader(0);
		adapter = new ReplyAdapter(
				FamilyDocQuestionDetailActivity.this, replies, detail);
		listView.setAdapter(adapter);

		// 添加事件监听
		refreshListView.setOnRefreshListener(new RefreshListener(this));
		replyButton.setOnClickListener(this);
	}

	@Override
	protected final void onResponseSuccess(String response, int index) {
		super.onResponseSuccess(response, index);
		findViewById(R.id.activity_family_doc_question_detail_layout).setVisibility(View.VISIBLE);
		switch (index) {
		// Case 1 has no break and falls through into case 0, so a refresh first ends the pull
		// animation and then parses the response exactly as the first load does.
		case 1:
			refreshListView.onRefreshComplete();// 标记刷新完成
			updateListViewTime(refreshListView);
		case 0:
			try {
				replies.clear();
				detail = BeanDataParser.getInstance().parseQuestionDetail(response);
				replies.addAll(detail.replies);
				bindHeader(1);

				// The image strip is shown only when there is at least one image URL; a null list
				// hides it as well.
				if (detail.images!=null && detail.images.size()>0) {
					scrollView.setVisibility(View.VISIBLE);
					showImages(imageLayout, detail.images);
				}else {
					scrollView.setVisibility(View.GONE);
				}

				adapter.setDetail(detail);
				adapter.notifyDataSetChanged();

				// Status "1" hides the reply bar and shows the closed tip; any other value,
				// including null, shows the reply bar.
				if ("1".equals(detail.status)) {
					replyBar.setVisibility(View.GONE);
					closeTip.setVisibility(View.VISIBLE);
					
				}else {
					replyBar.setVisibility(View.VISIBLE);
					closeTip.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2://回复成功
			showToast("回复成功");
			ReplyInfo info = new ReplyInfo();
			// Builds the new reply locally with type "2", the question's nickname and the current
			// time in seconds (12345678 ms becomes "12345"), so it appears without another
			// request.
			info.content = replyEdit.getText().toString().trim();
			info.type = "2";
			info.nickname = detail.nickname;
			info.time = System.currentTimeMillis()/1000+"";
			replies.add(info);
			adapter.notifyDataSetChanged();
			// Cleared only after the reply object is built, since the line that sets its content
			// reads this box.
			replyEdit.setText("");
			break;
		}
	}
	
	@Override
	public final void onDataLoaded(int index, Object... params) {
		super.onDataLoaded(index, params);
		HttpParams httpParams;
		switch (index) {
		case 0:
			// When this request's flag is already set, no new request is sent.
			if (!loadingFlags[index]) {
				loadingFlags[index] = true;
				showLoading();
				httpParams= new HttpParams();
				httpParams.put("id", questionId);
				httpParams.put("uid", UserSession.getUid(getApplicationContext()));
				httpRequest.post("http://app.example/zlzs/v6/reply/detail", httpParams, requestCallback, index);
			}
			break;
		// Same request as 0 but without the loading view, because the pull-to-refresh header shows
		// progress.
		case 1:
			if (!loadingFlags[index]) {
				loadingFlags[index] = true;
				httpParams= new HttpParams();
				httpParams.put("id", questionId);
				httpParams.put("uid", UserSession.getUid(getApplicationContext()));
				httpRequest.post("http://app.example/zlzs/v6/reply/detail", httpParams, requestCallback, index);
			}
			break;
		case 2://提交回复
			if (!loadingFlags[index]) {
				loadingFlags[index] = true;
				showLoading();
				httpParams= new HttpParams();
				// Posting a reply sends the question id as qid, while the detail requests send it
				// as id.
				httpParams.put("qid", questionId);
				httpParams.put("uid", UserSession.getUid(getApplicationContext()));
				httpParams.put("content", replyContent);
				httpRequest.post("http://app.example/zlzs/v6/reply/add", httpParams, requestCallback, index);
			}
			break;
		}
	}


	@Override
	public final void onNetworkError(int type, int requestCode) {
		// First-load errors go to the base handling; refresh errors also reset the pull header and
		// its time; reply errors only show the error.
		switch (requestCode) {
		case 0:
			super.onNetworkError(type, requestCode);
			break;
		case 1:
			showNetError(type);// 网络请求错误
			refreshListView.onRefreshComplete();// 将listView恢复成初始状态
			updateListViewTime(refreshListView);// 设置listView刷新时间
			break;
		case 2:
			showNetError(type);// 网络请求错误
			break;
		}
	}

	private void bindHeader(int type) {
		switch (type) {
		case 0://初始化布局
			View headerView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.view_family_doc_question_detail_head, null);
			titleView = (TextView) headerView.findViewById(R.id.view_famile_doc_question_detail_hean_tv_title);
			inforView = (TextView) headerView.findViewById(R.id.view_famile_doc_question_detail_hean_tv_infor);
			timeView = (TextView) headerView.findViewById(R.id.view_famile_doc_question_detail_hean_tv_time);
			contentView =(TextView)headerView.findViewById(R.id.view_famile_doc_question_detail_hean_tv_content);
			fromView = (TextView) headerView.findViewById(R.id.view_famile_doc_question_detail_hean_tv_from);
			imageLayout = (LinearLayout) headerView.findViewById(R.id.view_famile_doc_question_detail_hean_ll_img);
			scrollView = (HorizontalScrollView) headerView.findViewById(R.id.view_famile_doc_question_detail_hean_hsc);
			listView.addHeaderView(headerView);
			break;
		case 1:// 填数据
			titleView.setText(detail.title);
			// Joins the patient name, age followed by 岁, and then province and city with no space
			// between them.
			inforView.setText("患者信息： "+detail.patientName+" "+detail.age+"岁     "+detail.province+detail.city);
			CountUtils.getInstance();
			// detail.time is in seconds and is multiplied by 1000 to get milliseconds; for example
			// 60 becomes 60000.
			timeView.setText(DateUtils.format(CountUtils.parseNumber(detail.time) * 1000L,"yyyy-MM-dd HH:mm:ss"));
			contentView.setText(detail.content);
			contentView.setTextSize(AppUtils.getTextSize(getApplicationContext()));
			fromView.setText(detail.source);
			break;
		}
	}

	/**
	 * 以下是显示图片加载的
	 */
	public final synchronized void showImages(LinearLayout imageLayout, ArrayList<String> images) {
		// Old thumbnails are removed first, so a refresh does not add a second set.
		imageLayout.removeAllViews();
		int len = images.size();
		for (int i = 0; i < len; i++) {
			ImageView imageView = new ImageView(getApplicationContext());
			// The index stored as the tag is read by ImageClickListener as the starting position
			// for browsing.
			imageView.setTag(Integer.valueOf(i));
			imageView.setPadding(2, 0, 2, 0);
			imageView.setAdjustViewBounds(true);
			// Each thumbnail fills the strip's height, and adjustViewBounds lets the width follow
			// the image's aspect ratio.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
			imageLoader.display(imageView, images.get(i),R.drawable.ic_default_img_small);
			// Every thumbnail gets its own listener, but all of them share the same images list.
			imageView.setOnClickListener(new ImageClickListener(this,images));
			imageLayout.addView(imageView);
		}
	}

	/** 点问题里的图片，从这张起浏览全部图片 */
	static final class ImageClickListener implements View.OnClickListener {
		private final FamilyDocQuestionDetailActivity activity;
		private final ArrayList<String> images;

		ImageClickListener(FamilyDocQuestionDetailActivity activity, ArrayList<String> images) {
			this.activity = activity;
			this.images = images;
		}

		@Override
		public void onClick(View v) {
			android.content.Intent intent = new android.content.Intent(activity, BrowseImgActivity.class);
			intent.putStringArrayListExtra("img", images);
			// The Integer tag set in showImages becomes the position the browser starts from.
			intent.putExtra("position", (Integer) v.getTag());
			activity.startActivity(intent);
		}
	}
}
