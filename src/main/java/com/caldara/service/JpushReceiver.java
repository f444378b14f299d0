/*
 * Receives JPush broadcasts and dispatches them by intent action. For custom messages, the content
 * type selects a handler: 0 is chat, 1 is topic and 2 is system. Each handler parses the JSON into
 * a bean, marks the message read on the server from a background MsgResetThread, and shows a
 * notification. That notification's id comes from the sender and the category. The handler then
 * raises an unread counter and sends an ordered in-app broadcast for any open screen. When the
 * user opens a notification while the app is in the background, the receiver clears all
 * notifications and launches HomeActivity or Welcome, depending on whether HomeActivity.mContext
 * is set.
 */
package com.caldara.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.caldara.MyApplication;
import com.caldara.activity.ChatActivity;
import com.caldara.activity.HomeActivity;
import com.caldara.activity.Welcome;
import com.caldara.bean.ChatMsgBean;
import com.caldara.bean.MyScheduleBean;
import com.caldara.bean.SysMsgBean;
import com.caldara.bean.TopicMsgBean;
import com.caldara.db.DatabaseApi;
import com.caldara.util.Common;
import com.caldara.util.VAR;
import com.caldara.web.IsSyncApi;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "JpushReceiver";
	private MyApplication app;
	public JpushReceiver() {
		app=MyApplication.getInstance();
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle walks every extra, so the whole payload appears in the debug log.
		Log.d(TAG, "onReceive - "+ intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				try {
					String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
					Log.i("ACTION_MESSAGE_RECEIVED",msg);
					String type=bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
					Log.i("EXTRA_CONTENT_TYPE","ntype:"+type);
					// A null or non-numeric content type throws NumberFormatException, which the
					// catch below swallows, so the message is dropped. For example, "1" goes to
					// parseTopicMsg, while "7" matches no case and is ignored.
					int ntype=Integer.parseInt(type);
					switch (ntype) {
					case 0:	
						parseChatMsg(context,msg);
						break;
					case 1:
						parseTopicMsg(context,msg);
						break;
					case 2:
						parseSysMsg(context,msg);
						break;
					default:
						break;}	
				} catch (Exception e) {
					e.printStackTrace();
				}
				
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(VAR.LEVEL_INFO,"JPushInterface.ACTION_NOTIFICATION_RECEIVED");
			String arg1=bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID)+"";
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// When Common.isRunningForeground reports the app in front, the only action is to
			// clear the notifications.
			if(!Common.isRunningForeground(context)){
				JPushInterface.clearAllNotifications(context);
				if(HomeActivity.mContext!=null){
					Log.i("ACTION_NOTIFICATION_OPENED","HomeActivity");
					try {
						Intent ist=new Intent(context, HomeActivity.class);
						// NEW_TASK is required because a receiver's context is not an Activity.
						ist.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(ist);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Log.i("ACTION_NOTIFICATION_OPENED","Welcome");
					try {
						Intent ist=new Intent(context, Welcome.class);
						ist.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(ist);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String msgid = bundle.getString(JPushInterface.EXTRA_MSG_ID);
				// Reports the open to JPush using the message id from the extras; this happens
				// only on the background path.
				JPushInterface.reportNotificationOpened(context, msgid);
			}else{
				 JPushInterface.clearAllNotifications(context);
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * The notification id is stored as an int, so it is read with getInt. Every other key is read
	 * with getString, which yields null for values that are not strings.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	private void parseChatMsg(Context context,String msg) {
		try {
			JSONObject js = new JSONObject(msg);
			ChatMsgBean bean = new ChatMsgBean(context).fromJson(js);
			if (bean != null) {
				try {
					// Runs the read-mark call on its own thread so the network request does not
					// block onReceive; any failure to start it is ignored.
					new MsgResetThread(bean.msgid,1).start();
				} catch(Exception e) {}
			
				// Suppresses the notification when the chat with this sender is already on screen.
				// The unread count and the broadcast below still happen.
				if (ChatActivity.current_chat_uid != bean.fromuid) { //current activity no need update notification
					// The category number (1 chat, 2 topic, 3 system) is paired with the sender.
					// For example, sender 42 in chat gives the key "42_1".
					int notifyId = getNotifyId(bean.fromuid, 1);
					Common.showNotification(notifyId,context,bean.fromuname,bean.content,1,Common.getUserHeadImg(bean.headimg));
				}	
				DatabaseApi.getDataBaseApi(context).addMyChatMsgNotifyList(bean.fromuid, bean.fromuname, bean.headimg, bean.touid);
				Common.incChatMsgUnreadCnt(context, 1);
				Intent cur = new Intent("com.caldara.android.CHAT_MESSAGE_RECEIVED_ACTION");
				cur.putExtra("fromuid",bean.fromuid);
				// The bean rides along with the ordered broadcast, so a receiver can show the
				// message without reading the database.
				cur.putExtra("bean",bean);
				context.sendOrderedBroadcast(cur, null);			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	private void parseTopicMsg(Context context,String msg) {
		try {
			JSONObject js = new JSONObject(msg);
			TopicMsgBean bean = new TopicMsgBean(context).fromJson(js);
			if (bean != null) {
				int notifyId = getNotifyId(bean.fromuid, 2);
				// Only comments (type 0) are marked read. Likes (type 2) only notify, and any
				// other type shows nothing but still raises the counter and broadcasts.
				if (bean.type == 0) { //评论
					try {
						new MsgResetThread(bean.msgid,2).start();
					} catch(Exception ex) {}
					Common.showNotification(notifyId,context,bean.fromname,bean.fromname + " 评论了您: " + bean.commentcontent,2,Common.getUserHeadImg(bean.headimg));
				}
				if (bean.type == 2) { //赞
					Common.showNotification(notifyId,context,bean.fromname,bean.fromname + " 赞了您",2,Common.getUserHeadImg(bean.headimg));
				}
				Common.incGossipMsgUnreadCnt(context, 1);
				
				Intent cur = new Intent("com.caldara.android.TOPIC_MESSAGE_RECEIVED_ACTION");
				context.sendOrderedBroadcast(cur, null);
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	private void parseSysMsg(Context context,String msg) {
		try {
			JSONObject js = new JSONObject(msg);
			SysMsgBean bean = new SysMsgBean(context).fromJson(js);
			// Updates the schedule with bean.sid before the message type is examined.
			MyScheduleBean.updateSchedule(context, bean.sid);
			if (bean != null) {
				try {
					new MsgResetThread(bean.msgid,3).start();
				} catch(Exception ex) {}
				int notifyId = getNotifyId(bean.fromuid, 3);
				// Types 0 and 1 build their text from the sender's name; every other type shows
				// the server-supplied bean.msg.
				switch(bean.msgtype) {
				case 0://请求添加好友
					Common.showNotification(notifyId,context,bean.fromname,bean.fromname + " 请求添加您为好友",3,Common.getUserHeadImg(bean.headimg));
					break;
				case 1://通过好友
					Common.showNotification(notifyId,context,bean.fromname,bean.fromname + " 通过了您的添加好友请求",3,Common.getUserHeadImg(bean.headimg));
					break;
				case 2:
				case 3:
					Common.showNotification(notifyId,context,bean.fromname,bean.msg,3,Common.getUserHeadImg(bean.headimg));
					break;
				case 4:
					// Type 4 deletes the local schedule row matching bean.sid and bean.touid. A
					// failure here is only logged, and the refresh broadcast and notification
					// still follow.
					try {
						MyScheduleBean schedule = new MyScheduleBean(context);
						schedule.id = bean.sid;
						schedule.uid = bean.touid;
						schedule.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent cur = new Intent("com.caldara.android.REFRESH_COURSE_AND_SCHEDULE_LOCAL");
					context.sendOrderedBroadcast(cur, null);
					Common.showNotification(notifyId,context,bean.fromname,bean.msg,3,Common.getUserHeadImg(bean.headimg));
					break;
				default:
					Common.showNotification(notifyId,context,bean.fromname,bean.msg,3,Common.getUserHeadImg(bean.headimg));
					break;
				}
				Common.incSysMsgUnreadCnt(context, 1);		
				Intent cur = new Intent("com.caldara.android.SYS_MESSAGE_RECEIVED_ACTION");
				context.sendOrderedBroadcast(cur, null);	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Synchronized on this receiver, so concurrent calls reach app.getNotifyId one at a time. The
	 * key has the form "uid_category".
	 */
	private synchronized int getNotifyId(int fromuid,int msgtype) {
		return app.getNotifyId(fromuid+"_"+msgtype);
	}
	
	/**
	 * Marks one message read on the server off the main thread. msgtype 1 maps to chat, 2 to
	 * gossip and 3 to system; any other value makes no call.
	 */
	class MsgResetThread extends Thread {
		int msgid;
		int msgtype;
		public MsgResetThread(int msg_id,int msg_type) {
			msgid = msg_id;
			msgtype = msg_type;
		}
		
		public void run() {
			if (msgtype == 1)
				IsSyncApi.setChatMsgReaded(msgid);
			if (msgtype == 2)
				IsSyncApi.setGossipMsgReaded(msgid);
			if (msgtype == 3)
				IsSyncApi.setSysMsgReaded(msgid);
		}
	}
}
