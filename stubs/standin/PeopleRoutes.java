/*
 * Stand-in server routes for people (see StandInServer): home pages and their visitors, follows
 * and fans, the profile and signature, finding people by name, college or faculty, and who and
 * which courses are nearby, computed from the places users reported (AccountRoutes.reportLocation
 * keeps lat/lng in user.info). Friends are MessageRoutes'.
 */
package standin;

import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInServer.Route;
import standin.StandInServer.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.SQLiteDataSource;

public class PeopleRoutes {
	static final int FOLLOW_PAGE = 10, SEARCH_PAGE = 20, SURROUND_PAGE = 20, HOMEPAGE_VISITORS = 6, HOMEPAGE_PICTURES = 10;
	/** How far (metres) "nearby" schoolmates may be. */
	static final double NEARBY = 5000;
	/** The course filter's ranges (metres): 0 one km, 1 three km, 2 any distance. */
	static final double[] COURSE_RANGE = { 1000, 3000, Double.MAX_VALUE };
	/** The app's own college table is_college: res/raw/isdb, a zip whose first entry is an SQLite file. */
	static final String COLLEGE_DB = "src/main/res/raw/isdb";
	private static Map<Integer, String> colleges;

	/** Whom each user follows: followed uid -> when (s), oldest first. */
	public final Map<Integer, LinkedHashMap<Integer, Long>> follows = new HashMap<Integer, LinkedHashMap<Integer, Long>>();
	/** Each user's visitors: visitor uid -> time (s) of their last visit, oldest first. */
	public final Map<Integer, LinkedHashMap<Integer, Long>> visitors = new HashMap<Integer, LinkedHashMap<Integer, Long>>();
	/** The time (s) of every visit to each user's page. */
	public final Map<Integer, List<Long>> visits = new HashMap<Integer, List<Long>>();
	/** appearance, interest, emotion and placefrequents of each user. */
	public final Map<Integer, JSONObject> personal = new HashMap<Integer, JSONObject>();

	final StandInServer server;

