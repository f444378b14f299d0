/*
 * Shows a full-width dialog placed 48dp below the top of the screen, with four entries. Three of
 * them start activities (add a course, add a schedule, calibrate course times), and each plays a
 * left-push transition on the parent activity. The fourth opens a popup with two cyclic wheels for
 * the total number of weeks and the current week. The popup is built lazily on first use and then
 * reused; later openings only reset the wheel positions and labels. Confirming sends a "max,cur"
 * string through UpdateTermSettings only when it differs from the stored settings. On success it
 * refreshes CourseWeek and broadcasts a new top title through LocalBroadcastManager.
 */
package com.caldara.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.activity.AddSchedule;
import com.caldara.activity.AddSysCourse;
import com.caldara.activity.CourseTimeCalibration;
import com.caldara.activity.CourseWeek;
import com.caldara.adapter.CurWeekAdapter;
import com.caldara.adapter.OnWheelScrollListener;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.UpdateTermSettings;
import com.caldara.util.UserInfoManager;
import com.caldara.view.WheelView;

public class ScheduleConfigDialog extends Dialog {

	private Activity context;

	private TextView addCourse;
	private TextView addSchedule;
	private TextView termSetting;
	private TextView timeSetting;
	
	// 周置设置,取消,确定按钮
	private Button btn_no, btn_ok;
	
	private View mMenuView;

	/**
	 * Created on the first term-setting tap and kept for the dialog's lifetime, so later openings
	 * reuse the same views and listeners.
	 */
	private PopupWindow mWeekPopupWindow;

	/**
	 * The order matters: initView must set the content and find the views before initListener
	 * attaches handlers, and initAnim adjusts the window after the content exists.
	 */
	public ScheduleConfigDialog(Activity context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		this.context = context;
		initView();
		initAnim();
		initListener();
	}

	private void initView() {
		setContentView(R.layout.schedule_config_dialog);
		addCourse = (TextView)findViewById(R.id.tv_add_course);
		addSchedule = (TextView)findViewById(R.id.tv_add_schedule);
		termSetting = (TextView)findViewById(R.id.tv_term_settimg);
		timeSetting = (TextView)findViewById(R.id.tv_time_settimg);
	}

	private void initAnim() {
		Window window = this.getWindow();
		WindowManager windowManager = context.getWindowManager();
		window.setWindowAnimations(R.style.config_dialog_anim);  //添加动画

		WindowManager.LayoutParams wl = window.getAttributes();
		Display display = windowManager.getDefaultDisplay();
		// Makes the dialog span the full display width.
		wl.width = display.getWidth();
		wl.x = 0;// 窗口的左边和父窗口的左边距离为0  
        // Because the gravity is set to TOP below, y is an offset from the top edge; 48dp is
        // converted to pixels by Common.dip2px.
        wl.y = Common.dip2px(context, 48);// 窗口距顶部48dp  
        // Applies the edited layout params to the window.
        onWindowAttributesChanged(wl); 
        		window.setGravity(Gravity.TOP);  
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}

