/*
 * Reads this app's versionName from the PackageManager, and hands an apk file to the system
 * installer through an ACTION_VIEW intent.
 */
package com.caldara.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 程序自身的版本与安装包
 */
public class SpocketHelper {
	/**
	 * 本程序的 versionName，取不到时返回 ""
	 */
	public static String getPackageVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 交给系统安装器安装下载好的 apk
	 */
	public static void openApk(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity, such as
		// an application or service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The apk MIME type is what routes this intent to the package installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
