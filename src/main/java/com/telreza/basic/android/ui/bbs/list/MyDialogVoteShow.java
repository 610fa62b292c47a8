/*
 * Dialog showing poll results as one row per option: its number and text, a coloured bar scaled
 * against the largest count, and the count with a percentage. Options whose index appears in
 * listItemID count one extra vote each, and the total gains one per listed index. Percentages are
 * rounded to two decimals; the last option, when not listed and nonzero, shows 100 minus the
 * percentages already shown. A close button below the rows dismisses the dialog.
 */
package com.telreza.basic.android.ui.bbs.list;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.beans.VoteInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MyDialogVoteShow extends Dialog implements View.OnClickListener {
	/** 上下文对象 */
	private Context context;
	/**
	 * Static, so it holds the list passed to the most recently built dialog across all instances.
	 */
	static List<Integer> listItem_fother;
	List<Integer> listItemID = null;
	/**
	 * vote is scratch space; vote_zongshu is the poll total and builds up from 0 in onCreate.
	 */
	int vote, vote_zongshu;
	String showTitle_show;
	/**
	 * Adjusted vote counts, sorted only to find the largest for bar scaling.
	 */
	List<Integer> color_width = new ArrayList<Integer>();
	TextView showTitle;
	VoteInfo voteInfo = null;
	Button singleVmore;
	int MaxNumber;
	View view_button;
	public MyDialogVoteShow(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * obj must be a VoteInfo and listItemID_fother non-null, since onCreate reads both.
	 */
	public MyDialogVoteShow(Context context, int theme, Object obj,
			List<Integer> listItemID_fother, String showTitle_fother) {
		super(context, theme);
		this.context = context;
		voteInfo = (VoteInfo) obj;
		listItemID = listItemID_fother;
		showTitle_show = showTitle_fother;
		listItem_fother = listItemID_fother;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {// 重写此方法
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vote_show);// dialog的布局文件ID

		LinearLayout linear = (LinearLayout) findViewById(R.id.list_linear);
		LayoutInflater listContainer = LayoutInflater.from(context);
		Button guanbi;

		singleVmore = (Button) findViewById(R.id.singleVmore);//单选多选按钮初始化
		showTitle = (TextView) findViewById(R.id.toupiaoshuoming);//顶端名字
		showTitle.setText(showTitle_show);//顶端名字赋值
		// multiple "0" labels the poll single choice and "1" multiple choice; any other value
		// keeps the layout's text.
		if (voteInfo.multiple.equals("0")) {

			singleVmore.setText("单选");
		}
		if (voteInfo.multiple.equals("1")) {

			singleVmore.setText("多选");
		}

		// Votes are read via toString and parsed, so non-numeric values throw; e.g. counts 3, 5, 0
		// with index 1 listed give a total of 9.
		for (int i = 0; i < voteInfo.polloptions.size(); i++) {
			
			String vote_zongshu_show = voteInfo.polloptions.get(i).get(
					"votes").toString();
			int vote_zongshu_fother = Integer.valueOf(vote_zongshu_show);
			vote_zongshu += vote_zongshu_fother;
		}
		vote_zongshu += listItemID.size();
		for (int i = 0; i < voteInfo.polloptions.size(); i++) {
			boolean vote_boolean = true;
			String voteshow = voteInfo.polloptions.get(i).get("votes").toString();
			for (int j = 0; j < listItemID.size(); j++) {
				// The Integer is unboxed here, so the comparison is by value.
				if (i == listItemID.get(j)) {

					vote = Integer.valueOf(voteshow);
					vote = vote + 1;
					color_width.add(vote);
					vote_boolean = false;
				}
			}
			if (vote_boolean) {
				color_width.add(Integer.valueOf(voteshow));
			}
		}
		for (int colorWidth = 0; colorWidth < color_width.size(); colorWidth++) {
		}
		// Sorting ascending puts the largest count last (6 in the example); at least one option is
		// needed or the index -1 lookup throws.
		Collections.sort(color_width);
		// 此处赋值 初始化
		MaxNumber = color_width.get(color_width.size() - 1);
		double vote_left=100.0;//剩余百分比
		for (int i = 0; i < voteInfo.polloptions.size(); i++) {
			boolean vote_boolean = true;
			View view = listContainer.inflate(R.layout.vote_show, null);
			TextView textView_list_select = (TextView) view
					.findViewById(R.id.list_select);
			TextView textView_list_color = (TextView) view
					.findViewById(R.id.list_color);
			TextView textView_list_percent = (TextView) view
					.findViewById(R.id.list_percent);
			textView_list_select
					.setText(String.valueOf(i + 1)
							+ ". "
							+ voteInfo.polloptions.get(i)
									.get("polloption"));
			String voteshow = voteInfo.polloptions.get(i).get("votes").toString();
			// US symbols give a dot decimal separator, so Double.valueOf can parse the result,
			// trimming the trailing space; e.g. 600/9 formats as 66.67.
			DecimalFormat format = new DecimalFormat("0.00 ", new DecimalFormatSymbols(Locale.US));//百分比格式
			for (int j = 0; j < listItemID.size(); j++) {
				if (i == listItemID.get(j)) {
					vote = Integer.valueOf(voteshow);
					vote = vote + 1;
					// Bar width is integer vote * 150 / MaxNumber, so the top option gets 150 and
					// 3 of 6 gets 75.
					textView_list_color.setWidth(vote * 150 / MaxNumber);

					
					double percent = Double.valueOf(format.format(((double) vote*100)/((double)vote_zongshu)));
					textView_list_percent.setText(String.valueOf(vote) + "("+percent+"%"+")");
					vote_left=vote_left-percent;
							
					
					vote_boolean = false;

				}
			}
			// Unlisted rows get a bar and percentage only when MaxNumber is nonzero; when every
			// count is 0 they keep the layout defaults.
			if (vote_boolean && MaxNumber != 0) {
				textView_list_color.setWidth(Integer.valueOf(voteshow) * 150
						/ MaxNumber);
				if(i<voteInfo.polloptions.size()-1){
					double percent2=Double.valueOf(format.format(((double) Integer.valueOf(voteshow))*100/((double) vote_zongshu)));
					textView_list_percent.setText(voteshow+ "("+percent2+"%"+")");
					vote_left=vote_left-percent2;
				}else{
					// A last option with "0" votes shows 0.0% rather than the leftover remainder.
					if("0".equals(voteshow)){
						textView_list_percent.setText(voteshow+ "("+0.0+"%"+")");
					}else{
						textView_list_percent.setText(voteshow+ "("+format.format(vote_left)+"%"+")");
					}
							
				}					
							
				
			}

			Log.v("---------显示颜色------------", "");
			// Bar colours cycle through five backgrounds by option index.
			switch (i % 5) {
			case 0: {
				textView_list_color
						.setBackgroundResource(R.drawable.vote_show_bg01);
				Log.v("---------显示颜色------------", "");
				break;
			}
			case 1: {
				textView_list_color
						.setBackgroundResource(R.drawable.vote_show_bg02);
				break;
			}
			case 2: {
				textView_list_color
						.setBackgroundResource(R.drawable.vote_show_bg03);
				break;
			}
			case 3: {
				textView_list_color
						.setBackgroundResource(R.drawable.vote_show_bg04);
				break;
			}
			case 4: {
				textView_list_color
						.setBackgroundResource(R.drawable.vote_show_bg05);
				break;
			}
			default:
				break;
			}

			linear.addView(view);
		}

		// The close button row is added after all option rows; onClick dismisses on any click.
		view_button = listContainer.inflate(R.layout.list_btn, null);
		guanbi = (Button) view_button.findViewById(R.id.guanbi);
		guanbi.setOnClickListener(this);
		linear.addView(view_button);

	}

	// 单击事件的方法
	public void onClick(View v) {
		dismiss();
	}

}
