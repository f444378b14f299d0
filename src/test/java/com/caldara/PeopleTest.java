package com.caldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.caldara.activity.EditUserInfo;
import com.caldara.activity.HomeActivity;
import com.caldara.activity.MyFollowAndFans;
import com.caldara.activity.MutualFriendsActivity;
import com.caldara.activity.MyFriends;
import com.caldara.activity.SearchFriend;
import com.caldara.activity.SurroundActivity;
import com.caldara.activity.UserHomePage2;
import com.caldara.activity.UserInfoActivity;
import com.caldara.activity.UserinfoLooksActivity;
import com.caldara.activity.VisitorListActivity;
import com.caldara.bean.MutualFriendsBean;
import com.caldara.bean.SimplePersonBean;
import com.caldara.bean.SurroundCourseBean;
import com.caldara.bean.SurroundSchollmateBean;
import com.caldara.bean.VisiterBean;
import com.caldara.view.ViewPagerNew;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.MessageRoutes;
import standin.PeopleRoutes;
import standin.StandInServer;
import standin.TimetableRoutes;

/** Home pages, follows and fans, visitors, finding people, the signature, and who is nearby. */
public class PeopleTest extends AppTest {
	/**
	 * The server's people records, read directly to check follows and saved profile fields;
	 * follows is keyed by the follower's uid and maps each followed uid to a time in seconds.
	 */
	private PeopleRoutes people;
	/**
	 * The signed-in account for every test; its info object is what the server returns and stores
	 * for 小明.
	 */
	private StandInServer.User me;

	@Before
	public void signedIn() throws Exception {
		// Looked up afresh for each test, so the follows and personal maps start from whatever
		// this server instance holds.
		people = server.area(PeopleRoutes.class);
		// The friends list is kept in static fields, which outlive a test.
		FriendsData.clear();
		FriendsData.listold.clear();
		FriendsData.mFriendsListOld.clear();
		me = account("13800000001", "secret1", "小明");
		// The entrance year registration asks for, which the profile screen reads as a number.
		me.info.put("entrance", "2018");
		signIn("13800000001", "secret1");
	}

