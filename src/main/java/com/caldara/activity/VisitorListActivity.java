/*
 * Shows who visited a user's page, starting from data the caller puts in the intent and then
 * refreshing it from the server. onCreate finds the views, sets up the top bar, wraps the
 * passed-in list in the adapter, reads the counts and the uid, and then starts GetVisitorsTask.
 * The adapter and the task share the one visiterList object: the task builds a new list off the UI
 * thread and copies it into that object in onPostExecute. Tapping a row opens that visitor's home
 * page. On back, a non-empty list and both counts are returned to the caller under the same keys
 * used as input.
 */
package com.caldara.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.adapter.VisitersAapter;
import com.caldara.bean.VisiterBean;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorListActivity extends BaseActivity {
	/**
	 * These keys are used both to read the initial data and to return the updated data in
	 * onBackPressed.
	 */
	public static final String VISITOR_LIST = "VisitorListActivity.VISITOR_LIST";//(VisiterBean的集合)
	public static final String TODAY_COUNT = "VisitorListActivity.TODAY_COUNT";//(int)
	public static final String TOTAL_COUNT = "VisitorListActivity.TOTAL_COUNT";//(int)
	public static final String MASTER_UID = "VisitorListActivity.MASTER_UID";
	public static final int REQUEST_CODE_SHOW_VISITORS = 4113;
	private TextView tv_visite_num_today,tv_vivite_num_total;
	private PullToRefreshListView listView;
	private List<VisiterBean> visiterList;
	private VisitersAapter adapter;
	private int today_count = 0;
	private int total_count = 0;
	private int master_uid;
	private TextView top_title;
	private ImageView top_left;
	/**
	 * Both callbacks do nothing. Pull-refresh and load-more are turned off in initListener, so the
	 * list changes only through GetVisitorsTask.
	 */
	PullToRefreshListView.IXListViewListener xListViewListener = new PullToRefreshListView.IXListViewListener() {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visiter_list);
		listView = (PullToRefreshListView) findViewById(R.id.lv_show_more_visiters);
		tv_visite_num_today = (TextView) findViewById(R.id.tv_visite_num_today);
		tv_vivite_num_total = (TextView) findViewById(R.id.tv_vivite_num_total);
		
		// initdata has to run before the task starts, because the task reads master_uid from it.
		initTopView();
		initListener();
		initdata();
		
		//请求网络，获取最新数据
		if (master_uid >= 0) {
			new GetVisitorsTask().execute();
		}
	}
	
	private void initTopView() {

		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		
		top_title.setText("访客列表");
		top_left.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackPressed();
            }});
	}

	private void initListener() {
		// The caller must put a Serializable List of VisiterBean here. If it is absent, an empty
		// list is made so that the adapter and the task share an object that can be refilled.
		visiterList = (List<VisiterBean>) getIntent().getSerializableExtra(
				VISITOR_LIST);
		if (visiterList == null) {
			visiterList = new ArrayList<VisiterBean>();
		}
		
		adapter = new VisitersAapter(this, visiterList);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setAdapter(adapter);
		listView.setXListViewListener(xListViewListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the tapped visitor's id, name, age, college and headimg into extras for
				// UserHomePage2.
				VisiterBean visiterBean=(VisiterBean) listView.getItemAtPosition(position);
				
				Intent intent = new Intent(VisitorListActivity.this,
						UserHomePage2.class);
				intent.putExtra("uid", visiterBean.getId());
				intent.putExtra("name", visiterBean.getName());
				intent.putExtra("age", visiterBean.getAge());
				intent.putExtra("college", visiterBean.getCollegeId());
				intent.putExtra("headimg", visiterBean.getHeadimg());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
	}

	/**
	 * The counts are shown at once from the extras, defaulting to 0, until a successful fetch
	 * replaces them.
	 */
	public void initdata() {
		today_count = getIntent().getIntExtra(TODAY_COUNT, 0);
		total_count = getIntent().getIntExtra(TOTAL_COUNT, 0);
		master_uid = getIntent().getIntExtra(MASTER_UID, 0);
		tv_visite_num_today.setText("今日访问量:" + today_count);
		tv_vivite_num_total.setText("总访问量：" + total_count);
	}
	
	private class GetVisitorsTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * This is filled only on success and read only when doInBackground returned true.
		 */
		private List<VisiterBean> fetchedList;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String vivitorsInfo = IsSyncApi.getVisitors(master_uid);
				JSONObject retJson = Common.checkReturnData(vivitorsInfo, VisitorListActivity.this);
				
				int code = retJson.getInt("code");
				
				// Any code other than success falls through and returns false, which leaves the
				// screen unchanged.
				if (code == ErrorCode.ERROR_SUCCESS.intValue()) {
					List<VisiterBean> visiterListTemp = new ArrayList<VisiterBean>();
					
					JSONObject data = retJson.getJSONObject("data");
					
					JSONArray visitors = data.getJSONArray("infos");
					// "count" becomes today's visits and "sum" the total. They are written on the
					// background thread and displayed in onPostExecute.
					today_count = data.getInt("count");
					total_count = data.getInt("sum");
					
					for (int i = 0; i < visitors.length(); i++) {
						// A malformed entry, for example one missing "visitoruid", is skipped and
						// logged. The rest of the entries are still kept.
						try {
							JSONObject visitor = visitors.getJSONObject(i);
							VisiterBean visiterBean = new VisiterBean();
							visiterBean.setAge(visitor.getInt("age"));
							visiterBean.setName(visitor.getString("name"));
							visiterBean.setSex(visitor.getInt("sex"));
							visiterBean.setHeadimg(visitor.getString("headimg"));
							visiterBean.setCollegeId(visitor.getInt("college"));
							visiterBean.setIsfriend(visitor.getInt("isfriend"));
							visiterBean.setId(visitor.getInt("visitoruid"));
							visiterBean.setTime(visitor.getString("datetime"));

							visiterListTemp.add(visiterBean);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Entries are collected first, so a failure above leaves the old list
					// untouched. The list is refilled in place on the UI thread in onPostExecute
					// because the adapter holds this same object.
					fetchedList = visiterListTemp;
					
					return true;
				}
			} catch (Exception e) {
				// A network or parse failure outside the loop, such as a missing "data" or
				// "infos", also ends in false.
				e.printStackTrace();
			}
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// On true, the counts and the whole list are replaced together. The adapter is
			// notified after the shared list is refilled.
			if (result) {
				tv_visite_num_today.setText("今日访问量:" + today_count);
				tv_vivite_num_total.setText("总访问量：" + total_count);
				visiterList.clear();
				visiterList.addAll(fetchedList);
				adapter.notifyDataSetChanged();
			}
			
			super.onPostExecute(result);
		}
	}

	@Override
	public void onBackPressed() {
		// A result is set only when there is at least one visitor. With an empty list, the caller
		// gets no data back.
		if (visiterList != null && visiterList.size() > 0) {
			Intent data = new Intent();
			data.putExtra(VisitorListActivity.VISITOR_LIST,
					(Serializable) visiterList);
			data.putExtra(VisitorListActivity.TODAY_COUNT, today_count);
			data.putExtra(VisitorListActivity.TOTAL_COUNT, total_count);
			setResult(RESULT_OK, data);
			// 返回访客列表
		}
		myfinish();
	}

}
