/*
 * Shows the select_imageview layout. Each of its three buttons closes the dialog; the two that
 * choose a photo source first start an activity through the Activity that opened the dialog.
 */
package com.caldara.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.caldara.R;
import com.caldara.imgCache.FinalBitmap;

import java.io.File;

/**
 * 选择图片：拍照(结果回到打开它的 Activity 的 onActivityResult，请求码 8，照片存在 savePath)
 * 或从相册选择(请求码 9，data 为所选图片的 Uri)
 */
public class SelectPhotoDialog extends Dialog implements View.OnClickListener {
	/** 没有给出保存位置时，照片存在图片缓存目录下的这个文件 */
	public static final String PHOTONAME = "photo.jpg";
	public static final int TAKE_PHOTO = 8;
	public static final int PICK_PHOTO = 9;

	private Activity activity;
	private File savePath;

	public SelectPhotoDialog(Context context, int theme) {
		// Defaults to PHOTONAME inside the image disk cache folder, so each new photo replaces the
		// previous one there.
		this(context, theme, new File(FinalBitmap.getDiskCachePath() + File.separator + PHOTONAME));
	}

	public SelectPhotoDialog(Context context, int theme, File savePath) {
		super(context, theme);
		// The context must be an Activity because the results go to it; any other context throws
		// ClassCastException here.
		this.activity = (Activity) context;
		this.savePath = savePath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_imageview);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// The camera app writes straight to savePath, so its folder is created first.
			savePath.getParentFile().mkdirs();
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(savePath));
			activity.startActivityForResult(camera, TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			activity.startActivityForResult(album, PICK_PHOTO);
			break;
		default:
			break;
		}
		// Runs for every button, Cancel included; results never come back through this dialog.
		dismiss();
	}
}
