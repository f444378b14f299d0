/*
 * Pairs a latest chat message with a count of new messages.
 */
package com.caldara.bean;

public class ChatMsgBeanEx
{
	public ChatMsgBean lastestmsg;
	public int countnew;
}
