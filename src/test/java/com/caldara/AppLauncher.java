/*
 * Walks the app from its launcher screen and prints each screen it reaches. launch builds Welcome,
 * lets the main looper and background work settle, and dumps the visible texts through print. It
 * then builds whatever activity the current screen started and repeats. The walk stops after ten
 * screens, when no screen was started, or when the started intent names no component.
 */
package com.caldara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldara.activity.Welcome;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app from its launcher screen under Robolectric (the host here), against the
 * stand-in server: the host's part only. It launches Welcome, runs the main thread, starts each
 * screen that the app itself starts, and prints the screen showing and its visible texts.
 * Run: mvn -q test -Dtest=AppLauncher
 */
public class AppLauncher extends AppTest {

	@Test
	public void launch() throws Exception {
		Activity screen = Robolectric.buildActivity(Welcome.class).setup().get();
		// At most ten steps, so a screen that keeps starting another one cannot loop forever.
		for (int step = 0; step < 10 && screen != null; step++) {
			// idleFor moves the paused main looper's clock four seconds ahead, so delayed posts
			// fire; the sleep gives background threads time to post their results, and the second
			// idle delivers them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== showing: " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView(), "   ");
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null || next.getComponent() == null)
				break;
			// Class.forName resolves the component's class name, and asSubclass throws
			// ClassCastException if it is not an Activity; the started intent is passed on so the
			// new screen sees its extras.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	/**
	 * Depth-first walk that skips an invisible view together with all its children. A TextView
	 * prints its text, or its hint in parentheses when the text is empty, and prints nothing when
	 * it has neither. The indent never grows, so the output is flat.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "(" + t.getHint() + ")";
			if (s.length() > 0)
				System.out.println(indent + v.getClass().getSimpleName() + ": " + s);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}
}
