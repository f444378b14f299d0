/*
 * Shows and sends a one-to-one chat whose messages are read from the local database through
 * databaseapi. Open loads the latest batch. Pulling down loads earlier messages, and a send or an
 * incoming broadcast loads newer ones. Each query is bounded by the time of the first or last item
 * in msglist. SendMsg posts the text. On success it builds a ChatMsgBean from the server's msgid
 * and time, saves it, adds the friend to the chat notify list and reloads. current_chat_uid holds
 * the friend's uid between onResume and onPause. The receiver stays registered from onCreate to
 * onDestroy.
 */
package com.caldara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.bean.ChatMsgBean;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.ExpressionUtil;
import com.caldara.util.MyDate;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat with one friend (extras uid, name, headimg): the conversation kept in is_chatmsg, oldest at
 * the top; pulling the list down shows earlier messages. A message is sent through the server,
 * which stores it for the friend, and kept in is_chatmsg; the friend's messages that arrive while
 * the chat is open are shown and marked read.
 */
public class ChatActivity extends BaseActivity {
	/** uid of the friend whose chat is open; a push from them shows no notification */
	public static int current_chat_uid;

	/**
	 * Read with getInt, so a missing "uid" extra becomes 0.
	 */
	private int uid;
	private String name;
	private String headimg;

	private PullToRefreshListView chatList;
	private EditText etContent;
	private ImageView top_left;
	private TextView top_title;

