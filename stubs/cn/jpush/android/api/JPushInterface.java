/*
 * Stand-in for the push SDK's Android client (cn.jpush.android.api.JPushInterface). No registry
 * serves that client: io.github.jpush:jiguang-sdk on Maven Central is only the server-side REST
 * SDK. Only the members the app calls are here. There is no push server: the action and extra
 * names are the SDK's broadcast names (the manifest's JpushReceiver filter lists the same
 * actions), so a run delivers a push by sending that broadcast itself, e.g. an Intent with
 * ACTION_MESSAGE_RECEIVED, EXTRA_MESSAGE and EXTRA_CONTENT_TYPE.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

	private static final String TAG = "JPushInterface";
	private static boolean debugMode = false;

	private static void log(String msg) {
		if (debugMode) {
			Log.d(TAG, msg);
		}
	}

	private static void check(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("NULL context");
		}
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** No push server to connect to: nothing is registered, so no REGISTRATION broadcast follows. */
	public static void init(Context context) {
		check(context);
		log("action:init (stand-in, no push server)");
	}

	/** Only notifications the SDK itself shows are counted; the stand-in shows none. */
	public static void setLatestNotifactionNumber(Context context, int maxNum) {
		check(context);
		log("action:setLatestNotifactionNumber : " + maxNum);
	}

	/** Alias and tags would be registered at the push server; here they are only logged. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		check(context);
		log("action:setAliasAndTags - alias:" + alias + ", tags:" + tags);
	}

	/** Clears the notifications the SDK itself showed; the stand-in shows none, the app's own stay. */
	public static void clearAllNotifications(Context context) {
		check(context);
		log("action:clearAllNotifications");
	}

	/** The open would be reported to the push server's statistics; here it is only logged. */
	public static void reportNotificationOpened(Context context, String msgId) {
		check(context);
		log("action:reportNotificationOpened - msgId:" + msgId);
	}

	/** Usage statistics: nothing is collected. */
	public static void onResume(Context context) {
		check(context);
	}

	public static void onPause(Context context) {
		check(context);
	}
}
