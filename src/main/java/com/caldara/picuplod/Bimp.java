/*
 * Static fields pass the folder list and a reload flag between the album screens, and thumbnail
 * decodes small previews of local pictures for the grids.
 */
package com.caldara.picuplod;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.List;

/**
 * State shared by the album screens: the photo folders that TestPicActivity lists and
 * ImageGridActivity opens by position.
 */
public class Bimp {
	/**
	 * 0 makes TestPicActivity read the folders afresh; any other value reuses the list that
	 * AlbumHelper read last time.
	 */
	public static int ft = 0;
	/** 本地相册的照片文件夹 */
	public static List<ImageBucket> dataListpat;

	/**
	 * Decodes a local picture scaled down so that its longer side is near size pixels; null when
	 * the file cannot be decoded.
	 */
	public static Bitmap thumbnail(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles while the longer side would still be at least size after the next halving: a
		// 4000x3000 picture at size 120 stops at 32, giving a 125x94 preview.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= size) {
			sample *= 2;
		}
		// A fresh Options object leaves inJustDecodeBounds false, so this decode returns pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
