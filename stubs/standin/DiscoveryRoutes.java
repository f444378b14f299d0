/*
 * Stand-in server routes for discovery (see StandInServer): the tasks and the points (积分) their
 * rewards give, each reward taken once (a daily task once a day), reward codes (a friend's invite
 * code or the official code, redeemed once per user), the top users of each season, giving wealth
 * from one user to another, the resume and student-card pictures, and the web pages of the points
 * mall and the part-time jobs (plain HTML computed from what is stored).
 * A user's points are kept in user.info "integral", the wealth in "wealth" (as AccountRoutes).
 */
package standin;

import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInServer.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryRoutes {
	static final int ERROR_TASK_NOT_FINISH = 1029, ERROR_TASK_REWARD_FINISH = 1030, ERROR_ACTIVITY_FINISHED = 1034,
			ERROR_WEALTH_ZERO = 1038, ERROR_WEALTH_NOT_ENOUGH = 1039, ERROR_WEALTH_GIVEN_TODAY = 1040;
	static final int DAILY = 1, ONCE = 0;
	static final long DAY = 86400, SEASON = 7 * DAY;

	/** A task of the task hall; what counts as done is worked out from the user's data. */
	static class Task {
		final int id, type, lvl, total, reward;
		final String name, subname, desc;

		Task(int id, int type, int lvl, int total, int reward, String name, String subname, String desc) {
			this.id = id;
			this.type = type;
			this.lvl = lvl;
			this.total = total;
			this.reward = reward;
			this.name = name;
			this.subname = subname;
			this.desc = desc;
		}
	}

	/** Points a redeemer gets for a friend's code, the inviter for each friend, and for the official code. */
	public int friendIntegral = 10, inviteIntegral = 10, officialIntegral = 5;
	public String officialCode = "CALDARA";
	/** The gifts of the points mall: name and price in points. */
	public final String[] giftNames = { "校园明信片", "定制笔记本", "定制T恤" };
	public final int[] giftPrices = { 30, 100, 300 };

	final List<Task> tasks = new ArrayList<Task>();
	/** Every reward taken: uid, taskid, name, reward, rewardtype, datetime. */
	public final List<JSONObject> rewards = new ArrayList<JSONObject>();
	/** Tasks each user took in the task hall (TaskCenter). */
	public final Map<Integer, Set<Integer>> received = new HashMap<Integer, Set<Integer>>();
	/** The code each user redeemed. */
	public final Map<Integer, String> redeemed = new HashMap<Integer, String>();
	/** Wealth given: from, to, wealth, datetime. */
	public final List<JSONObject> gifts = new ArrayList<JSONObject>();
	/** Gifts bought in the points mall: uid, gift, price, datetime. */
	public final List<JSONObject> exchanges = new ArrayList<JSONObject>();
	/** Each user's resume pictures (names under App/image/resume/). */
	public final Map<Integer, List<String>> resumePictures = new HashMap<Integer, List<String>>();
	/** Season 1 starts when the server starts; a season lasts a week. */
	public final long seasonStart = now() / DAY * DAY;

	final StandInServer server;

	DiscoveryRoutes(StandInServer server) {
		this.server = server;
		tasks.add(new Task(1, DAILY, 3, 1, inviteIntegral, "邀请好友", "活动", "好友注册后在“领取礼券”输入你的邀请码，你和好友都得积分"));
		tasks.add(new Task(2, DAILY, 1, 1, 5, "每日签到", "", "每天登录一次即可领取"));
		tasks.add(new Task(7, ONCE, 3, 1, 20, "学生证认证", "", "上传学生证，通过认证后领取"));
		tasks.add(new Task(8, ONCE, 2, 1, 10, "手机认证", "", "绑定手机号码后领取"));
		tasks.add(new Task(9, ONCE, 2, 1, 10, "邮箱认证", "", "绑定邮箱后领取"));
		tasks.add(new Task(10, ONCE, 4, 3, 30, "邀请3位好友", "", "累计邀请3位好友注册后领取"));
		server.route("getTaskPreview", this::getTaskPreview);
		server.route("getGeneralTaskList", c -> taskList(c, DAILY));
		server.route("getOnceTaskList", c -> taskList(c, ONCE));
		server.route("getHistoryFinishRewardTaskList", this::getHistoryFinishRewardTaskList);
		server.route("getUserIntegralCompare", this::getUserIntegralCompare);
		server.route("getTaskReward", this::getTaskReward);
		server.route("Task/receive", this::receiveTask);
		server.route("Task/finish", this::finishTask);
		server.route("Task/reward", this::rewardTask);
		server.route("getActivityInfo", this::getActivityInfo);
		server.route("getInviteReward", this::getInviteReward);
		server.route("getHistoryTopDarenList", this::getHistoryTopDarenList);
		server.route("getDarenInfo", this::getDarenInfo);
		server.route("giveWealth", this::giveWealth);
		server.route("getResumePicture", this::getResumePicture);
		server.route("getStudentCardPicture", this::getStudentCardPicture);
		server.route("Integral/index", this::mallPage);
		server.route("Integral/IntegralList", this::exchangeListPage);
		server.route("Integral/exchange", this::exchangePage);
		server.route("Job/index", this::jobsPage);
		server.route("Job/detail", this::jobPage);
		server.route("test1.php", this::resumePage);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static long today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	Task task(int id) {
		for (Task t : tasks)
			if (t.id == id)
				return t;
		throw new Fail(StandInServer.ERROR_PARAM, "no task " + id);
	}

	/** The user's own invite code: user.info "disid", as RegisterRoutes issues it at registration. */
	public synchronized String inviteCode(User u) throws Exception {
		if (u.info.optString("disid").length() == 0)
			u.info.put("disid", Integer.toString(u.uid, 36).toUpperCase());
		return u.info.optString("disid");
	}

	/** Friends who gave the user's invite code, at registration (RegisterRoutes) or here: user.info "invited". */
	static JSONArray invited(User u) throws Exception {
		if (u.info.optJSONArray("invited") == null)
			u.info.put("invited", new JSONArray());
		return u.info.optJSONArray("invited");
	}

	/** How far the user is with the task: the count the task's total is compared with. */
	synchronized int progress(User u, Task t) {
		switch (t.id) {
		case 1:
			return count(u, 1, today());
		case 2: // AccountRoutes marks the day of the last sign-in
			return String.valueOf(System.currentTimeMillis() / 86400000L).equals(u.info.optString("wealth_day")) ? 1 : 0;
		case 7: // 0 not applied, 1 passed, 2 in review, 3 refused
			SettingsRoutes.Card card = settings().cards.get(u.uid);
			return card == null ? SettingsRoutes.CARD_NONE : card.status;
		case 8:
			return settings().boundPhone.containsKey(u.uid) ? 1 : 0;
		case 9:
			return settings().boundEmail.containsKey(u.uid) ? 1 : 0;
		case 10:
			try {
				return invited(u).length();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return 0;
	}

	SettingsRoutes settings() {
		return server.area(SettingsRoutes.class);
	}

	PeopleRoutes people() {
		return server.area(PeopleRoutes.class);
	}

	boolean done(User u, Task t) {
		return t.id == 7 ? progress(u, t) == 1 : progress(u, t) >= t.total;
	}

	/** Rewards of the task the user took since the time given. */
	synchronized int count(User u, int taskid, long since) {
		int n = 0;
		for (JSONObject r : rewards)
			if (r.optInt("uid") == u.uid && r.optInt("taskid") == taskid && r.optLong("datetime") >= since)
				n++;
		return n;
	}

	/** The reward is taken: today for a daily task, ever for a one-off task. */
	boolean rewarded(User u, Task t) {
		return count(u, t.id, t.type == DAILY ? today() : 0) > 0;
	}

	synchronized void credit(User u, int taskid, String name, int points) throws Exception {
		u.info.put("integral", u.info.optInt("integral") + points);
		rewards.add(StandInServer.json("uid", u.uid, "taskid", taskid, "name", name, "reward", String.valueOf(points),
				"rewardtype", 1, "datetime", now()));
	}

	/** Takes the task's reward once; the user's points go up by it. */
	synchronized int takeReward(User u, Task t) throws Exception {
		if (rewarded(u, t))
			throw new Fail(ERROR_TASK_REWARD_FINISH, "reward taken");
		if (!done(u, t) || t.id == 1) // the invite reward comes with each friend's code
			throw new Fail(ERROR_TASK_NOT_FINISH, "task not done");
		credit(u, t.id, t.name, t.reward);
		return t.reward;
	}

	int cheapestGift() {
		int min = 0;
		for (int i = 1; i < giftPrices.length; i++)
			if (giftPrices[i] < giftPrices[min])
				min = i;
		return min;
	}

	synchronized Object getTaskPreview(Call c) throws Exception {
		User u = c.user();
		int unfinished = 0, reward = 0;
		for (Task t : tasks) {
			if (t.type == DAILY && !done(u, t))
				unfinished++;
			if (t.id != 1 && done(u, t) && !rewarded(u, t))
				reward += t.reward;
		}
		int integral = u.info.optInt("integral"), gift = cheapestGift();
		int need = Math.max(0, giftPrices[gift] - integral);
		return StandInServer.json("integral", integral, "unfinished", unfinished, "reward", reward, "shopminintegral",
				giftPrices[gift], "minintegralname", giftNames[gift], "needinvitefriends",
				(need + inviteIntegral - 1) / inviteIntegral, "invitecode", inviteCode(u), "officialcode", officialCode,
				"inviteintegral", inviteIntegral, "friendintegral", friendIntegral, "officialintegral", officialIntegral);
	}

	/** Both shapes the app reads: data (FindTaskCenter's TaskBeans) and list (TaskCenter's three groups). */
	synchronized Object taskList(Call c, int type) throws Exception {
		User u = c.user();
		JSONArray data = new JSONArray(), underway = new JSONArray(), finished = new JSONArray(), notreceive = new JSONArray();
		for (Task t : tasks) {
			if (t.type != type)
				continue;
			data.put(StandInServer.json("taskid", t.id, "tasklvl", t.lvl, "taskname", t.name, "subname", t.subname,
					"type", t.type, "total", t.total, "desc", t.desc, "descurl", "", "reward", t.reward + "积分",
					"finishurl", c.root + "Task/reward", "rewardfix", String.valueOf(t.reward), "finished", progress(u, t),
					"taskfinished", rewarded(u, t) ? 1 : 0));
			int state = state(u, t);
			(state == 0 ? notreceive : state == 1 ? underway : finished).put(StandInServer.json("id", t.id, "utid",
					state == 0 ? 0 : utid(u, t), "name", t.name, "category", t.type, "desc", t.desc, "descurl", "",
					"recieveurl", c.root + "Task/receive", "finishurl", c.root + "Task/finish", "reward",
					String.valueOf(t.reward), "rewardurl", c.root + "Task/reward", "starttime", 0, "endtime", 0, "enable", 1,
					"state", state, "lasttime", 0, "rewardtype", 1));
		}
		return StandInServer.json("code", 0, "data", data, "list",
				StandInServer.json("underway", underway, "finished", finished, "notreceive", notreceive));
	}

	/** 0 not taken, 1 under way, 2 done (reward waiting), 3 reward taken. */
	int state(User u, Task t) {
		Set<Integer> r = received.get(u.uid);
		return rewarded(u, t) ? 3 : r == null || !r.contains(t.id) ? 0 : done(u, t) ? 2 : 1;
	}

	static int utid(User u, Task t) {
		return u.uid * 100 + t.id;
	}

	/** The task of a user task id (its taskid parameter), which must be the signed-in user's. */
	Task userTask(Call c, User u) {
		int utid = c.num("taskid");
		if (utid / 100 != u.uid)
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not your task");
		return task(utid % 100);
	}

	JSONObject taskAnswer(int code, String msg, User u, Task t) throws Exception {
		JSONObject a = StandInServer.json("code", code, "data", StandInServer.json("taskid", utid(u, t), "taskstate", state(u, t)));
		if (msg != null)
			a.put("msg", msg);
		return a;
	}

	synchronized Object receiveTask(Call c) throws Exception {
		User u = c.user();
		Task t = task(c.num("taskid"));
		if (!received.containsKey(u.uid))
			received.put(u.uid, new LinkedHashSet<Integer>());
		received.get(u.uid).add(t.id);
		return taskAnswer(0, null, u, t);
	}

	synchronized Object finishTask(Call c) throws Exception {
		User u = c.user();
		Task t = userTask(c, u);
		if (!done(u, t))
			return taskAnswer(ERROR_TASK_NOT_FINISH, "您还没有完成该任务", u, t);
		return taskAnswer(0, null, u, t);
	}

	synchronized Object rewardTask(Call c) throws Exception {
		User u = c.user();
		Task t = userTask(c, u);
		try {
			return taskAnswer(0, "领取成功，获得" + takeReward(u, t) + "积分", u, t);
		} catch (Fail f) {
			return taskAnswer(f.code, f.getMessage(), u, t);
		}
	}

	synchronized Object getTaskReward(Call c) throws Exception {
		User u = c.user();
		int reward = takeReward(u, task(c.num("taskid")));
		return StandInServer.json("integral", u.info.optInt("integral"), "reward", reward);
	}

	synchronized Object getHistoryFinishRewardTaskList(Call c) throws Exception {
		User u = c.user();
		int page = Math.max(1, c.num("page", 1));
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = rewards.size() - 1; i >= 0; i--)
			if (rewards.get(i).optInt("uid") == u.uid)
				mine.add(rewards.get(i));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * 10; i < mine.size() && i < page * 10; i++)
			list.put(mine.get(i));
		return list;
	}

	synchronized Object getUserIntegralCompare(Call c) throws Exception {
		User u = c.user();
		int max = 0, maxUid = 0, today = 0;
		for (int f : server.area(MessageRoutes.class).friendsOf(u.uid)) {
			int i = server.users.get(f).info.optInt("integral");
			if (maxUid == 0 || i > max) {
				max = i;
				maxUid = f;
			}
		}
		for (JSONObject r : rewards)
			if (r.optInt("uid") == u.uid && r.optLong("datetime") >= today())
				today += Integer.parseInt(r.optString("reward"));
		return StandInServer.json("myintegral", u.info.optInt("integral"), "friendmax", max, "frienduid", maxUid, "today", today);
	}

	synchronized Object getActivityInfo(Call c) throws Exception {
		User u = c.user();
		if (c.num("id") != 1)
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such activity");
		JSONObject a = StandInServer.json("id", 1, "name", "邀请好友", "finished", redeemed.containsKey(u.uid) ? 1 : 0,
				"friendintegral", friendIntegral, "inviteintegral", inviteIntegral, "officialcode", officialCode,
				"officialintegral", officialIntegral);
		if (redeemed.containsKey(u.uid))
			a.put("invitecode", redeemed.get(u.uid));
		return a;
	}

	/** Redeems a friend's invite code (both get points) or the official code, once per user. */
	synchronized Object getInviteReward(Call c) throws Exception {
		User u = c.user();
		String code = c.str("code").trim();
		if (code.length() == 0)
			throw new Fail(StandInServer.ERROR_PARAM, "empty code");
		if (redeemed.containsKey(u.uid))
			throw new Fail(ERROR_ACTIVITY_FINISHED, "a code was redeemed already");
		int got;
		if (code.equalsIgnoreCase(officialCode)) {
			code = officialCode;
			got = officialIntegral;
		} else {
			User inviter = null;
			for (User one : server.users.values())
				if (code.equalsIgnoreCase(one.info.optString("disid")))
					inviter = one;
			if (inviter == null)
				throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such code");
			if (inviter == u)
				throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "own code");
			code = inviter.info.optString("disid");
			got = friendIntegral;
			invited(inviter).put(u.uid);
			credit(inviter, 1, task(1).name, inviteIntegral);
		}
		redeemed.put(u.uid, code);
		credit(u, 0, "兑换奖励代码", got);
		int gift = cheapestGift();
		return StandInServer.json("getintegral", got, "needintegral", giftPrices[gift] - u.info.optInt("integral"),
				"shopminintegralname", giftNames[gift]);
	}

	int season(long time) {
		return (int) ((time - seasonStart) / SEASON) + 1;
	}

	/** Score of each user in a season for a daren type: 1 rewards taken, 2 new fans, 3 wealth given. */
	synchronized Map<Integer, Integer> scores(int type, int season) throws Exception {
		List<JSONObject> records = type == 1 ? rewards : gifts;
		if (type == 2) {
			records = new ArrayList<JSONObject>();
			for (Map.Entry<Integer, java.util.LinkedHashMap<Integer, Long>> f : people().follows.entrySet())
				for (Map.Entry<Integer, Long> e : f.getValue().entrySet())
					records.add(StandInServer.json("uid", e.getKey(), "datetime", e.getValue()));
		}
		Map<Integer, Integer> s = new HashMap<Integer, Integer>();
		for (JSONObject r : records) {
			if (season(r.optLong("datetime")) != season)
				continue;
			int uid = r.optInt(type == 3 ? "from" : "uid");
			Integer old = s.get(uid);
			s.put(uid, (old == null ? 0 : old) + (type == 3 ? r.optInt("wealth") : 1));
		}
		return s;
	}

	/** Share of the users that the user's score in the season beats, in percent. */
	String percent(int uid, int type, int season) throws Exception {
		Map<Integer, Integer> s = scores(type, season);
		int mine = s.containsKey(uid) ? s.get(uid) : 0, beaten = 0;
		for (User other : server.users.values())
			if (other.uid != uid && (s.containsKey(other.uid) ? s.get(other.uid) : 0) < mine)
				beaten++;
		return String.valueOf(server.users.size() <= 1 ? 100 : beaten * 100 / (server.users.size() - 1));
	}

	synchronized Object getHistoryTopDarenList(Call c) throws Exception {
		c.user();
		int current = season(now()), from = c.num("season", 0);
		if (from <= 0 || from > current)
			from = current;
		String[] keys = { "active_daren", "fans_daren", "given_daren" };
		JSONArray list = new JSONArray();
		for (int season = from; season >= 1 && season > from - 10; season--) {
			long start = seasonStart + (season - 1) * SEASON;
			JSONObject o = StandInServer.json("season", season, "start_time", start, "end_time", start + SEASON - 1);
			for (int type = 1; type <= 3; type++) {
				int top = 0, best = 0;
				for (Map.Entry<Integer, Integer> e : scores(type, season).entrySet())
					if (e.getValue() > best) {
						best = e.getValue();
						top = e.getKey();
					}
				if (top == 0)
					continue;
				JSONObject info = server.users.get(top).info;
				o.put(keys[type - 1], StandInServer.json("uid", top, "name", info.optString("name"), "headimg",
						info.optString("head_img"), "daren_type", type, "datetime", Math.min(now(), start + SEASON - 1),
						"percent", percent(top, type, season)));
			}
			list.put(o);
		}
		return list;
	}

	synchronized Object getDarenInfo(Call c) throws Exception {
		User me = c.user();
		User d = server.users.get(c.num("uid"));
		if (d == null)
			throw new Fail(StandInServer.ERROR_USER_NOT_EXIST, "no such user");
		int totalGiven = 0, todayGiven = 0;
		JSONArray givenList = new JSONArray();
		for (JSONObject g : gifts) {
			if (g.optInt("from") != d.uid)
				continue;
			totalGiven += g.optInt("wealth");
			if (g.optLong("datetime") >= today()) {
				todayGiven += g.optInt("wealth");
				givenList.put(StandInServer.json("uid", d.uid, "given_uid", g.optInt("to"), "given_uname",
						server.users.get(g.optInt("to")).info.optString("name"), "wealth", g.optInt("wealth"), "datetime",
						g.optLong("datetime")));
			}
		}
		JSONArray mutual = new JSONArray();
		MessageRoutes messages = server.area(MessageRoutes.class);
		for (int f : messages.friendsOf(me.uid))
			if (messages.friendsOf(d.uid).contains(f)) {
				JSONObject i = people().seen(f);
				mutual.put(StandInServer.json("uid", f, "name", i.optString("name"), "sex", i.optInt("sex"), "headimg",
						i.optString("head_img"), "collegename", i.optString("collegename"), "authstudent", i.optInt("authstudent")));
			}
		int todayFans = 0;
		for (Map.Entry<Integer, java.util.LinkedHashMap<Integer, Long>> f : people().follows.entrySet())
			if (f.getValue().containsKey(d.uid) && f.getValue().get(d.uid) >= today())
				todayFans++;
		JSONObject i = people().seen(d.uid);
		int type = c.num("type", 1);
		JSONObject daren = StandInServer.json("college_name", i.optString("collegename"), "sex", i.optInt("sex"), "age",
				i.optInt("age"), "wealth", i.optInt("wealth"), "total_given", totalGiven, "today_given", todayGiven,
				"total_fans", people().fansOf(d.uid).size(), "today_fans", todayFans, "relationship",
				people().followsOf(me.uid).containsKey(d.uid) ? 1 : 0, "percent",
				percent(d.uid, type, c.num("season", season(now()))), "latest_state", "", "fom", i.optString("fom"),
				"images", new JSONArray(), "given_list", givenList, "mutual_friends", mutual);
		return StandInServer.json("daren", daren, "my_wealth", me.info.optInt("wealth"));
	}

	/** Moves wealth from the signed-in user to another, once a day for the same receiver. */
	synchronized Object giveWealth(Call c) throws Exception {
		User me = c.user();
		User to = server.users.get(c.num("uid"));
		int wealth = c.num("wealth");
		if (to == null)
			throw new Fail(StandInServer.ERROR_USER_NOT_EXIST, "no such user");
		if (to == me)
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "to oneself");
		if (wealth <= 0)
			throw new Fail(ERROR_WEALTH_ZERO, "nothing to give");
		if (me.info.optInt("wealth") < wealth)
			throw new Fail(ERROR_WEALTH_NOT_ENOUGH, "not enough wealth");
		for (JSONObject g : gifts)
			if (g.optInt("from") == me.uid && g.optInt("to") == to.uid && g.optLong("datetime") >= today())
				throw new Fail(ERROR_WEALTH_GIVEN_TODAY, "given today");
		me.info.put("wealth", me.info.optInt("wealth") - wealth);
		to.info.put("wealth", to.info.optInt("wealth") + wealth);
		gifts.add(StandInServer.json("from", me.uid, "to", to.uid, "wealth", wealth, "datetime", now()));
		return StandInServer.json("wealth", me.info.optInt("wealth"));
	}

	synchronized Object getResumePicture(Call c) throws Exception {
		List<String> pictures = resumePictures.get(c.user().uid);
		if (pictures == null || pictures.isEmpty())
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no resume pictures");
		return StandInServer.json("code", 0, "images", String.join(",", pictures));
	}

	/** The student card sent for verification (SettingsRoutes), served under card/ where the app looks for it. */
	synchronized Object getStudentCardPicture(Call c) throws Exception {
		SettingsRoutes.Card card = settings().cards.get(c.user().uid);
		if (card == null)
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no student card");
		String name = card.image.substring(card.image.lastIndexOf('/') + 1);
		server.images.put("card/" + name, server.images.get(card.image));
		return StandInServer.json("code", 0, "card", StandInServer.json("img", name));
	}

	// ---- the web pages ----

	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
				+ "</body></html>";
	}

	User pageUser(Call c) {
		User u = server.users.get(c.num("uid"));
		if (u == null)
			throw new Fail(StandInServer.ERROR_USER_NOT_EXIST, "no such user");
		return u;
	}

	synchronized Object mallPage(Call c) throws Exception {
		User u = pageUser(c);
		StringBuilder b = new StringBuilder("<p>我的积分：" + u.info.optInt("integral") + "</p><ul>");
		for (int i = 0; i < giftNames.length; i++)
			b.append("<li>").append(giftNames[i]).append(" ").append(giftPrices[i]).append("积分 <a href=\"exchange?uid=")
					.append(u.uid).append("&gift=").append(i).append("\">兑换</a></li>");
		return page("积分商城", b.append("</ul>").toString());
	}

	synchronized Object exchangeListPage(Call c) throws Exception {
		User u = pageUser(c);
		StringBuilder b = new StringBuilder("<ul>");
		for (JSONObject e : exchanges)
			if (e.optInt("uid") == u.uid)
				b.append("<li>").append(e.optString("gift")).append(" -").append(e.optInt("price")).append("积分</li>");
		return page("兑换记录", b.append("</ul>").toString());
	}

	/** Buys a gift of the mall with the user's points. */
	synchronized Object exchangePage(Call c) throws Exception {
		User u = pageUser(c);
		int gift = c.num("gift");
		if (gift < 0 || gift >= giftNames.length)
			throw new Fail(StandInServer.ERROR_PARAM, "no such gift");
		if (u.info.optInt("integral") < giftPrices[gift])
			return page("积分商城", "<p>积分不够，还差" + (giftPrices[gift] - u.info.optInt("integral")) + "积分</p>");
		u.info.put("integral", u.info.optInt("integral") - giftPrices[gift]);
		exchanges.add(StandInServer.json("uid", u.uid, "gift", giftNames[gift], "price", giftPrices[gift], "datetime", now()));
		return page("积分商城", "<p>已兑换" + giftNames[gift] + "，剩余" + u.info.optInt("integral") + "积分</p>");
	}

	/** The part-time jobs this server lists: title, pay, place. */
	public final String[][] jobs = { { "图书馆整理员", "15元/小时", "校图书馆" }, { "家教(初中数学)", "60元/次", "城区" },
			{ "展会引导员", "120元/天", "会展中心" } };

	Object jobsPage(Call c) {
		StringBuilder b = new StringBuilder("<ul>");
		for (int i = 0; i < jobs.length; i++)
			b.append("<li><a href=\"detail?id=").append(i).append("\">").append(jobs[i][0]).append("</a> ").append(jobs[i][1])
					.append("</li>");
		return page("兼职", b.append("</ul>").toString());
	}

	/** A job's page; its script keeps the visit in the app's browsing history. */
	Object jobPage(Call c) {
		int id = c.num("id");
		if (id < 0 || id >= jobs.length)
			throw new Fail(StandInServer.ERROR_PARAM, "no such job");
		return page(jobs[id][0], "<p>" + jobs[id][1] + "，" + jobs[id][2] + "</p>"
				+ "<script>if(window.webutil)webutil.addHistory(document.title,location.href);</script>");
	}

	/** The resume form; a field is edited in the app's input box (webdialog), which calls setText back. */
	Object resumePage(Call c) {
		StringBuilder b = new StringBuilder("<script>function setText(id,t){document.getElementById(id).innerHTML=t;}</script>");
		String[][] fields = { { "name", "姓名" }, { "intro", "自我介绍" } };
		for (String[] f : fields)
			b.append("<p>").append(f[1]).append("：<span id=\"").append(f[0]).append("\"></span> <a href=\"javascript:webdialog.open('")
					.append(f[1]).append("',document.getElementById('").append(f[0]).append("').innerHTML,20,'").append(f[0])
					.append("')\">编辑</a></p>");
		return page("我的简历", b.toString());
	}
}
