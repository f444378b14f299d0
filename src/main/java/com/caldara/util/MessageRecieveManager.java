/*
 * Keeps one manager per logged-in user in a static field; newUpdateManager replaces it, and
 * getInstance returns the last one built, or null before the first call. checkMessage fetches
 * unread messages of one type, save stores each kind, broadcasts a per-kind action for every
 * non-empty kind and recounts unread totals. received then always sends the general broadcast with
 * the requested type, whether the request succeeded or not.
 */
package com.caldara.util;

import android.content.Context;
import android.content.Intent;

import com.caldara.bean.ChatMsgBean;
import com.caldara.bean.SysMsgBean;
import com.caldara.bean.TopicMsgBean;
import com.caldara.db.DatabaseApi;
import com.caldara.db.ISUser;
import com.caldara.web.IsSyncApi;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息接收管理：从服务器取回未读的聊天、话题和系统消息，存入本地消息表，更新未读数，并广播
 * com.caldara.android.MESSAGE_RECEIVED_ACTION(附 MESSAGE_RECEIVED_TYPE)。
 * 推送到达的消息由 JpushReceiver 处理，这里补取推送之外的消息。
 */
public class MessageRecieveManager {
	private static MessageRecieveManager instance;

	private final ISUser user;
	private final Context context;

	private MessageRecieveManager(ISUser user, Context context) {
		this.user = user;
		this.context = context;
	}

	/**
	 * 为(新)登录的用户建立管理器
	 */
	public static MessageRecieveManager newUpdateManager(ISUser user, Context context) {
		// Holding the application context keeps the static instance from holding on to an
		// Activity.
		instance = new MessageRecieveManager(user, context.getApplicationContext());
		return instance;
	}

	public static MessageRecieveManager getInstance() {
		return instance;
	}

	/**
	 * @param msgtype VAR.MSG_ALL(0) 全部, MSG_FRIEND(1) 聊天, MSG_GOSSIP(2) 话题, MSG_SYSTEM(3) 系统
	 */
	public void checkMessage(final int msgtype) {
		new AsyncHandle() {
			@Override
			protected String runTask(Map<String, Object> parameters) throws Exception {
				return IsSyncApi.getUnreadMessage(msgtype);
			}

			@Override
			protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
				// A non-success code or a reply without data skips saving, but received still
				// runs, so every check ends in exactly one general broadcast.
				if (json.getInt("code") == ErrorCode.ERROR_SUCCESS && json.has("data")) {
					save(json.getJSONObject("data"));
				}
				received(msgtype);
			}

			@Override
			protected void errorFinally(Map<String, Object> params) {
				// The failure path broadcasts too, so a receiver waiting on a check hears back
				// even when the request fails.
				received(msgtype);
			}
		}.init(null).execute();
	}

	private void save(JSONObject data) {
		JSONArray chat = data.optJSONArray("chat");
		// optJSONArray returns null for a missing or non-array key, and the null test in the loop
		// condition makes that zero iterations.
		for (int i = 0; chat != null && i < chat.length(); i++) {
			ChatMsgBean bean = new ChatMsgBean(context).fromJson(chat.optJSONObject(i));
			if (bean != null) {
				// Only chat entries that parse into a bean are added to the notify list, keyed by
				// sender, sender name, avatar and receiver.
				DatabaseApi.getDataBaseApi(context).addMyChatMsgNotifyList(bean.fromuid, bean.fromuname, bean.headimg, bean.touid);
			}
		}
		if (chat != null && chat.length() > 0)
			context.sendBroadcast(new Intent("com.caldara.android.CHAT_MESSAGE_RECEIVED_ACTION"));
		JSONArray topic = data.optJSONArray("topic");
		for (int i = 0; topic != null && i < topic.length(); i++) {
			new TopicMsgBean(context).fromJson(topic.optJSONObject(i));
		}
		if (topic != null && topic.length() > 0)
			context.sendBroadcast(new Intent("com.caldara.android.TOPIC_MESSAGE_RECEIVED_ACTION"));
		JSONArray sys = data.optJSONArray("sys");
		for (int i = 0; sys != null && i < sys.length(); i++) {
			new SysMsgBean(context).fromJson(sys.optJSONObject(i));
		}
		if (sys != null && sys.length() > 0)
			context.sendBroadcast(new Intent("com.caldara.android.SYS_MESSAGE_RECEIVED_ACTION"));
		// 重新计数，并广播计数变更让消息中心刷新红点
		Common.initChatMsgUnread(context, user.uid);
		Common.initGossipMsgUnread(context, user.uid);
		Common.initSysMsgUnread(context, user.uid);
	}

	private void received(int msgtype) {
		Intent intent = new Intent("com.caldara.android.MESSAGE_RECEIVED_ACTION");
		// The extra carries the msgtype that was asked for, so a check of all kinds reports 0, not
		// the kinds that actually arrived.
		intent.putExtra("com.caldara.android.MESSAGE_RECEIVED_TYPE", msgtype);
		context.sendBroadcast(intent);
	}
}
