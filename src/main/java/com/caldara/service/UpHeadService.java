/*
 * Uploads a user's new head image in the background and keeps retrying until the server accepts
 * it. onStartCommand stores the uid and image path from the intent, then starts the first upload.
 * Each attempt runs on a new thread and reports back to the main-thread handler: message 10 stops
 * the service, and message 11 retries 30 seconds later. onDestroy clears queued messages, so no
 * retry fires after the service is gone.
 */
package com.caldara.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.caldara.util.ErrorCode;
import com.caldara.util.Sys;
import com.caldara.util.UserInfoManager;
import com.caldara.web.IsSyncApi;

import org.json.JSONObject;

public class UpHeadService extends Service {

	public UpHeadService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	int uid;
	String image_path;
	/**
	 * 30,000 ms, so a failed upload is tried again 30 seconds later.
	 */
	private static final long RETRY_DELAY_MS = 30000;
	@Override
	public void onCreate() {
		super.onCreate();
		

	}
	// 10: 上传成功后停止服务；11: 上传失败重试
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				stopSelf();
				break;
			case 11:
				upHead();
				break;
			}
		}
	};
	/**
	 * Reads the uid and image_path fields when the thread runs, so a later start command changes
	 * what any pending retry uploads.
	 */
	public void upHead(){
		new Thread() {
			public void run() {
				try {
					String jsonStr = IsSyncApi.setHeadImage(uid, image_path, false);
					JSONObject headJson = new JSONObject(jsonStr);
					// On success with head_img, the user record is updated, the local file deleted
					// and the service stopped. Any other code or an exception posts 11 after a delay,
					// which uploads again with the current uid and path.
					int code = headJson.getInt("code");
					if (code == ErrorCode.ERROR_SUCCESS.intValue()) {
						if (headJson.has("head_img")) {
							String head_img=headJson.getString("head_img");
							UserInfoManager.getUserInfoInstance().head_img=head_img;
							UserInfoManager.getUserInfoInstance().updateDBUser();
							Sys.delFile(image_path);
							handler.sendEmptyMessage(10);
						}
					}else{
						handler.sendEmptyMessageDelayed(11, RETRY_DELAY_MS);
					}
				} catch (Exception e) {
					handler.sendEmptyMessageDelayed(11, RETRY_DELAY_MS);
					e.printStackTrace();
				}
			};
		}.start();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A missing uid extra defaults to 0.
		uid=intent.getIntExtra("uid", 0);
		image_path=intent.getStringExtra("image_path");
		Log.i("onStartCommand", "uid:"+uid+", path:"+image_path);
		upHead();
		
		
		return 0;
	}

	@Override
	public void onDestroy() {
		// Dropping the queued 11 message stops a delayed retry from starting a new upload after
		// the service is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
