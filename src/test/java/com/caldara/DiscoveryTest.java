package com.caldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldara.activity.BaguaMainActivity;
import com.caldara.activity.DiscoveryActivity;
import com.caldara.activity.FindInviteFriends;
import com.caldara.activity.FindRewardCode;
import com.caldara.activity.FindTaskCenter;
import com.caldara.activity.FindTaskDetail;
import com.caldara.activity.HomeActivity;
import com.caldara.activity.JobDetail;
import com.caldara.activity.MyPtJob;
import com.caldara.activity.MyResume;
import com.caldara.activity.MyWebActivity;
import com.caldara.activity.MyWebHistory;
import com.caldara.activity.PtJob;
import com.caldara.activity.TaskCenter;
import com.caldara.activity.TopDarenListActivity;
import com.caldara.activity.UserHomePage2;
import com.caldara.bean.DarenSeasonBean;
import com.caldara.bean.SimpleTaskBean;
import com.caldara.dialog.ActiveDarenDialog;
import com.caldara.dialog.FindRewardCodeTipD;
import com.caldara.util.WebUtil;
import com.caldara.web.IsSyncApi;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.DiscoveryRoutes;
import standin.StandInServer;

/**
 * Discovery (the Home tab 发现): tasks and the points their rewards give, reward codes and invites,
 * top users and giving them wealth, part-time jobs and the in-app browser's history; then the rules
 * they rest on (a reward once, a code once, an empty code, the history's length).
 */
public class DiscoveryTest extends AppTest {
	private static final String PASSWD = "abc123";
	private DiscoveryRoutes routes;
	private ActivityController<HomeActivity> home;

	@Before
	public void discovery() {
		routes = server.area(DiscoveryRoutes.class);
	}

	private static String root() {
		return System.getProperty("caldara.server");
	}

