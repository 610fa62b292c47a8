/*
 * Samples a Movie at fixed 100 ms steps to produce frames; read must come first, and next cycles
 * through the frames.
 */
package com.telreza.basic.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * GIF动画的帧：按每帧100毫秒从动画中取出
 */
public class GifDecoder {

	private static final int FRAME_TIME = 100;
	private Movie movie;
	private int frameCount = 0;
	private int current = 0;

	public void read(InputStream is) {
		movie = Movie.decodeStream(new BufferedInputStream(is));
		if (movie != null) {
			// A duration of 350 ms gives 3 frames, at 0, 100 and 200 ms; anything under 100 ms
			// still gives one.
			frameCount = Math.max(1, movie.duration() / FRAME_TIME);
		}
	}

	public int getFrameCount() {
		return frameCount;
	}

	public Bitmap getFrame(int index) {
		if (movie == null) {
			return null;
		}
		// Each call allocates a new bitmap owned by the caller; each side is at least 1 because
		// createBitmap rejects zero.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, movie.width()), Math.max(1, movie.height()), Bitmap.Config.ARGB_8888);
		movie.setTime(index * FRAME_TIME);
		movie.draw(new Canvas(bitmap), 0, 0);
		return bitmap;
	}

	public Bitmap next() {
		// current starts at 0 and is advanced before drawing, so with 3 frames next returns frames
		// 1, 2, 0, 1 in turn.
		current = frameCount == 0 ? 0 : (current + 1) % frameCount;
		return getFrame(current);
	}
}
