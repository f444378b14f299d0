/*
 * Shows a fixed list of mutual friends passed in the starting intent, with a title built from the
 * other user's name. onCreate calls initData first because initView builds the adapter from the
 * list and initTopView builds the title from the name. Pull refresh and load more are both
 * switched off, and their listener callbacks only post empty runnables.
 */
package com.caldara.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.adapter.MutualFriendsAdapter;
import com.caldara.bean.MutualFriendsBean;
import com.caldara.view.PullToRefreshListView;

import java.util.List;

/**
 * 共同好友
 */
public class MutualFriendsActivity extends BaseActivity {
	private TextView top_title;
	private ImageView top_left;
	private PullToRefreshListView dispalyList;
	private MutualFriendsAdapter ContentAdapter;
	
	private int masterUid = 0;
	private String masterName = "";
	
	// 共同好友列表
	List<MutualFriendsBean> mutualFriendsList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_relation);
		addActToGroup("logined", this);
		
		initData();
		initView();
		initTopView();
	}
	
	@SuppressWarnings("unchecked")
	private void initData()
	{
		try {
			// A missing extra leaves the list null, and it is handed to the adapter as it stands.
			mutualFriendsList = (List<MutualFriendsBean>) getIntent().getSerializableExtra("mutualFriendsList");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			masterUid = getIntent().getIntExtra("uid", 0);
			// If "name" is absent, masterName becomes null and string concatenation puts "null" in
			// the title.
			masterName = getIntent().getStringExtra("name");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initTopView()
	{
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText("与 "+masterName+" 的共同好友");
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myfinish();
			}
		});
	}
	
	private void initView() {
		dispalyList = (PullToRefreshListView) findViewById(R.id.list_friend_info);
		dispalyList.setXListViewListener(xListViewListener);
		// Both pull actions are disabled because the list only ever holds the intent's data.
		dispalyList.setPullLoadEnable(false);
		dispalyList.setPullRefreshEnable(false);
	
		ContentAdapter = new MutualFriendsAdapter(this, mutualFriendsList);
		dispalyList.setAdapter(ContentAdapter);
	}
	
	/**
	 * 下拉刷新和加载跟多的监听
	 */
	private PullToRefreshListView.IXListViewListener xListViewListener = new PullToRefreshListView.IXListViewListener() {

		@Override
		public void onRefresh() {

			// The delayed runnables have empty bodies, so neither callback changes the list.
			final Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 500);
		}

		@Override
		public void onLoadMore() {
			final Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 150);
		}
	};
}