	/**
	 * Kept oldest first: index 0 bounds loadHistory and the last item bounds loadNew, so every
	 * insert must keep that order.
	 */
	private List<ChatMsgBean> msglist = new ArrayList<ChatMsgBean>();
	private ChatAdapter adapter;
	private ChatMsgReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActToGroup("logined", this);
		setContentView(R.layout.chat);
		// The screen requires extras; uid, name and headimg are all read from this bundle.
		Bundle b = getIntent().getExtras();
		uid = b.getInt("uid");
		// 聊天列表(is_chatmsg_list)的名字和头像不能为空
		name = b.getString("name") == null ? "" : b.getString("name");
		headimg = b.getString("headimg") == null ? "" : b.getString("headimg");

		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(name);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});

		etContent = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.btn_sendMsg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		chatList = (PullToRefreshListView) findViewById(R.id.list_view);
		// Only pull-down is used, so onLoadMore below is left empty.
		chatList.setPullLoadEnable(false);
		chatList.setXListViewListener(new PullToRefreshListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadHistory();
			}

			@Override
			public void onLoadMore() {
			}
		});
		adapter = new ChatAdapter();
		chatList.setAdapter(adapter);

		// The query may return null, in which case the list starts empty.
		List<ChatMsgBean> latest = databaseapi.queryLatestChatMsg(getMyUid(), uid);
		if (latest != null)
			msglist.addAll(latest);
		showLatest();

		receiver = new ChatMsgReceiver();
		// The receiver stays registered while the screen is paused, so messages that arrive in the
		// background are also loaded and marked read.
		registerReceiver(receiver, new IntentFilter("com.caldara.android.CHAT_MESSAGE_RECEIVED_ACTION"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so messages stored while the screen was hidden are marked read and
		// the unread total is recounted.
		current_chat_uid = uid;
		setReaded();
	}

	@Override
	protected void onPause() {
		// Cleared on pause, so current_chat_uid is non-zero only while this chat is in the
		// foreground.
		current_chat_uid = 0;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		myfinish();
	}

	/**
	 * 与对方的消息设为已读，重新计算未读数
	 */
	private void setReaded() {
		// Marking the messages read comes before the recount, so the new unread total already
		// leaves this friend's messages out.
		databaseapi.setMyChatMsgReaded(getMyUid(), uid);
		Common.initChatMsgUnread(this, getMyUid());
	}

	/**
	 * 显示列表中最后一条之后的新消息
	 */
	private void loadNew() {
		// With an empty list the bound is "0", so every stored message with a time after 0 is
		// loaded.
		String lasttime = msglist.isEmpty() ? "0" : msglist.get(msglist.size() - 1).time;
		List<ChatMsgBean> news = databaseapi.queryNewChatMsg(getMyUid(), uid, lasttime);
		if (news != null)
			msglist.addAll(news);
		showLatest();
	}

	/**
	 * 下拉：显示列表中第一条之前的消息
	 */
	private void loadHistory() {
		if (!msglist.isEmpty()) {
			// Inserting at index 0 keeps the oldest-first order; no setSelection is made, so the
			// view is not sent to the bottom.
			List<ChatMsgBean> history = databaseapi.queryHistoryChatMsg(getMyUid(), uid, msglist.get(0).time);
			if (history != null) {
				msglist.addAll(0, history);
				adapter.notifyDataSetChanged();
			}
		}
		// The refresh header is closed even when the list is empty or nothing older exists.
		chatList.stopRefresh();
		chatList.setRefreshTime(MyDate.getDate());
	}

	private void showLatest() {
		// Selecting index msglist.size() scrolls to the last message, because the header row
		// shifts every index by one.
		adapter.notifyDataSetChanged();
		// the list's header row comes before the messages
		chatList.setSelection(msglist.size());
	}

	private void send() {
		String content = etContent.getText().toString();
		// Whitespace-only text is refused, but the untrimmed text is what gets sent and stored.
		if (content.trim().length() == 0) {
			Common.tip(this, "请输入消息内容");
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		new SendMsg().init(this, params, false).execute();
	}

	/**
	 * 发送消息，成功后存入本地聊天记录并加入消息中心的聊天列表
	 */
	class SendMsg extends AsyncHandle {
		@Override
		protected String runTask(Map<String, Object> parameters) {
			return IsSyncApi.sendChatMsg(uid, (String) parameters.get("content"));
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			int code = json.getInt("code");
			if (code == ErrorCode.ERROR_SUCCESS) {
				JSONObject data = json.getJSONObject("data");
				ChatMsgBean bean = new ChatMsgBean(ChatActivity.this);
				// msgid and time come from the server, so the local record matches the server's
				// copy and sorts by the server's time.
				bean.msgid = data.getInt("msgid");
				bean.time = data.getString("time");
				bean.fromuid = getMyUid();
				bean.fromuname = getMyName();
				bean.headimg = getMyHeadimg();
				bean.touid = uid;
				bean.content = (String) parameters.get("content");
				bean.flag = 1;
				// The message is the user's own, so it is stored as read.
				bean.unread = 0;
				bean.update();
				// Uses the name and headimg taken from the extras when the screen opened.
				databaseapi.addMyChatMsgNotifyList(uid, name, headimg, getMyUid());
				etContent.setText("");
				// Reloads the saved message from the database, so it appears the same way a
				// received message does and the list scrolls to it.
				loadNew();
			} else {
				Common.tip(ChatActivity.this, ErrorCode.GetErrorMsg(code));
			}
		}

		@Override
		protected void errorFinally(Map<String, Object> params) {
			// A generic failure tip, separate from the mapped error shown for a non-success code.
			Common.tip(ChatActivity.this, "发送失败，请稍候再试");
		}
	}

	/**
	 * 收到聊天消息(推送或取回的)：是对方发来的就显示并设为已读
	 */
	class ChatMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int fromuid = intent.getIntExtra("fromuid", 0);
			// A fromuid of 0 is treated as a broadcast without a sender and always refreshes;
			// messages from other friends are ignored here and stay unread.
			if (fromuid == 0 || fromuid == uid) {
				loadNew();
				setReaded();
			}
		}
	}

	/**
	 * 对方的消息在左边，自己的在右边
	 */
	class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return msglist.size();
		}

		@Override
		public Object getItem(int position) {
			return msglist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Own messages get type 1, so a recycled row always comes from the same side's layout
			// and convertView can be reused without checking which layout it holds.
			return msglist.get(position).fromuid == getMyUid() ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatMsgBean msg = msglist.get(position);
			boolean mine = getItemViewType(position) == 1;
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(
						mine ? R.layout.talk_msg_text_right : R.layout.talk_msg_text_left, null);
			}
			RoundAngleImageView head = (RoundAngleImageView) convertView.findViewById(R.id.iv_headimg);
			TextView content = (TextView) convertView.findViewById(R.id.tv_content);
			TextView time = (TextView) convertView.findViewById(R.id.tv_time);
			// time 为毫秒
			time.setText(Common.sgmdate((int) (Long.parseLong(msg.time) / 1000)));
			content.setText(ExpressionUtil.getExpressionString(ChatActivity.this, msg.content));
			// The head image is the user's own on the right side and the friend's from the extras
			// on the left.
			MyApplication.finalbitmap.display(head, Common.getUserHeadImg(mine ? getMyHeadimg() : headimg));
			return convertView;
		}
	}
}
