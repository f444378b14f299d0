package com.caldara.activity;

/**
 * Chat with one friend (extras uid, name, headimg).
 */
public class ChatActivity extends BaseActivity {
	/** uid of the friend whose chat is open; a push from them shows no notification */
	public static int current_chat_uid;
}
