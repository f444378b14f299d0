/*
 * Fetches one daren's profile from the server by the uid, type and season already held in the
 * DarenBean, then writes the reply back into that same bean. runTask makes the request, handleData
 * checks the reply code, fills the bean and reports through the listener, and errorFinally reports
 * ERROR_NETWORK_NOT_REACHED. The bean is shared with the caller and changed in place, so the
 * caller should read it only after onSuccess.
 */
package com.caldara.util;

import android.content.Context;

import com.caldara.bean.DarenBean;
import com.caldara.bean.MutualFriendsBean;
import com.caldara.bean.WealthGivenBean;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载达人详情：把服务器给的资料填进 daren，先报告我的财富(onGetMyWealth)，再 onSuccess；
 * 失败时 onFailure(错误码)。
 */
public class LoadDarenInfoAsyncHandle extends AsyncHandle {

	public interface DataReceivedListener {
		public void onSuccess();

		public void onGetMyWealth(int wealth);

		public void onFailure(int errorCode);
	}

	private DarenBean daren;
	private DataReceivedListener listener;

	public LoadDarenInfoAsyncHandle(Context context, DarenBean daren, DataReceivedListener listener) {
		init(context, null, false);
		this.daren = daren;
		this.listener = listener;
	}

	@Override
	protected String runTask(Map<String, Object> parameters) throws Exception {
		// The request is built from the bean's uid, type and season, so those must be set before
		// the task runs.
		return IsSyncApi.getDarenInfo(daren.getDarenUid(), daren.getDarenType(), daren.getSeason());
	}

	@Override
	protected void errorFinally(Map<String, Object> params) {
		listener.onFailure(ErrorCode.ERROR_NETWORK_NOT_REACHED);
	}

	@Override
	protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
		// A non-success code goes to onFailure with the server's own code and leaves the bean
		// untouched, and neither onGetMyWealth nor onSuccess is called.
		int code = json.getInt("code");
		if (code != ErrorCode.ERROR_SUCCESS) {
			listener.onFailure(code);
			return;
		}
		// Every field is read with a getX call, so a missing key throws JSONException partway
		// through, leaving the bean partly updated and no listener called from this method.
		JSONObject data = json.getJSONObject("data");
		JSONObject d = data.getJSONObject("daren");
		daren.setDarenCollegeName(d.getString("college_name"));
		daren.setDarenSex(d.getInt("sex"));
		daren.setDarenAge(d.getInt("age"));
		daren.setDarenWealth(d.getInt("wealth"));
		daren.setTotalGiven(d.getInt("total_given"));
		daren.setTodayGiven(d.getInt("today_given"));
		daren.setTotalFans(d.getInt("total_fans"));
		daren.setTodayFans(d.getInt("today_fans"));
		daren.setRelationShip(d.getInt("relationship"));
		daren.setPercent(d.getString("percent"));
		daren.setDarenLatestState(d.getString("latest_state"));
		daren.setFom(d.getString("fom"));
		// The list is rebuilt from scratch on each load, so an empty images array clears any
		// images the bean held before.
		List<String> images = new ArrayList<String>();
		JSONArray ja = d.getJSONArray("images");
		for (int i = 0; i < ja.length(); i++)
			images.add(ja.getString(i));
		daren.setImageList(images);
		List<WealthGivenBean> given = new ArrayList<WealthGivenBean>();
		ja = d.getJSONArray("given_list");
		for (int i = 0; i < ja.length(); i++) {
			// Entries for which fromJson returns null are skipped, so the given list can be
			// shorter than the JSON array.
			WealthGivenBean w = new WealthGivenBean().fromJson(ja.getJSONObject(i));
			if (w != null)
				given.add(w);
		}
		daren.setGivenList(given);
		List<MutualFriendsBean> friends = new ArrayList<MutualFriendsBean>();
		ja = d.getJSONArray("mutual_friends");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject f = ja.getJSONObject(i);
			MutualFriendsBean friend = new MutualFriendsBean();
			friend.setUid(f.getInt("uid"));
			friend.setName(f.getString("name"));
			friend.setSex(f.getInt("sex"));
			friend.setHeadimg(f.getString("headimg"));
			friend.setCollegename(f.getString("collegename"));
			friend.setAuthstudent(f.getInt("authstudent"));
			friends.add(friend);
		}
		daren.setMutualFriendsList(friends);
		// my_wealth is read from data, not from the daren object, and is reported before onSuccess
		// so the listener already has it when it handles success.
		listener.onGetMyWealth(data.getInt("my_wealth"));
		listener.onSuccess();
	}
}
