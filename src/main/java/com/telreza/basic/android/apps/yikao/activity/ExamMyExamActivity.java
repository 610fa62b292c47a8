/*
 * Shows three tabs of the user's exam papers: papers with wrong answers, papers with collected
 * questions, and papers downloaded locally. Each tab is a PaperListFragment that differs only in
 * how it loads papers and which detail type it opens. onCreate builds the fragments and the tab
 * bar through onLoadData, then opens the third tab when the "type" extra is 1. refreshFragment
 * reloads the first two tabs from CollectManager; the download tab reloads only when its view is
 * created. Tapping a paper opens ExamMyExamDetailsActivity with the type, the sort as text under
 * "sorid", and the title.
 */
package com.telreza.basic.android.apps.yikao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsFragmentActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yikao.adapter.ExamFragmentAdapter;
import com.telreza.basic.android.apps.yikao.bean.FocalTest;
import com.telreza.basic.android.apps.yikao.db.CollectManager;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.core.AppConfig;
import com.telreza.basic.android.download.model.DocumentRecord;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.PageChangeListener;
import com.telreza.basic.android.util.TabBarBuilder;

import java.util.ArrayList;
import java.util.List;

public class ExamMyExamActivity extends BaseZlzsFragmentActivity implements PageChangeListener {
	private int pageType;
	private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
	
    @Override
	public final void onInitView() {
		super.onInitView();
		Intent intent = getIntent();
		pageType = intent.getIntExtra("type", 0);
	}
    
    @Override
	public final void onInitData() {
    	leftButton.setBackgroundResource(R.drawable.selector_title_back);
        titleText.setText(R.string.yk_my_error_test);
        rightButton.setText(R.string.search);
        rightButton.setBackgroundResource(R.drawable.selector_btn_search);
	}

