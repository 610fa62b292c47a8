/*
 * Shows a bitmap that the caller pans and pinch-zooms by passing touch events in; this class reads
 * no touches itself. All placement lives in matrix, applied as the image matrix in MATRIX scale
 * mode, and every change ends in updateMatrixBounds, which refreshes the on-screen size and edges.
 * drag rebuilds from the matrix saved by startPan, while zoom scales the current matrix by the
 * ratio to the finger distance stored by startZoom, so each start call must come first. initBitmap
 * must run before all of them, since it creates the matrices.
 */
package com.telreza.basic.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    private float lastDistance;
    float distance;
    
    private float zoomFactor = 0.9F;
    /**
     * Screen-space edges of the scaled image, refreshed by updateMatrixBounds; zoom uses its width
     * for the size limits.
     */
    ImageBounds imageBounds = new ImageBounds();

    private Matrix matrix;
    Matrix savedMatrix;
    PointF lastPoint = new PointF();//用于记录开始时候的坐标点 

    private float baseScale;
    private float imageWidth;
    private float imageHeight;
    float zoom = 1.0F;
    private float fitScale;
    private int viewWidth;
    private int viewHeight;
    float[] matrixValues = new float[9];
    private float scale;

    private Bitmap bitmap;

    public TouchImageView(Context context, AttributeSet as) {
	super(context, as);
	setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public static void reset() {
    }

    private void updateMatrixBounds() {
        setImageMatrix(this.matrix);
        // Index 0 is the x scale, and indexes 2 and 5 are the x and y translation in Android's 3
        // by 3 matrix layout. Height also uses the x scale, which holds while scaling is uniform.
        getImageMatrix().getValues(this.matrixValues);

        Rect localRect = getDrawable().getBounds();

        this.imageWidth = (localRect.width() * this.matrixValues[0]);
        this.imageHeight = (localRect.height() * this.matrixValues[0]);

        this.imageBounds.left = this.matrixValues[2];
        this.imageBounds.top = this.matrixValues[5];
        this.imageBounds.right = (this.imageBounds.left + this.imageWidth);
        this.imageBounds.bottom = (this.imageBounds.top + this.imageHeight);
    }
    
    /**
     * 多点触摸
     */
    private static float spacing(MotionEvent event) {
        float distance = 0.0F;
        try {
        	// Distance between the first two pointers; any exception while reading them leaves 0.
        	float x = event.getX(0) - event.getX(1);
	        float y = event.getY(0) - event.getY(1);
	        distance = FloatMath.sqrt(x * x + y * y);
        }catch (Exception  e) {
		}
        return distance;
    }
    
    
    /**
     * 初始化图片
     * @param viewWidth
     * @param viewHeight
     * @param b
     */
    public final void initBitmap(int viewWidth, int viewHeight, Bitmap b) {
		this.bitmap = b;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        //加载图片
        setImageBitmap(this.bitmap);

        //取得图片的宽度和高度
        this.imageWidth = this.bitmap.getWidth();
        this.imageHeight = this.bitmap.getHeight();

        //判断缩放的倍数
        float widthScale = this.viewWidth / this.imageWidth;
        float heightScale = this.viewHeight / this.imageHeight;
        this.fitScale = (widthScale <= heightScale ? widthScale :
                heightScale);

        this.scale = (this.fitScale < 1.0F ? this.fitScale : 1.0F);
        this.baseScale = this.scale;
        //生成一个矩阵对象
        this.matrix = new Matrix();
        this.savedMatrix = new Matrix();
        //同时位移和缩放
        this.matrix.postTranslate((this.viewWidth - this.imageWidth) / 2.0F,
                (this.viewHeight - this.imageHeight) / 2.0F);
        // The integer division happens before the float conversion, so an odd view size loses half
        // a pixel here.
        float centerX = this.viewWidth / 2;
        float centerY = this.viewHeight / 2;
        // savedMatrix keeps the centred, unscaled placement until a gesture start overwrites it.
        this.savedMatrix.set(this.matrix);
        this.matrix.postScale(this.scale, this.scale, centerX, centerY);

        updateMatrixBounds();
    }

    public final void startPan(MotionEvent ev) {
        this.lastPoint.set(ev.getX(), ev.getY());
        this.savedMatrix.set(this.matrix);
    }

    public final void zoom(MotionEvent ev) {
        float currentDistance = spacing(ev);
        // Growth stops once the image is wider than four view widths while the fingers spread.
        // Shrinking stops below a quarter of the view width while they pinch. The opposite
        // direction still passes.
        if (((this.imageBounds.right
                - this.imageBounds.left > this.viewWidth * 4)
                && (currentDistance > this.lastDistance))
                || ((this.imageBounds.right - this.imageBounds.left < 0.25D
                * this.viewWidth)
                && (currentDistance < this.lastDistance))) {
            return;
        }
        // A step applies only when the fingers are over 10 pixels apart and have moved over 10
        // pixels since the last applied step. lastDistance changes only then, so small movements
        // add up. Example: going from 200 to 240 pixels scales by 1.2 about the view centre.
        if (currentDistance > 10.0F && 
        		(Math.abs(currentDistance - this.lastDistance) > 10.0F)) {
            this.scale = (currentDistance / this.lastDistance);
            if (this.scale < 1.0F) {
                this.matrix.postScale(this.scale,
                        this.scale, this.viewWidth / 2, this.viewHeight / 2);
            } else {
                this.matrix.postScale(this.scale, this.scale,
                        this.viewWidth / 2, this.viewHeight / 2);
            }
            this.lastDistance = currentDistance;
        }
        updateMatrixBounds();
    }

    /**
     * Must precede zoom, since zoom divides by the distance stored here. The matrix is saved only
     * when the fingers are over 10 pixels apart, and the same value is kept in distance and
     * returned.
     */
    public final float startZoom(MotionEvent ev) {
        this.lastDistance = spacing(ev);
        if (this.lastDistance > 10.0F) {
            this.savedMatrix.set(this.matrix);
        }
        return this.distance = this.lastDistance;
    }

    /**
     * 移动手势
     * @param event
     */
    public final void drag(MotionEvent event) {
        // Starting from the saved matrix each time makes the offset the total since startPan. A
        // start at (100, 200) with the finger now at (130, 180) shifts the saved placement by (30,
        // -20).
        this.matrix.set(this.savedMatrix);
        this.matrix.postTranslate(event.getX() - this.lastPoint.x,
        		event.getY() - this.lastPoint.y);

        updateMatrixBounds();
    }

    /**
     * 图片当前在视图中的边界
     */
    static final class ImageBounds {
        float left;
        float top;
        float right;
        float bottom;
    }
}
