/*
 * Chat message row for the is_chatmsg table that fills itself from a server JSON object and writes
 * itself through the DBPreferBeanHelper base. The no-argument constructor skips init, so only
 * beans built with a Context are bound to the table.
 */
package com.caldara.bean;

import android.content.Context;

import com.caldara.util.DBPreferBeanHelper;
import com.caldara.util.UserInfoManager;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatMsgBean extends DBPreferBeanHelper implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	public int msgid;
	public int flag = 0;
	public int fromuid;
	public String fromuname;
	public int touid;
	public String headimg = "";
	public String content;
	public String time;
	public int unread = 1;
	
	public ChatMsgBean()
	{
		
	}
	
	public ChatMsgBean(Context context)
	{
		this.init(context);
	}

	public ChatMsgBean fromJson(JSONObject json)
	{
		ChatMsgBean msg = null;
		
		try
		{
			msg = this;
			
			// touid is set to the current user's uid, so each parsed message is stored as
			// addressed to that user.
			msg.touid = UserInfoManager.getUserInfoInstance().uid;
			
			msg.msgid = json.getInt("msgid");
			msg.fromuid = json.getInt("fromuid");
			msg.fromuname = json.getString("fromuname");
			msg.headimg = json.getString("headimg");
			msg.content = json.getString("content");
			msg.time = json.getString("time");
			
			msg.update();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// A missing key or a storage failure returns null, yet fields set before the error
			// stay changed on this bean.
			msg = null;
		}
		
		return msg;
	}

	@Override
	public void init(Context context)
	{
		super.init(context);
		super.setDatatableName("is_chatmsg", null);
	}
}
