/*
 * Shows an answer card: a grid of question numbers taken from the list that
 * ExamMyExamDetailsActivity put in AppState.DataCache, each cell coloured by whether its question
 * has been answered. Tapping a cell returns its index with RESULT_OK and closes the card, sliding
 * it out downward like the back paths.
 */
package com.telreza.basic.android.apps.yikao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yikao.bean.Question;
import com.telreza.basic.android.common.AppState;
import com.jky.struct2.util.ScreenUtils;

import java.util.List;

/**
 * 答题卡界面
 */
public class ExamTabActivity extends BaseZlzsActivity
{
	String type;
	List<Question> questions;
	int columnCount;

	// 方法：onInitView、onInitData、onLoadData、exitApp、onClick。
	
	@Override
	public final void onInitView()
	{
		super.onInitView();
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		// The cache entry is removed right after it is read, so it serves one opening; a missing
		// entry leaves questions null and the grid empty.
		questions = (List<Question>) AppState.DataCache.get("exam_tab");
		AppState.DataCache.remove("exam_tab");
	}

	@Override
	public final void onInitData()
	{
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		titleText.setText("答题卡");
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onLoadData()
	{
		GridView gv = (GridView) findViewById(R.id.activity_exam_tab_layout_gv);
		gv.setAdapter(new ExamTabAdapter(this));
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setOnItemClickListener(new ExamTabItemClickListener(this));
		// Holds the screen width from ScreenUtils; getView uses a sixth of it as each cell's
		// height, e.g. 720 px wide gives 120 px cells.
		columnCount = ScreenUtils.getInstance(this).screenWidth;
	}

	@Override
	protected final void exitApp()
	{
		finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.title_btn_left:// 返回
			finish();
			overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_yk_exam_tab_layout);
		onLoadData();
	}

	/**
	 * 答题卡的格子：题号，已答的题和未答的题颜色不同；格子高为屏宽的六分之一
	 */
	static final class ExamTabAdapter extends BaseAdapter
	{
		private final ExamTabActivity activity;

		ExamTabAdapter(ExamTabActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public int getCount()
		{
			return activity.questions == null ? 0 : activity.questions.size();
		}

		@Override
		public Question getItem(int position)
		{
			return activity.questions.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled cells keep the layout params set when they were inflated, so only the text
			// and colours are bound again.
			TextView cell = (TextView) convertView;
			if (cell == null)
			{
				cell = (TextView) LayoutInflater.from(activity).inflate(R.layout.adapter_yk_exam_tab_item, parent, false);
				cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, activity.columnCount / 6));
			}
			// checkNum is -1 for questions the details page reset and that were never answered;
			// any value from 0 up counts as answered.
			boolean answered = getItem(position).checkNum >= 0;
			// Numbers shown start at 1, while the position returned on a click starts at 0.
			cell.setText(String.valueOf(position + 1));
			cell.setSelected(answered);
			cell.setBackgroundResource(answered ? R.color.yk_exam_tab_answered : R.color.yk_exam_tab_unanswered);
			return cell;
		}
	}

	/**
	 * 点一道题：把它的位置交回答题页面并关闭答题卡
	 */
	static final class ExamTabItemClickListener implements AdapterView.OnItemClickListener
	{
		private final ExamTabActivity activity;

		ExamTabItemClickListener(ExamTabActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent data = new Intent();
			// The caller launched this with request code 0 and moves its pager to this index when
			// it is in range.
			data.putExtra("position", position);
			activity.setResult(RESULT_OK, data);
			activity.finish();
			activity.overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
		}
	}
}
