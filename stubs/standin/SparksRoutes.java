/*
 * Stand-in server routes for sparks (see StandInServer): the categories, the sparks posted in them
 * with a colour, resource or picture background, their comments, and the likes of sparks and of
 * comments. Lists go from the newest back and are paged by a timestamp (sparks, categories) or a
 * floor number (comments), with has_more telling whether older ones remain.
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

public class SparksRoutes {
	public static final int ERROR_NEED_CONTENT = 1009;
	/** Longest spark or comment the app lets a user write. */
	public static final int MAX_CONTENT_LENGTH = 1024;
	/** Items in one answer of a list. */
	public static final int PAGE = 10;
	/** The most comments shown as the best ones of a spark. */
	public static final int TOP_COMMENTS = 3;
	/** Authors within this distance (km) of the reader are "nearby". */
	public static final double NEAR_KM = 1.0;

	public static class Category {
		public int id;
		public String name, desc, ico = "";
		public int anonymous;
		public JSONObject background;
		public String titleColor = "#FFFFFF", bubbleColor = "#FFFFFF";
		public long created;
		public int views;
	}

	public static class Spark {
		public int id, categoryId, uid, anonymous, views;
		public String content, textColor;
		public JSONObject background;
		public long created;
		/** Where the author was when posting, null when unknown. */
		public Double lat, lng;
		public final Set<Integer> likers = new LinkedHashSet<Integer>();
		public final List<Comment> comments = new ArrayList<Comment>();
	}

	public static class Comment {
		public int id, sparkId, uid, parentId, parentIndex, index, anonymous;
		public String content;
		public long created;
		public final Set<Integer> likers = new LinkedHashSet<Integer>();
	}

	public final Map<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
	public final Map<Integer, Spark> sparks = new LinkedHashMap<Integer, Spark>();
	public final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	private int nextCategory = 1, nextSpark = 1, nextComment = 1;
	private long lastStamp = 0;

	final StandInServer server;

	SparksRoutes(StandInServer server) throws Exception {
		this.server = server;
		server.route("getSparksCategorys", this::getSparksCategorys);
		server.route("getSparks", this::getSparks);
		server.route("getSparksDetail", this::getSparksDetail);
		server.route("getSparksComment", this::getSparksComment);
		server.route("likeSparks", this::likeSparks);
		server.route("likeSparksComment", this::likeSparksComment);
		server.route("addSparksComment", this::addSparksComment);
		server.route("addSparks", this::addSparks);
		// The categories this server is set up with (there is no call that creates one).
		addCategory("吐槽", "有什么不爽，匿名说出来", 1, "color", "#5DB9BA", 0);
		addCategory("表白墙", "喜欢就说出来", 1, "resource", "spars_background_1", 2);
		addCategory("失物招领", "丢了什么、捡到什么", 0, "color", "#8298C9", 0);
	}

	/** A new category; anonymous 1 hides the authors of its sparks and comments. */
	public synchronized Category addCategory(String name, String desc, int anonymous, String bgType, String bgValue,
			int bgMode) throws Exception {
		Category c = new Category();
		c.id = nextCategory++;
		c.name = name;
		c.desc = desc;
		c.anonymous = anonymous;
		c.background = StandInServer.json("type", bgType, "value", bgValue, "mode", bgMode);
		c.created = stamp();
		categories.put(c.id, c);
		return c;
	}

	/** Milliseconds, unique and increasing, so that paging by timestamp neither skips nor repeats. */
	private long stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return lastStamp;
	}

	private Category category(Call c) {
		Category cat = categories.get(c.num("sparks_category_id"));
		if (cat == null)
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such category");
		return cat;
	}

	private Spark spark(Call c) {
		Spark s = sparks.get(c.num("sparks_id"));
		if (s == null)
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such spark");
		return s;
	}

	private static Double coordinate(Call c, String name) {
		String v = c.str(name, "").trim();
		try {
			return v.length() == 0 ? null : Double.valueOf(v);
		} catch (NumberFormatException e) {
			throw new Fail(StandInServer.ERROR_PARAM, "bad " + name);
		}
	}

	/** The reader's position, when the call sends one, becomes the user's last known position. */
	private static void locate(Call c, User u) throws Exception {
		Double lat = coordinate(c, "lat"), lng = coordinate(c, "lng");
		if (lat != null && lng != null)
			u.info.put("lat", lat).put("lng", lng);
	}

	private static String content(Call c, String name) {
		String s = c.str(name, "");
		if (s.trim().length() == 0)
			throw new Fail(ERROR_NEED_CONTENT, "empty content");
		if (s.length() > MAX_CONTENT_LENGTH)
			throw new Fail(StandInServer.ERROR_PARAM, "content too long");
		return s;
	}

	/** How the author stands to the reader: the reader, same college, nearby, or nothing known. */
	private String relation(User reader, int authorUid, Double lat, Double lng) {
		if (reader.uid == authorUid)
			return "你自己";
		User author = server.users.get(authorUid);
		if (author != null && reader.info.optInt("college") != 0
				&& reader.info.optInt("college") == author.info.optInt("college"))
			return "同校";
		if (lat != null && lng != null && reader.info.has("lat") && reader.info.has("lng")
				&& km(lat, lng, reader.info.optDouble("lat"), reader.info.optDouble("lng")) < NEAR_KM)
			return "附近";
		return "";
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private List<Spark> sparksOf(int categoryId) {
		List<Spark> list = new ArrayList<Spark>();
		for (Spark s : sparks.values())
			if (s.categoryId == categoryId)
				list.add(s);
		list.sort(Comparator.comparingLong((Spark s) -> s.created).reversed());
		return list;
	}

	private JSONObject categoryJson(Category cat, User reader) throws Exception {
		List<Spark> list = sparksOf(cat.id);
		Set<Integer> related = new HashSet<Integer>();
		for (Spark s : list)
			if (s.uid != reader.uid && relation(reader, s.uid, s.lat, s.lng).length() > 0)
				related.add(s.uid);
		return StandInServer.json("sparks_category_id", cat.id, "sparks_category_creator", 0,
				"sparks_category_name", cat.name, "sparks_category_desc", cat.desc, "sparks_category_type", 0,
				"sparks_category_background", cat.background,
				"sparks_category_text_color", StandInServer.json("title", cat.titleColor, "bubble", cat.bubbleColor),
				"sparks_category_ico", cat.ico, "sparks_category_views", cat.views,
				"sparks_category_anonymous", cat.anonymous, "sparks_category_create_timestamp", cat.created,
				"related_person", related.size(), "total_sparks", list.size());
	}

	/** The author's name, head image and college; an anonymous author's name and head image stay hidden. */
	private void author(JSONObject o, int uid, boolean anonymous) throws Exception {
		JSONObject info = server.area(PeopleRoutes.class).seen(uid);
		o.put("name", anonymous ? "" : info.optString("name")).put("headimg", anonymous ? "" : info.optString("head_img"))
				.put("college_id", info.optInt("college")).put("college_name", info.optString("collegename"));
	}

	private JSONObject sparkJson(Spark s, User reader) throws Exception {
		JSONObject o = StandInServer.json("sparks_id", s.id, "sparks_category_id", s.categoryId, "sparks_uid", s.uid,
				"sparks_content", s.content, "sparks_content_text_color", s.textColor, "sparks_tags", "",
				"sparks_background", s.background, "sparks_create_timestamp", s.created,
				"sparks_comments", s.comments.size(), "sparks_views", s.views, "sparks_likes", s.likers.size(),
				"sparks_dislikes", 0, "sparks_status", 0, "sparks_anonymous", s.anonymous, "sparks_sort", 0,
				"like_status", s.likers.contains(reader.uid) ? 1 : 0,
				"relation_ship", relation(reader, s.uid, s.lat, s.lng));
		author(o, s.uid, s.anonymous == 1);
		return o;
	}

	private JSONObject commentJson(Comment m, User reader) throws Exception {
		Spark s = sparks.get(m.sparkId);
		JSONObject o = StandInServer.json("sparks_comment_id", m.id, "sparks_parent_comment_id", m.parentId,
				"sparks_parent_comment_index", m.parentIndex, "sparks_comment_uid", m.uid,
				"sparks_category_id", s.categoryId, "sparks_id", s.id, "sparks_uid", s.uid,
				"sparks_comment_content", m.content, "sparks_comment_images", "", "sparks_comment_index", m.index,
				"sparks_comment_add_timestamp", m.created, "sparks_comment_update_timestamp", m.created,
				"sparks_comment_likes", m.likers.size(), "sparks_comment_dislikes", 0,
				"sparks_comment_anonymous", m.anonymous, "sparks_comment_status", 0,
				"like_status", m.likers.contains(reader.uid) ? 1 : 0);
		author(o, m.uid, m.anonymous == 1);
		return o;
	}

	/** {"code":0,"data":[...],"has_more":0|1}: the lists' answer. */
	private static JSONObject page(JSONArray data, boolean more) throws Exception {
		return StandInServer.json("code", 0, "data", data, "has_more", more ? 1 : 0);
	}

	synchronized Object getSparksCategorys(Call c) throws Exception {
		User u = c.user();
		long before = Long.parseLong(c.str("category_timestamp", "0").trim());
		List<Category> list = new ArrayList<Category>(categories.values());
		list.sort(Comparator.comparingLong((Category k) -> k.created).reversed());
		JSONArray data = new JSONArray();
		int left = 0;
		for (Category cat : list) {
			if (before > 0 && cat.created >= before)
				continue;
			if (data.length() < PAGE)
				data.put(categoryJson(cat, u));
			else
				left++;
		}
		return page(data, left > 0);
	}

	synchronized Object getSparks(Call c) throws Exception {
		User u = c.user();
		Category cat = category(c);
		locate(c, u);
		long before = Long.parseLong(c.str("sparks_timestamp", "0").trim());
		if (before == 0)
			cat.views++;
		JSONArray data = new JSONArray();
		int left = 0;
		for (Spark s : sparksOf(cat.id)) {
			if (before > 0 && s.created >= before)
				continue;
			if (data.length() < PAGE)
				data.put(sparkJson(s, u));
			else
				left++;
		}
		return page(data, left > 0);
	}

	/** The spark's comments below the floor (all when 0), the newest floor first. */
	private List<Comment> commentsBelow(Spark s, int floor) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment m : s.comments)
			if (floor <= 0 || m.index < floor)
				list.add(m);
		Collections.reverse(list);
		return list;
	}

	synchronized Object getSparksDetail(Call c) throws Exception {
		User u = c.user();
		Spark s = spark(c);
		locate(c, u);
		s.views++;
		JSONObject data = sparkJson(s, u);
		List<Comment> top = new ArrayList<Comment>();
		for (Comment m : s.comments)
			if (m.likers.size() > 0)
				top.add(m);
		top.sort(Comparator.comparingInt((Comment m) -> m.likers.size()).reversed().thenComparingInt(m -> m.index));
		JSONArray topJson = new JSONArray();
		for (Comment m : top.subList(0, Math.min(TOP_COMMENTS, top.size())))
			topJson.put(commentJson(m, u));
		List<Comment> latest = commentsBelow(s, 0);
		JSONArray latestJson = new JSONArray();
		for (Comment m : latest.subList(0, Math.min(PAGE, latest.size())))
			latestJson.put(commentJson(m, u));
		data.put("top_sparks_comments_list", topJson).put("sparks_comments_list", latestJson);
		return StandInServer.json("code", 0, "data", data, "has_more", latest.size() > PAGE ? 1 : 0);
	}

	synchronized Object getSparksComment(Call c) throws Exception {
		User u = c.user();
		Spark s = spark(c);
		List<Comment> list = commentsBelow(s, c.num("sparks_comment_index", 0));
		JSONArray data = new JSONArray();
		for (Comment m : list.subList(0, Math.min(PAGE, list.size())))
			data.put(commentJson(m, u));
		return page(data, list.size() > PAGE);
	}

	/** Adds or takes back the user's like; a second like (or unlike) changes nothing. msg: the state after. */
	private static JSONObject like(Set<Integer> likers, int uid, int like) throws Exception {
		if (like == 1)
			likers.add(uid);
		else if (like == 0)
			likers.remove(uid);
		else
			throw new Fail(StandInServer.ERROR_PARAM, "bad like");
		return StandInServer.json("code", 0, "msg", likers.contains(uid) ? 1 : 0);
	}

	synchronized Object likeSparks(Call c) throws Exception {
		User u = c.user();
		return like(spark(c).likers, u.uid, c.num("like"));
	}

	synchronized Object likeSparksComment(Call c) throws Exception {
		User u = c.user();
		Comment m = comments.get(c.num("sparks_comment_id"));
		if (m == null)
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such comment");
		return like(m.likers, u.uid, c.num("like"));
	}

	synchronized Object addSparksComment(Call c) throws Exception {
		User u = c.user();
		Spark s = spark(c);
		String content = content(c, "sparks_comment_content");
		Comment parent = null;
		int parentId = c.num("sparks_parent_comment_id", 0);
		if (parentId != 0) {
			parent = comments.get(parentId);
			if (parent == null || parent.sparkId != s.id)
				throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such comment");
		}
		Comment m = new Comment();
		m.id = nextComment++;
		m.sparkId = s.id;
		m.uid = u.uid;
		m.parentId = parentId;
		m.parentIndex = parent == null ? 0 : parent.index;
		m.index = s.comments.isEmpty() ? 1 : s.comments.get(s.comments.size() - 1).index + 1;
		m.anonymous = categories.get(s.categoryId).anonymous;
		m.content = content;
		m.created = stamp();
		s.comments.add(m);
		comments.put(m.id, m);
		return commentJson(m, u);
	}

	synchronized Object addSparks(Call c) throws Exception {
		User u = c.user();
		Category cat = category(c);
		String content = content(c, "sparks_content");
		String textColor = color(c.str("sparks_content_text_color", "#FFFFFFFF"));
		String type = c.str("sparks_background_type");
		String value = c.str("sparks_background_value", "");
		int mode = c.num("sparks_background_mode", 0);
		if (mode < 0 || mode > 8)
			throw new Fail(StandInServer.ERROR_PARAM, "bad mode");
		if ("color".equals(type)) {
			value = color(value);
		} else if ("local_image".equals(type)) {
			Upload image = c.files.get("sparks_background_image");
			if (image == null)
				throw new Fail(StandInServer.ERROR_PARAM, "no picture");
			type = "net_image";
			value = server.store("sparks", image);
		} else if (!"resource".equals(type) && !"net_image".equals(type) || value.length() == 0) {
			throw new Fail(StandInServer.ERROR_PARAM, "bad background");
		}
		Spark s = new Spark();
		s.id = nextSpark++;
		s.categoryId = cat.id;
		s.uid = u.uid;
		s.anonymous = cat.anonymous;
		s.content = content;
		s.textColor = textColor;
		s.background = StandInServer.json("type", type, "value", value, "mode", mode);
		s.created = stamp();
		s.lat = coordinate(c, "lat");
		s.lng = coordinate(c, "lng");
		sparks.put(s.id, s);
		return StandInServer.json("sparks_id", s.id, "sparks_category_id", s.categoryId, "sparks_uid", s.uid,
				"sparks_content", s.content, "sparks_content_text_color", s.textColor,
				"sparks_anonymous", s.anonymous, "sparks_create_timestamp", s.created, "sparks_background", s.background);
	}

	/** A colour as #RRGGBB or #AARRGGBB, else the call fails. */
	private static String color(String v) {
		if (!v.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})"))
			throw new Fail(StandInServer.ERROR_PARAM, "bad colour " + v);
		return v;
	}
}
