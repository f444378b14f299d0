/*
 * Robolectric tests that drive the timetable screens against the routes of the shared `server`,
 * then check the pure week and class-time arithmetic those screens rely on. Before each test,
 * freshTimetable empties the static lists and maps in UserInfoManager, CourseWeek, CourseWeek2 and
 * AddSchedule so that no state carries from one test into the next. The fixtures user, course and
 * schedule write accounts, term settings, college courses and schedules into the server before the
 * app signs in. openTimetable or start then opens a screen, and the tests walk it through visible
 * TextViews and adapter rows. Each test then asserts on the server's rows, the local database,
 * toasts and result codes. The tests under "rules" call DBSettings, MyCourseUtil and the bean
 * converters directly, without opening any screen.
 */
package com.caldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldara.activity.AddCourse;
import com.caldara.activity.AddSchedule;
import com.caldara.activity.AddSysCourse;
import com.caldara.activity.CourseDay;
import com.caldara.activity.CourseDetailed;
import com.caldara.activity.CourseGroup;
import com.caldara.activity.CourseSearchDetail;
import com.caldara.activity.CourseTimeCalibration;
import com.caldara.activity.CourseWeek;
import com.caldara.activity.CourseWeek2;
import com.caldara.activity.HomeActivity;
import com.caldara.activity.ScheduleInviteFriendsActivity;
import com.caldara.activity.SelectCourseTime;
import com.caldara.activity.UserHomePage2;
import com.caldara.bean.MyCourseBean;
import com.caldara.bean.MyScheduleBean;
import com.caldara.bean.MyScheduleCourseMixBean;
import com.caldara.db.DBSettings;
import com.caldara.db.DatabaseApi;
import com.caldara.dialog.FristUserScheduleDialog;
import com.caldara.dialog.TimeSelectDialog;
import com.caldara.gallery.Schedule3DDialog;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyCourseUtil;
import com.caldara.util.UserInfoManager;
import com.caldara.view.CoursePeriodGridView;
import com.caldara.view.WheelView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountRoutes;
import standin.MessageRoutes;
import standin.StandInServer;
import standin.TimetableRoutes;

/**
 * The timetable: the week and day views from the Home tab "日程表", adding, editing and deleting
 * courses, the college's courses, course details, schedules with invited friends, class times,
 * the term, and another user's timetable; then the week arithmetic they rest on.
 */
public class TimetableTest extends AppTest {
	/**
	 * Every account made by user() gets this password, so any signIn or openTimetable call can
	 * pass it for any account.
	 */
	private static final String PASSWD = "abc123";
	/**
	 * Only openTimetable sets this, so backHome must be called after openTimetable in the same
	 * test.
	 */
	private ActivityController<HomeActivity> home;
	/**
	 * A weekday number, fixed when the test instance is made. It serves as the day argument for
	 * courses, and today - 1 indexes the seven day buttons, so it is expected to be between 1 and
	 * 7.
	 */
	private final int today = Common.getCurWeekItem();

	@Before
	public void freshTimetable() throws Exception {
		UserInfoManager.getMixBeanList().clear();
		UserInfoManager.getMySysCourseIdSet().clear();
		setStatic(UserInfoManager.class, "myCourseTime", new MyCourseUtil());
		setStatic(CourseWeek.class, "courseWeek", null);
		CourseWeek2.getScheduleCourseList().clear();
		AddSchedule.friendslist.clear();
		AddSchedule.friendsIdMap.clear();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on that exact class, and it throws
		// NoSuchFieldException if the field is renamed. setAccessible lets the private static be
		// written; the null target is correct because the field is static.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static TimetableRoutes routes() {
		// The timetable part of the shared server, where college courses, user courses and
		// schedules are held.
		return server.area(TimetableRoutes.class);
	}

