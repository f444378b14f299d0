/*
 * Shows paged course search results in a pull-to-refresh list and starts the AddCourse activity
 * with a tapped result. A caller sets the search text, and optionally the page and page size, then
 * calls onStart, which clears the list and starts a SearchHandler. Its runTask asks IsSyncApi for
 * currentPage and searchText, and handleData appends the parsed courses. Pull-down refresh and
 * load-more start disabled; handleData turns load-more on only after a full page. The list,
 * adapter and page counter are shared by the listener, the click handler and the search handler.
 */
package com.caldara.view;

import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.caldara.R;
import com.caldara.activity.AddCourse;
import com.caldara.adapter.SearchCourseAdapter;
import com.caldara.bean.SysCourseBean;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.web.IsSyncApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseSearchDetailView extends LinearLayout {

	private Activity context;
	private PullToRefreshListView listview;
	private SearchCourseAdapter adapter;
	private List<SysCourseBean> searchList = new ArrayList<SysCourseBean>();
	/**
	 * Used only to compare with the size of each reply to decide whether another page may exist;
	 * it is not sent with the request.
	 */
	private int pageSize = 10;
	/**
	 * onStart does not reset this, so the first search uses whatever setPage last stored, or 0.
	 */
	private int currentPage = 0;
	private String searchText;

	public CourseSearchDetailView(Activity context) {
		super(context);
		this.context = context;
		initview();
		initListener();
	}

	public CourseSearchDetailView(Activity context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initview();
		initListener();
	}

	public CourseSearchDetailView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initview();
		initListener();
	}

	private void initview() {
		View view = LayoutInflater.from(context).inflate(R.layout.course_search_detail_content, null);
		listview = (PullToRefreshListView) view.findViewById(R.id.list_search_result);
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
		adapter = new SearchCourseAdapter(context, searchList);
		listview.setXListViewListener(xListViewListener);
		listview.setAdapter(adapter);
		addView(view);
	}

	private PullToRefreshListView.IXListViewListener xListViewListener = new PullToRefreshListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// A refresh restarts at page 1 and empties the list before the new results arrive.
			currentPage = 1;
			searchList.clear();
			adapter.notifyDataSetChanged();
			new SearchHandler().init(null).execute();
		}

		@Override
		public void onLoadMore() {
			// Fetches currentPage, which handleData already advanced after the previous full page.
			new SearchHandler().init(null).execute();
		}
	};

	private void initListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
				Intent i = new Intent(context, AddCourse.class);
				// Indexes searchList by the row id, which relies on the adapter's ids matching
				// list indices. SysCourseBean must be Serializable, or the cast throws
				// ClassCastException.
				i.putExtra("course", (Serializable) searchList.get((int) id));
				context.startActivity(i);
			}
		});
	}

	public void setPage(final int currPage) {
		currentPage = currPage;
	}

	public void setPageSize(final int size) {
		pageSize = size;
	}

	public void setSearchText(final String text) {
		searchText = text;
	}

	public void onStart() {
		searchList.clear();
		adapter.notifyDataSetChanged();
		new SearchHandler().init(null).execute();
	}

	private class SearchHandler extends AsyncHandle {

		@Override
		protected void errorFinally(final Map<String, Object> params) {
			Common.tip(context, "数据异常");
		}

		@Override
		protected void handleData(final JSONObject json, final Map<String, Object> params) throws JSONException {
			// A reply without a code field throws JSONException out of handleData.
			int returnCode = json.getInt("code");
			if (returnCode == ErrorCode.ERROR_SUCCESS) {
				JSONArray result = json.getJSONArray("data");
				int size = result.length();
				for (int i = 0; i < size; i++) {
					try {
						// A malformed entry is logged and skipped so the rest of the page still
						// loads; a null bean is skipped as well.
						SysCourseBean ndesc = new SysCourseBean().fromJson(result.getJSONObject(i));
						if (ndesc != null)
							searchList.add(ndesc);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (size > 0)
					adapter.notifyDataSetChanged();

				// size counts raw entries, including skipped ones. With pageSize 10, ten entries
				// enable load-more and move page 1 to 2, while seven entries disable load-more and
				// keep the page unchanged.
				if (size < pageSize) {
					listview.setPullLoadEnable(false);
				} else {
					listview.setPullLoadEnable(true);
					currentPage = currentPage + 1;
				}
			} else {
				Common.tip(context, ErrorCode.GetErrorMsg(returnCode));
				// Negative codes re-enable load-more so the same page, which was not advanced, can
				// be requested again.
				if (returnCode < 0)
					listview.setPullLoadEnable(true);
			}
		}

		@Override
		protected String runTask(final Map<String, Object> params) {
			return IsSyncApi.searchCourseByCourseName(currentPage, searchText);
		}
	}
}
