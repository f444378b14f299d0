/*
 * Topic notification record addressed to the UserInfoManager user, covering the topic, the comment
 * and its parent comment, each with a deletion flag. fromJson reads every field from JSON and then
 * saves through the inherited update(). init binds the helper to the "is_topicmsg" table, keyed by
 * msgid.
 */
package com.caldara.bean;

import android.content.Context;

import com.caldara.util.DBPreferBeanHelper;
import com.caldara.util.UserInfoManager;

import java.io.Serializable;

import org.json.JSONObject;

public class TopicMsgBean extends DBPreferBeanHelper implements Serializable {

	private static final long serialVersionUID = 1L;
	public int msgid;
	public int type;
	public int touid;
	public int topicid;
	public int commid;
	public int fromuid;
	public String fromname;
	public int parentcommid;
	public int time;
	/**
	 * Starts at 1, and fromJson never changes it, so every parsed message keeps unread at 1.
	 */
	public int unread=1; // 1为未读，0为已读
	
	public int topicuid; // 话题用户id
	public String topicuname;
	public String topiccontent;
	public int topicdel;
	
	public String commentcontent;
	public int commdel;
	public String parentcomment;
	public int parentuid;
	public String parentname;
	public int parentcommentdel;
	public String headimg;

	public TopicMsgBean() {
	}

	/**
	 * Only this constructor runs init; a bean from the no-arg constructor has no table or key set.
	 */
	public TopicMsgBean(Context context) {
		init(context);
	}

	/**
	 * 从Json数据中读取数据到当前Bean中
	 */
	public TopicMsgBean fromJson(JSONObject jsonObj) {
		// Unlike SysMsgBean, every key here is required: one missing key such as "headimg" returns
		// null with the earlier fields already assigned, and update() is skipped.
		try {
			touid = UserInfoManager.getUserInfoInstance().uid;
			msgid = jsonObj.getInt("msgid");
			type = jsonObj.getInt("type");
			topicid = jsonObj.getInt("topicid");
			commid = jsonObj.getInt("commid");
			parentcommid = jsonObj.getInt("parentcommid");
			fromuid = jsonObj.getInt("fromuid");
			fromname = jsonObj.getString("fromname");
			time = jsonObj.getInt("time");
			topicuid = jsonObj.getInt("topicuid");
			topicuname = jsonObj.getString("topicuname");
			topiccontent = jsonObj.getString("topiccontent");
			topicdel = jsonObj.getInt("topicdel");
			commentcontent = jsonObj.getString("commentcontent");
			commdel = jsonObj.getInt("commdel");
			parentuid = jsonObj.getInt("parentuid");
			parentname = jsonObj.getString("parentname");
			parentcomment = jsonObj.getString("parentcomment");
			parentcommentdel = jsonObj.getInt("parentcommentdel");
			headimg = jsonObj.getString("headimg");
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
		setDatatableName("is_topicmsg", null);
		addPrimaryKey("msgid");
	}
}
