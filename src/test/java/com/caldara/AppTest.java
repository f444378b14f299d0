/*
 * Shared base for the Robolectric tests. One StandInServer, started once per JVM on the port of
 * the caldara.server property, serves the app. Before every test, freshApp clears the server,
 * wipes the app's static state and installs the database. The helpers start activities, follow the
 * intents they start, type, click and wait, and each idles the main looper so posted work runs.
 * signIn chains them to go through the login screen, and account creates a registered user on the
 * server.
 */
package com.caldara;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldara.db.DatabaseApi;
import com.caldara.db.ISUser;
import com.caldara.util.UserInfoManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Base of the tests: the app runs under Robolectric against the stand-in server, which runs in
 * this process at the address of the setting caldara.server (the build picks a free port).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Shared by every test class in the JVM; the static block below starts it once, when this
	 * class loads.
	 */
	protected static final StandInServer server = new StandInServer();

	static {
		// The build sets caldara.server to a free port on this machine before the app loads.
		try {
			// URI.getPort gives -1 when the property has no port, and a missing property makes
			// URI.create throw; either failure during class loading stops every test.
			server.start(java.net.URI.create(System.getProperty("caldara.server")).getPort());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Before
	public void freshApp() throws Exception {
		// Order matters: the server forgets earlier users first, then the statics are nulled, so
		// the getUserInfoInstance and getDataBaseApi calls below run against empty fields.
		server.reset();
		resetStatics();
		UserInfoManager.getUserInfoInstance(RuntimeEnvironment.getApplication());
		// One-element array because the anonymous listener can only write through an effectively
		// final variable; the wait below reads it.
		final boolean[] installed = new boolean[1];
		DatabaseApi db = DatabaseApi.getDataBaseApi(RuntimeEnvironment.getApplication());
		db.setOnDBInstalledListener(new com.caldara.db.DatabaseAccess.OnDBInstalledListener() {
			public void OnDBInstalled() {
				installed[0] = true;
			}

			public void onInstallProgressUpdate(int total, int readCount) {
			}
		});
		// Installing may finish on another thread, so waitUntil keeps idling the looper until the
		// listener sets the flag, or fails after ten seconds.
		db.InstallDatabase();
		waitUntil(() -> installed[0]);
	}

	/**
	 * The app keeps its signed-in user, database, session cookie and counters in static fields,
	 * which outlive a test in this process; each test starts from a freshly started app.
	 */
	static void resetStatics() throws Exception {
		// Each pair is a class name and a static field that reflection sets to null; if a field is
		// renamed, getDeclaredField throws NoSuchFieldException and every test fails in setup.
		String[][] fields = { { "com.caldara.db.DatabaseApi", "dbApi" }, { "com.caldara.db.DatabaseAccess", "mDbHelper" },
				{ "com.caldara.util.UserInfoManager", "gUser" }, { "com.caldara.util.UserInfoManager", "termSetting" },
				{ "com.caldara.util.network.QHttpClient", "cookie_saved" } };
		for (String[] f : fields) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		MyApplication.chatMsgUnreadCnt = 0;
		MyApplication.gossipMsgUnreadCnt = 0;
		MyApplication.sysMsgUnreadCnt = 0;
		MyApplication.newThingCount = 0;
		MyApplication.lastLogin = 0;
		MyApplication.uploadItemList.clear();
		// These BaseActivity maps are emptied in place, so the map objects themselves are kept.
		for (String map : new String[] { "activityGroup", "activitys" }) {
			Field field = com.caldara.activity.BaseActivity.class.getDeclaredField(map);
			field.setAccessible(true);
			((Map<?, ?>) field.get(null)).clear();
		}
		// Nulls every static field whose type is MessageRecieveManager itself, whatever the
		// field's name.
		for (Field field : com.caldara.util.MessageRecieveManager.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == com.caldara.util.MessageRecieveManager.class) {
				field.setAccessible(true);
				field.set(null, null);
			}
		}
	}

	/** Runs the main looper and lets background work go on until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		// The deadline is ten seconds; the condition is checked right after each idle, so a
		// condition that already holds returns without sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			try {
				// A short pause between polls lets background threads make progress.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup drives the activity through create, start, post-create, resume and visible; the
		// idle then runs what those steps posted.
		T a = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Waits for the activity to start another screen and returns that intent. */
	protected static Intent nextStarted(final Activity from) {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes and returns the oldest recorded start, so the lambda
		// keeps that intent in next[0]; a start left from earlier is returned before a newer one.
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the screen that the activity started. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) {
		Intent next = nextStarted(from);
		try {
			// Unchecked cast: the caller's T decides the type, so a mismatch shows up as
			// ClassCastException where the caller assigns the result.
			Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
			return start(type, next);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fails with ClassCastException, or NullPointerException when the id is not found, unless the
	 * id is an EditText on this screen.
	 */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(final String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** An account on the server with a name and a college, as after a finished registration. */
	protected static StandInServer.User account(String acct, String passwd, String name) throws Exception {
		// The password is hashed with md5_3 before registering; the profile fields put into info
		// below fill in what a finished registration would.
		StandInServer.User u = server.area(standin.AccountRoutes.class).register(acct, com.caldara.util.Common.md5_3(passwd));
		u.info.put("name", name).put("college", 1).put("faculty", 101).put("sex", 1).put("brithday", "2000-01-01").put("entrance", "2018");
		return u;
	}

	/** Signs in through the login screen, as the user would, and returns the app's user. */
	protected static ISUser signIn(String acct, String passwd) {
		com.caldara.activity.LoginActivity login = start(com.caldara.activity.LoginActivity.class);
		type(login, R.id.login_acct, acct);
		type(login, R.id.login_passwd, passwd);
		click(login, R.id.btn_loginNext_one);
		// The login screen starting its next screen is taken as the sign that login finished; that
		// intent is consumed and dropped, and the user is read from UserInfoManager.
		nextStarted(login);
		return UserInfoManager.getUserInfoInstance();
	}
}
