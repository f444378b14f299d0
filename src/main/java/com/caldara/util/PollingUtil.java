/*
 * Sets a repeating alarm that starts the given service with the given action, first at once and
 * then every seconds seconds, on the elapsed-realtime clock, which does not wake the device.
 */
package com.caldara.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 轮询：用AlarmManager每隔一段时间启动一次服务.
 */
public class PollingUtil {

	/**
	 * 开启轮询服务
	 * 
	 * @param context
	 * @param seconds 间隔秒数
	 * @param cls     要启动的服务
	 * @param action  启动服务的Intent的action
	 */
	public static void startPollingService(Context context, int seconds,
			Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// Request code 0 with FLAG_UPDATE_CURRENT makes a repeat call for the same service and
		// action reuse one PendingIntent, so the new alarm replaces the old instead of adding
		// another.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long triggerAtTime = SystemClock.elapsedRealtime();
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime,
				seconds * 1000, pendingIntent);
	}
}
