/*
 * Shows two pull-to-refresh task lists in a two-page pager: daily tasks (taskType 1, page 0) and
 * one-off tasks (taskType 0, page 1). Every request goes through the inner LoadData, which picks
 * the endpoint from the request's taskType, parses the reply into the shared TaskBeandate field
 * and then moves that page into the matching adapter. A taskId of 0 asks for a first page and
 * clears the list, while a non-zero taskId (the last shown task's id) appends to it. The daily
 * list loads in onCreate and the one-off list loads on the first visit to its page.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.adapter.EverydayTaskAdapter;
import com.caldara.adapter.OnceTaskAdapter;
import com.caldara.bean.TaskBean;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.LoadDataUtil;
import com.caldara.util.MyDate;
import com.caldara.util.Sys;
import com.caldara.view.MyBackButtonView;
import com.caldara.view.PullToRefreshListView;
import com.caldara.view.ViewPagerNew;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen holding both task lists, the tab buttons that switch between them and a right-hand button
 * that opens a web page.
 */
@SuppressLint("HandlerLeak")
public class FindTaskCenter extends BaseActivity {
	private PullToRefreshListView everydaytaskcontent, oncetask;// 任务列表
	public  EverydayTaskAdapter EverydayTaskAdapter;// 普通任务适配器
	public  OnceTaskAdapter OnceTaskAdapter;// 一次性任务
	/**
	 * 1 for daily tasks and 0 for one-off tasks; follows the selected page and decides which list
	 * getTaskParameters and onLoadMore work on.
	 */
	private int taskType = 1;
	private Button everyday, once;
	private Button rightControls;// 右边按钮
	private ViewPagerNew myViewPage;
	private LoadData loadData;
	MyBackButtonView back;
	/**
	 * Makes the one-off list load only on the first visit to page 1; later visits keep what was
	 * shown.
	 */
	boolean isFirst = true;
	public static FindTaskCenter instance;
	/**
	 * Passes the parsed page from handleServerSuccess to loadMoreDB within one request.
	 */
	List<TaskBean> TaskBeandate=new ArrayList<TaskBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_task_center);
		addActToGroup("logined", this);
		initView();
		setListener();
		loadData = new LoadData();
		// The first request has taskId 0 and taskType 1, so it fills the daily list.
		loadData.refresh(getTaskParameters());
		instance = this;
	}

	private void initView() {
		back = (MyBackButtonView) findViewById(R.id.btn_back);
		everyday = (Button) findViewById(R.id.tv_every_day_task);
		once = (Button) findViewById(R.id.tv_once_task);
		rightControls = (Button) findViewById(R.id.is_top_Right_Controls);
		myViewPage = (ViewPagerNew) findViewById(R.id.view_pager);
		// Two pages, whose lists are fetched below by index 0 and 1.
		myViewPage.resize(2);
		myViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Page 0 is the daily list: taskType becomes 1 and the daily button takes the
				// highlighted colours.
				if (arg0 == 0) {
					taskType = 1;
					once.setTextColor(Sys.getColorStateList(
							FindTaskCenter.this, R.color.blue));
					once.setBackgroundResource(R.color.none_color);
					everyday.setTextColor(Sys.getColorStateList(
							FindTaskCenter.this, R.color.white));
					everyday.setBackgroundResource(R.color.blue);
				} else {
					taskType = 0;
					everyday.setTextColor(Sys.getColorStateList(
							FindTaskCenter.this, R.color.blue));
					everyday.setBackgroundResource(R.color.none_color);
					once.setTextColor(Sys.getColorStateList(
							FindTaskCenter.this, R.color.white));
					once.setBackgroundResource(R.color.blue);
					if (isFirst) {
						loadData.refresh(getTaskParameters());
						isFirst = false;
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		
		});
		everydaytaskcontent = myViewPage.getListView(0);
		everydaytaskcontent.setXListViewListener(xListViewListener);
		// Load-more stays off until loadMoreDB receives a full page of 10 tasks.
		everydaytaskcontent.setPullLoadEnable(false);
		EverydayTaskAdapter = new EverydayTaskAdapter(FindTaskCenter.this);
		everydaytaskcontent.setAdapter(EverydayTaskAdapter);
		
		oncetask =  myViewPage.getListView(1);
		oncetask.setXListViewListener(xListViewListener);
		oncetask.setPullLoadEnable(false);
		OnceTaskAdapter = new OnceTaskAdapter(FindTaskCenter.this);
		oncetask.setAdapter(OnceTaskAdapter);
	}

	private void updateEverydaytaskContent(List<TaskBean> tb) {
		// The adapters are created in initView, so this branch only runs if the field was cleared
		// elsewhere.
		if (EverydayTaskAdapter == null) {
			this.EverydayTaskAdapter= new EverydayTaskAdapter(FindTaskCenter.this);
			everydaytaskcontent.setAdapter(EverydayTaskAdapter);
		}
        // Items are appended, so a refresh relies on loadMoreDB clearing the adapter first; a null
        // list only redraws.
        if(tb!=null){
        	EverydayTaskAdapter.getTaskDateList().addAll(tb);
        }
        EverydayTaskAdapter.notifyDataSetChanged();
	}
	private void updateOncetaskContent(List<TaskBean> tb) {
		if (OnceTaskAdapter == null) {
			OnceTaskAdapter = new OnceTaskAdapter(FindTaskCenter.this);
			oncetask.setAdapter(OnceTaskAdapter);
		}
		if(tb!=null){
			OnceTaskAdapter.getTaskDateList().addAll(tb);
        }
		OnceTaskAdapter.notifyDataSetChanged();
	}

	// 监听更多刷新
	private PullToRefreshListView.IXListViewListener xListViewListener = new PullToRefreshListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// Both lists share this listener, so the refresh waits one second and then reloads the
			// first page of whichever type taskType names when it runs.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
						loadData.refresh(getTaskParameters());
				}
			}, 1000);
		}

		@Override
		public void onLoadMore() {
			// Asks for the page after the last shown task, e.g. a last one-off task with id 57
			// gives {taskId: 57, taskType: 0}. Load-more is switched off before the request so the
			// list cannot fire it again until loadMoreDB decides from the new page size.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Map<String, Object> map = new HashMap<String, Object>();
					if (taskType == 0) {
						oncetask.setPullLoadEnable(false);
						map.put("taskId",
								((TaskBean) (OnceTaskAdapter
										.getItem(OnceTaskAdapter.getCount() - 1)))
										.getTaskId());
						map.put("taskType", taskType);
					} else {
						everydaytaskcontent.setPullLoadEnable(false);
						map.put("taskId",
								((TaskBean) (EverydayTaskAdapter
										.getItem(EverydayTaskAdapter.getCount() - 1)))
										.getTaskId());
						map.put("taskType", taskType);
					}
					loadData.load(map);
				}
			}, 150);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// requestCode 0 means the one-off list and 1 the daily list; the returned TaskBean
			// replaces the item at "postion". A negative position or a missing bean is ignored,
			// and a null data intent throws inside the try and is dropped by the empty catch.
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				TaskBean t = (TaskBean) data.getSerializableExtra("TaskBean");
				int postion = b.getInt("postion");
				if (postion < 0 || t == null) {
					return;
				}
				if (requestCode == 0) {// 一次性
					OnceTaskAdapter.updataTask(postion, t);
				} else if (requestCode == 1) {// 每日
					EverydayTaskAdapter.updataTask(postion, t);
				}
			}
		} catch (Exception e) {
		}
	}

	private void setListener() {
		everydaytaskcontent
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView arg0,
							int scrollState) {
						// Pauses the shared bitmap loader while a finger drags the list and
						// resumes it once scrolling stops; the one-off list below does the same.
						if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
							MyApplication.finalbitmap.pauseWork(true);
						}
						if (scrollState == SCROLL_STATE_IDLE) {
							MyApplication.finalbitmap.pauseWork(false);
						}
					}

					@Override
					public void onScroll(AbsListView arg0, int arg1, int arg2,
							int arg3) {
					}
				});
		oncetask.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					MyApplication.finalbitmap.pauseWork(true);
				}
				if (scrollState == SCROLL_STATE_IDLE) {
					MyApplication.finalbitmap.pauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});

		// The tab buttons only switch pages; onPageSelected then sets taskType, the colours and
		// the first one-off load.
		everyday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myViewPage.setCurrentItem(0);
			}
		});
		once.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myViewPage.setCurrentItem(1);
			}

		});

		rightControls.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both URLs end with the current user's uid; "urlright" and "nameright" pass a
				// second page and its title to MyWebActivity.
				Intent intent = new Intent(FindTaskCenter.this,
						MyWebActivity.class);
				intent.putExtra("url",
						MyApplication.server("http://203.0.113.10:90/ischool/Integral/index?uid=")
								+ DiscoveryActivity.getMyUid());
				intent.putExtra("name", "积分商城");
				intent.putExtra("urlright",
						MyApplication.server("http://203.0.113.10:90/ischool/Integral/IntegralList?uid=")
								+ DiscoveryActivity.getMyUid());
				intent.putExtra("nameright", "兑换记录");
				intent.putExtra("cache", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myfinish();
			}

		});

	}

	class LoadData extends LoadDataUtil {

		@Override
		protected String runServerTask(Map<String, Object> parameters) {
			// Picks the endpoint from the request's taskType, so the answer fills the list it was
			// asked for even if the user has switched tabs meanwhile.
			if ((Integer) parameters.get("taskType") == 0) {// 1表示每日任务，0表示一次性任务
				return IsSyncApi.getOnceTaskList();
			} else {
				return IsSyncApi.getGeneralTaskList();
			}
		}

		@Override
		protected void serverTaskFinally(Map<String, Object> params) {

			// Stops the refresh and load-more indicators of the list the request was for, whatever
			// the outcome of the request.
			if ((Integer) params.get("taskType") == 0) {
				oncetaskOnLoad();
			} else {
				everydaytaskOnLoad();
			}

		}

		@Override
		protected boolean handleServerSuccess(JSONObject json, Map<String, Object> parameters) {
			try {
				// Only a success code replaces the parsed page; any other code shows its message
				// as a tip. This method returns false on every path.
				int retCode = json.getInt("code");
				if (retCode == ErrorCode.ERROR_SUCCESS) {
					JSONArray dataList = json.getJSONArray("data");
					// Clearing the old list leaves the shown items alone, since the adapters
					// copied them with addAll.
					TaskBeandate.clear();
					// The parsed page replaces the previous one; loadMoreDB reads this field to
					// fill the list the request was for.
					TaskBeandate=databaseapi.getTaskData(dataList);
				} else {
					Common.tip(FindTaskCenter.this, ErrorCode.GetErrorMsg(retCode));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected boolean loadMoreDB(Map<String, Object> parameters, boolean isRefresh) {
			// Stays 0 when Common.empty reports the id as empty, which makes the request count as
			// a refresh.
			int taskId = 0;
			if (!Common.empty(parameters.get("taskId"))) {
				taskId = (Integer) parameters.get("taskId");
			}

			if ((Integer) parameters.get("taskType") == 0) {// 1表示每日任务，0表示一次性任务
				// A refresh clears the list before the new page is added; a load-more appends to
				// it.
				if (taskId == 0) {
					OnceTaskAdapter.clear();
				}
				// A page of exactly 10 tasks turns load-more on, e.g. 10 items enable it and 7
				// items disable it as the end of the list.
				if (TaskBeandate.size() == 10) {
					oncetask.setPullLoadEnable(true);
				} else {
					oncetask.setPullLoadEnable(false);
				}
				updateOncetaskContent(TaskBeandate);
				// Stops the indicators now; serverTaskFinally stops them again for the same list,
				// which does no harm.
				oncetaskOnLoad();
			} else {
				if (taskId == 0) {
					EverydayTaskAdapter.clear();
				}
				if (TaskBeandate.size() == 10) {
					everydaytaskcontent.setPullLoadEnable(true);
				} else {
					everydaytaskcontent.setPullLoadEnable(false);
				}
				updateEverydaytaskContent(TaskBeandate);
				everydaytaskOnLoad();
			}
			return false;
		}
	}

	/**
	 * Ends both the refresh and the load-more indicator, since either kind of request can finish
	 * here, and stamps the current date as the refresh time.
	 */
	private void everydaytaskOnLoad() {
		everydaytaskcontent.stopRefresh();
		everydaytaskcontent.stopLoadMore();
		everydaytaskcontent.setRefreshTime(MyDate.getDate());
	}

	private void oncetaskOnLoad() {
		oncetask.stopRefresh();
		oncetask.stopLoadMore();
		oncetask.setRefreshTime(MyDate.getDate());
	}

	/**
	 * Builds a first-page request (taskId 0) for the type of the currently selected page.
	 */
	private Map<String, Object> getTaskParameters() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskId", 0);
		map.put("taskType", taskType);
		return map;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The hardware back key closes the screen through myfinish, the same way as the on-screen
		// back button.
		myfinish();
	}

}