	private void initListener() {
		addCourse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(context, AddSysCourse.class);
				context.startActivity(i);
				// The transition is applied to context.getParent(), so this dialog expects its
				// activity to be hosted inside a parent activity; a null parent would throw
				// NullPointerException.
				context.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		addSchedule.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(context, AddSchedule.class);
				context.startActivity(i);
				context.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		termSetting.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Closes a popup that is already showing before it is reset and shown again.
				if (mWeekPopupWindow != null && mWeekPopupWindow.isShowing())
					mWeekPopupWindow.dismiss();

				// Index 0 holds the total weeks and index 1 the current week; when no settings
				// exist, both are passed on as 0.
				int[] s = UserInfoManager.getUserSettingInstance().getTermWeekSettings();
				int total = 0, current = 0;
				if (s != null) {
					total = s[0];
					current = s[1];
				}
				// Guarantees that mWeekPopupWindow is non-null before the next line shows it.
				openWeekPopupWindow(total, current);
				// Anchored below addCourse and shifted 20dp to the right.
				mWeekPopupWindow.showAsDropDown(addCourse, Common.dip2px(context, 20), 0);
			}
		});
		
		timeSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(context, CourseTimeCalibration.class);
				context.startActivity(i);
				context.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void openWeekPopupWindow(int total, int current) {
		if (mWeekPopupWindow == null) {
			mMenuView = LayoutInflater.from(context).inflate(R.layout.week_setting_layout, null);

			final WheelView totalweek = (WheelView) mMenuView.findViewById(R.id.total_week);
			final WheelView currentweek = (WheelView) mMenuView.findViewById(R.id.current_week);
			final TextView tvtotal = (TextView) mMenuView.findViewById(R.id.total_week_notice);
			final TextView tvcurrent = (TextView) mMenuView.findViewById(R.id.current_week_notice);
			totalweek.setAdapter(new CurWeekAdapter());
			currentweek.setAdapter(new CurWeekAdapter());

			// Wheel items are zero-based and weeks one-based, so week 18 becomes item 17; the
			// labels add 1 back.
			totalweek.setCurrentItem(total - 1);
			currentweek.setCurrentItem(current - 1);

			totalweek.setCyclic(true);
			currentweek.setCyclic(true);

			tvtotal.setText("总共: " + (totalweek.getCurrentItem() + 1) + "周");
			tvcurrent.setText("当前: 第" + (currentweek.getCurrentItem() + 1) + "周");

			// The label refreshes only when a scroll finishes, not during scrolling.
			totalweek.addScrollingListener(new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
				}

				public void onScrollingFinished(WheelView wheel) {
					tvtotal.setText("总共: " + (totalweek.getCurrentItem() + 1) + "周");
				}
			});

			currentweek.addScrollingListener(new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
				}

				public void onScrollingFinished(WheelView wheel) {
					tvcurrent.setText("当前: 第" + (currentweek.getCurrentItem() + 1) + "周");
				}
			});

			btn_ok = (Button) mMenuView.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mWeekPopupWindow.dismiss();

					// Converts back to week numbers, e.g. item 19 gives 20 weeks.
					final int max = totalweek.getCurrentItem() + 1;
					final int cur = currentweek.getCurrentItem() + 1;
					// Settings are read again at confirm time so the comparison uses the current
					// stored values. The update runs only when nothing is stored or either number
					// has changed.
					int[] setting = UserInfoManager.getUserSettingInstance().getTermWeekSettings();
					if (setting == null || setting[0] != max || setting[1] != cur) {
						// The server value is "max,cur", e.g. "20,3" for 20 weeks with week 3
						// current.
						new UpdateTermSettings(context, String.valueOf(max) + "," + String.valueOf(cur)) {
							@Override
							protected void onLoadSuccess() {
								// Any exception from refreshing the week view or reading the
								// updated settings is caught and printed, so the success tip still
								// shows.
								try {
									Common.tip(ScheduleConfigDialog.this.context, "更改设置成功");
									CourseWeek.getCourseWeekInstance().refrushFromLocal();
									Intent cur = new Intent("com.caldara.ACTION_SET_TOP_TITLE");
									// The title is built from index 1 of the settings as stored
									// after the update.
									cur.putExtra("title", Common.getCurWeekStr(UserInfoManager.getUserSettingInstance().getTermWeekSettings()[1]));
									LocalBroadcastManager.getInstance(ScheduleConfigDialog.this.context).sendBroadcast(cur);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							protected void onLoadFail() {
								Common.tip(ScheduleConfigDialog.this.context, "更改设置失败 ");
							}
						}.init(null).execute();
					}
				}
			});

			btn_no = (Button) mMenuView.findViewById(R.id.btn_cancel);

			btn_no.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mWeekPopupWindow.dismiss();
				}
			});
			// Width is DrawInfo.sys_width minus 40dp, and the height wraps the content.
			mWeekPopupWindow = new PopupWindow(mMenuView, DrawInfo.sys_width - Common.dip2px(context, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable is required for a PopupWindow to be dismissed by outside
			// touches or the back key.
			mWeekPopupWindow.setBackgroundDrawable(new BitmapDrawable());

			// 设置SelectPicPopupWindow弹出窗体动画效果
			mWeekPopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
			mWeekPopupWindow.setOutsideTouchable(true);
			mWeekPopupWindow.setFocusable(true);
		} else {
			// Reuse path: the confirm and cancel listeners from the first build remain attached,
			// and they capture these same wheel views.
			View view = mWeekPopupWindow.getContentView();

			final WheelView totalweek = (WheelView) view.findViewById(R.id.total_week);
			final WheelView currentweek = (WheelView) view.findViewById(R.id.current_week);
			final TextView tvtotal = (TextView) view.findViewById(R.id.total_week_notice);
			final TextView tvcurrent = (TextView) view.findViewById(R.id.current_week_notice);

			totalweek.setCyclic(true);
			totalweek.setCurrentItem(total - 1);
			currentweek.setCyclic(true);
			currentweek.setCurrentItem(current - 1);

			tvtotal.setText("总共: " + (totalweek.getCurrentItem() + 1) + "周");
			tvcurrent.setText("当前: 第" + (currentweek.getCurrentItem() + 1) + "周");
		}
	}
}
