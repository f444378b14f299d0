/*
 * A broadcast receiver whose onReceive takes no action on any intent.
 */
package com.caldara.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MyAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
