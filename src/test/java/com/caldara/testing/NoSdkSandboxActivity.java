/*
 * A Robolectric shadow, active from SDK 34, whose isSdkSandboxActivityIntent answers false for any
 * context and intent. isInAndroidSdk=false lets it name a class that is missing from the public
 * SDK jar.
 */
package com.caldara.testing;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host-side: LocalActivityManager asks this on sdk 34+; no intent here is for the SDK sandbox. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
public class NoSdkSandboxActivity {
	@Implementation
	public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
