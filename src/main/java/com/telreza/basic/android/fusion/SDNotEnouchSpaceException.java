/*
 * Checked exception that FileHelper throws when free external storage is too small.
 */
package com.telreza.basic.android.fusion;

/**
 * SD卡空间不足
 */
public class SDNotEnouchSpaceException extends Exception {
	public SDNotEnouchSpaceException(String message) {
		super(message);
	}
}
