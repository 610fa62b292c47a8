/*
 * Binds doctor rows showing avatar, display name, and hospital with department, plus a follow
 * button that is visible only when showFollow is set. Taps on the follow button and the avatar go
 * to one DoctorItemListener as action 1 or 2 with the row position. The list is held as given, so
 * the caller changes it and then calls notifyDataSetChanged.
 */
package com.telreza.basic.android.apps.account.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.bean.CommonDoctorBean;
import com.telreza.basic.android.apps.account.listener.DoctorItemListener;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;

import java.util.LinkedList;

/**
 * 医生列表：头像、名字、医院科室，showFollow 时带关注按钮
 */
public class DoctorListAdapter extends BaseAdapter {

	private final Activity activity;
	private final LinkedList<CommonDoctorBean> doctors;
	private final boolean showFollow;
	private final ImageLoader imageLoader;
	/**
	 * May stay null; taps are then ignored.
	 */
	private DoctorItemListener listener;

	public DoctorListAdapter(Activity activity, LinkedList<CommonDoctorBean> doctors, boolean showFollow) {
		this.activity = activity;
		this.doctors = doctors;
		this.showFollow = showFollow;
		// The adapter uses the "img_small" loader for avatars.
		imageLoader = ImageLoaderManager.getInstance(activity).getLoader("img_small");
	}

	public void setListener(DoctorItemListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return doctors.size();
	}

	@Override
	public CommonDoctorBean getItem(int position) {
		return doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_doctor_list_item, parent, false);
		}
		CommonDoctorBean doctor = doctors.get(position);
		ImageView head = (ImageView) convertView.findViewById(R.id.adapter_doctor_list_item_iv_head);
		// Resetting to the default first stops a recycled row from showing the previous doctor's
		// avatar while the new one loads.
		head.setImageResource(R.drawable.ic_detault_doctor_small_img);
		imageLoader.display(head, doctor.head_pic, R.drawable.ic_detault_doctor_small_img);
		((TextView) convertView.findViewById(R.id.adapter_doctor_list_item_tv_name)).setText(doctor.showname);
		((TextView) convertView.findViewById(R.id.adapter_doctor_list_item_tv_office))
				.setText(doctor.hospital + " " + doctor.office);
		Button follow = (Button) convertView.findViewById(R.id.adapter_doctor_list_item_btn_attention);
		follow.setVisibility(showFollow ? View.VISIBLE : View.GONE);
		// isFriend 0 means not followed; any other value gives the followed text and background.
		follow.setText(doctor.isFriend == 0 ? R.string.user_attention : R.string.user_already_attention);
		follow.setBackgroundResource(doctor.isFriend == 0 ? R.drawable.bg_attention : R.drawable.bg_already_attention);
		// New listeners are attached on every bind so a recycled row reports its current position,
		// not the one it was first made for.
		follow.setOnClickListener(new ActionClick(position, 1));
		head.setOnClickListener(new ActionClick(position, 2));
		return convertView;
	}

	/**
	 * Sends a tap to the listener as (view, position, action), where action is 1 for the follow
	 * button and 2 for the avatar.
	 */
	private class ActionClick implements View.OnClickListener {
		private final int position;
		private final int action;

		ActionClick(int position, int action) {
			this.position = position;
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onItemAction(v, position, action);
			}
		}
	}
}
