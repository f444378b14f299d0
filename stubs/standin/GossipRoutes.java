/*
 * Stand-in server routes for the gossip board (see StandInServer): sections (channels), posts with
 * tags and pictures, comments, likes and dislikes, reports, deletes of one's own posts and
 * comments, and topic groups with their members. A comment on someone's post is delivered to its
 * author as a topic message (MessageRoutes).
 */
package standin;

import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInServer.Upload;
import standin.StandInServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GossipRoutes {
	/** Posts a section page holds, channels a channel page holds, comments a detail holds. */
	static final int PAGE = 10, CHANNEL_PAGE = 12, COMMENT_PAGE = 50;

	public static class Section {
		public final int id;
		public final String name, textColor, background;
		public final int isHot, isNew;

		Section(int id, String name, int isHot, int isNew, String textColor, String background) {
			this.id = id;
			this.name = name;
			this.isHot = isHot;
			this.isNew = isNew;
			this.textColor = textColor;
			this.background = background;
		}
	}

	public static class Post {
		public int tid, uid, topicid, dateline, dateUpdate, orpublic, isdelete, browsenum;
		public String message = "", addr = "", lontitude = "", latitude = "";
		public final List<String> tags = new ArrayList<String>();
		public final List<String> images = new ArrayList<String>();
		public final Set<Integer> likes = new LinkedHashSet<Integer>(), nolikes = new LinkedHashSet<Integer>(),
				reports = new HashSet<Integer>();
		public final List<Comment> comments = new ArrayList<Comment>();

		public int liveComments() {
			int n = 0;
			for (Comment c : comments)
				if (c.isdelete == 0)
					n++;
			return n;
		}

		/** 热度: likes and comments */
		public int hot() {
			return likes.size() + liveComments();
		}
	}

	public static class Comment {
		public int commid, tid, uid, upid, touid, dateline, isdelete;
		public String message = "";
		public final Set<Integer> reports = new HashSet<Integer>();
	}

	public static class Topic {
		public int topicid, uid;
		public String name = "";
		public final Set<Integer> members = new LinkedHashSet<Integer>();
	}

	public final Map<Integer, Section> sections = new LinkedHashMap<Integer, Section>();
	public final List<Post> posts = new ArrayList<Post>();
	public final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	/** Suggestions sent from the publish screen's "Feedback" entrance: uid and text. */
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private int nextTid = 1, nextCommid = 1, nextTopicid = 1;

	final StandInServer server;

	GossipRoutes(StandInServer server) {
		this.server = server;
		// The board's sections; 1 is the free channel that SendGossip posts to.
		sections.put(1, new Section(1, "自由频道", 0, 0, "#FFFFFF", "#48494B"));
		sections.put(2, new Section(2, "全民灌水", 1, 0, "#FFFFFF", "#3A7BD5"));
		sections.put(3, new Section(3, "校园八卦", 1, 0, "#FFFFFF", "#D5573A"));
		sections.put(4, new Section(4, "情感树洞", 0, 1, "#FFFFFF", "#6A3AD5"));
		sections.put(5, new Section(5, "失物招领", 0, 1, "#FFFFFF", "#3AD57B"));
		server.route("loadBaguaSection", this::loadBaguaSection);
		server.route("Like", c -> like(c, true));
		server.route("NoLike", c -> like(c, false));
		server.route("getTopicDetailed", this::getTopicDetailed);
		server.route("addComments", this::addComments);
		server.route("DeleteComment", this::deleteComment);
		server.route("ReportComment", this::reportComment);
		server.route("DeleteTwitter", this::deleteTwitter);
		server.route("ReportTwitter", this::reportTwitter);
		server.route("addTopic", this::addTopic);
		server.route("loadTopicMemberinfo", this::loadTopicMemberinfo);
		server.route("getChannelsList", this::getChannelsList);
		server.route("getSectionList", this::getSectionList);
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	static JSONObject code(int code) throws Exception {
		return StandInServer.json("code", code);
	}

	public synchronized Post post(int tid) {
		for (Post p : posts)
			if (p.tid == tid)
				return p;
		return null;
	}

	Comment comment(int commid) {
		for (Post p : posts)
			for (Comment c : p.comments)
				if (c.commid == commid)
					return c;
		return null;
	}

	/** A group of users around a topic; its creator is its first member. */
	public synchronized Topic createTopic(int uid, String name) {
		Topic t = new Topic();
		t.topicid = nextTopicid++;
		t.uid = uid;
		t.name = name;
		t.members.add(uid);
		topics.put(t.topicid, t);
		return t;
	}

	/** A post in the shape BaguaSectionBean.fromJson reads, as the viewer sees it. */
	public JSONObject render(Post p, int viewer) throws Exception {
		JSONObject u = userInfo(p.uid);
		JSONArray images = new JSONArray();
		for (String i : p.images)
			images.put(i);
		return StandInServer.json("tid", p.tid, "uid", p.uid, "username", u.optString("name"), "name",
				u.optString("name"), "sex", u.optInt("sex"), "age", u.optInt("age"), "collegeid",
				u.optInt("college"), "collegename", u.optString("collegename"), "headimg", u.optString("head_img"),
				"authstudent", u.optInt("authstudent"), "authphone", u.optInt("authphone"), "authemail",
				u.optInt("authemail"), "topicid", p.topicid, "topicname", topicName(p.topicid), "tag",
				String.join(",", p.tags), "dateline", p.dateline, "date_update", p.dateUpdate, "images", images,
				"commentnum", p.liveComments(), "likenum", p.likes.size(), "nolikenum", p.nolikes.size(),
				"ishotnum", p.hot(), "browsenum", p.browsenum, "message", p.message, "fromwhere", p.addr, "addr",
				p.addr, "lontitude", p.lontitude, "latitude", p.latitude, "islike", p.likes.contains(viewer) ? 1 : 0,
				"isnolike", p.nolikes.contains(viewer) ? 1 : 0, "isfocus",
				server.area(PeopleRoutes.class).followsOf(viewer).containsKey(p.uid) ? 1 : 0, "isdelete", p.isdelete, "orpublic",
				p.orpublic);
	}

	/** A comment in the shape CommentBean.fromJson reads. */
	JSONObject render(Comment c) throws Exception {
		JSONObject u = userInfo(c.uid);
		int replies = 0;
		for (Comment o : post(c.tid).comments)
			if (o.upid == c.commid && o.isdelete == 0)
				replies++;
		return StandInServer.json("commid", c.commid, "tid", c.tid, "uid", c.uid, "username", u.optString("name"),
				"headimg", u.optString("head_img"), "collegename", u.optString("collegename"), "sex", u.optInt("sex"),
				"age", u.optInt("age"), "upid", c.upid, "touid", c.touid, "tousername",
				userInfo(c.touid).optString("name"), "message", c.message, "dateline", c.dateline, "isdelete",
				c.isdelete, "replycount", replies);
	}

	JSONObject userInfo(int uid) throws Exception {
		return server.area(PeopleRoutes.class).seen(uid);
	}

	String topicName(int topicid) {
		Topic t = topics.get(topicid);
		return t == null ? "" : t.name;
	}

	/** One page of a section's (tag) or a college's live posts, sorted as op asks. */
	synchronized Object loadBaguaSection(Call c) throws Exception {
		User me = c.user();
		String tag = c.str("tag", "");
		int collegeid = c.num("collegeid", 0);
		final String op = c.str("op", "newest");
		int lasttime = c.num("lasttime", 0), dateUpdate = c.num("date_update", 0), hotnum = c.num("hotnum", 0);
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts) {
			if (p.isdelete != 0)
				continue;
			if (collegeid > 0 ? userInfo(p.uid).optInt("college") != collegeid : !p.tags.contains(tag))
				continue;
			if ("hot".equals(op)) {
				if (lasttime > 0 && !(p.hot() < hotnum || p.hot() == hotnum && p.dateline < lasttime))
					continue;
			} else if ("all".equals(op)) {
				if (lasttime > 0 && p.dateline >= lasttime)
					continue;
			} else if (dateUpdate > 0 && p.dateUpdate >= dateUpdate) {
				continue;
			}
			list.add(p);
		}
		Collections.sort(list, new Comparator<Post>() {
			@Override
			public int compare(Post a, Post b) {
				if ("hot".equals(op) && a.hot() != b.hot())
					return b.hot() - a.hot();
				if (!"hot".equals(op) && !"all".equals(op) && a.dateUpdate != b.dateUpdate)
					return b.dateUpdate - a.dateUpdate;
				return a.dateline != b.dateline ? b.dateline - a.dateline : b.tid - a.tid;
			}
		});
		JSONArray data = new JSONArray();
		for (int i = 0; i < list.size() && i < PAGE; i++)
			data.put(render(list.get(i), me.uid));
		return data;
	}

	/** Code 1 with the new counts; code 2 when the post is gone. */
	synchronized Object like(Call c, boolean like) throws Exception {
		User me = c.user();
		Post p = post(c.num("tid"));
		if (p == null || p.isdelete != 0)
			return code(2);
		(like ? p.likes : p.nolikes).add(me.uid);
		(like ? p.nolikes : p.likes).remove(me.uid);
		return code(1).put("likenum", p.likes.size()).put("nolikenum", p.nolikes.size());
	}

	/** The post with its comments, newest first; opening it (lasttime 0) counts one view. */
	synchronized Object getTopicDetailed(Call c) throws Exception {
		User me = c.user();
		Post p = post(c.num("tid"));
		if (p == null || p.isdelete != 0)
			return code(2);
		long lasttime = Long.parseLong(c.str("lasttime", "0").trim());
		if (lasttime == 0)
			p.browsenum++;
		JSONArray comments = new JSONArray();
		for (int i = p.comments.size() - 1; i >= 0 && comments.length() < COMMENT_PAGE; i--) {
			Comment cm = p.comments.get(i);
			if (lasttime == 0 || cm.dateline < lasttime)
				comments.put(render(cm));
		}
		return code(1).put("twitter", render(p, me.uid).put("comment", comments));
	}

	/** A comment on post tid, or with upid a reply to one of its comments. */
	synchronized Object addComments(Call c) throws Exception {
		User me = c.user();
		String message = c.str("message", "").trim();
		if (message.length() == 0)
			throw new Fail(StandInServer.ERROR_PARAM, "empty comment");
		Post p = post(c.num("tid"));
		if (p == null || p.isdelete != 0)
			return code(2);
		int upid = c.num("upid", 0);
		Comment parent = upid > 0 ? comment(upid) : null;
		if (upid > 0 && (parent == null || parent.tid != p.tid || parent.isdelete != 0))
			return code(2);
		Comment cm = new Comment();
		cm.commid = nextCommid++;
		cm.tid = p.tid;
		cm.uid = me.uid;
		cm.upid = upid;
		cm.touid = parent != null ? parent.uid : p.uid;
		cm.message = message;
		cm.dateline = now();
		p.comments.add(cm);
		p.dateUpdate = cm.dateline;
		// 评论别人的帖子(或回复别人的评论)时通知对方
		Set<Integer> notify = new LinkedHashSet<Integer>();
		notify.add(p.uid);
		if (parent != null)
			notify.add(parent.uid);
		notify.remove(me.uid);
		MessageRoutes messages = server.area(MessageRoutes.class);
		for (int touid : notify)
			messages.deliver(touid, MessageRoutes.TOPIC, topicMessage(touid, p, cm, parent));
		return code(1).put("newcommid", cm.commid).put("comment", render(cm));
	}

	/** The TopicMsgBean shape: type 0 is a comment. */
	JSONObject topicMessage(int touid, Post p, Comment cm, Comment parent) throws Exception {
		JSONObject from = userInfo(cm.uid);
		return StandInServer.json("type", 0, "touid", touid, "topicid", p.tid, "commid", cm.commid,
				"parentcommid", cm.upid, "fromuid", cm.uid, "fromname", from.optString("name"), "time", cm.dateline,
				"topicuid", p.uid, "topicuname", userInfo(p.uid).optString("name"), "topiccontent", p.message,
				"topicdel", p.isdelete, "commentcontent", cm.message, "commdel", 0, "parentuid",
				parent == null ? 0 : parent.uid, "parentname", parent == null ? "" : userInfo(parent.uid).optString("name"),
				"parentcomment", parent == null ? "" : parent.message, "parentcommentdel", 0, "headimg",
				from.optString("head_img"));
	}

	synchronized Object deleteComment(Call c) throws Exception {
		User me = c.user();
		Comment cm = comment(c.num("commid"));
		if (cm == null || cm.isdelete != 0)
			return code(2);
		if (cm.uid != me.uid)
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not your comment");
		cm.isdelete = 1;
		return code(1);
	}

	synchronized Object reportComment(Call c) throws Exception {
		User me = c.user();
		Comment cm = comment(c.num("commid"));
		if (cm == null || cm.isdelete != 0)
			return code(2);
		cm.reports.add(me.uid);
		return code(1);
	}

	synchronized Object deleteTwitter(Call c) throws Exception {
		User me = c.user();
		Post p = post(c.num("tid"));
		if (p == null || p.isdelete != 0)
			return code(2);
		if (p.uid != me.uid)
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not your post");
		p.isdelete = 1;
		return code(1);
	}

	synchronized Object reportTwitter(Call c) throws Exception {
		User me = c.user();
		Post p = post(c.num("tid"));
		if (p == null || p.isdelete != 0)
			return code(2);
		p.reports.add(me.uid);
		return code(1);
	}

	/**
	 * A new post in the sections named (or numbered) in tag, with the uploaded pictures; a post
	 * from the "Feedback" entrance is kept as a suggestion instead, one from the "chatter" entrance as
	 * the user's chatter post.
	 */
	synchronized Object addTopic(Call c) throws Exception {
		User me = c.user();
		String message = c.str("message", "").trim();
		if (message.length() == 0)
			throw new Fail(StandInServer.ERROR_PARAM, "empty post");
		if ("Feedback".equals(c.str("entrancetype", ""))) {
			JSONObject f = StandInServer.json("uid", me.uid, "message", message, "dateline", now());
			feedback.add(f);
			return f;
		}
		if ("chatter".equals(c.str("entrancetype", ""))) {
			// from the news-about-me page: the user's own chatter post
			java.util.List<String> imgs = new java.util.ArrayList<String>();
			for (Upload u : c.files.values())
				imgs.add(server.store("chatter", u));
			server.area(MessageRoutes.class).addChatter(me.uid, message, imgs.toArray(new String[0]));
			return StandInServer.json("uid", me.uid, "message", message, "dateline", now());
		}
		Post p = new Post();
		p.tid = nextTid++;
		p.uid = me.uid;
		p.message = message;
		p.dateline = p.dateUpdate = now();
		p.orpublic = c.num("orpublic", 0);
		p.addr = c.str("addr", "");
		p.lontitude = c.str("lontitude", "");
		p.latitude = c.str("lattitude", "");
		for (String t : c.str("tag", "").split(",")) {
			t = t.trim();
			if (t.matches("\\d+") && sections.containsKey(Integer.parseInt(t)))
				t = sections.get(Integer.parseInt(t)).name;
			if (t.length() > 0 && !p.tags.contains(t))
				p.tags.add(t);
		}
		for (Upload u : c.files.values())
			p.images.add("./App/image/" + server.store("gossip", u));
		posts.add(p);
		return render(p, me.uid);
	}

	synchronized Object loadTopicMemberinfo(Call c) throws Exception {
		c.user();
		Topic t = topics.get(c.num("topicid"));
		if (t == null)
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such topic");
		JSONArray members = new JSONArray();
		for (int uid : t.members)
			members.put(StandInServer.json("uid", uid, "username", userInfo(uid).optString("name")));
		int newtid = 0;
		for (Post p : posts)
			if (p.topicid == t.topicid && p.isdelete == 0)
				newtid = Math.max(newtid, p.tid);
		return code(1).put("topicmember", members).put("newtid", newtid);
	}

	int postCount(Section s, int since) {
		int n = 0;
		for (Post p : posts)
			if (p.isdelete == 0 && p.tags.contains(s.name) && p.dateline > since)
				n++;
		return n;
	}

	JSONObject render(Section s) throws Exception {
		return StandInServer.json("id", s.id, "tagName", s.name, "nums", postCount(s, 0), "is_hot", s.isHot, "is_new",
				s.isNew, "text_color", s.textColor, "background", s.background);
	}

	/** Every section, for choosing a post's tags. */
	synchronized Object getSectionList(Call c) throws Exception {
		c.user();
		JSONArray list = new JSONArray();
		for (Section s : sections.values())
			list.put(render(s));
		return list;
	}

	/** A page of sections with their post counts and how many came after last_update_timestamp. */
	synchronized Object getChannelsList(Call c) throws Exception {
		c.user();
		int page = Math.max(c.num("page", 1), 1);
		int since = c.num("last_update_timestamp", 0);
		List<Section> all = new ArrayList<Section>(sections.values());
		JSONArray channels = new JSONArray();
		for (int i = (page - 1) * CHANNEL_PAGE; i < all.size() && i < page * CHANNEL_PAGE; i++) {
			Section s = all.get(i);
			channels.put(render(s).put("cover_image", "").put("new", postCount(s, since)));
		}
		return code(0).put("has_more", all.size() > page * CHANNEL_PAGE ? 1 : 0).put("data",
				StandInServer.json("time", now(), "channels", channels));
	}
}
