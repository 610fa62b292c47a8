/*
 * Lets a subclass get a picture from the camera or the gallery, sends it through PicEditActivity,
 * and hands the edited result to onPicSelected. openCamera and openGallery start with request
 * codes 2 and 1, and onActivityResult turns each result into a path before relaunching with code 3
 * for the editor. The field imagePath carries the path between these calls.
 */
package com.telreza.basic.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.BitmapUtil;
import com.jky.struct2.util.ScreenUtils;

import java.io.File;

public class PicSelectActivity extends BaseZlzsLoadingActivity {

	/**
	 * Current picture path: set by openCamera before the camera starts, and overwritten by the
	 * gallery lookup.
	 */
	private String imagePath;
	private File cameraFile;

	/**
	 * Empty hook that subclasses override to receive the editor's title and path along with its
	 * full result intent.
	 */
	protected void onPicSelected(String title, String path, Intent data) {
	}

	final protected void openCamera() {
        cameraFile = AppUtils.createCameraFile();
        if (cameraFile == null) {
        	showToast(R.string.start_camera_fail);
        } else {
            imagePath = cameraFile.getPath();
            Intent captureIntent = new Intent(AppUtils.getCameraIntent(cameraFile));
            startActivityForResult(captureIntent, 2);
        }
	}

	final protected void openGallery() {
		Intent intent = AppUtils.getGalleryIntent();
		if (null != intent) {
			startActivityForResult(intent, 1);
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // 1: picked from gallery, 2: taken with camera, 3: returned from the editor
            switch (requestCode) {
            case 1:
                if (data == null) {
                	showToast(R.string.take_pic_fail);
                    return;
                }

                // Resolves the content Uri to a file path from the DATA column of the first row;
                // if the cursor is null, imagePath keeps its earlier value.
                Uri mImageCaptureUri = data.getData();
                try {
                    Cursor cursor = getContentResolver().query(mImageCaptureUri, new String[] {
                        Media.DATA
                    }, null, null, null);
                    if (cursor != null) {
                        int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
                        cursor.moveToFirst();
                        imagePath = cursor.getString(column_index);
                    }

                    if ("".equals(imagePath)) {
                    	showToast(R.string.take_pic_fail);
                        return;
                    }

                    // Takes the extension from the last dot, e.g. /sdcard/a.JPG gives .JPG, which
                    // matches .jpg ignoring case; a path with no dot makes substring throw, and
                    // the catch below shows the failure toast.
                    int index = imagePath.lastIndexOf('.');
                    String format = imagePath.substring(index, imagePath.length());

                    if (".png".equalsIgnoreCase(format) || ".jpg".equalsIgnoreCase(format)
                            || ".jpeg".equalsIgnoreCase(format)) {
                    } else {
                    	showToast(R.string.please_select_pic_format_png_jpg);
                        return;
                    }

                    // only continue when the picture can be decoded
                    if (BitmapUtil.decodeFile(getColumnWidth(), getColumnWidth(), imagePath) == null) {
                        // A failed decode ends here without a toast.
                        return;
                    }

                    Intent dataIntent = new Intent(this, PicEditActivity.class);
                    dataIntent.putExtra("path", imagePath);
                    dataIntent.putExtra("title", "");
                    startActivityForResult(dataIntent, 3);

                } catch (Exception e) {
                	showToast(R.string.take_pic_fail);
                    e.printStackTrace();
                }

                break;
            case 2:
                // This branch reads the path saved by openCamera, not the result intent.
                if (TextUtils.isEmpty(imagePath)) {
                	showToast(R.string.take_pic_fail);
                    return;
                }
                Intent dataIntent = new Intent(this, PicEditActivity.class);
                dataIntent.putExtra("path", imagePath);
                dataIntent.putExtra("title", "");
                startActivityForResult(dataIntent, 3);
                break;
            case 3:
            	// The title and path come from the editor's result intent.
            	onPicSelected(data.getStringExtra("title"), data.getStringExtra("path"), data);
                break;
            case 4:
                // Request code 4 finishes this screen, then runs ActivityUtils.onFinish for it.
                this.finish();
                ActivityUtils.onFinish(this);
                break;
            }
        }
    }
    
    /**
     * Decode bound: one third of the screen width, e.g. 1080 pixels gives 360, used for both width
     * and height.
     */
    private int getColumnWidth() {
        return (ScreenUtils.getInstance(this).screenWidth / 3);
    }
}
