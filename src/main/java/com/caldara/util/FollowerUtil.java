package com.caldara.util;

import com.caldara.web.IsSyncApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created single instance. The follow request runs through AsyncHandle.
 */
public class FollowerUtil {
	private static FollowerUtil instance = null;
	
	public static FollowerUtil getInstance() {
		if(instance == null) {
			instance = new FollowerUtil();
		}
		
		return instance;
	}
	
	public static interface FollowerListener {
		public void onSuccess(int relationid);
		public void onFailed(int errorCode, String errorMsg);
	}
	
	/**
	 * runTask reads uid and isAdd from these fields rather than from the parameter map, which is
	 * why addFollower passes null to init.
	 */
	private class Follower extends AsyncHandle {

		private int uid;
		private boolean isAdd = true;
		private FollowerListener listener;
		
		/**
		 * 添加/删除关注
		 * @param uid 被关注人id
		 * @param listener 受关注结果
		 * @param isAdd 是否添加关注
		 */
		public Follower(int uid, FollowerListener listener, boolean isAdd) {
			this.uid = uid;
			this.listener = listener;
			this.isAdd = isAdd;
		}
		
		@Override
		protected void errorFinally(Map<String, Object> params) {
			if(listener != null) {
				listener.onFailed(ErrorCode.ERROR_ERROR, "数据异常");
			}
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {

			try {
				int retCode = json.getInt("code");
				// On success, onSuccess receives "friendadded" for an add and 0 for a delete or
				// when the key is absent. A nonzero code reports the server message, and a parse
				// error reports "数据异常". A null listener suppresses all callbacks.
				if (retCode == ErrorCode.ERROR_SUCCESS) {
					JSONObject data = json.getJSONObject("data");
					int friendadded = 0;

					if(isAdd) {
						try {
							if(data.has("friendadded")){
								friendadded = data.getInt("friendadded");
							}else{
								friendadded = 0;
							}
							
						} catch (Exception ex) {
						}
					}
					
					if(listener != null) {
						listener.onSuccess(friendadded);
					}
				}
				else{
					if(listener != null) {
						listener.onFailed(ErrorCode.ERROR_ERROR, ErrorCode.GetErrorMsg(retCode));
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if(listener != null) {
					listener.onFailed(ErrorCode.ERROR_ERROR, "数据异常");
				}
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters)
				throws Exception {
			if(isAdd) {
				return IsSyncApi.addFollower(uid);
			} else {
				return IsSyncApi.delFollower(uid);
			}
		}
	}
	
	public void addFollower(int uid, FollowerListener listener) {
		new Follower(uid, listener, true)
			.init(null).execute();
	}

	public void delFollower(int uid, FollowerListener listener) {
		new Follower(uid, listener, false)
			.init(null).execute();
	}
	
}
