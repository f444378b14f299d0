/*
 * Downloads one update package at a time on a background thread, shows its progress in a single
 * notification, and on success removes the notification and hands the file to
 * SpocketHelper.openApk. onStartCommand reads the DownloadItemBean, sets downloading and starts
 * the thread. The progress callback runs on that thread and calls notifyProgress directly, while
 * completion is posted through handler to the main thread, which clears downloading and stops the
 * service. Every notification uses NOTIFY_ID, so each call replaces the previous one.
 */
package com.caldara.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.caldara.R;
import com.caldara.bean.DownloadItemBean;
import com.caldara.util.SpocketHelper;
import com.caldara.util.network.QHttpUtil;

import java.io.File;

/**
 * 下载新版本的安装包(extra "download" 为 DownloadItemBean：url、save_path、total_size、title)，
 * 在通知栏显示进度，下载完成后交给系统安装器
 */
public class UpdateVersionService extends Service {
	public static final int NOTIFY_ID = 0x5e1;

	private NotificationManager nm;
	/**
	 * Created while the service object is built on the main thread, so runnables posted to it run
	 * there.
	 */
	private Handler handler = new Handler();
	/**
	 * Set in onStartCommand and cleared only in the posted completion runnable; a start request
	 * that arrives while it is true is dropped, not queued.
	 */
	private boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final DownloadItemBean download = intent == null ? null : (DownloadItemBean) intent.getSerializableExtra("download");
		// 同一时间只下载一个
		if (download == null || downloading)
			return START_NOT_STICKY;
		downloading = true;
		notifyProgress(download, 0, "开始下载");
		new Thread() {
			private int percent = 0;

			@Override
			public void run() {
				final File file = QHttpUtil.download(download.url, download.save_path,
						new QHttpUtil.DownloadProgress() {
							@Override
							public void setCurrentDownloadBytes(int current) {
								download.current_download = current;
								// Long arithmetic keeps current*100 from overflowing int on large
								// files; e.g. 3,000,000 of 12,000,000 bytes gives 25. With
								// total_size 0 or less the percentage stays 0.
								int p = download.total_size > 0 ? (int) (current * 100L / download.total_size) : 0;
								// 百分比变化时才更新通知
								if (p != percent) {
									percent = p;
									notifyProgress(download, p, "已下载" + p + "%");
								}
							}
						});
				handler.post(new Runnable() {
					@Override
					public void run() {
						downloading = false;
						// A null file is taken as failure, which leaves a dismissable notification
						// by passing -1.
						if (file != null) {
							nm.cancel(NOTIFY_ID);
							SpocketHelper.openApk(file, UpdateVersionService.this);
						} else {
							notifyProgress(download, -1, "下载失败");
						}
						// Runs on both paths, so the service ends after every download attempt.
						stopSelf();
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	/** percent 为 -1 时不显示进度条 */
	@SuppressWarnings("deprecation")
	private void notifyProgress(DownloadItemBean download, int percent, String text) {
		PendingIntent pi = PendingIntent.getActivity(this, NOTIFY_ID, new Intent(), 0);
		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.logo)
				.setContentTitle(download.title).setContentText(text).setContentIntent(pi)
				.setOngoing(percent >= 0).setAutoCancel(percent < 0);
		// Only a non-negative percent draws a bar out of 100; -1 also makes the notification not
		// ongoing and auto-cancelling.
		if (percent >= 0)
			builder.setProgress(100, percent, false);
		nm.notify(NOTIFY_ID, builder.build());
	}
}
