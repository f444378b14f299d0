/*
 * Shows the shared upload queue and keeps it current from UploadService broadcasts. The adapter is
 * built over MyApplication.uploadItemList. A receiver registered in onCreate and unregistered in
 * onDestroy refreshes the whole list, one item's status or one item's progress, depending on the
 * broadcast action. After every refresh the empty-state view is shown only when the adapter has no
 * rows.
 */
package com.caldara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.adapter.UploadListAdapter;
import com.caldara.bean.UploadItemBean;

import java.util.Map;

public class UploadListActivity extends BaseActivity{
	private TextView top_title;
	private ImageView top_left;
	private ListView uploadListView;
	private LinearLayout ll_upload_list_empty;
	private UploadListAdapter adapter;
	private MessageReceiver messageReceiver;
	/**
	 * The same map instance as MyApplication.uploadItemList, not a copy, so changes made elsewhere
	 * appear once the adapter is refreshed.
	 */
	private Map<Integer, UploadItemBean> uploadItemList = MyApplication.uploadItemList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_list_activity);
		initView();
		initListener();
		
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.caldara.UploadService.UPLOAD_PROGRESS");
		filter.addAction("com.caldara.UploadService.UPLOAD_STATUS_CHANGE");
		filter.addAction("com.caldara.UploadService.UPLOAD_ITEMS_CHANGE");
		registerReceiver(messageReceiver, filter);
	}
	
	private void initView(){
		
		uploadListView = (ListView) findViewById(R.id.upload_list);
		top_left = (ImageView)findViewById(R.id.top_left);
		top_title = (TextView)findViewById(R.id.top_title);

		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText("上传列表");

		ll_upload_list_empty=((LinearLayout)findViewById(R.id.ll_upload_list_empty));
	}
	
	private void initListener(){
		
		adapter = new UploadListAdapter(this,uploadItemList);
		uploadListView.setAdapter(adapter);
		
		// Sets the empty-state view once at start; the receiver repeats this check after each
		// broadcast.
		if(adapter.getCount()==0)
			ll_upload_list_empty.setVisibility(View.VISIBLE);
		else
			ll_upload_list_empty.setVisibility(View.GONE);
		
		top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		myfinish();
	}
		
	@Override
	protected void onDestroy() {
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}
	
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int itemId;
			// A change to the set of items reloads everything from the shared map. Status and
			// progress broadcasts need an item id; without one (default -1) nothing is updated,
			// but the empty view is still re-checked.
			if ("com.caldara.UploadService.UPLOAD_ITEMS_CHANGE".equals(intent.getAction()))
				adapter.updateItems(uploadItemList);
			else {
				itemId = intent.getIntExtra("com.caldara.UploadService.ITEM_ID", -1);
				if (itemId!=-1) {
					if ("com.caldara.UploadService.UPLOAD_STATUS_CHANGE".equals(intent.getAction()))
						adapter.updateStatus(itemId);
					else if ("com.caldara.UploadService.UPLOAD_PROGRESS".equals(intent.getAction()))
						adapter.updateProgress(itemId);
				}
			}
			if(adapter.getCount()==0)
				ll_upload_list_empty.setVisibility(View.VISIBLE);
			else
				ll_upload_list_empty.setVisibility(View.GONE);
		}
	}
	
}
