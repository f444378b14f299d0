/*
 * Stand-in for the app's server (the PHP service that the app calls under MyApplication.webroot).
 * Plain Java on the JDK's com.sun.net.httpserver, everything kept in memory. Each API call of
 * com.caldara.web.IsSyncApi arrives at <root>/App/Api/<name> and is answered in the JSON shapes
 * that the app's parsers read: {"code":0,"data":...} on success, {"code":<ErrorCode>,"msg":...}
 * otherwise. A session is the PHPSESSID cookie set at login. Uploaded files are kept and served
 * back under <root>/App/image/. Codes that a real server would send by SMS or mail are printed to
 * this server's log instead.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.args=8090
 * then run the app with -Dcaldara.server=http://127.0.0.1:8090/ischool/
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	/** An API call: the request's parameters and files, and the signed-in user if any. */
	public interface Route {
		Object handle(Call call) throws Exception;
	}

	/** Ends a call with an error code (the app's ErrorCode values). */
	public static class Fail extends RuntimeException {
		public final int code;

		public Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public static final int ERROR_AUTHENTICATION_FAILED = 900;
	public static final int ERROR_PARAM = 1000;
	public static final int ERROR_KEY_INVALID = 1001;
	public static final int ERROR_USER_NOT_EXIST = 1002;
	public static final int ERROR_USER_EXIST = 1003;
	public static final int ERROR_DATA_NOT_FOUND = 1014;
	public static final int ERROR_CAPTCHA = 1016;
	public static final int ERROR_PERMISION_DENEY = 1010;

	public static class User {
		public final int uid;
		public String passwd;
		/** The fields of ISUser.Json2DBUser, and whatever else the areas keep per user. */
		public final JSONObject info = new JSONObject();

		User(int uid) {
			this.uid = uid;
		}
	}

	public static class Upload {
		public final String filename;
		public final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	public class Call {
		public final Map<String, String> params;
		public final Map<String, Upload> files;
		/** The address the app reached this server at, e.g. http://127.0.0.1:8090/ischool/ */
		public final String root;
		final String session;
		String newSession;

		Call(Map<String, String> params, Map<String, Upload> files, String session, String root) {
			this.params = params;
			this.files = files;
			this.session = session;
			this.root = root;
		}

		public String str(String name) {
			String v = params.get(name);
			if (v == null)
				throw new Fail(ERROR_PARAM, "missing " + name);
			return v;
		}

		public String str(String name, String dflt) {
			String v = params.get(name);
			return v == null ? dflt : v;
		}

		public int num(String name) {
			try {
				return Integer.parseInt(str(name).trim());
			} catch (NumberFormatException e) {
				throw new Fail(ERROR_PARAM, "bad " + name);
			}
		}

		public int num(String name, int dflt) {
			String v = params.get(name);
			return v == null || v.trim().length() == 0 ? dflt : num(name);
		}

		/** The signed-in user, or the call fails with ERROR_AUTHENTICATION_FAILED. */
		public User user() {
			User u = sessionUser();
			if (u == null)
				throw new Fail(ERROR_AUTHENTICATION_FAILED, "not signed in");
			return u;
		}

		public User sessionUser() {
			Integer uid = sessions.get(newSession != null ? newSession : session);
			return uid == null ? null : users.get(uid);
		}

		/** Starts a session for the user; the answer sets its PHPSESSID cookie. */
		public void signIn(User u) {
			newSession = UUID.randomUUID().toString().replace("-", "");
			sessions.put(newSession, u.uid);
		}
	}

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** Stored uploads by the name they are served under (below App/image/). */
	public final Map<String, Upload> images = new HashMap<String, Upload>();
	public final List<String> log = new ArrayList<String>();
	final Map<String, Route> routes = new HashMap<String, Route>();
	final List<Object> areas = new ArrayList<Object>();
	private HttpServer http;
	private int nextUid = 10001;
	private int nextFile = 1;

	public StandInServer() {
		reset();
	}

	/** Forgets everything that was stored, as a freshly started server. */
	public synchronized void reset() {
		users.clear();
		sessions.clear();
		images.clear();
		log.clear();
		routes.clear();
		areas.clear();
		nextUid = 10001;
		nextFile = 1;
		// Each area of the app has its own set of routes in this package; a set registers its
		// routes in its constructor.
		try {
			areas.addAll(java.util.Arrays.asList(new AccountRoutes(this), new RegisterRoutes(this), new TimetableRoutes(this),
					new GossipRoutes(this), new PictureRoutes(this), new SparksRoutes(this), new MessageRoutes(this),
					new PeopleRoutes(this), new DiscoveryRoutes(this), new SettingsRoutes(this)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void route(String name, Route r) {
		routes.put(name, r);
	}

	/** The area's route set of the given type. */
	@SuppressWarnings("unchecked")
	public <T> T area(Class<T> type) {
		for (Object a : areas)
			if (type.isInstance(a))
				return (T) a;
		return null;
	}

	public synchronized User newUser() {
		User u = new User(nextUid++);
		users.put(u.uid, u);
		return u;
	}

	public User userByAcct(String acct) {
		for (User u : users.values())
			if (acct.equals(u.info.optString("acct")))
				return u;
		return null;
	}

	/** Keeps an uploaded file and returns the path (relative to App/image/) it is served at. */
	public synchronized String store(String folder, Upload file) {
		String ext = file.filename.lastIndexOf('.') >= 0 ? file.filename.substring(file.filename.lastIndexOf('.')) : "";
		String name = folder + "/" + (nextFile++) + ext;
		images.put(name, file);
		return name;
	}

	public synchronized void say(String line) {
		log.add(line);
		System.out.println("[stand-in server] " + line);
	}

	public StandInServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		say("listening on http://127.0.0.1:" + getPort() + "/ischool/");
		return this;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/ischool/App/image/")) {
				Upload f = images.get(path.substring("/ischool/App/image/".length()));
				if (f == null) {
					reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
				} else {
					reply(ex, 200, "application/octet-stream", f.data, null);
				}
				return;
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, Upload> files = new LinkedHashMap<String, Upload>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
			}
			Call call = new Call(params, files, cookie(ex), "http://" + ex.getRequestHeaders().getFirst("Host") + "/ischool/");
			String api = path.startsWith("/ischool/App/Api/") ? path.substring("/ischool/App/Api/".length()) : path.substring(Math.min(path.length(), "/ischool/".length()));
			Route r = routes.get(api);
			JSONObject answer = new JSONObject();
			if (r == null) {
				reply(ex, 404, "text/plain", ("no route " + api).getBytes(StandardCharsets.UTF_8), null);
				return;
			}
			try {
				Object data = r.handle(call);
				if (data instanceof String && ((String) data).startsWith("<")) {
					reply(ex, 200, "text/html; charset=utf-8", ((String) data).getBytes(StandardCharsets.UTF_8), call.newSession);
					return;
				}
				if (data instanceof JSONObject && ((JSONObject) data).has("code")) {
					answer = (JSONObject) data;
				} else {
					answer.put("code", 0);
					if (data != null)
						answer.put("data", data);
				}
			} catch (Fail f) {
				answer.put("code", f.code);
				answer.put("msg", f.getMessage());
			}
			say(api + " " + params.keySet() + " -> " + answer.optInt("code"));
			reply(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8), call.newSession);
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
		}
	}

	private String cookie(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null)
			for (String line : cookies)
				for (String c : line.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("PHPSESSID"))
						return kv[1];
				}
		return null;
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] data, String session) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (session != null)
			ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; path=/");
		ex.sendResponseHeaders(status, data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.length() == 0)
			return;
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].length() > 0)
				into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Upload> files) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length + 2;
			int next = indexOf(body, sep, start);
			if (next < 0 || start >= body.length)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			if (filename != null)
				files.put(name, new Upload(filename, content));
			else if (name != null)
				params.put(name, new String(content, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0)
			i = head.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (data[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}

	public static void main(String[] args) throws Exception {
		new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		Thread.currentThread().join();
	}

	static JSONObject json(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}
}
