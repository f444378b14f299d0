/*
 * Collects the rest of a visual post and hands it to UploadService rather than sending it itself.
 * initData reads the media paths from the intent and shows a thumbnail. The LocationUtil callback
 * fills in coordinates and an address as fixes arrive. publish packs everything into an
 * UploadItemBean, registers it with MyApplication and starts the service. The screen then closes
 * together with the screens of group "Record", so the upload runs without it.
 */
package com.caldara.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.bean.UploadItemBean;
import com.caldara.imgCache.util.BitmapUtil;
import com.caldara.service.UploadService;
import com.caldara.util.Common;
import com.caldara.util.LocationUtil;

/**
 * Publishes a picture or video post with a description, through the upload service.
 * The action is PUSH_PICTURE or PUSH_VIDEO; PICTURE_PATH is the picture (for a video, its
 * chosen frame), VIDEO_PATH the video, DESC_CONTENT a description to start from, and
 * UploadService.ITEM_ID an earlier upload of the same post that this one replaces.
 */
public class PushVision extends BaseActivity {
	public static final String PUSH_VIDEO = "PushVision.PUSH_VIDEO";
	public static final String PUSH_PICTURE = "PushVision.PUSH_PICTURE";
	public static final String PICTURE_PATH = "PushVision.PICTURE_PATH";
	public static final String VIDEO_PATH = "PushVision.VIDEO_PATH";
	public static final String DESC_CONTENT = "PushVision.DESC_CONTENT";

	private ImageView top_left;
	private TextView top_title;
	private ImageView video_thumb;
	private EditText et_desc;
	private EditText vision_tag;
	private TextView vision_location;
	private TextView btn_publish;

	private boolean isVideo;
	private String picturePath;
	private String videoPath;
	/**
	 * -1 means there is no earlier upload to replace; publish checks for it before asking the
	 * service to delete one.
	 */
	private int uploadItemId = -1;
	private Bitmap bitmap;

	private LocationUtil locationService;
	/**
	 * These stay 0, and location stays "", if publish runs before the first fix arrives.
	 */
	private double lng, lat;
	private String location = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When onCreateEx returns false nothing below runs, so no views or location listener
		// exist; onDestroy allows for that.
		if (!onCreateEx())
			return;
		setContentView(R.layout.push_vision);
		addActToGroup("logined", this);
		initView();
		initData();
		// 位置：收到后显示并随时景一起发布
		locationService = new LocationUtil(this) {
			@Override
			public void onReceiveLocation(BDLocation l) {
				// A null fix is ignored and the last known place is kept.
				if (l == null)
					return;
				lng = l.getLongitude();
				lat = l.getLatitude();
				location = l.getAddrStr() == null ? "" : l.getAddrStr();
				vision_location.setText(location);
			}
		};
		locationService.start();
	}

	private void initView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText("发布时景");
		video_thumb = (ImageView) findViewById(R.id.video_thumb);
		et_desc = (EditText) findViewById(R.id.et_desc_pic);
		vision_tag = (EditText) findViewById(R.id.vision_tag);
		vision_location = (TextView) findViewById(R.id.vision_location);
		btn_publish = (TextView) findViewById(R.id.btn_publish);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		btn_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		// Any action other than PUSH_VIDEO, including none, is treated as a picture.
		isVideo = PUSH_VIDEO.equals(intent.getAction());
		picturePath = intent.getStringExtra(PICTURE_PATH);
		videoPath = intent.getStringExtra(VIDEO_PATH);
		uploadItemId = intent.getIntExtra(UploadService.ITEM_ID, -1);
		String desc = intent.getStringExtra(DESC_CONTENT);
		if (desc != null) {
			et_desc.setText(desc);
			et_desc.setSelection(desc.length());
		}
		// A picture path is always required, since a video uses it as its frame; a video also
		// needs its own path. Without these the screen closes at once.
		if (TextUtils.isEmpty(picturePath) || (isVideo && TextUtils.isEmpty(videoPath))) {
			Common.tip(this, "系统错误");
			myfinish();
			return;
		}
		// A reduced bitmap is decoded for the preview; onDestroy recycles it.
		bitmap = BitmapUtil.getSmallBitmap(picturePath);
		video_thumb.setImageBitmap(bitmap);
	}

	/**
	 * 作为一个上传任务交给 UploadService；替换的旧任务先删除
	 */
	private void publish() {
		UploadItemBean uploadItem = new UploadItemBean(this);
		uploadItem.setItem_type(UploadItemBean.ITEM_VISION);
		// 1 marks a video and 0 a picture; a picture post carries an empty video path.
		uploadItem.setVision_type(isVideo ? 1 : 0);
		uploadItem.setItem_time(System.currentTimeMillis());
		uploadItem.setVision_picture_path(picturePath);
		uploadItem.setVision_video_path(isVideo ? videoPath : "");
		uploadItem.setText_content(et_desc.getText().toString());
		uploadItem.setVision_tags(vision_tag.getText().toString().trim());
		uploadItem.setLng(lng);
		uploadItem.setLat(lat);
		uploadItem.setLocation(location);
		uploadItem.setUid(getMyUid());
		// The id returned by the application list is the one the service is told to start.
		int itemId = MyApplication.putToUploadItemList(uploadItem);
		// A failure to store the item is only logged; the upload is still started.
		try {
			uploadItem.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent service = new Intent(this, UploadService.class);
		// One Intent is reused: the delete request for the replaced item goes first, then its
		// action and ITEM_ID are overwritten for the start request.
		if (uploadItemId != -1) {
			service.setAction(UploadService.DEL_UPLOAD);
			service.putExtra(UploadService.ITEM_ID, uploadItemId);
			startService(service);
		}
		service.setAction(UploadService.START_UPLOAD);
		service.putExtra(UploadService.ITEM_ID, itemId);
		startService(service);
		// 录制和预览的页面一起关闭
		destroyGroup("Record");
		myfinish();
	}

	@Override
	protected void onDestroy() {
		// This is null when onCreate stopped early.
		if (locationService != null)
			locationService.unBind();
		if (bitmap != null)
			bitmap.recycle();
		super.onDestroy();
	}
}
