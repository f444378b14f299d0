/*
 * Drives the settings screens end to end under Robolectric against the server kept by AppTest,
 * then checks both what the screens show and what the server's routes recorded. Every test starts
 * from signedIn, which resets static state the screens keep between tests, creates one account
 * with an invite code and signs it in. The tests read SettingsRoutes maps (codes sent, bound
 * phones, cards, appeals) to prove a request really arrived, not only that a toast appeared. The
 * helpers changePassword and askBindCode walk a chain of screens and return the last one, leaving
 * the waiting to the caller.
 */
package com.caldara;

import static com.caldara.AccountsTest.next;
import static com.caldara.AccountsTest.picture;
import static com.caldara.AccountsTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.caldara.activity.AppealActivity;
import com.caldara.activity.AppealCommitActivity;
import com.caldara.activity.AuthAndConnectActivity;
import com.caldara.activity.HomeActivity;
import com.caldara.activity.LoginActivity;
import com.caldara.activity.MyAccount;
import com.caldara.activity.PhoneCredentialsOne;
import com.caldara.activity.PhoneCredentialsTwo;
import com.caldara.activity.PublishBaGua;
import com.caldara.activity.SpoketSetting;
import com.caldara.activity.StudentCredentials;
import com.caldara.activity.TestActivity;
import com.caldara.activity.UpdataPassword;
import com.caldara.dialog.CheckVersionDialog;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.service.UpdateVersionService;
import com.caldara.testing.DevicePictureStore;
import com.caldara.util.Common;
import com.caldara.util.UserInfoManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountRoutes;
import standin.SettingsRoutes;
import standin.StandInServer;

/** Settings, the password, binding a phone, the student card, appeals and feedback. */
public class SettingsTest extends AppTest {
	/**
	 * PHONE is the signed-in account; NEW_PHONE is the number bound in the phone tests and belongs
	 * to no account, so binding it is not refused as taken.
	 */
	private static final String PHONE = "13800000001", NEW_PHONE = "13600005555";
	/**
	 * Reassigned in signedIn for every test; its maps are the server-side record the assertions
	 * read.
	 */
	private SettingsRoutes settings;
	private StandInServer.User me;

