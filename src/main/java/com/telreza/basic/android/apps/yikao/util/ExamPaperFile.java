/*
 * Unpacks a downloaded exam zip. The first non-directory entry is streamed into a ".part" file
 * next to the target path from AppUtils and then renamed over the target. The zip is deleted only
 * after the rename succeeds.
 */
package com.telreza.basic.android.apps.yikao.util;

import com.telreza.basic.android.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载完的试卷包(0_&lt;sort&gt;.zip，内有题库文件)解到 AppUtils.getFilePath(0, sort)，解好后删去试卷包
 */
public final class ExamPaperFile {

	private ExamPaperFile() {
	}

	/** 包里的第一个文件即题库；不是有效的试卷包时为false，不留下题库文件 */
	public static boolean install(String zipPath, long sort) {
		File target = new File(AppUtils.getFilePath(0, sort));
		// Writing to a side file means a failed extraction does not leave a half-written question
		// bank at the target path.
		File part = new File(target.getPath() + ".part");
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
			try {
				ZipEntry entry;
				// Skips directory entries; the loop stops at the first file entry or at the end of
				// the archive.
				while ((entry = in.getNextEntry()) != null && entry.isDirectory()) {
				}
				if (entry == null) {
					return false;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			// If an existing target cannot be deleted, this returns false before any rename is
			// tried.
			if (target.exists() && !target.delete() || !part.renameTo(target)) {
				return false;
			}
			new File(zipPath).delete();
			return true;
		} catch (IOException e) {
			// Removes the partial copy when reading or writing fails.
			part.delete();
			return false;
		}
	}
}
