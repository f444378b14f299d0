/*
 * Builds the intent that asks a crop activity to crop a source image at the output's aspect ratio
 * and scale it to outputX by outputY, as JPEG. Construct it with the output size and an optional
 * save URI, set the source, then call getIntent. Each call builds a fresh intent from the stored
 * fields, so one builder can be reused.
 */
package com.caldara.activity.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 剪切图片的 Intent：交给系统的剪切界面(com.android.camera.action.CROP)，按输出的宽高比剪切并缩放到
 * outputX x outputY。saveUri 为 null 时由剪切界面自己保存，结果 Intent 的 action 是保存后图片的地址。
 */
public class CropImageIntentBuilder {

	public static final String ACTION_CROP = "com.android.camera.action.CROP";

	private final int outputX;
	private final int outputY;
	private final Uri saveUri;
	private Uri sourceImage;

	public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
		this.outputX = outputX;
		this.outputY = outputY;
		this.saveUri = saveUri;
	}

	/**
	 * 要剪切的图片，例如选取图片时返回的地址
	 */
	public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
		this.sourceImage = sourceImage;
		return this;
	}

	public Intent getIntent(Context context) {
		Intent intent = new Intent(ACTION_CROP);
		// If setSourceImage was never called, the intent carries a null data URI.
		intent.setDataAndType(sourceImage, "image/*");
		intent.putExtra("crop", "true");
		// The aspect ratio is the output size itself, so a 200x100 output asks for a 2:1 crop box.
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With return-data false no bitmap comes back in the result intent, only a saved image
		// reachable by URI.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		if (saveUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
		}
		return intent;
	}
}
