/*
 * Deletes a schedule on the server and mirrors it locally. execute calls onPreDelete first, then
 * the AsyncHandle flow sends deleteSchedule(sid); on the success code the local schedule with this
 * id and the current user's uid is deleted and an ordered refresh broadcast is sent. onPostDelete
 * always ends the flow, with the server code or with ErrorCode.ERROR when no JSON arrived.
 */
package com.caldara.util;

import android.content.Context;
import android.content.Intent;

import com.caldara.bean.MyScheduleBean;
import com.caldara.web.IsSyncApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除一个日程：发起者删除时整个日程取消，被邀请者删除时只是自己退出。
 * 服务器确认后删掉本地的这条日程并通知课程表刷新；结果码交给 ICallBack.onPostDelete
 */
public class DeleteScheduleTask extends AsyncHandle {
	private Context context;
	private int sid;
	private ICallBack callBack;

	public interface ICallBack {
		/** 界面线程，请求发出之前 */
		void onPreDelete();

		/** 界面线程，code 为服务器的结果码，请求失败时为 ErrorCode.ERROR */
		void onPostDelete(int code);
	}

	public DeleteScheduleTask(Context context, int sid, ICallBack callBack) {
		this.context = context;
		this.sid = sid;
		this.callBack = callBack;
	}

	@Override
	public void execute() {
		if (callBack != null) {
			callBack.onPreDelete();
		}
		super.execute();
	}

	@Override
	protected String runTask(Map<String, Object> parameters) throws Exception {
		return IsSyncApi.deleteSchedule(sid);
	}

	@Override
	protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
		int code = json.getInt("code");
		if (code == ErrorCode.ERROR_SUCCESS) {
			try {
				// A local failure is only printed; the broadcast and callback still follow, so the
				// server result is reported even if the local row stays.
				MyScheduleBean schedule = new MyScheduleBean(context);
				schedule.id = sid;
				schedule.uid = UserInfoManager.getUserInfoInstance().uid;
				schedule.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			context.sendOrderedBroadcast(new Intent("com.caldara.android.REFRESH_COURSE_AND_SCHEDULE_LOCAL"), null);
		}
		if (callBack != null) {
			callBack.onPostDelete(code);
		}
	}

	@Override
	protected void errorFinally(Map<String, Object> parameters) {
		if (callBack != null) {
			callBack.onPostDelete(ErrorCode.ERROR);
		}
	}
}
