/*
 * Opens UserHomePage2 with a uid and the "my_self_zone" action, using a fade transition.
 */
package com.caldara.util;

import android.app.Activity;
import android.content.Intent;

import com.caldara.R;
import com.caldara.activity.UserHomePage2;

public class UserHomeZoneUtil {
	
	//进入个人空间
	public static void goToUserZone(Activity activity,String uid){
		Intent intent = new Intent(activity,
				UserHomePage2.class);
		intent.putExtra("uid", uid);
		intent.setAction("my_self_zone");
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.fade_in,
				R.anim.fade_out);
	}
}
