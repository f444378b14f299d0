/*
 * Stand-in server routes for registering by phone and recovering a password (see StandInServer):
 * verification codes are issued here and printed to the server's log instead of sent by SMS; the
 * account is created with AccountRoutes.register and signed in as by the login route. Also the
 * profile steps of registration (name, sex, birthday, head picture, college) and invite codes.
 */
package standin;

import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInServer.Upload;
import standin.StandInServer.User;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

public class RegisterRoutes {
	public static final int ERROR_NOT_A_PHONE_NUM = 1015;
	public static final int ERROR_COLLEGE_NOT_FOUND = 1022;

	/** The code last issued for registering each phone number. */
	public final Map<String, String> registerCodes = new HashMap<String, String>();
	/** The code last issued for recovering the password of each phone number. */
	public final Map<String, String> backCodes = new HashMap<String, String>();
	/** The invite code each device was used for, by device id: a device can take one. */
	public final Map<String, String> invitedDevices = new HashMap<String, String>();
	private final Random random = new Random();

	final StandInServer server;

	RegisterRoutes(StandInServer server) {
		this.server = server;
		server.route("phoneRegister", this::phoneRegister);
		server.route("phoneRegisterCaptcha", this::phoneRegisterCaptcha);
		server.route("setUserBasicfInfo", this::setUserBasicfInfo);
		server.route("setHeadImage", this::setHeadImage);
		server.route("setCollegeInfo", this::setCollegeInfo);
		server.route("UploadInviteCode", this::uploadInviteCode);
		server.route("getbackpasswdCaptcha", this::getbackpasswdCaptcha);
		server.route("sitenewpasswd", this::sitenewpasswd);
	}

	/** A new six-digit code for the key, kept in codes and printed to the log. */
	synchronized String issue(Map<String, String> codes, String key, String what) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(key, code);
		server.say(what + " code for " + key + ": " + code);
		return code;
	}

	/** The code must be the one issued for the key; it is used up. */
	synchronized void check(Map<String, String> codes, String key, String captcha) {
		String code = codes.get(key);
		if (code == null || !code.equals(captcha.trim()))
			throw new Fail(StandInServer.ERROR_CAPTCHA, "wrong code");
		codes.remove(key);
	}

	static String phone(Call c, String name) {
		String phone = c.str(name).trim();
		if (!phone.matches("1\\d{10}"))
			throw new Fail(ERROR_NOT_A_PHONE_NUM, "not a phone number");
		return phone;
	}

	Object phoneRegister(Call c) throws Exception {
		String acct = phone(c, "acct");
		if (server.userByAcct(acct) != null)
			throw new Fail(StandInServer.ERROR_USER_EXIST, "already registered");
		issue(registerCodes, acct, "register");
		return null;
	}

	/** Creates the account when the code is right and answers as the login route does. */
	Object phoneRegisterCaptcha(Call c) throws Exception {
		String acct = phone(c, "acct");
		if (server.userByAcct(acct) != null)
			throw new Fail(StandInServer.ERROR_USER_EXIST, "already registered");
		if (c.str("passwd").length() == 0)
			throw new Fail(StandInServer.ERROR_PARAM, "no password");
		check(registerCodes, acct, c.str("captcha"));
		User u = server.area(AccountRoutes.class).register(acct, c.str("passwd"));
		// the user's own invite code, which others type when they register
		u.info.put("disid", Integer.toString(u.uid, 36).toUpperCase());
		return server.routes.get("login").handle(c);
	}

	Object setUserBasicfInfo(Call c) throws Exception {
		User u = c.user();
		String name = c.str("name").trim();
		int sex = c.num("sex");
		if (name.length() == 0 || (sex != 1 && sex != 2))
			throw new Fail(StandInServer.ERROR_PARAM, "name and sex needed");
		u.info.put("name", name).put("sex", sex).put("brithday", c.str("brithday", ""));
		return null;
	}

	/** Keeps the picture and answers its path beside the code. */
	Object setHeadImage(Call c) throws Exception {
		User u = c.user();
		if (c.num("uid", u.uid) != u.uid)
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not your head");
		Upload f = c.files.get("head_img");
		if (f == null || f.data.length == 0)
			throw new Fail(StandInServer.ERROR_PARAM, "no picture");
		String path = server.store("head", f);
		u.info.put("head_img", path);
		return StandInServer.json("code", 0, "head_img", path);
	}

	/** Keeps the user's college and answers the user's term settings. */
	Object setCollegeInfo(Call c) throws Exception {
		User u = c.user();
		if (c.num("uid", u.uid) != u.uid)
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "not your profile");
		int college = c.num("college");
		if (college <= 0)
			throw new Fail(ERROR_COLLEGE_NOT_FOUND, "no college");
		u.info.put("college", college).put("faculty", c.num("faculty", 0)).put("major", c.num("major", 0))
				.put("entrance", String.valueOf(c.num("entrance", 0)));
		return server.area(AccountRoutes.class).settings(u);
	}

	/** The inviter (whose disid is the code) gets the new user in its "invited" list. */
	Object uploadInviteCode(Call c) throws Exception {
		User u = c.user();
		String code = c.str("code").trim();
		User inviter = null;
		for (User one : server.users.values())
			if (one != u && code.equalsIgnoreCase(one.info.optString("disid")))
				inviter = one;
		if (inviter == null)
			throw new Fail(StandInServer.ERROR_DATA_NOT_FOUND, "no such invite code");
		String device = c.str("deviceid", "");
		if (device.length() > 0 && invitedDevices.containsKey(device))
			throw new Fail(StandInServer.ERROR_PERMISION_DENEY, "this device was invited already");
		invitedDevices.put(device, code);
		JSONArray invited = inviter.info.optJSONArray("invited");
		if (invited == null)
			inviter.info.put("invited", invited = new JSONArray());
		invited.put(u.uid);
		return null;
	}

	Object getbackpasswdCaptcha(Call c) throws Exception {
		String phone = phone(c, "phone");
		if (server.userByAcct(phone) == null)
			throw new Fail(StandInServer.ERROR_USER_NOT_EXIST, "not registered");
		issue(backCodes, phone, "password");
		return null;
	}

	Object sitenewpasswd(Call c) throws Exception {
		String acct = c.str("acct").trim();
		User u = server.userByAcct(acct);
		if (u == null)
			throw new Fail(StandInServer.ERROR_USER_NOT_EXIST, "not registered");
		check(backCodes, acct, c.str("captcha"));
		u.passwd = c.str("passwd");
		return null;
	}
}
