/*
 * Serves as the common base for the app's screens: on create it checks for a signed-in user, and
 * without one finishes the screens in the "ALL" group and opens Welcome. With a user it registers
 * the screen in "ALL", records it as the last context, measures the display and decodes shared
 * placeholder images on first need. Static helpers expose the current user's fields and build
 * per-user folders under the application data root, which init_user_path must fill before
 * LoadHeadImage reads them. Instances share the group map, the last context and the placeholder
 * images, and onDestroy removes the screen from every group.
 */
package com.caldara.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.db.DatabaseApi;
import com.caldara.db.ISUser;
import com.caldara.service.NotificationService;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.Sys;
import com.caldara.util.UserInfoManager;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BaseActivity extends Activity {
	public static final String Register_Group = "register";
	public static final String Logined_Group = "logined";
	/**
	 * Per-user folder paths, null until init_user_path runs; each ends with a slash so file names
	 * can be appended directly.
	 */
	public static String FINAL_USER_ROOT_PATH;
	public static String FINAL_USER_IMAGE_PATH;
	public static String FINAL_USER_TEMP_PATH;
	public static String FINAL_USER_FILE_PATH;
	public static String UP_PIC_URL;
	private static Context lastContext;
	/**
	 * This screen itself, set in onCreate once a user is found.
	 */
	protected Activity context;
	protected static ISUser gUser = UserInfoManager.getUserInfoInstance();
	/**
	 * Maps a group name to the screens registered under it; the HashSet holds each screen once
	 * even if it is added twice, and every access goes through the synchronized static methods.
	 */
	private static Map<String, Set<Activity>> activityGroup = new HashMap<String, Set<Activity>>();
	private static Map<String, Activity> activitys = new HashMap<String, Activity>();

	/**
	 * Decoded once by the first screen that needs them, then shared by every instance.
	 */
	protected static Bitmap avatarlaodfailBitmap = null;
	private static Bitmap imagelaodfailBitmap = null;
	protected static BitmapDrawable drawable = null;
	protected static BitmapDrawable transparentDrawable = null;

	protected MyApplication myApplication = MyApplication.getInstance();
	protected DatabaseApi databaseapi = DatabaseApi.getDataBaseApi(this);

	protected int mScreenWidth;
	protected int mScreenHeight;
	/**
	 * USER_HEAD_IMAGE_FIX starts as "none" and is replaced in init_user_path by the file name of
	 * the user's head_img, naming the cached copy under FINAL_USER_IMAGE_PATH.
	 */
	public static String USER_HEAD_IMAGE_DEFAULT = "headview.jpg";
	public static String USER_HEAD_IMAGE_FIX = "none";

	/**
	 * Example: with data root R and uid 42 the root is R42/ and the image folder is R42/.images/.
	 * It needs a signed-in user, since getMyUid reads the user instance.
	 */
	public static void init_user_path() {
		// UID --> Number of User
		BaseActivity.FINAL_USER_ROOT_PATH = MyApplication.FINAL_DATA_ROOT_PATH
				+ getMyUid() + "/";

		BaseActivity.FINAL_USER_IMAGE_PATH = FINAL_USER_ROOT_PATH + ".images/";

		BaseActivity.FINAL_USER_TEMP_PATH = FINAL_USER_ROOT_PATH + "temp/";

		BaseActivity.FINAL_USER_FILE_PATH = FINAL_USER_ROOT_PATH + "file/";

		USER_HEAD_IMAGE_FIX = Sys.getFileName(UserInfoManager
				.getUserInfoInstance().head_img);

		Log.i("USER_HEAD_IMAGE_FIX", USER_HEAD_IMAGE_FIX);
		Log.i("FINAL_USER_IMAGE_PATH", FINAL_USER_IMAGE_PATH);
		Log.i("FINAL_USER_TEMP_PATH", FINAL_USER_TEMP_PATH);
		// Each folder is created with mkdirs only when missing, which also creates any missing
		// parent folders.
		File isPath = new File(FINAL_USER_ROOT_PATH);

		if (!isPath.exists())
			isPath.mkdirs();
		isPath = new File(FINAL_USER_IMAGE_PATH);

		if (!isPath.exists())
			isPath.mkdirs();

		isPath = new File(FINAL_USER_TEMP_PATH);

		if (!isPath.exists())
			isPath.mkdirs();
		isPath = new File(FINAL_USER_FILE_PATH);

		if (!isPath.exists())
			isPath.mkdirs();
	}

	/**
	 * Returns the most recent live screen, the application context once that screen is destroyed,
	 * or null before any screen has been created.
	 */
	public static Context getBaseActivityContext() {
		return lastContext;
	}

	/**
	 * With no user, every activity in "ALL" is finished, Welcome is started and this activity
	 * finishes too. The return skips registering this activity and updating the static context.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gUser = UserInfoManager.getUserInfoInstance();
		if (UserInfoManager.getUserInfoInstance() == null) {
			destroyGroup("ALL");
			startActivity(new Intent(this, Welcome.class).setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
			return;
		}
		BaseActivity.addActToGroup("ALL", this);
		// Holds the most recently created activity, which getBaseActivityContext hands out, until
		// it is destroyed.
		lastContext = context = this;
		Common.CheckNetworkState(this, true);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels; // 宽度（PX）
		mScreenHeight = metric.heightPixels; // 高度（PX）
		// Only the first screen to reach this point decodes the images; later screens reuse the
		// static copies.
		if (avatarlaodfailBitmap == null) {
			avatarlaodfailBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.user_head);
		}
		if (drawable == null) {
			drawable = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.bg_media_loading));
			// REPEAT tiles the bitmap across the view instead of stretching it.
			drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			drawable.setDither(true);
		}
		if (transparentDrawable == null) {
			transparentDrawable = new BitmapDrawable(BitmapFactory
					.decodeResource(getResources(), R.drawable.transparent));
			transparentDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			transparentDrawable.setDither(true);
		}

	}

	/**
	 * False when onCreate found no user and sent the user to Welcome; the screen then skips its
	 * own setup.
	 */
	protected boolean onCreateEx() {
		return UserInfoManager.getUserInfoInstance() != null;
	}

	/**
	 * Delegates to Common with this screen as the context; the two-argument form also passes
	 * isValidate.
	 */
	public JSONObject checkReturnData(String jsonString) {
		return Common.checkReturnData(jsonString, this);
	}

	public JSONObject checkReturnData(String jsonString, boolean isValidate) {
		return Common.checkReturnData(jsonString, this, isValidate);
	}

	/**
	 * Creates the set the first time a group name is used.
	 */
	public static synchronized void addActToGroup(String Groupname,
			Activity cur) {
		Set<Activity> Group = activityGroup.get(Groupname);
		if (Group == null) {
			Group = new HashSet<Activity>();
			activityGroup.put(Groupname, Group);
		}
		Group.add(cur);
	}

	/**
	 * Finishes each screen in the group but leaves it in the set; removal happens in onDestroy
	 * through removeActFromGroups. An exception from one finish is printed and the loop goes on,
	 * and an unknown name does nothing.
	 */
	public static synchronized void destroyGroup(String Groupname) {
		final Set<Activity> group = activityGroup.get(Groupname);
		if (group != null) {
			for (final Activity one : group) {
				if (one != null)
					try {
						one.finish();
					} catch (final Exception e) {
						e.printStackTrace();
					}
			}
		}
	}

	

	/**
	 * Each getter reads the current user instance directly, so it throws NullPointerException when
	 * no user is signed in.
	 */
	public static String getMyHeadimg() {
		return UserInfoManager.getUserInfoInstance().head_img;
	}

	public static int getMyUid() {
		return UserInfoManager.getUserInfoInstance().uid;
	}

	public static String getMyAcct() {
		return UserInfoManager.getUserInfoInstance().acct;
	}

	public static String getMyName() {
		return UserInfoManager.getUserInfoInstance().name;
	}

	public static int getMyCollegeId() {
		return UserInfoManager.getUserInfoInstance().college;
	}

	public static int getMyFacultyId() {
		return UserInfoManager.getUserInfoInstance().faculty;
	}

	/**
	 * Passes the avatar placeholder for both fallback arguments, while loadImage passes null and a
	 * broken-balloon image, decoding that image on its first call.
	 */
	public void loadAvatar(ImageView imageView, String uri) {
		MyApplication.finalbitmap.display(imageView, uri, avatarlaodfailBitmap,
				avatarlaodfailBitmap);
	}

	public void loadImage(ImageView imageView, String uri) {
		if (imagelaodfailBitmap == null)
			imagelaodfailBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.chat_balloon_break);
		MyApplication.finalbitmap.display(imageView, uri, null,
				imagelaodfailBitmap);
	}

	/**
	 * Class overloads: without a request code they use startActivity, with one
	 * startActivityForResult, and all add FLAG_ACTIVITY_CLEAR_TOP so an existing instance of the
	 * target in the task is brought forward and the screens above it close.
	 */
	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	protected void openActivity(Class<?> pClass, int type) {
		openActivity(pClass, null, type);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle, int type) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, type);
	}

	protected void openActivity(String pAction) {
		openActivity(pAction, null, 0);
	}

	protected void openActivity(String pAction, int type) {
		openActivity(pAction, null, type);
	}

	/**
	 * A type of 0 means no result is wanted, which is why the one-argument action form passes 0
	 * and ends in plain startActivity.
	 */
	protected void openActivity(String pAction, Bundle pBundle, int type) {
		Intent intent = new Intent(pAction);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		if (type != 0) {
			startActivityForResult(intent, type);
		} else {
			this.startActivity(intent);
		}
	}

	/**
	 * The transition is set right after finish so that it applies to this close.
	 */
	protected void myfinish() {
		finish();
		overridePendingTransition(R.anim.push_right_in2, R.anim.push_right_to2);
	}

	protected void startAnimationRightToLeft() {
		overridePendingTransition(R.anim.push_right_in2, R.anim.push_right_to2);
	}

	protected void startAnimationLeftToRight() {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	protected void startAnimationBottomToTop() {
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/**
	 * Example: with a slop of 16 and a width of 720, x of -20 or 740 is out of bounds, while -10
	 * is still in.
	 */
	public boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	/**
	 * Order matters: gUser is set first, then the paths, which read UserInfoManager's instance
	 * rather than this argument, then the user is saved to the database.
	 */
	public static void update_gUser(ISUser user) {
		gUser = user;
		init_user_path();
		user.updateDBUser();
	}
	
	private void stopService(){
		Intent i = new Intent(this,NotificationService.class);
		stopService(i);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		removeActFromGroups(this);
		// Only the screen currently held is replaced, so destroying an older screen leaves a newer
		// one in place.
		if (lastContext == this)
			lastContext = getApplicationContext();
	}

	private static synchronized void removeActFromGroups(Activity cur) {
		for (Set<Activity> group : activityGroup.values()) {
			group.remove(cur);
		}
	}
	/**
	 * Fetches the head image on a background thread; the caller is not told when it finishes.
	 */
	protected void LoadHeadImage(){
		LoadData thd = new LoadData();
		thd.start();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// On each touch-down where the focused view still has a window token, the soft keyboard is
		// hidden; the event then goes on to the default handling.
		if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
			if(getCurrentFocus()!=null)
				Log.i("onTouchEvent",this.getCurrentFocus().getClass().getName());
			if(this.getCurrentFocus()!=null&&this.getCurrentFocus().getWindowToken() != null){
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 

			manager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS); 
			}
			}
	return super.onTouchEvent(event);
}
	@Override
	protected void onResume() {
		super.onResume();
		// Unlike onCreate, this does not call finish itself; it finishes the "ALL" group, which
		// includes this screen if onCreate registered it.
		if (UserInfoManager.getUserInfoInstance() == null) {
			destroyGroup("ALL");
			startActivity(new Intent(this, Welcome.class).setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			JPushInterface.onResume(this);
			DrawInfo.measure(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with JPushInterface.onResume, though it runs even when onResume skipped that call
		// for a missing user.
		JPushInterface.onPause(this);
	}
	class LoadData extends Thread{
	@Override
	public void run() {
		try
		{
			// Downloads only when the user has a head image and no cached file named
			// USER_HEAD_IMAGE_FIX exists, so once a download succeeds, later runs make no request.
			// Any exception ends the thread without notice.
			if (gUser.head_img != null
				&& !Sys.fileExist(FINAL_USER_IMAGE_PATH
						+ USER_HEAD_IMAGE_FIX)) {
		
				Sys.loadRmoteImage(
						MyApplication.server("http://203.0.113.10:90/ischool/")
								+ gUser.head_img,
						FINAL_USER_IMAGE_PATH + USER_HEAD_IMAGE_FIX);
			}
		}
		catch (Exception e) {
			
		}
	}
}
}
