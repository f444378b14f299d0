/*
 * Shows two lists of nearby things around the current fix, one tab at a time. The LocationUtil
 * callback stores the coordinates and starts the first load. load picks LoadSchoolmate or
 * LoadCourse by curTab, and both read lng, lat and the filter fields when they run. The filter
 * dialogs write those fields back through schoolmateselete and courseselete, which switch to the
 * matching tab and reload. Schoolmates come in pages with pull-to-load-more, courses as one list,
 * and showDataNull keeps the empty text in step with the tab shown.
 */
package com.caldara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.caldara.R;
import com.caldara.adapter.SurroundCourseAdapter;
import com.caldara.adapter.SurroundScholmateAdapter;
import com.caldara.bean.SurroundCourseBean;
import com.caldara.bean.SurroundSchollmateBean;
import com.caldara.dialog.SurroundCourseDialog;
import com.caldara.dialog.SurroundSchoolmateDialog;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.LocationUtil;
import com.caldara.util.MyDate;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The nearby tab: schoolmates and courses near the place LocationUtil reports, filtered by range
 * and time through SurroundSchoolmateDialog and SurroundCourseDialog, which call back
 * schoolmateselete and courseselete.
 */
public class SurroundActivity extends BaseActivity {
	private static final int TAB_SCHOOLMATE = 0;
	private static final int TAB_COURSE = 1;
	/**
	 * A page of this length enables load-more, since more may follow.
	 */
	private static final int PAGE_SIZE = 20;

	private int curTab = TAB_SCHOOLMATE;
	/** 同学: 0 全部, 1 男生, 2 女生; 最近报过位置的时间(秒) */
	private int schoolmateLimit = 0, schoolmateTime = 7 * 24 * 60 * 60;
	/** 课程: 0 一公里内, 1 三公里内, 2 不限; 0 今天的课, 1 本周的课 */
	private int courseLimit = 1, courseTime = 1;

	/**
	 * Stays false until the first fix; before then load refuses to run and the empty text stays
	 * hidden.
	 */
	private boolean located = false;
	private double lng, lat;
	/**
	 * The last page loaded successfully; load-more asks for the one after it.
	 */
	private int schoolmatePage = 1;

