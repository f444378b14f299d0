/*
 * Fetches the schedule with id sid and stores every entry of the reply's data array through
 * MyScheduleBean.fromJson; a non-success code neither stores nor broadcasts.
 */
package com.caldara.util;

import android.content.Context;
import android.content.Intent;

import com.caldara.bean.MyScheduleBean;
import com.caldara.web.IsSyncApi;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器取回一个日程(例如别人邀请我参加或修改了的日程)，存入本地日程表，并通知课程表刷新
 */
public class UpdateScheduleTask extends AsyncHandle {
	private Context context;
	private int sid;

	public UpdateScheduleTask(Context context, int sid) {
		this.context = context;
		this.sid = sid;
	}

	@Override
	protected String runTask(Map<String, Object> parameters) throws Exception {
		return IsSyncApi.getSchedule(sid);
	}

	@Override
	protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
		if (json.getInt("code") == ErrorCode.ERROR_SUCCESS) {
			JSONArray data = json.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				new MyScheduleBean(context).fromJson(data.getJSONObject(i));
			}
			// An ordered broadcast reaches receivers one at a time by priority, so one can abort
			// it, and the null permission lets any receiver get it.
			context.sendOrderedBroadcast(new Intent("com.caldara.android.REFRESH_COURSE_AND_SCHEDULE_LOCAL"), null);
		}
	}
}
