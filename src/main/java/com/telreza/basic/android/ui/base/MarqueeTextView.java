/*
 * Scrolls one line of text sideways inside a given width when the text is wider than that width;
 * otherwise draws it centred, or cut short with "..." when asked. init must run first, because it
 * measures the text and sets every width and the baseline, and onDraw draws nothing until it has.
 * startScroll starts a worker thread that waits the start delay once, then every frequency ms sets
 * isNeedRefresh and posts a redraw. onDraw moves x by 10 only on those redraws, wraps it when the
 * text has left the view, and copies it to LogicFace.marqueeX.
 */
package com.telreza.basic.android.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.telreza.basic.android.logic.LogicFace;

public class MarqueeTextView extends TextView implements Runnable{
	static String TAG = MarqueeTextView.class.getSimpleName();
	
	private String text;
	private String ellipsisStr;
	
	private float textWidth = 0;
	private float viewWidth = 0;
	private float x = 0;
	private float y = 0;
	
	/**
	 * Cached sums used by onDraw. The drawn left edge works out to textWidth - x, so x ==
	 * textWidth puts the text at the left edge.
	 */
	private float viewWidthTextWidth = 0;
	private float viewWidthDblTextWidth = 0;
	
	private boolean isScroll = false;
	private boolean isRestart = false;
	
	private boolean isEllipsis = false;		// 是否截字

	private Paint paint = null;
	private int frequency = 300;
	private int delay = 200;
	
	private Thread marqueeThread;
	
	private float offsetX = 0;

	public boolean isNeedRefresh;

	
	
    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    public MarqueeTextView(Context context, AttributeSet attrs) {
    	super(context, attrs);
	}
	public MarqueeTextView(Context context) {
		super(context);
	}
    
    public void init(String text, float viewWidth, float offsetX) {
    	// Empty text or a width that is not positive leaves every field as it was, so onDraw keeps
    	// drawing nothing.
    	if(text==null || text.length()<=0 || viewWidth<=0) return;
		paint = getPaint();
		this.text = text;
		
		textWidth = paint.measureText(text);
		this.viewWidth = viewWidth;
		
		x = textWidth;
		viewWidthTextWidth = textWidth + viewWidth;
		viewWidthDblTextWidth = textWidth * 2 + viewWidth;
		
		// Baseline is the text size plus the top padding, so the first line sits just below the
		// padding.
		y = getTextSize() + getPaddingTop();
		
		// Subtracted from the centred position only in static mode without ellipsis.
		this.offsetX = offsetX;
		
		Log.e(TAG, "viewWidth="+viewWidth);
		Log.e(TAG, "textWidth="+textWidth);
		paint.setColor(getTextColors().getDefaultColor());
    	setWidth((int) viewWidth);
    }
    
    /** 
	 * 初始化 
	 * @param text 文本内容
	 * @param viewWidth 显示宽度
	 * @param isEllipsis 是否截字
	 */
	public void init(String text, float viewWidth, boolean isEllipsis) {
		init(text, viewWidth, 0);
		
		this.isEllipsis = isEllipsis;
		if(isEllipsis && text!=null && text.length()>0){
			ellipsisStr = text;
			if(textWidth > viewWidth) {
				String ellipsis = "...";
				int strEnd = ellipsisStr.length();
				// Drops trailing characters until that prefix plus "..." fits, or until only one
				// character is left.
				while (paint.measureText(ellipsisStr.substring(0, strEnd)+ellipsis)>viewWidth && strEnd-1>0) {
					--strEnd;
				}
				// Keeps one character fewer than the last prefix the loop measured.
				ellipsisStr = ellipsisStr.substring(0, strEnd-1) + ellipsis;
			}
		}
	}
    
    /** 
    * 初始化 
    * @param text 文本内容
    * @param viewWidth 显示宽度
    * @param isEllipsis 是否截字
    * @param frequency 滚动速度
    * @param delay 起始延迟
    */
    public void init(String text, float viewWidth, boolean isEllipsis, int frequency, int delay) {
    	init(text, viewWidth, isEllipsis);
    	
    	// Both values are applied only when both are non-negative; otherwise the defaults of 300
    	// and 200 ms stay.
    	if(frequency>=0 && delay>=0){
    		this.frequency = frequency;
    		this.delay = delay;
    	}
    }
    
    /** 滚动 */
    public void startScroll(){
    	if(!isNeedScroll()) {
			return;
		}
    	isScroll = true;
    	// Replacing marqueeThread makes the old loop's identity check in run fail, so only the
    	// newest thread drives redraws.
    	if(marqueeThread != null){
    		marqueeThread.interrupt();
    	}
		marqueeThread = new Thread(this);
    	marqueeThread.start();
    	
    }
    
    /** 停止滚动 */
    public void stopScroll(){
    	isScroll = false;
    	if(marqueeThread != null){
    		marqueeThread.interrupt();
    		// Puts the text back at the left edge for the next scroll.
    		this.x = textWidth;
    	}

    }
    
    /** 是否需要滚动 */
    public boolean isNeedScroll(){
    	return textWidth > viewWidth;
    }
    
    /** 重新滚动 */
    public void restart(){
    	// Read and cleared by the next scrolling onDraw, which resets x.
    	isRestart = true;
    }
    
    /** 设置起始滚动位置 */
    public void setScrollX(float x){
    	this.x = x;
    }
    
	@Override
	public void onDraw(Canvas canvas) {
		if(text==null || paint==null) return;
		
		if(isScroll && textWidth > viewWidth) {//滚动模式
			// Example with textWidth 300 and viewWidth 200: at x = 300 the text starts at 0, and
			// each tick moves it 10 px to the left.
			canvas.drawText(text, viewWidthTextWidth - x-viewWidth , y, paint);
			
			if(isNeedRefresh){
				x += 10;
				LogicFace.marqueeX = x;
			}
			// Wraps once x passes 2 * textWidth, when the text is fully off the left edge. In the
			// example, x resets to 100, which puts the text at 200, just off the right edge.
			if(x + viewWidth > viewWidthDblTextWidth || isRestart){
				x = textWidth-viewWidth;
				isRestart = false;
			}
		} else {//静态居中模式
			if(isEllipsis) {//截字
				canvas.drawText(ellipsisStr, (viewWidth - paint.measureText(ellipsisStr)) / 2 -10 , y, paint);
			} else {
				// The cast applies to the difference, which is then halved. Example: viewWidth 200
				// and textWidth 150 give 25.
				int i_x = (int) (viewWidth - textWidth) >> 1;

				canvas.drawText(text, i_x - offsetX , y, paint);
			}
		
		}
		// Cleared on every draw, so redraws not posted by the worker do not move the text.
		isNeedRefresh = false;
	}

	
	public void run() {
		Thread currentThread = Thread.currentThread();
		try {
			while (currentThread == marqueeThread && isScroll && text != null && isNeedScroll()) {
				if (delay > 0) {
					synchronized (this) {
						// wait needs this object's monitor. Zeroing delay makes the start wait
						// happen only once for the life of the view.
						wait(delay);
						delay = 0;
					}
				}
				isNeedRefresh = true;
				postInvalidate();
				
				Thread.sleep(frequency);
			}
		} catch (InterruptedException e) {
		}
	}

}