	private TextView tabSchoolmate, tabCourse, locationText, dataNull;
	private PullToRefreshListView schoolmateList, courseList;
	private SurroundScholmateAdapter schoolmateAdapter;
	private SurroundCourseAdapter courseAdapter;
	private LocationUtil locationService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surround_main);
		initView();
		setListener();
		showTab(TAB_SCHOOLMATE);
		locationService = new LocationUtil(this) {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// first is computed before located is set, so only the very first fix counts.
				boolean first = !located;
				located = true;
				lng = location.getLongitude();
				lat = location.getLatitude();
				String addr = location.getAddrStr();
				// An empty address shows "我的位置" instead.
				locationText.setText(Common.empty(addr) ? "我的位置" : addr);
				// The lists load once the first fix is known; later fixes only move the place
				// used by the next refresh.
				if (first) {
					load();
				}
			}
		};
		locationService.start();
	}

	private void initView() {
		tabSchoolmate = (TextView) findViewById(R.id.surround_tab_schoolmate);
		tabCourse = (TextView) findViewById(R.id.surround_tab_course);
		locationText = (TextView) findViewById(R.id.surround_location_txt);
		dataNull = (TextView) findViewById(R.id.surround_data_null_txt);
		schoolmateList = (PullToRefreshListView) findViewById(R.id.surround_list_schoolmate);
		courseList = (PullToRefreshListView) findViewById(R.id.surround_list_course);

		schoolmateAdapter = new SurroundScholmateAdapter(this);
		schoolmateList.setAdapter(schoolmateAdapter);
		// Load-more starts off; LoadSchoolmate turns it on after a full page, and the course list
		// keeps it off.
		schoolmateList.setPullLoadEnable(false);
		courseAdapter = new SurroundCourseAdapter(this);
		courseList.setAdapter(courseAdapter);
		courseList.setPullLoadEnable(false);
	}

	private void setListener() {
		tabSchoolmate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(TAB_SCHOOLMATE);
				// Switching tabs loads only an empty list, so a filled list keeps its data until a
				// refresh.
				if (located && schoolmateAdapter.getCount() == 0) {
					load();
				}
			}
		});
		tabCourse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(TAB_COURSE);
				// The courses load the first time their page is shown.
				if (located && courseAdapter.getCount() == 0) {
					load();
				}
			}
		});
		findViewById(R.id.surround_filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens with the current filter of the tab shown.
				if (curTab == TAB_SCHOOLMATE) {
					new SurroundSchoolmateDialog(SurroundActivity.this, R.style.MyDialogStyle, schoolmateLimit, schoolmateTime).show();
				} else {
					new SurroundCourseDialog(SurroundActivity.this, R.style.MyDialogStyle, courseLimit, courseTime).show();
				}
			}
		});
		schoolmateList.setXListViewListener(new PullToRefreshListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				load();
			}

			@Override
			public void onLoadMore() {
				// schoolmatePage moves only when a page succeeds, so a failed load-more asks for
				// the same page again.
				new LoadSchoolmate(schoolmatePage + 1).init(null).execute();
			}
		});
		courseList.setXListViewListener(new PullToRefreshListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				load();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	private void showTab(int tab) {
		curTab = tab;
		tabSchoolmate.setBackgroundResource(tab == TAB_SCHOOLMATE ? R.color.surround_text_perr_bg : R.color.none_color);
		tabCourse.setBackgroundResource(tab == TAB_COURSE ? R.color.surround_text_perr_bg : R.color.none_color);
		// Both lists stay in the layout and only their visibility changes, so each keeps its data.
		schoolmateList.setVisibility(tab == TAB_SCHOOLMATE ? View.VISIBLE : View.GONE);
		courseList.setVisibility(tab == TAB_COURSE ? View.VISIBLE : View.GONE);
		showDataNull();
	}

	private void showDataNull() {
		boolean empty = curTab == TAB_SCHOOLMATE ? schoolmateAdapter.getCount() == 0 : courseAdapter.getCount() == 0;
		// Before the first fix the empty text stays hidden, even though both lists are empty.
		dataNull.setVisibility(located && empty ? View.VISIBLE : View.GONE);
		dataNull.setText(curTab == TAB_SCHOOLMATE ? "附近没有同学" : "附近没有课程");
	}

	/** Reloads the page shown from its first page. */
	private void load() {
		// Refresh gestures made before the first fix are ended at once on both lists, so no
		// indicator is left running.
		if (!located) {
			Common.tip(this, "正在定位，请稍候");
			schoolmateList.stopRefresh();
			courseList.stopRefresh();
			return;
		}
		if (curTab == TAB_SCHOOLMATE) {
			new LoadSchoolmate(1).init(null).execute();
		} else {
			new LoadCourse().init(null).execute();
		}
	}

	/**
	 * SurroundSchoolmateDialog's choice: limit 0 全部, 1 男生, 2 女生; time in seconds.
	 */
	public void schoolmateselete(int limit, int time) {
		schoolmateLimit = limit;
		schoolmateTime = time;
		showTab(TAB_SCHOOLMATE);
		load();
	}

	/**
	 * SurroundCourseDialog's choice: limit 0 一公里内, 1 三公里内, 2 不限; time 0 今天, 1 本周.
	 */
	public void courseselete(int limit, int time) {
		courseLimit = limit;
		courseTime = time;
		showTab(TAB_COURSE);
		load();
	}

	private class LoadSchoolmate extends AsyncHandle {
		private int page;

		LoadSchoolmate(int page) {
			this.page = page;
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return IsSyncApi.getSurroundSchoolmate(lng, lat, schoolmateLimit, schoolmateTime, page);
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			stop(schoolmateList);
			int code = json.getInt("code");
			if (code == ErrorCode.ERROR_SUCCESS) {
				List<SurroundSchollmateBean> list = databaseapi.getSurroundSchollmate(json.getJSONArray("data"));
				// Page 1 replaces the list; any other page is appended.
				if (page == 1) {
					schoolmateAdapter.clear();
				}
				if (list != null) {
					schoolmateAdapter.getSchollmateDateList().addAll(list);
				}
				schoolmatePage = page;
				// For example, 20 items returned enable load-more and 13 disable it.
				schoolmateList.setPullLoadEnable(json.getJSONArray("data").length() >= PAGE_SIZE);
				schoolmateAdapter.notifyDataSetChanged();
			} else {
				Common.tip(SurroundActivity.this, ErrorCode.GetErrorMsg(code));
			}
			showDataNull();
		}

		@Override
		protected void errorFinally(Map<String, Object> params) {
			stop(schoolmateList);
		}
	}

	private class LoadCourse extends AsyncHandle {
		@Override
		protected String runTask(Map<String, Object> parameters) {
			return IsSyncApi.getSurroundCourse(lng, lat, courseLimit, courseTime);
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			// The list is stopped on both the success and the error path, so its refresh indicator
			// always ends.
			stop(courseList);
			int code = json.getInt("code");
			if (code == ErrorCode.ERROR_SUCCESS) {
				List<SurroundCourseBean> list = databaseapi.getSurroundCourse(json.getJSONArray("data"));
				// Courses are not paged: each successful load replaces the whole list.
				courseAdapter.clear();
				if (list != null) {
					courseAdapter.getCourseDateList().addAll(list);
				}
				courseAdapter.notifyDataSetChanged();
			} else {
				Common.tip(SurroundActivity.this, ErrorCode.GetErrorMsg(code));
			}
			showDataNull();
		}

		@Override
		protected void errorFinally(Map<String, Object> params) {
			stop(courseList);
		}
	}

	private void stop(PullToRefreshListView list) {
		list.stopRefresh();
		list.stopLoadMore();
		// The last-refresh time shown is MyDate.getDate() at the moment the request ends.
		list.setRefreshTime(MyDate.getDate());
	}

	@Override
	protected void onDestroy() {
		// Releases the listener started in onCreate.
		locationService.unBind();
		super.onDestroy();
	}
}
