/*
 * Drives the sparks screens under Robolectric against the server routes held in routes. Each test
 * seeds categories, sparks or comments straight into the route maps, opens a screen by intent,
 * acts on its views, then checks both what the screen shows and what the routes recorded. Screens
 * that start one another are joined by hand: nextStarted takes the outgoing intent, parceled
 * copies it as the framework would, and returnResult feeds the finished screen's result back to
 * the one below. The statics of the publish and comment screens and the stored location are reset
 * before each test so drafts and positions don't carry over, and delayed server calls are reached
 * by stepping the main looper in await.
 */
package com.caldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldara.activity.BaguaMainActivity;
import com.caldara.activity.SparksCategoryListActivity;
import com.caldara.activity.SparksCommentActivity;
import com.caldara.activity.SparksDetailActivity;
import com.caldara.activity.SparksListActivty;
import com.caldara.activity.SparksPublishActivity;
import com.caldara.activity.widget.CropImageIntentBuilder;
import com.caldara.bean.SparksCategory;
import com.caldara.util.UserInfoManager;
import com.caldara.view.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.SparksRoutes;
import standin.StandInServer;

/** Sparks: categories, a category's list, a spark's detail, likes, comments and publishing. */
public class SparksTest extends AppTest {
	/**
	 * Server-side state for the sparks area. Categories, sparks and comments are kept in maps
	 * keyed by id; tests write to them to seed data and read them to check what the app sent.
	 */
	private SparksRoutes routes;
	/**
	 * The signed-in account. Its uid is what likes, comments and published sparks are checked
	 * against, and its info holds the position the list request reported.
	 */
	private StandInServer.User me;

	/**
	 * Without this reset, a draft, comment text or background list left by an earlier test would
	 * still be in the statics. The location is cleared so that only deviceAt sets one.
	 */
	@Before
	public void signedIn() throws Exception {
		// The sparks screens keep drafts, the background choices and the last position in statics.
		((Map<?, ?>) staticField(SparksPublishActivity.class, "savedInfo")).clear();
		((Collection<?>) staticField(SparksPublishActivity.class, "backgroundGroupList")).clear();
		((Map<?, ?>) staticField(SparksCommentActivity.class, "commentSaved")).clear();
		UserInfoManager.setLocation(null);
		routes = server.area(SparksRoutes.class);
		me = account("13800000001", "secret1", "小明");
		// Signs in before any screen opens, since every test here starts a screen that talks to
		// the server.
		signIn("13800000001", "secret1");
	}

