/*
 * Drives the phone registration and password recovery screens under Robolectric against an
 * in-process server, whose RegisterRoutes keeps the codes it issues per phone in registerCodes and
 * backCodes. The tests read those maps to type the right code, then check the server's user
 * records. The static helpers chain screens: started waits for an intent of a given activity type,
 * next builds that activity from it, and returnResult hands a finished screen's result back to the
 * screen that launched it. The static helpers and fields are package-visible, so other tests in
 * the package can reuse them.
 */
package com.caldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.caldara.activity.HomeActivity;
import com.caldara.activity.ImageFilterCropActivity;
import com.caldara.activity.LoginActivity;
import com.caldara.activity.Register2;
import com.caldara.activity.RegisterActivity;
import com.caldara.activity.RegisterFour;
import com.caldara.activity.RegisterTwo;
import com.caldara.activity.SearchCollege;
import com.caldara.activity.SearchDepartment;
import com.caldara.activity.backPasswd;
import com.caldara.dialog.SelectPhotoDialog;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.service.UpHeadService;
import com.caldara.testing.DevicePictureStore;
import com.caldara.util.Common;
import com.caldara.util.UserInfoManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.RegisterRoutes;
import standin.StandInServer;

/** Registering by phone (code, profile, head picture, college) and recovering a password. */
public class AccountsTest extends AppTest {
	/**
	 * Eleven digits, so it passes the length check that refuses the seven-digit number in
	 * emptyFieldsAreNotSent.
	 */
	private static final String PHONE = "13700001234";
	private RegisterRoutes reg;

	@Before
	public void routes() {
		// Runs before each test and resets the registration phone and time held by
		// UserInfoManager, so every test starts from the same values.
		reg = server.area(RegisterRoutes.class);
		UserInfoManager.setRegPhone("");
		UserInfoManager.setRegTime(0);
	}

