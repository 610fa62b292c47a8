/*
 * Binds doctor orders into RowAdapter rows, adding a state label after the price, picked from a
 * string array by the current type.
 */
package com.telreza.basic.android.apps.yingyong.adapter;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.bean.DoctorOrderItem;

import java.util.List;

/**
 * 家庭医生的订单：服务名、患者和时间、金额；type 是所列订单的状态
 */
public class DoctorAccountAdapter extends RowAdapter<DoctorOrderItem> {
	private int type;

	public DoctorAccountAdapter(Context context, List<DoctorOrderItem> items, int type) {
		super(context, items);
		this.type = type;
	}

	/**
	 * Changes the label only for rows bound afterwards; this method does not refresh the list.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	void bind(int position, ImageView image, TextView title, TextView info, TextView right, Button button) {
		DoctorOrderItem item = items.get(position);
		String[] states = context.getResources().getStringArray(R.array.DoctorOrderForGoods);
		title.setText(item.title);
		info.setText(item.patient + "  " + item.time);
		// type counts from 1, so type 2 shows states[1] on a second line; 0, or a value past the
		// end of the array, shows only the price.
		right.setText(item.price + "元" + (type >= 1 && type <= states.length ? "\n" + states[type - 1] : ""));
	}
}
