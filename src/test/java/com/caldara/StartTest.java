/*
 * Drives the app's start through Robolectric. welcomeRoutes runs Welcome, advances the main looper
 * past its delay, pages the guide to its end when it has an adapter, and reads back the screen
 * Welcome started. Accounts come from account() and sign-in from signIn(), both inherited from
 * AppTest. The first test relies on resetStatics() so that a second start sees only the user that
 * UserInfoManager reloads from the application. Login refusals are checked through toasts and
 * through the absence of any next activity.
 */
package com.caldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.caldara.activity.HomeActivity;
import com.caldara.activity.LoginActivity;
import com.caldara.activity.Welcome;
import com.caldara.util.UserInfoManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: Welcome, the first-run guide, the login, and the home screen with its tabs. */
public class StartTest extends AppTest {

	/**
	 * Runs Welcome and returns the intent it started, guide or not. The four seconds idled let
	 * delayed start-up work on the main looper run. Only a guide with an adapter is paged to item
	 * 4 and entered through btn_welcome_in; without a guide, Welcome has already moved on by
	 * itself.
	 */
	private static Intent welcomeRoutes() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.viewpager);
		if (guide.getAdapter() != null) {
			guide.setCurrentItem(4);
			shadowOf(Looper.getMainLooper()).idle();
			click(welcome, R.id.btn_welcome_in);
		}
		return nextStarted(welcome);
	}

	@Test
	public void firstStartShowsTheGuideThenLoginThenHome() throws Exception {
		// A fresh start with no saved user must show the guide, and entering it must lead to
		// LoginActivity.
		account("13800000001", "secret1", "李雷");
		assertEquals(LoginActivity.class.getName(), welcomeRoutes().getComponent().getClassName());

		// Signing in fills the shared user object with the server account's fields, which the next
		// start reads back.
		signIn("13800000001", "secret1");
		assertEquals("李雷", UserInfoManager.getUserInfoInstance().name);
		assertEquals(1, UserInfoManager.getUserInfoInstance().college);

		// The next start skips the guide and, with the saved user, goes home.
		resetStatics();
		// resetStatics drops the cached user, and this call reloads it from the application's
		// saved state. That is what Welcome sees on a second start.
		UserInfoManager.getUserInfoInstance(RuntimeEnvironment.getApplication());
		Welcome again = Robolectric.buildActivity(Welcome.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// A null adapter shows the guide was skipped, not merely left unpaged.
		assertNull(((ViewPager) again.findViewById(R.id.viewpager)).getAdapter());
		assertEquals(HomeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void homeOpensWithItsFiveTabs() throws Exception {
		account("13800000002", "secret2", "韩梅梅");
		signIn("13800000002", "secret2");
		HomeActivity home = start(HomeActivity.class);
		// The tab widget holds exactly five tabs, and the one shown at first is BAGUA_TAB, with
		// its content already built.
		assertEquals(5, home.getTabHost().getTabWidget().getTabCount());
		assertNotNull(home.getTabHost().getCurrentView());
		assertEquals(HomeActivity.BAGUA_TAB, home.getTabHost().getCurrentTabTag());
	}

	@Test
	public void loginRefusesWrongPasswordsEmptyFieldsAndUnknownPhones() throws Exception {
		account("13800000003", "secret3", "王明");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_acct, "13800000003");
		// An empty password is refused on the screen before any request, so the toast is already
		// there. The two refusals below come back from the server, so they are awaited.
		click(login, R.id.btn_loginNext_one);
		assertEquals("请输入密码", lastToast());

		type(login, R.id.login_passwd, "wrong");
		click(login, R.id.btn_loginNext_one);
		waitForToast("用户名或密码错误");

		type(login, R.id.login_acct, "13899999999");
		click(login, R.id.btn_loginNext_one);
		waitForToast("该手机号尚未注册");
		// None of the three refusals started another screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void userWithoutACollegeFinishesRegistrationAfterLogin() throws Exception {
		// College 0 on the account means registration is unfinished, so signing in leads to
		// RegisterFour instead of home.
		account("13800000004", "secret4", "赵四").info.put("college", 0);
		assertEquals("com.caldara.activity.RegisterFour", signInTo("13800000004", "secret4"));
	}

	/**
	 * Fills both login fields, presses the login button and returns the class name of the screen
	 * that login started.
	 */
	private static String signInTo(String acct, String passwd) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_acct, acct);
		type(login, R.id.login_passwd, passwd);
		click(login, R.id.btn_loginNext_one);
		return nextStarted(login).getComponent().getClassName();
	}
}
