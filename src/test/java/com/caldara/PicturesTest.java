/*
 * Robolectric tests that drive the picture, feed, vision and upload screens against the in-process
 * server's picture and gossip areas, then check both what the screens show and what the server
 * kept. Each test runs after signedIn has reset the area's statics, created two accounts and
 * signed in as the first. The tests reach screens by clicking through them and use follow or
 * nextStarted to get the next activity, returnResult to hand a reply or crop back, and runService
 * to run the upload service on the intent a screen queued. Asynchronous work is waited for with
 * await, which advances the main looper's clock between checks.
 */
package com.caldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldara.activity.ActivityNewNothing;
import com.caldara.activity.CollegeTalkSimpleReply;
import com.caldara.activity.CropImageActivity;
import com.caldara.activity.DiscoveryActivity;
import com.caldara.activity.BaseActivity;
import com.caldara.activity.FFmpegPreviewActivity;
import com.caldara.activity.HomeActivity;
import com.caldara.activity.PicOrFilmDetailActivity;
import com.caldara.activity.PushVision;
import com.caldara.activity.ImageFilterCropActivity;
import com.caldara.activity.MorePicturesActivity;
import com.caldara.activity.OriginalImage;
import com.caldara.activity.PictureDetailsActivity;
import com.caldara.activity.UploadListActivity;
import com.caldara.activity.UserHomePage2;
import com.caldara.activity.UplodePictureActivity;
import com.caldara.bean.UploadItemBean;
import com.caldara.bean.CommentBean;
import com.caldara.bean.ImageBean;
import com.caldara.bean.PicAndFilmBean;
import com.caldara.bean.TwitterBean;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.service.UploadService;
import com.caldara.util.FileUtils;
import com.caldara.util.MD5Util;
import com.caldara.util.UserInfoManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.GossipRoutes;
import standin.PictureRoutes;
import standin.StandInServer;

/** The new-things feed, albums and pictures, visions, uploads with progress, crop and video. */
public class PicturesTest extends AppTest {
	/**
	 * The server's picture area: tests seed pictures, comments and visions into its maps and later
	 * read them back to see what the app sent.
	 */
	private PictureRoutes pictures;
	/**
	 * Both accounts are created fresh in signedIn; only me is signed in, so friend's uid marks
	 * content posted by someone else.
	 */
	private StandInServer.User me, friend;

	/**
	 * Runs before every test, so statics that a previous test changed cannot leak into the next.
	 */
	@Before
	public void signedIn() throws Exception {
		// The app's statics of this area, as in a freshly started app.
		MyApplication.lastNewThingUpdateTime = 0;
		// The upload service is held in a static field, which would outlive a test; clearing it by
		// reflection makes getUploadServiceInstance return null at the first runService of each
		// test, so that call builds a new service.
		java.lang.reflect.Field service = UploadService.class.getDeclaredField("uploadService");
		service.setAccessible(true);
		service.set(null, null);
		// External storage is reported as mounted for every test in this class.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pictures = server.area(PictureRoutes.class);
		friend = account("13800000002", "secret2", "小红");
		me = account("13800000001", "secret1", "小明");
		// Signing in comes after both accounts exist, so the signed-in user is me for every test.
		signIn("13800000001", "secret1");
	}

