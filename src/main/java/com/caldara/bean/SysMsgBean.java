/*
 * System message record that fromJson fills from JSON and then saves through the inherited
 * update(); init binds the helper to the "is_sysmsg" table.
 */
package com.caldara.bean;

import android.content.Context;

import com.caldara.util.DBPreferBeanHelper;
import com.caldara.util.UserInfoManager;

import java.io.Serializable;

import org.json.JSONObject;

public class SysMsgBean extends DBPreferBeanHelper implements Serializable {

	private static final long serialVersionUID = 1L;
	public int msgid;
	public int msgtype;
	public int fromuid;
	public String fromname;
	public int touid;
	public String headimg;
	public String msg;
	public int time;
	public int unread=1; // 1为未读，0为已读
	public String extra; // 扩展数据
	public int sid;
	public int status;

	public SysMsgBean() {
	}

	public SysMsgBean(Context context) {
		init(context);
	}

	/**
	 * 从Json数据中读取数据到当前Bean中
	 */
	public SysMsgBean fromJson(JSONObject jsonObj) {
		try {
			// touid comes from the user held by UserInfoManager, not from the JSON; a null jsonObj
			// throws on the next line, is caught, and returns null.
			touid = UserInfoManager.getUserInfoInstance().uid;
			msgid = jsonObj.getInt("msgid");
			msgtype = jsonObj.getInt("msgtype");
			fromuid = jsonObj.getInt("fromuid");
			fromname = jsonObj.getString("fromname");
			headimg = jsonObj.getString("headimg");
			// msg, sid and extra are optional; when a key is absent the field keeps its earlier
			// value.
			if (jsonObj.has("msg")) {
				msg = jsonObj.getString("msg");
			}
			time = jsonObj.getInt("time");
			if (jsonObj.has("sid")) {
				sid = jsonObj.getInt("sid");
			}
			if (jsonObj.has("extra")) {
				extra = jsonObj.getString("extra");
			}
			
			// Runs only after every required key has parsed.
			update();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}

	@Override
	public void init(Context context) {
		super.init(context);
		super.setDatatableName("is_sysmsg", null);
	}
}
