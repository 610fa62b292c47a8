/*
 * Home screen of the exam section: six buttons open exam screens, and a tap on the title slides
 * down a list of four exam categories. onCreate inflates the layout and then onLoadData, which
 * sets the button images by screen type and wires the buttons, list view and categories that
 * onClick and dispatchTouchEvent use later. Each button sends a logged-out user to the login
 * screen. Picking a category sets deptId, which the focal test buttons pass on. The
 * dropdownAnimating flag blocks a new slide until SlideAnimationListener clears it at the end of
 * the current one.
 */
package com.telreza.basic.android.apps.yikao.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telreza.basic.android.BaseZlzsActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.activity.UserLoginActivity;
import com.telreza.basic.android.apps.yikao.adapter.ExamCategoryAdapter;
import com.telreza.basic.android.apps.yikao.util.ContinueTestCache;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.ScreenSizeUtil;
import com.jky.struct2.util.ScreenUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

//执业医师主页面

public class YiKaoActivity extends BaseZlzsActivity{

	private PopupWindow popupWindow;

	/**
	 * Four category labels filled in onLoadData; a list position also gives the deptId sent to the
	 * focal test screens.
	 */
	ArrayList<String> categories;
	/**
	 * Index i here pairs with index i of buttonImageIds when backgrounds are set.
	 */
	ArrayList<Button> buttons;

	private ListView listView;

	@Override
	public final void onInitView() {
		super.onInitView();
	}

