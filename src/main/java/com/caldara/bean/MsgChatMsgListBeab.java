/*
 * Two public int fields with no behaviour beyond construction.
 */
package com.caldara.bean;

public class MsgChatMsgListBeab {

	public int fromuid;  // 消息发件人
	public int touid;    // 消息收件人
	
	public MsgChatMsgListBeab () {
		super();
	}
	
}