	@Override
	public final void onLoadData() {
		ErrorListFragment errorListFragment = ErrorListFragment.newInstance("");
		CollectListFragment collectListFragment = CollectListFragment.newInstance("");
		RecordListFragment recordListFragment = RecordListFragment.newInstance("");
        fragments = new ArrayList<Fragment>();
        fragments.add(errorListFragment);
        fragments.add(collectListFragment);
        fragments.add(recordListFragment);
        TabBarBuilder tabBarBuilder = new TabBarBuilder(this);
		// The tab titles come from R.array.yk_my_test and must match the order of the fragments
		// list.
		tabBarBuilder.setTabs(getResources().getStringArray(R.array.yk_my_test), 16f, getResources().getColor(R.color.color_333333), getResources().getColor(R.color.color_2173ae), null);
        viewPager = tabBarBuilder.getViewPager();
        ExamFragmentAdapter fragmentPagerAdapter = new ExamFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        // A limit of 3 keeps all three fragments alive, so their adapters still exist when
        // refreshFragment reloads them.
        viewPager.setOffscreenPageLimit(3);
		tabBarBuilder.setPageChangeListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.common_viewpager_layout);
		onLoadData();
		// Type 1 opens the downloaded-papers tab; any other value opens the first tab.
		if (pageType == 1) {
			viewPager.setCurrentItem(2);
		} else {
			viewPager.setCurrentItem(0);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
        case R.id.title_btn_left:
            finish();
            ActivityUtils.finishTransition(this);
            break;
        case R.id.title_btn_right:
            Intent intent = new Intent(this, ExamSearchActivity.class);
            // The search screen gets type "-1", unlike the "1", "2" and "3" used for paper
            // details.
            intent.putExtra("type","-1");
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        default:
            break;
    }
	}

	@Override
	public void refreshFragment(int position) {
		// The casts rely on the order used in onLoadData: index 0 is the error list and 1 the
		// collect list. Index 2 is not refreshed here.
		if (fragments.size() >= 3) {
			switch (position) {
			case 0:
				if (fragments.get(position) != null) {
					((ErrorListFragment) fragments.get(position)).refreshData();
				}
				break;
			case 1:
				if (fragments.get(position) != null) {
					((CollectListFragment) fragments.get(position)).refreshData();
				}
				break;
			default:
				break;

			}
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		
	}

	/**
	 * 一页试卷列表：点一份试卷进入它的答题页面(ExamMyExamDetailsActivity，type 为 detailType)
	 */
	public abstract static class PaperListFragment extends Fragment implements AdapterView.OnItemClickListener {
		/**
		 * The same list instance is given to PaperAdapter, so filling it and calling
		 * notifyDataSetChanged updates the list view.
		 */
		final List<FocalTest> papers = new ArrayList<FocalTest>();
		private PaperAdapter adapter;

		/** 当前用户的试卷 */
		abstract List<FocalTest> loadPapers();

		/** 答题页面的类型：1 错题，2 收藏，3 购买的试卷 */
		abstract String detailType();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_yk_my_exam_list, container, false);
			ListView listView = (ListView) view.findViewById(R.id.fragment_my_exam_lv);
			listView.setEmptyView(view.findViewById(R.id.fragment_my_exam_tv_empty));
			adapter = new PaperAdapter(inflater, papers);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			refreshData();
			return view;
		}

		/** 重新读出试卷列表 */
		public void refreshData() {
			// Returns before the view exists or while detached from an activity, because
			// loadPapers needs getActivity().
			if (adapter == null || getActivity() == null) {
				return;
			}
			papers.clear();
			// addAll throws NullPointerException on null, so loadPapers must return a list,
			// possibly an empty one.
			papers.addAll(loadPapers());
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FocalTest paper = papers.get(position);
			Intent intent = new Intent(getActivity(), ExamMyExamDetailsActivity.class);
			intent.putExtra("type", detailType());
			intent.putExtra("sorid", String.valueOf(paper.sort));
			intent.putExtra("title", paper.title);
			startActivity(intent);
		}
	}

	/** 有做错题目的试卷 */
	public static class ErrorListFragment extends PaperListFragment {
		public static ErrorListFragment newInstance(String tag) {
			return new ErrorListFragment();
		}

		@Override
		List<FocalTest> loadPapers() {
			// Kind 2 selects papers with wrong answers for the current user.
			return CollectManager.getInstance(getActivity()).queryPapers(2, UserSession.userInfo.uid);
		}

		@Override
		String detailType() {
			return "1";
		}
	}

	/** 有收藏题目的试卷 */
	public static class CollectListFragment extends PaperListFragment {
		public static CollectListFragment newInstance(String tag) {
			return new CollectListFragment();
		}

		@Override
		List<FocalTest> loadPapers() {
			// Kind 1 is the collect kind, the same one the exam screen uses when checking and
			// removing collected questions.
			return CollectManager.getInstance(getActivity()).queryPapers(1, UserSession.userInfo.uid);
		}

		@Override
		String detailType() {
			return "2";
		}
	}

	/** 已下载到本地的试卷 */
	public static class RecordListFragment extends PaperListFragment {
		public static RecordListFragment newInstance(String tag) {
			return new RecordListFragment();
		}

		@Override
		List<FocalTest> loadPapers() {
			List<FocalTest> list = new ArrayList<FocalTest>();
			for (DocumentRecord record : AppConfig.getInstance().getAllRecords()) {
				// Only records with appType 4 whose exam file is present on the device are listed.
				if (record.appType == 4 && AppUtils.hasLocalExam(0, record.sort)) {
					FocalTest paper = new FocalTest();
					paper.sort = record.sort;
					paper.title = record.title;
					// num stays unset here, so these rows show no question count.
					list.add(paper);
				}
			}
			return list;
		}

		@Override
		String detailType() {
			return "3";
		}
	}

	/** 试卷标题和保存的题数 */
	static final class PaperAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final List<FocalTest> papers;

		PaperAdapter(LayoutInflater inflater, List<FocalTest> papers) {
			this.inflater = inflater;
			this.papers = papers;
		}

		@Override
		public int getCount() {
			return papers.size();
		}

		@Override
		public FocalTest getItem(int position) {
			return papers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and both its texts are set again each time.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_yk_my_exam_item, parent, false);
			}
			FocalTest paper = getItem(position);
			((TextView) convertView.findViewById(R.id.adapter_my_exam_tv_title)).setText(paper.title);
			((TextView) convertView.findViewById(R.id.adapter_my_exam_tv_num)).setText(paper.num == null ? "" : "共" + paper.num + "题");
			return convertView;
		}
	}
}
