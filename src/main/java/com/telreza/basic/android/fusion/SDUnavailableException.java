/*
 * Checked exception that FileHelper throws when external storage is not mounted.
 */
package com.telreza.basic.android.fusion;

/**
 * SD卡不可用
 */
public class SDUnavailableException extends Exception {
	public SDUnavailableException(String message) {
		super(message);
	}
}
