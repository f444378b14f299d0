/*
 * Shows the image whose file path comes in the "path" extra, decoded by BitmapUtil with the screen
 * size, in a square view DrawInfo.sys_width wide, with PhotoViewAttacher added for zoom; onDestroy
 * releases the attacher and recycles the bitmap.
 */
package com.caldara.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldara.R;
import com.caldara.activity.widget.PhotoViewAttacher;
import com.caldara.imgCache.util.BitmapUtil;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;

public class CropImageActivity extends BaseActivity {

	private ImageView cropImage;
	private Bitmap bitmap;
	// 缩放
	private PhotoViewAttacher mAttacher;

	private String imagePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActToGroup("logined", this);

		setContentView(R.layout.crop_image_activity);

		initView();
		initImage();

	}

	private void initView() {
		cropImage = (ImageView) findViewById(R.id.crop_image);
	}

	private void initImage() {
		imagePath = getIntent().getStringExtra("path");
		// Without a path only a tip is shown, leaving bitmap and mAttacher null.
		if (imagePath != null) {
			bitmap = BitmapUtil.createBitmap(imagePath, mScreenWidth,
					mScreenHeight);

			Log.i("initImage", "sys_width:" + DrawInfo.sys_width
					+ ",mScreenWidth:" + mScreenWidth);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					DrawInfo.sys_width, DrawInfo.sys_width);
			cropImage.setLayoutParams(lp);
			cropImage.setImageBitmap(bitmap);

			mAttacher = new PhotoViewAttacher(cropImage);

		} else {
			Common.tip(this, "获取图片路径失败");
		}
	}
	
	@Override
	protected void onDestroy() {
		// The null checks cover a missing path, where neither object was created.
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
		if (bitmap != null) {
			bitmap.recycle();
		}
		super.onDestroy();
	}
}
