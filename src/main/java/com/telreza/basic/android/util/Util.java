/*
 * Static helpers for the app's screens. They turn a bitmap into PNG bytes and back, copy streams
 * into files, show a confirm/cancel dialog, and convert between face codes in text and img tags in
 * HTML. getFaceImgStr wraps each known code, taken from LogicFace.faceList, in an img tag whose
 * src is the code; parseFaceImgStr turns such tags back into their src text.
 */
package com.telreza.basic.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 论坛客户端的公用方法：图片与字节转换、文件复制、表情代码与HTML图片标签的转换、确认对话框
 */
public class Util {

	/** 编辑框中表情的图片标签，src为表情代码 */
	private static final Pattern FACE_IMG = Pattern.compile("<img[^>]*?src=[\"']([^\"']*)[\"'][^>]*>", Pattern.CASE_INSENSITIVE);

	/**
	 * Always writes PNG, so transparency is kept.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap bytesToBimap(byte[] data) {
		// Null or empty input gives null without decoding; bytes BitmapFactory cannot read also
		// give null.
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Bitmap changeBitmapSize(Bitmap bitmap, int width, int height) {
		// The true argument asks for filtering, which smooths the scaled result.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static void copyFile(File from, File to) {
		try {
			// copy closes both streams it is given. IO errors are only printed, so the caller
			// cannot tell a failed copy from a good one.
			copy(new FileInputStream(from), new FileOutputStream(to));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void FromBytesToFile(byte[] data, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				// Closed in finally, so the file handle is released even when the write throws.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			// Reads 4 KB at a time; n can be smaller on the last read, and only n bytes are
			// written.
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * 把文字中的表情代码（如{:1_159:}、[微笑]）换成图片标签，供Html.fromHtml和MyImageGetter显示
	 */
	public static String getFaceImgStr(String str) {
		if (str == null) {
			return null;
		}
		// Each known code is replaced at every place it appears. For example, "a[微笑]" becomes
		// "a<img src='[微笑]'/>" when that code is a key.
		for (String key : LogicFace.faceList.keySet()) {
			if (str.contains(key)) {
				str = str.replace(key, "<img src='" + key + "'/>");
			}
		}
		return str;
	}

	/**
	 * 把编辑框转成的HTML中的表情图片标签还原成表情代码
	 */
	public static String parseFaceImgStr(String html) {
		if (html == null) {
			return null;
		}
		Matcher m = FACE_IMG.matcher(html);
		StringBuffer sb = new StringBuffer();
		// Any img tag with a quoted src is replaced by its src text, so "<img src='[微笑]'/>" turns
		// back into "[微笑]".
		while (m.find()) {
			// quoteReplacement keeps a $ or \ inside a code from being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 纯文字中的换行转成HTML换行，供Html.fromHtml显示
	 */
	public static String parserString(String str) {
		if (str == null) {
			// Unlike the face converters, null gives an empty string here, not null.
			return "";
		}
		// CRLF is replaced first so that it yields one <br>, not two: "a\r\nb\nc" becomes
		// "a<br>b<br>c".
		return str.replace("\r\n", "<br>").replace("\n", "<br>");
	}

	public static void showConfirmDialog(Activity activity, String title, String message,
			DialogInterface.OnClickListener clickLeft, DialogInterface.OnClickListener clickRight,
			DialogInterface.OnKeyListener onKeyListener) {
		// clickLeft goes on the confirm (positive) button and clickRight on the cancel (negative)
		// button; any of the listeners may be null.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.alert_dialog_confirm, clickLeft)
				.setNegativeButton(R.string.cancel, clickRight)
				.setOnKeyListener(onKeyListener).show();
	}
}
