/*
 * Stand-in for the push SDK's Android client (cn.jpush.android.api.InstrumentedActivity, see
 * JPushInterface.java): an Activity that reports its resume and pause to JPushInterface.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
