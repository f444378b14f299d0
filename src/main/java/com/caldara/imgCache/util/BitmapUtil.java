/*
 * Static helpers built on BitmapDecoder and the Android graphics classes. createBitmap first
 * decodes at a power-of-two factor that still covers the asked size, then scales to fit exactly.
 * saveBmp picks the compression format from the file name, and createReflectedBitmap draws the
 * picture, a gap and a faded mirror of its lower half on one new bitmap.
 */
package com.caldara.imgCache.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.caldara.imgCache.core.BitmapDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Local picture helpers: decoding files at a reduced size, saving bitmaps, and the reflected
 * picture of the 3D gallery.
 */
public class BitmapUtil {
	// getSmallBitmap decodes to about this size, enough for a full-screen preview.
	private static final int SMALL_WIDTH = 480;
	private static final int SMALL_HEIGHT = 800;
	// Gap between a picture and its reflection, in px.
	private static final int REFLECTION_GAP = 4;

	private BitmapUtil() {
	}

	/**
	 * The picture at filePath decoded at a reduced size (about 480x800), or null if it cannot be
	 * read.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		return BitmapDecoder.decodeSampledBitmapFromFile(filePath, SMALL_WIDTH, SMALL_HEIGHT);
	}

	/**
	 * The picture at filePath scaled down, keeping its shape, to fit within width x height. A
	 * smaller picture keeps its size.
	 */
	public static Bitmap createBitmap(String filePath, int width, int height) {
		// The decoder keeps both sides at or above width x height, so at most a downscale is left:
		// a 2000x1500 file asked at 480x360 decodes at 500x375, scale is min(0.96, 0.96) = 0.96,
		// and the result is 480x360.
		Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(filePath, width, height);
		// A size of 0 or less makes the decoder skip sampling, and here it also skips scaling, so
		// the full-size picture comes back.
		if (bitmap == null || width <= 0 || height <= 0)
			return bitmap;
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// A factor of 1 or more means the picture already fits; it is returned as is, never
		// enlarged.
		if (scale >= 1)
			return bitmap;
		// Math.max(1, ...) keeps a very thin picture from rounding to a zero-pixel side.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		// createScaledBitmap can hand back its input when the size does not change, so the source
		// is recycled only when a different bitmap came back.
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}

	/**
	 * Saves bitmap as dir/fileName (a missing folder is made), PNG for a .png name, else JPEG at
	 * quality (0-100).
	 */
	public static void saveBmp(Bitmap bitmap, String dir, String fileName, int quality) {
		File folder = new File(dir);
		// The result of mkdirs is not checked; if the folder still cannot be made, opening the
		// stream fails and the error is only printed.
		if (!folder.exists())
			folder.mkdirs();
		saveBmp(bitmap, new File(folder, fileName).getAbsolutePath(), quality);
	}

	/**
	 * Saves bitmap to filePath, replacing what is there: PNG for a .png name, else JPEG at quality
	 * (0-100).
	 */
	public static void saveBmp(Bitmap bitmap, String filePath, int quality) {
		if (bitmap == null)
			return;
		// The extension check ignores case, so "photo.PNG" is saved as PNG; every other name,
		// whatever its extension, gets JPEG.
		Bitmap.CompressFormat format = filePath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			bitmap.compress(format, quality, out);
			out.flush();
		} catch (IOException e) {
			// Write errors are printed, not passed on; the caller cannot tell whether the file was
			// written.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The picture with its mirror image below it: the lower half, flipped, fading out downwards.
	 */
	public static Bitmap createReflectedBitmap(Bitmap srcBitmap) {
		if (srcBitmap == null)
			return null;
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();
		// For a 200x300 picture the reflection is 150 rows and the result is 200 x (300 + 4 + 150)
		// = 200x454.
		int reflectionHeight = height / 2;
		// A picture 1 pixel high has no lower half; the source itself comes back, not a copy.
		if (reflectionHeight == 0)
			return srcBitmap;

		Matrix matrix = new Matrix();
		// A vertical scale of -1 flips the cut rows upside down, so the bottom edge of the picture
		// meets the top of the reflection.
		matrix.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(srcBitmap, 0, height - reflectionHeight, width,
				reflectionHeight, matrix, false);

		Bitmap result = Bitmap.createBitmap(width, height + REFLECTION_GAP + reflectionHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(srcBitmap, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);

		// Fades the reflection from half opacity to nothing.
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height + REFLECTION_GAP, 0, result.getHeight(), 0x80FFFFFF,
				0x00FFFFFF, Shader.TileMode.CLAMP));
		// DST_IN keeps the pixels already drawn and multiplies their alpha by the gradient's
		// alpha, so only the reflection's area fades and its colours stay.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + REFLECTION_GAP, width, result.getHeight(), paint);
		// The reflection has been drawn into result, so its own pixels are no longer needed.
		reflection.recycle();
		return result;
	}
}
