/*
 * Hosts two embedded pages in a ViewPager: a local document list at index 0 and a document store
 * at index 1, both started through the LocalActivityManager and shown by their decor views. The
 * title bar holds two tabs, a sliding indicator, an edit button for the list page and a coin
 * button for the store page. onPageSelected and the tab clicks keep the buttons and indicator in
 * step with the current page. The list page drives the edit button through setEditButtonText and
 * setEditVisibility, and every result delivered to this group is forwarded to the list page's
 * handleActivityResult. The title width, measured after layout, sets how far the indicator slides.
 */
package com.telreza.basic.android.apps.document;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.ViewPagerAdapter;
import com.telreza.basic.android.apps.download.activity.DocumentCenterActivity;
import com.telreza.basic.android.apps.yingyong.activity.ObtainIyiBeanActivity;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.MoreMenuPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 医学文档页面
 */
public class DocumentActivity extends ActivityGroup implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Static, so it is shared across instances and outlives this one; showCenterPage and
	 * setEditVisibility read it.
	 */
	private static ViewPager		viewPager;		// 页面选项卡
	RelativeLayout					titleLayout;	// 标题布局
	private TextView				mdTab;			// 左侧选项卡按钮
	private TextView				xdTab;			// 右侧选项卡按钮
	private ImageView				moveIcon;		// 滑动tab
	private Button					iyiBeansButton;	// 爱易币按钮
	private Button					editButton;		// 编辑按钮
	/**
	 * Holds the visibility the list page last asked for, so it can be applied again when page 0
	 * returns.
	 */
	private int						editVisibility	= View.VISIBLE;
	private DocumentListActivity	listActivity	= null;	// 医学文档列表页面
	private DocumentCenterActivity	centerActivity	= null;	// 医学文档商城页面
	/**
	 * Stays 0 until the layout listener has triggered a measurement.
	 */
	int								tabWidth;				// 标题布局宽度，用于计算滑动距离

	/**
	 * 初始化页面布局
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_layout);

		iyiBeansButton = (Button) findViewById(R.id.activity_document_title_btn_iyibeans);
		editButton = (Button) findViewById(R.id.activity_document_title_btn_edit);
		viewPager = (ViewPager) findViewById(R.id.activity_document_vPager);
		mdTab = (TextView) findViewById(R.id.activity_document_title_md);
		xdTab = (TextView) findViewById(R.id.activity_document_title_xd);
		moveIcon = (ImageView) findViewById(R.id.activity_document_title_move_iv);
		titleLayout = (RelativeLayout) findViewById(R.id.activity_document_title_layout);

		iyiBeansButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		mdTab.setOnClickListener(this);
		xdTab.setOnClickListener(this);

		// 设置Activity
		LocalActivityManager manager = getLocalActivityManager();
		Intent intent = new Intent(this, DocumentListActivity.class);
		intent.putExtra("titleStringId", R.string.yingyong_db_title_document);
		Intent intent2 = new Intent(this, DocumentCenterActivity.class);
		// Each embedded page is started under a string id; getActivity later uses the same ids to
		// fetch the activity instances.
		View view = manager.startActivity("DocumentListActivity", intent).getDecorView();
		View view2 = manager.startActivity("DocumentCenterActivity", intent2).getDecorView();
		List<View> views = new ArrayList<View>();
		views.add(view);
		views.add(view2);
		viewPager.setAdapter(new ViewPagerAdapter(views));

		// 布局完成后获取标题宽度
		titleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				handler.sendEmptyMessage(0);
			}
		});

		viewPager.setOnPageChangeListener(this);

		// The store page is fetched once here, while listActivity is fetched lazily on first use.
		centerActivity = ((DocumentCenterActivity) getLocalActivityManager().getActivity("DocumentCenterActivity"));

	}

	/**
	 * Any message, whatever its what value, re-reads the title width.
	 */
	private Handler	handler	= new Handler() {
								@Override
								public void handleMessage(Message msg) {
									measureTabWidth();
								}
							};

	/**
	 * 记录标题布局宽度
	 */
	private void measureTabWidth() {
		tabWidth = titleLayout.getWidth();
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	public final void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * 页面选中时切换选项卡
	 */
	@Override
	public final void onPageSelected(int index) {
		if (listActivity == null) {
			listActivity = (DocumentListActivity) getLocalActivityManager().getActivity("DocumentListActivity");
		}

		// 显示/隐藏编辑按钮
		if (index == 0) {
			if (centerActivity != null) {
				centerActivity.onLeave();
			}
			iyiBeansButton.setVisibility(View.GONE);
			editButton.setVisibility(editVisibility);
		} else {
			iyiBeansButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
		}

		switchTab(index);
	}

	/**
	 * 设置编辑按钮文字
	 * 
	 * @param textId
	 */
	public final void setEditButtonText(int textId) {
		editButton.setText(textId);
	}

	/**
	 * 设置编辑按钮是否显示
	 * 
	 * @param visibility
	 */
	public final void setEditVisibility(int visibility) {
		// Applied at once only while the list page is showing; otherwise it is only stored and
		// applied later by onPageSelected.
		if (viewPager.getCurrentItem() == 0) {
			editButton.setVisibility(visibility);
		}
		editVisibility = visibility;
	}

	/**
	 * 切换page提示横幅效果
	 * 
	 * @param iId
	 *            滑动项id
	 */
	private void switchTab(int iId) {
		TranslateAnimation animation = null;
		// The current tab is made unclickable so tapping it again does nothing, and the other tab
		// becomes clickable.
		switch (iId) {
			case 0:
				mdTab.setClickable(false);
				xdTab.setClickable(true);
				break;
			case 1:
				mdTab.setClickable(true);
				xdTab.setClickable(false);
				break;
		}

		switch (iId) {
			case 0:
				// The indicator moves between 0 and tabWidth / 2 - 5 pixels, so a 720-pixel title
				// gives 355; fill-after keeps it at the end of the 200 ms move.
				animation = new TranslateAnimation(tabWidth / 2 - 5, 0, 0, 0);
				break;
			case 1:
				animation = new TranslateAnimation(0, tabWidth / 2 - 5, 0, 0);
				break;
		}

		animation.setFillAfter(true);
		animation.setDuration(200);
		moveIcon.startAnimation(animation);
	}

	/**
	 * 显示医学文档商城界面
	 */
	public final void showCenterPage() {
		if (viewPager != null) {
			// Sets the title buttons directly as well as changing the page.
			iyiBeansButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
			viewPager.setCurrentItem(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Fetched lazily here too, since a result can arrive before any page change has fetched
		// it.
		if (listActivity == null) {
			listActivity = (DocumentListActivity) getLocalActivityManager().getActivity("DocumentListActivity");
		}

		listActivity.handleActivityResult(requestCode, resultCode);
	}

	/**
	 * 处理控件点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击爱易币
			case R.id.activity_document_title_btn_iyibeans:
				startActivity(new Intent(DocumentActivity.this, ObtainIyiBeanActivity.class));
				// The enter animation is applied to this group's parent activity.
				ActivityUtils.enterAnimation(getParent());
				break;
			// 点击编辑按钮
			case R.id.activity_document_title_btn_edit:
				if (listActivity == null) {
					listActivity = (DocumentListActivity) getLocalActivityManager().getActivity("DocumentListActivity");
				}
				listActivity.resetEditMode();
				break;
			// 点击左侧选项卡
			case R.id.activity_document_title_md:
				switchTab(0);
				// setCurrentItem fires onPageSelected when the page actually changes, which also
				// updates the title buttons.
				viewPager.setCurrentItem(0);
				break;
			// 点击右侧选项卡
			case R.id.activity_document_title_xd:
				switchTab(1);
				viewPager.setCurrentItem(1);
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu key toggles the shared popup; returning false stops the system options menu
		// from opening.
		if (MoreMenuPopup.getInstance(getParent()).isShowing()) {
			MoreMenuPopup.getInstance(getParent()).dismiss();
		} else {
			MoreMenuPopup.getInstance(getParent()).showAtLocation(findViewById(R.id.activity_menu_location), Gravity.BOTTOM, 0, 0);
		}
		return false;
	}
}
