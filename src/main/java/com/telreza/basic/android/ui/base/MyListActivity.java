/*
 * Base list activity that, on creation, inflates a page footer and builds a centred loading row: a
 * spinner followed by the loading string. Neither view is attached to any layout here. The
 * protected paging fields are left for subclasses to use. On pause it hides the button-dialog list
 * and clears the static showing flag; on destroy it empties both views.
 */
package com.telreza.basic.android.ui.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.util.IButtonDialogUtil;

public class MyListActivity extends AppActivity{
	protected int totalView;
	protected int lastItem = 0;
	/**列表*/
	protected ListView listView;
	
	protected LinearLayout pageLayout;
	protected LinearLayout loadingLayout;
	protected ProgressBar progressBar;
	protected TextView loading;
	
	/**
	 * Shared LayoutParams instances: wrap-content for the spinner and the inner row, fill-parent
	 * for the loading text.
	 */
	protected ViewGroup.LayoutParams WClayoutParams=new LinearLayout.LayoutParams(
		    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	protected ViewGroup.LayoutParams FFlayoutParams=new LinearLayout.LayoutParams(
		    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	protected int currentPage = 0;
	
	/**整数分页 */
	protected int post_pernum = 0;
	/**是否正在获取分页数据 */
	protected boolean isGettingPageData = false;
	protected boolean pageFootShow = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent, so it is not attached to anything yet.
		pageLayout=(LinearLayout)View.inflate(this, R.layout.page_foot, null);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		// The 15 px right padding puts a gap between the spinner and the text.
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, WClayoutParams);
		
		loading = new TextView(this);
		loading.setText(getResources().getString(R.string.loading));
	    loading.setGravity(Gravity.CENTER_VERTICAL);
	    layout.addView(loading, FFlayoutParams);
	    
	    layout.setGravity(Gravity.CENTER);
	    // Outer wrapper that centres the spinner-and-text row. It is held in loadingLayout.
	    loadingLayout = new LinearLayout(this);
	    loadingLayout.addView(layout, WClayoutParams);
	    loadingLayout.setGravity(Gravity.CENTER);
	    
	}
	
	
	
	@Override
	protected void onPause() {
		// iDialogListView is inherited. The showing flag is static, so clearing it here affects
		// every user of IButtonDialogUtil.
		if (iDialogListView != null && IButtonDialogUtil.isShowing) {
			iDialogListView.setVisibility(View.GONE);
			IButtonDialogUtil.isShowing = false;
		}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the spinner cache and detaches the children of both built views.
		progressBar.destroyDrawingCache();
		loadingLayout.removeAllViews();
		pageLayout.removeAllViews();
		
	}
		
}
