/*
 * Stand-in server routes for messages and friends (see StandInServer): each user's inbox of chat,
 * topic and system messages, which the app fetches once, and the friend lists.
 */
package standin;

import standin.StandInServer.Call;
import standin.StandInServer.User;

import java.util.ArrayList;
import java.util.HashMap;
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
	private int nextMsgid = 1;

	final StandInServer server;

	MessageRoutes(StandInServer server) {
		this.server = server;
		server.route("getUnreadMessage", this::getUnreadMessage);
		server.route("getFriendsList", this::getFriendsList);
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
			JSONObject f = server.users.get(fuid).info;
			list.put(StandInServer.json("uid", u.uid, "fuid", fuid, "name", f.optString("name"), "acct", f.optString("acct"),
					"email", f.optString("email"), "age", f.optInt("age"), "brithday", f.optString("brithday"), "fgroup", "",
					"sex", f.optInt("sex"), "college", f.optInt("college"), "faculty", f.optInt("faculty"),
					"major", f.optInt("major"), "fom", f.optString("fom"), "phone", f.optString("phone"),
					"head_img", f.optString("head_img"), "entrance", f.optInt("entrance", 0)));
		}
		return list;
	}
}
