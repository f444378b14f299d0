/*
 * A settings screen for a logged-in user. It shows the profile, term week numbers, cache size and
 * version state, and opens other screens from its rows. onCreate binds the views, attaches
 * listeners and sets up the title bar. onResume fills in the profile, cache total and term weeks
 * each time the screen returns to the front. Term weeks are edited in a lazily built popup with
 * two wheels, which reads and writes through UserInfoManager and UpdateTermSettings. Results from
 * the profile and signature editors return through onActivityResult, and profile results are
 * forwarded to this screen's own caller.
 */
package com.caldara.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.adapter.CurWeekAdapter;
import com.caldara.adapter.OnWheelScrollListener;
import com.caldara.bean.PersonalInfoBean;
import com.caldara.bean.UserCollegeInfo;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.util.Common;
import com.caldara.util.SpocketHelper;
import com.caldara.util.Sys;
import com.caldara.util.UpdateTermSettings;
import com.caldara.util.UserInfoManager;
import com.caldara.util.Version;
import com.caldara.view.CustomerScrollView;
import com.caldara.view.WheelView;

import java.io.File;
import java.io.IOException;

/**
 * Registers itself in the "logined" activity group in onCreate, and the exit row later passes that
 * same group name to destroyGroup.
 */
public class SpoketSetting extends BaseActivity {
	private TextView editMaxWeek, editCurrentWeek;
	private TextView showCutSemester;
	private TextView showAccount;
	/**
	 * Request code for the profile editor. onActivityResult uses it to tell profile results apart
	 * from signature results.
	 */
	private static final int UPLOADINFO=1;
	private TextView sign_txtview;
	/**
	 * Used both as the request code and as the "type" extra when the signature editor is opened,
	 * so that editor and onActivityResult see the same value.
	 */
	public static final int UPDATESIGN=2014032101;
	private CustomerScrollView bg;
	private ImageView top_left;
	private TextView top_title;
	private Context mContext;
	private View mMenuView,mClockmenView;
	private LinearLayout settingWeek,weekAndTime,reminderTime,clearCache,feedBack,about,curSemester,upPswd,pushToFriends;
	private PopupWindow mWeekPopupWindow,mYearPopupWindow,mClockPopupWindow;
	private RoundAngleImageView user_head;
	private TextView txt_uname;
	private RelativeLayout layout_news_parent,avatarParent,layout_auth;
	private SQLiteDatabase mydb;
	private ToggleButton toggleVacation;
	private RelativeLayout taskCenter;
	private LinearLayout mallCenter;
	private RelativeLayout set_top;
	private RelativeLayout checkNewVersion;
	private TextView text_new_version;
	private TextView exit;

