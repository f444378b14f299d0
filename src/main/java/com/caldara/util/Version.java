/*
 * Checks the server for a newer app version and offers to install or download it. runTask sends
 * the local version, and handleData reads the reply and passes it to the abstract
 * showLatestVersion or isLatestVersion. It may then call showDownloadDialog, whose confirm button
 * installs a saved APK or starts UpdateVersionService. DownloadApkThread and LoadingHandler use
 * pd, filesize and downloadsize to show progress for a download on a worker thread.
 */
package com.caldara.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.caldara.bean.DownloadItemBean;
import com.caldara.dialog.CheckVersionDialog;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.service.UpdateVersionService;
import com.caldara.util.network.QHttpUtil;
import com.caldara.web.IsSyncApi;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Version extends AsyncHandle {
	private Context context;
	private String version;
	private String localVersion;
	private String desc;
	private String downloadurl;
	private String datetime;

	/**
	 * handleData replaces this path with one named after the server version, so each version has
	 * its own file.
	 */
	private String savePath = FinalBitmap.getDiskCachePath() + "/ischool.apk";
	private ProgressDialog pd;
	private int filesize;
	private boolean downloadImmediately = false;
	private boolean showTips = false;

	/**
	 * Only matters for a version the user chose to ignore: when false, that version's dialog is
	 * not shown again.
	 */
	private boolean isshowVerD=true;
 
	private int downloadsize;
	private LoadingHandler loadhandler;

	private CheckVersionDialog tipdialog;

	public void showDownloadDialog() {
		tipdialog = new CheckVersionDialog(context);

		tipdialog.setTitle("发现新版本: " + version);
		tipdialog.setMsg(desc);

		// If an APK is already at savePath, the confirm button installs it instead of downloading
		// again.
		final File file = new File(savePath);
		if (file.exists())
		{
			tipdialog.setConfimButtonText("立即安装");
		}
		else
		{
			tipdialog.setConfimButtonText("立即更新");
		}
		tipdialog.setClickCallback(new CheckVersionDialog.IClickCallback() {

			@Override
			public void onCancel() {
				tipdialog.dismiss();
			}

			@Override
			public void onConfirm() {
				if (file.exists()) {
					Common.tip(context, "需要卸载旧版本");
					SpocketHelper.openApk(file, context);
					tipdialog.dismiss();
				} else {
					DownloadItemBean download = new DownloadItemBean();
					download.title = "校园达人"+version+"版本升级";
					download.save_path = savePath;
					download.total_size = filesize;
					download.url = downloadurl;
					Intent intent = new Intent(context,
							UpdateVersionService.class);
					intent.putExtra("download", download);
					context.startService(intent);
					tipdialog.dismiss();
				}
			}

			@Override
			public void onNeglect() {
				// Ignoring a version records it under "version_info", which handleData compares
				// against later replies.
				SharedPreferences preferences = context
						.getSharedPreferences("version_info",Context.MODE_PRIVATE);
				preferences.edit().putString("version_info", version).commit();
				tipdialog.setNeglectBackgound(true);
				tipdialog.dismiss();
			
				

			}
		});
		tipdialog.show();
	}

	public Version(Context context, boolean downloadImmediately, boolean showtips) {
		this.context = context;
		this.localVersion = SpocketHelper.getPackageVersion(context);
		this.downloadImmediately = downloadImmediately;
		this.showTips = showtips;
	}
	
	public Version(Context context, boolean downloadImmediately, boolean showtips,boolean isshowVerD) {
		this.context = context;
		this.localVersion = SpocketHelper.getPackageVersion(context);
		this.downloadImmediately = downloadImmediately;
		this.showTips = showtips;
		this.isshowVerD=isshowVerD;
	}

	@Override
	protected void handleData(JSONObject json, Map<String, Object> parameters)
			throws JSONException {
		try {
			int retCode = json.getInt("code");
			if (retCode == ErrorCode.ERROR_SUCCESS) {

				if (json.has("data")) {
					JSONObject data = json.getJSONObject("data");
					version = data.getString("version");
					desc = data.getString("desc");
					downloadurl = data.getString("download");
					datetime = data.getString("datetime");
					filesize = data.getInt("size");
					// The path must be set before showDownloadDialog, which checks whether that
					// file exists.
					savePath = FinalBitmap.getDiskCachePath() + "/ischool."+version+".apk";
					showLatestVersion(version, desc, downloadurl, datetime);
					SharedPreferences preferences = context
							.getSharedPreferences("version_info",Context.MODE_PRIVATE);
					// When the stored ignored version equals the offered one, the dialog needs
					// both flags; otherwise downloadImmediately alone is enough.
					if((preferences.getString("version_info", "")).equals(version)) {
						if (downloadImmediately&&isshowVerD)
							showDownloadDialog();
					}
					else
					{
						if (downloadImmediately)
							showDownloadDialog();
					}
					

				} else {
					isLatestVersion();
					if (showTips) {
						Common.tip(context, "已经是最新版本了");
					}
				}

			} else {

				if (showTips) {
					Common.tip(context, ErrorCode.GetErrorMsg(retCode));
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected String runTask(Map<String, Object> parameters) {
		return IsSyncApi.checkVersion(localVersion);
	}

	public abstract void showLatestVersion(String version, String desc,
			String downloadUrl, String datetime);

	public abstract void isLatestVersion();

	/**
	 * Sends message 1 to set the dialog's maximum, then message 2 on each progress callback. When
	 * the download ends it opens the file, or logs the failure if the file is null.
	 */
	class DownloadApkThread extends Thread {
		@Override
		public void run() {
			// 耗时的方法
			Looper.prepare();
			Message msg = loadhandler.obtainMessage();
			msg.what = 1;
			loadhandler.sendMessage(msg);
			File downloadfile = QHttpUtil.download(downloadurl, savePath,
					new QHttpUtil.DownloadProgress() {
						@Override
						public void setCurrentDownloadBytes(int downloadBytes) {
							// The count is held in a field and read when message 2 arrives, so the
							// dialog shows the latest value, not one per message.
							downloadsize = downloadBytes;
							Message msg = loadhandler.obtainMessage();
							msg.what = 2;
							loadhandler.sendMessage(msg);
						}
					});
			pd.dismiss();
			if (downloadfile != null) {
				SpocketHelper.openApk(downloadfile, context);
			} else {
				Log.i("-----------", " 下载失败");
			}
			Looper.loop();
		}
	}

	@SuppressLint("HandlerLeak")
	class LoadingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.setMax(filesize);
				break;
			case 2:
				pd.setProgress(downloadsize);
				// 100L makes the product a long, so sizes above about 21 MB don't overflow int.
				// For example, 512000 of 1024000 bytes gives 50.
				int result = (int) (downloadsize * 100L / filesize);
				pd.setMessage("已下载" + result + "%");
				break;
			case 3:
				pd.dismiss();
				break;

			default:
				break;
			}

		}
	}
}