	/** Lets delayed work run (some screens wait 500 ms before they call the server). */
	private static void await(BooleanSupplier condition) {
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** Signs in and shows the Home tab 发现. */
	private DiscoveryActivity openDiscovery(String acct) {
		signIn(acct, PASSWD);
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().getTabHost().setCurrentTabByTag(HomeActivity.DISCOVER_TAB);
		shadowOf(Looper.getMainLooper()).idle();
		return (DiscoveryActivity) home.get().getLocalActivityManager().getActivity(HomeActivity.DISCOVER_TAB);
	}

	private static BaseAdapter adapterOf(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		return list.getAdapter() instanceof HeaderViewListAdapter
				? (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
				: (BaseAdapter) list.getAdapter();
	}

	private static String textIn(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Hands the result of the screen that from started back to it, as the framework would. */
	private static void returnResult(Activity from, Intent started, Activity finished) {
		waitUntil(finished::isFinishing);
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Forgets the screens started so far, so that the next one waited for is a new one. */
	private static void forgetStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}

	/** The page the web view would show, as the stand-in serves it. */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String title(String html) {
		Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(html);
		assertTrue(m.find());
		return m.group(1);
	}

	/** Runs what a page's script does when it keeps the visit: webutil.addHistory(document.title, location.href). */
	private static void pageKeepsVisit(WebView web, String url) throws Exception {
		((WebUtil) shadowOf(web).getJavascriptInterface("webutil")).addHistory(title(fetch(url)), url);
	}

	@Test
	public void takeATaskRewardAndSeeThePointsChange() throws Exception {
		StandInServer.User me = account("13800000001", PASSWD, "小明");
		DiscoveryActivity discovery = openDiscovery("13800000001");
		// Signing in did today's sign-in task: its 5 points wait, the invite task is still open.
		await(() -> text(discovery, R.id.txt_user_total_integral).equals("0积分"));
		assertEquals("5积分", text(discovery, R.id.txt_unfinishedtask_integral));
		assertEquals("1个", text(discovery, R.id.tv_unfinishedtask_num));

		click(discovery, R.id.task_center);
		FindTaskCenter tasks = follow(discovery);
		await(() -> tasks.EverydayTaskAdapter.getCount() == 2);
		View row = tasks.EverydayTaskAdapter.getView(1, null, new android.widget.FrameLayout(tasks));
		assertEquals("每日签到", textIn(row, R.id.tv_task_name));
		assertEquals("[可领取]", textIn(row, R.id.tv_task_doing));
		row.findViewById(R.id.rl_task_item).performClick();
		Intent toDetail = nextStarted(tasks);
		FindTaskDetail detail = start(FindTaskDetail.class, toDetail);
		assertEquals("点击领取", text(detail, R.id.bt_get_task_reward));
		click(detail, R.id.bt_get_task_reward);
		waitForToast("积分领取成功");
		assertEquals("今日已领取", text(detail, R.id.bt_get_task_reward));
		assertEquals(5, me.info.getInt("integral"));

		// Back in the task list the row says so; back on the tab the points show.
		detail.onBackPressed();
		returnResult(tasks, toDetail, detail);
		row = tasks.EverydayTaskAdapter.getView(1, null, new android.widget.FrameLayout(tasks));
		assertEquals("[今日已领取]", textIn(row, R.id.tv_task_doing));
		home.pause().resume();
		await(() -> text(discovery, R.id.txt_user_total_integral).equals("5积分"));
		assertEquals("0积分", text(discovery, R.id.txt_unfinishedtask_integral));

		// The points mall opens at the server's address, its page computed from the points.
		forgetStarted();
		click(discovery, R.id.center_mall);
		MyWebActivity mall = follow(discovery);
		String url = root() + "Integral/index?uid=" + me.uid;
		assertEquals(url, shadowOf((WebView) mall.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("兑换记录", text(mall, R.id.btn_right));
		click(mall, R.id.btn_right);
		MyWebActivity records = follow(mall);
		assertEquals(root() + "Integral/IntegralList?uid=" + me.uid,
				shadowOf((WebView) records.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aRewardIsTakenOnce() throws Exception {
		StandInServer.User me = account("13800000001", PASSWD, "小明");
		signIn("13800000001", PASSWD);
		// The task hall of the new tasks screen, opened before the reward is taken elsewhere.
		FindTaskCenter tasks = start(FindTaskCenter.class);
		await(() -> tasks.EverydayTaskAdapter.getCount() == 2);
		tasks.EverydayTaskAdapter.getView(1, null, new android.widget.FrameLayout(tasks)).findViewById(R.id.rl_task_item)
				.performClick();
		FindTaskDetail stale = start(FindTaskDetail.class, nextStarted(tasks));

		// The older task hall (from the settings): take the sign-in task, which is done, then its reward.
		TaskCenter hall = start(TaskCenter.class);
		BaseAdapter general = adapterOf(hall, R.id.my_general_task_listview);
		await(() -> general.getCount() == 2);
		int signin = ((SimpleTaskBean) general.getItem(0)).getTaskName().equals("每日签到") ? 0 : 1;
		SimpleTaskBean task = (SimpleTaskBean) general.getItem(signin);
		View row = general.getView(signin, null, (ViewGroup) hall.findViewById(R.id.my_general_task_listview));
		assertEquals("领取任务", textIn(row, R.id.task_action));
		row.findViewById(R.id.task_action).performClick();
		waitForToast("您已添加并且已经完成了该任务,去领取奖励吧!");
		assertEquals(2, task.getTaskState());
		row = general.getView(general.getCount() - 1, null, (ViewGroup) hall.findViewById(R.id.my_general_task_listview));
		assertEquals("领取奖励", textIn(row, R.id.task_action));
		row.findViewById(R.id.task_action).performClick();
		waitForToast("领取成功，获得5积分");
		assertEquals(3, task.getTaskState());
		assertEquals(5, me.info.getInt("integral"));

		// The same reward again is refused and the points stay.
		click(stale, R.id.bt_get_task_reward);
		waitForToast("您已经领取过奖励了");
		assertEquals(5, me.info.getInt("integral"));

		// The history tab lists the reward under the points of today.
		TaskCenter again = start(TaskCenter.class);
		BaseAdapter history = adapterOf(again, R.id.my_history_task_listview);
		await(() -> history.getCount() == 1);
		View item = history.getView(0, null, (ViewGroup) again.findViewById(R.id.my_history_task_listview));
		assertEquals("每日签到", textIn(item, R.id.task_name));
		assertEquals("+5积分", textIn(item, R.id.task_reward));
		await(() -> text(again, R.id.today_integral).equals("今日积分:5"));
		assertEquals("我的积分:5", text(again, R.id.my_integral));
	}

	@Test
	public void aClosedTaskDetailNoLongerHearsOfVerifications() throws Exception {
		account("13800000001", PASSWD, "小明");
		signIn("13800000001", PASSWD);
		FindTaskCenter tasks = start(FindTaskCenter.class);
		await(() -> tasks.EverydayTaskAdapter.getCount() == 2);
		tasks.EverydayTaskAdapter.getView(1, null, new android.widget.FrameLayout(tasks)).findViewById(R.id.rl_task_item)
				.performClick();
		ActivityController<FindTaskDetail> detail = Robolectric.buildActivity(FindTaskDetail.class, nextStarted(tasks)).setup();
		detail.get().onBackPressed();
		detail.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("PhoneCredentialsTwobroadcast")));
	}

	@Test
	public void eachTaskListKeepsItsOwnTasksWhenTheTabIsSwitchedEarly() throws Exception {
		account("13800000001", PASSWD, "小明");
		signIn("13800000001", PASSWD);
		// A slow network: the tab is tapped before the daily list's request has gone out.
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		FindTaskCenter tasks = start(FindTaskCenter.class);
		click(tasks, R.id.tv_once_task);
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		await(() -> tasks.OnceTaskAdapter.getCount() == 4);
		await(() -> tasks.EverydayTaskAdapter.getCount() == 2);
	}

	@Test
	public void inviteAFriendWhoRedeemsTheCode() throws Exception {
		StandInServer.User me = account("13800000001", PASSWD, "小明");
		StandInServer.User friend = account("13800000002", PASSWD, "小红");
		DiscoveryActivity discovery = openDiscovery("13800000001");
		click(discovery, R.id.invite_friends);
		FindInviteFriends invite = follow(discovery);
		String code = routes.inviteCode(me);
		await(() -> text(invite, R.id.txt_user_integraling_tip).contains(code));
		assertEquals("再邀请3位好友，就可以兑换校园明信片了", text(invite, R.id.v_needintergral));
		click(invite, R.id.Invite_xiaofriend);
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.bt_share).performClick();
		Intent chooser = nextStarted(invite);
		String sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(sent, sent.contains("邀请码" + code));

		// The friend types the code in 领取礼券.
		forgetStarted();
		signIn("13800000002", PASSWD);
		FindRewardCode redeem = start(FindRewardCode.class);
		await(() -> text(redeem, R.id.tv_uninvitation_code_tip).contains(routes.officialCode));
		type(redeem, R.id.et_reward_code, code);
		click(redeem, R.id.bt_submit_reward_code);
		await(() -> ShadowDialog.getLatestDialog() instanceof FindRewardCodeTipD);
		assertEquals("恭喜您！刚才获得了10积分，再有20个积分就可去兑换校园明信片了！",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_content)).getText().toString());
		assertEquals("您的奖励代码已成功兑换10积分", text(redeem, R.id.tv_user_inviteditg));
		assertEquals(10, friend.info.getInt("integral"));
		assertEquals(10, me.info.getInt("integral"));
		assertEquals(friend.uid, me.info.getJSONArray("invited").getInt(0));
	}

	@Test
	public void anEmptyCodeIsRefusedAndACodeCountsOnce() throws Exception {
		StandInServer.User me = account("13800000001", PASSWD, "小明");
		signIn("13800000001", PASSWD);
		FindRewardCode redeem = start(FindRewardCode.class);
		await(() -> text(redeem, R.id.tv_uninvitation_code_tip).contains(routes.officialCode));
		type(redeem, R.id.et_reward_code, "   ");
		assertFalse(redeem.findViewById(R.id.bt_submit_reward_code).isEnabled());

		type(redeem, R.id.et_reward_code, "NOSUCH");
		click(redeem, R.id.bt_submit_reward_code);
		waitForToast("未查询到相关数据");
		type(redeem, R.id.et_reward_code, routes.officialCode.toLowerCase());
		click(redeem, R.id.bt_submit_reward_code);
		await(() -> ShadowDialog.getLatestDialog() instanceof FindRewardCodeTipD);
		assertEquals(5, me.info.getInt("integral"));

		// Opened again, the screen shows the code redeemed.
		FindRewardCode again = start(FindRewardCode.class);
		await(() -> again.findViewById(R.id.ll_isbeinvitedcode_yes).getVisibility() == View.VISIBLE);
		assertEquals("您的奖励代码已成功兑换5积分", text(again, R.id.tv_user_inviteditg));
		assertEquals(5, me.info.getInt("integral"));
	}

	@Test
	public void giveWealthToATopUser() throws Exception {
		StandInServer.User top = account("13800000002", PASSWD, "小红");
		StandInServer.User me = account("13800000001", PASSWD, "小明");
		me.info.put("wealth", 20);
		// 小红 takes a reward this season, from her phone.
		signIn("13800000002", PASSWD);
		IsSyncApi.getTaskReward(2, "");
		forgetStarted();
		signIn("13800000001", PASSWD);

		// The gossip tab leads to the top users of each season.
		BaguaMainActivity gossip = start(BaguaMainActivity.class);
		click(gossip, R.id.tv_top_daren);
		TopDarenListActivity list = follow(gossip);
		BaseAdapter seasons = adapterOf(list, R.id.top_daren_list_view);
		await(() -> seasons.getCount() == 1);
		DarenSeasonBean season = (DarenSeasonBean) seasons.getItem(0);
		assertEquals(1, season.getSeason());
		assertEquals(top.uid, season.getActiveDaren().getDarenUid());
		View row = seasons.getView(0, null, (ViewGroup) list.findViewById(R.id.top_daren_list_view));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_none_given_daren).getVisibility());

		// Her card: my wealth (20, and 1 for today's sign-in), give 8 of it.
		ActiveDarenDialog card = new ActiveDarenDialog(list, season.getActiveDaren());
		card.show();
		await(() -> ((TextView) card.findViewById(R.id.my_wealth)).getText().toString().equals("21"));
		((TextView) card.findViewById(R.id.wealth_given)).setText("8");
		card.findViewById(R.id.give_wealth).performClick();
		waitForToast("谢客官...");
		assertEquals("13", ((TextView) card.findViewById(R.id.my_wealth)).getText().toString());
		assertEquals(13, me.info.getInt("wealth"));
		assertEquals(9, top.info.getInt("wealth"));

		// Once a day for the same user.
		card.findViewById(R.id.give_wealth).performClick();
		waitForToast("您今日已经打赏过TA了,请改日再来!");
		assertEquals(13, me.info.getInt("wealth"));

		// Now I am this season's top giver.
		TopDarenListActivity again = start(TopDarenListActivity.class);
		BaseAdapter after = adapterOf(again, R.id.top_daren_list_view);
		await(() -> after.getCount() == 1);
		assertEquals(me.uid, ((DarenSeasonBean) after.getItem(0)).getGivenDaren().getDarenUid());
	}

	@Test
	public void openAJobPageAndFindItInTheHistory() throws Exception {
		account("13800000001", PASSWD, "小明");
		signIn("13800000001", PASSWD);
		// One's own page (the Home tab 我) leads to the part-time jobs.
		UserHomePage2 me = start(UserHomePage2.class);
		click(me, R.id.zone_ptjob_layout);
		PtJob jobs = follow(me);
		WebView web = (WebView) jobs.findViewById(R.id.ptjob_webview);
		String main = root() + "Job/index";
		assertEquals(main, shadowOf(web).getLastLoadedUrl());
		// A job on the list page leads out of the main page: it opens in JobDetail.
		String job = root() + "Job/detail?id=0";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, job));
		JobDetail detail = follow(jobs);
		assertEquals("兼职详情", text(detail, R.id.job_title));
		WebView page = (WebView) detail.findViewById(R.id.job_detail);
		assertEquals(job, shadowOf(page).getLastLoadedUrl());
		pageKeepsVisit(page, job);