	/** Lets delayed work run: the screens wait up to a second before they call the server. */
	private static void await(BooleanSupplier condition) {
		// waitUntil is given a condition that first advances the main looper by 100 ms of virtual
		// time, so tasks posted with a delay of up to a second come due after at most ten checks.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** A picture of one colour, as a camera would leave it: PNG bytes. */
	private static byte[] png(int rgb) throws Exception {
		// A 40 by 30 image with every pixel set to the same colour; callers pass different
		// colours, so different pictures get different bytes.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 30; y++)
				img.setRGB(x, y, rgb);
		// The image is encoded to PNG in memory, and the bytes are written to disk or to the
		// server by the caller.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/**
	 * Creates the directory if needed and writes data to name inside it, replacing any existing
	 * file; try-with-resources closes the stream even if the write fails.
	 */
	private static File file(File dir, String name, byte[] data) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added;
	 * unwrapping gives positions that count data items only, with no header rows.
	 */
	private static BaseAdapter adapterOf(ListView list) {
		return list.getAdapter() instanceof HeaderViewListAdapter
				? (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
				: (BaseAdapter) list.getAdapter();
	}

	/** The list's row (laid out on the screen, scrolled to) that shows the adapter's item at position. */
	private static View shownRow(ListView list, int position) {
		// List positions include header rows: with one header, the adapter's item 0 is list
		// position 1.
		int p = list.getHeaderViewsCount() + position;
		// First wait until the list holds that many rows, since data may still be loading.
		await(() -> list.getCount() > p);
		// Scrolls only when the row is off screen, so a row already visible keeps its place.
		if (p < list.getFirstVisiblePosition() || p > list.getLastVisiblePosition())
			list.setSelection(p);
		// setSelection takes effect at the next layout, so this waits until the row is inside the
		// visible range.
		await(() -> list.getFirstVisiblePosition() <= p && p <= list.getLastVisiblePosition());
		// Child indices start at the first visible row: with rows 3 to 7 showing, list position 5
		// is child 2.
		return list.getChildAt(p - list.getFirstVisiblePosition());
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView.
	 */
	private static String textIn(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Hands the result of the screen that from started back to it, as the framework would. */
	private static void returnResult(Activity from, Intent started, Activity finished) {
		// The result code and intent are read only once the screen is finishing, so the values it
		// set just before finish() are the ones handed back.
		await(finished::isFinishing);
		// Delivers onActivityResult on from with the request that started the finished screen, its
		// result code and its result intent.
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Home's tab 发现 opens the screen behind the given entry. */
	private static <T extends Activity> T fromDiscovery(int entry) {
		// A fresh home screen each time; the discovery tab is chosen by its tag.
		HomeActivity home = start(HomeActivity.class);
		home.getTabHost().setCurrentTabByTag(HomeActivity.DISCOVER_TAB);
		// Switching tabs creates the tab's activity through the looper, so it is idled before
		// getCurrentActivity is read.
		shadowOf(Looper.getMainLooper()).idle();
		DiscoveryActivity discovery = (DiscoveryActivity) home.getCurrentActivity();
		discovery.findViewById(entry).performClick();
		// T is not checked here: a caller that expects the wrong screen type gets a
		// ClassCastException where it assigns the result.
		return follow(discovery);
	}

	private static ActivityNewNothing openFeed() {
		// The discovery entry that opens the new-things feed.
		return fromDiscovery(R.id.rl_newnothing);
	}

	/** The phone's camera: writes a picture where the app asked it to and returns RESULT_OK. */
	private static void takePicture(Activity from, int rgb) throws Exception {
		// The camera intent must be the next one the screen started; anything else fails the
		// action check.
		Intent camera = nextStarted(from);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app names the output file in EXTRA_OUTPUT; the picture is written to that path,
		// creating its directories.
		File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file(out.getParentFile(), out.getName(), png(rgb));
		// The result carries no data intent, so the screen has to find the picture through the
		// path it passed in EXTRA_OUTPUT.
		shadowOf(from).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Runs the upload service with what the screen asked of it. */
	private static UploadService runService() {
		// Fails the test if the screen queued no service start.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(i);
		UploadService service = UploadService.getUploadServiceInstance();
		// On the first run of a test no instance exists, so Robolectric builds the service and
		// runs onCreate and onStartCommand with start id 1; later runs, such as a re-upload, reuse
		// the live instance with the same flags and start id.
		if (service == null)
			return Robolectric.buildService(UploadService.class, i).create().startCommand(0, 1).get();
		service.onStartCommand(i, 0, 1);
		return service;
	}

	private static UploadItemBean onlyUpload() {
		// uploadItemList is a map on MyApplication; exactly one entry is required, and that same
		// object is watched as its status and progress change.
		assertEquals(1, MyApplication.uploadItemList.size());
		return MyApplication.uploadItemList.values().iterator().next();
	}

	/** A comment of the friend's on the picture, kept by the stand-in. */
	private PictureRoutes.PicComment friendComments(PictureRoutes.Picture p, int id, String content) {
		// The comment goes straight into the server's list for that picture, without the app;
		// touid is left at its default, and a caller may set it afterwards to make it a reply.
		PictureRoutes.PicComment c = new PictureRoutes.PicComment();
		c.id = id;
		c.pictureid = p.id;
		c.fromuid = friend.uid;
		c.content = content;
		// Creation time in seconds since the epoch.
		c.createtime = System.currentTimeMillis() / 1000;
		p.comments.add(c);
		return c;
	}

	/** Writes text in the reply screen that from has just opened, and sends it back. */
	private static void reply(Activity from, String text) {
		// The reply screen is built from the exact intent from started, so the intent handed back
		// to from in returnResult is the one from expects.
		Intent toReply = nextStarted(from);
		CollegeTalkSimpleReply reply = start(CollegeTalkSimpleReply.class, toReply);
		type(reply, R.id.et_comment, text);
		click(reply, R.id.btn_sendMsg);
		returnResult(from, toReply, reply);
	}

	/** Comments on an item of the feed. */
	private static void commentInFeed(ActivityNewNothing feed, ListView list, int position, String text) {
		// Tapping the row's content area opens the reply screen, which reply then fills in and
		// sends.
		shownRow(list, position).findViewById(R.id.rl_item_content).performClick();
		reply(feed, text);
	}

	@Test
	public void feedListsWhatFriendsPostedToLikeAndComment() throws Exception {
		GossipRoutes gossip = server.area(GossipRoutes.class);
		GossipRoutes.Post post = new GossipRoutes.Post();
		post.tid = 7;
		post.uid = friend.uid;
		post.message = "周末去爬山";
		// The post is dated ten minutes ago, so the picture added just after ranks above it in the
		// newest-first feed.
		post.dateline = (int) (System.currentTimeMillis() / 1000) - 600;
		GossipRoutes.Comment hers = new GossipRoutes.Comment();
		hers.commid = 70;
		hers.tid = 7;
		hers.uid = friend.uid;
		hers.message = "有人一起吗";
		post.comments.add(hers);
		gossip.posts.add(post);
		PictureRoutes.Picture sunset = pictures.addPicture(friend.uid, "sunset.png", png(0xFF8800), "操场的晚霞");

		// Newest first: her picture, then her post.
		ActivityNewNothing feed = openFeed();
		ListView list = (ListView) feed.findViewById(R.id.list_newnothing_info);
		// Two items: the picture and the post, with no header rows counted.
		await(() -> adapterOf(list).getCount() == 2);
		View row = shownRow(list, 0);
		assertEquals("小红", textIn(row, R.id.tv_user_name));
		assertEquals("操场的晚霞", textIn(row, R.id.tv_content));
		assertEquals("来自照片", textIn(row, R.id.tv_from));
		assertEquals("来自八卦", textIn(shownRow(list, 1), R.id.tv_from));

		// Like the picture: the count on the server changes.
		row.findViewById(R.id.ll_like).performClick();
		await(() -> sunset.likes.contains(me.uid));
		assertTrue(textIn(shownRow(list, 0), R.id.tv_like_names).contains("小明"));

		// Comment on both.
		commentInFeed(feed, list, 0, "真好看");
		await(() -> sunset.comments.size() == 1);
		assertEquals("真好看", sunset.comments.get(0).content);
		assertEquals(me.uid, sunset.comments.get(0).fromuid);
		ListView comments = (ListView) shownRow(list, 0).findViewById(R.id.list_comment_content);
		// getView with no convertView builds a fresh comment row, whose text joins the commenter's
		// name and the content with " : ".
		assertEquals("小明 : 真好看", textIn(adapterOf(comments).getView(0, null, comments), R.id.tv_content));
		TwitterBean picture = (TwitterBean) adapterOf(list).getItem(0);
		// The shown comment must end up with the id the server gave it, not only the text typed.
		await(() -> picture.getComments().get(0).getCommid() == sunset.comments.get(0).id);

		commentInFeed(feed, list, 1, "我去");
		// The post then has two comments on the server: hers at index 0 and the new one appended
		// at index 1.
		await(() -> post.comments.size() == 2);
		// Each new comment gets its id from the server; hers keeps hers.
		TwitterBean shown = (TwitterBean) adapterOf(list).getItem(1);
		// The screen lists comments newest first, the reverse of the server's list, so its index 0
		// matches the server's index 1 and hers, id 70, moves to index 1.
		await(() -> shown.getComments().get(0).getCommid() == post.comments.get(1).commid);
		assertEquals("我去", shown.getComments().get(0).getMessage());
		assertEquals(70, shown.getComments().get(1).getCommid());
	}

	@Test
	public void uploadAPictureThenSeeItInTheAlbumAndCommentOnIt() throws Exception {
		// The feed's publish menu: 发照片, 拍照.
		ActivityNewNothing feed = openFeed();
		click(feed, R.id.top_right);
		// The publish menu is a popup window; its picture entry opens a dialog whose first item
		// starts the camera.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_publish_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		takePicture(feed, 0x3366CC);
		// After the camera returns, the feed opens the describe screen.
		UplodePictureActivity describe = follow(feed);
		type(describe, R.id.et_desc_pic, "新买的自行车");
		// The counter shows 29 once the six-character description is typed.
		assertEquals("29", text(describe, R.id.tv_current_number));
		click(describe, R.id.submit_uplode);
		// The describe screen only queues the service start; the upload runs here.
		runService();
		UploadItemBean upload = onlyUpload();
		await(() -> upload.getItem_status() == UploadItemBean.STATUS_SUCCESS);
		assertEquals(1, pictures.pictures.size());
		PictureRoutes.Picture bike = pictures.pictures.values().iterator().next();
		assertEquals("新买的自行车", bike.desc);
		assertEquals(me.uid, bike.owner);
		// server.images holds each uploaded file's bytes by its url.
		assertTrue(server.images.containsKey(bike.url));

		// The album: one's own pictures, as the profile opens it.
		MorePicturesActivity album = start(MorePicturesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MorePicturesActivity.class).putExtra("IMAGE_OWNER", me.uid));
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		await(() -> grid.getAdapter().getCount() == 1);
		// The cell is built by the adapter without being laid out in the grid; its click listener
		// still opens the details screen.
		View cell = grid.getAdapter().getView(0, null, grid);
		cell.findViewById(R.id.image_item_holder_tran).performClick();
		PictureDetailsActivity details = follow(album);
		// The title shows the picture's position and the total, here 1 of 1.
		assertEquals("照片详情  1/1", text(details, R.id.top_title));
		await(() -> "新买的自行车".equals(text(details, R.id.tv_pic_description)));

		// Comment on it.
		click(details, R.id.ll_event_three);
		reply(details, "骑去哪里");
		await(() -> bike.comments.size() == 1);
		assertEquals("骑去哪里", bike.comments.get(0).content);
		// The comment count on the details screen follows the new comment.
		await(() -> "1".equals(text(details, R.id.tv_discuss_times)));

		// The full picture: downloaded once into the picture cache; a tap closes it.
		details.findViewById(R.id.image).performClick();
		OriginalImage full = follow(details);
		// The cache file name is the MD5 of the original-image url plus the url's image extension,
		// inside FINAL_USER_IMAGE_PATH.
		File cached = new File(BaseActivity.FINAL_USER_IMAGE_PATH + MD5Util.encode(FinalBitmap.getOriginalImage(bike.url))
				+ FileUtils.getImageFileExtension(bike.url));
		// Both conditions are needed: the file written and the loading indicator hidden.
		await(() -> cached.exists() && full.findViewById(R.id.loadimage).getVisibility() == View.GONE);
		// The cached file holds exactly the bytes the server kept for that url.
		assertTrue(java.util.Arrays.equals(server.images.get(bike.url).data, java.nio.file.Files.readAllBytes(cached.toPath())));
		tap(full.findViewById(R.id.imageview));
		await(full::isFinishing);
	}

	/** A finger down and up on the view, then the time a double tap would need. */
	private static void tap(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// 500 ms is longer than the platform's default double-tap timeout, so a single tap that
		// waits for that timeout is delivered before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static UploadListActivity openUploadList() {
		// The discovery entry that opens the upload list.
		return fromDiscovery(R.id.rl_upload_list);
	}

	@Test
	public void uploadReportsProgressAndAFailedUploadCanBeSentAgain() throws Exception {
		// The photo sits in the app's files directory; its bytes are kept so the same file can be
		// written back later.
		File photo = file(new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM"), "desk.png", png(0x22AA44));
		byte[] data = java.nio.file.Files.readAllBytes(photo.toPath());
		UplodePictureActivity describe = start(UplodePictureActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				UplodePictureActivity.class).putExtra(UplodePictureActivity.PICTURE_URI, photo.getPath()));
		type(describe, R.id.et_desc_pic, "我的书桌");
		click(describe, R.id.submit_uplode);
		// The picture is gone from the phone by the time the upload runs: it fails.
		photo.delete();
		runService();
		UploadItemBean upload = onlyUpload();
		await(() -> upload.getItem_status() == UploadItemBean.STATUS_FAILED);
		// A failed upload leaves nothing on the server.
		assertEquals(0, pictures.pictures.size());

		UploadListActivity list = openUploadList();
		ListView rows = (ListView) list.findViewById(R.id.upload_list);
		View row = shownRow(rows, 0);
		assertEquals("空间照片", textIn(row, R.id.title));
		assertEquals("上传失败", textIn(row, R.id.upload_status));
		// Only a failed row is expected to offer re-upload; this checks that it does.
		assertEquals(View.VISIBLE, row.findViewById(R.id.reupload).getVisibility());

		// Back on the phone, sent again: the list follows the progress up to 完成.
		file(photo.getParentFile(), photo.getName(), data);
		final List<Integer> progress = new ArrayList<Integer>();
		// The receiver reads the item's progress when each broadcast arrives instead of an intent
		// extra, so the values show how the shared UploadItemBean advanced.
		list.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				progress.add(upload.getItem_progress());
			}
		}, new IntentFilter(UploadService.UPLOAD_PROGRESS));
		row.findViewById(R.id.reupload).performClick();
		// The service already exists from the first run, so this start reaches the same instance
		// through onStartCommand.
		runService();
		await(() -> upload.getItem_status() == UploadItemBean.STATUS_SUCCESS);
		await(() -> "完成".equals(textIn(shownRow(rows, 0), R.id.upload_status)));
		// At least two progress broadcasts arrive; each value is at least the one before, and the
		// last is 99 while the row's status reads 完成.
		assertTrue(progress.size() > 1);
		for (int i = 1; i < progress.size(); i++)
			assertTrue(progress.get(i) >= progress.get(i - 1));
		assertEquals(99, (int) progress.get(progress.size() - 1));
		assertEquals("我的书桌", pictures.pictures.values().iterator().next().desc);
	}

	/**
	 * Opens my album and taps the cell at position, counted newest first, then returns the details
	 * screen it opens.
	 */
	private PictureDetailsActivity openPicture(int position) {
		MorePicturesActivity album = start(MorePicturesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MorePicturesActivity.class).putExtra("IMAGE_OWNER", me.uid));
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		// Waits until the album has loaded past position, since the grid fills asynchronously.
		await(() -> grid.getAdapter().getCount() > position);
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.image_item_holder_tran).performClick();
		return follow(album);
	}

	/**
	 * The confirmation uses its own layout, so the title and OK button are found in the dialog's
	 * window instead of through AlertDialog's buttons.
	 */
	private static void confirm(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, ((TextView) dialog.getWindow().findViewById(R.id.title)).getText().toString());
		dialog.getWindow().findViewById(R.id.btn_ok).performClick();
		// Idling runs what the OK click posted, such as a local toast or the start of a request.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ownPicturesCanBeDeletedButNotTheHeadPicture() throws Exception {
		PictureRoutes.Picture older = pictures.addPicture(me.uid, "a.png", png(0x111111), "旧照片");
		PictureRoutes.Picture head = pictures.addPicture(me.uid, "b.png", png(0x222222), "头像");
		// Marks the newer picture's url as my head picture on the server.
		me.info.put("head_img", head.url);

		// Newest first: the head picture, then the older one.
		PictureDetailsActivity details = openPicture(0);
		assertEquals("删除", text(details, R.id.tv_bottom_four));
		click(details, R.id.ll_event_four);
		confirm("是否确认删除？");
		// The refusal's toast is present right after confirming, with only the looper idled, and
		// the server still has the picture.
		assertEquals("头像照片不可删除", lastToast());
		assertTrue(pictures.pictures.containsKey(head.id));

		((ViewPager) details.findViewById(R.id.pic_viewpager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("照片详情  2/2", text(details, R.id.top_title));
		click(details, R.id.ll_event_four);
		confirm("是否确认删除？");
		// The deletion goes through the server, so its toast is waited for.
		waitForToast("删除成功");
		assertFalse(pictures.pictures.containsKey(older.id));
		assertEquals(1, pictures.pictures.size());
	}

	@Test
	public void commentsAreRefusedWhenEmptyOrWhenThePictureIsGone() throws Exception {
		PictureRoutes.Picture p = pictures.addPicture(friend.uid, "c.png", png(0x333333), "");
		// The details screen is started directly with the owner, the total and a one-item list of
		// the picture.
		PictureDetailsActivity details = start(PictureDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PictureDetailsActivity.class).putExtra("IMAGE_OWNER", friend.uid).putExtra("TOTAL_IMAGE", 1)
				.putExtra("IMAGE_LIST", new ArrayList<ImageBean>(Arrays.asList(imageOf(p)))));
		click(details, R.id.ll_event_three);
		Intent toReply = nextStarted(details);
		CollegeTalkSimpleReply reply = start(CollegeTalkSimpleReply.class, toReply);
		// Three spaces count as no content: the screen refuses them and stays open.
		type(reply, R.id.et_comment, "   ");
		click(reply, R.id.btn_sendMsg);
		assertEquals("请输入回复内容", lastToast());
		assertFalse(reply.isFinishing());

		// She deletes the picture meanwhile: the comment fails.
		pictures.pictures.remove(p.id);
		type(reply, R.id.et_comment, "在哪拍的");
		click(reply, R.id.btn_sendMsg);
		returnResult(details, toReply, reply);
		waitForToast("评论失败");
		// The server stored nothing.
		assertEquals(0, p.comments.size());
	}

	@Test
	public void theNameAReplyAnswersOpensThatUsersPage() throws Exception {
		StandInServer.User other = account("13800000003", "secret3", "小刚");
		PictureRoutes.Picture bike = pictures.addPicture(me.uid, "bike.png", png(0x3366CC), "新买的自行车");
		PictureRoutes.PicComment answer = friendComments(bike, 900, "借我骑骑");
		// The reply goes from friend to other.
		answer.touid = other.uid;

		// 小红's reply to 小刚: a tap on his name opens his page.
		PictureDetailsActivity details = openPicture(0);
		ListView comments = (ListView) details.findViewById(R.id.lv_show_dis);
		await(() -> adapterOf(comments).getCount() == 1);
		// The comment row is built outside the list, and its text is read as a Spanned to find the
		// links.
		TextView content = (TextView) adapterOf(comments).getView(0, null, comments).findViewById(R.id.tv_discuss_content);
		Spanned shown = (Spanned) content.getText();
		ClickableSpan[] names = shown.getSpans(0, shown.length(), ClickableSpan.class);
		// Exactly one link, and it covers the answered name, not the commenter's.
		assertEquals(1, names.length);
		assertEquals("小刚", shown.subSequence(shown.getSpanStart(names[0]), shown.getSpanEnd(names[0])).toString());
		// onClick is called on the span directly, as a tap on that part of the text would.
		names[0].onClick(content);
		Intent opened = nextStarted(details);
		assertEquals(UserHomePage2.class.getName(), opened.getComponent().getClassName());
		// The page opened is the answered user's, identified by the uid extra.
		assertEquals(other.uid, opened.getIntExtra("uid", 0));
	}

	/**
	 * Builds the item the viewer is given in IMAGE_LIST, with the picture's id, url and creation
	 * time.
	 */
	private static ImageBean imageOf(PictureRoutes.Picture p) {
		ImageBean b = new ImageBean();
		b.setId(p.id);
		b.setUrl(p.url);
		b.setCreatetime(p.createtime);
		return b;
	}

	@Test
	public void aRecordedVideoIsPublishedThenCommentedAndLiked() throws Exception {
		// The recorder's video; Robolectric's media shadows give its length and frames.
		File video = file(new File(RuntimeEnvironment.getApplication().getFilesDir(), "video"), "clip.mp4",
				"twelve seconds of video".getBytes());
		// Metadata duration is in milliseconds: 12 seconds.
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
		// Frame times are in microseconds: i times 2,000,000 gives six frames, at 0, 2, 4, 6, 8
		// and 10 seconds.
		for (int i = 0; i < 6; i++)
			ShadowMediaMetadataRetriever.addFrame(video.getPath(), i * 2000 * 1000L, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		// Every source plays for 12000 ms with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));

		FFmpegPreviewActivity preview = start(FFmpegPreviewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FFmpegPreviewActivity.class).putExtra("path", video.getPath()));
		// The preview shows one key-frame view for each of the six frames.
		await(() -> ((ViewGroup) preview.findViewById(R.id.ll_key_frame)).getChildCount() == 6);
		click(preview, R.id.btn_next);
		PushVision push = follow(preview);
		type(push, R.id.et_desc_pic, "篮球场上的三分球");
		type(push, R.id.vision_tag, "篮球");
		click(push, R.id.btn_publish);
		// Publishing closes the preview as well.
		assertTrue(preview.isFinishing());
		runService();
		UploadItemBean upload = onlyUpload();
		await(() -> upload.getItem_status() == UploadItemBean.STATUS_SUCCESS);
		PictureRoutes.Vision v = pictures.visions.values().iterator().next();
		// The vision is stored with type 1, and the video's bytes are exactly the recorded file's
		// text.
		assertEquals(1, v.type);
		assertEquals("篮球场上的三分球", v.content);
		assertEquals("篮球", v.tags);
		assertEquals("twelve seconds of video", new String(server.images.get(v.video).data));
		// A picture for the vision was uploaded as well.
		assertTrue(server.images.containsKey(v.picture));

		// The upload list shows it.
		UploadListActivity list = openUploadList();
		View row = shownRow((ListView) list.findViewById(R.id.upload_list), 0);
		assertEquals("时景-视频", textIn(row, R.id.title));
		row.findViewById(R.id.show).performClick();
		PicOrFilmDetailActivity detail = follow(list);
		// The texts sit under the parent of the header layout, so lookups start from that parent.
		View head = (View) detail.findViewById(R.id.ll_pic_film_detail_head).getParent();
		// Opening the detail counts one view on the server, and the header shows it.
		await(() -> v.scantimes == 1 && "1 次浏览".equals(textIn(head, R.id.tv_browsenum)));
		assertEquals("篮球场上的三分球", textIn(head, R.id.tv_content));
		// Down to the comments below the picture.
		ListView lists = (ListView) detail.findViewById(R.id.list_pic_film_detail_info);
		// Selecting the last row lays out the part of the list that holds the comment controls.
		lists.setSelection(lists.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();

		// Comment on it twice, and delete the newer comment: long press, 删除, 是.
		click(detail, R.id.comment);
		reply(detail, "好球");
		click(detail, R.id.comment);
		reply(detail, "再来一个");
		await(() -> v.comments.size() == 2);
		// The server keeps comments oldest first.
		assertEquals("好球", v.comments.get(0).content);
		assertEquals("2次评论", textIn(head, R.id.comment_num));
		ListView commentList = (ListView) detail.findViewById(R.id.list_comment);
		// The shown list is newest first: its item 0 must carry the server's id for the second
		// comment.
		await(() -> ((CommentBean) commentList.getAdapter().getItem(0)).getCommid() == v.comments.get(1).commid);
		// A long press on the comment opens a menu dialog.
		commentList.getAdapter().getView(0, null, commentList).findViewById(R.id.ll_comment).performLongClick();
		// The menu's second item, then the positive button of the confirmation.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting marks the comment with isdel instead of removing it, so the server's indices
		// stay the same and only the newer comment is marked.
		await(() -> v.comments.get(1).isdel == 1);
		assertEquals(0, v.comments.get(0).isdel);

		// Like it, then dislike it instead.
		click(detail, R.id.like);
		// Disliking afterwards takes the like away on the server and in the counters.
		await(() -> v.likes.containsKey(me.uid));
		assertEquals("1次赞", textIn(head, R.id.like_num));
		click(detail, R.id.nolike);
		await(() -> v.dislikes.containsKey(me.uid) && v.likes.isEmpty());
		assertEquals("0次赞", textIn(head, R.id.like_num));
		assertEquals("1次踩", textIn(head, R.id.nolike_num));
	}

	@Test
	public void aPictureBecomesTheHeadPictureThroughTheCropScreen() throws Exception {
		pictures.addPicture(me.uid, "me.png", png(0x996633), "我");
		PictureDetailsActivity details = openPicture(0);
		assertEquals("设为头像", text(details, R.id.tv_bottom_two));
		click(details, R.id.ll_event_two);
		confirm("是否将此照片设为头像？");
		// The original is downloaded, then cropped to a square.
		Intent toCrop = nextStarted(details);
		ImageFilterCropActivity crop = start(ImageFilterCropActivity.class, toCrop);
		click(crop, R.id.btn_ok);
		returnResult(details, toCrop, crop);
		waitForToast("设置头像成功");
		// The crop is a new picture of the album, and the head picture.
		assertEquals(2, pictures.pictures.size());
		PictureRoutes.Picture head = pictures.pictures.get(2);
		assertEquals(head.url, me.info.getString("head_img"));
		// The local user info is updated too, not only the server's.
		assertEquals(head.url, UserInfoManager.getUserInfoInstance().head_img);

		// Deleting it is refused by the server.
		click(details, R.id.ll_event_four);
		confirm("是否确认删除？");
		waitForToast("删除失败");
		assertTrue(pictures.pictures.containsKey(head.id));
	}

	@Test
	public void theAlbumAndThePictureViewerLoadMorePicturesAtTheEnd() throws Exception {
		for (int i = 1; i <= 23; i++)
			pictures.addPicture(me.uid, i + ".png", png(0x010101 * i), "第" + i + "张");
		// Position 19 is the 20th picture, counted newest first.
		PictureDetailsActivity details = openPicture(19);
		// 21 of 23 are loaded; the viewer at the 20th fetches the rest.
		await(() -> "照片详情  20/23".equals(text(details, R.id.top_title)));
		ViewPager pager = (ViewPager) details.findViewById(R.id.pic_viewpager);
		await(() -> pager.getAdapter().getCount() == 23);
		pager.setCurrentItem(22);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("照片详情  23/23", text(details, R.id.top_title));
		// The 23rd in newest-first order is the first one added.
		await(() -> "第1张".equals(text(details, R.id.tv_pic_description)));

		// The album: scrolled to the end, it fetches the rest too.
		MorePicturesActivity album = start(MorePicturesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MorePicturesActivity.class).putExtra("IMAGE_OWNER", me.uid));
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		await(() -> grid.getAdapter().getCount() == 21);
		ScrollView scroll = (ScrollView) album.findViewById(R.id.scroll_view);
		// ScrollView clamps scrollTo to its range, so passing the child's full height scrolls to
		// the bottom.
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
		long t = android.os.SystemClock.uptimeMillis();
		// Lifting a finger while at the bottom starts the fetch of the next page.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		// A second lift while that page is on its way does not fetch it again; the screen takes
		// the answers only once both lifts are done.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
		// The server answers on other threads, so real time passes here; await only advances the
		// looper's virtual clock.
		Thread.sleep(500);
		await(() -> grid.getAdapter().getCount() == 23);
		// A second wait and idle let any late answer arrive; the count stays 23, with no page
		// added twice.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(23, grid.getAdapter().getCount());
	}

	@Test
	public void theCropScreenZoomsThePictureOnADoubleTap() throws Exception {
		File photo = file(RuntimeEnvironment.getApplication().getFilesDir(), "face.png", png(0xCC8866));
		CropImageActivity crop = start(CropImageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).putExtra("path", photo.getPath()));
		ImageView image = (ImageView) crop.findViewById(R.id.crop_image);
		assertNotNull(image.getDrawable());
		// The image matrix as nine floats; the ratio of the x scale before and after gives the
		// zoom factor.
		float[] before = new float[9], after = new float[9];
		image.getImageMatrix().getValues(before);
		long t = android.os.SystemClock.uptimeMillis();
		// Two taps 100 ms apart, each lasting 30 ms, at the same point.
		for (long d : new long[] { 0, 100 }) {
			image.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d, MotionEvent.ACTION_DOWN, 20, 20, 0));
			image.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d + 30, MotionEvent.ACTION_UP, 20, 20, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		image.getImageMatrix().getValues(after);
		assertEquals(1.75f, after[android.graphics.Matrix.MSCALE_X] / before[android.graphics.Matrix.MSCALE_X], 0.01f);
	}

	@Test
	public void aKeptOriginalThatCannotBeReadStillOpensAndATapClosesIt() throws Exception {
		PictureRoutes.Picture p = pictures.addPicture(me.uid, "d.png", png(0x445566), "");
		// Where the original is kept, something sits that cannot be read as a file.
		new File(BaseActivity.FINAL_USER_IMAGE_PATH + MD5Util.encode(FinalBitmap.getOriginalImage(p.url))
				+ FileUtils.getImageFileExtension(p.url)).mkdirs();
		OriginalImage full = start(OriginalImage.class,
				new Intent(RuntimeEnvironment.getApplication(), OriginalImage.class).putExtra("OriginalImageUrl", p.url));
		tap(full.findViewById(R.id.imageview));
		await(full::isFinishing);
	}

	/** The comment list of the viewer's page that shows the given number of comments. */
	private static ListView commentsShowing(ViewPager pager, int count) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.lv_show_dis);
			if (adapterOf(l).getCount() == count)
				return l;
		}
		return null;
	}

	@Test
	public void pullingDownRefreshesTheCommentsOfAPicture() throws Exception {
		PictureRoutes.Picture p = pictures.addPicture(me.uid, "e.png", png(0x556677), "");
		friendComments(p, 901, "好看");
		PictureDetailsActivity details = openPicture(0);
		ViewPager pager = (ViewPager) details.findViewById(R.id.pic_viewpager);
		await(() -> commentsShowing(pager, 1) != null);
		ListView list = commentsShowing(pager, 1);
		// While the server is busy with the refresh, the list keeps showing her comment.
		synchronized (pictures) {
			long t = android.os.SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
			// A drag down from y 100 to 500 in eight moves of 50 pixels, and the finger lifted at
			// 500.
			for (int y = 150; y <= 500; y += 50)
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
			// Real time for the refresh request to set out, then virtual time for the screen's
			// delayed work.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(1, adapterOf(list).getCount());
		}
		// Once the block ends the server can answer; the list then shows the one comment again.
		waitForToast("刷新成功");
		await(() -> commentsShowing(pager, 1) != null);
	}

	@Test
	public void aPicturePastThe128thTakesACommentAfterMemoryIsFreed() throws Exception {
		byte[] data = png(0x667788);
		ArrayList<ImageBean> album = new ArrayList<ImageBean>();
		// All 130 pictures share the same bytes, and album keeps them in the order they were
		// added.
		for (int i = 0; i < 130; i++)
			album.add(imageOf(pictures.addPicture(me.uid, i + ".png", data, "")));
		// The 130th picture, looked up on the server by its id.
		PictureRoutes.Picture last = pictures.pictures.get(album.get(129).getId());
		friendComments(last, 902, "最后一张");
		PictureDetailsActivity details = start(PictureDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PictureDetailsActivity.class).putExtra("IMAGE_OWNER", me.uid).putExtra("TOTAL_IMAGE", 130)
				.putExtra("CURRENT_POSITION", 129).putExtra("IMAGE_LIST", album));
		ViewPager pager = (ViewPager) details.findViewById(R.id.pic_viewpager);
		await(() -> commentsShowing(pager, 1) != null
				&& "1".equals(textIn(commentsShowing(pager, 1), R.id.tv_scan_times)));
		// Only a request: the JVM may or may not collect.
		System.gc();
		click(details, R.id.ll_event_three);
		reply(details, "这张最好");
		waitForToast("评论成功");
		assertEquals(2, last.comments.size());
		// The page now showing two comments has a count of 2.
		assertEquals("2", textIn(commentsShowing(pager, 2), R.id.tv_discuss_times));
	}

	@Test
	public void aCommentOnAVisionThatDoesNotGetThroughIsTakenOffAgain() throws Exception {
		PictureRoutes.Vision v = new PictureRoutes.Vision();
		v.visionid = 1;
		v.uid = friend.uid;
		v.content = "图书馆的樱花";
		v.datetime = System.currentTimeMillis();
		pictures.visions.put(v.visionid, v);
		// The detail screen needs only the vision's id and owner in its bean.
		PicAndFilmBean bean = new PicAndFilmBean();
		bean.setId(v.visionid);
		bean.setUid(friend.uid);
		PicOrFilmDetailActivity detail = start(PicOrFilmDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PicOrFilmDetailActivity.class).putExtra("bean", bean));
		View head = (View) detail.findViewById(R.id.ll_pic_film_detail_head).getParent();
		await(() -> "图书馆的樱花".equals(textIn(head, R.id.tv_content)));
		ListView lists = (ListView) detail.findViewById(R.id.list_pic_film_detail_info);
		lists.setSelection(lists.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The answer is lost on the way: a gateway page comes back instead.
		server.route("addPicOrFilmComments", c -> "<html>502 Bad Gateway</html>");
		click(detail, R.id.comment);
		reply(detail, "真美");
		waitForToast("评论失败");
		// The count goes back to zero and the comment list is empty again.
		await(() -> "0次评论".equals(textIn(head, R.id.comment_num)));
		assertEquals(0, ((ListView) detail.findViewById(R.id.list_comment)).getAdapter().getCount());
	}

	@Test
	public void aCommentInTheFeedThatDoesNotGetThroughIsTakenOffAgain() throws Exception {
		GossipRoutes.Post post = new GossipRoutes.Post();
		post.tid = 7;
		post.uid = friend.uid;
		post.message = "周末去爬山";
		post.dateline = (int) (System.currentTimeMillis() / 1000) - 600;
		server.area(GossipRoutes.class).posts.add(post);
		ActivityNewNothing feed = openFeed();
		ListView list = (ListView) feed.findViewById(R.id.list_newnothing_info);
		await(() -> adapterOf(list).getCount() == 1);
		// The answer is lost on the way: a gateway page comes back instead.
		server.route("addComments", c -> "<html>502 Bad Gateway</html>");
		commentInFeed(feed, list, 0, "我去");
		waitForToast("评论失败");
		TwitterBean shown = (TwitterBean) adapterOf(list).getItem(0);
		await(() -> shown.getComments().isEmpty());
		assertEquals(0, shown.getCommentnum());
	}
}