	private static String date(int daysAgo) {
		// date(0) is today and date(n) is n days earlier, formatted as yyyy-MM-dd to match the
		// third field of the term string.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}

	/** An account whose term is at week `week` today (none when 0). */
	private static StandInServer.User user(String acct, String name, int week) throws Exception {
		StandInServer.User u = account(acct, PASSWD, name);
		// The term is stored as "total,week,start". termWeeksCountFromTheStartDate shows that the
		// middle field is the week on the start date, so starting it today puts the account in
		// `week` now. Passing 0 leaves the term unset, and the timetable then asks for it
		// ("当前周设置").
		if (week > 0)
			server.area(AccountRoutes.class).settings(u).put("term", "18," + week + "," + date(0));
		return u;
	}

	/** A course of the user's college at weekday `day`, classes 1-2, in weeks 1 to 4, in the user's timetable. */
	private static JSONObject course(StandInServer.User u, String name, int day) throws Exception {
		// The course meets in weeks 1 to 4 (the space-separated period "1 2 3 4") on weekday
		// `day`, in classes 1 and 2. userCourse then places it in u's timetable.
		JSONObject sys = routes().addSysCourse(1, 101, name, "王老师", "A101", "1 2 3 4", "1-4周", day, 1, 2);
		return routes().userCourse(u.uid, sys, 2, "");
	}

	/** Signs in and shows the Home tab 日程表 with its week view. */
	private CourseGroup openTimetable(String acct) {
		// Signing in has to come first, because HomeActivity reads the signed-in user as it is
		// built. The idle() call runs the work that the tab switch posted before the child
		// activity is read.
		signIn(acct, PASSWD);
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().getTabHost().setCurrentTabByTag(HomeActivity.CLASS_TAB);
		shadowOf(Looper.getMainLooper()).idle();
		return (CourseGroup) home.get().getLocalActivityManager().getActivity(HomeActivity.CLASS_TAB);
	}

	/**
	 * A schedule of the user's every day at 07:00. (With nothing in it, the timetable greets a
	 * new user with FristUserScheduleDialog, which CourseWeek shows from its drawing thread; the
	 * test host cannot show a window from another thread, so the dialog has its own test.)
	 */
	private static TimetableRoutes.Schedule schedule(StandInServer.User u, int id, String name) {
		// The creator is added to the members. A schedule put in with an id already in use
		// replaces the earlier one.
		TimetableRoutes.Schedule s = new TimetableRoutes.Schedule();
		s.id = id;
		s.creator = u.uid;
		s.name = name;
		// "*" stands for every weekday; schedulePeriodsAreWeekdays checks that it gives seven
		// entries.
		s.period = "*";
		s.place = s.note = "";
		// Times are minutes after midnight, so 420 is 07:00.
		s.starttime = s.endtime = 420;
		s.members.add(u.uid);
		routes().schedules.put(s.id, s);
		return s;
	}

	/** Back on the Home screen after another screen closed. */
	private void backHome() {
		// Pausing and resuming the same Home activity runs its onResume again, so it reloads what
		// the closed screen changed.
		home.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<TextView> texts(View v, List<TextView> into) {
		// Only the view's own visibility is checked, so a visible TextView under a GONE parent is
		// still collected. Buttons are TextViews too, so their labels can be found.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			into.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), into);
		return into;
	}

	private static TextView find(View root, String text) {
		// Returns the first exact match in depth-first order, or null if nothing matches.
		for (TextView t : texts(root, new ArrayList<TextView>()))
			if (t.getText().toString().equals(text))
				return t;
		return null;
	}

	private static TextView waitFor(final View root, final String text) {
		// The text is looked up once more after the wait, because the condition only reports
		// whether it was found.
		waitUntil(() -> find(root, text) != null);
		return find(root, text);
	}

	/** The row of the list (or grid) that shows the text, made as the list makes it. */
	private static TextView findInList(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with a null convertView, so rows that are off screen or not
			// yet laid out are found too. The TextView returned belongs to that new row and not to
			// the list, but its listeners are the ones the adapter set.
			TextView t = find(list.getAdapter().getView(i, null, list), text);
			if (t != null)
				return t;
		}
		return null;
	}

	private static TextView waitForRow(final AdapterView<?> list, final String text) {
		waitUntil(() -> findInList(list, text) != null);
		return findInList(list, text);
	}

	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	private static View weekView(Activity a) {
		// The week grid is the only child of the horizontal scroll view R.id.hsv.
		return ((ViewGroup) a.findViewById(R.id.hsv)).getChildAt(0);
	}

	private static CourseWeek courseWeek(CourseGroup group) {
		// The CourseGroup keeps its week view under the id "courseweek" and its day view under
		// "courseday".
		return (CourseWeek) group.getLocalActivityManager().getActivity("courseweek");
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void touchDown(View v) {
		long t = SystemClock.uptimeMillis();
		// A DOWN followed by an UP at the same instant reaches touch listeners. The week field
		// opens its picker on touch rather than on click.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// The list is given a size first, so performItemClick works on a list that was never laid
		// out on screen.
		list.measure(800, 1600);
		list.layout(0, 0, 800, 1600);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that the activity started for a result answers it. */
	private static void answer(Activity from, int resultCode, Intent data) {
		// The intent the activity started last is handed back with the result, as the launched
		// screen would return it.
		Intent sent = nextStarted(from);
		shadowOf(from).receiveResult(sent, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- jobs ----

	@Test
	public void weekAndDayViewShowTheTimetableFromTheServer() throws Exception {
		StandInServer.User u = user("13800000001", "小明", 2);
		// Only 高等数学 is put in the user's timetable. 大学物理 exists only as a college course, for
		// weeks 9-10 in classes 3-4.
		course(u, "高等数学", today);
		routes().addSysCourse(1, 101, "大学物理", "李老师", "B202", "9 10", "9-10周", today, 3, 4);
		CourseGroup group = openTimetable("13800000001");
		// The title shows the current week from the term that user() set.
		assertEquals("第2周", ((TextView) group.findViewById(R.id.content_title)).getText().toString());

		CourseWeek week = courseWeek(group);
		// A week block is labelled "name@place".
		TextView entry = waitFor(weekView(week), "高等数学@A101");
		assertTrue(databaseHas(u.uid, "高等数学"));

		entry.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog cards = latestDialog();
		assertTrue(cards instanceof Schedule3DDialog && cards.isShowing());
		AdapterView<?> gallery = (AdapterView<?>) cards.findViewById(R.id.gallery_flow);
		// The block of 高等数学 holds a single card, so position 0 is that course.
		assertEquals(1, gallery.getAdapter().getCount());
		clickItem(gallery, 0);
		CourseDetailed detail = follow(group);
		assertEquals("科目    高等数学", text(detail, R.id.tv_course_name));

		// The same control switches between week and day view; "日" labels the day view that is now
		// showing.
		click(group, R.id.ll_change_week_or_day);
		CourseDay day = (CourseDay) group.getLocalActivityManager().getActivity("courseday");
		waitFor(day.getWindow().getDecorView(), "高等数学");
		assertEquals("日", ((TextView) group.findViewById(R.id.text_view_main)).getText().toString());
	}

	@Test
	public void dayWeekDayTappedWhileTheDayViewIsDrawing() throws Exception {
		// The course is on today's weekday, so the day view draws it.
		StandInServer.User u = user("13800000019", "小秦", 1);
		course(u, "高等数学", today);
		CourseGroup group = openTimetable("13800000019");
		waitFor(weekView(courseWeek(group)), "高等数学@A101");
		click(group, R.id.ll_change_week_or_day);
		View day = group.getLocalActivityManager().getActivity("courseday").getWindow().getDecorView();
		waitFor(day, "高等数学");
		// This click goes back to the week view, and the three inside the lock go day, week, day.
		// The day view is showing at the end.
		click(group, R.id.ll_change_week_or_day);
		// Day, week, day: the two drawings start while the first is still held up, and the UI
		// thread takes the first one's block before the second one's clear.
		synchronized (((ViewGroup) day.findViewById(R.id.container)).getChildAt(0)) {
			click(group, R.id.ll_change_week_or_day);
			click(group, R.id.ll_change_week_or_day);
			click(group, R.id.ll_change_week_or_day);
		}
		// The short sleeps let the drawing threads reach the monitor once it is released. The loop
		// then runs queued UI tasks one at a time, for up to ten seconds, until the day view shows
		// the course again.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		for (long end = System.currentTimeMillis() + 10000; find(day, "高等数学") == null && System.currentTimeMillis() < end;)
			shadowOf(Looper.getMainLooper()).runOneTask();
		Thread.sleep(300);
		waitFor(day, "高等数学");
	}

	/** The first-use dialog, made on the parent activity as CourseWeek makes it, leads to the college's courses. */
	@Test
	public void firstUseDialogLeadsToTheCollegeCourses() {
		// A plain activity is enough as the parent: the dialog only needs it to start AddSysCourse
		// and to show itself.
		Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
		FristUserScheduleDialog first = new FristUserScheduleDialog(parent);
		first.show();
		first.findViewById(R.id.btn_goto).performClick();
		assertEquals(AddSysCourse.class.getName(), shadowOf(parent).getNextStartedActivity().getComponent().getClassName());
		// 去 (btn_goto) starts the course screen but leaves the dialog open; only btn_close
		// dismisses it.
		assertTrue(first.isShowing());
		first.findViewById(R.id.btn_close).performClick();
		assertFalse(first.isShowing());
	}

	private static boolean databaseHas(int uid, String coursename) {
		// Looks in the rows the app saved locally for this user, not in the server's rows.
		for (MyCourseBean c : DatabaseApi.getDataBaseApi(RuntimeEnvironment.getApplication()).getUserCourseListLocal(uid))
			if (coursename.equals(c.coursename))
				return true;
		return false;
	}

	@Test
	public void addOwnCourseThenSeeItInTheWeekView() throws Exception {
		StandInServer.User u = user("13800000003", "小刚", 3);
		// A schedule is added so the timetable is not empty and the first-use dialog stays away.
		schedule(u, 90, "晨跑");
		CourseGroup group = openTimetable("13800000003");
		// to the day view and back: the week view still takes the new course
		click(group, R.id.ll_change_week_or_day);
		click(group, R.id.ll_change_week_or_day);
		// The add menu's 添加课程 opens the college course picker, and its top-right button opens the
		// blank AddCourse form.
		click(group, R.id.addcourse);
		latestDialog().findViewById(R.id.tv_add_course).performClick();
		AddSysCourse picker = follow(group);
		click(picker, R.id.btn_top_right);
		AddCourse add = follow(picker);

		type(add, R.id.reg_course_name, "线性代数");
		type(add, R.id.reg_teacher, "赵老师");
		touchDown(add.findViewById(R.id.select_course_week));
		Dialog weeks = latestDialog();
		CoursePeriodGridView grid = (CoursePeriodGridView) weeks.findViewById(R.id.select_grid_view);
		// Weeks 1,2,3,5,7,8 are written as runs: 1-3, then 5 alone, then 7-8.
		for (int w : new int[] { 1, 2, 3, 5, 7, 8 })
			grid.getSelectedList().put(w, true);
		weeks.findViewById(R.id.btn_confirm).performClick();
		assertEquals("1-3，5，7-8周", text(add, R.id.select_course_week));
		// a preset tapped and then cancelled leaves the confirmed weeks
		touchDown(add.findViewById(R.id.select_course_week));
		latestDialog().findViewById(R.id.btn_single).performClick();
		latestDialog().findViewById(R.id.btn_cancel).performClick();
		touchDown(add.findViewById(R.id.select_course_week));
		grid = (CoursePeriodGridView) latestDialog().findViewById(R.id.select_grid_view);
		assertEquals("[1, 2, 3, 5, 7, 8]", grid.getSelectedList().keySet().toString());
		latestDialog().findViewById(R.id.btn_cancel).performClick();

		click(add, R.id.add_course_time_and_location);
		// Wheel items count from zero: the day item today - 1 is saved as weekday today, and class
		// items 2 and 3 are saved as classes 3 and 4.
		chooseTime(add, today - 1, 2, 3);

		// The first confirm has no place yet, so it is refused before anything is sent.
		click(add, R.id.btn_confirm_for_course);
		assertEquals("请填写上课地点", lastToast());
		EditText place = (EditText) ((ViewGroup) add.findViewById(R.id.ll_addCourseContentlayout))
				.findViewById(R.id.reg_addloacation_item);
		place.setText("C303");
		click(add, R.id.btn_confirm_for_course);
		waitForToast("添加成功");
		assertTrue(add.isFinishing());

		// The schedule is kept in another map, so the only user course on the server is the new
		// one.
		JSONObject saved = routes().userCourses.values().iterator().next();
		assertEquals(u.uid, saved.getInt("uid"));
		assertEquals("1 2 3 5 7 8", saved.getString("period"));
		assertEquals(today + "/3/4/C303", saved.getInt("week") + "/" + saved.getInt("starttime") + "/"
				+ saved.getInt("endtime") + "/" + saved.getString("place"));
		backHome();
		waitFor(weekView(courseWeek(group)), "线性代数@C303");
	}

	@Test
	public void emptyCourseNameIsRefused() throws Exception {
		user("13800000004", "小李", 1);
		signIn("13800000004", PASSWD);
		AddCourse add = start(AddCourse.class);
		type(add, R.id.reg_teacher, "赵老师");
		// The name is checked before the weeks, so an empty name gets its own toast and only the
		// second confirm reaches the check on the period.
		click(add, R.id.btn_confirm_for_course);
		assertEquals("课程名称不符合要求", lastToast());
		type(add, R.id.reg_course_name, "线性代数");
		click(add, R.id.btn_confirm_for_course);
		assertEquals("请选择正确的课程周期", lastToast());
		assertTrue(routes().userCourses.isEmpty());
	}

	@Test
	public void editAndDeleteOwnCourse() throws Exception {
		StandInServer.User u = user("13800000005", "小王", 1);
		JSONObject row = course(u, "高等数学", today);
		CourseGroup group = openTimetable("13800000005");
		waitFor(weekView(courseWeek(group)), "高等数学@A101").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		clickItem((AdapterView<?>) latestDialog().findViewById(R.id.gallery_flow), 0);
		CourseDetailed detail = follow(group);
		assertEquals("编辑", text(detail, R.id.btn_top_right));
		click(detail, R.id.btn_top_right);

		AddCourse edit = follow(detail);
		assertEquals("编辑课程", text(edit, R.id.top_title));
		// Saving the form with no change only shows a toast and sends nothing.
		click(edit, R.id.top_right);
		assertEquals("无更改", lastToast());
		type(edit, R.id.reg_note, "带计算器");
		click(edit, R.id.top_right);
		waitForToast("修改成功");
		assertEquals("带计算器", row.getString("note"));
		assertEquals(ErrorCode.ACTIVITY_RESULT_EDIT_OK.intValue(), shadowOf(edit).getResultCode());

		// The second edit starts from the bean that the first edit handed back, so it carries the
		// note already saved.
		AddCourse again = start(AddCourse.class, new Intent(detail, AddCourse.class).putExtra("bean",
				shadowOf(edit).getResultIntent().getSerializableExtra("bean")));
		type(again, R.id.reg_teacher, "钱老师");
		// Old toasts are cleared so that waitForToast waits for the new 修改成功 and not the earlier
		// one.
		ShadowToast.reset();
		click(again, R.id.top_right);
		waitForToast("修改成功");
		assertEquals("钱老师", row.getString("teacher"));

		// On an edit form this button deletes the course, both on the server and locally.
		click(again, R.id.btn_confirm_for_course);
		waitForToast("删除成功");
		assertTrue(routes().userCourses.isEmpty());
		assertFalse(databaseHas(u.uid, "高等数学"));
		assertEquals(ErrorCode.ACTIVITY_RESULT_DELETE_OK.intValue(), shadowOf(again).getResultCode());

		// Opening the details of an id that no longer exists shows a toast.
		CourseDetailed gone = start(CourseDetailed.class, intent(CourseDetailed.class).putExtra("id", row.getInt("id")));
		waitUntil(() -> ShadowToast.showedToast("该课程已被删除"));
		// 编辑 on the page of the deleted course opens nothing
		assertEquals("编辑", text(gone, R.id.btn_top_right));
		click(gone, R.id.btn_top_right);
		assertNull(shadowOf(gone).getNextStartedActivity());
	}

	@Test
	public void findAndAddACourseOfTheCollege() throws Exception {
		StandInServer.User u = user("13800000006", "小赵", 1);
		StandInServer.User mate = user("13800000007", "小钱", 1);
		JSONObject sys = routes().addSysCourse(1, 101, "大学英语", "周老师", "D404", "1 2 3", "1-3周", today, 5, 6);
		// The classmate joins the course first, so its search result reports one classmate.
		routes().userCourse(mate.uid, sys, 0, "");
		routes().addSysCourse(2, 201, "别校课程", "某老师", "X1", "1", "1周", 1, 1, 2);
		signIn("13800000006", PASSWD);

		AddSysCourse picker = start(AddSysCourse.class);
		ListView list = (ListView) picker.findViewById(R.id.list_sys_course);
		// Waits until the list has at least one data row beyond its header and footer views.
		waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// A one-character keyword is refused before any search is made.
		type(picker, R.id.search_text, "英");
		click(picker, R.id.btn_search);
		assertEquals("关键词太短", lastToast());
		// The first data row sits just after the header views.
		clickItem(list, list.getHeaderViewsCount());
		CourseSearchDetail detail = follow(picker);
		assertEquals("大学英语", text(detail, R.id.top_title));
		AdapterView<?> found = (AdapterView<?>) detail.findViewById(R.id.list_search_result);
		TextView join = waitForRow(found, "加入课程");
		assertNotNull(findInList(found, "1位同学"));
		join.performClick();
		waitUntil(() -> detail.isFinishing());
		assertEquals(ErrorCode.ACTIVITY_RESULT_OK.intValue(), shadowOf(detail).getResultCode());
		assertTrue(databaseHas(u.uid, "大学英语"));
		// One row belongs to the classmate and one to the user who has just joined.
		assertEquals(2, routes().userCourses.size());
	}

	@Test
	public void aCollegeCourseFoundBySearchAndMovedToAnotherTimeIsSavedOnce() throws Exception {
		user("13800000018", "小杨", 1);
		routes().addSysCourse(1, 101, "大学英语", "周老师", "D404", "1 2 3", "1-3周", 1, 5, 6);
		signIn("13800000018", PASSWD);
		AddSysCourse picker = start(AddSysCourse.class);
		type(picker, R.id.search_text, "大学英语");
		click(picker, R.id.btn_search);
		ListView found = (ListView) picker.findViewById(R.id.list_search_result);
		waitUntil(() -> found.getAdapter().getCount() > found.getHeaderViewsCount() + found.getFooterViewsCount());
		clickItem(found, found.getHeaderViewsCount());
		AddCourse add = follow(picker);
		// The form opens on the course's own time, weekday 1 in classes 5-6.
		assertEquals("星期一 第5节至第6节", text(add, R.id.reg_addTime_item));

		click(add, R.id.reg_addTime_item);
		// Day item 1 and class items 2 and 3 become weekday 2 in classes 3 to 4, as the assertion
		// on the saved row shows.
		chooseTime(add, 1, 2, 3);
		type(add, R.id.reg_addloacation_item, "E505");
		click(add, R.id.btn_confirm_for_course);
		waitForToast("添加成功");

		// Moving the found course to another time still leaves exactly one row on the server.
		assertEquals(1, routes().userCourses.size());
		JSONObject saved = routes().userCourses.values().iterator().next();
		assertEquals("2/3/4/E505", saved.getInt("week") + "/" + saved.getInt("starttime") + "/"
				+ saved.getInt("endtime") + "/" + saved.getString("place"));
	}

	@Test
	public void courseDetailsShowTheClassmates() throws Exception {
		StandInServer.User u = user("13800000008", "小孙", 1);
		StandInServer.User mate = user("13800000009", "小周", 1);
		// The classmate's sex of 2 is what the details page counts under num_girl; num_boy then
		// counts the user.
		mate.info.put("sex", 2);
		JSONObject mine = course(u, "高等数学", today);
		routes().userCourse(mate.uid, routes().sysCourses.get(mine.getInt("courseid")), 0, "");
		signIn("13800000008", PASSWD);
		new MyCourseBean(RuntimeEnvironment.getApplication()).fromJson(mine);
		CourseDetailed detail = start(CourseDetailed.class, intent(CourseDetailed.class).putExtra("id", mine.getInt("id")));
		waitUntil(() -> "1".equals(text(detail, R.id.num_girl)));
		assertEquals("1", text(detail, R.id.num_boy));
		waitForRow((AdapterView<?>) detail.findViewById(R.id.list_view), "小周");
		assertEquals("老师    王老师", text(detail, R.id.tv_course_teacher));
	}

	@Test
	public void addAScheduleWithAFriendThenSeeItInTheDayView() throws Exception {
		StandInServer.User u = user("13800000010", "小吴", 1);
		StandInServer.User friend = user("13800000011", "小郑", 1);
		server.area(MessageRoutes.class).befriend(u.uid, friend.uid);
		schedule(u, 90, "晨跑");
		CourseGroup group = openTimetable("13800000010");
		// The friend has to be in the local database before the invitation screen can offer them.
		waitUntil(() -> DatabaseApi.getDataBaseApi(group).getFriend(u.uid, friend.uid) != null);
		click(group, R.id.addcourse);
		latestDialog().findViewById(R.id.tv_add_schedule).performClick();
		AddSchedule add = follow(group);

		type(add, R.id.et_schedule_name, "打球");
		click(add, R.id.confirm);
		assertEquals("请填写日程时间", lastToast());
		click(add, R.id.tv_time);
		TimeSelectDialog clock = (TimeSelectDialog) latestDialog();
		((WheelView) clock.findViewById(R.id.wheel_hour)).setCurrentItem(16);
		((WheelView) clock.findViewById(R.id.wheel_minute)).setCurrentItem(30);
		clock.findViewById(R.id.btn_confirm).performClick();
		assertEquals("16:30", text(add, R.id.tv_time));
		click(add, R.id.iv_sch_period);
		Dialog days = latestDialog();
		// The seven day buttons run Monday to Sunday, so index today - 1 selects today's weekday,
		// and the period is saved as that single digit.
		days.findViewById(new int[] { R.id.tv_monday, R.id.tv_tuesday, R.id.tv_wednesday, R.id.tv_thursday,
				R.id.tv_friday, R.id.tv_saturday, R.id.tv_sunday }[today - 1]).performClick();
		days.findViewById(R.id.btn_confirm).performClick();
		type(add, R.id.et_sch_place, "体育馆");

		click(add, R.id.tv_invite_friends);
		ScheduleInviteFriendsActivity invite = follow(add);
		click(invite, R.id.add_one_friend);
		// The friend picker's answer carries the friend's uid, which the grid then shows as the
		// single invited friend.
		answer(invite, Activity.RESULT_OK, new Intent().putExtra("uid", friend.uid));
		assertEquals(1, ((GridView) invite.findViewById(R.id.gv_friends)).getAdapter().getCount());
		click(invite, R.id.top_right);
		// The closed invitation screen answers AddSchedule with RESULT_OK, as it would on its own.
		shadowOf(add).receiveResult(new Intent(add, ScheduleInviteFriendsActivity.class), Activity.RESULT_OK, null);

		click(add, R.id.confirm);
		waitForToast("提交成功");
		TimetableRoutes.Schedule s = null;
		for (TimetableRoutes.Schedule one : routes().schedules.values())
			if (one.name.equals("打球"))
				s = one;
		assertEquals("打球/" + (16 * 60 + 30) + "/" + today, s.name + "/" + s.starttime + "/" + s.period);
		assertTrue(s.members.contains(friend.uid));
		// The invited friend's system inbox receives a message that names the new schedule by sid.
		JSONObject msg = server.area(MessageRoutes.class).inbox.get(friend.uid).get(MessageRoutes.SYS).get(0);
		assertEquals(2, msg.getInt("msgtype"));
		assertEquals(s.id, msg.getInt("sid"));

		backHome();
		click(group, R.id.ll_change_week_or_day);
		CourseDay day = (CourseDay) group.getLocalActivityManager().getActivity("courseday");
		waitFor(day.getWindow().getDecorView(), "打球");
	}

	@Test
	public void deleteAndLeaveSchedules() throws Exception {
		StandInServer.User u = user("13800000012", "小冯", 1);
		StandInServer.User friend = user("13800000013", "小陈", 1);
		server.area(MessageRoutes.class).befriend(u.uid, friend.uid);
		// The friend is the one signed in, so the schedules below are fetched into the friend's
		// timetable as a member's rather than a creator's.
		signIn("13800000013", PASSWD);
		// the friend's invitation arrives: the app fetches the schedule into its timetable
		int[] ids = new int[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = 100 + i;
			// Each schedule is created by u with the friend as an extra member, then fetched on
			// the device the way an incoming invitation fetches it.
			schedule(u, ids[i], "自习" + i).members.add(friend.uid);
			MyScheduleBean.updateSchedule(RuntimeEnvironment.getApplication(), ids[i]);
		}
		DatabaseApi db = DatabaseApi.getDataBaseApi(RuntimeEnvironment.getApplication());
		waitUntil(() -> db.getLocalSchedule(friend.uid, ids[1]) != null);
		assertEquals(u.uid, db.getLocalSchedule(friend.uid, ids[0]).creator);

		// "type" 1 opens the details of a schedule rather than a course.
		CourseDetailed detail = start(CourseDetailed.class, intent(CourseDetailed.class).putExtra("id", ids[0]).putExtra("type", 1));
		assertEquals("取消该日程", text(detail, R.id.btn_top_right));
		// Leaving removes only the friend from the members; the schedule stays on the server, and
		// its creator is sent a message of the asserted type.
		click(detail, R.id.btn_top_right);
		latestDialog().findViewById(R.id.btn_ok).performClick();
		waitForToast("删除成功");
		assertFalse(routes().schedules.get(ids[0]).members.contains(friend.uid));
		assertNull(db.getLocalSchedule(friend.uid, ids[0]));
		assertEquals(3, server.area(MessageRoutes.class).inbox.get(u.uid).get(MessageRoutes.SYS).get(0).getInt("msgtype"));

		// the creator cancels the other one
		signIn("13800000012", PASSWD);
		MyScheduleBean.updateSchedule(RuntimeEnvironment.getApplication(), ids[1]);
		waitUntil(() -> db.getLocalSchedule(u.uid, ids[1]) != null);
		MyScheduleCourseMixBean bean = MyScheduleCourseMixBean.fromSchedule(db.getLocalSchedule(u.uid, ids[1]), 1);
		AddSchedule edit = start(AddSchedule.class, intent(AddSchedule.class).putExtra("bean", bean));
		assertEquals("自习1", text(edit, R.id.top_title));
		click(edit, R.id.confirm);
		latestDialog().findViewById(R.id.btn_ok).performClick();
		waitForToast("删除成功");
		assertNull(routes().schedules.get(ids[1]));
		List<JSONObject> told = server.area(MessageRoutes.class).inbox.get(friend.uid).get(MessageRoutes.SYS);
		assertEquals(4, told.get(told.size() - 1).getInt("msgtype"));
	}

	@Test
	public void calibrateTheClassTimes() throws Exception {
		StandInServer.User u = user("13800000014", "小褚", 1);
		signIn("13800000014", PASSWD);
		CourseTimeCalibration times = start(CourseTimeCalibration.class);
		ListView list = (ListView) times.findViewById(R.id.list_classTimeSet);
		// The footer views are left out of the count, so this is the 12 default classes.
		assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());
		click(times, R.id.top_right);
		assertEquals("无更改", lastToast());
		click(times, R.id.add_one_coursetime);
		click(times, R.id.top_right);
		waitForToast("保存成功");
		JSONArray saved = server.area(AccountRoutes.class).settings(u).getJSONArray("coursetime");
		assertEquals(13, saved.length());
		// class 13 starts one step (5 minutes) after class 12 ends and lasts 45 minutes
		assertEquals(1265 / 5 + 1, saved.getJSONObject(12).getInt("startTime"));
		assertEquals(1265 / 5 + 10, saved.getJSONObject(12).getInt("endTime"));
		assertEquals(13, UserInfoManager.getMyCourseTime().getMax_one_day());
		assertEquals(1270, UserInfoManager.getMyCourseTime().getStartTime(13));
		assertEquals(13, new JSONArray(UserInfoManager.getUserSettingInstance().coursetime).length());
		// class 13 made to end at 22:30: the class after it follows the new end
		clickItem(list, 12);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) popup.getContentView().findViewById(R.id.endweek)).setCurrentItem(1350 / 5);
		popup.getContentView().findViewById(R.id.btn_ok).performClick();
		ShadowToast.reset();
		click(times, R.id.top_right);
		waitForToast("保存成功");
		assertEquals(1355, UserInfoManager.getMyCourseTime().getStartTime(14));

		// From 13 classes, eight deletions reach 5, and the ninth is refused with the toast.
		for (int i = 0; i < 9; i++)
			click(times, R.id.del_one_coursetime);
		assertEquals("至少得有5节课吧~", lastToast());
		assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	@Test
	public void setTheTermWeeks() throws Exception {
		StandInServer.User u = user("13800000015", "小卫", 0);
		course(u, "高等数学", today);
		schedule(u, 90, "晨跑");
		CourseGroup group = openTimetable("13800000015");
		// With no term set, the title asks for the current week instead of showing one.
		assertEquals("当前周设置", ((TextView) group.findViewById(R.id.content_title)).getText().toString());
		waitFor(weekView(courseWeek(group)), "晨跑");
		// A course is shown only by week, so without a term it is hidden, while the daily schedule
		// still appears.
		assertNull(find(weekView(courseWeek(group)), "高等数学@A101"));
		click(group, R.id.addcourse);
		latestDialog().findViewById(R.id.tv_term_settimg).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) popup.getContentView().findViewById(R.id.total_week)).setCurrentItem(19);
		((WheelView) popup.getContentView().findViewById(R.id.current_week)).setCurrentItem(2);
		popup.getContentView().findViewById(R.id.btn_ok).performClick();
		waitForToast("更改设置成功");
		String term = server.area(AccountRoutes.class).settings(u).getString("term");
		assertEquals("20,3," + date(0), term);
		assertEquals(term, UserInfoManager.getUserSettingInstance().term);
		assertEquals("第3周", ((TextView) group.findViewById(R.id.content_title)).getText().toString());
		// With week 3 now set, the course of weeks 1 to 4 appears in the week view.
		waitFor(weekView(courseWeek(group)), "高等数学@A101");
	}

	@Test
	public void anotherUsersTimetable() throws Exception {
		user("13800000016", "小蒋", 1);
		StandInServer.User other = user("13800000017", "小沈", 0);
		// The other user is at week 9, so their 高等数学 (weeks 1-4) is hidden and 毕业设计 (weeks 9-10)
		// is shown.
		server.area(AccountRoutes.class).settings(other).put("term", "18,9," + date(0));
		course(other, "高等数学", today);
		JSONObject late = routes().addSysCourse(1, 101, "毕业设计", "韩老师", "E1", "9 10", "9-10周", today, 7, 8);
		routes().userCourse(other.uid, late, 1, "");
		signIn("13800000016", PASSWD);
		UserHomePage2 page = start(UserHomePage2.class, intent(UserHomePage2.class).putExtra("uid", other.uid));
		waitUntil(() -> text(page, R.id.top_title).equals("小沈"));
		click(page, R.id.zone_course_btn);
		CourseGroup group = follow(page);
		CourseWeek2 week = (CourseWeek2) group.getLocalActivityManager().getActivity("courseweek2");
		TextView entry = waitFor(weekView(week), "毕业设计@E1");
		assertNull(find(weekView(week), "高等数学@A101"));
		// Another user's title shows their name together with their own current week.
		assertEquals("小沈(第9周)", text(group, R.id.content_title));

		// A block shows the cards, and a card the course, read only.
		entry.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog cards = latestDialog();
		assertTrue(cards instanceof Schedule3DDialog && cards.isShowing());
		clickItem((AdapterView<?>) cards.findViewById(R.id.gallery_flow), 0);
		CourseDetailed detail = follow(group);
		assertEquals("科目    毕业设计", text(detail, R.id.tv_course_name));
		// On someone else's course, the top-right edit button is GONE.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_top_right).getVisibility());
	}

	// ---- rules ----

	@Test
	public void termWeeksCountFromTheStartDate() {
		Calendar monday = Calendar.getInstance();
		// Steps back to this week's Monday, and then two more weeks back.
		while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			monday.add(Calendar.DAY_OF_MONTH, -1);
		monday.add(Calendar.DAY_OF_MONTH, -14);
		String start = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(monday.getTime());
		// A term that started at week 3 on a Monday two weeks ago is now at week 3 + 2 = 5 of 18.
		assertEquals("18/5", join(DBSettings.getTermWeekSettings("18,3," + start)));
		DBSettings s = new DBSettings();
		s.term = "20,1," + date(0);
		assertEquals("20/1", join(s.getTermWeekSettings()));
		// An empty term and a week that is not a number both give null instead of an array.
		s.term = "";
		assertNull(s.getTermWeekSettings());
		assertNull(DBSettings.getTermWeekSettings("20,x," + start));
	}

	private static String join(int[] w) {
		// Joins the first two entries, total weeks and current week, as "total/current".
		return w[0] + "/" + w[1];
	}

	@Test
	public void classTimesFollowTheSettings() throws Exception {
		MyCourseUtil def = new MyCourseUtil();
		// The defaults have 12 classes, from 480 (08:00) to the end of class 12 at 1265 (21:05).
		assertEquals(12, def.getMax_one_day());
		assertEquals(480, def.getStartTime(1));
		assertEquals(1265, def.getEndTime(12));
		JSONArray six = new JSONArray();
		for (int i = 1; i <= 6; i++)
			six.put(new JSONObject().put("num", i).put("startTime", 96 + (i - 1) * 12).put("endTime", 105 + (i - 1) * 12));
		MyCourseUtil custom = new MyCourseUtil(six);
		assertEquals(6, custom.getMax_one_day());
		assertEquals(480, custom.getStartTime(1));
		assertEquals(525 + 60 * 5, custom.getEndTime(6));
		// the class after the last one read follows its end time as read
		assertEquals(custom.getEndTime(6) + 5, custom.getStartTime(7));
		// classes after the last one follow it: 5 minutes' break, 45 minutes' class, past midnight too
		custom.setMax_one_day(6);
		assertEquals(custom.getEndTime(6) + 5, custom.getStartTime(7));
		assertEquals(custom.getEndTime(6) + 50, custom.getEndTime(7));
		// When class 6 ends at 1430 (23:50), class 7 starts at 1435 and ends 45 minutes later at
		// 1480, which wraps to 1480 - 1440 = 40.
		custom.setEnd_time_6(1430);
		custom.setMax_one_day(6);
		assertEquals(1435, custom.getStartTime(7));
		assertEquals(40, custom.getEndTime(7));
		assertEquals(0, custom.getStartTime(17));

		MyCourseBean c = new MyCourseBean();
		// The period is a list of whole numbers separated by spaces, so "11" matches 11 but does
		// not make 1 + 1 = 2 match.
		c.period = "1 3 5 11";
		c.starttime = 2;
		c.endtime = 3;
		assertTrue(c.periodContains(11) && c.periodContains(3));
		assertFalse(c.periodContains(1 + 1) || c.periodContains(0));
		MyScheduleCourseMixBean mix = MyScheduleCourseMixBean.fromCourse(c, custom);
		// Class numbers are turned into minutes with the given class times: the start of class 2
		// and the end of class 3.
		assertEquals(custom.getStartTime(2) + "-" + custom.getEndTime(3), mix.starttime + "-" + mix.endtime);
	}

	@Test
	public void schedulePeriodsAreWeekdays() {
		MyScheduleBean s = new MyScheduleBean();
		s.name = "晨跑";
		// Each digit is one weekday, and the entries come out in ascending order, 1, 3, 5,
		// whatever order the digits are given in.
		s.period = "153";
		s.starttime = 420;
		List<MyScheduleCourseMixBean> days = MyScheduleCourseMixBean.fromSchedule(s);
		assertEquals(3, days.size());
		assertEquals("1/3/5", days.get(0).week + "/" + days.get(1).week + "/" + days.get(2).week);
		// Each entry of a schedule ends 120 minutes after it starts: 420 + 120 = 540.
		assertEquals(540, days.get(0).endtime);
		s.period = "*";
		assertEquals(7, MyScheduleCourseMixBean.fromSchedule(s).size());
		// warpPeriod also sorts the days, and all seven digits are written as "每天".
		assertEquals("周一，周三，周五", AddSchedule.warpPeriod("531"));
		assertEquals("每天", AddSchedule.warpPeriod("1234567"));
		assertEquals("星期三", AddCourse.warpWeek(3));
		// A weekday outside 1 to 7 gives an empty string.
		assertEquals("", AddCourse.warpWeek(8));
	}

	/** Picks a day and periods on the SelectCourseTime screen that add opened, and hands its answer back. */
	private void chooseTime(AddCourse add, int week, int start, int end) {
		// All three wheel items count from zero.
		SelectCourseTime time = follow(add);
		((WheelView) time.findViewById(R.id.week)).setCurrentItem(week);
		((WheelView) time.findViewById(R.id.start_period)).setCurrentItem(start);
		((WheelView) time.findViewById(R.id.end_period)).setCurrentItem(end);
		click(time, R.id.btn_ok);
		// The result is copied back by hand, so AddCourse gets the chosen time through its
		// onActivityResult, as it would on a device.
		shadowOf(add).receiveResult(new Intent(add, SelectCourseTime.class), shadowOf(time).getResultCode(),
				shadowOf(time).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
