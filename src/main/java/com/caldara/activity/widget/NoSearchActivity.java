/*
 * Activity base whose onSearchRequested returns false, so search requests are declined.
 */
package com.caldara.activity.widget;

import android.app.Activity;

public class NoSearchActivity extends Activity {
	@Override
	public boolean onSearchRequested() {
		return false;
	}
}
