/*
 * Stand-in server routes for settings, verification and appeals (see StandInServer): changing the
 * password, binding a phone or an email with a code (printed to the server's log instead of sent),
 * the student card sent for review, and the appeals of users who may not sign in.
 */
package standin;

import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInServer.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class SettingsRoutes {
	public static final int ERROR_OLD_PASSWD_INVALID = 1018;
	public static final int ERROR_NEW_PASSWD_INVALID = 1019;
	public static final int ERROR_EMAIL_REGISTERED = 1025;
	public static final int ERROR_NOT_AN_EMAIL_ADDR = 1031;
	public static final int ERROR_PHONE_AUTHED = 1036;
	/** Student card states (AuthAndConnectActivity, StudentCredentials): none, passed, in review, refused. */
	public static final int CARD_NONE = 0, CARD_PASSED = 1, CARD_REVIEW = 2, CARD_REFUSED = 3;

	/** A phone or email being bound: the code issued for it and the user who asked. */
	public static class Binding {
		public final int uid;
		public final String code;

		Binding(int uid, String code) {
			this.uid = uid;
			this.code = code;
		}
	}

	/** A student card sent for review. */
	public static class Card {
		public int status = CARD_REVIEW;
		public String image;
		public long dateline;
		public String message = "";
	}

	public static class Appeal {
		public final int uid;
		public final String contact, info;
		public final long dateline = System.currentTimeMillis() / 1000;

		Appeal(int uid, String contact, String info) {
			this.uid = uid;
			this.contact = contact;
			this.info = info;
		}
	}

	/** Phones and emails being bound, by number or address. */
	public final Map<String, Binding> phoneCodes = new HashMap<String, Binding>();
	public final Map<String, Binding> emailCodes = new HashMap<String, Binding>();
	/** Users' bound (verified) phone and email, by uid. */
	public final Map<Integer, String> boundPhone = new HashMap<Integer, String>();
	public final Map<Integer, String> boundEmail = new HashMap<Integer, String>();
	/** Each user's student card, by uid. */
	public final Map<Integer, Card> cards = new HashMap<Integer, Card>();
	public final List<Appeal> appeals = new ArrayList<Appeal>();
	private final Random random = new Random();

	final StandInServer server;

	SettingsRoutes(StandInServer server) {
		this.server = server;
		server.route("UpdataPassword", this::updataPassword);
		server.route("AuthAndConnect", this::authAndConnect);
		server.route("getBindCaptcha", this::getBindCaptcha);
		server.route("checkBindCaptcha", this::checkBindCaptcha);
		server.route("emailCre", this::emailCre);
		server.route("emailCreCaptcha", this::emailCreCaptcha);
		server.route("getStudentCredent", this::getStudentCredent);
		server.route("addStudentCredent", this::addStudentCredent);
		server.route("appeal", this::appeal);
	}

	synchronized Object updataPassword(Call c) throws Exception {
		User u = c.user();
		if (!u.passwd.equals(c.str("oldpasswd")))
			throw new Fail(ERROR_OLD_PASSWD_INVALID, "wrong old password");
		if (c.str("newpasswd").length() == 0)
			throw new Fail(ERROR_NEW_PASSWD_INVALID, "no new password");
		u.passwd = c.str("newpasswd");
		return null;
	}

	synchronized Object authAndConnect(Call c) throws Exception {
		User u = c.user();
		Card card = cards.get(u.uid);
		return StandInServer.json("authstudent", String.valueOf(card == null ? CARD_NONE : card.status), "authphone",
				boundPhone.containsKey(u.uid) ? "1" : "0", "authemail", boundEmail.containsKey(u.uid) ? "1" : "0");
	}

	/** A new code for the number or address, printed to the log. */
	private void issue(Map<String, Binding> codes, User u, String key) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(key, new Binding(u.uid, code));
		server.say("binding code for " + key + ": " + code);
	}

	/** The code must be the one issued to this user for the key; it is used up. */
	private void check(Map<String, Binding> codes, User u, String key, String captcha) {
		Binding b = codes.get(key);
		if (b == null || b.uid != u.uid || !b.code.equals(captcha.trim()))
			throw new Fail(StandInServer.ERROR_CAPTCHA, "wrong code");
		codes.remove(key);
	}

	synchronized Object getBindCaptcha(Call c) throws Exception {
		User u = c.user();
		String phone = RegisterRoutes.phone(c, "phone");
		if (phone.equals(boundPhone.get(u.uid)))
			throw new Fail(ERROR_PHONE_AUTHED, "this number is bound already");
		for (User other : server.users.values())
			if (other != u && (phone.equals(other.info.optString("acct")) || phone.equals(boundPhone.get(other.uid))))
				throw new Fail(StandInServer.ERROR_USER_EXIST, "number of another user");
		issue(phoneCodes, u, phone);
		return null;
	}

	synchronized Object checkBindCaptcha(Call c) throws Exception {
		User u = c.user();
		String phone = c.str("phone").trim();
		check(phoneCodes, u, phone, c.str("captcha"));
		boundPhone.put(u.uid, phone);
		u.info.put("phone", phone);
		return null;
	}

	synchronized Object emailCre(Call c) throws Exception {
		User u = c.user();
		String email = c.str("email").trim();
		if (!email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$"))
			throw new Fail(ERROR_NOT_AN_EMAIL_ADDR, "not an email address");
		for (Map.Entry<Integer, String> e : boundEmail.entrySet())
			if (e.getKey() != u.uid && email.equalsIgnoreCase(e.getValue()))
				throw new Fail(ERROR_EMAIL_REGISTERED, "address of another user");
		issue(emailCodes, u, email);
		return null;
	}

	synchronized Object emailCreCaptcha(Call c) throws Exception {
		User u = c.user();
		String email = c.str("email").trim();
		check(emailCodes, u, email, c.str("captcha"));
		boundEmail.put(u.uid, email);
		u.info.put("email", email);
		return null;
	}

	/** Answers with code 1 and the card's fields beside it, as StudentCredentials reads them. */
	synchronized Object getStudentCredent(Call c) throws Exception {
		User u = c.user();
		Card card = cards.get(u.uid);
		JSONObject answer = StandInServer.json("code", 1, "status", card == null ? CARD_NONE : card.status);
		if (card != null) {
			// the app drops the first 11 characters of imagelink (the server's folder) before loading it
			answer.put("imagelink", "credential:" + c.root + "App/image/" + card.image).put("dateline", card.dateline)
					.put("message", card.message);
		}
		return answer;
	}

	/** Keeps the card's picture; the card waits for review. */
	synchronized Object addStudentCredent(Call c) throws Exception {
		User u = c.user();
		if (c.files.isEmpty())
			throw new Fail(StandInServer.ERROR_PARAM, "no picture");
		Card card = new Card();
		card.image = server.store("credent", c.files.values().iterator().next());
		card.dateline = System.currentTimeMillis() / 1000;
		cards.put(u.uid, card);
		return StandInServer.json("code", 1);
	}

	/** An appeal needs no session: the user may be one who is not allowed to sign in. */
	synchronized Object appeal(Call c) throws Exception {
		String contact = c.str("contact").trim(), info = c.str("info").trim();
		if (contact.length() == 0 || info.length() == 0 || info.length() > 1024)
			throw new Fail(StandInServer.ERROR_PARAM, "contact and appeal needed");
		User u = c.sessionUser();
		appeals.add(new Appeal(u == null ? 0 : u.uid, contact, info));
		server.say("appeal from " + contact + ": " + info);
		return null;
	}
}
