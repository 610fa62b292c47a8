/*
 * Pairs a face key with an image resource id for one grid cell.
 */
package com.telreza.basic.android.logic.model.face;

public class FaceGridInfo {
	private String key;
	private int faceImageId;

	public FaceGridInfo(String key, int id) {
		this.key = key;
		this.faceImageId = id;
	}

	/**
	 * Same as the other constructor with its arguments reversed, so callers may pass either order.
	 */
	public FaceGridInfo(int id,String key) {
		this.key = key;
		this.faceImageId = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getFaceImage() {
		return faceImageId;
	}

	public void setFaceImage(int id) {
		this.faceImageId = id;
	}
	
}