	PeopleRoutes(StandInServer server) {
		this.server = server;
		server.route("getUserHomepage", this::getUserHomepage);
		server.route("addFollower", this::addFollower);
		server.route("delFollower", this::delFollower);
		server.route("getFollowerList", this::getFollowerList);
		server.route("getFansList", this::getFansList);
		server.route("findFriend", this::findFriend);
		server.route("findFriendByCollege", this::findFriendByCollege);
		server.route("findFriendByFaculty", this::findFriendByFaculty);
		server.route("getVisitors", this::getVisitors);
		server.route("getUserPersonnalInfo", this::getUserPersonnalInfo);
		server.route("updateUserPersonnalInfo", this::updateUserPersonnalInfo);
		server.route("updateEduInfo", this::updateEduInfo);
		server.route("updateUserSign", this::updateUserSign);
		server.route("getSurroundSchoolmate", this::getSurroundSchoolmate);
		server.route("getSurroundCourse", this::getSurroundCourse);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	synchronized LinkedHashMap<Integer, Long> followsOf(int uid) {
		LinkedHashMap<Integer, Long> m = follows.get(uid);
		if (m == null)
			follows.put(uid, m = new LinkedHashMap<Integer, Long>());
		return m;
	}

	/** Who follows the user, newest first. */
	synchronized List<Integer> fansOf(int uid) {
		List<Map.Entry<Integer, Long>> fans = new ArrayList<Map.Entry<Integer, Long>>();
		for (Map.Entry<Integer, LinkedHashMap<Integer, Long>> e : follows.entrySet())
			if (e.getValue().containsKey(uid))
				fans.add(new java.util.AbstractMap.SimpleEntry<Integer, Long>(e.getKey(), e.getValue().get(uid)));
		Collections.sort(fans, new Comparator<Map.Entry<Integer, Long>>() {
			public int compare(Map.Entry<Integer, Long> a, Map.Entry<Integer, Long> b) {
				return b.getValue().compareTo(a.getValue());
			}
		});
		List<Integer> uids = new ArrayList<Integer>();
		for (Map.Entry<Integer, Long> e : fans)
			uids.add(e.getKey());
		return uids;
	}

	Set<Integer> friendsOf(int uid) {
		return server.area(MessageRoutes.class).friendsOf(uid);
	}

	User existing(int uid) {
		User u = server.users.get(uid);
		if (u == null || u.info.optInt("isdel") != 0)
			throw new Fail(StandInServer.ERROR_USER_NOT_EXIST, "no such user");
		return u;
	}

	/** Age in whole years from the "yyyy-MM-dd" birthday, 0 when there is none. */
	static int age(JSONObject info) {
		String b = info.optString("brithday");
		if (b.length() < 4)
			return 0;
		try {
			int year = Integer.parseInt(b.substring(0, 4));
			int monthDay = b.length() >= 10 ? Integer.parseInt(b.substring(5, 7)) * 100 + Integer.parseInt(b.substring(8, 10)) : 0;
			Calendar c = Calendar.getInstance();
			int age = c.get(Calendar.YEAR) - year;
			if ((c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH) < monthDay)
				age--;
			return Math.max(age, 0);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The user's info as others see it, with what the server works out from what it holds: age (from
	 * the birthday), collegename (as the app's own college table names the college), authstudent (the
	 * student card's review state, SettingsRoutes.CARD_*: 1 verified), authphone and authemail (1: bound).
	 * An unknown uid gives an empty object.
	 */
	JSONObject seen(int uid) throws JSONException {
		User u = server.users.get(uid);
		if (u == null)
			return new JSONObject();
		SettingsRoutes settings = server.area(SettingsRoutes.class);
		SettingsRoutes.Card card = settings.cards.get(uid);
		String college = colleges().get(u.info.optInt("college"));
		return new JSONObject(u.info.toString()).put("age", age(u.info)).put("collegename", college == null ? "" : college)
				.put("authstudent", card == null ? SettingsRoutes.CARD_NONE : card.status)
				.put("authphone", settings.boundPhone.containsKey(uid) ? 1 : 0)
				.put("authemail", settings.boundEmail.containsKey(uid) ? 1 : 0);
	}

	/** The colleges' names by id, from the table is_college of the database that the app ships. */
	static synchronized Map<Integer, String> colleges() {
		if (colleges == null) {
			try (ZipInputStream zip = new ZipInputStream(new FileInputStream(COLLEGE_DB))) {
				zip.getNextEntry();
				File db = File.createTempFile("isdb", ".db");
				db.deleteOnExit();
				Files.copy(zip, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
				SQLiteDataSource source = new SQLiteDataSource();
				source.setUrl("jdbc:sqlite:" + db);
				Map<Integer, String> names = new HashMap<Integer, String>();
				try (Connection con = source.getConnection();
						ResultSet r = con.createStatement().executeQuery("SELECT _id, name FROM is_college")) {
					while (r.next())
						names.put(r.getInt(1), r.getString(2));
				}
				colleges = names;
			} catch (IOException | SQLException e) {
				throw new IllegalStateException(e);
			}
		}
		return colleges;
	}

	static int num(JSONObject info, String key) {
		try {
			return Integer.parseInt(info.optString(key, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A user in the shape SimplePersonBean.Json2SimplePersonBean reads. */
	JSONObject person(User u) throws Exception {
		JSONObject i = seen(u.uid);
		return StandInServer.json("uid", u.uid, "name", i.optString("name"), "vip", i.optInt("vip"), "acct", i.optString("acct"),
				"email", i.optString("email"), "college", i.optInt("college"), "faculty", i.optInt("faculty"),
				"sex", i.optInt("sex"), "head_img", i.optString("head_img"), "age", i.optInt("age"), "phone", i.optString("phone"),
				"lastlogin", num(i, "last_login"), "fom", i.optString("fom"), "authstudent", i.optInt("authstudent"),
				"authemail", i.optInt("authemail"), "authphone", i.optInt("authphone"), "entrance", num(i, "entrance"));
	}

	static JSONArray page(List<JSONObject> all, int page, int size) {
		JSONArray list = new JSONArray();
		for (int i = Math.max(page - 1, 0) * size; i < all.size() && list.length() < size; i++)
			list.put(all.get(i));
		return list;
	}

	// ---- home pages and visitors ----

	synchronized void recordVisit(int owner, int visitor) {
		LinkedHashMap<Integer, Long> m = visitors.get(owner);
		if (m == null)
			visitors.put(owner, m = new LinkedHashMap<Integer, Long>());
		m.remove(visitor);
		m.put(visitor, now());
		if (!visits.containsKey(owner))
			visits.put(owner, new ArrayList<Long>());
		visits.get(owner).add(now());
	}

	/** count (visits today), sum (all visits) and infos (the latest visitors first, at most max). */
	synchronized JSONObject visitorsOf(int owner, int max) throws Exception {
		long today = now() / 86400;
		int count = 0;
		List<Long> all = visits.containsKey(owner) ? visits.get(owner) : new ArrayList<Long>();
		for (long t : all)
			if (t / 86400 == today)
				count++;
		List<Integer> order = new ArrayList<Integer>();
		if (visitors.containsKey(owner))
			order.addAll(visitors.get(owner).keySet());
		Collections.reverse(order);
		JSONArray infos = new JSONArray();
		for (int uid : order) {
			if (infos.length() >= max)
				break;
			JSONObject v = seen(uid);
			infos.put(StandInServer.json("visitoruid", uid, "name", v.optString("name"), "sex", v.optInt("sex"),
					"age", v.optInt("age"), "headimg", v.optString("head_img"), "college", v.optInt("college"),
					"isfriend", friendsOf(owner).contains(uid) ? 1 : 0, "datetime", String.valueOf(visitors.get(owner).get(uid))));
		}
		return StandInServer.json("count", count, "sum", all.size(), "infos", infos);
	}

	Object getUserHomepage(Call c) throws Exception {
		User me = c.user();
		int uid = c.num("uid", 0);
		User owner = existing(uid > 0 ? uid : me.uid);
		if (owner.uid != me.uid)
			recordVisit(owner.uid, me.uid);
		JSONObject i = seen(owner.uid);
		JSONObject user = StandInServer.json("uid", owner.uid, "name", i.optString("name"), "sex", i.optInt("sex"),
				"age", i.optInt("age"), "college", i.optInt("college"), "faculty", i.optInt("faculty"), "head_img", i.optString("head_img"),
				"fom", i.optString("fom"), "vip", i.optInt("vip"), "authstudent", i.optInt("authstudent"),
				"authphone", i.optInt("authphone"), "authemail", i.optInt("authemail"), "entrance", num(i, "entrance"));
		JSONArray mutual = new JSONArray();
		if (owner.uid != me.uid)
			for (int f : friendsOf(owner.uid))
				if (friendsOf(me.uid).contains(f)) {
					JSONObject fi = seen(f);
					mutual.put(StandInServer.json("uid", f, "name", fi.optString("name"), "sex", fi.optInt("sex"),
							"headimg", fi.optString("head_img"), "college", fi.optInt("college"), "authstudent", fi.optInt("authstudent")));
				}
		JSONObject pictures = pictures(c, owner.uid);
		return StandInServer.json("userinfo", user, "isfollow", followsOf(me.uid).containsKey(owner.uid) ? 1 : 0,
				"isfans", followsOf(owner.uid).containsKey(me.uid) ? 1 : 0, "isfriend", friendsOf(me.uid).contains(owner.uid) ? 1 : 0,
				"follows", followsOf(owner.uid).size(), "fans", fansOf(owner.uid).size(), "friends", friendsOf(owner.uid).size(),
				"visitor", visitorsOf(owner.uid, HOMEPAGE_VISITORS), "mutual_friends", mutual,
				"picturecnt", pictures.getInt("totalimage"), "pictures", pictures.getJSONArray("picture"));
	}

	/**
	 * The user's newest pictures (id, url, createtime) and how many there are, as the pictures
	 * area's route getPictureInfo gives them.
	 */
	JSONObject pictures(Call c, int uid) throws Exception {
		Route r = server.routes.get("getPictureInfo");
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", String.valueOf(uid));
		p.put("count", String.valueOf(HOMEPAGE_PICTURES));
		return (JSONObject) r.handle(server.new Call(p, new HashMap<String, StandInServer.Upload>(), c.session, c.root));
	}

	Object getVisitors(Call c) throws Exception {
		User me = c.user();
		int uid = c.num("uid", 0);
		return visitorsOf(existing(uid > 0 ? uid : me.uid).uid, Integer.MAX_VALUE);
	}

	// ---- follows and fans ----

	synchronized Object addFollower(Call c) throws Exception {
		User me = c.user();
		User other = existing(c.num("uid"));
		if (other.uid == me.uid)
			throw new Fail(StandInServer.ERROR_PARAM, "cannot follow oneself");
		if (!followsOf(me.uid).containsKey(other.uid))
			followsOf(me.uid).put(other.uid, now());
		int added = 0;
		// Following each other makes friends.
		if (followsOf(other.uid).containsKey(me.uid) && !friendsOf(me.uid).contains(other.uid)) {
			server.area(MessageRoutes.class).befriend(me.uid, other.uid);
			added = 1;
		}
		return StandInServer.json("friendadded", added);
	}

	synchronized Object delFollower(Call c) throws Exception {
		User me = c.user();
		int uid = c.num("uid");
		if (followsOf(me.uid).remove(uid) == null)
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "not following");
		return new JSONObject();
	}

	Object getFollowerList(Call c) throws Exception {
		User me = c.user();
		List<Integer> uids = new ArrayList<Integer>(followsOf(me.uid).keySet());
		Collections.reverse(uids);
		return people(uids, c.num("page", 1), FOLLOW_PAGE);
	}

	Object getFansList(Call c) throws Exception {
		User me = c.user();
		return people(fansOf(me.uid), c.num("page", 1), FOLLOW_PAGE);
	}

	JSONArray people(List<Integer> uids, int page, int size) throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int uid : uids) {
			User u = server.users.get(uid);
			if (u != null && u.info.optInt("isdel") == 0)
				all.add(person(u));
		}
		return page(all, page, size);
	}

	// ---- finding people ----

	/** Users other than me that match, those of my college and faculty first. */
	JSONArray find(User me, String name, int college, int faculty, int page) throws Exception {
		List<User> found = new ArrayList<User>();
		for (User u : server.users.values()) {
			JSONObject i = u.info;
			if (u.uid == me.uid || i.optInt("isdel") != 0)
				continue;
			if (name != null && !i.optString("name").toLowerCase().contains(name.toLowerCase()))
				continue;
			if (name == null && college > 0 && i.optInt("college") != college)
				continue;
			if (name == null && college <= 0 && i.optInt("faculty") != faculty)
				continue;
			found.add(u);
		}
		final int col = college, fac = faculty;
		Collections.sort(found, new Comparator<User>() {
			int rank(User u) {
				boolean c = col > 0 && u.info.optInt("college") == col, f = fac > 0 && u.info.optInt("faculty") == fac;
				return c && f ? 0 : c ? 1 : f ? 2 : 3;
			}

			public int compare(User a, User b) {
				return rank(a) != rank(b) ? rank(a) - rank(b) : a.uid - b.uid;
			}
		});
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (User u : found)
			all.add(person(u));
		return page(all, page, SEARCH_PAGE);
	}

	Object findFriend(Call c) throws Exception {
		User me = c.user();
		String name = c.str("uname").trim();
		if (name.length() == 0)
			throw new Fail(StandInServer.ERROR_PARAM, "empty name");
		return find(me, name, c.num("college", 0), c.num("faculty", 0), c.num("page", 1));
	}

	Object findFriendByCollege(Call c) throws Exception {
		User me = c.user();
		int college = c.num("college", 0);
		if (college <= 0)
			throw new Fail(StandInServer.ERROR_PARAM, "no college");
		return find(me, null, college, c.num("faculty", 0), c.num("page", 1));
	}

	Object findFriendByFaculty(Call c) throws Exception {
		User me = c.user();
		int faculty = c.num("faculty", 0);
		if (faculty <= 0)
			throw new Fail(StandInServer.ERROR_PARAM, "no faculty");
		return find(me, null, 0, faculty, c.num("page", 1));
	}

	// ---- one's profile ----

	synchronized JSONObject personalOf(int uid) throws Exception {
		JSONObject p = personal.get(uid);
		if (p == null)
			personal.put(uid, p = StandInServer.json("appearance", "", "interest", "", "emotion", "", "placefrequents", ""));
		return p;
	}

	Object getUserPersonnalInfo(Call c) throws Exception {
		User me = c.user();
		JSONObject i = seen(me.uid);
		JSONObject college = StandInServer.json("uid", me.uid, "name", i.optString("name"), "authstudent", i.optInt("authstudent"),
				"collegeid", i.optInt("college"), "college", i.optString("collegename"), "facultyid", i.optInt("faculty"),
				"faculty", i.optString("facultyname"), "majorid", i.optInt("major"), "entrance", i.optString("entrance"),
				"graduate", i.optString("graduate"), "sex", i.optInt("sex"), "birthday", i.optString("brithday"));
		return StandInServer.json("personalinfo", personalOf(me.uid), "collegeinfo", college);
	}

	Object updateUserPersonnalInfo(Call c) throws Exception {
		User me = c.user();
		JSONObject p = personalOf(me.uid);
		for (String key : new String[] { "appearance", "emotion", "interest", "placefrequents" })
			p.put(key, c.str(key));
		return null;
	}

	/** Changes only the fields sent; any change takes the student verification back to "not verified". */
	Object updateEduInfo(Call c) throws Exception {
		User me = c.user();
		JSONObject i = me.info;
		if (seen(me.uid).optInt("authstudent") == SettingsRoutes.CARD_REVIEW)
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "verification under review");
		String name = c.str("name", null);
		if (name != null && name.trim().length() == 0)
			throw new Fail(StandInServer.ERROR_PARAM, "empty name");
		int sex = c.num("sex", 0);
		if (c.params.containsKey("sex") && sex != 1 && sex != 2)
			throw new Fail(StandInServer.ERROR_PARAM, "bad sex");
		if (name != null)
			i.put("name", name.trim());
		if (c.params.containsKey("collegeid") && c.num("collegeid") != i.optInt("college"))
			i.put("college", c.num("collegeid"));
		if (c.params.containsKey("facultyid") && c.num("facultyid") != i.optInt("faculty"))
			i.put("faculty", c.num("facultyid")).put("facultyname", "");
		if (c.params.containsKey("sex"))
			i.put("sex", sex);
		if (c.params.containsKey("birthday"))
			i.put("brithday", c.str("birthday"));
		if (c.params.containsKey("entrance"))
			i.put("entrance", c.str("entrance"));
		server.area(SettingsRoutes.class).cards.remove(me.uid);
		return null;
	}

	Object updateUserSign(Call c) throws Exception {
		User me = c.user();
		me.info.put("fom", c.str("sign"));
		return null;
	}

	// ---- nearby ----

	/** Distance in metres between two places on the earth. */
	static double distance(double lng1, double lat1, double lng2, double lat2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	/** Users other than me who reported a place within range of (lng, lat) and since the given time, nearest first. */
	List<User> near(User me, double lng, double lat, double range, long since) {
		final Map<User, Double> dist = new HashMap<User, Double>();
		for (User u : server.users.values()) {
			JSONObject i = u.info;
			if (u.uid == me.uid || i.optInt("isdel") != 0 || !i.has("lat") || i.optLong("location_time") < since)
				continue;
			double d = distance(lng, lat, i.optDouble("lng"), i.optDouble("lat"));
			if (d <= range)
				dist.put(u, d);
		}
		List<User> list = new ArrayList<User>(dist.keySet());
		Collections.sort(list, new Comparator<User>() {
			public int compare(User a, User b) {
				return Double.compare(dist.get(a), dist.get(b));
			}
		});
		return list;
	}

	static double coordinate(Call c, String name) {
		try {
			return Double.parseDouble(c.str(name));
		} catch (NumberFormatException e) {
			throw new Fail(StandInServer.ERROR_PARAM, "bad " + name);
		}
	}

	/** limit: 0 everyone, 1 boys, 2 girls; time: reported within that many seconds. */
	Object getSurroundSchoolmate(Call c) throws Exception {
		User me = c.user();
		double lng = coordinate(c, "lng"), lat = coordinate(c, "lat");
		int limit = c.num("limit", 0), time = c.num("time", 7 * 24 * 3600);
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (User u : near(me, lng, lat, NEARBY, now() - time)) {
			JSONObject i = seen(u.uid);
			if (limit != 0 && i.optInt("sex") != limit)
				continue;
			JSONArray mutual = new JSONArray();
			for (int f : friendsOf(u.uid))
				if (friendsOf(me.uid).contains(f)) {
					JSONObject fi = server.users.get(f).info;
					mutual.put(StandInServer.json("uid", f, "name", fi.optString("name"), "headimg", fi.optString("head_img")));
				}
			all.add(StandInServer.json("uid", u.uid, "name", i.optString("name"), "sex", i.optInt("sex"), "age", i.optInt("age"),
					"time", i.optLong("location_time"), "distance", (int) Math.round(distance(lng, lat, i.optDouble("lng"), i.optDouble("lat"))),
					"headimg", i.optString("head_img"), "location", i.optString("location_addr"), "college", i.optInt("college"),
					"faculty", i.optInt("faculty"), "cur", i.optString("fom"), "isfriend", friendsOf(me.uid).contains(u.uid) ? 1 : 0,
					"mutual_friends", mutual, "authstudent", i.optInt("authstudent"), "authphone", i.optInt("authphone"),
					"authemail", i.optInt("authemail")));
		}
		return page(all, c.num("page", 1), SURROUND_PAGE);
	}

	/**
	 * The courses that nearby schoolmates take, each with those who take it. limit: 0 within one
	 * km, 1 three km, 2 any distance; time: 0 today's courses, 1 the whole week's.
	 */
	Object getSurroundCourse(Call c) throws Exception {
		User me = c.user();
		double lng = coordinate(c, "lng"), lat = coordinate(c, "lat");
		int limit = c.num("limit", 0), time = c.num("time", 1);
		if (limit < 0 || limit >= COURSE_RANGE.length)
			throw new Fail(StandInServer.ERROR_PARAM, "bad limit");
		// Monday 1 ... Sunday 7, as the timetable numbers days.
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		Map<String, JSONObject> courses = new LinkedHashMap<String, JSONObject>();
		for (User u : near(me, lng, lat, COURSE_RANGE[limit], 0)) {
			JSONArray list = coursesOf(c, u.uid);
			for (int k = 0; k < list.length(); k++) {
				JSONObject one = list.getJSONObject(k);
				if (time == 0 && one.optInt("week") != today)
					continue;
				String key = one.optInt("courseid") > 0 ? "id" + one.optInt("courseid") : one.optString("coursename") + "/" + one.optString("teacher");
				JSONObject course = courses.get(key);
				if (course == null) {
					courses.put(key, course = StandInServer.json("courseid", one.optInt("courseid"), "coursename", one.optString("coursename"),
							"teacher", one.optString("teacher"), "dateline", dateline(one), "collegeid", u.info.optInt("college"),
							"collegename", seen(u.uid).optString("collegename"), "location", one.optString("place"),
							"SurroundCourseUser", new JSONArray()));
				}
				JSONArray users = course.getJSONArray("SurroundCourseUser");
				boolean listed = false;
				for (int n = 0; n < users.length(); n++)
					listed |= users.getJSONObject(n).getInt("uid") == u.uid;
				if (!listed)
					users.put(StandInServer.json("uid", u.uid, "username", u.info.optString("name")));
			}
		}
		return new JSONArray(courses.values());
	}

	static String dateline(JSONObject course) {
		String[] days = { "", "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
		int week = course.optInt("week");
		String day = week >= 1 && week <= 7 ? days[week] : "";
		return (day + " 第" + course.optInt("starttime") + "-" + course.optInt("endtime") + "节").trim();
	}

	/**
	 * A user's courses (MyCourseBean's JSON), as the timetable area's route getCourseAndScheduleEx
	 * gives them for a user's timetable.
	 */
	JSONArray coursesOf(Call c, int uid) throws Exception {
		Route r = server.routes.get("getCourseAndScheduleEx");
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", String.valueOf(uid));
		return ((JSONObject) r.handle(server.new Call(p, new HashMap<String, StandInServer.Upload>(), c.session, c.root)))
				.getJSONArray("courses");
	}
}
