/*
 * Shows a pull-to-refresh list of spark categories, seeded from the caller's CATEGORY_LIST extra
 * and then reloaded with IsSyncApi.getSparksCategorys. Paging uses a timestamp instead of a page
 * number: a refresh sends 0, and load-more sends the adapter's last timestamp. Requests pass
 * through a Handler that starts each load 300 ms later. The isLoading flag is set when the task
 * runs and cleared when it ends, and it blocks new requests in the meantime.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.caldara.R;
import com.caldara.adapter.SparksCategoryAdapter;
import com.caldara.bean.SparksCategory;
import com.caldara.util.AsyncHandle;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SparksCategoryListActivity extends BaseActivity implements PullToRefreshListView.IXListViewListener {

	private ImageView iv_back;
	private PullToRefreshListView listView;
	private SparksCategoryAdapter sparksCategoryAdapter;
	
	private boolean isLoading = false;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				postDelayed(new Runnable() {
					@Override
					public void run() {
						Map<String, Object> params = new HashMap<String, Object>();
						// The long literal boxes to Long, the type runTask casts the value to; an
						// int would box to Integer and the cast would throw.
						params.put("category_timestamp", 0l);
						params.put("isRefresh", true);
						new LoadDataAsyncHandle().init(params).execute();
					}
				}, 300);
				break;
			case 1:
				postDelayed(new Runnable() {
					@Override
					public void run() {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("category_timestamp", sparksCategoryAdapter.getLastTimeStamp());
						params.put("isRefresh", false);
						new LoadDataAsyncHandle().init(params).execute();
					}
				}, 300);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (onCreateEx()) {
			setContentView(R.layout.sparks_category_list);
			
			initView();
			initListener();
			initData();
			onRefresh();
		}
	}
	
	private void initData() {
		// Only a non-empty list seeds the adapter, passed with the refresh flag set.
		List<SparksCategory> categorysList = (List<SparksCategory>) getIntent().getSerializableExtra("CATEGORY_LIST");
		if (categorysList != null && categorysList.size() > 0) {
			sparksCategoryAdapter.add(categorysList, true);
		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		listView = (PullToRefreshListView) findViewById(R.id.list_sparks_category);
	}

	private void initListener() {
		// The adapter is built here, so initData must be called after initListener.
		sparksCategoryAdapter = new SparksCategoryAdapter(this);
		listView.setXListViewListener(this);
		// Load-more stays off until a response reports has_more greater than zero.
		listView.setPullLoadEnable(false);
		listView.setAdapter(sparksCategoryAdapter);
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	
	private void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		handler.removeMessages(0);
		handler.removeMessages(1);
		if (!isLoading) {
			// Sent with no delay; the 300 ms wait comes from the Runnable posted in handleMessage.
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onLoadMore() {
		handler.removeMessages(0);
		handler.removeMessages(1);
		if (!isLoading) {
			handler.sendEmptyMessage(1);
		}
	}
	
	private class LoadDataAsyncHandle extends AsyncHandle {
		
		/**
		 * Set from the isRefresh parameter in runTask; if that read fails it stays false, and the
		 * results are added with the flag false.
		 */
		private boolean isRefresh = false;
		
		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			
			listView.setPullLoadEnable(json.getInt("has_more") > 0);
			
			try {
				List<SparksCategory> sparksCategorysList = new ArrayList<SparksCategory>();
				JSONArray sparksCategorysJSONArray = json.getJSONArray("data");
				
				// Entries for which fromJson returns null are skipped, and any parse failure is
				// only printed.
				for (int index = 0; index < sparksCategorysJSONArray.length(); index++) {
					SparksCategory sc = new SparksCategory().fromJson(sparksCategorysJSONArray.getJSONObject(index));
					if (sc != null) {
						sparksCategorysList.add(sc);
					}
				}
				
				sparksCategoryAdapter.add(sparksCategorysList, isRefresh);
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			stopLoading();
			isLoading = false;
		}

		@Override
		protected String runTask(Map<String, Object> parameters) throws Exception {
			isLoading = true;
			try {
				isRefresh = (Boolean) parameters.get("isRefresh");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return IsSyncApi.getSparksCategorys((Long) parameters.get("category_timestamp"));
		}

		@Override
		protected void errorFinally(Map<String, Object> params) {
			// Clears the spinners and the loading flag. No paging state needs undoing, since the
			// next load-more reads the timestamp from the adapter again.
			stopLoading();
			isLoading = false;
		}
	}

}
