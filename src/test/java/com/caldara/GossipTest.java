/*
 * Drives the gossip screens end to end under Robolectric and checks both what the screens show and
 * the records held by the server's GossipRoutes, MessageRoutes and SettingsRoutes areas. Each test
 * starts signed in as 小明 through signedIn. Other users are made with account, and postBy writes
 * their posts straight into gossip.posts. Screens are opened with start or follow and hand results
 * back through returnResult. await advances the main looper in 100 ms steps until a condition
 * holds, because the screens call the server after a delay.
 */
package com.caldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldara.activity.BaguaDetailActivity;
import com.caldara.activity.BaguaMainActivity;
import com.caldara.activity.BaguaSectionActivity;
import com.caldara.activity.ChannelListActivity;
import com.caldara.activity.CollegeTalkSimpleReply;
import com.caldara.activity.PublishBaGuaNew;
import com.caldara.activity.TopicMemberManagement;
import com.caldara.bean.BaguaSectionBean;
import com.caldara.bean.CommentBean;
import com.caldara.bean.TopicBean;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.GossipRoutes;
import standin.MessageRoutes;
import standin.SettingsRoutes;
import standin.StandInServer;

/** The gossip board: sections, posts, comments, likes, channels and topic groups. */
public class GossipTest extends AppTest {
	/**
	 * The server's live post, comment and topic records; tests assert on them directly after
	 * acting in the app.
	 */
	private GossipRoutes gossip;
	private StandInServer.User me;

	/**
	 * Runs before each test, so every test acts as 小明, and me holds his account and uid.
	 */
	@Before
	public void signedIn() throws Exception {
		gossip = server.area(GossipRoutes.class);
		me = account("13800000001", "secret1", "小明");
		signIn("13800000001", "secret1");
	}

