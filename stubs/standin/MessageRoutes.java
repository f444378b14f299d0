/*
 * Stand-in server routes for messages and friends (see StandInServer): each user's inbox of chat,
 * topic and system messages, which the app fetches once (or marks read), chat messages sent from
 * one user to another, friend requests and their answers, the friend lists, and the "chatter"
 * posts (唠叨) with their comments, likes, dislikes, reports and deletes.
 */
package standin;

import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInServer.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageRoutes {
	public static final String CHAT = "chat", TOPIC = "topic", SYS = "sys";

	/** Every message stored for a user, by kind, in the shapes the app's message beans read. */
	public final Map<Integer, Map<String, List<JSONObject>>> inbox = new HashMap<Integer, Map<String, List<JSONObject>>>();
	/** Messages already fetched by their receiver. */
	public final Set<JSONObject> fetched = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<JSONObject, Boolean>());
	public final Map<Integer, Set<Integer>> friends = new HashMap<Integer, Set<Integer>>();
	/** The friend group each user put each friend in (uid -> friend uid -> group). */
	public final Map<Integer, Map<Integer, String>> groups = new HashMap<Integer, Map<Integer, String>>();
	/** Chatter posts by id; a deleted post is removed. */
	public final Map<Integer, Chatter> chatters = new LinkedHashMap<Integer, Chatter>();
	private int nextMsgid = 1;
	private int nextChatterId = 1;
	private int nextDiscussId = 1;

	/** A chatter post. */
	public static class Chatter {
		public final int id, owner;
		public final String content;
		public final List<String> imgs;
		public final long createtime;
		public final Set<Integer> likes = new LinkedHashSet<Integer>(), dislikes = new LinkedHashSet<Integer>();
		/** reporter uid -> reason */
		public final Map<Integer, String> reports = new LinkedHashMap<Integer, String>();
		public final List<Discuss> comments = new ArrayList<Discuss>();
		public int views;

		Chatter(int id, int owner, String content, List<String> imgs, long createtime) {
			this.id = id;
			this.owner = owner;
			this.content = content;
			this.imgs = imgs;
			this.createtime = createtime;
		}
	}

	/** A comment under a chatter post, to its writer or to another commenter. */
	public static class Discuss {
		public final int id, wid, fromuid, touid;
		public final String fromname, toname, content;
		public final long createtime;
		public final Map<Integer, String> reports = new LinkedHashMap<Integer, String>();

		Discuss(int id, int wid, int fromuid, String fromname, int touid, String toname, String content, long createtime) {
			this.id = id;
			this.wid = wid;
			this.fromuid = fromuid;
			this.fromname = fromname;
			this.touid = touid;
			this.toname = toname;
			this.content = content;
			this.createtime = createtime;
		}
	}

	final StandInServer server;

	MessageRoutes(StandInServer server) {
		this.server = server;
		server.route("getUnreadMessage", this::getUnreadMessage);
		server.route("getFriendsList", this::getFriendsList);
		server.route("sendChatMsg", this::sendChatMsg);
		server.route("setChatMsgReaded", c -> setReaded(c, CHAT));
		server.route("setGossipMsgReaded", c -> setReaded(c, TOPIC));
		server.route("setSysMsgReaded", c -> setReaded(c, SYS));
		server.route("addFriendResp", this::addFriendResp);
		server.route("LoadChatter", this::loadChatter);
		server.route("LoadChatterDiscussList", this::loadChatterDiscussList);
		server.route("ReplyChatter", this::replyChatter);
		server.route("LikeChatter", c -> like(c, true, true));
		server.route("LikeChatterCancel", c -> like(c, true, false));
		server.route("DisLikeChatter", c -> like(c, false, true));
		server.route("DisLikeChatterCancel", c -> like(c, false, false));
		server.route("DeleteChatter", this::deleteChatter);
		server.route("DeleteDiscuss", this::deleteDiscuss);
		server.route("ReportChatter", this::reportChatter);
		server.route("ReportDiscuss", this::reportDiscuss);
	}

	/** Keeps a message for its receiver; gives it a msgid. */
	public synchronized JSONObject deliver(int touid, String kind, JSONObject msg) throws Exception {
		msg.put("msgid", nextMsgid++);
		if (!msg.has("time"))
			msg.put("time", System.currentTimeMillis() / 1000);
		Map<String, List<JSONObject>> box = inbox.get(touid);
		if (box == null)
			inbox.put(touid, box = new HashMap<String, List<JSONObject>>());
		if (!box.containsKey(kind))
			box.put(kind, new ArrayList<JSONObject>());
		box.get(kind).add(msg);
		return msg;
	}

	public synchronized void befriend(int a, int b) {
		friendsOf(a).add(b);
		friendsOf(b).add(a);
	}

	public synchronized Set<Integer> friendsOf(int uid) {
		Set<Integer> s = friends.get(uid);
		if (s == null)
			friends.put(uid, s = new LinkedHashSet<Integer>());
		return s;
	}

	synchronized Object getUnreadMessage(Call c) throws Exception {
		User u = c.user();
		int type = c.num("msgtype", 0);
		String[] kinds = { CHAT, TOPIC, SYS };
		JSONObject data = new JSONObject();
		for (int i = 0; i < kinds.length; i++) {
			JSONArray list = new JSONArray();
			if (type == 0 || type == i + 1) {
				Map<String, List<JSONObject>> box = inbox.get(u.uid);
				if (box != null && box.get(kinds[i]) != null)
					for (JSONObject m : box.get(kinds[i]))
						if (fetched.add(m))
							list.put(m);
			}
			data.put(kinds[i], list);
		}
		return data;
	}

	/** The user's friends in the shape FriendsBean.fromJson reads. */
	synchronized Object getFriendsList(Call c) throws Exception {
		User u = c.user();
		JSONArray list = new JSONArray();
		for (int fuid : friendsOf(u.uid)) {
			JSONObject f = server.area(PeopleRoutes.class).seen(fuid);
			list.put(StandInServer.json("uid", u.uid, "fuid", fuid, "name", f.optString("name"), "acct", f.optString("acct"),
					"email", f.optString("email"), "age", f.optInt("age"), "brithday", f.optString("brithday"), "fgroup", groupOf(u.uid, fuid),
					"sex", f.optInt("sex"), "college", f.optInt("college"), "faculty", f.optInt("faculty"),
					"major", f.optInt("major"), "fom", f.optString("fom"), "phone", f.optString("phone"),
					"head_img", f.optString("head_img"), "entrance", f.optInt("entrance", 0)));
		}
		return list;
	}

	synchronized String groupOf(int uid, int fuid) {
		Map<Integer, String> g = groups.get(uid);
		return g == null || g.get(fuid) == null ? "" : g.get(fuid);
	}

	/** A friend request from one user to another: a system message of type 0 in the receiver's inbox. */
	public synchronized JSONObject requestFriend(int fromuid, int touid) throws Exception {
		JSONObject from = server.users.get(fromuid).info;
		return deliver(touid, SYS, StandInServer.json("msgtype", 0, "fromuid", fromuid, "fromname", from.optString("name"),
				"headimg", from.optString("head_img"), "msg", from.optString("name") + " 请求添加您为好友"));
	}

	/** A chatter post of the user (as its publishing keeps it); imgs are paths below App/image/. */
	public synchronized Chatter addChatter(int owner, String content, String... imgs) {
		Chatter ch = new Chatter(nextChatterId++, owner, content, java.util.Arrays.asList(imgs), System.currentTimeMillis() / 1000);
		chatters.put(ch.id, ch);
		return ch;
	}

	User user(int uid) {
		User u = server.users.get(uid);
		if (u == null)
			throw new Fail(StandInServer.ERROR_USER_NOT_EXIST, "no such user");
		return u;
	}

	/** A chat message from one user to touid, kept in touid's inbox (time in milliseconds). */
	public synchronized JSONObject chat(User from, int touid, String content) throws Exception {
		if (content.trim().length() == 0)
			throw new Fail(1009, "no content");
		if (touid == from.uid)
			throw new Fail(StandInServer.ERROR_PARAM, "to oneself");
		user(touid);
		return deliver(touid, CHAT, StandInServer.json("fromuid", from.uid, "fromuname", from.info.optString("name"),
				"headimg", from.info.optString("head_img"), "content", content, "time", String.valueOf(System.currentTimeMillis())));
	}

	/** Sends a chat message to touid; answers its msgid and time. */
	synchronized Object sendChatMsg(Call c) throws Exception {
		JSONObject msg = chat(c.user(), c.num("touid"), c.str("content", ""));
		return StandInServer.json("msgid", msg.getInt("msgid"), "time", msg.getString("time"));
	}

	/** Marks one of the user's messages read, so that getUnreadMessage no longer answers it. */
	synchronized Object setReaded(Call c, String kind) throws Exception {
		User u = c.user();
		int msgid = c.num("msgid");
		Map<String, List<JSONObject>> box = inbox.get(u.uid);
		if (box != null && box.get(kind) != null)
			for (JSONObject m : box.get(kind))
				if (m.getInt("msgid") == msgid) {
					fetched.add(m);
					return null;
				}
		throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such message");
	}

	/** Accepts fuid's friend request: both become friends and fuid gets a system message of type 1. */
	synchronized Object addFriendResp(Call c) throws Exception {
		User u = c.user();
		int fuid = c.num("fuid");
		User f = user(fuid);
		if (friendsOf(u.uid).contains(fuid))
			throw new Fail(1021, "already friends");
		boolean asked = false;
		Map<String, List<JSONObject>> box = inbox.get(u.uid);
		if (box != null && box.get(SYS) != null)
			for (JSONObject m : box.get(SYS))
				asked |= m.getInt("msgtype") == 0 && m.getInt("fromuid") == fuid;
		if (!asked)
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no friend request");
		befriend(u.uid, fuid);
		if (!groups.containsKey(u.uid))
			groups.put(u.uid, new HashMap<Integer, String>());
		groups.get(u.uid).put(fuid, c.str("fgroup", ""));
		deliver(f.uid, SYS, StandInServer.json("msgtype", 1, "fromuid", u.uid, "fromname", u.info.optString("name"),
				"headimg", u.info.optString("head_img"), "msg", u.info.optString("name") + " 通过了您的添加好友请求"));
		return null;
	}

	Chatter chatter(Call c) {
		Chatter ch = chatters.get(c.num("chatterid"));
		if (ch == null)
			throw new Fail(1013, "chatter deleted");
		return ch;
	}

	Discuss discuss(Call c) {
		int id = c.num("discussid");
		for (Chatter ch : chatters.values())
			for (Discuss d : ch.comments)
				if (d.id == id)
					return d;
		throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such comment");
	}

	JSONObject discussJson(Discuss d) throws Exception {
		return StandInServer.json("id", d.id, "wid", d.wid, "content", d.content, "fromuid", d.fromuid, "fromname", d.fromname,
				"touid", d.touid, "toname", d.toname, "createtime", d.createtime, "report", d.reports.size());
	}

	/** The comments of a post, newest first, created before lasttime (all when 0). */
	List<Discuss> newest(Chatter ch, long lasttime) {
		List<Discuss> list = new ArrayList<Discuss>();
		for (int i = ch.comments.size() - 1; i >= 0; i--)
			if (lasttime == 0 || ch.comments.get(i).createtime < lasttime)
				list.add(ch.comments.get(i));
		return list;
	}

	/** A user's posts, 10 a page, newest first, with their 3 newest comments; code -1 when there are none. */
	synchronized Object loadChatter(Call c) throws Exception {
		User u = c.user();
		int owner = c.num("uid");
		long lasttime = c.num("lasttime", 0);
		List<Chatter> mine = new ArrayList<Chatter>();
		for (Chatter ch : chatters.values())
			if (ch.owner == owner && (lasttime == 0 || ch.createtime < lasttime))
				mine.add(0, ch);
		if (mine.isEmpty())
			throw new Fail(-1, "no chatter");
		JSONArray list = new JSONArray();
		for (Chatter ch : mine.subList(0, Math.min(10, mine.size()))) {
			if (u.uid != ch.owner)
				ch.views++;
			JSONArray img = new JSONArray();
			for (String path : ch.imgs)
				img.put(c.root + "App/image/" + path);
			JSONArray comment = new JSONArray();
			List<Discuss> newest = newest(ch, 0);
			for (Discuss d : newest.subList(0, Math.min(3, newest.size())))
				comment.put(discussJson(d));
			list.put(StandInServer.json("id", ch.id, "owner", ch.owner, "content", ch.content, "img", img,
					"createtime", ch.createtime, "totallike", ch.likes.size(), "totaldislike", ch.dislikes.size(),
					"totalcomment", ch.comments.size(), "views", ch.views, "report", ch.reports.size(),
					"like", ch.likes.contains(u.uid) ? 1 : 0, "dislike", ch.dislikes.contains(u.uid) ? 1 : 0, "comment", comment));
		}
		return list;
	}

	/** A post's comments, 10 a page, newest first; code -1 when there are none (more). */
	synchronized Object loadChatterDiscussList(Call c) throws Exception {
		c.user();
		Chatter ch = chatter(c);
		List<Discuss> newest = newest(ch, c.num("lasttime", 0));
		if (newest.isEmpty())
			throw new Fail(-1, "no comments");
		JSONArray comments = new JSONArray();
		for (Discuss d : newest.subList(0, Math.min(10, newest.size())))
			comments.put(discussJson(d));
		return StandInServer.json("code", 0, "count", ch.comments.size(), "comments", comments);
	}

	/** A comment on a post, to touid (the post's writer or a commenter); answers msg: id, datetime. */
	synchronized Object replyChatter(Call c) throws Exception {
		User u = c.user();
		Chatter ch = chatter(c);
		String msg = c.str("msg", "");
		if (msg.trim().length() == 0)
			throw new Fail(1009, "no content");
		User to = user(c.num("touid"));
		Discuss d = new Discuss(nextDiscussId++, ch.id, u.uid, u.info.optString("name"), to.uid, to.info.optString("name"), msg,
				System.currentTimeMillis() / 1000);
		ch.comments.add(d);
		return StandInServer.json("code", 0, "msg", StandInServer.json("id", d.id, "datetime", d.createtime));
	}

	synchronized Object like(Call c, boolean like, boolean add) throws Exception {
		User u = c.user();
		Chatter ch = chatter(c);
		Set<Integer> set = like ? ch.likes : ch.dislikes;
		if (add)
			set.add(u.uid);
		else
			set.remove(u.uid);
		return null;
	}

	/** Only the post's writer deletes it, with its comments. */
	synchronized Object deleteChatter(Call c) throws Exception {
		User u = c.user();
		Chatter ch = chatter(c);
		if (ch.owner != u.uid)
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not the writer");
		chatters.remove(ch.id);
		return null;
	}

	/** A comment is deleted by its writer or by the writer of the post it is under. */
	synchronized Object deleteDiscuss(Call c) throws Exception {
		User u = c.user();
		Discuss d = discuss(c);
		Chatter ch = chatters.get(d.wid);
		if (d.fromuid != u.uid && ch.owner != u.uid)
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not the writer");
		ch.comments.remove(d);
		return null;
	}

	synchronized Object reportChatter(Call c) throws Exception {
		User u = c.user();
		chatter(c).reports.put(u.uid, c.str("reason", ""));
		return null;
	}

	synchronized Object reportDiscuss(Call c) throws Exception {
		User u = c.user();
		discuss(c).reports.put(u.uid, c.str("reason", ""));
		return null;
	}
}
