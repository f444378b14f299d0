/*
 * Lists the user's related course names page by page and offers a keyword search, so the user can
 * pick a course to open. onCreate builds the views, wires the listeners and requests the first
 * page. SearchHandler appends each returned page to searchResult, advances currentPage and
 * switches pull-to-load on or off. The course list, the msgShow area, the no-result prompt and the
 * search detail view are shown or hidden in turn. initView, handleData and the text watcher each
 * repeat the same empty-list check on adapter.getCount().
 */
package com.caldara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.adapter.MyRelativeCourseAdapter;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.Sys;
import com.caldara.view.CourseSearchDetailView;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSysCourse extends BaseActivity {

	private Activity context;
	private EditText search;
	private ImageView top_left;
	private TextView top_title;
	private Button btn_top_right;
	private ImageView btn_search;
	private PullToRefreshListView courseListView;
	private MyRelativeCourseAdapter adapter;
	private LinearLayout llContent;
	private CourseSearchDetailView detailView;

	/**
	 * Course names from every page loaded so far, in arrival order; item clicks index into this
	 * list.
	 */
	private List<String> searchResult = new ArrayList<String>();
	/**
	 * Zero-based page index sent to the server; it moves forward only after a full page arrives.
	 */
	private int currentPage = 0;
	private String searchText = "";
	/**
	 * A page holding fewer than this many items is taken as the last page.
	 */
	private int pageSize = 10;

	/**
	 * Request code for CourseSearchDetail, checked again in onActivityResult.
	 */
	private final int ADD_COURSE_RESULT = 0x10;

	private LinearLayout msgShow;
	private LinearLayout ll_no_result_search_prompt;

	// 下拉刷新上拉加载监听器
	private PullToRefreshListView.IXListViewListener xListViewListener = new PullToRefreshListView.IXListViewListener() {

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			// Requests the page at currentPage, which handleData has already moved past the last
			// full page.
			new SearchHandler().init(null).execute();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_sys_course);
		context = this;
		initView();
		setListener();
		addActToGroup("logined", this);
		new SearchHandler().init(null).execute();
	}

	private void initView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		btn_top_right = (Button) findViewById(R.id.btn_top_right);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		btn_top_right.setVisibility(View.VISIBLE);
		top_title.setText("选择课程");
		btn_top_right.setText("手动添加");
		courseListView = (PullToRefreshListView) findViewById(R.id.list_sys_course);
		msgShow = (LinearLayout) findViewById(R.id.msg_show);
		llContent = (LinearLayout) findViewById(R.id.ll_content);

		courseListView.setXListViewListener(xListViewListener);
		// Pull-to-refresh stays off, so the empty onRefresh is never needed; pull-to-load stays
		// off until a full page arrives.
		courseListView.setPullRefreshEnable(false);
		courseListView.setPullLoadEnable(false);

		adapter = new MyRelativeCourseAdapter(this, searchResult);
		search = (EditText) findViewById(R.id.search_text);// 搜索框
		courseListView.setAdapter(adapter);
		detailView = new CourseSearchDetailView(context);
		detailView.setVisibility(View.GONE);
		llContent.addView(detailView);

		btn_search = (ImageView) findViewById(R.id.btn_search);// 查询按钮
		ll_no_result_search_prompt = (LinearLayout) findViewById(R.id.ll_no_result_search_prompt);

		// searchResult has no entries yet at this point, because the first page is requested only
		// after initView returns.
		if (adapter.getCount() == 0) {
			ll_no_result_search_prompt.setVisibility(View.VISIBLE);
			msgShow.setVisibility(View.GONE);
			courseListView.setVisibility(View.GONE);
		} else {
			ll_no_result_search_prompt.setVisibility(View.GONE);
			msgShow.setVisibility(View.VISIBLE);
			courseListView.setVisibility(View.VISIBLE);
		}
	}

	// 分页请求相关课程数据，并刷新列表
	private class SearchHandler extends AsyncHandle {

		@Override
		protected String runTask(Map<String, Object> parameters) {
			// Runs the request for the current page; the JSON reply reaches handleData.
			return IsSyncApi.getMyRelativeCourse(currentPage);
		}

		@Override
		protected void handleData(JSONObject data, Map<String, Object> parameters) throws JSONException {
			int returnCode = data.getInt("code");
			if (returnCode == ErrorCode.ERROR_SUCCESS) {
				JSONArray result = data.getJSONArray("data");
				int length = result.length();
				// Appends rather than replaces, so each later page extends the list already shown.
				for (int i = 0; i < length; i++) {
					JSONObject course = result.getJSONObject(i);
					String temp = course.getString("coursename");
					searchResult.add(temp);
				}
				if (length > 0) {
					adapter.notifyDataSetChanged();
				}
				// With pageSize 10, a reply of 10 items enables load-more and moves currentPage
				// from 0 to 1. A later reply of 7 disables load-more and leaves currentPage at 1.
				if (length < pageSize) {
					courseListView.setPullLoadEnable(false);// 禁用上拉加载更多
				} else {
					courseListView.setPullLoadEnable(true);// 启用上拉加载更多
					currentPage++;
				}

				if (adapter.getCount() == 0) {
					ll_no_result_search_prompt.setVisibility(View.VISIBLE);
					msgShow.setVisibility(View.GONE);
					courseListView.setVisibility(View.GONE);
				} else {
					ll_no_result_search_prompt.setVisibility(View.GONE);
					msgShow.setVisibility(View.VISIBLE);
					courseListView.setVisibility(View.VISIBLE);
				}
			} else {
				Common.tip(context, ErrorCode.GetErrorMsg(returnCode));
				// currentPage is not advanced on a failure code, so pulling up again retries the
				// same page.
				courseListView.setPullLoadEnable(true);
			}
		}

		@Override
		protected void errorFinally(Map<String, Object> parameters) {

			// Shows a fixed data-error tip instead of the server's message.
			Common.tip(context, "数据异常");
		}

	}

	private void setListener() {// 各种监听器的实现
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myfinish();
			}
		});

		// 手动添加
		btn_top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, AddCourse.class);
				startActivity(intent);
				startAnimationLeftToRight();
			}
		});

		// 点击查询按钮
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 查询页面
				String s = search.getText().toString().trim();

				// Searches shorter than 4 by Common.getWordCount are refused with a tip, and the
				// list is left as it is.
				int len = Common.getWordCount(s);
				if (len < 4) {
					Common.tip(context, "关键词太短");
				} else {
					// The list, msgShow and the prompt are hidden so that only the detail view
					// shows results. The detail view always restarts at page 1 with 10 per page.
					courseListView.setVisibility(View.GONE);
					msgShow.setVisibility(View.GONE);
					ll_no_result_search_prompt.setVisibility(View.GONE);
					searchText = search.getText().toString().trim();
					detailView.setPage(1);
					detailView.setPageSize(10);
					detailView.setSearchText(searchText);
					detailView.onStart();
					detailView.setVisibility(View.VISIBLE);
					Sys.hideSoftInput(context);
				}
			}
		});

		// 查询框监听
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 如果文本框为空,显示ListView
				if (search.getText().toString().trim().length() <= 0) {
					if (courseListView.getVisibility() == View.VISIBLE) {
						detailView.setVisibility(View.GONE);
					}
					if (courseListView.getVisibility() == View.GONE) {
						detailView.setVisibility(View.GONE);
						msgShow.setVisibility(View.VISIBLE);
						courseListView.setVisibility(View.VISIBLE);
					}

					if (adapter.getCount() == 0) {
						ll_no_result_search_prompt.setVisibility(View.VISIBLE);
						msgShow.setVisibility(View.GONE);
						courseListView.setVisibility(View.GONE);
						detailView.setVisibility(View.GONE);
					} else {
						ll_no_result_search_prompt.setVisibility(View.GONE);
						msgShow.setVisibility(View.VISIBLE);
						courseListView.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// 点击ListView隐藏键盘
		courseListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the list still handles the touch, for scrolling and item
				// clicks.
				Sys.hideSoftInput(context);
				return false;
			}
		});

		// 课程列表项目监听
		courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, CourseSearchDetail.class);
				// The row id is used as the index into searchResult. The chosen course name is
				// passed as the "keywords" extra.
				intent.putExtra("keywords", searchResult.get((int) id));
				startActivityForResult(intent, ADD_COURSE_RESULT);
				startAnimationLeftToRight();

			}
		});

		// 点击内容区域隐藏键盘
		llContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Sys.hideSoftInput(context);
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_COURSE_RESULT) {
			// A course added in CourseSearchDetail closes this picker as well. Other results leave
			// it open.
			if (resultCode == ErrorCode.ACTIVITY_RESULT_OK) {
				myfinish();
			}
		}
	}
}
