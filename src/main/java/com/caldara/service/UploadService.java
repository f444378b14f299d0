/*
 * Runs uploads of items from a shared item map in the background, driven by start, stop and delete
 * intents that carry an item id. A start gives the item a new UploadThread, recorded in
 * uploadThreadMap and appended to currentUploadList. Threads share the taskRunning flag under
 * lock, so while singalTask is true only one upload runs at a time and the rest poll until it is
 * cleared. Each status change, progress step and list change is sent out as a broadcast, and
 * sendItemsChangedBroadcast also updates one summary notification from the whole list.
 */
package com.caldara.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.caldara.MyApplication;
import com.caldara.activity.UploadListActivity;
import com.caldara.bean.ImageBean;
import com.caldara.bean.PicAndFilmBean;
import com.caldara.bean.UploadItemBean;
import com.caldara.db.ISUser;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.UserInfoManager;
import com.caldara.util.network.QHttpClient;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/*
 * 上传图片，视频等内容的后台service
 */
public class UploadService extends Service {

	public static final String START_UPLOAD = "com.caldara.UploadService.START_UPLOAD";
	public static final String DEL_UPLOAD = "com.caldara.UploadService.DEL_UPLOAD";
	public static final String STOP_UPLOAD = "com.caldara.UploadService.STOP_UPLOAD";

	// messages
	public static final String UPLOAD_PROGRESS = "com.caldara.UploadService.UPLOAD_PROGRESS";
	public static final String UPLOAD_STATUS_CHANGE = "com.caldara.UploadService.UPLOAD_STATUS_CHANGE";
	public static final String UPLOAD_ITEMS_CHANGE = "com.caldara.UploadService.UPLOAD_ITEMS_CHANGE";

	// keys
	public static final String ITEM_ID = "com.caldara.UploadService.ITEM_ID";
	public static final String CURRENT_NUM = "com.caldara.UploadService.CURRENT_NUM";
	public static final String ACTIVE_NUM = "com.caldara.UploadService.ACTIVE_NUM";
	public static final String IS_FINISHED = "com.caldara.UploadService.IS_FINISHED";
	public static final String ITEM_SUCCESS_DATA = "com.caldara.UploadService.ITEM_SUCCESS_DATA";
	public static final String FAILED_NUM = "com.caldara.UploadService.FAILED_NUM";

	/**
	 * Set in onCreate, so it is null until the service has been created.
	 */
	private static UploadService uploadService;
	/**
	 * Same map object as the application's, so removing an entry on delete removes it for every
	 * other user of that map.
	 */
	private Map<Integer, UploadItemBean> uploadItemList = MyApplication.uploadItemList;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, UploadThread> uploadThreadMap = new HashMap<Integer, UploadThread>();
	/**
	 * While true, a thread waits for taskRunning to clear before it uploads; nothing here sets it
	 * to false.
	 */
	private volatile boolean singalTask = true;
	/**
	 * Set under lock by the thread that takes the upload slot, and cleared at the end of run only
	 * by the thread whose id matches current_uploading_item.
	 */
	private volatile boolean taskRunning = false;
	/**
	 * Zero-length arrays serve only as monitor objects.
	 */
	private final int[] lock = new int[0];
	private final int[] lockOnStartCommand = new int[0];
	private long lasttime = 0;
	/**
	 * 10 * 60 * 1000 = 600000 ms. Because lasttime starts at 0, the first command clears the list
	 * whenever no item is active.
	 */
	private static final int time_watershed = 10 * 60 * 1000;
	public static final int INVALID_ITEM_ID = -1;
	private volatile int current_uploading_item = INVALID_ITEM_ID;
	/**
	 * Copy-on-write, so loops here see a snapshot and do not fail while threads and commands
	 * change the list at the same time.
	 */
	private List<UploadItemBean> currentUploadList = new CopyOnWriteArrayList<UploadItemBean>();
	private ISUser user = UserInfoManager.getUserInfoInstance();

