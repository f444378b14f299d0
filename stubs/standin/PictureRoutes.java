/*
 * Stand-in server routes for pictures and visions (see StandInServer): each user's album of
 * uploaded pictures (stored with server.store and served back under App/image/), their comments
 * and likes, the head picture; the visions (pictures and videos with a description) with their
 * comments, likes and dislikes; and the new-things feed, made from what the users posted.
 */
package standin;

import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInServer.Upload;
import standin.StandInServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureRoutes {
	/** Items a page holds: album pictures, picture comments, feed, visions, vision comments. */
	static final int PICTURE_PAGE = 21, COMMENT_PAGE = 20, FEED_PAGE = 10, VISION_PAGE = 21, VISION_COMMENT_PAGE = 10;

	public static class Picture {
		public int id, owner;
		/** Below App/image/ */
		public String url = "", desc = "";
		public long createtime;
		public int scantimes;
		public final List<Integer> likes = new ArrayList<Integer>();
		public final List<PicComment> comments = new ArrayList<PicComment>();
	}

	public static class PicComment {
		public int id, pictureid, fromuid, touid, isdel;
		public String content = "";
		public long createtime;
	}

	public static class Vision {
		public int visionid, uid, type, scantimes;
		public String picture = "", video = "", content = "", tags = "", location = "";
		public double lng, lat;
		/** Milliseconds */
		public long datetime;
		/** uid to the time (ms) of the like or dislike */
		public final Map<Integer, Long> likes = new LinkedHashMap<Integer, Long>(), dislikes = new LinkedHashMap<Integer, Long>();
		public final List<VisionComment> comments = new ArrayList<VisionComment>();

		public int liveComments() {
			int n = 0;
			for (VisionComment c : comments)
				if (c.isdel == 0)
					n++;
			return n;
		}

		/** 热度: likes and comments */
		public int hot() {
			return likes.size() + liveComments();
		}
	}

	public static class VisionComment {
		public int commid, visionid, uid, parentid, touid, isdel;
		public String content = "";
		public long datetime;
		public final List<Integer> reports = new ArrayList<Integer>();
	}

	public final Map<Integer, Picture> pictures = new LinkedHashMap<Integer, Picture>();
	public final Map<Integer, Vision> visions = new LinkedHashMap<Integer, Vision>();
	private int nextPicture = 1, nextPicComment = 1, nextVision = 1, nextVisionComment = 1;
	private long lastCreatetime;

	final StandInServer server;

	PictureRoutes(StandInServer server) {
		this.server = server;
		server.route("getNewNothingData", this::getNewNothingData);
		server.route("LikePic", this::likePic);
		server.route("addPictureComment", this::addPictureComment);
		server.route("delPictureComment", this::delPictureComment);
		server.route("deletePicture", this::deletePicture);
		server.route("getMorePictures", this::getMorePictures);
		server.route("getPictureInfo", this::getPictureInfo);
		server.route("getPictureDetail", this::getPictureDetail);
		server.route("getPictureComment", this::getPictureComment);
		server.route("setHeadPicture", this::setHeadPicture);
		server.route("uploadPictures", this::uploadPictures);
		server.route("getPicAndFilmData", this::getPicAndFilmData);
		server.route("getPicAndFilmDetailData", this::getPicAndFilmDetailData);
		server.route("addPicOrFilmComments", this::addPicOrFilmComments);
		server.route("picOrFilmLike", c -> likeVision(c, true));
		server.route("picOrFilmNoLike", c -> likeVision(c, false));
		server.route("picOrFilmcommentDelete", this::picOrFilmcommentDelete);
		server.route("picOrFilmcommentReport", this::picOrFilmcommentReport);
		server.route("pushVision", this::pushVision);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static long num(Call c, String name) {
		try {
			return Long.parseLong(c.str(name, "0").trim());
		} catch (NumberFormatException e) {
			throw new Fail(StandInServer.ERROR_PARAM, "bad " + name);
		}
	}

	JSONObject userInfo(int uid) throws Exception {
		return server.area(PeopleRoutes.class).seen(uid);
	}

	Picture picture(int id) {
		Picture p = pictures.get(id);
		if (p == null)
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such picture");
		return p;
	}

	Vision vision(int id) {
		Vision v = visions.get(id);
		if (v == null)
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such vision");
		return v;
	}

	boolean isHead(Picture p) throws Exception {
		return p.url.length() > 0 && p.url.equals(userInfo(p.owner).optString("head_img"));
	}

	/** A user's pictures, newest first */
	List<Picture> album(int uid) {
		List<Picture> list = new ArrayList<Picture>();
		for (Picture p : pictures.values())
			if (p.owner == uid)
				list.add(p);
		Collections.sort(list, new Comparator<Picture>() {
			@Override
			public int compare(Picture a, Picture b) {
				return Long.compare(b.createtime, a.createtime);
			}
		});
		return list;
	}

	JSONObject render(Picture p) throws Exception {
		return StandInServer.json("id", p.id, "url", p.url, "owner", p.owner, "ishead", isHead(p) ? 1 : 0, "desc",
				p.desc, "createtime", p.createtime, "scantimes", p.scantimes, "totallike", p.likes.size());
	}

	/** The shape of a picture comment that Common and PictureDetailsActivity read */
	JSONObject render(PicComment c) throws Exception {
		JSONObject from = userInfo(c.fromuid);
		return StandInServer.json("id", c.id, "pictureid", c.pictureid, "content", c.content, "createtime",
				c.createtime, "fromuid", c.fromuid, "fromname", from.optString("name"), "headimg",
				from.optString("head_img"), "collegename", from.optString("collegename"), "touid", c.touid, "toname",
				userInfo(c.touid).optString("name"), "isdel", c.isdel);
	}

	// ---- 新鲜事 ----

	/** A picture as a feed item (news_type 1), as the viewer sees it */
	JSONObject feedItem(Picture p, int viewer) throws Exception {
		JSONObject u = userInfo(p.owner);
		JSONArray comments = new JSONArray();
		for (int i = p.comments.size() - 1; i >= 0; i--)
			if (p.comments.get(i).isdel == 0)
				comments.put(render(p.comments.get(i)));
		JSONArray likers = new JSONArray();
		for (int uid : p.likes)
			likers.put(StandInServer.json("uid", uid, "name", userInfo(uid).optString("name")));
		return StandInServer.json("news_type", 1, "owner", p.owner, "sex", u.optInt("sex"), "headimg",
				u.optString("head_img"), "age", u.optInt("age"), "name", u.optString("name"), "collegeid",
				u.optInt("college"), "collegename", u.optString("collegename"), "authstudent", u.optInt("authstudent"),
				"id", p.id, "desc", p.desc, "createtime", p.createtime, "liketimes", p.likes.size(), "scantimes",
				p.scantimes, "islike", p.likes.contains(viewer) ? 1 : 0, "url", p.url, "comments", comments,
				"like_person", likers);
	}

	/** A gossip post as a feed item (news_type 0), in the shape the gossip board renders it */
	JSONObject feedItem(GossipRoutes gossip, GossipRoutes.Post p, int viewer) throws Exception {
		JSONArray comments = new JSONArray();
		for (int i = p.comments.size() - 1; i >= 0; i--)
			if (p.comments.get(i).isdelete == 0)
				comments.put(gossip.render(p.comments.get(i)));
		JSONArray likers = new JSONArray();
		for (int uid : p.likes)
			likers.put(StandInServer.json("uid", uid, "name", userInfo(uid).optString("name")));
		return gossip.render(p, viewer).put("news_type", 0).put("comments", comments).put("like_person", likers);
	}

	/**
	 * What the users posted (pictures, and the posts on the gossip board outside topic groups),
	 * newest first, a page before datatime (0: the newest), only ouid's when given; new_count is
	 * what others posted after last_refresh_time, time the server's time.
	 */
	synchronized Object getNewNothingData(Call c) throws Exception {
		User me = c.user();
		long datatime = num(c, "datatime");
		long lastRefresh = num(c, "last_refresh_time");
		int ouid = c.num("ouid", 0);
		final Map<JSONObject, Long> items = new LinkedHashMap<JSONObject, Long>();
		int newCount = 0;
		for (Picture p : pictures.values()) {
			if (p.owner != me.uid && p.createtime > lastRefresh)
				newCount++;
			if ((ouid == 0 || p.owner == ouid) && (datatime == 0 || p.createtime < datatime))
				items.put(feedItem(p, me.uid), p.createtime);
		}
		GossipRoutes gossip = server.area(GossipRoutes.class);
		synchronized (gossip) {
			for (GossipRoutes.Post p : gossip.posts) {
				if (p.isdelete != 0 || p.topicid != 0)
					continue;
				if (p.uid != me.uid && p.dateline > lastRefresh)
					newCount++;
				if ((ouid == 0 || p.uid == ouid) && (datatime == 0 || p.dateline < datatime))
					items.put(feedItem(gossip, p, me.uid), (long) p.dateline);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>(items.keySet());
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(items.get(b), items.get(a));
			}
		});
		JSONArray data = new JSONArray();
		for (int i = 0; i < list.size() && i < FEED_PAGE; i++)
			data.put(list.get(i));
		return StandInServer.json("code", 0, "data", data, "new_count", newCount, "time", now());
	}

	synchronized Object likePic(Call c) throws Exception {
		User me = c.user();
		Picture p = picture(c.num("pictureid"));
		p.likes.remove(Integer.valueOf(me.uid));
		if (c.num("islike") == 1)
			p.likes.add(me.uid);
		return StandInServer.json("liketimes", p.likes.size());
	}

	// ---- 照片 ----

	/** A comment on a picture by the signed-in user (fromid), toid the user it answers or 0 */
	synchronized Object addPictureComment(Call c) throws Exception {
		User me = c.user();
		if (c.num("fromid") != me.uid)
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not your name");
		String content = c.str("content", "").trim();
		if (content.length() == 0)
			throw new Fail(StandInServer.ERROR_PARAM, "empty comment");
		Picture p = picture(c.num("pictureid"));
		PicComment pc = new PicComment();
		pc.id = nextPicComment++;
		pc.pictureid = p.id;
		pc.fromuid = me.uid;
		pc.touid = c.num("toid", 0);
		pc.content = content;
		pc.createtime = now();
		p.comments.add(pc);
		return render(pc);
	}

	PicComment picComment(int id) {
		for (Picture p : pictures.values())
			for (PicComment pc : p.comments)
				if (pc.id == id && pc.isdel == 0)
					return pc;
		throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such comment");
	}

	/** The commenter or the picture's owner may delete a comment */
	synchronized Object delPictureComment(Call c) throws Exception {
		User me = c.user();
		PicComment pc = picComment(c.num("commentid"));
		if (pc.fromuid != me.uid && picture(pc.pictureid).owner != me.uid)
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not your comment");
		pc.isdel = 1;
		return null;
	}

	/** Only the owner deletes a picture, and not the one that is the head picture */
	synchronized Object deletePicture(Call c) throws Exception {
		User me = c.user();
		Picture p = picture(c.num("pictureid"));
		if (p.owner != me.uid)
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not your picture");
		if (isHead(p))
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "the head picture");
		pictures.remove(p.id);
		return null;
	}

	synchronized Object getMorePictures(Call c) throws Exception {
		c.user();
		long lasttime = num(c, "lasttime");
		JSONArray data = new JSONArray();
		for (Picture p : album(c.num("uid")))
			if ((lasttime == 0 || p.createtime < lasttime) && data.length() < PICTURE_PAGE)
				data.put(render(p));
		return data;
	}

	/** The album's first count pictures and its size (as count and as totalimage) */
	synchronized Object getPictureInfo(Call c) throws Exception {
		c.user();
		List<Picture> album = album(c.num("uid"));
		int count = c.num("count", PICTURE_PAGE);
		JSONArray list = new JSONArray();
		for (int i = 0; i < album.size() && i < count; i++)
			list.put(render(album.get(i)));
		return StandInServer.json("count", album.size(), "totalimage", album.size(), "picture", list);
	}

	/** One picture; looking at it counts a view */
	synchronized Object getPictureDetail(Call c) throws Exception {
		c.user();
		Picture p = picture(c.num("pictureid"));
		p.scantimes++;
		return render(p);
	}

	synchronized Object getPictureComment(Call c) throws Exception {
		c.user();
		Picture p = picture(c.num("pictureid"));
		long lasttime = num(c, "lasttime");
		JSONArray data = new JSONArray();
		for (int i = p.comments.size() - 1; i >= 0 && data.length() < COMMENT_PAGE; i--) {
			PicComment pc = p.comments.get(i);
			if (pc.isdel == 0 && (lasttime == 0 || pc.createtime < lasttime))
				data.put(render(pc));
		}
		return data;
	}

	synchronized Object setHeadPicture(Call c) throws Exception {
		User me = c.user();
		Picture p = picture(c.num("pictureid"));
		if (p.owner != me.uid)
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not your picture");
		me.info.put("head_img", p.url);
		return StandInServer.json("id", p.id, "url", p.url);
	}

	/** A new picture in the signed-in user's album, from the file sent as "picture" */
	synchronized Object uploadPictures(Call c) throws Exception {
		User me = c.user();
		Upload file = c.files.get("picture");
		if (file == null || file.data.length == 0)
			throw new Fail(StandInServer.ERROR_PARAM, "no picture");
		return render(addPicture(me.uid, file.filename, file.data, c.str("desc", "")));
	}

	/** Keeps a picture in the owner's album, stored and served under App/image/picture/ */
	public synchronized Picture addPicture(int owner, String filename, byte[] data, String desc) {
		Picture p = new Picture();
		p.id = nextPicture++;
		p.owner = owner;
		p.url = server.store("picture", new Upload(filename, data));
		p.desc = desc;
		// 同一秒上传的照片也按先后排开，翻页按上传时间
		p.createtime = lastCreatetime = Math.max(now(), lastCreatetime + 1);
		pictures.put(p.id, p);
		return p;
	}

	// ---- 时景 ----

	JSONObject render(Vision v, int viewer) throws Exception {
		JSONObject u = userInfo(v.uid);
		return StandInServer.json("visionid", v.visionid, "uid", v.uid, "name", u.optString("name"), "hot", v.hot(),
				"type", v.type, "picture", v.picture, "video", v.video, "datetime", v.datetime, "content", v.content,
				"location", v.location, "comments", v.liveComments(), "totallike", v.likes.size(), "totaldislike",
				v.dislikes.size(), "scantimes", v.scantimes, "sex", u.optInt("sex"), "age", u.optInt("age"),
				"headimg", u.optString("head_img"), "college", u.optInt("college"), "like",
				v.likes.containsKey(viewer) ? 1 : v.dislikes.containsKey(viewer) ? 2 : 0);
	}

	JSONObject render(VisionComment vc) throws Exception {
		JSONObject u = userInfo(vc.uid);
		return StandInServer.json("commid", vc.commid, "visionid", vc.visionid, "uid", vc.uid, "name",
				u.optString("name"), "content", vc.content, "parentid", vc.parentid, "touid", vc.touid, "toname",
				userInfo(vc.touid).optString("name"), "sex", u.optInt("sex"), "age", u.optInt("age"), "isdel",
				vc.isdel, "headimg", u.optString("head_img"), "datetime", vc.datetime, "college", u.optInt("college"));
	}

	/** Visions by heat, then time; the next page starts after the last item's (hot, dateline) */
	synchronized Object getPicAndFilmData(Call c) throws Exception {
		User me = c.user();
		int hot = c.num("hot", 0);
		long dateline = num(c, "dateline");
		String tag = c.str("tag", "").trim();
		List<Vision> list = new ArrayList<Vision>();
		for (Vision v : visions.values()) {
			if (tag.length() > 0 && !(" " + v.tags + " ").contains(" " + tag + " "))
				continue;
			if (dateline > 0 && !(v.hot() < hot || v.hot() == hot && v.datetime < dateline))
				continue;
			list.add(v);
		}
		Collections.sort(list, new Comparator<Vision>() {
			@Override
			public int compare(Vision a, Vision b) {
				return a.hot() != b.hot() ? b.hot() - a.hot() : Long.compare(b.datetime, a.datetime);
			}
		});
		JSONArray vision = new JSONArray();
		for (int i = 0; i < list.size() && i < VISION_PAGE; i++)
			vision.put(render(list.get(i), me.uid));
		return StandInServer.json("code", 0, "vision", vision);
	}

	/** type 0 the vision (a view), 1 its comments, 2 who liked it, 3 who disliked it; newest first */
	synchronized Object getPicAndFilmDetailData(Call c) throws Exception {
		User me = c.user();
		Vision v = vision(c.num("id"));
		int type = c.num("type", 0);
		long lasttime = num(c, "lasttime");
		if (type == 0) {
			v.scantimes++;
			return render(v, me.uid);
		}
		JSONArray data = new JSONArray();
		if (type == 1) {
			for (int i = v.comments.size() - 1; i >= 0 && data.length() < VISION_COMMENT_PAGE; i--) {
				VisionComment vc = v.comments.get(i);
				if (vc.isdel == 0 && (lasttime == 0 || vc.datetime < lasttime))
					data.put(render(vc));
			}
			return data;
		}
		List<Map.Entry<Integer, Long>> fans = new ArrayList<Map.Entry<Integer, Long>>((type == 2 ? v.likes : v.dislikes).entrySet());
		for (int i = fans.size() - 1; i >= 0 && data.length() < VISION_COMMENT_PAGE; i--) {
			Map.Entry<Integer, Long> f = fans.get(i);
			if (lasttime != 0 && f.getValue() >= lasttime)
				continue;
			JSONObject u = userInfo(f.getKey());
			// relation: 1 a fan of the viewer, 2 followed by the viewer, 3 both
			PeopleRoutes people = server.area(PeopleRoutes.class);
			int relation = (people.followsOf(f.getKey()).containsKey(me.uid) ? 1 : 0) + (people.followsOf(me.uid).containsKey(f.getKey()) ? 2 : 0);
			data.put(StandInServer.json("id", v.visionid, "uid", f.getKey(), "name", u.optString("name"), "sex",
					u.optInt("sex"), "age", u.optInt("age"), "college", u.optInt("college"), "headimg",
					u.optString("head_img"), "relation", relation, "datetime", f.getValue()));
		}
		return data;
	}

	synchronized Object addPicOrFilmComments(Call c) throws Exception {
		User me = c.user();
		String content = c.str("content", "").trim();
		if (content.length() == 0)
			throw new Fail(StandInServer.ERROR_PARAM, "empty comment");
		Vision v = vision(c.num("visionid"));
		VisionComment vc = new VisionComment();
		vc.commid = nextVisionComment++;
		vc.visionid = v.visionid;
		vc.uid = me.uid;
		vc.parentid = c.num("parentid", 0);
		vc.touid = vc.parentid > 0 ? visionComment(vc.parentid).uid : v.uid;
		vc.content = content;
		vc.datetime = System.currentTimeMillis();
		v.comments.add(vc);
		return StandInServer.json("commid", vc.commid, "datetime", vc.datetime);
	}

	VisionComment visionComment(int commid) {
		for (Vision v : visions.values())
			for (VisionComment vc : v.comments)
				if (vc.commid == commid && vc.isdel == 0)
					return vc;
		throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such comment");
	}

	/** A like takes back a dislike and the other way round */
	synchronized Object likeVision(Call c, boolean like) throws Exception {
		User me = c.user();
		Vision v = vision(c.num("visionid"));
		(like ? v.dislikes : v.likes).remove(me.uid);
		if (!(like ? v.likes : v.dislikes).containsKey(me.uid))
			(like ? v.likes : v.dislikes).put(me.uid, System.currentTimeMillis());
		return StandInServer.json("totallike", v.likes.size(), "totaldislike", v.dislikes.size());
	}

	synchronized Object picOrFilmcommentDelete(Call c) throws Exception {
		User me = c.user();
		VisionComment vc = visionComment(c.num("commid"));
		if (vc.uid != me.uid)
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not your comment");
		vc.isdel = 1;
		return null;
	}

	synchronized Object picOrFilmcommentReport(Call c) throws Exception {
		User me = c.user();
		VisionComment vc = visionComment(c.num("commid"));
		if (!vc.reports.contains(me.uid))
			vc.reports.add(me.uid);
		return null;
	}

	/** A new vision: type 0 a picture, 1 a video with one of its frames as the picture */
	synchronized Object pushVision(Call c) throws Exception {
		User me = c.user();
		int type = c.num("type", 0);
		Upload picture = c.files.get("picture"), video = c.files.get("video");
		if (picture == null || type == 1 && video == null)
			throw new Fail(StandInServer.ERROR_PARAM, "no picture or video");
		Vision v = new Vision();
		v.visionid = nextVision++;
		v.uid = me.uid;
		v.type = type;
		v.picture = server.store("vision", picture);
		if (type == 1)
			v.video = server.store("video", video);
		v.content = c.str("content", "");
		v.tags = c.str("tags", "");
		v.location = c.str("location", "");
		v.lng = Double.parseDouble(c.str("lng", "0"));
		v.lat = Double.parseDouble(c.str("lat", "0"));
		v.datetime = System.currentTimeMillis();
		visions.put(v.visionid, v);
		return StandInServer.json("visionid", v.visionid);
	}
}
