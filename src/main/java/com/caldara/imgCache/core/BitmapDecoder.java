/*
 * Decodes an image in two passes: a bounds-only decode fills the options with the picture's size,
 * calculateInSampleSize turns that size and the asked size into a power-of-two factor, and a
 * second decode reads the pixels at that factor. Both decode methods follow this order and return
 * null instead of throwing when the pixel decode runs out of memory.
 */
package com.caldara.imgCache.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images at a power-of-two fraction of their size, the largest that still covers the
 * requested width and height, so a big picture never takes its full size in memory.
 */
public class BitmapDecoder {

	private BitmapDecoder() {
	}

	public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int offset, int length,
			int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With this flag the first decode only fills outWidth and outHeight and allocates no
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, offset, length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// Must be cleared before the real decode, or the second call would also return no bitmap.
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeByteArray(data, offset, length, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// Callers get null both for an undecodable source and for running out of memory.
			return null;
		}
	}

	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(filename, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The largest power of two that keeps both sides at least as big as asked. For example a
	 * 2000x1500 picture asked at 480x360 gives 4: 500x375 still covers it, 250x187 would not. A
	 * size of 0 or less asks for no sampling.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0)
			return inSampleSize;
		// A picture already within the asked size keeps factor 1, so it is never enlarged.
		if (height > reqHeight || width > reqWidth) {
			// Doubles only while the next halving still leaves both sides at or above the asked
			// size; the first side that would fall short stops it.
			while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
