/*
 * Shows a pull-to-refresh list of channels, seeded from the caller's CHANNEL_LIST extra and then
 * reloaded page by page from IsSyncApi.getChannelsList. Refresh and load-more requests go through
 * a Handler after a 500 ms delay, and each new request drops any pending one, so rapid pulls send
 * a single request. The isLoading flag is set when the task runs and cleared in handleData and
 * errorFinally, and it blocks new requests while one is outstanding. The last server time is kept
 * in preferences and sent with each request.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.caldara.R;
import com.caldara.adapter.ChannelListAdapter;
import com.caldara.bean.Channel;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.PreferencesUtils;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListActivity extends BaseActivity implements PullToRefreshListView.IXListViewListener {

	private PullToRefreshListView listView;
	private ChannelListAdapter channelListAdapter;
	
	private int last_update_timestamp = 0;
	private int page = 1;
	private ImageView iv_back;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 restarts at page 1 as a refresh; message 1 advances the page before
			// loading and appending.
			switch (msg.what) {
			case 0:
				page = 1;
				new LoadDataAsyncHandle(true).init(null).execute();
				break;
				
			case 1:
				page++;
				new LoadDataAsyncHandle(false).init(null).execute();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (onCreateEx()) {
			setContentView(R.layout.channel_list_activity);
			initVirew();
			initListener();
			initData();
			
			// Shows the header spinner and starts the first refresh right away instead of waiting
			// for a pull.
			listView.forceShowHeaderRefresh();
			onRefresh();
		}
	}

	private void initVirew() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		listView = (PullToRefreshListView) findViewById(R.id.channel_listview);
		channelListAdapter = new ChannelListAdapter(context, 3);
		// Load-more stays off until a response reports has_more greater than zero.
		listView.setPullLoadEnable(false);
		listView.setAdapter(channelListAdapter);
	}

	private void initListener() {
		listView.setXListViewListener(this);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The list goes back under the same "CHANNEL_LIST" key it was
		// read from in initData.
		setResult(RESULT_OK, new Intent().putExtra("CHANNEL_LIST", (Serializable)channelListAdapter.getChannelList()));
		super.onBackPressed();
	}

	private boolean isLoading = false;
	private void initData() {
		// A negative stored value is clamped to 0.
		last_update_timestamp = Math.max(PreferencesUtils.getInt(context, "BAGUA_MAIN_PAGE_LAST_UPDATE_TIMESTAMP"), 0);
		try {
			// A failed cast or adapter error is caught and only printed, leaving the list to the
			// first refresh.
			channelListAdapter.add((List<Channel>) getIntent().getSerializableExtra("CHANNEL_LIST"), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRefresh() {
		handler.removeMessages(0);
		handler.removeMessages(1);
		if (!isLoading) {
			handler.sendEmptyMessageDelayed(0, 500);
		}
	}
	
	@Override
	public void onLoadMore() {
		handler.removeMessages(0);
		handler.removeMessages(1);
		if (!isLoading) {
			handler.sendEmptyMessageDelayed(1, 500);
		}
	}
	
	private void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	private class LoadDataAsyncHandle extends AsyncHandle {
		
		private boolean isRefresh = false;

		public LoadDataAsyncHandle(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}
		
		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			try {
				int retCode = json.getInt("code");
				if(retCode == 0) {
					// has_more and the server time are read before the channels are parsed; the
					// time is saved, so the next launch sends it too.
					listView.setPullLoadEnable(json.getInt("has_more") > 0);
					JSONObject data = json.getJSONObject("data");
					last_update_timestamp = data.getInt("time");
					
					PreferencesUtils.saveInt(context, "BAGUA_MAIN_PAGE_LAST_UPDATE_TIMESTAMP", last_update_timestamp);
					
					try {
						List<Channel> channelList = new ArrayList<Channel>();
						JSONArray officialTopics = data.getJSONArray("channels");
						for (int i = 0; i < officialTopics.length(); i++) {
							Channel channel = new Channel().fromJson(officialTopics.getJSONObject(i));
							// Entries for which fromJson returns null are skipped.
							if (channel != null) {
								channelList.add(channel);
							}
						}
						
						channelListAdapter.add(channelList, isRefresh);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
				} else {
					Common.tip(context, ErrorCode.GetErrorMsg(retCode));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after success, a non-zero code or a JSON error alike, so the spinners stop and
			// new requests are allowed again.
			stopLoading();
			isLoading = false;
		}

		@Override
		protected String runTask(Map<String, Object> parameters) throws Exception {
			isLoading = true;
			return IsSyncApi.getChannelsList(page, last_update_timestamp);
		}

		@Override
		protected void errorFinally(Map<String, Object> params) {
			// A failed load-more undoes its page increment, so the same page is asked for next.
			// For example, if page 3 fails, page drops back to 2 and the next load-more asks for 3
			// again.
			if (!isRefresh) {
				page--;
			}
			stopLoading();
			isLoading = false;
		}
	}

}
