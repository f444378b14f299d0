/*
 * Lets the user add or edit a description for a picture before queuing it for upload. The intent
 * supplies the picture path, an optional existing description and, when an already-queued item is
 * being edited, that item's id. initData rewrites a rotated photo upright in place and loads a
 * reduced preview. Submitting builds a new UploadItemBean, adds it to MyApplication's shared list
 * and asks UploadService to delete the old item, if any, and start the new one.
 */
package com.caldara.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.bean.UploadItemBean;
import com.caldara.imgCache.util.BitmapUtil;
import com.caldara.service.UploadService;
import com.caldara.util.Common;
import com.caldara.util.FileUtils;
import com.caldara.util.ImageThumbnail;

public class UplodePictureActivity extends BaseActivity implements View.OnClickListener {

	private ImageView top_left, image_show_choose;

	private TextView top_title;

	private TextView tv_current_number;

	private EditText et_desc_pic;

	private LinearLayout submit_uplode;

	public static final String PICTURE_URI = "UplodePictureActivity.PICTURE_URI";
	public static final String PICTURE_DESC = "UplodePictureActivity.PICTURE_DESC";

	private String uri;
	/**
	 * Id of the queued item being edited; it stays -1 for a new picture, which skips the delete
	 * request on submit.
	 */
	private int uploadItemId = -1;
	/**
	 * Preview bitmap shown on screen, recycled in onDestroy.
	 */
	private Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.up_picture);
		initView();
		initListener();
		initData();
	}

	private void initView() {

		image_show_choose = (ImageView) findViewById(R.id.image_show_choose);

		et_desc_pic = (EditText) findViewById(R.id.et_desc_pic);

		submit_uplode = (LinearLayout) findViewById(R.id.submit_uplode);

		top_left = (ImageView) findViewById(R.id.top_left);
		top_left.setVisibility(View.VISIBLE);

		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText("输入照片描述");

		tv_current_number = (TextView) findViewById(R.id.tv_current_number);
	}

	private void initListener() {
		submit_uplode.setOnClickListener(this);
		et_desc_pic.setOnClickListener(this);
		top_left.setOnClickListener(this);
		et_desc_pic.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the characters left out of 35; for example, a 12-character description
				// shows 23.
				tv_current_number.setText(String.valueOf(35 - s.length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	protected void initData() {

		try {
			uri = getIntent().getStringExtra(PICTURE_URI);
			// Without a path there is nothing to show or upload, so the screen closes with an
			// error tip; any exception while loading does the same.
			if(TextUtils.isEmpty(uri)){
				Common.tip(this, "系统错误");
				myfinish();
			}else {
				et_desc_pic.setText(getIntent().getStringExtra(PICTURE_DESC));
				et_desc_pic.setSelection(et_desc_pic.getText().length());
				uploadItemId = getIntent().getIntExtra("com.caldara.UploadService.ITEM_ID",-1);
				
				int degree = ImageThumbnail.readPictureDegree(uri);
				// When the file records a rotation, the image is decoded, rotated and written back
				// over the same path, so both the preview and the later upload use the upright
				// file; the intermediate bitmaps are recycled straight away.
				if (degree > 0) {
					Bitmap bitmap = BitmapFactory.decodeFile(uri);
					Bitmap bitmap2 = ImageThumbnail.rotaingImageView(degree, bitmap);
					bitmap.recycle();
					FileUtils.writeBitmapHead(bitmap2, UplodePictureActivity.this, "", uri);
					bitmap2.recycle();
				}
				bitmap = BitmapUtil.getSmallBitmap(uri);
				image_show_choose.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			Common.tip(this, "系统错误");
			myfinish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			onBackPressed();
			break;
		case R.id.submit_uplode:
			UploadItemBean uploadItem = new UploadItemBean(this);
			uploadItem.setItem_type(UploadItemBean.ITEM_PICTURE);
			uploadItem.setItem_time(System.currentTimeMillis());
			uploadItem.setPicture_path(uri);
			uploadItem.setText_content(et_desc_pic.getText().toString());
			uploadItem.setUid(getMyUid());
			// putToUploadItemList returns the id that is used below to tell UploadService which
			// item to start.
			int itemId = MyApplication.putToUploadItemList(uploadItem);
			try {
				uploadItem.update();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent service = new Intent(this, UploadService.class);
			// One Intent is reused. When editing, it first carries DEL_UPLOAD with the old id;
			// then its action and ITEM_ID extra are overwritten with START_UPLOAD and the new id.
			if (uploadItemId!=-1) {
				service.setAction("com.caldara.UploadService.DEL_UPLOAD");
				service.putExtra("com.caldara.UploadService.ITEM_ID", uploadItemId);
				startService(service);
			}
			service.setAction("com.caldara.UploadService.START_UPLOAD");
			service.putExtra("com.caldara.UploadService.ITEM_ID", itemId);
			startService(service);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Null when initData closed the screen before loading a preview.
		if (bitmap!=null) {
			bitmap.recycle();
		}
		super.onDestroy();
	}

}