	@Before
	public void signedIn() throws Exception {
		settings = server.area(SettingsRoutes.class);
		HomeActivity.isnewversion = 0;
		for (String name : new String[] { "contact", "appeal_info" }) {
			Field f = AppealCommitActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, "");
		}
		me = account(PHONE, "secret1", "小明");
		// The value of disid is what pushToFriendsSharesTheInviteCode expects to see as the invite
		// code.
		me.info.put("disid", "K7Q");
		signIn(PHONE, "secret1");
	}

	/**
	 * True only for VISIBLE, so INVISIBLE and GONE both count as hidden; a missing id throws a
	 * NullPointerException.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Opens the account screen, goes on to the password screen, types the given old password and
	 * the same new password twice, and submits; it returns without waiting, so each caller decides
	 * what outcome to wait for.
	 */
	private UpdataPassword changePassword(String old) {
		MyAccount account = start(MyAccount.class);
		click(account, R.id.layout_mYaccount);
		UpdataPassword p = next(UpdataPassword.class);
		type(p, R.id.edit_old_password, old);
		type(p, R.id.edit_new_password, "better2");
		type(p, R.id.edit_new_password_confim, "better2");
		click(p, R.id.top_right);
		return p;
	}

	@Test
	public void changePasswordThenLogInWithIt() {
		changePassword("secret1");
		// The server stores md5_3 of the password, so the change has landed once the stored hash
		// matches that of the new one.
		waitUntil(() -> Common.md5_3("better2").equals(me.passwd));
		// Advances the main looper 1.5 s so that work posted with a delay after success runs
		// before the login screen is expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		started(LoginActivity.class);
		signIn(PHONE, "better2");
		assertEquals(me.uid, UserInfoManager.getUserInfoInstance().uid);
	}

	@Test
	public void wrongOldPasswordIsRefused() {
		changePassword("secret9");
		waitForToast("旧密码输入错误");
		// A refused change must leave the stored hash exactly as it was.
		assertEquals(Common.md5_3("secret1"), me.passwd);
	}

	/**
	 * Asks for a bind code for NEW_PHONE and waits for the success toast before returning the
	 * second step, so the code is already in phoneCodes.
	 */
	private PhoneCredentialsTwo askBindCode(AuthAndConnectActivity auth) {
		click(auth, R.id.phone_layout);
		PhoneCredentialsOne one = next(PhoneCredentialsOne.class);
		type(one, R.id.reg_phone_register1, NEW_PHONE);
		click(one, R.id.btn_registerNext_one);
		waitForToast("获取验证码成功");
		return next(PhoneCredentialsTwo.class);
	}

	@Test
	public void bindPhoneAndSeeItVerified() {
		AuthAndConnectActivity auth = start(AuthAndConnectActivity.class);
		waitUntil(() -> shown(auth, R.id.auth_phone_btn));
		PhoneCredentialsTwo two = askBindCode(auth);
		// The code is read back from the server, so the test does not depend on how codes are
		// generated.
		type(two, R.id.reg_phone_registercode, settings.phoneCodes.get(NEW_PHONE).code);
		click(two, R.id.btn_registerNext_one);
		waitForToast("验证成功");
		// On success the button gives way to the verified text; starting the screen again checks
		// the state comes from the server, not from the first screen's memory.
		waitUntil(() -> shown(auth, R.id.auth_phone_txt) && !shown(auth, R.id.auth_phone_btn));
		assertEquals(NEW_PHONE, settings.boundPhone.get(me.uid));
		AuthAndConnectActivity again = start(AuthAndConnectActivity.class);
		waitUntil(() -> shown(again, R.id.auth_phone_txt));
	}

	@Test
	public void anotherUsersNumberOrAWrongBindCodeIsRefused() throws Exception {
		AuthAndConnectActivity auth = start(AuthAndConnectActivity.class);
		// The second account is created after the screen started, so the refusal comes from the
		// server's check at request time.
		account("13900007777", "secret2", "小红");
		click(auth, R.id.phone_layout);
		PhoneCredentialsOne taken = next(PhoneCredentialsOne.class);
		type(taken, R.id.reg_phone_register1, "13900007777");
		click(taken, R.id.btn_registerNext_one);
		waitForToast("该号码已被其他用户注册");
		// A refused number must not get a code at all.
		assertTrue(settings.phoneCodes.isEmpty());

		PhoneCredentialsTwo two = askBindCode(auth);
		// Always types a code that differs from the real one: 222222 when the real code is 111111,
		// otherwise 111111.
		type(two, R.id.reg_phone_registercode, settings.phoneCodes.get(NEW_PHONE).code.equals("111111") ? "222222" : "111111");
		click(two, R.id.btn_registerNext_one);
		waitForToast("验证码错误");
		assertTrue(settings.boundPhone.isEmpty());
	}

	@Test
	public void studentCardWaitsForReview() throws Exception {
		DevicePictureStore.install();
		StudentCredentials cred = start(StudentCredentials.class);
		waitUntil(() -> shown(cred, R.id.ll_Step1));
		// A cancelled camera leaves the first step showing.
		click(cred, R.id.iv_add_credential);
		// The cancel is delivered against the very intent the screen started, so its request code
		// matches.
		shadowOf(cred).receiveResult(shadowOf(cred).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(shown(cred, R.id.ll_Step1));
		assertFalse(shown(cred, R.id.ll_Step2));
		click(cred, R.id.iv_add_credential);
		Intent camera = shadowOf(cred).getNextStartedActivityForResult().intent;
		// The image file exists before the OK result arrives, as it would after a real camera run.
		picture(new File(FinalBitmap.getDiskCachePath() + "temp.jpg"));
		shadowOf(cred).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals("确认上传", text(cred, R.id.tv_submat_server));
		click(cred, R.id.tv_submat_server);
		waitUntil(() -> "学生证上传成功，请等待审核".equals(text(cred, R.id.tv_return_server_info)));
		// The card is stored as CARD_REVIEW, and the auth screen, started fresh, shows the review
		// state.
		assertEquals(SettingsRoutes.CARD_REVIEW, settings.cards.get(me.uid).status);
		AuthAndConnectActivity auth = start(AuthAndConnectActivity.class);
		waitUntil(() -> "审核中".equals(text(auth, R.id.auth_stu_txt)));
	}

	@Test
	public void bannedUserAppeals() throws Exception {
		// home checks the session on start; a user who may no longer sign in is sent to appeal
		me.info.put("isdel", 1);
		start(HomeActivity.class);
		AppealActivity appeal = next(AppealActivity.class);
		// Sent to appeal, the local session is cleared (uid 0), yet the appeal below still carries
		// the banned user's uid.
		assertEquals(0, UserInfoManager.getUserInfoInstance().uid);
		click(appeal, R.id.tv_appeal);
		AppealCommitActivity commit = next(AppealCommitActivity.class);
		// Validation runs in order: contact first, then an appeal text of at least 20 characters.
		click(commit, R.id.iv_confirm);
		assertEquals("请填写联系方式", lastToast());
		type(commit, R.id.et_contact, "qq 10001");
		type(commit, R.id.et_appeal_info, "太短了");
		click(commit, R.id.iv_confirm);
		assertEquals("申诉信息太短，至少20个字", lastToast());
		type(commit, R.id.et_appeal_info, "我没有发过广告，帐号被误封了，请帮我恢复登录，谢谢。");
		click(commit, R.id.iv_confirm);
		waitUntil(() -> settings.appeals.size() == 1);
		assertEquals("qq 10001", settings.appeals.get(0).contact);
		assertEquals(me.uid, settings.appeals.get(0).uid);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void logOut() {
		// Exiting clears the session, opens login and finishes the settings screen itself.
		SpoketSetting set = start(SpoketSetting.class);
		click(set, R.id.btn_exit_curaccount);
		started(LoginActivity.class);
		assertEquals(0, UserInfoManager.getUserInfoInstance().uid);
		assertTrue(set.isFinishing());
	}

	@Test
	public void newVersionIsDownloaded() throws Exception {
		AccountRoutes accounts = server.area(AccountRoutes.class);
		// A version the server reports as newer lights the update marker.
		accounts.latestVersion = "1.2";
		SpoketSetting set = start(SpoketSetting.class);
		click(set, R.id.layout_check_new_version);
		waitUntil(() -> shown(set, R.id.highlight_update));
		CheckVersionDialog dialog = (CheckVersionDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_confim).performClick();
		// Robolectric only records started services, so the test builds the service from the
		// captured intent and runs its command itself.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UpdateVersionService.class, download).create().startCommand(0, 1);
		// The download is written under the disk cache path with the version in its name; its
		// bytes must equal the package the server served.
		File apk = new File(FinalBitmap.getDiskCachePath() + "/ischool.1.2.apk");
		waitUntil(() -> apk.exists());
		assertArrayEquals(accounts.latestPackage, Files.readAllBytes(apk.toPath()));
		// then handed to the system's installer
		waitUntil(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		});
	}

	@Test
	public void sameVersionIsTheLatest() {
		// With the server's version left unchanged, the check reports nothing newer and the marker
		// stays hidden.
		SpoketSetting set = start(SpoketSetting.class);
		click(set, R.id.layout_check_new_version);
		waitForToast("已经是最新版本了");
		assertTrue(!shown(set, R.id.highlight_update));
	}

	@Test
	public void feedbackFromSettings() {
		SpoketSetting set = start(SpoketSetting.class);
		click(set, R.id.layout_feedback);
		PublishBaGua feedback = next(PublishBaGua.class);
		assertEquals("提建议", text(feedback, R.id.top_title));
		type(feedback, R.id.ed_publish_news, "课程表很好用");
		click(feedback, R.id.top_right);
		waitForToast("发布成功");
		// Feedback posted from settings is recorded by GossipRoutes, not SettingsRoutes.
		assertEquals("课程表很好用", server.area(standin.GossipRoutes.class).feedback.get(0).optString("message"));
	}

	@Test
	public void pushToFriendsSharesTheInviteCode() {
		SpoketSetting set = start(SpoketSetting.class);
		assertEquals("K7Q", text(set, R.id.tv_my_invite_code));
		click(set, R.id.push_to_friends);
		TestActivity push = next(TestActivity.class);
		click(push, R.id.bt_share);
		// The share goes through a chooser, so the text sits on the intent wrapped in
		// EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("K7Q"));
	}
}
