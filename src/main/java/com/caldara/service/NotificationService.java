/*
 * A service that listens for the app's MESSAGE_RECEIVED_ACTION broadcast for as long as it runs.
 * It registers its inner receiver in onCreate and unregisters it in onDestroy, so the two calls
 * stay paired. The receiver only reads the action. onBind returns null, so the service can be
 * started but not bound.
 */
package com.caldara.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.caldara.util.VAR;

public class NotificationService extends Service {	
	protected MessageBroadCastReceiver msgreceiver;
	private final String defaultTitle="校园达人";
	private final String defaultMessage="您有新的消息";
	
	/**
	 * Reads the intent's action inside a try block and does nothing else with it.
	 */
	class MessageBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		    try {
			    String action = intent.getAction();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public NotificationService() {
	}
	
	public void onCreate () {
		super.onCreate();
		msgreceiver = new MessageBroadCastReceiver();
		registerReceiver(msgreceiver, new IntentFilter("com.caldara.android.MESSAGE_RECEIVED_ACTION"));
	}
	
	public void onStart (Intent intent, int startId) {
		super.onStart(intent, startId);	
	}
	
	public void onDestroy() {
		// Uses the same msgreceiver instance registered in onCreate; unregistering a different
		// instance would throw.
		unregisterReceiver(msgreceiver);
		Log.d(VAR.LEVEL_INFO, "NotificationService exit");
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
