/*
 * Pages a list of image URLs through a FragmentStatePagerAdapter, one ImageFragment per page. Each
 * fragment gets its URL, index and total count in its arguments and loads the image through the
 * BrowseImgActivity's loader, showing progress until that activity reports the URL loaded.
 * ZoomTouchListener handles the gestures on the image: single tap closes, double tap and pinch
 * zoom, and drag pans once zoomed. While zoomed it asks the parent not to intercept touches, so
 * panning does not turn the page.
 */
package com.telreza.basic.android.adapter;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.BrowseImgActivity;
import com.telreza.basic.android.view.LoadingImageView;
import com.telreza.basic.android.view.zoomimg.ZoomListener;

import java.util.List;

/**
 * 浏览大图的翻页适配器：每页一张可缩放的图片，下方显示“第几张/共几张”
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

	private final BrowseImgActivity activity;
	private final List<String> imageUrls;
	private final ZoomListener zoomListener;

	public ImagePagerAdapter(BrowseImgActivity activity, FragmentManager fm, List<String> imageUrls,
			ZoomListener zoomListener) {
		super(fm);
		this.activity = activity;
		this.imageUrls = imageUrls;
		this.zoomListener = zoomListener;
	}

	@Override
	public int getCount() {
		// One page per URL.
		return imageUrls.size();
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is created each time the pager asks. The URL, index and count go in the
		// arguments bundle, which the framework keeps; the two fields set below are plain
		// references.
		ImageFragment fragment = new ImageFragment();
		Bundle args = new Bundle();
		// These keys are read back in onCreateView.
		args.putString("url", imageUrls.get(position));
		args.putInt("position", position);
		args.putInt("count", imageUrls.size());
		fragment.setArguments(args);
		fragment.browser = activity;
		fragment.zoomListener = zoomListener;
		return fragment;
	}

	/**
	 * 一张图片：未加载完时显示进度，单击关闭，双击或两指缩放
	 */
	public static final class ImageFragment extends Fragment {

		/**
		 * Set by getItem, or from the host activity in onAttach when the fragment was restored
		 * without it.
		 */
		BrowseImgActivity browser;
		ZoomListener zoomListener;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// 页面重建后由系统恢复的Fragment没有经过getItem
			if (browser == null) {
				// The host must be a BrowseImgActivity, or this cast fails.
				browser = (BrowseImgActivity) activity;
			}
			// Taken from the activity only when it implements ZoomListener; otherwise single taps
			// do nothing.
			if (zoomListener == null && activity instanceof ZoomListener) {
				zoomListener = (ZoomListener) activity;
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Bundle args = getArguments();
			String url = args.getString("url");
			View root = inflater.inflate(R.layout.adapter_browse_img_item, container, false);
			LoadingImageView imageView = (LoadingImageView) root.findViewById(R.id.adapter_browse_img_iv);
			TextView numText = (TextView) root.findViewById(R.id.adapter_browse_img_tv_num);
			// One-based index over the total, e.g. position 2 of 10 shows "3/10".
			numText.setText((args.getInt("position") + 1) + "/" + args.getInt("count"));

			// The view is registered with BrowseImgActivity under its URL before loading starts.
			BrowseImgActivity.putImageView(url, imageView);
			// The progress drawing is shown only for images the activity has not loaded yet.
			if (!browser.isLoaded(url)) {
				imageView.loadProgressBg();
				imageView.loadProgressFg();
			}
			imageView.setOnTouchListener(new ZoomTouchListener(imageView, zoomListener));
			// The load itself goes through the loader owned by the activity.
			browser.getLoader().display(imageView, url);
			return root;
		}
	}

	/**
	 * 图片的手势：单击关闭，双击放大/还原，两指缩放，放大后拖动查看（此时不翻页）
	 */
	static final class ZoomTouchListener extends GestureDetector.SimpleOnGestureListener implements
			View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

		/**
		 * Upper bound on zoom, relative to the fitted size.
		 */
		private static final float MAX_SCALE = 4f;

		private final ImageView imageView;
		private final ZoomListener zoomListener;
		private final GestureDetector gestureDetector;
		private final ScaleGestureDetector scaleDetector;
		private final Matrix matrix = new Matrix();
		/** 相对于适应屏幕大小的放大倍数，1为未放大 */
		private float scale = 1f;

		ZoomTouchListener(ImageView imageView, ZoomListener zoomListener) {
			this.imageView = imageView;
			this.zoomListener = zoomListener;
			this.gestureDetector = new GestureDetector(imageView.getContext(), this);
			this.scaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every event goes to both detectors, the scale detector first, so pinches and taps
			// are both seen.
			scaleDetector.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
			if (v.getParent() != null) {
				// While zoomed the parent, usually the pager, may not steal the drag, so it pans
				// the image; at scale 1 the parent can turn the page.
				v.getParent().requestDisallowInterceptTouchEvent(scale > 1f);
			}
			// Returns true to consume every event, so the detectors get the whole gesture.
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// GestureDetector only reports taps, scrolls and double taps after onDown has returned
			// true.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// The confirmed callback fires only when no second tap followed, so a double tap does
			// not also close.
			if (zoomListener != null) {
				zoomListener.onCloseClick();
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double tap toggles: when zoomed it goes back to fit, otherwise it doubles around the
			// tapped point.
			if (scale > 1f) {
				reset();
			} else {
				zoom(2f, e.getX(), e.getY());
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (scale > 1f) {
				// The distances are the previous position minus the current one, so they are
				// negated to move the image with the finger.
				matrix.postTranslate(-distanceX, -distanceY);
				imageView.setImageMatrix(matrix);
			}
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}

		private void zoom(float factor, float focusX, float focusY) {
			// With no drawable yet there is nothing to scale, and the state is left unchanged.
			if (imageView.getDrawable() == null) {
				return;
			}
			// Example: at scale 3 a factor of 2 asks for 6 and is capped at 4; at scale 1.2 a
			// factor of 0.8 gives 0.96, which resets to fit.
			float target = Math.min(MAX_SCALE, scale * factor);
			if (target <= 1f) {
				reset();
				return;
			}
			if (scale == 1f) {
				// 从适应屏幕的位置开始缩放
				matrix.set(imageView.getImageMatrix());
				// The image matrix is only applied while the scale type is MATRIX.
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
			}
			// The post-scale is the ratio from the current scale to the target, e.g. 2 to 4 scales
			// by 2 around the focus point.
			matrix.postScale(target / scale, target / scale, focusX, focusY);
			scale = target;
			imageView.setImageMatrix(matrix);
		}

		private void reset() {
			scale = 1f;
			// FIT_CENTER makes the view ignore the old matrix; the next zoom from scale 1 copies a
			// fresh one.
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}
}