	/** Lets delayed work run: the screens wait 100 to 800 ms before they call the server. */
	private static void await(BooleanSupplier condition) {
		// Each round moves the main looper clock 100 ms and runs whatever came due, so a call
		// delayed 800 ms comes due after eight rounds.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	private static BaseAdapter adapterOf(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		// A list with headers or footers wraps its adapter in a HeaderViewListAdapter. Unwrapping
		// gives the screen's own adapter, whose positions count only the data rows.
		return list.getAdapter() instanceof HeaderViewListAdapter
				? (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
				: (BaseAdapter) list.getAdapter();
	}

	private static View row(Activity a, int listId, int position) {
		// Builds a fresh row with no recycled view, so the row reflects the adapter's current data
		// and carries its listeners.
		return adapterOf(a, listId).getView(position, null, (ViewGroup) a.findViewById(listId));
	}

	/** Hands the result of the screen that from started back to it, as the framework would: through a Parcel. */
	private static void returnResult(Activity from, Intent started, Activity finished) {
		// Waits for finish() so the result code and intent have already been set.
		await(finished::isFinishing);
		Intent result = shadowOf(finished).getResultIntent();
		// Writing the intent to a Parcel and reading it back hands the caller rebuilt extras
		// instead of the finished screen's own objects. setDataPosition(0) rewinds the parcel
		// before reading, and a null result is passed on as it is.
		if (result != null) {
			Parcel parcel = Parcel.obtain();
			result.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			result = Intent.CREATOR.createFromParcel(parcel);
			parcel.recycle();
		}
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), result);
	}

	/** Writes text in the reply screen that from has just opened, and sends it back. */
	private static void reply(Activity from, String text) {
		Intent toReply = nextStarted(from);
		CollegeTalkSimpleReply reply = start(CollegeTalkSimpleReply.class, toReply);
		type(reply, R.id.et_comment, text);
		click(reply, R.id.btn_sendMsg);
		// receiveResult runs from's onActivityResult with what the reply screen sent back.
		returnResult(from, toReply, reply);
	}

	/** A post by another user, as if sent from their phone. */
	private GossipRoutes.Post postBy(StandInServer.User author, String section, String text) {
		GossipRoutes.Post p = new GossipRoutes.Post();
		// tids start at 100 and follow the number of posts already held: the first post gets 100
		// and the second 101.
		p.tid = 100 + gossip.posts.size();
		p.uid = author.uid;
		p.message = text;
		// Both the creation and the update time are set to one minute ago, in seconds.
		p.dateline = p.dateUpdate = (int) (System.currentTimeMillis() / 1000) - 60;
		p.tags.add(section);
		gossip.posts.add(p);
		return p;
	}

	private static BaguaSectionBean shownPost(BaguaDetailActivity detail) {
		try {
			// Reads the private baguaSection field by reflection to reach the bean the detail
			// screen holds. If that field is renamed, these tests fail with a RuntimeException.
			java.lang.reflect.Field f = BaguaDetailActivity.class.getDeclaredField("baguaSection");
			f.setAccessible(true);
			return (BaguaSectionBean) f.get(detail);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private BaguaSectionActivity openSection(String name) {
		// Opens a section as the section list does: ACTION_FROM_SECTION with the section name as
		// an extra.
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BaguaSectionActivity.class)
				.setAction(BaguaSectionActivity.ACTION_FROM_SECTION).putExtra(BaguaSectionActivity.SECTION_NAME, name);
		return start(BaguaSectionActivity.class, i);
	}

	@Test
	public void postInASectionFindItCommentAndLike() throws Exception {
		// The gossip tab lists the sections; 校园八卦 opens its section.
		BaguaMainActivity main = start(BaguaMainActivity.class);
		await(() -> adapterOf(main, R.id.list_view).getCount() > 0);
		// Sections sit as cells inside each list row; the third cell of the first row is 校园八卦.
		ViewGroup firstRow = (ViewGroup) row(main, R.id.list_view, 0);
		View cell = firstRow.getChildAt(2);
		assertEquals("校园八卦", ((TextView) cell.findViewById(R.id.tv_section_name)).getText().toString());
		cell.findViewById(R.id.iv_section_cover_selector).performClick();
		BaguaSectionActivity section = follow(main);
		assertEquals("校园八卦", text(section, R.id.tv_title));

		// Post in it.
		click(section, R.id.sendmsg_layer);
		Intent toPublish = nextStarted(section);
		PublishBaGuaNew publish = start(PublishBaGuaNew.class, toPublish);
		assertEquals("来自：校园八卦", text(publish, R.id.textFromChannel));
		type(publish, R.id.ed_publish_news, "图书馆三楼有人在弹吉他");
		// One more section as a tag: the list offers the others.
		click(publish, R.id.tv_add_tag);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog tags = ShadowDialog.getLatestDialog();
		android.widget.GridView grid = (android.widget.GridView) tags.findViewById(R.id.gv_tag_set);
		// The tag grid's third cell is 情感树洞. Selecting it and pressing OK adds it as the post's
		// second tag.
		View tag = grid.getAdapter().getView(2, null, grid).findViewById(R.id.selector_tag_name);
		assertEquals("情感树洞", ((TextView) tag).getText().toString());
		tag.performClick();
		tags.findViewById(R.id.btn_ok).performClick();
		assertEquals("情感树洞", text(publish, R.id.tv_tag));
		click(publish, R.id.top_right);
		returnResult(section, toPublish, publish);
		// The server holds exactly one post, carrying both tags with the section first.
		assertEquals(1, gossip.posts.size());
		assertEquals("[校园八卦, 情感树洞]", gossip.posts.get(0).tags.toString());

		// The section reloads and shows it.
		await(() -> adapterOf(section, R.id.list_bagua_section).getCount() == 1);
		View item = row(section, R.id.list_bagua_section, 0);
		assertEquals("图书馆三楼有人在弹吉他",
				((TextView) item.findViewById(R.id.tv_bagua_user_content)).getText().toString());

		// Open it and comment.
		item.findViewById(R.id.rl_bagua_item_content).performClick();
		Intent toDetail = nextStarted(section);
		BaguaDetailActivity detail = start(BaguaDetailActivity.class, toDetail);
		// Opening the post counts one view, which appears only after the screen's delayed call
		// returns.
		await(() -> text(detail, R.id.tv_bagua_browse_num).equals("1次浏览"));
		click(detail, R.id.ll_comment_now);
		reply(detail, "弹的是卡农");
		BaseAdapter comments = adapterOf(detail, R.id.list_college_bagua_detail_info);
		// A new comment is listed first at once but gets a commid only once the server saves it,
		// so this waits for the save.
		await(() -> ((CommentBean) comments.getItem(0)).getCommid() > 0);
		assertEquals("弹的是卡农", ((CommentBean) comments.getItem(0)).getMessage());
		assertEquals("1", text(detail, R.id.tv_bagua_comment_num));
		assertEquals(1, gossip.posts.get(0).comments.size());

		// Dislike it first.
		click(detail, R.id.ll_bagua_dislike);
		// Waits for both the server's dislike record and the screen's bean holding isLike 2.
		await(() -> gossip.posts.get(0).nolikes.contains(me.uid) && shownPost(detail).getIsLike() == 2);
		assertEquals("1", text(detail, R.id.tv_bagua_dislike_num));

		// Like it instead: the count goes up on the server and on the screen.
		click(detail, R.id.ll_bagua_like);
		await(() -> gossip.posts.get(0).likes.contains(me.uid));
		assertEquals("1", text(detail, R.id.tv_bagua_like_num));
		// The post handed back to the section keeps the confirmed counts.
		await(() -> shownPost(detail).getLikeNum() == 1);
		// The dislike is taken back.
		assertEquals(0, shownPost(detail).getNoLikeNum());
		assertEquals("0", text(detail, R.id.tv_bagua_dislike_num));
		detail.onBackPressed();
		// The back press sets a result whose BAGUA_BEAN extra carries the updated counts, with one
		// like and one comment.
		BaguaSectionBean back = (BaguaSectionBean) shadowOf(detail).getResultIntent().getSerializableExtra("BAGUA_BEAN");
		assertEquals(1, back.getLikeNum());
		assertEquals(1, back.getCommentNum());
		// The section keeps the new counts in its cache.
		returnResult(section, toDetail, detail);
		// Once the section receives that result, its cached copy for 校园八卦 holds the new like
		// count.
		assertEquals(1, BaguaSectionBean.fromDB("校园八卦").get(0).getLikeNum());
	}

	@Test
	public void othersSeeTheAuthorsBadgesAgeAndCollege() throws Exception {
		// 小红 (college 1) turned 20 today, bound a phone and an email, and her student card passed review.
		StandInServer.User other = account("13800000002", "secret2", "小红");
		// brithday is set to exactly 20 years before today, so the shown age is 20 on any day the
		// test runs.
		other.info.put("brithday", java.time.LocalDate.now().minusYears(20).toString());
		SettingsRoutes settings = server.area(SettingsRoutes.class);
		settings.boundPhone.put(other.uid, "13800000002");
		settings.boundEmail.put(other.uid, "xiaohong@example.com");
		SettingsRoutes.Card card = new SettingsRoutes.Card();
		card.status = SettingsRoutes.CARD_PASSED;
		settings.cards.put(other.uid, card);
		postBy(other, "校园八卦", "操场边的樱花开了");

		BaguaSectionActivity section = openSection("校园八卦");
		await(() -> adapterOf(section, R.id.list_bagua_section).getCount() == 1);
		View item = row(section, R.id.list_bagua_section, 0);
		// All three badges must show: student card passed, phone bound and email bound.
		for (int badge : new int[] { R.id.zone_student_ico, R.id.zone_phone_ico, R.id.zone_email_ico })
			assertEquals(View.VISIBLE, item.findViewById(badge).getVisibility());
		assertEquals("20", ((TextView) item.findViewById(R.id.tv_sex_age)).getText().toString());
		assertEquals("北岸理工大学", ((TextView) item.findViewById(R.id.tv_schoolname)).getText().toString());
	}

	@Test
	public void emptyPostIsRefused() {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PublishBaGuaNew.class)
				.putExtra("witchChannel", "全民灌水");
		PublishBaGuaNew publish = start(PublishBaGuaNew.class, i);
		type(publish, R.id.ed_publish_news, "   ");
		click(publish, R.id.top_right);
		assertEquals("我没办法知道您要说些什么...", lastToast());
		// Nothing reaches the server, and the screen stays open so the text can be fixed.
		assertTrue(gossip.posts.isEmpty());
		assertTrue(!publish.isFinishing());
	}

	@Test
	public void emptyReplyIsNotSent() {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CollegeTalkSimpleReply.class)
				.putExtra("tid", 1).putExtra("cid", 0);
		CollegeTalkSimpleReply reply = start(CollegeTalkSimpleReply.class, i);
		click(reply, R.id.btn_sendMsg);
		assertEquals("请输入回复内容", lastToast());
		assertTrue(!reply.isFinishing());
	}

	private BaguaDetailActivity openDetail(GossipRoutes.Post p) {
		// Only the tid is set; the rest of the post comes from the server, and the wait ends once
		// its message is on screen.
		BaguaSectionBean bean = new BaguaSectionBean("校园八卦");
		bean.setTid(p.tid);
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BaguaDetailActivity.class)
				.putExtra("BAGUA_BEAN", bean);
		BaguaDetailActivity detail = start(BaguaDetailActivity.class, i);
		await(() -> text(detail, R.id.tv_bagua_content).equals(p.message));
		return detail;
	}

	private Dialog longPressComment(BaguaDetailActivity detail, int position) {
		// Idling the main looper lets the long-press dialog show before the latest dialog is read.
		row(detail, R.id.list_college_bagua_detail_info, position).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void ownCommentCanBeDeletedOthersOnlyReported() throws Exception {
		StandInServer.User other = account("13800000002", "secret2", "小红");
		GossipRoutes.Post p = postBy(other, "校园八卦", "食堂新开了麻辣烫");
		// 小红's comment gets a fixed commid of 900 and is on the server before the detail screen
		// loads.
		GossipRoutes.Comment theirs = new GossipRoutes.Comment();
		theirs.commid = 900;
		theirs.tid = p.tid;
		theirs.uid = other.uid;
		theirs.message = "好吃吗";
		theirs.dateline = p.dateline;
		p.comments.add(theirs);

		BaguaDetailActivity detail = openDetail(p);
		// Comment on someone's post: its author gets a topic message.
		click(detail, R.id.ll_comment_now);
		reply(detail, "很辣");
		BaseAdapter comments = adapterOf(detail, R.id.list_college_bagua_detail_info);
		await(() -> ((CommentBean) comments.getItem(0)).getCommid() > 0);
		// 小红's inbox holds a TOPIC message carrying the comment text.
		List<JSONObject> topicMsgs = server.area(MessageRoutes.class).inbox.get(other.uid).get(MessageRoutes.TOPIC);
		assertEquals("很辣", topicMsgs.get(0).getString("commentcontent"));

		// Their comment (second, older) offers only a report.
		Dialog tool = longPressComment(detail, 1);
		assertEquals("举报", ((TextView) tool.findViewById(R.id.ReportOrdelete_bagua)).getText().toString());
		tool.dismiss();

		// Mine offers delete; confirmed, the server marks it deleted.
		tool = longPressComment(detail, 0);
		assertEquals("删除", ((TextView) tool.findViewById(R.id.ReportOrdelete_bagua)).getText().toString());
		tool.findViewById(R.id.ReportOrdelete_bagua).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_confim).performClick();
		waitForToast("删除评论成功");
		// On the server 小明's comment was appended after 小红's, so it is second there while first on
		// screen. Deleting marks it with isdelete 1 instead of removing it, and the row stays in
		// the list marked deleted.
		GossipRoutes.Comment mine = p.comments.get(1);
		assertEquals(1, mine.isdelete);
		assertEquals(0, theirs.isdelete);
		assertEquals(1, ((CommentBean) comments.getItem(0)).getIsDelete());
	}

	@Test
	public void commentsBeyondTheFirstPageLoadFromTheFooter() throws Exception {
		StandInServer.User other = account("13800000002", "secret2", "小红");
		GossipRoutes.Post p = postBy(other, "校园八卦", "食堂新开了麻辣烫");
		// 55 comments: the server sends 50 at a time, newest first.
		for (int i = 0; i < 55; i++) {
			GossipRoutes.Comment c = new GossipRoutes.Comment();
			c.commid = 1000 + i;
			c.tid = p.tid;
			c.uid = other.uid;
			c.message = "评论" + i;
			// Each comment is one second newer than the one before, so 评论54 is the newest and
			// comes first.
			c.dateline = p.dateline + i;
			p.comments.add(c);
		}
		BaguaDetailActivity detail = openDetail(p);
		BaseAdapter comments = adapterOf(detail, R.id.list_college_bagua_detail_info);
		await(() -> comments.getCount() == 50);
		// A tap on the list's footer fetches the older ones.
		ListView list = (ListView) detail.findViewById(R.id.list_college_bagua_detail_info);
		// The footer is the last item of the wrapping adapter, one past the comment rows, and
		// clicking its view loads the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		await(() -> comments.getCount() == 55);
		// After the second page arrives, the oldest comment, 评论0, sits last at position 54.
		assertEquals("评论0", ((CommentBean) comments.getItem(54)).getMessage());
	}

	@Test
	public void aCommentThatDoesNotGetThroughIsTakenOffAgain() throws Exception {
		StandInServer.User other = account("13800000002", "secret2", "小红");
		BaguaDetailActivity detail = openDetail(postBy(other, "校园八卦", "食堂新开了麻辣烫"));
		BaseAdapter comments = adapterOf(detail, R.id.list_college_bagua_detail_info);
		// A gateway page comes back instead of the answer, then a refusal.
		StandInServer.Route[] answers = { c -> "<html>502 Bad Gateway</html>",
				c -> { throw new StandInServer.Fail(StandInServer.ERROR_AUTHENTICATION_FAILED, "not signed in"); } };
		// server.route replaces addComments before each attempt. Both a non-answer page and an
		// authentication failure must leave the list empty and the count at 0.
		for (StandInServer.Route answer : answers) {
			server.route("addComments", answer);
			click(detail, R.id.ll_comment_now);
			reply(detail, "很辣");
			// The comment shown at once must be taken off again after the failure comes back.
			await(() -> comments.getCount() == 0);
			assertEquals("0", text(detail, R.id.tv_bagua_comment_num));
		}
	}

	private static ShadowAlertDialog longPressPost(BaguaDetailActivity detail) {
		// The post's long-press menu is an AlertDialog whose items the tests pick by position.
		detail.findViewById(R.id.ll_bagua_item).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
	}

	@Test
	public void othersReportAPostItsAuthorDeletesIt() throws Exception {
		StandInServer.User other = account("13800000002", "secret2", "小红");
		GossipRoutes.Post theirs = postBy(other, "校园八卦", "食堂新开了麻辣烫");
		// On another user's post, item 2 sends a report, and the server records 小明's uid against
		// it.
		longPressPost(openDetail(theirs)).clickOnItem(2);
		waitForToast("我们已经收到您的举报，会尽快核实处理！");
		assertTrue(theirs.reports.contains(me.uid));

		GossipRoutes.Post mine = postBy(me, "校园八卦", "谁捡到一张饭卡");
		// On one's own post, item 1 asks to delete, and the positive button confirms; the server
		// then marks the post deleted.
		longPressPost(openDetail(mine)).clickOnItem(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("该八卦已被删除");
		assertEquals(1, mine.isdelete);
	}

	@Test
	public void sectionShowsItsCachedPostsBeforeTheServerAnswers() throws Exception {
		StandInServer.User other = account("13800000002", "secret2", "小红");
		postBy(other, "情感树洞", "今天表白成功了");
		BaguaSectionActivity first = openSection("情感树洞");
		await(() -> adapterOf(first, R.id.list_bagua_section).getCount() == 1);
		// After the first screen finishes, the cache holds one post under 情感树洞 and none under
		// 校园八卦, since it is kept per section.
		first.finish();
		assertEquals(1, BaguaSectionBean.fromDB("情感树洞").size());
		assertTrue(BaguaSectionBean.fromDB("校园八卦").isEmpty());

		// The post is gone from the server, but the section shows what it kept until it reloads.
		gossip.posts.clear();
		BaguaSectionActivity again = openSection("情感树洞");
		BaseAdapter list = adapterOf(again, R.id.list_bagua_section);
		// The cached post is listed before the server answers. Once the reload returns nothing,
		// that section's cache is emptied too.
		await(() -> list.getCount() == 1);
		assertEquals("今天表白成功了", ((BaguaSectionBean) list.getItem(0)).getMessage());
		await(() -> BaguaSectionBean.fromDB("情感树洞").isEmpty());
	}

	@Test
	public void allChannelsWithTheirPostCounts() throws Exception {
		StandInServer.User other = account("13800000002", "secret2", "小红");
		postBy(other, "失物招领", "捡到一把伞");
		BaguaMainActivity main = start(BaguaMainActivity.class);
		click(main, R.id.channel_layer);
		Intent toAll = nextStarted(main);
		ChannelListActivity all = start(ChannelListActivity.class, toAll);
		BaseAdapter channels = adapterOf(all, R.id.channel_listview);
		await(() -> channels.getCount() == 2);
		// In the second row, the second cell is 失物招领, with one post counted.
		View lost = ((ViewGroup) row(all, R.id.channel_listview, 1)).getChildAt(1);
		assertEquals("失物招领", ((TextView) lost.findViewById(R.id.tv_section_name)).getText().toString());
		assertEquals("1", ((TextView) lost.findViewById(R.id.tv_section_content_num)).getText().toString());
		all.onBackPressed();
		// Going back hands the channel list to the caller under CHANNEL_LIST, and five entries are
		// expected there.
		assertEquals(5, ((List<?>) shadowOf(all).getResultIntent().getSerializableExtra("CHANNEL_LIST")).size());
	}

	@Test
	public void topicGroupShowsItsMembers() throws Exception {
		StandInServer.User other = account("13800000002", "secret2", "小红");
		// 小明 creates the group and 小红 joins it, so the member grid holds two people with 小红 at
		// position 1.
		GossipRoutes.Topic t = gossip.createTopic(me.uid, "吉他社");
		t.members.add(other.uid);
		TopicBean topic = new TopicBean();
		topic.setTopicid(t.topicid);
		topic.setTopicname("吉他社");
		topic.setUid(me.uid);
		topic.setUsername("小明");
		topic.setJoinnum(2);
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TopicMemberManagement.class)
				.putExtra("curtopic", topic);
		TopicMemberManagement members = start(TopicMemberManagement.class, i);
		assertEquals("吉他社", text(members, R.id.tv_bagua_group_name));
		BaseAdapter grid = (BaseAdapter) ((android.widget.GridView) members.findViewById(R.id.gv_topic_join_member_info)).getAdapter();
		await(() -> grid.getCount() == 2);
		View second = grid.getView(1, null, (ViewGroup) members.findViewById(R.id.gv_topic_join_member_info));
		assertEquals("小红", ((TextView) second.findViewById(R.id.tv_joinuser_name)).getText().toString());
	}

	@Test
	public void chatterWithAPhotoFromTheAlbum() throws Exception {
		java.io.File photo = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "p1.jpg");
		// A file written to the cache directory and installed with DevicePictureStore.install is
		// the only picture the album offers: one folder holding one photo.
		java.nio.file.Files.write(photo.toPath(), "jpeg bytes".getBytes());
		com.caldara.testing.DevicePictureStore.install(photo.getPath());

		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.caldara.activity.PublishBaGua.class)
				.putExtra("Entrancetype", "chatter");
		com.caldara.activity.PublishBaGua publish = start(com.caldara.activity.PublishBaGua.class, i);
		android.widget.GridView grid = (android.widget.GridView) publish.findViewById(R.id.noScrollgridview);
		// Tapping the add cell at position 0 opens the album. Picking the folder, then the photo,
		// then confirm closes both album screens.
		grid.performItemClick(null, 0, 0);
		com.caldara.picuplod.TestPicActivity album = follow(publish);
		android.widget.GridView folders = (android.widget.GridView) album.findViewById(R.id.gridview);
		assertEquals(1, folders.getAdapter().getCount());
		folders.performItemClick(null, 0, 0);
		com.caldara.picuplod.ImageGridActivity photos = follow(album);
		((android.widget.GridView) photos.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		click(photos, R.id.btn_confirm);
		assertTrue(photos.isFinishing() && album.isFinishing());
		// The photo and the add cell.
		assertEquals(2, grid.getAdapter().getCount());

		type(publish, R.id.ed_publish_news, "今天的晚霞");
		click(publish, R.id.top_right);
		await(publish::isFinishing);
		// The screen finishes with the server's JSON answer in its result, and its code must be 0.
		assertEquals(0, new JSONObject(shadowOf(publish).getResultIntent().getStringExtra("json")).getInt("code"));
		// kept as the user's chatter post, which the news-about-me page lists
		assertTrue(gossip.posts.isEmpty());
		// The chatter post is read from MessageRoutes. Its one image must hold exactly the bytes
		// written to the file.
		standin.MessageRoutes.Chatter p = server.area(standin.MessageRoutes.class).chatters.values().iterator().next();
		assertEquals("今天的晚霞", p.content);
		assertEquals(1, p.imgs.size());
		assertEquals("jpeg bytes", new String(server.images.get(p.imgs.get(0)).data));
	}

	@Test
	public void gossipFromTheTabGoesToTheFreeChannel() {
		BaguaMainActivity main = start(BaguaMainActivity.class);
		// The tab's publish button opens the publish screen for 自由频道, and the post's only tag is
		// that channel.
		click(main, R.id.btn_publish);
		PublishBaGuaNew send = follow(main);
		assertEquals("来自：自由频道", text(send, R.id.textFromChannel));
		type(send, R.id.ed_publish_news, "有人一起去看流星雨吗");
		click(send, R.id.top_right);
		waitForToast("发布成功");
		assertTrue(send.isFinishing());
		assertEquals("[自由频道]", gossip.posts.get(0).tags.toString());
		assertEquals("有人一起去看流星雨吗", gossip.posts.get(0).message);
	}
}