	/**
	 * get(null) works only because the field is static, and getDeclaredField finds it only on that
	 * exact class, not on a superclass.
	 */
	private static Object staticField(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Lets delayed work run: the screens wait 300 ms before they call the server. */
	private static void await(BooleanSupplier condition) {
		// Each round first advances the main looper's clock by 100 ms and only then tests the
		// condition. A 300 ms delay is therefore passed on the third round.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/**
	 * The list carries header or footer views, so its adapter is a HeaderViewListAdapter.
	 * Positions used with the wrapped adapter don't count the headers.
	 */
	private static BaseAdapter adapterOf(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Passing no convertView builds a fresh row from the adapter's current data rather than what
	 * is drawn. Clicks on it reach whatever listeners the adapter set.
	 */
	private static View row(Activity a, int listId, int position) {
		return adapterOf(a, listId).getView(position, null, (ViewGroup) a.findViewById(listId));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Hands the result of the screen that from started back to it, as the framework would. */
	private static void returnResult(Activity from, Intent started, Activity finished) {
		// The result code and intent are read only once the screen is finishing. The intent is
		// parceled so the receiver can't share objects with the sender.
		await(finished::isFinishing);
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(),
				parceled(shadowOf(finished).getResultIntent()));
	}

	/** The intent as the other screen gets it: its extras are copies, not the sender's objects. */
	private static Intent parceled(Intent intent) {
		// Writing and reading back through a Parcel rebuilds every extra, so beans arrive as new
		// objects. setDataPosition(0) rewinds before reading, and the finally block recycles the
		// parcel even if reading throws.
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/**
	 * An unknown name fails the test with that name as its message instead of returning null.
	 */
	private SparksRoutes.Category category(String name) {
		for (SparksRoutes.Category c : routes.categories.values())
			if (c.name.equals(name))
				return c;
		throw new AssertionError(name);
	}

	/** A spark by another user, as if sent from their phone. */
	private SparksRoutes.Spark sparkBy(StandInServer.User author, String category, String text, long created)
			throws Exception {
		// Written straight into routes.sparks, so the spark exists before any screen asks for it.
		SparksRoutes.Spark s = new SparksRoutes.Spark();
		// Ids start at 100 and grow with the map's size. If nothing else adds to the map, the
		// first spark is 100 and the twelfth is 111.
		s.id = 100 + routes.sparks.size();
		s.categoryId = category(category).id;
		s.uid = author.uid;
		// Anonymity is taken from the category. In anonymous categories the list shows the author
		// by relation rather than by name.
		s.anonymous = category(category).anonymous;
		s.content = text;
		s.textColor = "#FF000000";
		s.background = new JSONObject().put("type", "color").put("value", "#F7C9DD").put("mode", 0);
		// created orders the list. The paging test seeds 1001 to 1012 and expects the largest
		// first.
		s.created = created;
		routes.sparks.put(s.id, s);
		return s;
	}

	/**
	 * Builds the category bean the list screen takes as its SPARKS_CATEGORY extra, copying id,
	 * name and anonymity from the route's category.
	 */
	private static SparksListActivty openList(SparksRoutes.Category c) {
		SparksCategory cat = new SparksCategory();
		cat.setSparks_category_id(c.id);
		cat.setSparks_category_name(c.name);
		cat.setSparks_category_anonymous(c.anonymous);
		cat.setBackground(new com.caldara.bean.Background(com.caldara.bean.Background.TYPE.COLOR,
				new com.caldara.bean.Background.VALUE("#5DB9BA")));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SparksListActivty.class).putExtra("SPARKS_CATEGORY", cat);
		return start(SparksListActivty.class, i);
	}

	/** The phone's position, as the location service would report it. */
	private static void deviceAt(double lng, double lat) {
		// Both location permissions are granted first. A GPS fix stamped with the current time is
		// then handed to the location manager, so a screen that asks for the position gets these
		// coordinates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lng);
		l.setLatitude(lat);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	@Test
	public void categoriesThenACategorysSparks() throws Exception {
		StandInServer.User li = account("13800000002", "secret2", "李四");
		sparkBy(li, "吐槽", "食堂的面又咸了", 1000);
		// The position is set before any screen opens, so the list request can carry it.
		deviceAt(104.07, 30.67);

		// From the gossip tab to the categories, newest first.
		BaguaMainActivity main = start(BaguaMainActivity.class);
		click(main, R.id.tv_sparks);
		SparksCategoryListActivity categories = follow(main);
		// Waits until the category request has filled the adapter with three rows, with 吐槽 at
		// position 2. The seeded spark makes its bubble read 1 and its related line count one
		// person.
		await(() -> adapterOf(categories, R.id.list_sparks_category).getCount() == 3);
		View tucao = row(categories, R.id.list_sparks_category, 2);
		assertEquals("吐槽", text(tucao, R.id.tv_name));
		assertEquals("1个与你有关的人在这里悄悄吐槽", text(tucao, R.id.tv_related));
		assertEquals("1", text(tucao, R.id.btn_bubble_small));

		// Its sparks: the author is anonymous, shown by how they stand to me.
		tucao.performClick();
		SparksListActivty list = follow(categories);
		assertEquals("吐槽", text(list, R.id.tv_title));
		assertEquals("匿名吐槽", text(list, R.id.tv_add));
		await(() -> adapterOf(list, R.id.list_sparks).getCount() == 1);
		View item = row(list, R.id.list_sparks, 0);
		assertEquals("食堂的面又咸了", text(item, R.id.tv_content));
		// An anonymous author is shown by relation; here that relation is the same school.
		assertEquals("同校", text(item, R.id.tv_relation_ship));
		// The list sent where the phone is.
		assertEquals(30.67, me.info.getDouble("lat"), 1e-6);
		// Opening the list counts one view on the category.
		assertEquals(1, category("吐槽").views);
	}

	/**
	 * Goes from list to detail to comment and back, checking that each screen's result carries the
	 * new counts to the screen below.
	 */
	@Test
	public void openASparkLikeItAndComment() throws Exception {
		StandInServer.User li = account("13800000002", "secret2", "李四");
		SparksRoutes.Spark spark = sparkBy(li, "表白墙", "给三号楼弹吉他的男生", 1000);
		SparksListActivty list = openList(category("表白墙"));
		await(() -> adapterOf(list, R.id.list_sparks).getCount() == 1);
		row(list, R.id.list_sparks, 0).findViewById(R.id.tv_content).performClick();
		Intent toDetail = nextStarted(list);
		// The detail is started from the parceled intent the list fired, so it gets a copy of the
		// spark.
		SparksDetailActivity detail = start(SparksDetailActivity.class, parceled(toDetail));
		// Opening the detail counts one view on the spark.
		await(() -> spark.views == 1);
		assertEquals("给三号楼弹吉他的男生", text(detail, R.id.tv_desc));
		assertEquals("同校：", text(detail, R.id.tv_name));

		click(detail, R.id.tv_like);
		// The like count changes only after the server answers. The test waits for the text, then
		// checks the selected state and the route's likers.
		await(() -> text(detail, R.id.tv_like).equals("1"));
		assertTrue(detail.findViewById(R.id.tv_like).isSelected());
		assertTrue(spark.likers.contains(me.uid));

		click(detail, R.id.tv_bottom_publish);
		Intent toComment = nextStarted(detail);
		SparksCommentActivity comment = start(SparksCommentActivity.class, parceled(toComment));
		assertEquals("回复楼主：", text(comment, R.id.tv_index));
		type(comment, R.id.et_comment, "是我室友");
		// The counter shows the typed length over the 1024 limit: four characters give 4/1024.
		assertEquals("4/1024", text(comment, R.id.tv_text_limit));
		click(comment, R.id.iv_confirm);
		returnResult(detail, toComment, comment);
		assertEquals(1, spark.comments.size());
		assertEquals("是我室友", spark.comments.get(0).content);
		// The detail's comment count comes from the comment screen's result.
		assertEquals("1", text(detail, R.id.tv_comments));
		View first = row(detail, R.id.list_sparks_comments, 0);
		assertEquals("1楼", text(first, R.id.tv_index));
		assertEquals("是我室友", text(first, R.id.tv_comment));
		// A comment can be liked too.
		first.findViewById(R.id.tv_like).performClick();
		await(() -> text(row(detail, R.id.list_sparks_comments, 0), R.id.tv_like).equals("1"));
		assertTrue(spark.comments.get(0).likers.contains(me.uid));

		// Back in the list the spark shows the new counts.
		detail.onBackPressed();
		// The back press ends the detail with a result that the list uses to update its row's like
		// and comment counts.
		returnResult(list, toDetail, detail);
		View item = row(list, R.id.list_sparks, 0);
		assertEquals("1", text(item, R.id.tv_like));
		assertEquals("1", text(item, R.id.tv_comments));
	}

	@Test
	public void aSparkWhosePictureIsNotThereOpensOnATouch() throws Exception {
		StandInServer.User li = account("13800000002", "secret2", "李四");
		sparkBy(li, "表白墙", "操场的晚霞", 1000).background = new JSONObject().put("type", "net_image")
				.put("value", "gone.png").put("mode", 1);
		SparksListActivty list = openList(category("表白墙"));
		await(() -> adapterOf(list, R.id.list_sparks).getCount() == 1);
		ListView rows = (ListView) list.findViewById(R.id.list_sparks);
		// The list is measured and laid out so that touch events at (10,10) reach the first row's
		// text view.
		rows.measure(800, 1600);
		rows.layout(0, 0, 800, 1600);
		View content = rows.findViewById(R.id.tv_content);
		long t = SystemClock.uptimeMillis();
		// A down followed by an up 50 ms later at the same point makes a tap.
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		content.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(SparksDetailActivity.class.getName(), nextStarted(list).getComponent().getClassName());
	}

	@Test
	public void publishWithAPictureThenItShowsInItsCategory() throws Exception {
		SparksListActivty list = openList(category("表白墙"));
		PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.list_sparks);
		// Waits for the first refresh to end so the list is idle before publishing.
		await(() -> !flag(view, "mPullRefreshing"));
		click(list, R.id.tv_bottom_publish);
		Intent toPublish = nextStarted(list);
		SparksPublishActivity publish = start(SparksPublishActivity.class, parceled(toPublish));
		type(publish, R.id.et_content, "图书馆门口的樱花开了");

		// The second page of backgrounds starts with adding a picture: pick one, have it cropped.
		GridView pictures = backgroundPage(publish, 6);
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.iv_item).performClick();
		Intent pick = nextStarted(publish);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picker's answer is fed back by hand with a content uri. The screen then asks to crop
		// that same uri to 800 wide.
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = nextStarted(publish);
		assertEquals(CropImageIntentBuilder.ACTION_CROP, crop.getAction());
		assertEquals(picked, crop.getData());
		assertEquals(800, crop.getIntExtra("outputX", 0));
		File cropped = File.createTempFile("cropped", ".png");
		// A real PNG from the app's drawables stands as the cropped output, so the upload carries
		// known bytes.
		byte[] image = Files.readAllBytes(new File("src/main/res/drawable/spars_background_2.png").toPath());
		Files.write(cropped.toPath(), image);
		// The file uri is passed as the result intent's action string.
		shadowOf(publish).receiveResult(crop, Activity.RESULT_OK, new Intent(Uri.fromFile(cropped).toString()));
		// The new picture adds a cell, taking the count from 6 to 7. Cell 1 is then selected as
		// the background.
		assertEquals(7, pictures.getAdapter().getCount());
		pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.iv_item).performClick();

		click(publish, R.id.iv_confirm);
		returnResult(list, toPublish, publish);
		assertEquals(1, routes.sparks.size());
		SparksRoutes.Spark s = routes.sparks.values().iterator().next();
		assertEquals("图书馆门口的樱花开了", s.content);
		assertEquals(me.uid, s.uid);
		assertEquals("net_image", s.background.getString("type"));
		assertEquals(1, s.background.getInt("mode"));
		// The uploaded bytes are compared with the file's, found through the image key that the
		// spark's background names.
		assertTrue(java.util.Arrays.equals(image, server.images.get(s.background.getString("value")).data));
		assertEquals("图书馆门口的樱花开了", text(row(list, R.id.list_sparks, 0), R.id.tv_content));

		// Loaded again from the server, it is in the category, marked as mine.
		list.onRefresh();
		await(() -> adapterOf(list, R.id.list_sparks).getCount() == 1
				&& text(row(list, R.id.list_sparks, 0), R.id.tv_relation_ship).equals("你自己"));
	}

	/** The pager page of backgrounds whose grid has that many cells. */
	private static GridView backgroundPage(Activity publish, int cells) {
		// Pages are found by cell count, not by index: six cells for pictures and nine for colours
		// in these tests.
		ViewPager pager = (ViewPager) publish.findViewById(R.id.vp_background);
		// Only pages the pager has built as children are searched; if none matches, the test
		// fails.
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.grid_view);
			if (grid.getAdapter().getCount() == cells)
				return grid;
		}
		throw new AssertionError("no page of " + cells);
	}

	@Test
	public void aColourBackgroundIsSentAsItsColour() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SparksPublishActivity.class)
				.putExtra("SPARKS_CATEGORY", openListCategory("失物招领"));
		SparksPublishActivity publish = start(SparksPublishActivity.class, i);
		GridView colours = backgroundPage(publish, 9);
		// Colour cell 3 is sent as the hex value checked below, and a spark in 失物招领 is stored with
		// anonymous 0.
		colours.getAdapter().getView(3, null, colours).findViewById(R.id.iv_item).performClick();
		type(publish, R.id.et_content, "捡到一把伞");
		click(publish, R.id.iv_confirm);
		// Waits for the screen to finish before reading the stored spark.
		await(publish::isFinishing);
		SparksRoutes.Spark s = routes.sparks.values().iterator().next();
		assertEquals("color", s.background.getString("type"));
		assertEquals("#EA545D", s.background.getString("value"));
		assertEquals(0, s.anonymous);
	}

	/**
	 * Only the id is set; the publish tests need nothing else from the category.
	 */
	private SparksCategory openListCategory(String name) {
		SparksCategory cat = new SparksCategory();
		cat.setSparks_category_id(category(name).id);
		return cat;
	}

	@Test
	public void anEmptySparkIsRefused() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SparksPublishActivity.class)
				.putExtra("SPARKS_CATEGORY", openListCategory("吐槽"));
		SparksPublishActivity publish = start(SparksPublishActivity.class, i);
		// With nothing typed, the screen shows a toast, stays open and sends nothing.
		click(publish, R.id.iv_confirm);
		assertEquals("请输入内容", lastToast());
		assertFalse(publish.isFinishing());
		assertTrue(routes.sparks.isEmpty());
	}

	@Test
	public void anEmptyCommentIsNotSent() throws Exception {
		SparksRoutes.Spark spark = sparkBy(me, "吐槽", "宿舍又停电了", 1000);
		com.caldara.bean.Sparks bean = new com.caldara.bean.Sparks();
		bean.setSparks_id(spark.id);
		// The comment screen gets a bean holding only the spark's id.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SparksCommentActivity.class).putExtra("SPARKS", bean);
		SparksCommentActivity comment = start(SparksCommentActivity.class, i);
		click(comment, R.id.iv_confirm);
		assertEquals("评论不能为空", lastToast());
		assertTrue(spark.comments.isEmpty());
	}

	@Test
	public void sparksComePagedByTimeWhileThereAreMore() throws Exception {
		StandInServer.User li = account("13800000002", "secret2", "李四");
		// Twelve sparks are created at 1001 to 1012, so 第12条 is the newest.
		for (int n = 1; n <= 12; n++)
			sparkBy(li, "吐槽", "第" + n + "条", 1000 + n);
		SparksListActivty list = openList(category("吐槽"));
		// A page holds ten, from 第12条 down to 第3条, and a full page leaves load-more on.
		await(() -> adapterOf(list, R.id.list_sparks).getCount() == 10);
		assertEquals("第12条", text(row(list, R.id.list_sparks, 0), R.id.tv_content));
		PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.list_sparks);
		assertTrue(loadMoreOn(view));

		// The next page returns the last two sparks. Fewer than ten turns load-more off.
		list.onLoadMore();
		await(() -> adapterOf(list, R.id.list_sparks).getCount() == 12);
		assertEquals("第1条", text(row(list, R.id.list_sparks, 11), R.id.tv_content));
		assertFalse(loadMoreOn(view));
	}

	@Test
	public void olderCommentsComeByFloor() throws Exception {
		SparksRoutes.Spark spark = sparkBy(me, "吐槽", "宿舍又停电了", 1000);
		// Twelve comments on floors 1 to 12 are added to both the spark's list and the comment
		// map.
		for (int n = 1; n <= 12; n++) {
			SparksRoutes.Comment m = new SparksRoutes.Comment();
			m.id = n;
			m.sparkId = spark.id;
			m.uid = me.uid;
			m.index = n;
			m.content = "第" + n + "楼";
			spark.comments.add(m);
			routes.comments.put(m.id, m);
		}
		com.caldara.bean.Sparks bean = new com.caldara.bean.Sparks();
		bean.setSparks_id(spark.id);
		bean.setSparks_content_text_color("#FF000000");
		bean.setBackground(new com.caldara.bean.Background(com.caldara.bean.Background.TYPE.COLOR,
				new com.caldara.bean.Background.VALUE("#5DB9BA")));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SparksDetailActivity.class).putExtra("SPARKS", bean);
		SparksDetailActivity detail = start(SparksDetailActivity.class, i);
		// Comments come newest floor first, ten to a page.
		await(() -> adapterOf(detail, R.id.list_sparks_comments).getCount() == 10);
		assertEquals("12楼", text(row(detail, R.id.list_sparks_comments, 0), R.id.tv_index));
		// The bean carries no text, so this text comes from the spark the detail fetched.
		assertEquals("宿舍又停电了", text(detail, R.id.tv_desc));

		detail.onLoadMore();
		await(() -> adapterOf(detail, R.id.list_sparks_comments).getCount() == 12);
		assertEquals("1楼", text(row(detail, R.id.list_sparks_comments, 11), R.id.tv_index));
		assertFalse(loadMoreOn((PullToRefreshListView) detail.findViewById(R.id.list_sparks_comments)));
	}

	private static boolean loadMoreOn(PullToRefreshListView view) {
		// Reads the list view's private flag for whether load-more is on.
		return flag(view, "mEnablePullLoad");
	}

	/**
	 * A reflection failure becomes an unchecked exception, so the lambdas given to await can call
	 * this.
	 */
	private static boolean flag(PullToRefreshListView view, String name) {
		try {
			Field f = PullToRefreshListView.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.getBoolean(view);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void aLikedSparkIsUnlikedFromTheList() throws Exception {
		StandInServer.User li = account("13800000002", "secret2", "李四");
		SparksRoutes.Spark spark = sparkBy(li, "吐槽", "图书馆占座的人", 1000);
		// The spark is liked by the signed-in user before the list loads, so the row shows it
		// liked and the next tap takes the like back.
		spark.likers.add(me.uid);

		// The list shows it liked, so the next tap takes the like back.
		SparksListActivty list = openList(category("吐槽"));
		await(() -> adapterOf(list, R.id.list_sparks).getCount() == 1);
		row(list, R.id.list_sparks, 0).findViewById(R.id.ll_like).performClick();
		// The route's likers empty first, then the row's count reads 0.
		await(() -> spark.likers.isEmpty());
		await(() -> text(row(list, R.id.list_sparks, 0), R.id.tv_like).equals("0"));
	}
}