	public static UploadService getUploadServiceInstance() {
		return uploadService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		uploadService = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Commands are handled one at a time, so their list and map updates do not interleave.
		synchronized (lockOnStartCommand) {
			try {
				Log.i("onStartCommand", intent.getAction());

				boolean active = false;
				// An item counts as active when its status value is 1 or 2; if any is active, the
				// list is kept even after the ten minutes have passed.
				for (UploadItemBean one : currentUploadList) {
					int status = one.getItem_status();
					if (status == 1 || status == 2) {
						active = true;
						break;
					}
				}

				if (System.currentTimeMillis() - lasttime > time_watershed) {
					// 10min之后，清空
					if (!active) {
						lasttime = System.currentTimeMillis();
						currentUploadList.clear();
					}
				}

				int itemId = intent.getIntExtra(ITEM_ID, -1);
				// An intent without an item id only shows a tip; return value 0 is
				// START_STICKY_COMPATIBILITY.
				if (itemId == -1) {
					Common.tip(this, "系统出现错误");
					return 0;
				}

				UploadItemBean uploadItem = uploadItemList.get(itemId);
				UploadThread uploadThread = null;
				try {
					uploadThread = uploadThreadMap.get(itemId);
				}catch (Exception e){}

				// Only a failed or normal item is restarted; an item in any other state ignores
				// the start.
				if (START_UPLOAD.equals(intent.getAction())) {
					if (uploadItem.getItem_status() == UploadItemBean.STATUS_FAILED ||
							uploadItem.getItem_status() == UploadItemBean.STATUS_NORMAL) {
						uploadItem.setItem_status(UploadItemBean.STATUS_NORMAL);

						// Each start builds a fresh thread and replaces any earlier map entry for
						// this id.
						UploadThread uploadThread1 = new UploadThread(uploadItem);
						uploadThreadMap.put(itemId, uploadThread1);

						// Removing before adding puts a restarted item at the end of the list, so
						// the list keeps the order of the latest starts.
						if (currentUploadList.contains(uploadItem)) {
							currentUploadList.remove(uploadItem);
						}
						currentUploadList.add(uploadItem);
						sendItemsChangedBroadcast();

						uploadThread1.start();
					}
				} else if (STOP_UPLOAD.equals(intent.getAction())) {
					Intent broadcast = new Intent();
					broadcast.setAction(UPLOAD_STATUS_CHANGE);

					// Interrupting a thread that sleeps in the wait loop makes sleep throw, which
					// ends run before it uploads.
					if (uploadThread != null && !uploadThread.isInterrupted()) {
						uploadThreadMap.get(itemId).interrupt();
					}

					if (currentUploadList.contains(uploadItem)) {
						currentUploadList.remove(uploadItem);
					}
					sendItemsChangedBroadcast();

					// The status becomes failed only after the items broadcast, so that broadcast
					// still counts the item's old status.
					uploadItem.setItem_status(UploadItemBean.STATUS_FAILED);
					sendBroadcast(broadcast);
				} else if (DEL_UPLOAD.equals(intent.getAction())) {
					if (uploadThread != null) {
						if (!uploadThread.isInterrupted()) {
							uploadThreadMap.get(itemId).interrupt();
						}
						uploadThreadMap.remove(itemId);
					}

					if (currentUploadList.contains(uploadItem)) {
						currentUploadList.remove(uploadItem);
					}

					uploadItem.delete();
					uploadItemList.remove(itemId);
					// isDel true stops this broadcast from raising the finished notification.
					sendItemsChangedBroadcast(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

	/**
	 * One list reused by every call and cleared each time, so a list returned earlier changes on
	 * the next call.
	 */
	List<ImageBean> iamgelist = new ArrayList<ImageBean>();
	/**
	 * 获取当前图片上传任务
	 */
	public synchronized List<ImageBean> getImageUploadList()
	{
		iamgelist.clear();
		for (UploadItemBean one : currentUploadList) {
			// Only unfinished picture items are shown; the id is set to 0 and the local upload id
			// is stored in flag.
			if(one.getItem_type() == UploadItemBean.ITEM_PICTURE && one.getItem_status() != UploadItemBean.STATUS_SUCCESS)
			{
				ImageBean image = new ImageBean();
				image.setCreatetime(one.getItem_time());
				image.setId(0);
				image.setOwneruid(user.uid);
				image.setDescription(one.getText_content());
				image.setProgress(one.getItem_progress());
				image.setUrl("file://" + one.getPicture_path());
				image.setStatus(one.getItem_status());
				image.setFlag(one.getUploadId());

				iamgelist.add(image);
			}
		}

		return iamgelist;
	}

	private void sendItemsChangedBroadcast() {
		sendItemsChangedBroadcast(false);
	}

	/**
	 * Example: a list of [success, uploading, waiting] gives current_num 2, active_num 3 and
	 * isuploading true, so the in-progress notification is shown. A list of [success, failed]
	 * gives current_num 2, active_num 2 and failed 1, so the failure-count notification is shown
	 * and IS_FINISHED is true.
	 */
	private void sendItemsChangedBroadcast (boolean isDel) {
		Intent itemsbroadcast = new Intent();
		itemsbroadcast.setAction(UPLOAD_ITEMS_CHANGE);
		int active_num = currentUploadList.size();
		int current_num = 0;
		int failed = 0;
		int success = 0;
		boolean isuploading = false;

		// current_num becomes the 1-based position of the first uploading item, or the list size
		// if no item is uploading.
		for (UploadItemBean one : currentUploadList) {
			current_num ++;
			if (one.getItem_status() == UploadItemBean.STATUS_UPLOADING) {
				break;
			}
		}

		// Any status other than failed or success, waiting included, marks the batch as still
		// running.
		for (UploadItemBean one : currentUploadList) {
			if (one.getItem_status() == UploadItemBean.STATUS_FAILED) {
				failed ++;
			} else if (one.getItem_status() == UploadItemBean.STATUS_SUCCESS) {
				success ++;
			} else {
				isuploading = true;
			}
		}

		itemsbroadcast.putExtra(CURRENT_NUM, current_num);
		itemsbroadcast.putExtra(ACTIVE_NUM, active_num);
		Log.i("sendItemsChangedBroadcast", "current_num:" + current_num + ",active_num" + active_num);

		// 没有现在任务
		if (active_num == current_num && !isuploading && !isDel) {
			if (failed > 0) {
				Common.showNotification(1, this, "校园达人", "失败" + failed + "个!", UploadListActivity.class, null, true);

			} else {
				Common.showNotification(1, this, "校园达人", "上传完成!", UploadListActivity.class, null, true);
			}
			itemsbroadcast.putExtra(IS_FINISHED, true);
		} else if(isuploading){
			Common.showNotification(1, this, "校园达人", "上传中，点击查看详情!", UploadListActivity.class, null, true);
		}
		sendBroadcast(itemsbroadcast);
	}

	public int getFailedNum() {
		int num = 0;
		for (UploadItemBean one : currentUploadList) {
			if (one.getItem_status() == UploadItemBean.STATUS_FAILED) {
				num++;
			}
		}
		return num;
	}

	private class UploadThread extends Thread {
		private UploadItemBean uploadItem;

		public UploadThread(UploadItemBean uploadItem) {
			this.uploadItem = uploadItem;
		}

		@Override
		public void run() {
			// Gives this thread a Looper so code running on it can create Handlers. Looper.loop at
			// the end returns at once, as the looper is quit before it, so the thread ends.
			Looper.prepare();
			// Every status broadcast from this thread reuses this one intent, so the success data
			// added later travels with the final broadcast.
			try {
				Intent broadcast = new Intent();
				broadcast.putExtra(ITEM_ID, uploadItem.getUploadId());
				uploadItem.setItem_progress(0);
				uploadItem.setItem_status(UploadItemBean.STATUS_WAITE);
				broadcast.setAction(UPLOAD_STATUS_CHANGE);
				sendBroadcast(broadcast);
				Log.i("UploadThread", "UploadThread start");

				synchronized (lock) {
					// The waiting thread sleeps while it holds lock, so other starting threads
					// block on the monitor and do not poll at all.
					while (singalTask && taskRunning) {
						sleep(100);
					}
					// A stop or delete that came while this thread was not sleeping only set its
					// interrupt flag; it ends here, before taking the slot and uploading.
					if (isInterrupted()) {
						throw new InterruptedException();
					}
					taskRunning = true;
				}
				// Records which item owns the slot, so that only this thread frees it at the end.
				current_uploading_item = uploadItem.getUploadId();
				sendItemsChangedBroadcast();

				// 开始上传
				uploadItem.setItem_status(UploadItemBean.STATUS_UPLOADING);
				sendBroadcast(broadcast);

				// If the reply does not parse, or its code is not success, the inner catch marks
				// the item failed.
				String retString = upload(uploadItem);
				try {
					JSONObject json = new JSONObject(retString);
					int retCode = json.getInt("code");

					if (retCode == ErrorCode.ERROR_SUCCESS.intValue()) {
						uploadItem.setItem_status(UploadItemBean.STATUS_SUCCESS);
						if (json.has("data")) {
							JSONObject data = json.getJSONObject("data");
							switch (uploadItem.getItem_type()) {
								case UploadItemBean.ITEM_VISION:
									uploadItem.setServerId(data.getInt("visionid"));
									try {
										PicAndFilmBean bean = new PicAndFilmBean();
										bean.setCollegeid(user.college);
										bean.setCollegename(user.collegename);
										bean.setHeadimg(user.head_img);
										bean.setId(uploadItem.getServerId());
										bean.setUsername(user.name);
										bean.setUid(user.uid);
										bean.setSex(user.sex);
										bean.setVideo("file://" + uploadItem.getVision_video_path());
										bean.setPath("file://" + uploadItem.getVision_picture_path());
										bean.setAge(user.age);
									}catch (Exception e){e.printStackTrace();}
									break;
								case UploadItemBean.ITEM_GOSSIP:
								case UploadItemBean.ITEM_PICTURE:
									// 发送给用户主页的广播
									try {
										ImageBean iamge = new ImageBean();
										iamge.setCreatetime(data.getLong("createtime"));
										iamge.setUrl(data.getString("url"));
										iamge.setId(data.getInt("id"));
										iamge.setOwneruid(user.uid);
										iamge.setDescription(uploadItem.getText_content());
										iamge.setFlag(uploadItem.getUploadId());

										Intent intent2 = new Intent("UserHomePage2.ACTION_REFRESH_IMAGE");
										intent2.putExtra("image", iamge);
										sendBroadcast(intent2);
									}catch (Exception e) {e.printStackTrace();}
									break;
							}
							// The raw data object goes to listeners as a string with the final
							// status broadcast.
							broadcast.putExtra(ITEM_SUCCESS_DATA, data.toString());
						}
					} else {
						throw new Exception("item("+uploadItem.getUploadId()+")upload failed!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// After the short sleep the item is marked failed, and the broadcast below
					// reports that status.
					sleep(200);
					uploadItem.setItem_status(UploadItemBean.STATUS_FAILED);
				}
				sendBroadcast(broadcast);
				uploadItem.update();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A thread that ended while it waited never owned the slot, so this check keeps it
			// from freeing the slot of the running upload.
			if (current_uploading_item == uploadItem.getUploadId()) {
				taskRunning = false;
			}
			sendItemsChangedBroadcast();
			// Quitting first makes the loop call below return at once, so the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Chooses the request by item type; any other type, or an exception, returns null.
	 */
	private String upload(final UploadItemBean uploadItem) {
		String retData = null;
		try {
			switch (uploadItem.getItem_type()) {
				case UploadItemBean.ITEM_VISION:
					retData = uploadVision(uploadItem);
					break;
				case UploadItemBean.ITEM_GOSSIP:
				case UploadItemBean.ITEM_PICTURE:
					retData = uploadPicture(uploadItem);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retData;
	}

	private String uploadVision(final UploadItemBean uploadItem) {
		final Intent broadcast = new Intent();
		broadcast.setAction(UPLOAD_PROGRESS);
		broadcast.putExtra(ITEM_ID, uploadItem.getUploadId());
		// The status is set to uploading here as well, though run has already set it.
		uploadItem.setItem_status(UploadItemBean.STATUS_UPLOADING);

		String s = null;
		try {
			s = IsSyncApi.pushVision(uploadItem.getText_content(), uploadItem.getVision_tags(),
					uploadItem.getVision_type(), uploadItem.getVision_picture_path(),
					uploadItem.getVision_video_path(), uploadItem.getLng(), uploadItem.getLat(), uploadItem.getLocation(),
					new QHttpClient.OnHttpClientListener() {
						@Override
						public void pregress(int percnt) {
							// The progress intent carries only the item id. It is sent only when
							// the percentage changes, so repeated callbacks with the same value
							// send nothing.
							if (uploadItem.getItem_progress() != percnt) {
								uploadItem.setItem_progress(percnt);
								sendBroadcast(broadcast);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	private String uploadPicture(final UploadItemBean uploadItem) {
		String s = null;
		final Intent broadcast = new Intent();
		broadcast.setAction(UPLOAD_PROGRESS);
		broadcast.putExtra(ITEM_ID, uploadItem.getUploadId());
		uploadItem.setItem_status(UploadItemBean.STATUS_UPLOADING);

		try {
			HashMap<String, String> hashMap = new HashMap<>();
			// When the picture path is empty, no request is made and null is returned, which run
			// then treats as a failed upload.
			if (!TextUtils.isEmpty(uploadItem.getPicture_path())) {
				hashMap.put("picture", uploadItem.getPicture_path());
				s = IsSyncApi.uploadPictures(uploadItem.getText_content(), hashMap, UserInfoManager.getUserInfoInstance().uid,
						new QHttpClient.OnHttpClientListener() {
							@Override
							public void pregress(int percnt) {
								if (uploadItem.getItem_progress() != percnt) {
									uploadItem.setItem_progress(percnt);
									sendBroadcast(broadcast);
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
}
