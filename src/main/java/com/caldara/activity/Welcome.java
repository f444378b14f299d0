/*
 * Shows a launch screen that fades a logo in for three seconds while a database install runs, then
 * either shows a five-page intro pager or goes straight on. A flag in the "userinfo" preferences,
 * keyed by package version, decides which: it defaults to true, so each new version shows the
 * pager once, and the last page's button writes false. Both paths end in doback, which polls
 * through the shared handler until the install listener has set dbInstalled, then loads the stored
 * user and opens LoginActivity or HomeActivity before finishing. A page-change listener slides an
 * indicator image one step per page.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.InstrumentedActivity;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.db.DatabaseAccess;
import com.caldara.db.DatabaseApi;
import com.caldara.db.ISUser;
import com.caldara.util.Common;
import com.caldara.util.MessageRecieveManager;
import com.caldara.util.SpocketHelper;
import com.caldara.util.Sys;
import com.caldara.util.UserInfoManager;

import java.util.ArrayList;

public class Welcome extends InstrumentedActivity{
	
	private SharedPreferences preferences;
	private boolean first=false;
	private ImageView img;

	ImageView iv_logo;
	/**
	 * Only the install callback sets this, and doback will not route anywhere until it is true.
	 */
	private boolean dbInstalled=false;
	/**
	 * Gets message 0 when the logo animation ends and again from each doback retry; once first is
	 * false, every retry comes back into doback, which makes the 100 ms polling loop.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
			if (first) {
				rl_load.setVisibility(View.VISIBLE);
				showloading();
			} else { 
				doback();
			}
		}
	};
   private DatabaseApi databaseapi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// With no stored value the default is true, so a fresh install or a new version counts as
		// a first run.
		first = preferences.getBoolean(SpocketHelper.getPackageVersion(this), true);
		databaseapi=DatabaseApi.getDataBaseApi(this);
		databaseapi.setOnDBInstalledListener(new DatabaseAccess.OnDBInstalledListener() {
			@Override
			public void OnDBInstalled() {
				dbInstalled=true;
			}
			@Override
			public void onInstallProgressUpdate(int total,int writed){
				Log.d("onInstallProgressUpdate","total:"+total+",writed:"+writed);
			}
		});
		// The listener is set before the install starts, so a completion reported during this call
		// still sets the flag.
		databaseapi.InstallDatabase();
		iv_logo = (ImageView) findViewById(R.id.load_iv);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 1f);
		alphaAnimation.setDuration(3000);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}				
			@Override
			public void onAnimationRepeat(Animation animation) {
			}				
			@Override
			public void onAnimationEnd(Animation animation) {
				// Navigation waits for the full 3000 ms fade, however fast the database install
				// is.
				handler.sendEmptyMessage(0);
			}
		});
		
		// This must be assigned before the animation ends, because the handler makes it visible on
		// a first run; it stays hidden until the pager is shown.
		rl_load=(RelativeLayout) findViewById(R.id.rl_load);
		rl_load.setVisibility(View.GONE);
		iv_logo.setAnimation(alphaAnimation);
	}
	
	public void onStart(){
		super.onStart();
		Common.clearNotification(this);
	}
	

	private void doback() {
		// Wait until the database has been installed
		if (!dbInstalled){
			// Re-posting message 0 after 100 ms keeps polling without blocking the UI thread.
			handler.sendEmptyMessageDelayed(0, 100);
			return;
		}
		// Drops any retry already queued, for example one posted before the intro button called
		// doback directly, so routing and finish run only once.
		handler.removeMessages(0);
		// The finally block finishes this screen on every branch, including when an exception
		// sends the user to login.
		try{
			ISUser userInfo=UserInfoManager.getUserInfoInstance(this);
			userInfo.loadFromPref();
			// A uid of 0 or less means no stored login.
			if(userInfo.uid>0){
				BaseActivity.init_user_path();
				MessageRecieveManager.newUpdateManager(userInfo,getApplicationContext());
				UserInfoManager.getUserSettingInstance(this.getApplicationContext());
				
				MyApplication.uploadItemList.putAll(databaseapi.getUploadItemList(userInfo.uid));
				MyApplication.chatMsgUnreadCnt=databaseapi.getChatMsgCount(userInfo.uid);
				MyApplication.gossipMsgUnreadCnt=databaseapi.getGossipMsgCount(userInfo.uid);
				MyApplication.sysMsgUnreadCnt = databaseapi.getSysMsgCount(userInfo.uid);
				// A profile with an empty name or a college of 0 goes back to login instead of
				// home.
				if(userInfo.name.equals("")||userInfo.college==0){
					startActivity(new Intent(this,LoginActivity.class));
				}else{
					startActivity(new Intent(this,HomeActivity.class));
				}
			}else{
				startActivity(new Intent(this,LoginActivity.class));
			}
		}catch(Exception e){
			startActivity(new Intent(this,LoginActivity.class));
		}finally{
			finish();
		}	
	}
	
	ViewPager viewpage;
	private ArrayList<View> viewlist;
	private void showloading(){
		riv_load1=(RoundAngleImageView) findViewById(R.id.riv_load1);
		riv_load2=(RoundAngleImageView) findViewById(R.id.riv_load2);
		riv_load3=(RoundAngleImageView) findViewById(R.id.riv_load3);
		riv_load4=(RoundAngleImageView) findViewById(R.id.riv_load4);
		riv_loading=(RoundAngleImageView) findViewById(R.id.riv_loading);
		
		iv_logo.setVisibility(View.GONE);
		viewpage=(ViewPager) findViewById(R.id.viewpager);
		viewlist=new ArrayList<View>();
		LayoutInflater mli=LayoutInflater.from(this);
		View vi0,vi1,vi2,vi3,vi4;
		vi0=mli.inflate(R.layout.loading0, null);
		vi1=mli.inflate(R.layout.loading1, null);
		vi2=mli.inflate(R.layout.loading2, null);
		vi3=mli.inflate(R.layout.loading3, null);
		vi4=mli.inflate(R.layout.loading4, null);
		viewlist.add(vi0);
		viewlist.add(vi1);
		viewlist.add(vi2);
		viewlist.add(vi3);
		viewlist.add(vi4);
		// Pages are the views held in viewlist, and instantiateItem returns the view itself, so
		// isViewFromObject can compare by identity.
		PagerAdapter pageada=new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0==arg1;
			}
			
			@Override
			public int getCount() {
				return viewlist.size();
			}
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager)container).removeView(viewlist.get(position));
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				return null;
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(viewlist.get(position));
				// The last page's button and background are looked up through the activity once
				// that page has been added, and the listeners are set again each time the page is
				// instantiated.
				if(position==viewlist.size()-1){
					Button in=(Button) findViewById(R.id.btn_welcome_in);
					final LinearLayout ll_loading4=(LinearLayout) findViewById(R.id.ll_loading4);
					ll_loading4.setBackgroundDrawable(getResources().getDrawable(R.drawable.start4));

					in.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Storing false under the version key stops the pager from showing
							// again for this version, and clearing first lets later handler
							// retries go to doback.
							SharedPreferences.Editor edit = preferences.edit();
							edit.putBoolean(SpocketHelper.getPackageVersion(Welcome.this), false);
							edit.commit();
							first=false;
							doback();
						}
					});
					in.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent e) {
							if(e.getAction()==MotionEvent.ACTION_CANCEL){
								ll_loading4.setBackgroundDrawable(getResources().getDrawable(R.drawable.start4));
							}else if(e.getAction()==MotionEvent.ACTION_UP){
								ll_loading4.setBackgroundDrawable(getResources().getDrawable(R.drawable.start4));
							}else{
								ll_loading4.setBackgroundDrawable(getResources().getDrawable(R.drawable.start4_pre));
							}
							// Returning false leaves the event unconsumed, so the click listener
							// still fires after the pressed background is shown.
							return false;
						}
					});
				}
				
				return viewlist.get(position);
			}
		};
		
		viewpage.setAdapter(pageada);
		viewpage.setOnPageChangeListener(new mListener());
	}
	
	RoundAngleImageView riv_load1,riv_load2,riv_load3,riv_load4,riv_loading;
	RelativeLayout rl_load;
	
	int forep=0;
	/**
	 * forep holds the previously selected page, so the move direction comes from comparing it with
	 * the new position.
	 */
	private void anim(int position){
		// Reaching the last page hides the whole indicator bar instead of animating.
		if(position>forep&&position==4){
			rl_load.setVisibility(View.GONE);
		}else if(forep==4){
			rl_load.setVisibility(View.VISIBLE);
		}else{
			Animation animation;
			// One step is 26 dp in pixels; going from page 1 to page 2 translates from 26 dp to 52
			// dp.
			int one=Sys.Dp2Px(this, 26);
			int fromX=0,toX=0;
			if(position>forep){
				fromX=forep*one;
				toX=fromX+one;
			}else{
				fromX=forep*one;
				toX=fromX-one;
			}
			
			animation=new TranslateAnimation(fromX, toX, 0f, 0f);
			if(animation!=null){
				animation.setFillAfter(true);
				animation.setDuration(300);
				riv_loading.startAnimation(animation);
			}
		}
		forep=position;
	}
	
	/**
	 * Forwards only page selections to anim; scroll callbacks are ignored.
	 */
	class mListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int arg0) {
			anim(arg0);
		}
		
	}

	/**
	 * Broadcasts a launcher install-shortcut request that uses the app name and logo and whose
	 * target opens this screen as the launcher main activity.
	 */
	public void addShortCut() {
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
				.getString(R.string.app_name));
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.logo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconRes);
		// The "duplicate" extra set to false asks the launcher not to add a second copy of an
		// existing shortcut.
		shortcut.putExtra("duplicate", false);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.logo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		final Intent intent4 = new Intent(Intent.ACTION_MAIN);
		intent4.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent4.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent4.addCategory(Intent.CATEGORY_LAUNCHER);
		intent4.setClass(this, Welcome.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent4);
		sendBroadcast(shortcut);
	}

	
}
