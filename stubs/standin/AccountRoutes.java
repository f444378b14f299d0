/*
 * Stand-in server routes for accounts: sign-in, the session check, the location report and the
 * version check (see StandInServer).
 */
package standin;

import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInServer.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountRoutes {
	/** The newest app version this server offers, and the package it serves for it. */
	public String latestVersion = "1.0";
	public byte[] latestPackage = "stand-in package".getBytes();

	final StandInServer server;

	AccountRoutes(final StandInServer server) {
		this.server = server;
		server.route("login", this::login);
		server.route("relogin", this::relogin);
		server.route("reportLocation", this::reportLocation);
		server.route("checkVersion", this::checkVersion);
	}

	/** A new account with the profile fields the app's user table keeps. */
	public User register(String acct, String passwd) throws Exception {
		User u = server.newUser();
		u.passwd = passwd;
		JSONObject i = u.info;
		i.put("uid", u.uid).put("name", "").put("vip", 0).put("acct", acct).put("email", "").put("college", 0)
				.put("faculty", 0).put("major", 0).put("entrance", "").put("graduate", "").put("sex", 0)
				.put("sexuality", 0).put("brithday", "").put("phone", acct).put("addr", "")
				.put("regtime", String.valueOf(System.currentTimeMillis() / 1000)).put("last_login", "")
				.put("head_img", "").put("fom", "").put("token", "").put("disid", "").put("isdel", 0);
		return u;
	}

	/** The user's term and class-time settings in the shape DBSettings.Json2DBSetting reads. */
	public JSONObject settings(User u) throws Exception {
		JSONObject s = u.info.optJSONObject("settings");
		if (s == null) {
			s = StandInServer.json("uid", u.uid, "term", "", "coursetime", TimetableRoutes.defaultCourseTime(), "acceptcall", 0, "acceptfriend", 0);
			u.info.put("settings", s);
		}
		return s;
	}

	private JSONObject signedIn(Call c, User u) throws Exception {
		if (u.info.optInt("isdel") != 0)
			throw new Fail(1041, "user is deleted");
		c.signIn(u);
		// The first sign-in of a day earns one point of wealth.
		String today = String.valueOf(System.currentTimeMillis() / 86400000L);
		int add = today.equals(u.info.optString("wealth_day")) ? 0 : 1;
		u.info.put("wealth_day", today).put("wealth", u.info.optInt("wealth") + add);
		u.info.put("last_login", String.valueOf(System.currentTimeMillis() / 1000));
		JSONObject info = server.area(PeopleRoutes.class).seen(u.uid);
		info.remove("settings");
		return StandInServer.json("userinfo", info, "wealth_add", add, "settings", settings(u));
	}

	Object login(Call c) throws Exception {
		User u = server.userByAcct(c.str("acct"));
		if (u == null)
			throw new Fail(StandInServer.ERROR_USER_NOT_EXIST, "no such account");
		if (!u.passwd.equals(c.str("passwd")))
			throw new Fail(StandInServer.ERROR_KEY_INVALID, "wrong password");
		return signedIn(c, u);
	}

	/** Keeps the session, or opens a new one with the account and password the app kept. */
	Object relogin(Call c) throws Exception {
		User u = c.sessionUser();
		if (u == null) {
			u = server.userByAcct(c.str("acct", ""));
			if (u == null || !u.passwd.equals(c.str("passwd", "")))
				throw new Fail(StandInServer.ERROR_AUTHENTICATION_FAILED, "not signed in");
		}
		return signedIn(c, u);
	}

	Object reportLocation(Call c) throws Exception {
		User u = c.user();
		u.info.put("lng", Double.parseDouble(c.str("lng"))).put("lat", Double.parseDouble(c.str("lat")))
				.put("location_addr", c.str("addr", "")).put("location_time", System.currentTimeMillis() / 1000);
		return null;
	}

	/** Answers data only when this server offers a newer version than the app's. */
	Object checkVersion(Call c) throws Exception {
		String v = c.str("version");
		if (compare(latestVersion, v) <= 0)
			return null;
		server.images.put("apk/" + latestVersion + ".apk", new StandInServer.Upload(latestVersion + ".apk", latestPackage));
		return StandInServer.json("version", latestVersion, "desc", "新版本 " + latestVersion, "download",
				c.root + "App/image/apk/" + latestVersion + ".apk", "datetime", "", "size", latestPackage.length);
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}
}
