/*
 * Stand-in server routes for the timetable (see StandInServer): each user's courses and schedules,
 * the college's courses that a search finds, the class times and the term settings. Inviting
 * friends to a schedule, changing it or leaving it sends them system messages through
 * MessageRoutes.
 */
package standin;

import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInServer.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimetableRoutes {
	/** System message types of the app (SysMsgBean.msgtype): invited, schedule changed, cancelled. */
	public static final int MSG_SCHEDULE_INVITE = 2, MSG_SCHEDULE_CHANGED = 3, MSG_SCHEDULE_CANCELLED = 4;
	private static final int PAGE = 10;

	/** The colleges' courses by courseid: one class time each, as SysCourseBean reads them, plus college. */
	public final Map<Integer, JSONObject> sysCourses = new LinkedHashMap<Integer, JSONObject>();
	/** Every user's courses by their own id, as MyCourseBean reads them. */
	public final Map<Integer, JSONObject> userCourses = new LinkedHashMap<Integer, JSONObject>();
	/** Schedules by id; "members" holds the creator and the invited friends' uids. */
	public final Map<Integer, Schedule> schedules = new LinkedHashMap<Integer, Schedule>();
	private int nextCourseid = 1, nextUserCourse = 1, nextSchedule = 1;

	public static class Schedule {
		public int id, creator, color, starttime, endtime, createtime, lastedit;
		public String name, note, period, place;
		public final Set<Integer> members = new LinkedHashSet<Integer>();
	}

	final StandInServer server;

	TimetableRoutes(StandInServer server) {
		this.server = server;
		server.route("getCourseAndScheduleEx", this::getCourseAndScheduleEx);
		server.route("userAddCustomerCourse", this::userAddCustomerCourse);
		server.route("userEditCustomerCourse", this::userEditCustomerCourse);
		server.route("userEditCustomerCourseAll", this::userEditCustomerCourseAll);
		server.route("deleteCourse", this::deleteCourse);
		server.route("GetCourseById", this::getCourseById);
		server.route("getCourseDetail", this::getCourseDetail);
		server.route("getMyRelativeCourse", this::getMyRelativeCourse);
		server.route("searchCourseByCourseName", this::searchCourseByCourseName);
		server.route("userAddSysCourse", this::userAddSysCourse);
		server.route("addSchedule", this::addSchedule);
		server.route("deleteSchedule", this::deleteSchedule);
		server.route("getSchedule", this::getSchedule);
		server.route("updateUserCoursTime", this::updateUserCoursTime);
		server.route("updateTermSettings", this::updateTermSettings);
	}

	/**
	 * The class times a new user starts with (num, startTime, endTime in 5-minute steps): twelve
	 * classes of 45 minutes from 08:00, as the app's MyCourseUtil has them.
	 */
	public static JSONArray defaultCourseTime() throws JSONException {
		int[] minutes = { 480, 530, 600, 650, 700, 840, 890, 960, 1010, 1060, 1170, 1220 };
		JSONArray times = new JSONArray();
		for (int i = 0; i < minutes.length; i++)
			times.put(StandInServer.json("num", i + 1, "startTime", minutes[i] / 5, "endTime", (minutes[i] + 45) / 5));
		return times;
	}

	/** A course of a college that its students can find and add (one class time). */
	public synchronized JSONObject addSysCourse(int college, int faculty, String coursename, String teacher, String place,
			String period, String perioddesc, int week, int starttime, int endtime) throws JSONException {
		JSONObject c = StandInServer.json("courseid", nextCourseid++, "coursename", coursename, "teacher", teacher, "place",
				place, "period", period, "perioddesc", perioddesc, "week", week, "starttime", starttime, "endtime", endtime,
				"college", college, "faculty", faculty);
		sysCourses.put(c.getInt("courseid"), c);
		return c;
	}

	/** The college's course in the user's timetable, with the user's colour and note. */
	public synchronized JSONObject userCourse(int uid, JSONObject sys, int color, String note) throws JSONException {
		JSONObject row = StandInServer.json("id", nextUserCourse++, "uid", uid, "color", color, "note", note);
		for (String k : new String[] { "courseid", "coursename", "teacher", "place", "period", "perioddesc", "week",
				"starttime", "endtime" })
			row.put(k, sys.get(k));
		userCourses.put(row.getInt("id"), row);
		return row;
	}

	private JSONObject ownCourse(User u, int id) {
		JSONObject row = userCourses.get(id);
		if (row == null)
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such course");
		if (row.optInt("uid") != u.uid)
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not your course");
		return row;
	}

	private int mates(int courseid) {
		int n = 0;
		for (JSONObject row : userCourses.values())
			if (row.optInt("courseid") == courseid)
				n++;
		return n;
	}

	private static String name(Call c, String key) {
		String s = c.str(key).trim();
		if (s.length() == 0)
			throw new Fail(StandInServer.ERROR_PARAM, "empty " + key);
		return s;
	}

	private static int slot(Call c, String key) {
		int n = c.num(key);
		if (n < 1 || n > 16)
			throw new Fail(StandInServer.ERROR_PARAM, "bad " + key);
		return n;
	}

	/** The courses and schedules of the user uid, at the top level of the answer. */
	synchronized Object getCourseAndScheduleEx(Call c) throws Exception {
		c.user();
		User u = server.users.get(c.num("uid"));
		if (u == null)
			throw new Fail(StandInServer.ERROR_USER_NOT_EXIST, "no such user");
		JSONArray courses = new JSONArray();
		for (JSONObject row : userCourses.values())
			if (row.getInt("uid") == u.uid)
				courses.put(row);
		JSONArray list = new JSONArray();
		for (Schedule s : schedules.values())
			if (s.members.contains(u.uid))
				list.put(scheduleJson(s, u.uid));
		JSONObject answer = StandInServer.json("code", 0, "courses", courses, "schedules", list);
		if (c.num("withsettings", 0) == 1)
			answer.put("settings", server.area(AccountRoutes.class).settings(u));
		return answer;
	}

	/** A new course of the user's college for each class time in content, and the user's course of each. */
	synchronized Object userAddCustomerCourse(Call c) throws Exception {
		User u = c.user();
		String coursename = name(c, "coursename");
		JSONArray content;
		try {
			content = new JSONArray(c.str("content"));
		} catch (JSONException e) {
			throw new Fail(StandInServer.ERROR_PARAM, "bad content");
		}
		if (content.length() == 0)
			throw new Fail(StandInServer.ERROR_PARAM, "no class time");
		JSONArray added = new JSONArray();
		for (int i = 0; i < content.length(); i++) {
			JSONObject t = content.getJSONObject(i);
			int week = t.getInt("week"), start = t.getInt("starttime"), end = t.getInt("endtime");
			if (week < 1 || week > 7 || start < 1 || end < start || end > 16)
				throw new Fail(StandInServer.ERROR_PARAM, "bad class time");
			JSONObject sys = addSysCourse(c.num("college", u.info.optInt("college")), c.num("faculty", u.info.optInt("faculty")),
					coursename, c.str("teacher", "").trim(), t.optString("place"), c.str("period", "").trim(),
					c.str("perioddesc", ""), week, start, end);
			added.put(userCourse(u.uid, sys, c.num("color", 0), c.str("note", "")));
		}
		return added;
	}

	/** Only the colour and the note. */
	synchronized Object userEditCustomerCourse(Call c) throws Exception {
		JSONObject row = ownCourse(c.user(), c.num("id"));
		row.put("color", c.num("color")).put("note", c.str("note", ""));
		return null;
	}

	/** Everything: the edited class is a course of its own in the user's college. */
	synchronized Object userEditCustomerCourseAll(Call c) throws Exception {
		User u = c.user();
		JSONObject row = ownCourse(u, c.num("id"));
		int week = c.num("week"), start = slot(c, "starttime"), end = slot(c, "endtime");
		if (week < 1 || week > 7 || end < start)
			throw new Fail(StandInServer.ERROR_PARAM, "bad class time");
		JSONObject sys = addSysCourse(c.num("college", u.info.optInt("college")), c.num("faculty", u.info.optInt("faculty")),
				name(c, "coursename"), c.str("teacher", "").trim(), c.str("place", "").trim(), c.str("period", "").trim(),
				c.str("perioddesc", ""), week, start, end);
		for (String k : new String[] { "courseid", "coursename", "teacher", "place", "period", "perioddesc", "week",
				"starttime", "endtime" })
			row.put(k, sys.get(k));
		row.put("color", c.num("color", row.getInt("color"))).put("note", c.str("note", row.getString("note")));
		return row;
	}

	synchronized Object deleteCourse(Call c) throws Exception {
		JSONObject row = ownCourse(c.user(), c.num("id"));
		userCourses.remove(row.getInt("id"));
		return null;
	}

	synchronized Object getCourseById(Call c) throws Exception {
		c.user();
		JSONObject row = userCourses.get(c.num("id"));
		if (row == null)
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such course");
		return row;
	}

	/** Who has added the college's course: their number by sex and their profiles. */
	synchronized Object getCourseDetail(Call c) throws Exception {
		c.user();
		int courseid = c.num("courseid");
		if (!sysCourses.containsKey(courseid))
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such course");
		Set<Integer> uids = new LinkedHashSet<Integer>();
		for (JSONObject row : userCourses.values())
			if (row.getInt("courseid") == courseid)
				uids.add(row.getInt("uid"));
		int male = 0, female = 0;
		JSONArray classmates = new JSONArray();
		for (int uid : uids) {
			JSONObject p = person(uid);
			if (p.getInt("sex") == 1)
				male++;
			else if (p.getInt("sex") == 2)
				female++;
			classmates.put(p);
		}
		return StandInServer.json("sexratio", StandInServer.json("total", uids.size(), "male", male, "female", female),
				"classmates", classmates);
	}

	/** The names of the courses of the user's college, ten a page from page 0. */
	synchronized Object getMyRelativeCourse(Call c) throws Exception {
		User u = c.user();
		Set<String> names = new TreeSet<String>();
		for (JSONObject sys : sysCourses.values())
			if (sys.getInt("college") == u.info.optInt("college"))
				names.add(sys.getString("coursename"));
		List<String> all = new ArrayList<String>(names);
		JSONArray page = new JSONArray();
		for (int i = c.num("page", 0) * PAGE; i >= 0 && i < all.size() && page.length() < PAGE; i++)
			page.put(StandInServer.json("coursename", all.get(i)));
		return page;
	}

	/** The courses of the user's college whose name holds the text, ten a page from page 1. */
	synchronized Object searchCourseByCourseName(Call c) throws Exception {
		User u = c.user();
		String text = c.str("text", "").trim();
		if (text.length() == 0)
			throw new Fail(StandInServer.ERROR_PARAM, "empty text");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject sys : sysCourses.values())
			if (sys.getInt("college") == u.info.optInt("college") && sys.getString("coursename").contains(text))
				found.add(sys);
		JSONArray page = new JSONArray();
		for (int i = (c.num("page", 1) - 1) * PAGE; i >= 0 && i < found.size() && page.length() < PAGE; i++) {
			JSONObject one = new JSONObject(found.get(i).toString());
			one.put("mates", mates(one.getInt("courseid")));
			page.put(one);
		}
		return page;
	}

	/** The college's course in the user's timetable; adding it again gives the same course. */
	synchronized Object userAddSysCourse(Call c) throws Exception {
		User u = c.user();
		JSONObject sys = sysCourses.get(c.num("courseid"));
		if (sys == null)
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such course");
		for (JSONObject row : userCourses.values())
			if (row.getInt("uid") == u.uid && row.getInt("courseid") == sys.getInt("courseid"))
				return row;
		return userCourse(u.uid, sys, userCourses.size() % 9, "");
	}

	/**
	 * Creates a schedule, or changes one (with id) that the user created. friends: the creator's
	 * uid and the invited friends' uids. Newly invited friends are told, those still invited learn
	 * of the change, those left out learn it is cancelled for them. data: the schedule's id.
	 */
	synchronized Object addSchedule(Call c) throws Exception {
		User u = c.user();
		String name = name(c, "name");
		String period = c.str("period", "").trim();
		if (period.length() == 0 || !period.matches("\\*|[1-7]+"))
			throw new Fail(StandInServer.ERROR_PARAM, "bad period");
		int start = c.num("starttime");
		if (start < 0 || start >= 24 * 60)
			throw new Fail(StandInServer.ERROR_PARAM, "bad starttime");
		Set<Integer> invited = new LinkedHashSet<Integer>();
		Set<Integer> friends = server.area(MessageRoutes.class).friendsOf(u.uid);
		for (String one : c.str("friends", "").split(",")) {
			if (one.trim().length() == 0)
				continue;
			int uid;
			try {
				uid = Integer.parseInt(one.trim());
			} catch (NumberFormatException e) {
				throw new Fail(StandInServer.ERROR_PARAM, "bad friends");
			}
			if (uid == u.uid)
				continue;
			if (!friends.contains(uid))
				throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not a friend: " + uid);
			invited.add(uid);
		}
		if (invited.size() > 5)
			throw new Fail(StandInServer.ERROR_PARAM, "too many friends");
		int now = (int) (System.currentTimeMillis() / 1000);
		Schedule s;
		Set<Integer> before = new LinkedHashSet<Integer>();
		if (c.params.containsKey("id")) {
			s = schedules.get(c.num("id"));
			if (s == null)
				throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such schedule");
			if (s.creator != u.uid)
				throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not your schedule");
			before.addAll(s.members);
			before.remove(u.uid);
		} else {
			s = new Schedule();
			s.id = nextSchedule++;
			s.creator = u.uid;
			s.createtime = now;
			schedules.put(s.id, s);
		}
		s.name = name;
		s.period = period;
		s.starttime = start;
		s.endtime = c.num("endtime", start);
		s.place = c.str("place", "").trim();
		s.note = c.str("note", "").trim();
		s.color = c.num("color", 0);
		s.lastedit = now;
		s.members.clear();
		s.members.add(u.uid);
		s.members.addAll(invited);
		String who = u.info.optString("name");
		for (int uid : invited)
			tell(uid, u, before.contains(uid) ? MSG_SCHEDULE_CHANGED : MSG_SCHEDULE_INVITE, s,
					before.contains(uid) ? who + "修改了日程「" + s.name + "」" : who + "邀请您参加日程「" + s.name + "」");
		for (int uid : before)
			if (!invited.contains(uid))
				tell(uid, u, MSG_SCHEDULE_CANCELLED, s, who + "取消了日程「" + s.name + "」");
		return s.id;
	}

	/** The creator cancels the schedule for everyone; an invited friend leaves it. */
	synchronized Object deleteSchedule(Call c) throws Exception {
		User u = c.user();
		Schedule s = schedules.get(c.num("id"));
		if (s == null)
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such schedule");
		if (!s.members.contains(u.uid))
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not in this schedule");
		String who = u.info.optString("name");
		if (s.creator == u.uid) {
			schedules.remove(s.id);
			for (int uid : s.members)
				if (uid != u.uid)
					tell(uid, u, MSG_SCHEDULE_CANCELLED, s, who + "取消了日程「" + s.name + "」");
		} else {
			s.members.remove(u.uid);
			tell(s.creator, u, MSG_SCHEDULE_CHANGED, s, who + "不参加日程「" + s.name + "」了");
		}
		return null;
	}

	/** One schedule that the user takes part in, as an array of one. */
	synchronized Object getSchedule(Call c) throws Exception {
		User u = c.user();
		Schedule s = schedules.get(c.num("id"));
		if (s == null)
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such schedule");
		if (!s.members.contains(u.uid))
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not in this schedule");
		return new JSONArray().put(scheduleJson(s, u.uid));
	}

	/** The class times: num from 1, startTime and endTime in 5-minute steps of a day. */
	synchronized Object updateUserCoursTime(Call c) throws Exception {
		User u = c.user();
		JSONArray times;
		try {
			times = new JSONArray(c.str("coursetime"));
			if (times.length() == 0 || times.length() > 16)
				throw new Fail(StandInServer.ERROR_PARAM, "bad coursetime");
			for (int i = 0; i < times.length(); i++) {
				JSONObject t = times.getJSONObject(i);
				int num = t.getInt("num"), start = t.getInt("startTime"), end = t.getInt("endTime");
				if (num < 1 || num > 16 || start < 0 || start > 288 || end < 0 || end > 288)
					throw new Fail(StandInServer.ERROR_PARAM, "bad coursetime");
			}
		} catch (JSONException e) {
			throw new Fail(StandInServer.ERROR_PARAM, "bad coursetime");
		}
		server.area(AccountRoutes.class).settings(u).put("coursetime", times);
		return null;
	}

	/**
	 * setting "total,current": the term starts counting today at the current week. data: the term
	 * as the app keeps it, "total,current,yyyy-MM-dd".
	 */
	synchronized Object updateTermSettings(Call c) throws Exception {
		User u = c.user();
		String[] s = c.str("setting").split(",");
		int total, current;
		try {
			total = Integer.parseInt(s[0].trim());
			current = Integer.parseInt(s[1].trim());
		} catch (RuntimeException e) {
			throw new Fail(StandInServer.ERROR_PARAM, "bad setting");
		}
		if (total < 1 || current < 1)
			throw new Fail(StandInServer.ERROR_PARAM, "bad setting");
		String term = total + "," + current + "," + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		server.area(AccountRoutes.class).settings(u).put("term", term);
		return term;
	}

	private JSONObject scheduleJson(Schedule s, int uid) throws JSONException {
		JSONArray friends = new JSONArray();
		for (int m : s.members)
			friends.put(person(m));
		return StandInServer.json("id", s.id, "uid", uid, "creator", s.creator, "name", s.name, "color", s.color, "note",
				s.note, "period", s.period, "place", s.place, "friends", friends.toString(), "starttime", s.starttime,
				"endtime", s.endtime, "createtime", s.createtime, "lastedit", s.lastedit);
	}

	/** A user's profile in the shape SimplePersonBean reads. */
	private JSONObject person(int uid) throws JSONException {
		JSONObject i = server.area(PeopleRoutes.class).seen(uid);
		JSONObject p = StandInServer.json("uid", uid, "name", i.optString("name"), "vip", i.optInt("vip"), "acct",
				i.optString("acct"), "email", i.optString("email"), "college", i.optInt("college"), "faculty",
				i.optInt("faculty"), "sex", i.optInt("sex"), "head_img", i.optString("head_img"), "fom", i.optString("fom"),
				"age", i.optInt("age"), "authstudent", i.optInt("authstudent"), "authphone", i.optInt("authphone"),
				"authemail", i.optInt("authemail"));
		if (i.opt("entrance") instanceof Integer)
			p.put("entrance", i.getInt("entrance"));
		return p;
	}

	private void tell(int touid, User from, int msgtype, Schedule s, String msg) throws Exception {
		server.area(MessageRoutes.class).deliver(touid, MessageRoutes.SYS,
				StandInServer.json("msgtype", msgtype, "fromuid", from.uid, "fromname", from.info.optString("name"),
						"headimg", from.info.optString("head_img"), "msg", msg, "sid", s.id, "extra", s.name));
	}
}
