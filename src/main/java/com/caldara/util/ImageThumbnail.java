/*
 * Helpers for orienting and shrinking photos: readPictureDegree turns the EXIF orientation tag
 * into degrees, rotaingImageView applies such an angle, and PicZoom scales down while keeping the
 * aspect ratio.
 */
package com.caldara.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片的旋转角度、旋转和缩放
 */
public class ImageThumbnail {

	/**
	 * 照片 EXIF 里记录的旋转角度：0、90、180 或 270，读不出时为 0
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Mirrored or transposed orientation values also give 0, so such images are not
			// turned.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 顺时针旋转 angle 度后的新图
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// filter true smooths the rotated pixels; for 90 or 270 degrees the result's width and
		// height are swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 等比缩放到不超过 width x height 的新图(比它小的只复制不放大)
	 */
	public static Bitmap PicZoom(Bitmap bmp, int width, int height) {
		// The smaller ratio keeps the whole image inside the box, capped at 1; e.g. 2000x1000 into
		// 800x800 gives min(0.4, 0.8) = 0.4, so 800x400.
		float scale = Math.min(1f, Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight()));
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}
}
