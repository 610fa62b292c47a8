/*
 * Static file helpers: readText copies an asset into memory and decodes it as UTF-8, while
 * getFileSize and deleteFile walk a directory tree recursively.
 */
package com.telreza.basic.android.util;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取assets里的文本文件；计算、删除缓存文件
 */
public class AssetTextReader {

	/** assets里name文件的文本（UTF-8），读不到时为null */
	public static String readText(Resources res, String name) {
		InputStream in = null;
		try {
			in = res.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads 4 KB at a time until read returns -1; the whole text is held in memory.
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** 文件或文件夹（含其下所有文件）的字节数 */
	public static long getFileSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// listFiles gives null for an unreadable folder, which then counts as 0 bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/** 删除文件或文件夹（含其下所有文件） */
	public static void deleteFile(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		// Children go first because File.delete fails on a non-empty folder; a plain file has no
		// listing, and failed deletes are ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
