/*
 * Shows a task hall screen with three switchable lists: general tasks, one-time tasks, and a paged
 * history of rewarded tasks under a header of point totals. onCreate builds the views, then
 * setListener creates the adapters over the activity's list fields, and only then are the four
 * background loads started, because TaskHandle copies the adapter references in its constructor.
 * Each TaskHandle fetches one tab's JSON reply, refills or appends the shared lists in handleData,
 * notifies the matching adapter, and then stops the pull indicator of the tab held in curTab.
 * HeadviewHandle fills the header's three point lines. Pull-to-refresh re-runs these handles after
 * a 500 ms delay, and history paging is tracked in currentPage.
 */
package com.caldara.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.adapter.HistoryTaskAdapter;
import com.caldara.adapter.SimpleTaskAdapter;
import com.caldara.bean.HistoryTaskBean;
import com.caldara.bean.SimpleTaskBean;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyDate;
import com.caldara.util.MySpan;
import com.caldara.util.Sys;
import com.caldara.util.VAR;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TaskCenter extends BaseActivity {
	/**
	 * Public status codes 0 to 3 for a task's state; the tab identifiers further down use the
	 * separate 0x100 range, so the two sets never coincide.
	 */
	public static final int TASK_NOT_RECEIVE = 0; // 任务未接取
	public static final int TASK_UNDERWAY = 1; // 任务进行中
	public static final int TASK_FINISHED = 2; // 任务已完成
	public static final int TASK_FINISHED_REWARD = 3; // 任务已完成已领取奖励
	
	private Context mContext;
	private Activity mActivity;
	
	/**
	 * Each task tab keeps its entries in three lists split by status (underway, finished, not
	 * received); setListener hands these same list objects to the tab's adapter, and
	 * TaskHandle.handleData clears and refills them in place before notifying it.
	 */
	private List<SimpleTaskBean> generalTaskListUnderway = new ArrayList<SimpleTaskBean>();
	private List<SimpleTaskBean> generalTaskListFinished = new ArrayList<SimpleTaskBean>();
	private List<SimpleTaskBean> generalTaskListNotReceive = new ArrayList<SimpleTaskBean>();
	private List<SimpleTaskBean> onceTaskListUnderway = new ArrayList<SimpleTaskBean>();
	private List<SimpleTaskBean> onceTaskListFinished = new ArrayList<SimpleTaskBean>();
	private List<SimpleTaskBean> onceTaskListNotReceive = new ArrayList<SimpleTaskBean>();
	
	/**
	 * Rows of the history tab; a refresh replaces them and a load-more appends the next page.
	 */
	private List<HistoryTaskBean> historyTaskList = new ArrayList<HistoryTaskBean>();
	
	private SimpleTaskAdapter generalTaskAdapter = null;
	private SimpleTaskAdapter onceTaskAdapter = null;
	private HistoryTaskAdapter historyTaskAdapter = null;
	
	private ImageView top_left;
	private TextView top_title;
	
	private TextView generalTask, onceTask, historyTask;
	
	private View historyTaskHeaderView;
	private PullToRefreshListView generalTaskListView, onceTaskListView, historyTaskListView;
	private TextView myIntegral;
	private TextView topIntegral;
	private TextView todayIntegral;
	private RoundAngleImageView myHeadImg;
	private RoundAngleImageView topUserHeadImg;
	private Bitmap loadingHeadImg;
	
	/**
	 * Tab identifiers kept in curTab and passed to TaskHandle; they select which lists, adapter
	 * and API call a handle uses.
	 */
	private static final int TASK_LIST_GENERAL = 0x100;
	private static final int TASK_LIST_ONCE = 0x101;
	private static final int TASK_LIST_HISTORY = 0x102;
	
	/**
	 * Starts on the general tab, matching the selected styling initView gives the general label;
	 * stopLoad and all three refresh listeners act on whichever tab this names.
	 */
	private int curTab = TASK_LIST_GENERAL;
	/**
	 * One-based page number for the next history request; reset to 1 on refresh and advanced only
	 * when a full page of 10 rows comes back.
	 */
	private int currentPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_center);
		addActToGroup("logined", this);
		mContext = this;
		mActivity = this;
		initView();
		setListener();
		// These handles must be created after setListener, because the TaskHandle constructor
		// reads generalTaskAdapter and onceTaskAdapter and would otherwise keep null. The history
		// handle uses the one-argument constructor, so it requests page 1 and replaces the list.
		new TaskHandle(TASK_LIST_GENERAL).init(null).execute();
		new TaskHandle(TASK_LIST_ONCE).init(null).execute();
		new TaskHandle(TASK_LIST_HISTORY).init(null).execute();
		new HeadviewHandle().init(null).execute();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		myfinish();
	}
	
	private void initView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText("任务大厅");
		
		generalTask = (TextView) findViewById(R.id.general_task);
		generalTask.setBackgroundResource(R.color.blue);
		generalTask.setTextColor(Sys.getColorStateList(mActivity, R.color.white));
		onceTask = (TextView) findViewById(R.id.once_task);
		historyTask = (TextView) findViewById(R.id.history_task);
		generalTaskListView = (PullToRefreshListView) findViewById(R.id.my_general_task_listview);
		onceTaskListView = (PullToRefreshListView) findViewById(R.id.my_once_task_listview);
		historyTaskListView = (PullToRefreshListView) findViewById(R.id.my_history_task_listview);
		
		// The header with the three point lines and two avatars is inflated on its own and
		// attached only to the history list, so it scrolls with the history rows.
		historyTaskHeaderView = LayoutInflater.from(mContext).inflate(R.layout.history_task_headview, null);
		myIntegral = (TextView) historyTaskHeaderView.findViewById(R.id.my_integral);
		topIntegral = (TextView) historyTaskHeaderView.findViewById(R.id.top_integral);
		todayIntegral = (TextView) historyTaskHeaderView.findViewById(R.id.today_integral);
		myHeadImg = (RoundAngleImageView) historyTaskHeaderView.findViewById(R.id.my_head_img);
		loadingHeadImg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.user_head);
		// Shows the user's avatar through the shared bitmap loader, passing a bitmap decoded from
		// the bundled user_head drawable along with the image address.
		MyApplication.finalbitmap.display(myHeadImg, Common.getUserHeadImg(getMyHeadimg()), loadingHeadImg);
		topUserHeadImg = (RoundAngleImageView) historyTaskHeaderView.findViewById(R.id.top_user_head_img);
		historyTaskListView.addHeaderView(historyTaskHeaderView);
		
	}
	
	/**
	 * Each update method resets the label text and then appends the number as a span colored
	 * #FF0300, so repeated calls replace the value instead of stacking it; for example, 250 shows
	 * as the label followed by a red 250.
	 */
	private void updateMyIntegral(int integral) {
		myIntegral.setText("我的积分:");
		myIntegral.append(MySpan.getSpannableStringNoUrl(mContext, String.valueOf(integral), "#FF0300"));
	}
	private void updateTopIntegral(int uid, int integral) {
		topIntegral.setText("好友最高积分:");
		topIntegral.append(MySpan.getSpannableStringNoUrl(mContext, String.valueOf(integral), "#FF0300"));
	}
	private void updateTodayIntegral(int integral) {
		todayIntegral.setText("今日积分:");
		todayIntegral.append(MySpan.getSpannableStringNoUrl(mContext, String.valueOf(integral), "#FF0300"));
	}
	
	private void setListener() {
		generalTaskListView.setXListViewListener(xGeneralTaskListViewListener);
		// Load-more starts disabled on all three lists; only the history list turns it on, in
		// handleData after a full page.
		generalTaskListView.setPullLoadEnable(false);
		onceTaskListView.setXListViewListener(xOnceTaskListViewListener);
		onceTaskListView.setPullLoadEnable(false);
		historyTaskListView.setXListViewListener(xHistoryTaskListViewListener);
		historyTaskListView.setPullLoadEnable(false);
		
		// The adapters must exist before any TaskHandle is constructed for the general or once
		// tab, since the handle captures the adapter field's value at that moment.
		generalTaskAdapter = new SimpleTaskAdapter(mActivity, mContext, generalTaskListUnderway, generalTaskListFinished, generalTaskListNotReceive);
		generalTaskListView.setAdapter(generalTaskAdapter);
		onceTaskAdapter = new SimpleTaskAdapter(mActivity, mContext, onceTaskListUnderway, onceTaskListFinished, onceTaskListNotReceive);
		onceTaskListView.setAdapter(onceTaskAdapter);
		historyTaskAdapter = new HistoryTaskAdapter(mActivity, mContext, historyTaskList);
		historyTaskListView.setAdapter(historyTaskAdapter);
		
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		
		// Each tab click sets curTab, shows that tab's list and hides the other two, and restyles
		// the labels: the chosen one gets a blue background with white text, and the others get
		// blue text on white, with rounded white drawables on the left and right ends.
		generalTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curTab = TASK_LIST_GENERAL;
				generalTaskListView.setVisibility(View.VISIBLE);
				onceTaskListView.setVisibility(View.GONE);
				historyTaskListView.setVisibility(View.GONE);
				generalTask.setBackgroundResource(R.color.blue);
				generalTask.setTextColor(Sys.getColorStateList(mActivity, R.color.white));
				historyTask.setTextColor(Sys.getColorStateList(mActivity, R.color.blue));
				onceTask.setTextColor(Sys.getColorStateList(mActivity, R.color.blue));
				onceTask.setBackgroundResource(R.color.white);
				historyTask.setBackgroundResource(R.drawable.list_corner_round_right_white);
			}
		});
		onceTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curTab = TASK_LIST_ONCE;
				generalTaskListView.setVisibility(View.GONE);
				onceTaskListView.setVisibility(View.VISIBLE);
				historyTaskListView.setVisibility(View.GONE);
				onceTask.setBackgroundResource(R.color.blue);
				onceTask.setTextColor(Sys.getColorStateList(mActivity, R.color.white));
				historyTask.setTextColor(Sys.getColorStateList(mActivity, R.color.blue));
				generalTask.setTextColor(Sys.getColorStateList(mActivity, R.color.blue));
				generalTask.setBackgroundResource(R.drawable.list_corner_round_left_white);
				historyTask.setBackgroundResource(R.drawable.list_corner_round_right_white);
			}
		});
		historyTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curTab = TASK_LIST_HISTORY;
				generalTaskListView.setVisibility(View.GONE);
				onceTaskListView.setVisibility(View.GONE);
				historyTaskListView.setVisibility(View.VISIBLE);
				historyTask.setTextColor(Sys.getColorStateList(mActivity, R.color.white));
				onceTask.setTextColor(Sys.getColorStateList(mActivity, R.color.blue));
				generalTask.setTextColor(Sys.getColorStateList(mActivity, R.color.blue));
				generalTask.setBackgroundResource(R.drawable.list_corner_round_left_white);
				onceTask.setBackgroundResource(R.color.white);
				historyTask.setBackgroundResource(R.color.blue);
			}
		});
		
	}
	
	/**
	 * Page counter helpers shared by TaskHandle.handleData and the history list listener.
	 */
	public void incCurrentPage() {
		currentPage ++;
	}
	public void resetCurrentPage() {
		currentPage = 1;
	}
	public int getCurrentPage() {
		return currentPage;
	}
	
	/**
	 * Loads one tab's data in the background and applies it when the reply arrives. For the
	 * general and once tabs it binds that tab's three lists and adapter at construction; for the
	 * history tab those stay null, and handleData works on historyTaskList and historyTaskAdapter
	 * instead.
	 */
	class TaskHandle extends AsyncHandle {
		private List<SimpleTaskBean> taskListUnderway = null;
		private List<SimpleTaskBean> taskListFinished = null;
		private List<SimpleTaskBean> taskListNotReceive = null;
		private SimpleTaskAdapter taskAdapter = null;
		private int page = 1;
		boolean loadmore = false;
		private int tab;
		
		public TaskHandle(int tab) {
			this.tab = tab;
			if(tab == TASK_LIST_GENERAL) {
				taskAdapter = generalTaskAdapter;
				taskListUnderway = generalTaskListUnderway;
				taskListFinished = generalTaskListFinished;
				taskListNotReceive = generalTaskListNotReceive;
			}
			if(tab == TASK_LIST_ONCE) {
				taskAdapter = onceTaskAdapter;
				taskListUnderway = onceTaskListUnderway;
				taskListFinished = onceTaskListFinished;
				taskListNotReceive = onceTaskListNotReceive;
			}
		}
		/**
		 * Used for the history tab: page picks the page to request, and loadmore decides whether
		 * the rows are appended (true) or replace the list (false).
		 */
		public TaskHandle(int tab, int page, boolean loadmore) {
			this.tab = tab;
			this.page = page;
			this.loadmore = loadmore;
			if(tab == TASK_LIST_GENERAL) {
				taskAdapter = generalTaskAdapter;
				taskListUnderway = generalTaskListUnderway;
				taskListFinished = generalTaskListFinished;
				taskListNotReceive = generalTaskListNotReceive;
			}
			if(tab == TASK_LIST_ONCE) {
				taskAdapter = onceTaskAdapter;
				taskListUnderway = onceTaskListUnderway;
				taskListFinished = onceTaskListFinished;
				taskListNotReceive = onceTaskListNotReceive;
			}
		}
		@Override
		public void handleData(JSONObject json, Map<String, Object> parameters) {
			try {
				// Any code other than success leaves the lists untouched; a missing key or a wrong
				// type throws a JSONException, which the catch prints.
				int returnCode = json.getInt("code");
				if (returnCode == ErrorCode.ERROR_SUCCESS.intValue()) {
					if(tab == TASK_LIST_ONCE || tab == TASK_LIST_GENERAL) {
						// Clearing all three lists before refilling makes a refresh show exactly
						// the server's current split; the reply must hold a list object with
						// underway, finished and notreceive arrays.
						taskListUnderway.clear();
						taskListFinished.clear();
						taskListNotReceive.clear();
						JSONObject list = json.getJSONObject("list");
						taskListUnderway.addAll(SimpleTaskBean.fromJSONArray(list.getJSONArray("underway")));
						taskListFinished.addAll(SimpleTaskBean.fromJSONArray(list.getJSONArray("finished")));
						taskListNotReceive.addAll(SimpleTaskBean.fromJSONArray(list.getJSONArray("notreceive")));
						taskAdapter.notifyDataSetChanged();
					}
					if(tab == TASK_LIST_HISTORY) {
						if(!loadmore) {
							historyTaskList.clear();
						}
						historyTaskList.addAll(HistoryTaskBean.fromJSONArray(json.getJSONArray("data")));
						historyTaskAdapter.notifyDataSetChanged();
						// A page shorter than 10 rows is taken as the last one. For example, page
						// 1 returns 10 rows, so currentPage becomes 2 and load-more is enabled;
						// the next load-more asks for page 2, and if that returns 4 rows,
						// load-more is switched off and currentPage stays 2.
						if(json.getJSONArray("data").length() < 10) {
							historyTaskListView.setPullLoadEnable(false);
						} else {
							incCurrentPage();
							historyTaskListView.setPullLoadEnable(true);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs whether parsing succeeds or throws, so every reply that reaches handleData
				// stops the pull indicator of the tab named by curTab.
				stopLoad();
			}
		}
		@Override
		protected String runTask(Map<String, Object> parameters) {
			// Chooses the API call by tab; only the history call takes a page number, and any
			// other tab value yields null.
			return tab == TASK_LIST_GENERAL ? IsSyncApi.getGeneralTaskList():
				tab == TASK_LIST_ONCE ? IsSyncApi.getOnceTaskList():
					tab == TASK_LIST_HISTORY ? IsSyncApi.getHistoryFinishRewardTaskList(page):
						null; 
		}
	}
	
	/**
	 * Fetches the point comparison for the history header. The reply's data object must hold
	 * myintegral, friendmax, frienduid and today as integers; all four are read before any label
	 * changes, so one missing key leaves every label as it was.
	 */
	class HeadviewHandle extends AsyncHandle {
		@Override
		public void handleData(JSONObject json, Map<String, Object> parameters) {
			try {
				int returnCode = json.getInt("code");
				Log.i(VAR.LEVEL_INFO, json.toString());
				if (returnCode == ErrorCode.ERROR_SUCCESS.intValue()) { 
					JSONObject data = json.getJSONObject("data");
					int myintegral = data.getInt("myintegral");
					int friendmax = data.getInt("friendmax");
					int frienduid = data.getInt("frienduid");
					int today = data.getInt("today");
					updateMyIntegral(myintegral);
					updateTopIntegral(frienduid, friendmax);
					updateTodayIntegral(today);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected String runTask(Map<String, Object> parameters) {
			return IsSyncApi.getUserIntegralCompare();
		}
	}
	
	/**
	 * Ends both the refresh and load-more states and stamps the refresh time on the list of the
	 * tab in curTab, which is not necessarily the tab whose handle just finished; the three
	 * initial loads in onCreate all stop the general list, because curTab starts there.
	 */
	private void stopLoad() {
		switch (curTab) {
		case TASK_LIST_GENERAL:
			generalTaskListView.stopRefresh();
			generalTaskListView.stopLoadMore();
			generalTaskListView.setRefreshTime(MyDate.getDate());
			break;
		case TASK_LIST_ONCE:
			onceTaskListView.stopRefresh();
			onceTaskListView.stopLoadMore();
			onceTaskListView.setRefreshTime(MyDate.getDate());
			break;
		case TASK_LIST_HISTORY:
			historyTaskListView.stopRefresh();
			historyTaskListView.stopLoadMore();
			historyTaskListView.setRefreshTime(MyDate.getDate());
			break;
		}
	}
	
	private PullToRefreshListView.IXListViewListener xGeneralTaskListViewListener = new PullToRefreshListView.IXListViewListener() {
		public void onRefresh() {
			// Waits 500 ms before loading, then builds the handle for curTab, which the tab clicks
			// set to the tab whose list is showing.
			new Handler().postDelayed(new Runnable() {
				@Override 
				public void run() {
					new TaskHandle(curTab).init(null).execute();
				}
			}, 500);
		}
		public void onLoadMore() {}
	};
	private PullToRefreshListView.IXListViewListener xOnceTaskListViewListener = new PullToRefreshListView.IXListViewListener() {
		public void onRefresh() {
			new Handler().postDelayed(new Runnable() {
				@Override 
				public void run() {
					new TaskHandle(curTab).init(null).execute();
				}
			}, 500);
		}
		public void onLoadMore() {}
	};
	private PullToRefreshListView.IXListViewListener xHistoryTaskListViewListener = new PullToRefreshListView.IXListViewListener() {
		public void onRefresh() {
			// The page is reset before the delay, so a refresh requests page 1 with loadmore false
			// and replaces the rows; the header totals are reloaded along with it.
			resetCurrentPage();
			new Handler().postDelayed(new Runnable() {
				@Override 
				public void run() {
					new HeadviewHandle().init(null).execute();
					new TaskHandle(curTab, currentPage, false).init(null).execute();
				}
			}, 500);
		}
		// Requests the page that currentPage points at, which handleData advanced after the
		// previous full page, and appends the result.
		public void onLoadMore() {
			TaskHandle thandle = new TaskHandle(curTab, currentPage, true);
			thandle.init(null);
			thandle.execute();
		}
	};
	
}
