/*
 * Callback from a doctor list row, identified by its position and action.
 */
package com.telreza.basic.android.apps.account.listener;

import android.view.View;

/**
 * 医生列表中一行上的操作：action 1 为点关注按钮，2 为点头像
 */
public interface DoctorItemListener {

	void onItemAction(View view, int position, int action);
}
