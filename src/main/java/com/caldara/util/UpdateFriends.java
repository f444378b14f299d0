/*
 * Replaces the local friend list with the server's: on a success reply it clears this user's rows,
 * stores each entry through FriendsBean.fromJson, reads the rows back and rebuilds the static
 * FriendsData from them. onLoadFinish is the one end hook for subclasses and runs on both the
 * reply path and the failure path.
 */
package com.caldara.util;

import android.content.Context;
import android.widget.BaseAdapter;

import com.caldara.FriendsData;
import com.caldara.bean.FriendsBean;
import com.caldara.db.DatabaseApi;
import com.caldara.web.IsSyncApi;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器更新好友列表：替换本地好友表(is_friends)，刷新 FriendsData 和列表
 */
public class UpdateFriends extends AsyncHandle {
	private Context context;
	private BaseAdapter adapter;

	public UpdateFriends(Context context, BaseAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	/**
	 * 后台更新好友列表，adapter 可为 null
	 */
	public static void updateFriendsList(Context context, BaseAdapter adapter) {
		new UpdateFriends(context, adapter).init(null).execute();
	}

	@Override
	protected String runTask(Map<String, Object> parameters) throws Exception {
		return IsSyncApi.getFriendsList();
	}

	@Override
	protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
		try {
			if (json.getInt("code") == ErrorCode.ERROR_SUCCESS) {
				// Relies on UserInfoManager already holding the logged-in user when the reply
				// arrives.
				int myuid = UserInfoManager.getUserInfoInstance().uid;
				DatabaseApi db = DatabaseApi.getDataBaseApi(context);
				// Clearing before inserting means a reply that throws partway through the loop
				// leaves only the entries stored so far.
				FriendsBean.clear(db, myuid);
				JSONArray list = json.getJSONArray("data");
				for (int i = 0; i < list.length(); i++) {
					new FriendsBean(context).fromJson(list.getJSONObject(i));
				}
				// FriendsData is built from what was read back from the table, not from the JSON,
				// so it matches what was actually stored.
				List<FriendsBean> local = FriendsBean.getLocalFriendsList(db, myuid);
				FriendsData.clear();
				// A null read skips Resolve, leaving FriendsData empty after the clear.
				if (local != null)
					FriendsData.Resolve(local, true);
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		} finally {
			// In finally, so onLoadFinish runs even when reading the reply throws.
			onLoadFinish();
		}
	}

	@Override
	protected void errorFinally(Map<String, Object> params) {
		onLoadFinish();
	}

	/**
	 * 更新结束(无论成功与否)时在界面线程调用
	 */
	protected void onLoadFinish() {
	}
}
