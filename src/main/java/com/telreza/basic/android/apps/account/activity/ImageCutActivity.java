/*
 * Center-crops the picture handed over in AppState.DataCache under "bmp" into a square avatar,
 * scales it to AVATAR_SIZE, and saves it as a JPEG in the app cache directory. The caller gets no
 * intent data back: it must read the cut bitmap from "retBmp" and the file path from "path" in
 * DataCache after RESULT_OK.
 */
package com.telreza.basic.android.apps.account.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telreza.basic.android.BaseZlzsActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.util.ActivityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：取 AppState.DataCache 中的图片(bmp)，保存时截取中间的正方形并缩到 AVATAR_SIZE，
 * 写入文件，把裁好的图片(retBmp)和文件路径(path)放回 DataCache，返回 RESULT_OK
 */
public class ImageCutActivity extends BaseZlzsActivity {

	/**
	 * Edge length in pixels of the saved avatar; the cropped square is scaled to AVATAR_SIZE by
	 * AVATAR_SIZE.
	 */
	private static final int AVATAR_SIZE = 200;

	private Bitmap picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_image_cut_layout);
		// remove, not get, so the bitmap is handed over once and a later screen can't pick up the
		// same stale image; with nothing cached the screen closes at once.
		picture = (Bitmap) AppState.DataCache.remove("bmp");
		if (picture == null) {
			finish();
			return;
		}
		((ImageView) findViewById(R.id.activity_image_cut_layout_iv)).setImageBitmap(picture);
	}

	@Override
	public void onInitData() {
		titleText.setText(R.string.image_cut_title);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setText(R.string.save);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			ActivityUtils.afterFinish(this);
			break;
		case R.id.title_btn_right:
			// The crop is the largest centered square, e.g. 800x600 gives side 600 at x
			// (800-600)/2 = 100, y 0, then scaled to 200x200.
			int side = Math.min(picture.getWidth(), picture.getHeight());
			Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
					(picture.getHeight() - side) / 2, side, side);
			Bitmap avatar = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
			// The timestamp in the name gives each save its own file.
			File file = new File(getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				showToast(R.string.image_cut_fail);
				return;
			}
			// The results go into DataCache before setResult and finish, so they are in place when
			// the caller handles the result.
			AppState.DataCache.put("retBmp", avatar);
			AppState.DataCache.put("path", file.getPath());
			setResult(Activity.RESULT_OK);
			finish();
			ActivityUtils.afterFinish(this);
			break;
		}
	}
}
