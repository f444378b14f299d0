/*
 * Decodes the picture at extra "path" scaled to the screen size and shows it. OK cuts the largest
 * centred square, shrinks it to HEAD_SIZE when larger, saves it at quality 90 and returns its
 * path. Cancel returns RESULT_CANCELED. The decoded bitmap is recycled in onDestroy.
 */
package com.caldara.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.imgCache.util.BitmapUtil;
import com.caldara.util.Common;

/**
 * Crops the picture at extra "path" for a head image: the largest centred square, at most
 * HEAD_SIZE pixels wide, is saved as MyApplication.FINAL_TEMP_PATH + USER_HEAD_IMAGE_DEFAULT and
 * that path goes back to the caller in extra "path" with RESULT_OK.
 */
public class ImageFilterCropActivity extends BaseActivity {
	private static final int HEAD_SIZE = 320;

	private ImageView cropImage;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagefilter_cut);
		cropImage = (ImageView) findViewById(R.id.crop_image);
		String path = getIntent().getStringExtra("path");
		// A missing path or a failed decode ends the screen at once without setting a result.
		if (path != null)
			bitmap = BitmapUtil.createBitmap(path, mScreenWidth, mScreenHeight);
		if (bitmap == null) {
			Common.tip(this, "获取图片失败");
			finish();
			return;
		}
		cropImage.setImageBitmap(bitmap);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				myfinish();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For an 800x600 bitmap, size is 600, the square starts at x (800-600)/2 = 100 and
				// y 0, and since 600 > 320 it is scaled to 320x320; a 200x300 bitmap gives a 200
				// square that keeps its size.
				int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
				Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
						(bitmap.getHeight() - size) / 2, size, size);
				if (size > HEAD_SIZE)
					square = Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
				BitmapUtil.saveBmp(square, MyApplication.FINAL_TEMP_PATH, USER_HEAD_IMAGE_DEFAULT, 90);
				setResult(RESULT_OK, new Intent().putExtra("path",
						MyApplication.FINAL_TEMP_PATH + USER_HEAD_IMAGE_DEFAULT));
				myfinish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// bitmap is null when onCreate ended early, so it is recycled only when a decode
		// succeeded.
		if (bitmap != null)
			bitmap.recycle();
		super.onDestroy();
	}
}
