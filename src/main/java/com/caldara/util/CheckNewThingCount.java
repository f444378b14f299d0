/*
 * Asks the server how many new items arrived since the last refresh. runTask loads the last
 * refresh time from preferences under a key built from the current uid, sends it as
 * last_refresh_time, and handleData stores new_count in MyApplication.newThingCount and then
 * broadcasts so that receivers can read it.
 */
package com.caldara.util;

import android.content.Context;
import android.content.Intent;

import com.caldara.MyApplication;
import com.caldara.activity.ActivityNewNothing;
import com.caldara.web.IsSyncApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查上次刷新新鲜事之后的新鲜事数目，存入 MyApplication.newThingCount 并广播
 * com.caldara.android.NEW_NTHING_RECEIVED_ACTION
 */
public class CheckNewThingCount extends AsyncHandle {
	private Context context;

	public CheckNewThingCount(Context context) {
		this.context = context;
	}

	@Override
	protected String runTask(Map<String, Object> parameters) throws Exception {
		// Preferences are read only while the cached time is zero or negative; once it is
		// positive, later calls reuse the in-memory value.
		if (MyApplication.lastNewThingUpdateTime <= 0) {
			MyApplication.lastNewThingUpdateTime = PreferencesUtils.getLong(context,
					ActivityNewNothing.LAST_NOW_THING_UPDATE_KEY_PREFIX + UserInfoManager.getUserInfoInstance().uid);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("datatime", 0);
		map.put("last_refresh_time", MyApplication.lastNewThingUpdateTime);
		return IsSyncApi.getNewNothingData(map);
	}

	@Override
	protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
		if (json.getInt("code") == ErrorCode.ERROR_SUCCESS && json.has("new_count")) {
			MyApplication.newThingCount = json.getInt("new_count");
			context.sendBroadcast(new Intent("com.caldara.android.NEW_NTHING_RECEIVED_ACTION"));
		}
	}
}