	/** Hands the result of the screen that from started back to it, as the framework would. */
	static void returnResult(Activity from, Intent started, Activity finished) {
		// The result code and intent are only read after finish has been called on the finished
		// screen.
		waitUntil(finished::isFinishing);
		// The looper is idled afterwards so that work the caller posts from onActivityResult runs
		// before the test goes on.
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the last screen started is of the type and returns its intent. */
	static Intent started(Class<? extends Activity> type) {
		waitUntil(() -> {
			// Peeking does not consume the intent, so an intent of another type stays queued and
			// the wait continues.
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return i != null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName());
		});
		// Only a matching intent is consumed, so the intent returned is the one that was checked.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the screen of the type once it was started. */
	static <T extends Activity> T next(Class<T> type) {
		return start(type, started(type));
	}

	static void clickRow(android.view.View root, int listId, int position) {
		ListView list = (ListView) root.findViewById(listId);
		// The row view comes from the adapter and the position doubles as the item id; idling then
		// runs the click handler's posted work.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		// A real 60x40 PNG gives the camera result a file that can be decoded and cropped.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	/** RegisterActivity with the phone and password typed and the code asked for. */
	private RegisterActivity askCode(String phone) {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_login_register);
		RegisterActivity r = next(RegisterActivity.class);
		type(r, R.id.reg_phone_register1, phone);
		type(r, R.id.reg_password_register1, "abc123");
		// Two callers continue from here in different ways: one test waits for the Register2
		// screen, another expects a toast and no new screen.
		click(r, R.id.btn_registerNext_one);
		return r;
	}

	@Test
	public void registerNewPhoneToHome() throws Exception {
		// The inviter's disid equals the invite code typed on the last screen, and the final
		// assertions expect the new uid in this user's invited array.
		StandInServer.User inviter = account("13900000001", "secret1", "老王");
		inviter.info.put("disid", "INV1");
		askCode(PHONE);
		Register2 r2 = next(Register2.class);
		assertEquals("(+86)" + PHONE, text(r2, R.id.tv_phone_code));
		// The typed code is the one the server issued for this phone.
		type(r2, R.id.reg_phone_registercode, reg.registerCodes.get(PHONE));
		click(r2, R.id.btn_registerNext_one);
		RegisterTwo two = next(RegisterTwo.class);
		// Once the code is accepted, the server holds the account and the app is logged in as it.
		StandInServer.User me = server.userByAcct(PHONE);
		assertEquals(me.uid, UserInfoManager.getUserInfoInstance().uid);

		// the head picture: taken with the camera, cropped, uploaded by UpHeadService
		DevicePictureStore.install();
		click(two, R.id.reg_head_img);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(two).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture is written where SelectPhotoDialog reads the camera photo, before the camera
		// result is delivered.
		picture(new File(FinalBitmap.getDiskCachePath() + File.separator + SelectPhotoDialog.PHOTONAME));
		shadowOf(two).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// An OK camera result makes the screen open the cropper for result.
		Intent cropping = shadowOf(two).getNextStartedActivityForResult().intent;
		ImageFilterCropActivity crop = start(ImageFilterCropActivity.class, cropping);
		click(crop, R.id.btn_ok);
		returnResult(two, cropping, crop);
		// Confirming the crop starts UpHeadService, which is created and run by hand. The test
		// then waits until the server records a head_img key that exists among its stored images.
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UpHeadService.class, upload).create().startCommand(0, 1);
		waitUntil(() -> me.info.optString("head_img").length() > 0);
		assertTrue(server.images.containsKey(me.info.optString("head_img")));

		// name, sex and the birthday from the wheels
		type(two, R.id.reg_nicheng, "张小明");
		click(two, R.id.rd_woman);
		click(two, R.id.rg_brithday);
		PopupWindow wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((com.caldara.view.WheelView) wheels.getContentView().findViewById(R.id.wheel_year)).setCurrentItem(20);
		wheels.getContentView().findViewById(R.id.btn_ok).performClick();
		assertEquals("2000/01/01", text(two, R.id.rg_brithday));
		click(two, R.id.btn_registerNext_two);
		RegisterFour four = next(RegisterFour.class);
		assertEquals("张小明", me.info.getString("name"));
		// Choosing rd_woman is stored as sex 2.
		assertEquals(2, me.info.getInt("sex"));

		// college and department from the installed database, grade, an invite code
		click(four, R.id.reg_School);
		Intent toCollege = shadowOf(four).getNextStartedActivityForResult().intent;
		SearchCollege college = start(SearchCollege.class, toCollege);
		// The first matching row is chosen. After its result comes back, RegisterFour starts
		// SearchDepartment for result by itself.
		type(college, R.id.ed_seach_school, "bali");
		clickRow(college.getWindow().getDecorView(), R.id.school_list, 0);
		returnResult(four, toCollege, college);
		assertEquals("北岸理工大学", text(four, R.id.reg_School));
		Intent toFaculty = shadowOf(four).getNextStartedActivityForResult().intent;
		SearchDepartment faculty = start(SearchDepartment.class, toFaculty);
		// The department list gets its adapter later, so typing waits for it. Filtering then needs
		// the 100 ms of looper time before exactly one row remains.
		waitUntil(() -> ((ListView) faculty.findViewById(R.id.school_list)).getAdapter() != null);
		type(faculty, R.id.ed_seach_school, "机械");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, ((ListView) faculty.findViewById(R.id.school_list)).getAdapter().getCount());
		clickRow(faculty.getWindow().getDecorView(), R.id.school_list, 0);
		returnResult(four, toFaculty, faculty);
		click(four, R.id.reg_Grade);
		// The grade comes from the first row of the popup list.
		clickRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.dlg_normal_list, 0);
		type(four, R.id.ed_invite_code, "INV1");
		click(four, R.id.btn_registerNext_four);
		// HomeActivity being started marks the end of registration. The server's record is checked
		// after that.
		started(HomeActivity.class);
		assertEquals(1, me.info.getInt("college"));
		assertEquals(102, me.info.getInt("faculty"));
		assertEquals(me.uid, inviter.info.getJSONArray("invited").getInt(0));
		// The server stores Common.md5_3 of the password typed on the first screen.
		assertEquals(Common.md5_3("abc123"), me.passwd);
	}

	@Test
	public void recoverPasswordAndLogIn() throws Exception {
		account(PHONE, "old123", "李四");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_login_backpasswd);
		backPasswd back = next(backPasswd.class);
		type(back, R.id.reg_phone_login, PHONE);
		click(back, R.id.tv_afresh_get);
		// The code is read only after the success toast, when backCodes holds it.
		waitForToast("重新获取验证码成功");
		type(back, R.id.reg_captcha, reg.backCodes.get(PHONE));
		type(back, R.id.reg_newpassword, "new456");
		click(back, R.id.btn_bachpasswdconfirm);
		waitForToast("新密码设置成功");
		// On success the screen finishes, and only the new password is used to sign in.
		assertTrue(back.isFinishing());
		signIn(PHONE, "new456");
		assertEquals(PHONE, UserInfoManager.getUserInfoInstance().acct);
	}

	@Test
	public void registeredPhoneIsRefused() throws Exception {
		account(PHONE, "old123", "李四");
		askCode(PHONE);
		waitForToast("该手机号已注册，请直接登录");
		// A registered phone opens no further screen and gets no code.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(reg.registerCodes.isEmpty());
	}

	@Test
	public void wrongCodeCreatesNoAccount() throws Exception {
		askCode(PHONE);
		Register2 r2 = next(Register2.class);
		// Picks a six-digit code that cannot match the issued one.
		String wrong = reg.registerCodes.get(PHONE).equals("111111") ? "222222" : "111111";
		type(r2, R.id.reg_phone_registercode, wrong);
		click(r2, R.id.btn_registerNext_one);
		waitForToast("验证码错误");
		assertNull(server.userByAcct(PHONE));
		// a short code is not sent at all
		type(r2, R.id.reg_phone_registercode, "12345");
		click(r2, R.id.btn_registerNext_one);
		// The short code is refused with no wait, so the check runs before any request.
		assertEquals("请输入6位验证码", lastToast());
	}

	@Test
	public void recoveringWithAWrongCodeKeepsThePassword() throws Exception {
		StandInServer.User u = account(PHONE, "old123", "李四");
		backPasswd back = start(backPasswd.class);
		type(back, R.id.reg_phone_login, PHONE);
		click(back, R.id.tv_afresh_get);
		waitForToast("重新获取验证码成功");
		type(back, R.id.reg_captcha, reg.backCodes.get(PHONE).equals("111111") ? "222222" : "111111");
		type(back, R.id.reg_newpassword, "new456");
		click(back, R.id.btn_bachpasswdconfirm);
		waitForToast("验证码错误");
		// After a refused code, the stored hash still matches the old password.
		assertEquals(Common.md5_3("old123"), u.passwd);
	}

	@Test
	public void emptyFieldsAreNotSent() {
		RegisterActivity r = start(RegisterActivity.class);
		// Next stays disabled while the phone field is empty and is enabled by any text. The
		// length check then refuses the seven digits with a toast.
		assertFalse(r.findViewById(R.id.btn_registerNext_one).isEnabled());
		type(r, R.id.reg_phone_register1, "1370000");
		assertTrue(r.findViewById(R.id.btn_registerNext_one).isEnabled());
		click(r, R.id.btn_registerNext_one);
		assertEquals("请输入您的11位手机帐号", lastToast());

		backPasswd back = start(backPasswd.class);
		assertFalse(back.findViewById(R.id.btn_bachpasswdconfirm).isEnabled());
		type(back, R.id.reg_phone_login, PHONE);
		click(back, R.id.btn_bachpasswdconfirm);
		// Confirming without a code is refused locally, and neither screen has caused a code to be
		// issued.
		assertEquals("验证码为空", lastToast());
		assertTrue(reg.registerCodes.isEmpty() && reg.backCodes.isEmpty());
	}

	@Test
	public void agreementMustBeTicked() {
		RegisterActivity r = start(RegisterActivity.class);
		type(r, R.id.reg_phone_register1, PHONE);
		// After clicking the agreement row, Next is disabled even with a full phone number. A
		// forced click only shows a toast, and no code is requested.
		click(r, R.id.ll_isread_pact);
		assertFalse(r.findViewById(R.id.btn_registerNext_one).isEnabled());
		r.findViewById(R.id.btn_registerNext_one).performClick();
		assertTrue(lastToast().endsWith("服务协议"));
		assertTrue(reg.registerCodes.isEmpty());
	}
}
