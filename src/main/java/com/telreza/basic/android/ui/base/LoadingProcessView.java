/*
 * Draws a horizontal progress bar: a grey track processWidth pixels wide, with a red fill from the
 * left sized by the stored percentage. Both are processHeight times LogicFace.density tall.
 * setProgress and setProgressSize only change fields, so new values appear on the next draw.
 */
package com.telreza.basic.android.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.telreza.basic.android.logic.LogicFace;

public class LoadingProcessView extends View {
	/** 绝对坐标位置 */
	private final float STATRTX = 0;// 此视图从0开始绘画
	private final float STATRTY = 0;// 此视图从0开始绘画
	private final int PERCENT = 100;
	private final int PROGRESS_COLOR = 0xffB70C0C;
	private final int PROCESS_BACKGROUD = 0xffBDBDBD;
	private int processWidth;
	private int processHeight;
	private Paint paint;
	/** 当前进度百分比 */
	private int precent;
	/** 是否已经显示进度 */
	private boolean isShow;

	/**
	 * 塑造一个进度条处理视图
	 * 
	 * @param context
	 *            使用环境
	 */
	public LoadingProcessView(Context context) {
		super(context);
		// The width defaults to the shared screen width, and setProgressSize replaces it.
		processWidth = LogicFace.screenWidth;
		processHeight = 20;
	}

	public LoadingProcessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		processWidth = LogicFace.screenWidth;
		processHeight = 20;
	}

	public LoadingProcessView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		processWidth = LogicFace.screenWidth;
		processHeight = 20;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.e("LoadingProcessView", "onDraw=" + precent);
		super.onDraw(canvas);
		if (paint == null) {
			paint = new Paint();
		}
		paint.setColor(PROCESS_BACKGROUD);
		canvas.drawRect(STATRTX, STATRTY, (float) processWidth,
				processHeight * LogicFace.density, paint);
		paint.setColor(PROGRESS_COLOR);
		// Integer arithmetic runs before the cast: 45 percent of 480 gives 45*480/100 = 216 pixels
		// filled.
		canvas.drawRect(STATRTX, STATRTY, (float) (precent * processWidth / PERCENT),
						processHeight * LogicFace.density, paint);

	}

	/**
	 * 设置进度条尺寸
	 * 
	 * @param s
	 */
	public void setProgressSize(int s) {
		processWidth = s;
	}

	/**
	 * 动态动态进度
	 * 
	 * @param precent
	 *            当前进度
	 * @param isShowing
	 *            是否显示当前进度
	 */
	public void setProgress(int precent, boolean isShowing) {
		this.precent = precent;
		// Stored only: onDraw never reads it, and getIsShow just returns it.
		this.isShow = isShowing;
	}

	/**
	 * 获取是否可以显示当前进度了
	 * 
	 * @return 是否
	 */
	public boolean getIsShow() {
		return isShow;
	}
}