	@Override
	public final void onInitData() {
		super.onInitData();
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setEnabled(false);
		rightButton.setVisibility(View.INVISIBLE);
		titleText.setText("执业医师");
		titleText.setOnClickListener(this);

		// setCompoundDrawables draws nothing without bounds, so the arrow is sized to its minimum
		// width and height first.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_arrows_down);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titleText.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * Continue-test record read in onResume: index 0 sort, 1 number, 2 title, 3 mode flag, 4
	 * hours, 5 seconds, 6 minutes; null when there is no record or it has fewer than 7 fields.
	 */
	private String[] continueTestInfo;
	private final String codeOne = "1";
	private final String codeThree = "3";
	private final String codeFour = "4";

	/**
	 * True while a slide runs; opening, closing and item clicks start a new slide only when it is
	 * false.
	 */
	boolean dropdownAnimating = false;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish(); 
			ActivityUtils.applyExitAnimation(this);
			break;
		case R.id.title_tv_text:
			// 填充listview并展开下拉列表
			listView.setAdapter(new ExamCategoryAdapter(this, categories, selectedIndex));
			if (!dropdownAnimating) {
				listView.setVisibility(View.VISIBLE);
				// Slides down from four rows above to rest: if 40dp resolves to 80px, fromY is
				// -320.
				animateListView(-(int)getResources().getDimension(R.dimen.dimen_40dp)*4, 0, listView, true);
				dropdownAnimating = true;
			}
			break;

		case R.id.activity_driving_test_main_iv01:
			// Every button branch checks login first and only starts the login screen, without
			// going on to the exam screen afterwards.
			if (!UserSession.loggedIn) {
				startActivity(new Intent(this, UserLoginActivity.class));
				 
			} else {
				// With no usable record the tap only shows a toast.
				if (continueTestInfo == null) {
					showToast(R.string.yk_you_not_have_cuntinue_test);
					return;
				} else if ("2".equals(continueTestInfo[3])) {////模拟考试标识
					Intent intent = new Intent(YiKaoActivity.this, ExamMockDetailsActivity.class);
					intent.putExtra("type", "1");
					intent.putExtra("sort", continueTestInfo[0]);
					intent.putExtra("title", continueTestInfo[2]);
					intent.putExtra("number", continueTestInfo[1]);
					intent.putExtra("hours", continueTestInfo[4]);
					intent.putExtra("seconds", continueTestInfo[5]);
					intent.putExtra("minutes", continueTestInfo[6]); 
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intent = new Intent(YiKaoActivity.this, ExamContinueTestActivity.class);
					intent.putExtra("sort", continueTestInfo[0]);
					intent.putExtra("title", continueTestInfo[2]);
					intent.putExtra("number", continueTestInfo[1]);
					intent.putExtra("hours", continueTestInfo[4]);
					intent.putExtra("seconds", continueTestInfo[5]);
					intent.putExtra("minutes", continueTestInfo[6]);
					startActivity(intent); 
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
			break;
		case R.id.activity_driving_test_main_iv02:
			if (!UserSession.loggedIn) {
				startActivity(new Intent(this, UserLoginActivity.class));
				 
			} else {
				// Three buttons open the same focal test screen, told apart only by type "1", "4"
				// or "3", all with the chosen deptId.
				Intent intent = new Intent(YiKaoActivity.this, ExamFocalTestActivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("dept_id", deptId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.activity_driving_test_main_iv03:
			if (!UserSession.loggedIn) {
				startActivity(new Intent(this, UserLoginActivity.class));
				 
			} else {
				Intent intent = new Intent(YiKaoActivity.this, ExamFocalTestActivity.class);
				intent.putExtra("type", "4");
				intent.putExtra("dept_id", deptId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.activity_driving_test_main_iv04:
			if (!UserSession.loggedIn) {
				startActivity(new Intent(this, UserLoginActivity.class));
				 
			} else {
				Intent intent = new Intent(YiKaoActivity.this, ExamFocalTestActivity.class);
				intent.putExtra("type", "3");
				intent.putExtra("dept_id", deptId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.activity_driving_test_main_iv05:
			if (!UserSession.loggedIn) {
				startActivity(new Intent(this, UserLoginActivity.class));
				 
			} else {
				startActivity(new Intent(YiKaoActivity.this, ExamMyExamActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
			break;
		case R.id.activity_driving_test_main_iv06:
			if (!UserSession.loggedIn) {
				startActivity(new Intent(this, UserLoginActivity.class));
				 
			} else {
				// Search opens with type "-1" and no deptId.
				Intent intent = new Intent(YiKaoActivity.this, ExamSearchActivity.class);
				intent.putExtra("type", "-1");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The list closes only on a finger lift while it is shown and no slide is running; the
		// event is still dispatched as usual after the close starts.
		if (listView.getVisibility() == View.VISIBLE && event.getAction() == MotionEvent.ACTION_UP && !dropdownAnimating) { // 抬起
			Rect rect = new Rect();
			leftButton.getHitRect(rect);
			// A lift over the back button is passed on without closing, so back still works while
			// the list is open.
			if (rect.contains((int) event.getX(), (int) event.getY())) {// 在返回按钮上
				return super.dispatchTouchEvent(event);
			}
			
			// The close goes 20px further than the open started: with 80px rows it ends at -340,
			// not -320.
			animateListView(0, -(int)getResources().getDimension(R.dimen.dimen_40dp)*4 - 20, listView, false);
			dropdownAnimating = true;
		}
		return super.dispatchTouchEvent(event);
		
	}

	/**
	 * Slides the view vertically over 300 ms; fillAfter keeps it at toY, and the listener clears
	 * the flag and hides the view when closing.
	 */
	private void animateListView(int fromY, int toY, View view, boolean show) {
		Animation animation = new TranslateAnimation(0, 0, fromY, toY);
		animation.setDuration(300);
		animation.setAnimationListener(new SlideAnimationListener(this, show, view));
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	/**
	 * Back-out first dismisses a showing popup; only when none is showing does the base exit run.
	 */
	@Override
	protected final void exitApp() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			super.exitApp();
		}
	}

	/**
	 * Default "1" matches category position 0 plus one.
	 */
	String deptId = "1";
	/**
	 * Filled by onLoadData in the same order as buttons; the loop there reads entries 0 to 5.
	 */
	private List<Integer> buttonImageIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before onLoadData, since it looks up the buttons and list by
		// id.
		inflateContent(R.layout.activity_yk_exam_test_main_layout);
		onLoadData();
	}

	@Override
	public final void onLoadData() {
		//根据机型,加载不同分辨率对应的图片
		switch (ScreenSizeUtil.getScreenType(ScreenUtils.getInstance(this).screenWidth, ScreenUtils.getInstance(this).screenHeight)) {
		// Types 0 and 1 use 320 images, 3 to 5 use 800, 6 uses 960, 7 uses 1280, and any other
		// type, 2 included, falls back to 800.
		case 0:
		case 1:
			buttonImageIds.add(R.drawable.selector_yk_btn_cuntinue_320);
			buttonImageIds.add(R.drawable.selector_yk_btn_focal_320);
			buttonImageIds.add(R.drawable.selector_yk_btn_mock_320);
			buttonImageIds.add(R.drawable.selector_yk_btn_every_year_320);
			buttonImageIds.add(R.drawable.selector_yk_btn_my_exam_320);
			buttonImageIds.add(R.drawable.selector_yk_btn_search_320);
			break;
		case 3:
		case 4:
		case 5:
			buttonImageIds.add(R.drawable.selector_yk_btn_cuntinue_800);
			buttonImageIds.add(R.drawable.selector_yk_btn_focal_800);
			buttonImageIds.add(R.drawable.selector_yk_btn_mock_800);
			buttonImageIds.add(R.drawable.selector_yk_btn_every_year_800);
			buttonImageIds.add(R.drawable.selector_yk_btn_my_exam_800);
			buttonImageIds.add(R.drawable.selector_yk_btn_search_800);
			break;
		case 6:
			buttonImageIds.add(R.drawable.selector_yk_btn_cuntinue_960);
			buttonImageIds.add(R.drawable.selector_yk_btn_focal_960);
			buttonImageIds.add(R.drawable.selector_yk_btn_mock_960);
			buttonImageIds.add(R.drawable.selector_yk_btn_every_year_960);
			buttonImageIds.add(R.drawable.selector_yk_btn_my_exam_960);
			buttonImageIds.add(R.drawable.selector_yk_btn_search_960);
			break;
		case 7:
			buttonImageIds.add(R.drawable.selector_yk_btn_cuntinue_1280);
			buttonImageIds.add(R.drawable.selector_yk_btn_focal_1280);
			buttonImageIds.add(R.drawable.selector_yk_btn_mock_1280);
			buttonImageIds.add(R.drawable.selector_yk_btn_every_year_1280);
			buttonImageIds.add(R.drawable.selector_yk_btn_my_exam_1280);
			buttonImageIds.add(R.drawable.selector_yk_btn_search_1280);
			break;
		default:
			buttonImageIds.add(R.drawable.selector_yk_btn_cuntinue_800);
			buttonImageIds.add(R.drawable.selector_yk_btn_focal_800);
			buttonImageIds.add(R.drawable.selector_yk_btn_mock_800);
			buttonImageIds.add(R.drawable.selector_yk_btn_every_year_800);
			buttonImageIds.add(R.drawable.selector_yk_btn_my_exam_800);
			buttonImageIds.add(R.drawable.selector_yk_btn_search_800);
			break;
		}
		buttons = new ArrayList<Button>();
		buttons.add((Button) findViewById(R.id.activity_driving_test_main_iv01));
		buttons.add((Button) findViewById(R.id.activity_driving_test_main_iv02));
		buttons.add((Button) findViewById(R.id.activity_driving_test_main_iv03));
		buttons.add((Button) findViewById(R.id.activity_driving_test_main_iv04));
		buttons.add((Button) findViewById(R.id.activity_driving_test_main_iv05));
		buttons.add((Button) findViewById(R.id.activity_driving_test_main_iv06));

		// Each button gets this activity as click listener, so onClick routes by view id.
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setOnClickListener(this);
			buttons.get(i).setBackgroundResource(buttonImageIds.get(i));
		}
		listView = (ListView) findViewById(R.id.activity_driving_test_main_lv);
		categories = new ArrayList<String>();
		categories.add("执业医师");
		categories.add("助理医师");
		categories.add("中西医结合");
		categories.add("中医");
		listView.setOnItemClickListener(new ExamListItemClickListener(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(getApplicationContext(), "v5_enter_exam");
		ContinueTestCache.init();
		// The record is read per user, keyed by uid followed by "continue.txt".
		String data = ContinueTestCache.read(this,UserSession.userInfo.uid + "continue.txt");
		// Split on "/&"; a record like "a/&b/&c" gives 3 fields and is dropped, so onClick can
		// read indices 0 to 6 without range checks.
		continueTestInfo = TextUtils.isEmpty(data) ? null : data.split("/&");
		if (continueTestInfo != null && continueTestInfo.length < 7) {
			continueTestInfo = null;
		}
	} 

	/**
	 * Position of the chosen category, passed to the adapter when the list opens.
	 */
	int selectedIndex = 0;


	/**
	 * 选了一个考试类别：它成为标题，试卷按它的编号(从1起)取，收起下拉列表
	 */
	static final class ExamListItemClickListener implements AdapterView.OnItemClickListener {
		private final YiKaoActivity activity;

		ExamListItemClickListener(YiKaoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 gives deptId "1", position 3 gives "4".
			activity.selectedIndex = position;
			activity.deptId = String.valueOf(position + 1);
			activity.titleText.setText(activity.categories.get(position));
			// The choice is kept even when a slide is running; only the close is skipped then.
			if (!activity.dropdownAnimating) {
				activity.animateListView(0, -(int) activity.getResources().getDimension(R.dimen.dimen_40dp) * 4 - 20,
						activity.listView, false);
				activity.dropdownAnimating = true;
			}
		}
	}

	/**
	 * 下拉列表滑动结束：可以再次展开或收起，收起的列表隐藏
	 */
	static final class SlideAnimationListener implements Animation.AnimationListener {
		private final YiKaoActivity activity;
		private final boolean show;
		private final View view;

		SlideAnimationListener(YiKaoActivity activity, boolean show, View view) {
			this.activity = activity;
			this.show = show;
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Clearing the flag here lets the next tap or touch start a slide.
			activity.dropdownAnimating = false;
			if (!show) {
				// fillAfter holds the off-screen transform, so it is cleared before hiding the
				// view; an opened list keeps its end transform, which is its rest position.
				view.clearAnimation();
				view.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