	//popupwindow-------------------------------------------------
	private Button btn_ok, btn_no;
	private String type = "";
	private boolean isNeedTime = false;
	private TextView notifTime;
	private TextView txt_college;
	private TextView tv_my_invite_code;
	/**
	 * Sum of the two folder sizes worked out in onResume.
	 */
	private long cache;
	private TextView cacheSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initView, because every findViewById there resolves
		// against this layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spock_set);
		addActToGroup("logined", this);
		mContext = this;
		sendBroadCast();
		initView();
		setValue();
		setListenter();
		initTopView();
		// The incoming bean replaces the default one only when the extra is present and non-null.
		// A failed cast is printed and ignored, keeping the empty default that is later handed to
		// UserInfoActivity.
		try {
			PersonalInfoBean info = (PersonalInfoBean) getIntent().getSerializableExtra("personalinfo");
			if (info != null) {
				personinfo = info;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initTopView()
	{
		// Binds the shared title bar, makes its back arrow and title visible, and routes the arrow
		// to myfinish, the same path the system back key takes.
		top_left = (ImageView)findViewById(R.id.top_left);
		top_title = (TextView)findViewById(R.id.top_title);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);

		top_title.setText("设置");
		
		top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				myfinish();
			}
		});
	}

	/**
	 * Looks up every row and label once and keeps them in fields for the listeners and onResume.
	 * The update badge starts visible only when HomeActivity.isnewversion is 1. That static flag
	 * is also set by the version check below, so the badge stays in step across screens.
	 */
	private void initView() {
		bg = (CustomerScrollView) findViewById(R.id.spocket_set_scrollview);
		set_top = (RelativeLayout) findViewById(R.id.set_top);
		user_head = (RoundAngleImageView) findViewById(R.id.user_head);
		txt_uname = (TextView) findViewById(R.id.txt_uname);
		txt_college = (TextView) findViewById(R.id.txt_college);
		layout_news_parent = (RelativeLayout) findViewById(R.id.layout_news_parent);
		avatarParent = (RelativeLayout) findViewById(R.id.layout_avatar_parent);
		upPswd = (LinearLayout) findViewById(R.id.layout_pswd);
		layout_auth = (RelativeLayout) findViewById(R.id.layout_auth);
		showAccount = (TextView) findViewById(R.id.edit_account);
		curSemester = (LinearLayout) findViewById(R.id.layout_courrent_semester);
		showCutSemester = (TextView) findViewById(R.id.edit_current_semester);
		weekAndTime = (LinearLayout) findViewById(R.id.layout_weekAndTime);
		settingWeek = (LinearLayout) findViewById(R.id.layout_weekNum);
		editMaxWeek = (TextView) findViewById(R.id.edit_week_number);
		editCurrentWeek = (TextView) findViewById(R.id.edit_current_week_number);
		toggleVacation = (ToggleButton) findViewById(R.id.toggle_vacation);
		reminderTime = (LinearLayout) findViewById(R.id.layout_daily_reminder_time);
		notifTime = (TextView) findViewById(R.id.notification_time);
		clearCache = (LinearLayout) findViewById(R.id.layout_clear_cache);
		cacheSize = (TextView) findViewById(R.id.tv_showcachesize);
		checkNewVersion = (RelativeLayout) findViewById(R.id.layout_check_new_version);
		text_new_version = (TextView) findViewById(R.id.text_new_version);
		highlightUpdate = (TextView) findViewById(R.id.highlight_update);
		exit = (TextView) findViewById(R.id.btn_exit_curaccount);
		taskCenter = (RelativeLayout) findViewById(R.id.layout_doyen_mission);
		mallCenter = (LinearLayout) findViewById(R.id.layout_mall);
		feedBack = (LinearLayout) findViewById(R.id.layout_feedback);
		pushToFriends = (LinearLayout) findViewById(R.id.push_to_friends);
		sign_txtview = (TextView)findViewById(R.id.label_news);
		tv_my_invite_code = (TextView)findViewById(R.id.tv_my_invite_code);
		// The invite code comes from gUser and is set once here, not refreshed in onResume.
		tv_my_invite_code.setText(gUser.disid);
		if(HomeActivity.isnewversion == 1)
		{
			highlightUpdate.setVisibility(View.VISIBLE);
		}
		
		String localVersion = SpocketHelper.getPackageVersion(mContext);
		text_new_version.setText("检查新版本(当前版本:"+localVersion+")");
	}

	/**
	 * Default profile bean, replaced in onCreate when the launching intent supplies one, and
	 * passed to UserInfoActivity when the avatar row is tapped.
	 */
	PersonalInfoBean personinfo = new PersonalInfoBean();
	private TextView highlightUpdate;

	@SuppressWarnings("deprecation")
	public void setValue() {
	}

	// bring back
	public void onBackPressed() {
		// Back goes through myfinish instead of the default finish, matching the title bar's back
		// arrow.
		myfinish();
	}

	/**
	 * Runs on every return to the front, so edits made in child screens show up without restarting
	 * this activity.
	 */
	protected void onResume() {
		MyApplication.finalbitmap.display(user_head, Common.getUserHeadImg(getMyHeadimg()));
		sign_txtview.setText(gUser.fom);
		txt_uname.setText(gUser.name);
		txt_college.setText(databaseapi.queryCollegeNameByid(gUser.college));
		
		// Each folder size is read in its own try, so a failure on one path leaves that part at 0
		// while the other is still counted.
		long cachesize = 0;
		long sdcardImgSize = 0;
		try {
			cachesize = Common.getFolderSize(new File(FinalBitmap.getDiskCachePath()));
		} catch (Exception e1) {
		}
		try {
			sdcardImgSize = Common.getFolderSize(new File(FINAL_USER_IMAGE_PATH));
		} catch (Exception e1) {
		}
		try {
			cache = cachesize + sdcardImgSize;
			// Above 1024 the total is divided by 1024 with integer division and shown with "M".
			// For example, 3000 becomes "2M", while 1024 itself stays "1024KB".
			cacheSize.setText(cache > 1024 ? cache / 1024 + "M" : cache + "KB");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// A null result means no term has been configured, and both labels then show the unset
			// text.
			int[] s = UserInfoManager.getUserSettingInstance().getTermWeekSettings();
			if(s != null)
			{
				// s[0] is the total number of weeks and s[1] the current week, both 1-based. For
				// example, {18, 5} shows "18周" and "第5周".
				editMaxWeek.setText(String.valueOf(s[0]) + "周");
				editCurrentWeek.setText("第" + String.valueOf(s[1]) + "周");
			}
			else
			{
				editMaxWeek.setText("未设置");
				editCurrentWeek.setText("未设置");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * Wires every row's click handler. Most rows just start another activity with the same
	 * left-slide transition.
	 */
	private void setListenter() {
		layout_auth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, AuthAndConnectActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// Clears the memory cache first, then empties three folders on disk. An IOException part
		// way through stops the remaining deletions and skips the label reset and tip.
		clearCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					MyApplication.finalbitmap.clearMemoryCache();
					Common.deleteFolderFile(FinalBitmap.getDiskCachePath(), false);
					Common.deleteFolderFile(MyApplication.SDCARD_IMG_PATH, false);
					Common.deleteFolderFile(FINAL_USER_IMAGE_PATH, false);
					cacheSize.setText("0 M ");
					Common.tip(mContext, "已清除");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		});
		// Passes the current signature text to the editor. The edited value comes back in
		// onActivityResult under the UPDATESIGN branch.
		layout_news_parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i=new Intent(SpoketSetting.this, EditUserInfo.class);
				Bundle b=new Bundle();
				b.putString("editinfo", sign_txtview.getText().toString());
				b.putInt("type", UPDATESIGN);
				i.putExtras(b);
				startActivityForResult(i,UPDATESIGN);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		toggleVacation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
		});
		avatarParent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i=new Intent(SpoketSetting.this,UserInfoActivity.class);
				i.putExtra("personalinfo", personinfo);
				startActivityForResult(i, UPLOADINFO);	
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		upPswd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SpoketSetting.this, UpdataPassword.class));
				overridePendingTransition(R.anim.push_left_in , R.anim.push_left_out);
			}
		});
		curSemester.setOnClickListener(new View.OnClickListener() {
			private int startYear;
			public void onClick(View v) {
				
			}
		});

		settingWeek.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mWeekPopupWindow != null && mWeekPopupWindow.isShowing())
					mWeekPopupWindow.dismiss();
				// With nothing stored, both values default to 0 before being passed to
				// initPopuwindow.
				int[] s = UserInfoManager.getUserSettingInstance().getTermWeekSettings();
				int total =0,current = 0;
				if(s != null)
				{
					total = s[0];
					current = s[1];
				}
				// Must run before showAtLocation, because mWeekPopupWindow is only created inside
				// initPopuwindow on the first tap.
				initPopuwindow(1, total, current);
				mWeekPopupWindow.showAtLocation(settingWeek, Gravity.CENTER, 0, 0);
			}
		});
		weekAndTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(CourseTimeCalibration.class);
				overridePendingTransition(R.anim.push_left_in , R.anim.push_left_out);
			}
		});

		reminderTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		checkNewVersion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Overrides the two result callbacks so the badge and HomeActivity.isnewversion
				// are set together: 1 and visible when a newer version is reported, 0 and hidden
				// when already up to date.
				Version version = new Version(mContext,true,true)
				{
					@Override
					public void showLatestVersion(String latestVersion,
							String desc, String downloadurl, String datetime) {
						HomeActivity.isnewversion = 1;
						highlightUpdate.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void isLatestVersion()
					{
						HomeActivity.isnewversion = 0;
						highlightUpdate.setVisibility(View.GONE);
					}
				};
				version.init(null);	
				version.execute();
			}
		});

		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the user state sits in a try so that a failure there still lets the
				// user reach the login screen.
				try
				{		
					gUser.uid = 0;
					gUser.clearPref();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				openActivity(LoginActivity.class);
				// Runs after the login screen is started, using the group name this screen joined
				// in onCreate.
				destroyGroup("logined");
			}
		});
		highlightUpdate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});
		this.taskCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(SpoketSetting.this,TaskCenter.class));
				overridePendingTransition(R.anim.push_left_in , R.anim.push_left_out);
			}
		});
		
		this.mallCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SpoketSetting.this,MyWebActivity.class);
				intent.putExtra("url", "http://www.baidu.com");
				intent.putExtra("name", "百度");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in , R.anim.push_left_out);
			}
		});
		
		this.feedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,PublishBaGua.class);
				intent.putExtra("Entrancetype", "Feedback");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in , R.anim.push_left_out);
			}
		});
		
		this.pushToFriends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,TestActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in , R.anim.push_left_out);
			}
		});
		
		this.tv_my_invite_code.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				try {
					// Copies only when a code is shown. Returning false leaves the long-press
					// unconsumed.
					if(tv_my_invite_code.getText().length() > 0)
					{
						Sys.copyText(mContext,tv_my_invite_code.getText().toString(),false);
						Common.tip(mContext, "已复制邀请码到剪贴板");
					}
				} catch (Exception e) {
				}
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK){
			if(UPLOADINFO==requestCode)
			{
				setValue();
				// Both blocks fill the same intent. When both flags are set, the result passed
				// back to this screen's caller carries personal and college info together.
				Intent resultdata = new Intent();
				try {
					if (data.getBooleanExtra("personalinfo_ok", false))
					{
						PersonalInfoBean bean = (PersonalInfoBean)data.getSerializableExtra("personalinfo");
						resultdata.putExtra("personalinfo", bean);
						resultdata.putExtra("personalinfo_ok", true);
						setResult(RESULT_OK, resultdata);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (data.getBooleanExtra("collegeinfo_ok", false))
					{
						UserCollegeInfo bean = (UserCollegeInfo)data.getSerializableExtra("collegeinfo");
						resultdata.putExtra("collegeinfo", bean);
						resultdata.putExtra("collegeinfo_ok", true);
						setResult(RESULT_OK, resultdata);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (UPDATESIGN == requestCode) {
								// The signature label takes whatever the editor returned under
								// "sign".
								sign_txtview.setText(data.getStringExtra("sign"));
			}
		}
 		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds the week popup on the first call and reuses it after that. On later calls only the
	 * wheel positions and labels are reset to param1 and param2. showtype is not read here. Wheel
	 * items are 0-based while weeks are 1-based, so each position is the week minus one. For
	 * example, param1 = 18 and param2 = 5 select items 17 and 4, and the labels read back 18 and
	 * 5.
	 */
	private void initPopuwindow(int showtype, int param1, int param2) {
		if (mWeekPopupWindow == null) {
			mMenuView = LayoutInflater.from(SpoketSetting.this).inflate(R.layout.week_setting_layout, null);		
			final WheelView totalweek = (WheelView) mMenuView.findViewById(R.id.total_week);
			final WheelView currentweek =(WheelView) mMenuView.findViewById(R.id.current_week);
			final TextView tvtotal = (TextView) mMenuView.findViewById(R.id.total_week_notice);
			final TextView tvcurrent = (TextView) mMenuView.findViewById(R.id.current_week_notice);

			totalweek.setAdapter(new CurWeekAdapter());
			currentweek.setAdapter(new CurWeekAdapter());
			
			totalweek.setCurrentItem(param1 - 1);
			currentweek.setCurrentItem(param2 - 1);
			
			// Both wheels wrap around, so scrolling past the last week returns to the first.
			totalweek.setCyclic(true);
			currentweek.setCyclic(true);
			
			tvtotal.setText("总共: "+(totalweek.getCurrentItem()+1)+"周");
			tvcurrent.setText("当前: 第"+(currentweek.getCurrentItem()+1)+"周");
			
			// The labels update only when a scroll finishes, not on every intermediate position.
			totalweek.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(WheelView wheel) {
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					tvtotal.setText("总共: "+(totalweek.getCurrentItem()+1)+"周");
				}
			});
			
			currentweek.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(WheelView wheel) {
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					tvcurrent.setText("当前: 第"+(currentweek.getCurrentItem()+1)+"周");
				}
			});
						
			// Listeners are attached only in this first-build branch. They capture these wheel
			// views, which are the same objects the reuse branch later finds in the content view.
			btn_ok = (Button) mMenuView.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWeekPopupWindow.dismiss();
					
					// Converts the wheel items back to 1-based week numbers before comparing and
					// sending them.
					final int max = totalweek.getCurrentItem() +1;
					final int cur = currentweek.getCurrentItem() + 1;
					
					final int[] setting = UserInfoManager.getUserSettingInstance().getTermWeekSettings();
					
					if(setting != null) 
					{
						// If the stored pair already equals the picked pair, no request is sent
						// and only a tip is shown.
						if(setting[0] == max && setting[1] == cur)
						{
							Common.tip(mContext, "设置无更改");
							return;
						}
					}
					
					// The labels are updated before the request finishes, and onLoadFail puts the
					// previous stored values back.
					editMaxWeek.setText(String.valueOf(max)+"周");
					editCurrentWeek.setText("第"+cur+"周");
								
					 // The two values are sent as one comma-joined string. For example, 20 total
					 // weeks with week 3 current gives "20,3".
					 new UpdateTermSettings(mContext,max+","+cur) {
							@Override
							protected void onLoadSuccess() {
								// On success the course week view, if one exists, reloads from
								// local data so it reflects the new week numbers.
								Common.tip(mContext, "更改设置成功");
								//刷新数据
								if(CourseWeek.getCourseWeekInstance() != null)
									CourseWeek.getCourseWeekInstance().refrushFromLocal();
							}
							
							@Override
							protected void onLoadFail() {
								Common.tip(mContext, "更改设置失败 ");
								// When nothing was stored before, the optimistic labels stay as
								// picked even though the request failed.
								if(setting != null)
								{
									editMaxWeek.setText(String.valueOf(setting[0])+"周");
									editCurrentWeek.setText("第"+String.valueOf(setting[1])+"周");
								}
							};
						}.init(null).execute();
							
				}
			});

			btn_no = (Button) mMenuView.findViewById(R.id.btn_cancel);
			btn_no.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mWeekPopupWindow.dismiss();
				}
			});
			// A background drawable is set along with outside-touchable and focusable, so tapping
			// outside or pressing back can dismiss the popup.
			mWeekPopupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mWeekPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mWeekPopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
			mWeekPopupWindow.setOutsideTouchable(true);
			mWeekPopupWindow.setFocusable(true);
		}
		else
		{
			// The reuse branch looks the views up again from the existing content view instead of
			// inflating a new one.
			View view = mWeekPopupWindow.getContentView();
			final WheelView totalweek = (WheelView) view.findViewById(R.id.total_week);
			final WheelView currentweek =(WheelView) view.findViewById(R.id.current_week);
			final TextView tvtotal = (TextView) view.findViewById(R.id.total_week_notice);
			final TextView tvcurrent = (TextView) view.findViewById(R.id.current_week_notice);
			
			totalweek.setCyclic(true);
			totalweek.setCurrentItem(param1 - 1);
			currentweek.setCyclic(true);
			currentweek.setCurrentItem(param2 - 1);
			
			tvtotal.setText("总共: "+(totalweek.getCurrentItem()+1)+"周");
			tvcurrent.setText("当前: 第"+(currentweek.getCurrentItem()+1)+"周");
		}
	}
	
	// asks for a version check
	private void sendBroadCast() {
		// Sent with a null permission, so receivers need no permission to get this action.
		Intent intent = new Intent();
		intent.setAction("com.caldara.android.VERISON_CHECK_ACTION");
		sendBroadcast(intent, null);
	}
}
