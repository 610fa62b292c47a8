/*
 * Static helpers for caching on external storage: they create the cache folders, read whole files,
 * and overwrite or append with a check for mounted storage and free space before every write.
 * loadProperties reads an assets file through LogicFace.currentActivity, which must be set first.
 */
package com.telreza.basic.android.service.database;

import android.os.Environment;
import android.os.StatFs;

import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.fusion.SDNotEnouchSpaceException;
import com.telreza.basic.android.fusion.SDUnavailableException;
import com.telreza.basic.android.logic.LogicFace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Properties;

/**
 * SD卡上的缓存文件（头像、图片、日志）和assets中的属性文件
 */
public class FileHelper {

	/**
	 * 读取assets中的属性文件（UTF-8），读取失败时返回空表
	 */
	public static HashMap<String, String> loadProperties(String name) {
		HashMap<String, String> map = new HashMap<String, String>();
		Properties properties = new Properties();
		try {
			InputStream in = LogicFace.currentActivity.getAssets().open(name);
			try {
				properties.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Any read error returns an empty map, since keys are copied only after load succeeds.
			return map;
		}
		for (String key : properties.stringPropertyNames()) {
			map.put(key, properties.getProperty(key));
		}
		return map;
	}

	/**
	 * 创建缓存目录
	 */
	public static void makeDir() {
		if (!isSDCardAvailable()) {
			// Records storage availability in LogicFace for other code, and creates no folders
			// when storage is not mounted.
			LogicFace.sdCardIsExist = false;
			return;
		}
		LogicFace.sdCardIsExist = true;
		for (String path : new String[] { FusionField.BBSPIC_PATH, FusionField.USERPIC_PATH,
				FusionField.HOMEPIC_PATH, FusionField.LOG_PATH }) {
			// mkdirs creates missing parents and returns false, without throwing, when the folder
			// already exists.
			new File(path).mkdirs();
		}
	}

	/**
	 * 读取文件，文件不存在或读取失败时返回null
	 */
	public static byte[] readFilebytes(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		// The array is sized from the file length; the loop keeps reading until the array is full
		// or the stream ends, since one read may return fewer bytes.
		byte[] data = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				int off = 0;
				int n;
				while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
					off += n;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		return data;
	}

	/**
	 * 写文件（覆盖），返回写入的字节数，失败时返回-1
	 */
	public static int writeFile(byte[] data, String path) throws SDUnavailableException, SDNotEnouchSpaceException {
		// Exceptions from the space check come before any folder or file is created.
		checkSpace(data.length);
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return -1;
		}
		return data.length;
	}

	/**
	 * 在文件末尾追加数据，返回写入的字节数，失败时返回-1
	 */
	public static int writeFile(RandomAccessFile file, byte[] data) throws SDUnavailableException, SDNotEnouchSpaceException {
		checkSpace(data.length);
		try {
			// Seeking to the end each time makes the write append, whatever the file pointer was.
			file.seek(file.length());
			file.write(data);
		} catch (IOException e) {
			return -1;
		}
		return data.length;
	}

	private static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static void checkSpace(long size) throws SDUnavailableException, SDNotEnouchSpaceException {
		if (!isSDCardAvailable()) {
			throw new SDUnavailableException("SD卡不可用");
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Example: 1000 free bytes and a 4096-byte write throw; a zero-length write passes
		// whenever storage is mounted.
		if (stat.getAvailableBytes() < size) {
			throw new SDNotEnouchSpaceException("SD卡空间不足");
		}
	}
}
