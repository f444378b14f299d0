/*
 * Lays out one day of a timetable: a full-size background view, 24 hour labels down the left edge,
 * and one DayView per entry of the chosen day. drawAllViews filters the list, posts a clear
 * message to UIHandler and sleeps until the handler resets msgProcessing, then builds the DayViews
 * into viewList and posts one add message per view. The handler binds to the looper of the thread
 * that built this layout, so every addView and removeView runs there. drawAllViews has to be
 * called from another thread, because it waits for that handler to finish the clear.
 */
package com.caldara.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.bean.MyScheduleCourseMixBean;
import com.caldara.util.DrawInfo;
import com.caldara.util.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

public class DayDraw extends RelativeLayout {
	/**
	 * Static, so it is shared by every instance. It is set before the clear is posted, and the
	 * handler resets it once the clear has run.
	 */
	static transient boolean msgProcessing = false;
	/**
	 * Message codes that UIHandler switches on.
	 */
	private static final int msg_add = 0x1201;
	private static final int msg_clear = 0x1202;
	/**
	 * Index i here matches msg.arg1 of the i-th add message, which is how the handler finds the
	 * view to attach.
	 */
	private List<DayView> viewList = new ArrayList<DayView>();
	private int timenumcolor = 0xff9a9a9a;
	private UIHandler uihandler;
	private Activity context;	
	public boolean reflush = false;
	
	public DayDraw(Activity context){
		super(context);
		init(context);
	}

	public void init(Activity context) {
		this.context=context;
		DayBackgroudView one=new DayBackgroudView(context);
		RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,			
				RelativeLayout.LayoutParams.FILL_PARENT);
		one.setLayoutParams(layout_params);
		addView(one);
		//设置时间的位置
		initTime(context);
		uihandler = new UIHandler();
	}

	/**
	 * Draws up to 25 striped rows, but the row whose bottom reaches 24 grid heights is clipped and
	 * ends the loop. With i = 23 the top is 23h and 23h + h >= 24h, so only 24 rows are added.
	 * Even rows are white and odd rows are translucent grey.
	 */
	public void drawBack(Context context) {
		for (int i = 0; i <= 24; i++) {

			int left = DrawInfo.day_grid_height;
			int top = DrawInfo.day_grid_height * i;
			int thewidth = DrawInfo.day_grid_width * 1 * 1;
			int theheight = DrawInfo.day_grid_height;
			boolean isend = false;
			if(top+theheight>=DrawInfo.day_grid_height*24){
				isend = true;
				theheight = DrawInfo.day_grid_height*24-top;
			}
			RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
					thewidth, theheight);
			layout_params.setMargins(left, top, 0, 0);
			int color = 0x7feeeeee;
			if(i%2 == 0)
				color = Color.WHITE;
			CourseDayBackLight curback = new CourseDayBackLight(context, color, thewidth, theheight);
			curback.setLayoutParams(layout_params);
			this.addView(curback);
			if(isend)
				break;
		}		
	}

	/**
	 * Labels run from 1 to 24. Label i is one grid high and starts half a grid above row i, so it
	 * is centred on that row's top edge. For example, label "1" has its top at -h/2, so it is
	 * centred on y = 0.
	 */
	public void initTime(Context context) {
		Integer start = 1;
		for (Integer i = 0; i < 24; i++) {
			Integer time = start + i;
			TextView curview = new TextView(context);
			curview.setText(time.toString());
			curview.setGravity(Gravity.CENTER);
			curview.setTextColor(timenumcolor);
			curview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DrawInfo.day_grid_height / 5);
			RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
					DrawInfo.day_left_width, DrawInfo.day_grid_height);
			int top = i * DrawInfo.day_grid_height - DrawInfo.day_grid_height
					/ 2;
			layout_params.setMargins(0, top, 0, 0);
			curview.setLayoutParams(layout_params);
			addView(curview);
		}
	}
	/**
	 * Consumes every touch, so none passes on to the parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();
		switch (eventaction) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}	
	private void viewListCleanup(){
		Message msg = uihandler.obtainMessage();
		msg.what = msg_clear;
		uihandler.sendMessage(msg);
	}
	/**
	 * Synchronized so that two calls cannot interleave their clear and their additions to
	 * viewList.
	 */
	public synchronized void drawAllViews(int dayofweek,
			List<MyScheduleCourseMixBean> scheduleCourseList, int action) {
		
		List<MyScheduleCourseMixBean> list = UserInfoManager.getListOfWeek(dayofweek,
				scheduleCourseList);
		msgProcessing = true;
		viewListCleanup();
			
		// wait until the UI thread has removed the old views
		while (msgProcessing) {
			try {
			  Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (int i = 0; i < list.size(); i++) {
			MyScheduleCourseMixBean one = list.get(i);
			Integer starttime = one.starttime;

			Integer endtime = one.endtime;
			// Converts a duration in the bean's time units to pixels at 60 units per grid height:
			// with day_grid_height 100, starttime 480 and endtime 570, height = 100*90/60 = 150.
			int height = (int) (DrawInfo.day_grid_height*(endtime-starttime)/(double) 60);
			// Each overlap level moves the tile 20 px right and down and makes it 20 px narrower,
			// so clashing entries stay visible.
			int width = DrawInfo.day_grid_width-one.overlap*20;
			int curx = DrawInfo.day_left_width+one.overlap*20;
			// Time 60 maps to y = 0, which matches the position of label "1": starttime 480 gives
			// 100*(8-1) = 700 when the grid height is 100.
			int cury = (int) (DrawInfo.day_grid_height*(starttime/60.0-1)+one.overlap*20);
			DayView curview = new DayView(context, one, width, height,action);
			RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
					width, height);
			layout_params.setMargins(curx, cury, 0, 0);
			viewList.add(i,curview);
			
			Message msg = uihandler.obtainMessage();
			msg.what = msg_add;
			msg.arg1 = i;
			msg.obj = layout_params;
			// The layout params travel in msg.obj, because the handler attaches the view on its
			// own thread.
			uihandler.sendMessage(msg);
			
		}
	}
	/**
	 * Runs each add or clear message on the looper it was created on.
	 */
	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_add:
				DayView curview = viewList.get(msg.arg1);
				if(curview !=null){
					curview.setLayoutParams((LayoutParams) msg.obj);
					addView(curview);
				}
				break;
			case msg_clear:
				for (int i = 0; i < viewList.size(); i++) {
					DayView curview2 = viewList.get(i);
					if(curview2 !=null)
						removeView(curview2);
				}
				// The flag is reset only after the list is emptied, which releases the waiting
				// loop in drawAllViews.
				viewList.clear();
				msgProcessing = false;
				break;
			}
		}

	}
}
