package com.caldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.caldara.activity.ChatActivity;
import com.caldara.activity.IsMessage;
import com.caldara.activity.NewsAboutMeActivity;
import com.caldara.activity.NewsAboutMeDetailActivity;
import com.caldara.activity.NewsAboutMeSimpleReply;
import com.caldara.activity.UserHomePage2;
import com.caldara.bean.ChatMsgBean;
import com.caldara.bean.ChatMsgBeanEx;
import com.caldara.db.DatabaseApi;
import com.caldara.util.NewsAboutMeUtil;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.MessageRoutes;
import standin.StandInServer;

/** Messages: the message centre, chat, pushed messages, friend requests and the chatter posts. */
public class MessagesTest extends AppTest {
	private MessageRoutes messages;
	private StandInServer.User me, friend, other;

	@Before
	public void signedIn() throws Exception {
		ChatActivity.current_chat_uid = 0;
		messages = server.area(MessageRoutes.class);
		me = account("13800000001", "secret1", "小明");
		friend = account("13800000002", "secret2", "小红");
		other = account("13800000003", "secret3", "小刚");
		signIn("13800000001", "secret1");
	}

	/** Lets delayed work run: the screens wait up to 800 ms before they call the server. */
	private static void await(BooleanSupplier condition) {
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	private static BaseAdapter adapterOf(ListView list) {
		return list.getAdapter() instanceof HeaderViewListAdapter
				? (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
				: (BaseAdapter) list.getAdapter();
	}

	private static BaseAdapter adapterOf(Activity a, int listId) {
		return adapterOf((ListView) a.findViewById(listId));
	}

	private static View row(BaseAdapter adapter, int position, ViewGroup parent) {
		return adapter.getView(position, null, parent);
	}

	/** The message centre's list on the page of the given tab (0 chat, 1 gossip, 2 system). */
	private static ListView page(IsMessage centre, int index) {
		return ((com.caldara.view.ViewPagerNew) centre.findViewById(R.id.view_pager)).getListView(index);
	}

	/** Hands the result of the screen that from started back to it, as the framework would. */
	private static void returnResult(Activity from, Intent started, Activity finished) {
		await(finished::isFinishing);
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** A push of the given content type (0 chat, 1 topic, 2 system), as the push SDK broadcasts it. */
	private static void push(JSONObject msg, int type) {
		Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		i.putExtra(JPushInterface.EXTRA_MESSAGE, msg.toString());
		i.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, String.valueOf(type));
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications().size();
	}

	private static DatabaseApi db() {
		return DatabaseApi.getDataBaseApi(RuntimeEnvironment.getApplication());
	}

	/** Opens the conversation in the message centre's chat list at the given position. */
	private ChatActivity openChat(IsMessage centre, int position) {
		ListView chats = page(centre, 0);
		chats.performItemClick(null, position + chats.getHeaderViewsCount(), 0);
		return follow(centre);
	}

	@Test
	public void chatWithAFriendIsSentStoredAndListed() throws Exception {
		messages.chat(friend, me.uid, "晚上去自习吗");

		// The message centre fetches the message and lists the conversation.
		IsMessage centre = start(IsMessage.class);
		BaseAdapter chats = adapterOf(page(centre, 0));
		await(() -> chats.getCount() == 1);
		View conversation = row(chats, 0, page(centre, 0));
		assertEquals("小红", ((TextView) conversation.findViewById(R.id.tv_message_name)).getText().toString());
		assertEquals("晚上去自习吗", ((TextView) conversation.findViewById(R.id.tv_message_about)).getText().toString());

		// Open it and answer.
		ChatActivity chat = openChat(centre, 0);
		assertEquals("小红", text(chat, R.id.top_title));
		BaseAdapter talk = adapterOf(chat, R.id.list_view);
		assertEquals(1, talk.getCount());
		type(chat, R.id.et_content, "好，七点图书馆");
		click(chat, R.id.btn_sendMsg);
		await(() -> talk.getCount() == 2);
		assertEquals("", text(chat, R.id.et_content));
		View mine = row(talk, 1, (ViewGroup) chat.findViewById(R.id.list_view));
		assertEquals("好，七点图书馆", ((TextView) mine.findViewById(R.id.tv_content)).getText().toString());

		// The server keeps it for the friend.
		List<JSONObject> inbox = messages.inbox.get(friend.uid).get(MessageRoutes.CHAT);
		assertEquals(1, inbox.size());
		assertEquals("好，七点图书馆", inbox.get(0).getString("content"));
		assertEquals(me.uid, inbox.get(0).getInt("fromuid"));
		// The local record keeps both sides of the conversation.
		List<ChatMsgBean> kept = db().queryLatestChatMsg(me.uid, friend.uid);
		assertEquals("晚上去自习吗", kept.get(0).content);
		assertEquals("好，七点图书馆", kept.get(1).content);
	}

	@Test
	public void pushedChatMessageRaisesTheUnreadCountAndShowsInTheMessageCentre() throws Exception {
		JSONObject msg = messages.chat(friend, me.uid, "明天的课换教室了");
		push(msg, 0);
		await(() -> MyApplication.chatMsgUnreadCnt == 1);
		assertEquals(1, notifications());
		// The receiver tells the server the message arrived, so it is not fetched again.
		await(() -> messages.fetched.contains(msg));

		IsMessage centre = start(IsMessage.class);
		BaseAdapter chats = adapterOf(page(centre, 0));
		await(() -> chats.getCount() == 1);
		assertEquals("1", text(centre, R.id.chat_msg_red_icon));
		View conversation = row(chats, 0, page(centre, 0));
		assertEquals("明天的课换教室了", ((TextView) conversation.findViewById(R.id.tv_message_about)).getText().toString());
		assertEquals("1", ((TextView) conversation.findViewById(R.id.tv_msg_num)).getText().toString());
	}

	@Test
	public void openingAConversationMarksOnlyItRead() throws Exception {
		push(messages.chat(friend, me.uid, "在吗"), 0);
		push(messages.chat(friend, me.uid, "借我笔记"), 0);
		push(messages.chat(other, me.uid, "打球去"), 0);
		await(() -> MyApplication.chatMsgUnreadCnt == 3);

		IsMessage centre = start(IsMessage.class);
		BaseAdapter chats = adapterOf(page(centre, 0));
		await(() -> chats.getCount() == 2);
		int position = ((ChatMsgBeanEx) chats.getItem(0)).lastestmsg.fromuid == friend.uid ? 0 : 1;
		ChatActivity chat = openChat(centre, position);
		assertEquals(2, adapterOf(chat, R.id.list_view).getCount());
		assertEquals(1, MyApplication.chatMsgUnreadCnt);
		assertEquals(1, db().getChatMsgCount(me.uid));
	}

	@Test
	public void noNotificationFromTheFriendWhoseChatIsOpen() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("uid", friend.uid)
				.putExtra("name", "小红").putExtra("headimg", "");
		ChatActivity chat = start(ChatActivity.class, open);
		BaseAdapter talk = adapterOf(chat, R.id.list_view);

		push(messages.chat(friend, me.uid, "我到楼下了"), 0);
		await(() -> talk.getCount() == 1);
		assertEquals(0, notifications());
		assertEquals(0, MyApplication.chatMsgUnreadCnt);

		// Someone else's message still notifies and stays unread.
		push(messages.chat(other, me.uid, "篮球场见"), 0);
		await(() -> notifications() == 1);
		assertEquals(1, talk.getCount());
		assertEquals(1, MyApplication.chatMsgUnreadCnt);
	}

	@Test
	public void emptyChatMessageIsRefused() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("uid", friend.uid)
				.putExtra("name", "小红").putExtra("headimg", "");
		ChatActivity chat = start(ChatActivity.class, open);
		type(chat, R.id.et_content, "   ");
		click(chat, R.id.btn_sendMsg);
		assertEquals("请输入消息内容", lastToast());
		await(() -> true);
		assertTrue(messages.inbox.get(friend.uid) == null);
		assertEquals(0, adapterOf(chat, R.id.list_view).getCount());
	}

