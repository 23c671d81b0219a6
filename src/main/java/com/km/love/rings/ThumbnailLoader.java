package com.km.love.rings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files, scaled down so that neither side exceeds the size given unless noresize
 * is set.
 */
public class ThumbnailLoader {

	private short mSize;

	public ThumbnailLoader(Context context, short size) {
		mSize = size;
	}

	/**
	 * Returns null when path names no decodable image.
	 */
	public Bitmap getBitmap(String path, boolean noresize) {
		if (path == null)
			return null;
		if (noresize)
			return BitmapFactory.decodeFile(path);

		// Reads the size alone first, so that a large photo is decoded already sampled down.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int largest = Math.max(opts.outWidth, opts.outHeight);
		if (largest <= 0)
			return null;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (largest / (opts.inSampleSize * 2) >= mSize)
			opts.inSampleSize *= 2;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null || Math.max(bmp.getWidth(), bmp.getHeight()) <= mSize)
			return bmp;

		float scale = (float) mSize / Math.max(bmp.getWidth(), bmp.getHeight());
		return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)), true);
	}
}
