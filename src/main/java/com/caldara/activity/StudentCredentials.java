/*
 * Drives a two-step student-ID verification screen: step one lets the user photograph the card,
 * and step two either previews the unsent photo or shows the review result the server reports. On
 * creation it reads the incoming status, shows step one, then starts a background status query.
 * CredThread calls IsSyncApi off the UI thread and posts the raw reply to CredHandler, which
 * parses it and calls initData to switch views. The Refresh flag is set by the submit button and
 * read by both the worker thread and the handler; it decides whether a round trip is a status
 * query or an upload of the temp photo file.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.dialog.ImageViewDialog;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.imgCache.util.BitmapUtil;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.ImageThumbnail;
import com.caldara.util.VAR;
import com.caldara.view.CustomerScrollView;
import com.caldara.web.IsSyncApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StudentCredentials extends BaseActivity {
	private ImageView top_left;
	private TextView top_title, tv_top_right;
	FrameLayout fl_credential_pic;
	CustomerScrollView ll_Step1;
	LinearLayout ll_Step2;
	ImageView iv_credential_pic_Step2, iv_cerd_verify_result,
			iv_cerd_verify_success;
	RelativeLayout rl_user_info;// 头像和签名
	TextView tv_credential_prompt_pic;// 提示查看例图
	ImageView iv_add_credential;// 拍照
	TextView tv_return_server_info, tv_return_server_time;// 从服务器返回的审核信息
	TextView tv_submat_server;// 提交服务器
	ImageViewDialog studentcredexample;
	/**
	 * Review state as initData renders it: 0 means nothing submitted or a photo awaiting
	 * confirmation, 1 approved, 2 waiting for review, 3 rejected with a server message.
	 */
	int status = 0;// 学生证认证的情况
	/**
	 * 1 shows the capture view; 2 shows the preview or result view.
	 */
	int step = 1;// 当前的界面步骤
	String returnserveinfo = "";// 返回提示信息
	/**
	 * Server dateline value, formatted by Common.sgmdate; reset to 0 after an upload because that
	 * reply carries no time.
	 */
	int returnservetime = 0;

	private FlippingLoadingDialog dialog;// 连接服务器等待框
	/**
	 * Recreated on the UI thread before each worker thread starts, so its messages are handled on
	 * that thread where views may be touched.
	 */
	private CredHandler CredHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_credentials);
		addActToGroup("logined", this);
		try {
			action = getIntent().getIntExtra("action", 0);
		} catch (Exception e) {
		}
		initView();
		initTopView();
		setListener();
		getData();
		// Shows step one with the passed-in status until the server query answers.
		initData(1, status);
		RefreshData();
		studentcredexample = new ImageViewDialog(this);

	}

	@Override
	protected void onDestroy() {
		// Frees the preview bitmap's pixel memory when the screen closes.
		if (Selectphoto != null) {
			Selectphoto.recycle();
			Selectphoto = null;
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	class CredHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Closes the waiting dialog first, so it also closes when parsing below fails.
			dialog.dismiss();
			try {
				Bundle b = msg.getData();
				String reData = b.getString("reData");
				JSONObject regReturnData = checkReturnData(reData);// 返回的Json数据
				if (regReturnData != null) {
					// Any code other than 1 only shows a retry tip and keeps the current view.
					if (regReturnData.getInt("code") == 1) {
						// True means this reply answers a status query; false means it answers an
						// upload.
						if (Refresh) {
							status = regReturnData.getInt("status");
							
							if(status!=0){
								String imagelink = regReturnData
										.getString("imagelink");
								returnservetime = regReturnData
										.getInt("dateline");
								// 根据status判断是否需要提示退回原因
								if (status == 3) {
									returnserveinfo = regReturnData
											.getString("message");
								}
								step = 2;
								initData(step, status);
								// Only the text after the first 11 characters is used as the image
								// address; a shorter link makes substring throw, which the catch
								// only logs, leaving step two shown without the picture.
								MyApplication.finalbitmap.display(iv_credential_pic_Step2,
										imagelink.toString().trim().substring(11));
							}else{
								step = 1;
								initData(step, status);
							}
						} else {
							// 提交服务器没有返回图片的链接认证信息，在这里手动处理
							step = 2;
							// After a successful upload the screen assumes status 2 (waiting) and
							// shows the local photo instead of a server image.
							status = 2;
							returnservetime = 0;
							iv_credential_pic_Step2.setImageBitmap(Selectphoto);
							initData(step, status);
						}
					} else {
						Common.tip(StudentCredentials.this, "未知错误，请重试");
					}
				}
			} catch (Exception e) {
				Log.e("eee", e.toString());
			}
		}
	}

	/**
	 * Does the network call off the UI thread and always posts exactly one message to CredHandler,
	 * even when the reply is empty.
	 */
	class CredThread extends Thread {
		public CredThread() {
		}

		@Override
		public void run() {
			// Stays empty when the photo file is missing, so the handler still gets a message and
			// dismisses the dialog.
			String jsonStr = "";

			if (Refresh) {
				jsonStr = IsSyncApi.getStudentCredent();
			} else {
				if (photoSavePath.exists()) {
					// Cleared each time so repeated submissions send only the current temp file.
					addPic.clear();
					addPic.add(photoSavePath.getAbsolutePath());
					jsonStr = IsSyncApi.addStudentCredent(addPic);
				} else {
					Common.tip(StudentCredentials.this, "找不到图片");
				}
			}

			Bundle data = new Bundle();
			data.putString("reData", jsonStr);
			Message msg = new Message();
			msg.setData(data);
			CredHandler.sendMessage(msg);

		}
	}

	private void initTopView() {
		top_left = (ImageView) this.findViewById(R.id.top_left);
		top_title = (TextView) this.findViewById(R.id.top_title);
		tv_top_right = (TextView) this.findViewById(R.id.tv_top_right);

		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		tv_top_right.setVisibility(View.VISIBLE);

		top_title.setText("学生认证");

		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				backView();
			}
		});
	}

	private void backView() {// 处理点击返回键的事件

		// True only while step two previews an unsent photo; back then returns to step one instead
		// of leaving.
		if (afreshChoosePhoto) {
			Selectphoto = null;
			step = 1;
			initData(step, status);
		} else {

			// Coming from the registration flow the user goes on to HomeActivity; otherwise the
			// latest status is handed back to the caller.
			if (action == VAR.ACTION_FROM_REG4) {
				openActivity(HomeActivity.class);
			} else {
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putInt("status", status);
				i.putExtras(b);
				setResult(RESULT_OK, i);
			}
			myfinish();
		}
	}

	private void getData() {// 获取传入的数据
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Without extras status stays 0.
			status = b.getInt("status");
		}
	}

	// 初始化不同状态的界面展示
	private void initData(int step, int currStatu) {
		ll_Step1.setVisibility(View.GONE);
		ll_Step2.setVisibility(View.GONE);
		// Cleared on every call and set again only in the preview branch, so back leaves the
		// screen from any other view.
		afreshChoosePhoto = false;
		// 界面展示
		if (step == 1) {
			ll_Step1.setVisibility(View.VISIBLE);
			tv_top_right.setText("1/3");
		}
		if (step == 2) {
			ll_Step2.setVisibility(View.VISIBLE);
			iv_cerd_verify_result.setVisibility(View.VISIBLE);
			iv_cerd_verify_success.setVisibility(View.GONE);
			tv_return_server_info.setVisibility(View.GONE);
			tv_return_server_time.setVisibility(View.GONE);
			if (currStatu == 0) {
				tv_top_right.setText("2/3");
				iv_credential_pic_Step2.setImageBitmap(Selectphoto);
				iv_cerd_verify_result.setVisibility(View.GONE);
				tv_submat_server.setText("确认上传");
				afreshChoosePhoto = true;
			} else {
				tv_top_right.setText("3/3");
				tv_return_server_info.setVisibility(View.VISIBLE);
				tv_return_server_time.setVisibility(View.VISIBLE);
				tv_return_server_time
						.setText(Common.sgmdate(returnservetime));
				tv_submat_server.setText("重新上传");
				if (currStatu == 1) {
					iv_cerd_verify_result.setImageDrawable(getResources()
							.getDrawable(R.drawable.cerd_verify_success));
					iv_cerd_verify_success.setVisibility(View.VISIBLE);
					tv_return_server_info.setText("认证徽标已经点亮，校园达人就是你！");
				} else if (currStatu == 2) {
					// While a review is pending the re-upload button is hidden.
					tv_submat_server.setVisibility(View.GONE);
					iv_cerd_verify_result.setImageDrawable(getResources()
							.getDrawable(R.drawable.cerd_verifying));
					tv_return_server_info.setText("学生证上传成功，请等待审核");
				} else if (currStatu == 3) {
					iv_cerd_verify_result.setImageDrawable(getResources()
							.getDrawable(R.drawable.cerd_verify_failure));
					tv_return_server_info.setText(returnserveinfo + "");
				}
			}
		}
	}

	private void RefreshData() {
		dialog = new FlippingLoadingDialog(this, "正在获取认证信息...");
		CredHandler = new CredHandler();
		CredThread thread = new CredThread();
		thread.start();
		// RefreshData runs only from onCreate, where Refresh still holds its initial true, so the
		// thread queries status.
		Refresh = true;
		dialog.show();
	}

	private void initView() {
		ll_Step1 = (CustomerScrollView) this.findViewById(R.id.ll_Step1);
		rl_user_info = (RelativeLayout) this.findViewById(R.id.rl_user_info);
		iv_add_credential = (ImageView) this
				.findViewById(R.id.iv_add_credential);
		tv_credential_prompt_pic = (TextView) this
				.findViewById(R.id.tv_credential_prompt_pic);
		ll_Step2 = (LinearLayout) this.findViewById(R.id.ll_Step2);
		iv_credential_pic_Step2 = (ImageView) this
				.findViewById(R.id.iv_credential_pic_Step2);
		iv_cerd_verify_result = (ImageView) this
				.findViewById(R.id.iv_cerd_verify_result);
		iv_cerd_verify_success = (ImageView) this
				.findViewById(R.id.iv_cerd_verify_success);
		tv_return_server_info = (TextView) this
				.findViewById(R.id.tv_return_server_info);
		tv_return_server_time = (TextView) this
				.findViewById(R.id.tv_return_server_time);
		tv_submat_server = (TextView) this.findViewById(R.id.tv_submat_server);
		fl_credential_pic = (FrameLayout) this
				.findViewById(R.id.fl_credential_pic);
		// Gives the picture frame the full screen width and a 3:2 shape; for example, width 1080
		// gives height 720.
		fl_credential_pic.setLayoutParams(new LinearLayout.LayoutParams(
				DrawInfo.sys_width, (int) (DrawInfo.sys_width / 1.5)));
	}

	private void setListener() {
		rl_user_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(StudentCredentials.this,
						UserInfoActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);// 向左渐显
			}
		});
		tv_credential_prompt_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提示查看例图
				studentcredexample.show();
			}
		});
		iv_add_credential.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拍照
				if (photoSavePath.exists()) {
					// Removing the old file lets onActivityResult tell from existence alone
					// whether the camera wrote a new photo.
					photoSavePath.delete();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full photo to the temp file that CredThread later uploads.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoSavePath));
				startActivityForResult(intent, TAKE_PICTURE);
			}
		});
		tv_submat_server.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提交服务器
				if (("重新上传").equals(tv_submat_server.getText().toString())) {
					step = 1;
					initData(step, 0);
				} else {
					dialog = new FlippingLoadingDialog(StudentCredentials.this,
							"正在提交...");
					CredHandler = new CredHandler();
					// 须在线程启动前设置，线程据此决定上传还是查询
					Refresh = false;
					CredThread thread = new CredThread();
					thread.start();
					dialog.show();
				}
			}
		});
	}

	private int action = 0;// 接收传递来的数据
	private static final int TAKE_PICTURE = 0;
	private String[] item = { "立即拍摄", "从相册选择" };
	private int PHOTO_PICKED_WITH_DATA = 3021;
	private List<String> addPic = new ArrayList<String>();
	Bitmap Selectphoto = null;
	String Selectpath = "";
	boolean Refresh = true;
	Boolean afreshChoosePhoto = false;
	/**
	 * One temp file in the image cache directory, shared by camera capture, preview and upload.
	 */
	private File photoSavePath = new File(FinalBitmap.getDiskCachePath()
			+ "temp.jpg");

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_PICKED_WITH_DATA && resultCode == RESULT_OK) {
			try {
				Log.d("收到选择的照片", "选取照片");
				Uri originalUri = data.getData();
				ContentResolver resolver = this.getContentResolver();
				Bitmap bm = MediaStore.Images.Media.getBitmap(resolver,
						originalUri);
				// Scaled to screen size, after which the original bitmap is recycled.
				Selectphoto = ImageThumbnail.PicZoom(bm, DrawInfo.sys_width,
						DrawInfo.sys_height);
				bm.recycle();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				// Records the picked image's file path; the upload itself reads photoSavePath, not
				// this path.
				Selectpath = cursor.getString(column_index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
			try {
				// Returning here skips the switch to step two below, so the capture view stays
				// shown.
				if (!photoSavePath.exists()) {
					Common.tip(StudentCredentials.this, "未获取到拍照的图片");
					return;
				}
				if (Selectphoto != null) {
					Selectphoto.recycle();
					Selectphoto = null;
				}
				// Rebuilds the preview bitmap from the captured file through BitmapUtil and saves
				// it back to the same path, the file CredThread uploads.
				Selectphoto = BitmapUtil.createBitmap(
						photoSavePath.getAbsolutePath(), 800, 600);
				BitmapUtil.saveBmp(Selectphoto, photoSavePath.getAbsolutePath(),
						100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs only for an OK result, so a return with any other result code keeps the current
		// step.
		if (resultCode == RESULT_OK) {
			step = 2;
			initData(step, 0);
		}

	}

	@Override
	public void onBackPressed() {
		// Hardware back follows the same path as the top-left arrow.
		backView();
	}
}