	@Test
	public void acceptingAFriendRequestMakesFriends() throws Exception {
		messages.requestFriend(friend.uid, me.uid);
		IsMessage centre = start(IsMessage.class);
		// The first tap turns to the system messages, the second fetches them.
		click(centre, R.id.text_system);
		click(centre, R.id.text_system);
		BaseAdapter sys = adapterOf(page(centre, 2));
		await(() -> sys.getCount() == 1);
		View request = row(sys, 0, page(centre, 2));
		assertEquals("小红 申请加您为好友", ((TextView) request.findViewById(R.id.tv_message_about)).getText().toString());

		TextView agree = (TextView) request.findViewById(R.id.iv_agree);
		assertEquals("同意", agree.getText().toString());
		agree.performClick();
		await(() -> "已添加".equals(agree.getText().toString()));
		assertTrue(messages.friendsOf(me.uid).contains(friend.uid));
		// The friend hears that the request was accepted.
		JSONObject answer = messages.inbox.get(friend.uid).get(MessageRoutes.SYS).get(0);
		assertEquals(1, answer.getInt("msgtype"));
		assertEquals(me.uid, answer.getInt("fromuid"));
	}

	/** Someone's chatter page, opened from their home page once it has loaded. */
	private NewsAboutMeActivity chatterPageOf(StandInServer.User owner) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserHomePage2.class).putExtra("uid", owner.uid);
		UserHomePage2 home = start(UserHomePage2.class, i);
		await(() -> {
			home.findViewById(R.id.user_sign_layout).performClick();
			return shadowOf(home).peekNextStartedActivity() != null;
		});
		NewsAboutMeActivity page = follow(home);
		await(() -> adapterOf(page, R.id.list_twitter) != null && adapterOf(page, R.id.list_twitter).getCount() > 0);
		return page;
	}

	@Test
	public void replyToAChatterPost() throws Exception {
		MessageRoutes.Chatter post = messages.addChatter(friend.uid, "期末周第一天，冲");
		NewsAboutMeActivity page = chatterPageOf(friend);
		BaseAdapter posts = adapterOf(page, R.id.list_twitter);
		View first = row(posts, 0, (ViewGroup) page.findViewById(R.id.list_twitter));
		assertEquals("期末周第一天，冲", ((TextView) first.findViewById(R.id.rec_text)).getText().toString());

		first.findViewById(R.id.to_discuss).performClick();
		Intent toReply = nextStarted(page);
		NewsAboutMeSimpleReply reply = start(NewsAboutMeSimpleReply.class, toReply);
		assertEquals("回复 小红", text(reply, R.id.top_title));
		type(reply, R.id.et_content, "加油");
		click(reply, R.id.btn_sendMsg);
		returnResult(page, toReply, reply);

		await(() -> "回复成功".equals(lastToast()));
		assertEquals(1, post.comments.size());
		assertEquals("加油", post.comments.get(0).content);
		assertEquals(me.uid, post.comments.get(0).fromuid);
		assertEquals(friend.uid, post.comments.get(0).touid);
		NewsAboutMeUtil shown = (NewsAboutMeUtil) posts.getItem(0);
		assertEquals(1, shown.getAllDisCount());
		assertEquals("加油", shown.getMsgList().get(0).getMsg().toString());
	}

	@Test
	public void likeAndDislikeExcludeEachOther() throws Exception {
		MessageRoutes.Chatter post = messages.addChatter(friend.uid, "食堂新开了麻辣烫");
		NewsAboutMeActivity page = chatterPageOf(friend);
		BaseAdapter posts = adapterOf(page, R.id.list_twitter);
		ViewGroup list = (ViewGroup) page.findViewById(R.id.list_twitter);

		row(posts, 0, list).findViewById(R.id.like_layout).performClick();
		await(() -> post.likes.contains(me.uid));
		View liked = row(posts, 0, list);
		assertEquals("1", ((TextView) liked.findViewById(R.id.count_like)).getText().toString());

		liked.findViewById(R.id.dislike_layout).performClick();
		await(() -> post.dislikes.contains(me.uid) && !post.likes.contains(me.uid));
		View disliked = row(posts, 0, list);
		assertEquals("0", ((TextView) disliked.findViewById(R.id.count_like)).getText().toString());
		assertEquals("1", ((TextView) disliked.findViewById(R.id.count_dislike)).getText().toString());
	}

	@Test
	public void theWriterDeletesTheirPost() throws Exception {
		MessageRoutes.Chatter post = messages.addChatter(me.uid, "出二手自行车");
		NewsAboutMeActivity page = chatterPageOf(me);
		View first = row(adapterOf(page, R.id.list_twitter), 0, (ViewGroup) page.findViewById(R.id.list_twitter));
		first.findViewById(R.id.rec_item_layout).performClick();
		Intent toDetail = nextStarted(page);
		NewsAboutMeDetailActivity detail = start(NewsAboutMeDetailActivity.class, toDetail);
		BaseAdapter content = adapterOf(detail, R.id.detail_twitter);
		View head = row(content, 0, (ViewGroup) detail.findViewById(R.id.detail_twitter));
		head.findViewById(R.id.show_dialog_layout).performClick();
		android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("删除", menu.getListView().getAdapter().getItem(1).toString());
		shadowOf(menu).clickOnItem(1);
		android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		await(detail::isFinishing);
		assertFalse(messages.chatters.containsKey(post.id));
	}
}