		// 我的 -> 浏览记录 lists it; a tap opens it again.
		click(jobs, R.id.bt_my_job);
		MyPtJob mine = follow(jobs);
		click(mine, R.id.scan_history);
		MyWebHistory history = follow(mine);
		BaseAdapter rows = adapterOf(history, R.id.list_history);
		assertEquals(1, rows.getCount());
		View row = rows.getView(0, null, (ViewGroup) history.findViewById(R.id.list_history));
		assertEquals("图书馆整理员", textIn(row, R.id.item_name));

		// 我的简历 shows the resume page from the server's address.
		click(mine, R.id.my_resume);
		MyResume resume = follow(mine);
		assertEquals(root() + "test1.php", shadowOf((WebView) resume.findViewById(R.id.my_resume_webview)).getLastLoadedUrl());
	}

	@Test
	public void theHistoryKeepsTheLatestTwenty() throws Exception {
		account("13800000001", PASSWD, "小明");
		signIn("13800000001", PASSWD);
		WebUtil page = new WebUtil(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 25; i++)
			page.addHistory("第" + i + "页", root() + "Job/detail?id=" + i);
		page.addHistory("", root() + "Job/detail?id=0");
		MyWebHistory history = start(MyWebHistory.class);
		BaseAdapter rows = adapterOf(history, R.id.list_history);
		assertEquals(20, rows.getCount());
		assertEquals("第25页", textIn(rows.getView(0, null, (ViewGroup) history.findViewById(R.id.list_history)), R.id.item_name));
		assertEquals("第6页", textIn(rows.getView(19, null, (ViewGroup) history.findViewById(R.id.list_history)), R.id.item_name));
	}
}
