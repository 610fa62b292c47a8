/*
 * Decodes a GIF named by the first XML attribute and places it in one of nine screen cells chosen
 * by the second. A worker thread only requests redraws. Each onDraw paints the current frame at
 * the computed offset and then fetches the next frame, so decoding and positioning happen on the
 * UI thread. The showing flag is shared between stop, the attach and detach callbacks, and that
 * thread's loop.
 */
package com.telreza.basic.android.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telreza.basic.android.R;
import com.telreza.basic.android.util.GifDecoder;

import java.io.InputStream;

/**
 * A view that decodes the GIF resource given in XML attributes and redraws about every 100 ms on a
 * background thread until stop() is called or the view is detached from its window.
 */
public class GifView extends View implements Runnable {
    /**
     * GIF动画实现
     * 只要在xml文件中加入 <view ...... />标签
     */
    private final static String TAG = "GIFView";
    
    /**
     * Written on the UI thread and read by the redraw loop, hence volatile. It starts true, so the
     * first attach does not start a second thread beside the constructor's.
     */
    private volatile boolean showing = true;
    
    private Activity con;
    private Bitmap bitMap;
    private GifDecoder gifDecoder;
    private int left;
    private int top;
    /**
     * Grid cell 1 to 9, parsed from the string resource in attribute 1; left and top are derived
     * from it on every draw.
     */
    private int position;
    private int count;

    /**
     * This constructor leaves the decoder and bitmap null, so nothing is drawn; create the view
     * from XML.
     */
    public GifView(Context context) {
        super(context);
    }
    
    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Requires an Activity context, since caculatePosition reads the display through its
        // window manager; any other context throws ClassCastException here.
        this.con = (Activity)context;
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.GIFView, defStyle, 0);
        // 属性0为GIF资源, 属性1为显示位置
        int srcID = t.getResourceId(0, 0);
        int positionID = t.getResourceId(1, 1);
        
        // With no source the decoder stays null and no thread starts, and onDraw draws nothing.
        if(srcID > 0) {
            InputStream is = context.getResources().openRawResource(srcID);
            // The position resource must hold an integer string, otherwise parseInt throws
            // NumberFormatException.
            position = Integer.parseInt(context.getResources().getString(positionID) );
            gifDecoder = new GifDecoder();
            gifDecoder.read(is);
            
            count = gifDecoder.getFrameCount();
            // Frame 0 is shown on the first draw; each later draw shows the frame fetched by the
            // one before.
            bitMap = gifDecoder.getFrame(0);
            // The redraw thread starts at construction, before the view is attached.
            Thread t2 = new Thread(this);
            t2.start();
        }
        t.recycle();
    }
    
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gifDecoder == null || bitMap == null) {
            return;
        }
        int saveCount = canvas.getSaveCount();
        canvas.save();
        // The offset is recomputed per frame from the current bitmap's width and the display size.
        caculatePosition();
        canvas.translate(left, top);
        canvas.drawBitmap(bitMap, 0, 0, new Paint());
        // Frames advance only when a draw happens, so playback speed follows how often the view is
        // redrawn.
        bitMap = gifDecoder.next();
        canvas.restoreToCount(saveCount);
    }
    
    
    // 设置Gif的了显示位置  1--9 个自定义属性,和手机界面大致是对应的.目前只预留,第一区域1,第二区域2,...
    // 第三区域3 ,第四区域4, 第五区域5,第六区域6,第七区域7,第八区域8,第九区域9
    public void caculatePosition() {
        // Columns are left edge, centred and right edge; rows are the top, one third down and two
        // thirds down. For a 480x800 display and a 100 px frame, cell 5 gives left (480-100)/2 =
        // 190 and top 800/3 = 266. Values outside 1 to 9 keep the previous offsets, which start at
        // 0.
        switch (position) {
        case 1:
            left = 0;
            top = 0;
            break;
        case 2:
            left = (this.con.getWindowManager().getDefaultDisplay().getWidth() - bitMap.getWidth()) / 2;
            top = 0;
            break;
        case 3:
            left = this.con.getWindowManager().getDefaultDisplay().getWidth() - bitMap.getWidth();
            top = 0;
            break;
        case 4:
            left = 0;
            top = this.con.getWindowManager().getDefaultDisplay().getHeight() / 3;
            break;
        case 5:
            left = (this.con.getWindowManager().getDefaultDisplay().getWidth() - bitMap.getWidth()) / 2;
            top = this.con.getWindowManager().getDefaultDisplay().getHeight() / 3;
            break;
        case 6:
            left = this.con.getWindowManager().getDefaultDisplay().getWidth() - bitMap.getWidth();
            top = this.con.getWindowManager().getDefaultDisplay().getHeight() / 3;
            break;
        case 7:
            left = 0;
            top = this.con.getWindowManager().getDefaultDisplay().getHeight() * 2 / 3;
            break;
        case 8:
            left = (this.con.getWindowManager().getDefaultDisplay().getWidth() - bitMap.getWidth()) / 2;
            top = this.con.getWindowManager().getDefaultDisplay().getHeight() * 2 / 3;
            break;
        case 9:
            left = this.con.getWindowManager().getDefaultDisplay().getWidth() - bitMap.getWidth();
            top = this.con.getWindowManager().getDefaultDisplay().getHeight() * 2 / 3;
            break;
        default:break;
        }
    }
    
    //停止动画
    public void stop() {
        showing = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop only after a detach or stop has cleared the flag, and only when a
        // decoder exists.
        if (!showing && gifDecoder != null) {
            showing = true;
            new Thread(this).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    public void run() {
        // Only requests redraws; decoding the next frame happens in onDraw on the UI thread.
        while(showing) {
            postInvalidate();
            try {
                Thread.sleep(100);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
