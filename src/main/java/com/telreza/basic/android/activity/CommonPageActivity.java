/*
 * Provides an abstract paged list screen with first, previous, next and last buttons plus a typed
 * page jump. Each move sets targetPage and then calls onDataLoaded(0), which leaves the actual
 * page load to the rest of the class hierarchy. currentPage2 and totalPages bound every move: none
 * fires beyond the ends or onto the current page. The title's right button calls onRightAction,
 * which subclasses implement.
 */
package com.telreza.basic.android.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.ListViewUtil;

public abstract class CommonPageActivity extends BaseZlzsLoadingListActivity {

	protected boolean loading;
	/**
	 * 回到主列表第一页按钮
	 */
	protected ImageView firstPageButton;
	/**
	 * 回到最后一页按钮
	 */
	protected ImageView lastPageButton;
	/**
	 * 回到前一页按钮
	 */
	protected ImageView prePageButton;
	/**
	 * 下一页按钮
	 */
	protected ImageView nextPageButton;

	protected EditText pageInput;
	/**
	 * 页数文本
	 */
	protected TextView pageNumText;

	/**
	 * 输入页数包含布局
	 */
	protected RelativeLayout pageInputLayout;
	/**
	 * 底部包含按钮区域
	 */
	protected LinearLayout bottomLayout;

	protected Button okButton;

	protected Button cancelButton;
	
	/**
	 * 当前页数
	 */
	public int currentPage2 = 1;
	/**
	 * 目标页数
	 */
	public int targetPage = 1;
	/**
	 * 总页数
	 */
	public int totalPages = 0;
	
	/**
	 * 设置列表样式
	 */
	@Override
	public final void setupListView(ListView list) {
		// This method is final, so every subclass gets this style. dimen_10 sets both the divider
		// height and the side padding, and the empty BitmapDrawable selector draws no highlight on
		// pressed rows.
		ListViewUtil.setupStyle(list);
		list.setCacheColorHint(0);
		int space = getResources().getDimensionPixelSize(R.dimen.dimen_10);
		list.setSelector(new BitmapDrawable());
		list.setDividerHeight(space);
		list.setPadding(space, 0, space, 0);
		list.setFadingEdgeLength(0);
		list.setVerticalScrollBarEnabled(false);
		list.setSmoothScrollbarEnabled(true);
	}
	
