/*
 * Caches files on external storage: it checks that the card is mounted, measures free space in
 * kilobytes, creates files under a directory, and writes bitmaps or streams to them. It also
 * prunes a directory by age or by total size. The save methods and delCacheFiles compare
 * getFreeSpaceOnSDCard with FREE_SD_SPACE_NEEDED_TO_CACHE before acting. Sizes kept in kilobytes
 * are multiplied by BUFFER_SIZE (1024) before being compared with byte lengths from File.length.
 * The public static limits can be changed at runtime and affect every later call.
 */
package com.telreza.basic.android.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public class SDCardHelper {

	private static final String TAG = "FileHelper";
	private static final int BUFFER_SIZE = 1024; // 1K
	public static final long DEFAULT_CACHE_TIME_MILLIS = 1000 * 60 * 60 * 24; // 1 day
	/**
	 * Kilobytes; delCacheFiles compares the total against CACHE_SIZE * BUFFER_SIZE bytes, i.e.
	 * 10240 * 1024 = 10,485,760.
	 */
	public static int CACHE_SIZE = 1024 * 10; // 10M,单位为K
	/**
	 * Kilobytes, the same unit as getFreeSpaceOnSDCard: 20480 K is 20 MB.
	 */
	public static int FREE_SD_SPACE_NEEDED_TO_CACHE = 1024 * 20; // 20M

	/** 是否存在SD卡 */
	public static boolean isSDCardAvailable() {
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 计算剩余空间 单位K，无SD卡时返回-1
	 * 
	 * @return
	 */
	public static float getFreeSpaceOnSDCard() {
		float size = -1F;
		if (isSDCardAvailable()) {
			File dir = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(dir.getPath());
			long blockSize = stat.getBlockSize();
			long availaBlock = stat.getAvailableBlocks();
			// Block count times block size gives bytes, and dividing by 1024 gives kilobytes; the
			// long division truncates before the conversion to float.
			size = blockSize * availaBlock / 1024;
		}
		return size;
	}

	/** 创建文件 */
	public static File createCacheFile(String dir, String fileName) {
		// Stays null when no card is mounted, so the caller gets null instead of a file.
		File file = null;
		if (isSDCardAvailable()) {
			// 创建目录文件
			File path = new File(dir);
			if (!path.exists()) {
				path.mkdirs();
			}
			file = new File(dir, fileName);
		}
		return file;
	}

	/** 保存Bitmap */
	public static void saveBmpToSDCard(Bitmap bmp, int quality, String dir, String imageFileName) {
		FileOutputStream fos;
		// 判断SD空间是否充足
		if (getFreeSpaceOnSDCard() < FREE_SD_SPACE_NEEDED_TO_CACHE) {
			Log.i(TAG, "saveBmpToSDCard: Low free space on sdcard, do not cache");
		} else {
			try {
				// 创建文件
				File image = createCacheFile(dir, imageFileName);
				fos = new FileOutputStream(image);
				// 保存图像到SD卡
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				Log.i(TAG, "FileNotFoundException: " + dir + imageFileName);
			} catch (IOException e) {
				Log.i(TAG, "IOException: " + dir + imageFileName);
			}
		}
	}

	/** 保存文件 */
	public static void saveFileToSDCard(InputStream in, String dir, String filename) {
		if (in == null) 
			return;
		// 判断SD空间是否充足
		if (getFreeSpaceOnSDCard() < FREE_SD_SPACE_NEEDED_TO_CACHE) {
			Log.i(TAG, "saveFileToSDCard: Low free space on sdcard, do not cache");
		} else {
			Log.d(TAG, "saveFileToSDCard: " + dir + filename);
			FileOutputStream fos = null;
			try {
				// 创建文件
				File file = createCacheFile(dir, filename);
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[BUFFER_SIZE];
				int len = 0;
				while ((len = in.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} catch (FileNotFoundException e) {
				Log.i(TAG, "saveFileToSDCard: FileNotFoundException");
				Log.i(TAG, dir + filename);
			} catch (IOException e) {
				Log.i(TAG, "saveFileToSDCard: IOException");
				Log.i(TAG, dir + filename);
			} finally {
				// In this branch the input stream is closed whether or not the copy succeeded, so
				// the caller cannot reuse it afterwards.
				try {
					if (in != null) {
						in.close();
					}
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除目录文件
	 * 
	 * @param path
	 * @return
	 */
	public static boolean delFiles(String path) {
		// A limit of 0 selects any direct child modified at least a millisecond before the call.
		return delExpiredFiles(path, 0);
	}

	/**
	 * 删除过期文件
	 * 
	 * @param path
	 * @param time
	 * @return
	 */
	public static boolean delExpiredFiles(String path, final long time) {
		try {
			File parentFile = new File(path);
			if (parentFile.exists()) {
				File[] files = parentFile.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						// The comparison is strict, so a file exactly time ms old is kept; only
						// direct children are listed, not nested files.
						return System.currentTimeMillis() - pathname.lastModified() > time;
					}
				});
				int len = files.length;
				for (int i = 0; i < len; i++) {
					Log.d(TAG, "del file: " + files[i].getAbsolutePath());
					files[i].delete();
				}
				// true means the directory existed; it does not report whether each delete
				// succeeded.
				return true;
			}
			Log.i(TAG, "delTimeoutFiles fail: " + path + " not exist.");
		} catch (Exception e) {
			Log.i(TAG, "delTimeoutFiles fail");
			Log.i(TAG, e.toString());
		}
		return false;
	}

	/**
	 * 超过大小的文件
	 * 
	 * @param dir
	 * @param allowSize 整数值型单位K
	 * @return
	 */
	public static boolean hasOverlimitedFiles(String dir, long allowSize) {
		if (isSDCardAvailable()) {
			File path = new File(dir);
			File[] files = path.listFiles();
			if (files != null) {
				long totalSize = 0;
				for (File file : files) {
					totalSize += file.length();
				}
				// allowSize is in K; for example, allowSize 100 allows up to 102,400 bytes before
				// this returns true.
				if (totalSize > allowSize * BUFFER_SIZE) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shrinks a cache directory by deleting its oldest files until their total size is within
	 * CACHE_SIZE K, then returns true. It returns false if no card is mounted, the directory
	 * cannot be listed, or free space is below the 20 MB threshold. Each pass lists the directory
	 * again, so the sizes reflect earlier deletions.
	 */
	public static boolean delCacheFiles(String dir) {
		if (isSDCardAvailable()) {
			File path = new File(dir);
			while (true) {
				File[] files = path.listFiles();
				if (files == null) {
					return false;
				}
				long totalSize = 0;
				for (File file : files) {
					totalSize += file.length();
				}
				if (FREE_SD_SPACE_NEEDED_TO_CACHE > getFreeSpaceOnSDCard()) {
					Log.i(TAG, "SD卡存储剩余量小于20M");
					break;
				}
				if (totalSize > CACHE_SIZE * BUFFER_SIZE) {
					// 删除最旧的文件
					int removeLimit = (int) (files.length * 0.4 + 1);
					// Sorted by last-modified time in ascending order, so the oldest files come
					// first and are deleted first.
					Arrays.sort(files, new FileLastModifySort());
					Log.d(TAG, "clear cache files.");
					for (int i = 0; i < removeLimit && i <= files.length; i++) {
						Log.d(TAG, "delele file: " + files[i].getName());
						files[i].delete();
					}
				} else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Orders files by lastModified in ascending order, returning 1, 0 or -1 instead of subtracting
	 * the long values.
	 */
	private static class FileLastModifySort implements Comparator<File> {
		public int compare(File file1, File file2) {
			return file1.lastModified() > file2.lastModified() ? 1 : file1.lastModified() == file2
					.lastModified() ? 0 : -1;
		}
	}

}