	/** Lets delayed work run: some screens wait up to a second before they call the server. */
	private static void await(BooleanSupplier condition) {
		// Each poll first moves the main looper's clock on by 100 ms, so a call posted with a
		// one-second delay runs after about ten polls; the condition is read only after that step.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	private static BaseAdapter adapterOf(ListView list) {
		// A ListView with header or footer views wraps the app's adapter in a
		// HeaderViewListAdapter; unwrapping it gives the app's own adapter, whose items and counts
		// leave out the header rows.
		return list.getAdapter() instanceof HeaderViewListAdapter
				? (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
				: (BaseAdapter) list.getAdapter();
	}

	private static BaseAdapter adapterOf(Activity a, int listId) {
		return adapterOf((ListView) a.findViewById(listId));
	}

	private static UserHomePage2 pageOf(StandInServer.User u) {
		// The uid extra picks whose page opens; the same extra is what a tapped name in a
		// picture's comments puts into its intent.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserHomePage2.class).putExtra("uid", u.uid);
		UserHomePage2 page = start(UserHomePage2.class, i);
		// The title shows the user's name only once the page's profile has come back from the
		// server, so returning after this means follow counts and buttons are filled in.
		await(() -> text(page, R.id.top_title).equals(u.info.optString("name")));
		return page;
	}

	/** The names on the follows (page 0) or fans (page 1) list. */
	private static String names(MyFollowAndFans screen, int page) {
		// The pager builds one ListView per page, so page 0 and page 1 are read from separate
		// adapters.
		BaseAdapter list = adapterOf(((ViewPagerNew) screen.findViewById(R.id.view_pager)).getListView(page));
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			s.append(i > 0 ? "," : "").append(((SimplePersonBean) list.getItem(i)).uname);
		return s.toString();
	}

	private static void touch(android.view.View v) {
		long t = SystemClock.uptimeMillis();
		// Sends only a finger-down event at (1, 1), with no lift, then drains the main looper so
		// whatever the views post in reply runs before the test reads the result.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's position, as the location service would report it. */
	private static void deviceAt(double lng, double lat) {
		// Both location permissions are granted first, so a screen that checks them before asking
		// for the position goes ahead.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lng);
		l.setLatitude(lat);
		l.setTime(System.currentTimeMillis());
		// Robolectric records this as the provider's last location and hands it to listeners
		// registered for GPS updates, so both kinds of query on the screen see the same point.
		shadowOf(lm).simulateLocation(l);
	}

	/** Where another user's phone reported them, some time ago. */
	private static void reported(StandInServer.User u, double lng, double lat, long secondsAgo) throws Exception {
		// location_time is in whole seconds since the epoch, set back by secondsAgo: 60 makes a
		// report a minute old, 2 * 24 * 3600 = 172800 makes it two days old.
		u.info.put("lng", lng).put("lat", lat).put("location_addr", "图书馆")
				.put("location_time", System.currentTimeMillis() / 1000 - secondsAgo);
	}

	@Test
	public void followSomeoneThenSeeThemInFollowsAndMeInTheirFans() throws Exception {
		StandInServer.User li = account("13800000002", "secret2", "李四");
		UserHomePage2 page = pageOf(li);
		// Before the click the button offers to follow; its text turns into the unfollow label
		// only after the server has answered.
		assertEquals("加关注", text(page, R.id.btn_addAttention));
		click(page, R.id.btn_addAttention);
		await(() -> text(page, R.id.btn_addAttention).equals("取消关注"));
		assertEquals("已关注", lastToast());
		// The counts are 李四's: he follows no one and now has one fan, 小明.
		assertEquals("关注 0    粉丝 1", text(page, R.id.zone_follow_count));

		// My own page leads to follows and fans.
		UserHomePage2 mine = start(UserHomePage2.class);
		click(mine, R.id.zone_follow_layout);
		MyFollowAndFans mineFollows = follow(mine);
		// Page 0 of the follows-and-fans screen lists whom the signed-in user follows.
		await(() -> names(mineFollows, 0).equals("李四"));

		// 李四 sees me among the fans and the visitors.
		signIn("13800000002", "secret2");
		UserHomePage2 his = start(UserHomePage2.class);
		// Opening 李四's page through pageOf earlier counted as a visit, which is why today's and
		// total visitors are both 1 here.
		await(() -> text(his, R.id.zone_follow_count).equals("关注 0    粉丝 1"));
		assertEquals("访客    今日 1    总计 1", text(his, R.id.zone_visitor_count));
		click(his, R.id.zone_follow_layout);
		MyFollowAndFans hisFans = follow(his);
		await(() -> names(hisFans, 1).equals("小明"));
		click(his, R.id.zone_visitornum_layout);
		VisitorListActivity visitors = follow(his);
		await(() -> adapterOf(visitors, R.id.lv_show_more_visiters).getCount() == 1);
		assertEquals("小明", ((VisiterBean) adapterOf(visitors, R.id.lv_show_more_visiters).getItem(0)).getName());
	}

	@Test
	public void followingEachOtherMakesFriends() throws Exception {
		StandInServer.User li = account("13800000002", "secret2", "李四");
		// Seeds 李四 as already following 小明, stamped now in seconds, so 小明's follow below completes
		// a mutual pair.
		people.follows.put(li.uid, new java.util.LinkedHashMap<Integer, Long>());
		people.follows.get(li.uid).put(me.uid, System.currentTimeMillis() / 1000);
		UserHomePage2 page = pageOf(li);
		click(page, R.id.btn_addAttention);
		await(() -> "你们已经成为好友".equals(lastToast()));

		UserHomePage2 mine = start(UserHomePage2.class);
		// Mutual follows count as one friend on 小明's own page once the server's friend list is
		// reloaded.
		await(() -> text(mine, R.id.zone_view_frd_count).equals("好友 1"));
		click(mine, R.id.zone_frd_layout);
		MyFriends friends = follow(mine);
		await(() -> adapterOf(friends, R.id.friends_display).getCount() == 1);
	}

	@Test
	public void unfollow() throws Exception {
		StandInServer.User li = account("13800000002", "secret2", "李四");
		UserHomePage2 page = pageOf(li);
		click(page, R.id.btn_addAttention);
		await(() -> text(page, R.id.btn_addAttention).equals("取消关注"));
		click(page, R.id.btn_addAttention);
		await(() -> text(page, R.id.btn_addAttention).equals("加关注"));
		assertEquals("已取消关注", lastToast());
		assertEquals("关注 0    粉丝 0", text(page, R.id.zone_follow_count));
		// The follows map is keyed by the follower, so 小明's entry is empty once the one follow is
		// undone.
		assertTrue(people.follows.get(me.uid).isEmpty());
	}

	@Test
	public void mutualFriendsOnSomeonesPage() throws Exception {
		StandInServer.User li = account("13800000002", "secret2", "李四");
		StandInServer.User wang = account("13800000003", "secret3", "王五");
		// Both 小明 and 李四 are friends of 王五 only, so exactly one friend is shared between them.
		server.area(MessageRoutes.class).befriend(me.uid, wang.uid);
		server.area(MessageRoutes.class).befriend(li.uid, wang.uid);
		UserHomePage2 page = pageOf(li);
		// On someone else's page the friends count reads as the friends shared with the viewer
		// rather than that person's own total.
		assertEquals("共同好友 1", text(page, R.id.zone_view_frd_count));
		click(page, R.id.zone_frd_layout);
		MutualFriendsActivity mutual = follow(page);
		assertEquals("与 李四 的共同好友", text(mutual, R.id.top_title));
		assertEquals("王五", ((MutualFriendsBean) adapterOf(mutual, R.id.list_friend_info).getItem(0)).getName());
	}

	@Test
	public void searchSomeoneByName() throws Exception {
		// Two accounts exist; only the first name contains "小二", so the search has to filter by
		// name for the list to hold one row.
		account("13800000002", "secret2", "王小二");
		account("13800000003", "secret3", "李四");
		UserHomePage2 mine = start(UserHomePage2.class);
		click(mine, R.id.zone_frd_layout);
		MyFriends friends = follow(mine);
		click(friends, R.id.top_right);
		SearchFriend search = follow(friends);
		type(search, R.id.friends_search, "小二");
		click(search, R.id.rl_search);
		await(() -> adapterOf(search, R.id.list_view).getCount() == 1);
		assertEquals("王小二", ((SimplePersonBean) adapterOf(search, R.id.list_view).getItem(0)).uname);
	}

	@Test
	public void clearTheSearchWhilePickingAFriendToMention() throws Exception {
		StandInServer.User li = account("13800000002", "secret2", "李四");
		server.area(MessageRoutes.class).befriend(me.uid, li.uid);
		// As the timetable's invite screen opens the friends list, to pick one.
		MyFriends friends = start(MyFriends.class,
				new Intent(RuntimeEnvironment.getApplication(), MyFriends.class).putExtra("action", 4128));
		await(() -> adapterOf(friends, R.id.friends_display).getCount() == 1);
		// Typing a letter and then clearing the box checks that the full friends list comes back
		// after a filter, instead of staying narrowed or empty.
		type(friends, R.id.friends_search, "李");
		type(friends, R.id.friends_search, "");
		await(() -> adapterOf(friends, R.id.friends_display).getCount() == 1);
	}

	@Test
	public void searchWithoutANameSendsNothing() {
		SearchFriend search = start(SearchFriend.class);
		// The text has letters and spaces but no Chinese character, which is what the toast asks
		// for.
		type(search, R.id.friends_search, " a ");
		click(search, R.id.rl_search);
		assertEquals("请至少输入1个汉字！", lastToast());
		// The flipper stays on its first child, so no results view is shown.
		assertEquals(0, ((android.widget.ViewFlipper) search.findViewById(R.id.vf_search_main)).getDisplayedChild());
		// The server log records each request; no findFriend entry means the search was stopped
		// before any call went out.
		assertFalse(server.log.toString().contains("findFriend"));
	}

	@Test
	public void editTheSignatureAndSeeItOnMyPage() throws Exception {
		// A controller is kept here, rather than only the activity, so the home page can be paused
		// and resumed later to make it reload.
		ActivityController<UserHomePage2> home = Robolectric.buildActivity(UserHomePage2.class).setup();
		UserHomePage2 mine = home.get();
		click(mine, R.id.zone_setting_layout);
		Activity settings = follow(mine);
		click(settings, R.id.layout_news_parent);
		EditUserInfo edit = follow(settings);
		type(edit, R.id.ed_user_updata, "明天考高数");
		click(edit, R.id.top_right);
		await(edit::isFinishing);
		// The signature is saved on the server under the fom key of the user's record.
		assertEquals("明天考高数", me.info.getString("fom"));

		// Pausing and resuming the same page brings it back to the foreground; the new signature
		// then shows on it once it is read again.
		home.pause().resume();
		await(() -> text(mine, R.id.label_news).equals("明天考高数"));
	}

	@Test
	public void editLooksAndSexInMyProfile() throws Exception {
		UserHomePage2 mine = start(UserHomePage2.class);
		click(mine, R.id.zone_setting_layout);
		Activity settings = follow(mine);
		click(settings, R.id.layout_avatar_parent);
		UserInfoActivity info = follow(settings);
		// Edits are only started once the screen has filled in the current name and sex from the
		// server, so later checks compare against loaded values.
		await(() -> text(info, R.id.label_user_name).equals("小明") && text(info, R.id.label_user_sex).equals("男"));
		// The first click of this button turns on editing; the second click, further down, saves.
		click(info, R.id.btn_userAccEdit);

		click(info, R.id.looks_layout);
		// The looks screen is started by hand from the intent the profile asked for, so that its
		// result can be handed back with receiveResult.
		Intent toLooks = nextStarted(info);
		UserinfoLooksActivity looks = start(UserinfoLooksActivity.class, toLooks);
		click(looks, R.id.select_stature);
		// The picked items are expected to read as 170 cm and 60 Kg in the summary line asserted
		// below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(70);
		click(looks, R.id.select_weight);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(35);
		click(looks, R.id.choose_2);
		click(looks, R.id.top_right);
		assertTrue(looks.isFinishing());
		shadowOf(info).receiveResult(toLooks, shadowOf(looks).getResultCode(), shadowOf(looks).getResultIntent());
		assertEquals("170 cm/60 Kg/匀称", text(info, R.id.looks));

		click(info, R.id.sex_layout);
		assertEquals("女", text(info, R.id.label_user_sex));
		click(info, R.id.btn_userAccEdit);
		// Saving has to change two server records: the sex on the account (2 for 女) and the
		// appearance string in the personal map.
		await(() -> me.info.optInt("sex") == 2 && people.personal.get(me.uid).optString("appearance").equals("170 cm/60 Kg/匀称"));
	}

	@Test
	public void changeSexInMyProfileWithoutAnEntranceYear() throws Exception {
		// A new account's entrance, as registration leaves it.
		me.info.put("entrance", "");
		// Signed in again after the edit, so the sign-in starts from the record with the blank
		// entrance year.
		signIn("13800000001", "secret1");
		UserInfoActivity info = start(UserInfoActivity.class);
		await(() -> text(info, R.id.label_user_name).equals("小明") && text(info, R.id.label_user_sex).equals("男"));
		click(info, R.id.btn_userAccEdit);
		click(info, R.id.sex_layout);
		// Passing means a blank entrance year, which the setup otherwise fills with "2018",
		// doesn't stop the sex from changing.
		assertEquals("女", text(info, R.id.label_user_sex));
	}

	@Test
	public void twoPeopleNearEachOtherSeeEachOther() throws Exception {
		StandInServer.User li = account("13800000002", "secret2", "李四");
		// Near 小明 as the app starts: the home screen reports where the phone is.
		deviceAt(104.0600, 30.6700);
		HomeActivity home = start(HomeActivity.class);
		// Waiting for lat on 小明's record makes sure the home screen has sent the phone's position
		// before 李四's report is added.
		await(() -> me.info.has("lat"));
		// At latitude 30.67 a thousandth of a degree of longitude is about 111320 × cos 30.67° ×
		// 0.001 ≈ 96 m, and half a thousandth of latitude about 56 m, so 李四 is roughly 111 m away,
		// inside the 0 to 200 range checked below.
		reported(li, 104.0610, 30.6705, 60);

		home.getTabHost().setCurrentTabByTag(HomeActivity.NEARBY_TAB);
		// The nearby tab runs as a child activity of the tab host, so it is fetched from the local
		// activity manager by its tag.
		SurroundActivity nearby = (SurroundActivity) home.getLocalActivityManager().getActivity(HomeActivity.NEARBY_TAB);
		await(() -> adapterOf(nearby, R.id.surround_list_schoolmate).getCount() == 1);
		SurroundSchollmateBean seen = (SurroundSchollmateBean) adapterOf(nearby, R.id.surround_list_schoolmate).getItem(0);
		assertEquals("李四", seen.getUsername());
		assertTrue(seen.getDistance() > 0 && seen.getDistance() < 200);

		// 李四's phone, at the same spot, finds 小明.
		signIn("13800000002", "secret2");
		// 李四's phone is put where 李四 reported from, so 小明's earlier reported point is about 111 m
		// away from it.
		deviceAt(104.0610, 30.6705);
		SurroundActivity his = start(SurroundActivity.class);
		await(() -> adapterOf(his, R.id.surround_list_schoolmate).getCount() == 1);
		assertEquals("小明", ((SurroundSchollmateBean) adapterOf(his, R.id.surround_list_schoolmate).getItem(0)).getUsername());
	}

	@Test
	public void theSchoolmateFilterChoosesSexAndHowRecent() throws Exception {
		// 李四 is about 111 m away and reported a minute ago.
		reported(account("13800000002", "secret2", "李四"), 104.0610, 30.6705, 60);
		StandInServer.User wang = account("13800000003", "secret3", "王芳");
		wang.info.put("sex", 2);
		// 王芳 is about 48 m east and 22 m north, roughly 53 m away, and reported two days ago.
		reported(wang, 104.0605, 30.6702, 2 * 24 * 3600);
		// 远方 is almost half a degree away in each direction, tens of kilometres off, so no filter
		// tried here lists him.
		reported(account("13800000004", "secret4", "远方"), 104.5, 31.2, 60);
		deviceAt(104.0600, 30.6700);
		SurroundActivity nearby = start(SurroundActivity.class);
		// The default shows everyone who reported within a week and 5 km, the nearest first.
		BaseAdapter list = adapterOf(nearby, R.id.surround_list_schoolmate);
		await(() -> list.getCount() == 2);
		// 王芳 at about 53 m comes before 李四 at about 111 m.
		assertEquals("王芳", ((SurroundSchollmateBean) list.getItem(0)).getUsername());

		// Girls only.
		click(nearby, R.id.surround_filter);
		Dialog filter = ShadowDialog.getLatestDialog();
		touch(filter.findViewById(R.id.seletelimit_1));
		touch(filter.findViewById(R.id.selete_confirm));
		// After the sex filter only 王芳 remains, with sex 2.
		await(() -> list.getCount() == 1 && ((SurroundSchollmateBean) list.getItem(0)).getSex() == 2);

		// Everyone, within the last hour.
		click(nearby, R.id.surround_filter);
		filter = ShadowDialog.getLatestDialog();
		touch(filter.findViewById(R.id.seletelimit_0));
		touch(filter.findViewById(R.id.seletetime_0));
		touch(filter.findViewById(R.id.selete_confirm));
		// Within the last hour, 王芳's two-day-old report drops out and only 李四, a minute old, is
		// left.
		await(() -> list.getCount() == 1 && ((SurroundSchollmateBean) list.getItem(0)).getUsername().equals("李四"));
	}

	@Test
	public void theCourseFilterChoosesTodayOrTheWeek() throws Exception {
		StandInServer.User li = account("13800000002", "secret2", "李四");
		reported(li, 104.0610, 30.6705, 60);
		int today = com.caldara.util.Common.getCurWeekItem();
		TimetableRoutes timetable = server.area(TimetableRoutes.class);
		timetable.userCourses.put(1, course(1, li, "高等数学", today));
		// For a day number from 1 to 7, today % 7 + 1 is the next day, wrapping 7 round to 1, so
		// this course never falls on today; e.g. 3 gives 4 and 7 gives 1.
		timetable.userCourses.put(2, course(2, li, "大学英语", today % 7 + 1));
		deviceAt(104.0600, 30.6700);
		SurroundActivity nearby = start(SurroundActivity.class);
		click(nearby, R.id.surround_tab_course);
		BaseAdapter list = adapterOf(nearby, R.id.surround_list_course);
		await(() -> list.getCount() == 2);
		// Each course row groups the nearby users taking it; 李四 is the only one in both.
		assertEquals("李四", ((SurroundCourseBean) list.getItem(0)).getUser().get(0).getUsername());

		click(nearby, R.id.surround_filter);
		Dialog filter = ShadowDialog.getLatestDialog();
		touch(filter.findViewById(R.id.seletetime_0));
		touch(filter.findViewById(R.id.selete_confirm));
		// Limited to today, only the course on today's day is left.
		await(() -> list.getCount() == 1 && ((SurroundCourseBean) list.getItem(0)).getCoursename().equals("高等数学"));
	}

	/** A course in a user's timetable, as if they had added it on their phone. */
	private static JSONObject course(int id, StandInServer.User u, String name, int week) throws Exception {
		// Fills in every field of a course record; courseid is offset from id, so ids 1 and 2 give
		// courseids 101 and 102.
		return new JSONObject().put("id", id).put("uid", u.uid).put("color", 0).put("note", "").put("courseid", 100 + id)
				.put("coursename", name).put("teacher", "王老师").put("place", "一教101").put("period", "1-16")
				.put("perioddesc", "").put("week", week).put("starttime", 1).put("endtime", 2);
	}
}
