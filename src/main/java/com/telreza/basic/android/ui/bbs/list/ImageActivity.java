/*
 * Shows one image passed as a byte array in the "data" extra, in a window without a title bar.
 * Arrays up to 300 KB decode at full size and larger ones at a quarter of each dimension; over 800
 * KB a warning toast also appears, but the image is still decoded. The bitmap is kept in a field
 * so onDestroy can recycle it.
 */
package com.telreza.basic.android.ui.bbs.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.util.Menutucker;

/**
 * @functional BBS图片预览Activity
 */
public class ImageActivity extends AppActivity {
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the platform throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题条
		setContentView(R.layout.bbs_image);
		Intent intent = getIntent();
		byte[] bt = intent.getByteArrayExtra("data");
		ImageView content1 = (ImageView) findViewById(R.id.bbs_image_content);

		if (bt != null) {
			try {
				// Limits are in bytes: 800 * 1024 = 819200 and 300 * 1024 = 307200; e.g. a 500 KB
				// array gets the toast-free sampled decode.
				if (bt.length > 800 * 1024) {
					Toast.makeText(this.getApplicationContext(), "您查看的图片过大",
							Toast.LENGTH_LONG).show();
				}
				if (bt.length <= 300 * 1024) {
					bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
					content1.setImageBitmap(bitmap);
				} else {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A sample size of 4 keeps a quarter of the width and height, about one
					// sixteenth of the pixels.
					opts.inSampleSize = 4;
					bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length,
							opts);
					content1.setImageBitmap(bitmap);
				}
			} catch (OutOfMemoryError e) {
				Log.i("ABC", "内存溢出内存溢出内存溢出内存溢出内存溢出内存溢出");
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles only a bitmap that exists and is not already recycled, then drops the
		// reference.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}



	/**
	 * 功能 系统菜单事件处理
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Menutucker menutucker = new Menutucker();
		menutucker.createOptionsMenu(menu, getMenuInflater());
		return true;
	}
}