	@Override
	public void onInitData() {
		super.onInitData();
		this.leftButton.setBackgroundResource(R.drawable.selector_title_back);
		this.rightButton.setText(R.string.reply);
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		listView = (ListView) findViewById(R.id.activity_common_list_page_layout_lv);
		firstPageButton = (ImageView) this
				.findViewById(R.id.activity_common_list_page_layout_first_page_btn);
		lastPageButton = (ImageView) this
				.findViewById(R.id.activity_common_list_page_layout_last_page_btn);
		prePageButton = (ImageView) this
				.findViewById(R.id.activity_common_list_page_layout_pre_page_btn);
		pageNumText = (TextView) this
				.findViewById(R.id.activity_common_list_page_layout_page_num_tv);
		pageNumText.setOnClickListener(this);
		nextPageButton = (ImageView) this
				.findViewById(R.id.activity_common_list_page_layout_next_page_btn);
		pageInputLayout = (RelativeLayout) this
				.findViewById(R.id.activity_common_list_page_layout_input_rl);
		bottomLayout = (LinearLayout) this
				.findViewById(R.id.activity_common_list_page_layout_bottom_ll);

		okButton = (Button) this
				.findViewById(R.id.activity_common_list_page_layout_ok_btn);

		cancelButton = (Button) this
				.findViewById(R.id.activity_common_list_page_layout_cancel_btn);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		pageInput = (EditText) this
				.findViewById(R.id.activity_common_list_page_layout_page_num_edt);
		// The watcher keeps OK disabled while the input is blank.
		pageInput.addTextChangedListener(new PageInputWatcher(this));
		firstPageButton.setOnClickListener(new FirstPageClickListener(this));
		lastPageButton.setOnClickListener(new LastPageClickListener(this));
		prePageButton.setOnClickListener(new PrevPageClickListener(this));
		nextPageButton.setOnClickListener(new NextPageClickListener(this));
		setupListView(listView);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_common_list_page_layout_page_num_tv:
			// Tapping the page number opens the input row and gives it focus with the keyboard.
			pageInputLayout.setVisibility(View.VISIBLE);
			pageInput.requestFocus();
			AppUtils.showSoftInput(this);
			break;
		case R.id.activity_common_list_page_layout_cancel_btn:
			pageInputLayout.setVisibility(View.GONE);
			AppUtils.hideSoftInput(this);
			break;
		case R.id.activity_common_list_page_layout_ok_btn:
			AppUtils.hideSoftInput(this);
			String input = pageInput.getText().toString();
			// Any parse failure becomes 0, including letters or values beyond int range.
			try {
				targetPage = Integer.parseInt(input);
			} catch (Exception e) {
				e.printStackTrace();
				targetPage = 0;
			}
			// The jump is accepted only for 1 through totalPages and not for the current page.
			// Example with totalPages 5 and current page 2: "4" loads page 4; "0" or "abc" shows
			// the first-page toast; "7" shows 总共5页; "2" or "-3" does nothing and the row stays
			// open.
			if (targetPage > 0 && targetPage <= totalPages
					&& targetPage != currentPage2) {
				onDataLoaded(0);
				pageInputLayout.setVisibility(View.GONE);
			} else if (targetPage == 0) {
				showToast("请从第一页开始");
			} else if (targetPage > totalPages) {
				showToast("总共" + totalPages + "页");
			}
			break;
		case R.id.title_btn_left:
			exitApp();
			break;
		case R.id.title_btn_right:
			onRightAction();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_common_list_page_layout);
		onLoadData();
	}

	/**
	 * 回复;
	 */
	protected abstract void onRightAction();

	/**
	 * 回到第一页;
	 */
	protected final void showFooter(){
		// Goes to page 1 unless the list is already there.
		if (currentPage2 > 1) {
			targetPage = 1;
			onDataLoaded(0);
		}
	}
	
	/**
	 * 前往最后一页;
	 */
	protected final void goLastPage() {
		// Fires only when there is more than one page and the last page is not already shown.
		if (totalPages > 1 && currentPage2 < totalPages) {
			targetPage = totalPages;
			onDataLoaded(0);
		}
	}

	/**
	 * 回到上一页;
	 */
	protected final void goPrevPage() {
		// Fires only from page 2 upward.
		if (currentPage2 >= 2) {
			targetPage = currentPage2 - 1;

			onDataLoaded(0);
		}
	}

	/**
	 * 前往下一页;
	 */
	protected final void goNextPage() {
		// Fires only while pages remain after the current one.
		if (totalPages > 1 && totalPages > currentPage2) {
			targetPage = currentPage2 + 1;
			onDataLoaded(0);
		}
	}

	/**
	 * 输入框为空时不能确定跳页
	 */
	static final class PageInputWatcher implements TextWatcher {
		private final CommonPageActivity activity;

		PageInputWatcher(CommonPageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The input is trimmed, so a spaces-only entry also disables OK.
			activity.okButton.setEnabled(s.toString().trim().length() > 0);
		}
	}

	static final class FirstPageClickListener implements View.OnClickListener {
		private final CommonPageActivity activity;

		FirstPageClickListener(CommonPageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showFooter();
		}
	}

	static final class LastPageClickListener implements View.OnClickListener {
		private final CommonPageActivity activity;

		LastPageClickListener(CommonPageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.goLastPage();
		}
	}

	static final class PrevPageClickListener implements View.OnClickListener {
		private final CommonPageActivity activity;

		PrevPageClickListener(CommonPageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.goPrevPage();
		}
	}

	static final class NextPageClickListener implements View.OnClickListener {
		private final CommonPageActivity activity;

		NextPageClickListener(CommonPageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.goNextPage();
		}
	}
}
