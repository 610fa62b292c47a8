/*
 * Shows the user's bean balance, three recharge tiers and a recharge journal in one ListView. The
 * list's header holds the balance text and a two-button RadioGroup. onCreate inflates the layout,
 * builds the hidden list, then sends two requests through the shared requestCallback: tag 0 for
 * the journal and tag 1 for the balance and tiers. onResponseSuccess routes each reply by tag into
 * the journals and beanItems lists, which the adapter holds by reference, so refilling them and
 * calling notifyDataSetChanged redraws the list. The adapter posts a chosen tier to the handler,
 * which opens the payment screen with request code 1, and a successful return reloads both
 * requests.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.apps.yingyong.adapter.ObtainBeanAdapter;
import com.telreza.basic.android.apps.yingyong.model.BeanJournal;
import com.telreza.basic.android.apps.yingyong.model.ObtainBeanItem;
import com.telreza.basic.android.apps.yingyong.parser.BeanDataParser;
import com.telreza.basic.android.util.ActivityUtils;
import com.jky.struct2.http.core.HttpParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取爱医豆
 */
@SuppressLint("HandlerLeak")
public class ObtainIyiBeanActivity extends BaseZlzsLoadingActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Balance parsed from the tag-1 reply; it stays 0 until that reply arrives.
	 */
	int total;
	private TextView beansText;
	private ListView journalList;// 爱医豆充值日志列表
	private ObtainBeanAdapter adapter;
	/**
	 * Filled in place and never reassigned, because the adapter keeps this same list instance; the
	 * same holds for journals below.
	 */
	List<ObtainBeanItem> beanItems = new ArrayList<ObtainBeanItem>();
	List<BeanJournal> journals = new ArrayList<BeanJournal>();
	private LinearLayout headView;

	@SuppressLint("HandlerLeak")
	Handler handler = new ObtainHandler(this);

	@Override
	public final void onNetworkError(int what, int where) {
		super.onNetworkError(what, where);
		showNetError(what);
	}

	@Override
	public final void onDataLoaded(int where, Object... params) {
		super.onDataLoaded(where, params);
		showLoading();
		// 充值列表接口
		HttpParams beanParams = new HttpParams();
		beanParams.put("uid", UserSession.userInfo.uid);
		// 爱医豆及充值接口
		HttpParams iyiBeanParams = new HttpParams();
		iyiBeanParams.put("uid", UserSession.userInfo.uid);
		httpRequest.request("http://app.example/zlzs/v6/applica/beans_detial", beanParams, requestCallback, 0);
		httpRequest.request("http://app.example/zlzs/v6/applica/getbeans", iyiBeanParams, requestCallback, 1);
	}

	@Override
	public final void onInitView() {
		// The adapter must exist before onLoadData passes it to setAdapter, so this has to run
		// first.
		adapter = new ObtainBeanAdapter(this, journals, handler, beanItems);
	}

	@Override
	protected final void onResponseSuccess(String response, int where) {
		super.onResponseSuccess(response, where);
		// The list is hidden in onLoadData and shown on the first successful reply of either tag.
		journalList.setVisibility(View.VISIBLE);
		try {
			switch (where) {
			case 0:
				// 获取日志列表
				List<BeanJournal> lastJournal = BeanDataParser.getInstance().parseJournals(response);
				// Clear then addAll rather than assigning a new list, so the adapter keeps seeing
				// the same instance.
				journals.clear();
				journals.addAll(lastJournal);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// 所需爱医豆及爱医豆支付种类
				JSONObject jobj = new JSONObject(response);
				// A missing or non-numeric total throws here, and the catch below then skips the
				// rest of this case, leaving the tiers and balance text as they were.
				total = Integer.parseInt(jobj.optString("total"));
				JSONObject data = jobj.optJSONObject("data");
				// Tiers come under the keys "1", "2" and "3". A missing tier still adds an item
				// with unset fields, so the list holds exactly three entries after any reply with
				// data.
				if (data != null) {
					JSONObject obj1 = data.optJSONObject("1");
					ObtainBeanItem item1 = new ObtainBeanItem();
					if (obj1 != null) {
						item1.beans = obj1.optString("beans");
						item1.rmb = obj1.optString("rmb");
						item1.des = obj1.optString("des");
						item1.lv = obj1.optString("lv");
					}
					JSONObject obj2 = data.optJSONObject("2");
					ObtainBeanItem item2 = new ObtainBeanItem();
					if (obj2 != null) {
						item2.beans = obj2.optString("beans");
						item2.rmb = obj2.optString("rmb");
						item2.des = obj2.optString("des");
						item2.lv = obj2.optString("lv");
					}
					JSONObject obj3 = data.optJSONObject("3");
					ObtainBeanItem item3 = new ObtainBeanItem();
					if (obj3 != null) {
						item3.beans = obj3.optString("beans");
						item3.rmb = obj3.optString("rmb");
						item3.des = obj3.optString("des");
						item3.lv = obj3.optString("lv");
					}
					// Only replaced when data is present; without it the previous tiers stay.
					beanItems.clear();
					beanItems.add(item1);
					beanItems.add(item2);
					beanItems.add(item3);
				}
				// 爱医豆数字处理
				SpannableString str = new SpannableString("您当前拥有" + total + "个爱医豆");
				// The prefix "您当前拥有" is 5 chars and the suffix "个爱医豆" is 4, so the span [5,
				// length-4) covers just the number: for total 120 the string has 12 chars and the
				// span runs from 5 to 8.
				str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2173ae)), 5, str.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				int grayTextSize = (int) beansText.getTextSize();
				// Enlarges the same number range to the header text size plus 6 pixels; 33 is the
				// value of SPAN_EXCLUSIVE_EXCLUSIVE.
				str.setSpan(new AbsoluteSizeSpan(grayTextSize + 6), 5, str.length() - 4, 33);
				beansText.setText(str);
				adapter.notifyDataSetChanged();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!loadingFlags[0]) {

		}
	}

	@Override
	public final void onInitData() {
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.yingyong_iyi_bean_pai_hang_bang);// "爱医豆排行榜"
		titleText.setText(R.string.yingyong_get_aiyidou);// 获取爱医豆
	}

	@Override
	public final void onLoadData() {
		// The header is inflated without a parent and added with addHeaderView before setAdapter,
		// so it scrolls with the list as position 0.
		headView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_obtainiyibean_head_layout, null);
		RadioGroup radioGroup = (RadioGroup) headView.findViewById(R.id.activity_obtainiyibean_rg_main);
		radioGroup.setOnCheckedChangeListener(this);
		beansText = (TextView) headView.findViewById(R.id.activity_obtainiyibean_tv_beans);

		journalList = (ListView) findViewById(R.id.activity_obtainiyibean_lv_journal);
		journalList.addHeaderView(headView);
		journalList.setAdapter(adapter);
		journalList.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 充值支付
				// A missing is_success extra counts as success because the default is true;
				// onDataLoaded then refetches both the journal and the balance.
				if (data != null && data.getBooleanExtra("is_success", true)) {
					onDataLoaded(0);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The adapter gets type 1 or 2 and renders rows accordingly; the data lists are unchanged.
		switch (checkedId) {
		case R.id.activity_obtainiyibean_rb_left:
			adapter.setType(1);
			adapter.notifyDataSetChanged();
			break;
		case R.id.activity_obtainiyibean_rb_right:
			adapter.setType(2);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:// 返回
			finish();
			exitApp();
			break;
		case R.id.title_btn_right:// 排行榜
			startActivity(new Intent(this, IYIBeansRankingsActivity.class));
			ActivityUtils.enterAnimation(this);
			break;
		case R.id.net_error_btn:
			// Retries only when neither loading flag is set, so a tap does not start a second load
			// over one that is still pending.
			if (!(loadingFlags[0] || loadingFlags[1])) {
				onDataLoaded(0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_obtainiyibean_layout);
		onLoadData();
		onDataLoaded(0);
	}

	/** 选了一档充值：打开支付页，回来后（请求码 1）刷新 */
	static final class ObtainHandler extends Handler {
		/**
		 * The owning activity, used to start the payment screen and receive its result.
		 */
		private final ObtainIyiBeanActivity activity;

		ObtainHandler(ObtainIyiBeanActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// msg.obj must be an ObtainBeanItem; any other object fails the cast.
			ObtainBeanItem item = (ObtainBeanItem) msg.obj;
			Intent intent = new Intent(activity, ObtainlybeanPayActivity.class);
			intent.putExtra("uid", UserSession.getUid(activity));
			intent.putExtra("num", item.beans);
			// Request code 1 is the one onActivityResult checks before reloading.
			activity.startActivityForResult(intent, 1);
			ActivityUtils.applyTransition(activity);
		}
	}
}
