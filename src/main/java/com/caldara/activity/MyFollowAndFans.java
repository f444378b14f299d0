/*
 * Shows two paged lists of people, those followed and fans, on a two-page pager whose tab labels
 * and sliding underline track the selected page. onCreate builds the views and listeners and arms
 * a one-time load that onStart fires for both lists. Later loads come from pull-to-refresh, from
 * pull-to-load-more, or from tapping the label of the page already shown. Each load is an inner
 * AsyncHandle task that reads a page counter held by the activity, merges the returned entries
 * into its adapter's backing list, and then turns load-more on or off from the page size. curTab,
 * changed only by anim on a page change, decides which list a refresh or load-more targets.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.adapter.SimplePersonAdapter;
import com.caldara.bean.SimplePersonBean;
import com.caldara.util.AsyncHandle;
import com.caldara.util.DrawInfo;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyDate;
import com.caldara.view.PullToRefreshListView;
import com.caldara.view.ViewPagerNew;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") public class MyFollowAndFans extends BaseActivity{
    // 标签
    public static final int TAB_FOLLOWERS = 0;
	public static final int TAB_FANS = 1;
	/**
	 * Index of the page currently shown, kept at TAB_FOLLOWERS or TAB_FANS by anim; refresh,
	 * load-more and the tab-label clicks all branch on it.
	 */
	private int curTab = 0;
	private static final String follow_none_msg="不关注，无进步！";
	private static final String fans_none_msg="SHOW出自己才有好人缘！";
	
	/**
	 * Values of the "action" intent extra: ACTION_FANS opens the activity on the fans page, and
	 * any other value leaves it on the followers page.
	 */
	public static final int ACTION_FOLLOWERS = 0;
	public static final int ACTION_FANS = 1;
	private Context mContext;
	private Activity  mActivity;
	private TextView myFollowers;
	private TextView myFans;
	private ImageView top_left;
	private TextView top_title;
	private TextView none_follow;
	private TextView none_fans;
	private View line_bottom;
	private ViewPagerNew myViewPager;
	private PullToRefreshListView ListViewMyFollowers;
	private PullToRefreshListView ListViewMyFans;
	private SimplePersonAdapter FollowersAdapter;
	private SimplePersonAdapter FansAdapter;
	private List<SimplePersonBean> ListFollowers=new ArrayList<SimplePersonBean>();
	private List<SimplePersonBean> ListFans=new ArrayList<SimplePersonBean>();
	/**
	 * Set at the end of onCreate and cleared by the first onStart, so the initial load of both
	 * lists runs once per instance rather than on every return to the foreground.
	 */
	private boolean onStartLoadOnce=false;
	/**
	 * A successful page with fewer entries than this is treated as the last one, and load-more is
	 * turned off.
	 */
	private static final int PAGE_SIZE=10;
	private String textcolor = "#161616";
	private String textcolorpressed = "#3591f5";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_follow_and_fans);
		addActToGroup("logined", this);
		mContext=this;
		mActivity=this;
		initView();
		setListener();
		onStartLoadOnce=true;
		// performClick goes through the fans label's listener; curTab is still TAB_FOLLOWERS, so
		// the listener switches the pager to page 1 instead of refreshing. Any failure reading the
		// intent is swallowed, and the followers page stays.
		try{
			int action = getIntent().getIntExtra("action", ACTION_FOLLOWERS);
			if(action == ACTION_FANS){
				myFans.performClick();
			}
		}catch(Exception e){
			
		}
	}

	private void initView(){
		top_left=(ImageView) findViewById(R.id.top_left);
		top_title=(TextView) findViewById(R.id.top_title);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText("关注与粉丝");
		
		myFollowers=(TextView)findViewById(R.id.my_follower);
		myFans=(TextView)findViewById(R.id.my_fans);
		myViewPager=(ViewPagerNew)findViewById(R.id.view_pager);
		// Two pages: index 0 holds the followers list and index 1 the fans list, matching
		// TAB_FOLLOWERS and TAB_FANS.
		myViewPager.resize(2);
		ListViewMyFollowers=myViewPager.getListView(0);
		ListViewMyFans=myViewPager.getListView(1);
		line_bottom=findViewById(R.id.line_bottom);
		// The underline is half the screen wide and 4 px tall, so one translation by sys_width/2
		// moves it from under one label to under the other.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DrawInfo.sys_width/2, 4);
		line_bottom.setLayoutParams(lp);
		
		none_follow=myViewPager.getTextViewCenter(0);
		none_fans=myViewPager.getTextViewCenter(1);
		
		// setCompoundDrawables needs bounds already set, so the shared icon is bounded to its
		// minimum size first; both empty-state texts start visible until an adapter reports data.
		Drawable top_none = getResources().getDrawable(R.drawable.eye);
		top_none.setBounds(0, 0, top_none.getMinimumWidth(), top_none.getMinimumHeight());
		none_follow.setCompoundDrawables(null, top_none, null, null);
		none_fans.setCompoundDrawables(null, top_none, null, null);
		none_follow.setVisibility(View.VISIBLE);
		none_fans.setVisibility(View.VISIBLE);
		none_follow.setText(follow_none_msg);
		none_fans.setText(fans_none_msg);
		
	}
	
	private void setListener(){
		
		//change
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int arg0) {
				anim(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		//refresh,more
		ListViewMyFollowers.setXListViewListener(xListViewListener);
		ListViewMyFans.setXListViewListener(xListViewListener);
		// Load-more starts off for both lists and is enabled only once a full page comes back.
		ListViewMyFollowers.setPullLoadEnable(false);
		ListViewMyFans.setPullLoadEnable(false);
		
		
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		// Built over ListFollowers, which handleData edits before calling notifyDataSetChanged;
		// the callbacks toggle this page's empty-state text.
		FollowersAdapter=new SimplePersonAdapter(ListFollowers,mActivity){
			@Override
			public void noneDataCallback() {
				none_follow.setVisibility(View.VISIBLE);
			}
			public void hasDataCallback(){
				none_follow.setVisibility(View.GONE);
			}
		};
		ListViewMyFollowers.setAdapter(FollowersAdapter);
		
		FansAdapter=new SimplePersonAdapter(ListFans,mActivity){
			@Override
			public void noneDataCallback() {
				none_fans.setVisibility(View.VISIBLE);
			}
			public void hasDataCallback(){
				none_fans.setVisibility(View.GONE);
			}
		};
		ListViewMyFans.setAdapter(FansAdapter);
		
		myFollowers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the label of the page already shown forces the header spinner and starts
				// a refresh; tapping the other label only switches pages.
				if(MyFollowAndFans.this.curTab==TAB_FOLLOWERS){
					ListViewMyFollowers.forceShowHeaderRefresh();
					xListViewListener.onRefresh();
				}else{
					myViewPager.setCurrentItem(0);
				}
			}
		});
		myFans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MyFollowAndFans.this.curTab==TAB_FANS){
					ListViewMyFans.forceShowHeaderRefresh();
					xListViewListener.onRefresh();
				}else{
					myViewPager.setCurrentItem(1);
				}
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Shows both header spinners, then requests the first page of each list; the no-argument
		// constructors reset both page counters to 1.
		if(onStartLoadOnce){
			onStartLoadOnce=false;
			
			ListViewMyFollowers.forceShowHeaderRefresh();
			ListViewMyFans.forceShowHeaderRefresh();
			new UpdateFansList().init(null).execute();
			new UpdateFollowList().init(null).execute();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		myfinish();
	}

	private PullToRefreshListView.IXListViewListener xListViewListener=new PullToRefreshListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// The refresh waits 1000 ms and reads curTab only when it fires, so a page switch
			// within that second sends the refresh to the newly shown list.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(curTab==TAB_FOLLOWERS)
						new UpdateFollowList().init(null).execute();
					if(curTab==TAB_FANS)
						new UpdateFansList().init(null).execute();
				}
			}, 1000);			
		}
		@Override
		public void onLoadMore() {
			// Passing true keeps the page counter at the next page instead of resetting it to 1.
			if(curTab==TAB_FOLLOWERS)
				new UpdateFollowList(true).init(null).execute();
			if(curTab==TAB_FANS)
				new UpdateFansList(true).init(null).execute();
		}
	};

	/**
	 * Next followers page to request. All UpdateFollowList tasks share it; a refresh constructor
	 * resets it to 1, and each successful response advances it by one.
	 */
	private int pagefollow=1;
	class UpdateFollowList extends AsyncHandle{
		boolean loadmore=false;
		public UpdateFollowList(){
			pagefollow=1;
		}
		public UpdateFollowList(boolean loadmore){
			this.loadmore=loadmore;
			if(!loadmore)
				pagefollow=1;
		}
		@Override
		protected String runTask(Map<String, Object> parameters) {
			// pagefollow is read when runTask is called, not captured in the constructor.
			return IsSyncApi.getFollowerList(pagefollow);
		}
		public void handleData(JSONObject json,
				Map<String, Object> parameters){
				int returnCode = -1;
				int size = 0;
				try {
					returnCode = json.getInt("code");
					if(returnCode == ErrorCode.ERROR_SUCCESS){
						// flag marks whether the adapter must be notified: a refresh always
						// notifies because the list was cleared, while a load-more notifies only
						// if some entry converted to a non-null bean.
						boolean flag=false;
						if(!loadmore){
							ListFollowers.clear();
							flag=true;
						}
						// Entries that Json2SimplePersonBean turns into null are skipped but still
						// counted in size, so the page-size test in finally uses the raw array
						// length.
						JSONArray ja=json.getJSONArray("data");
						size = ja.length();
						for(int i=0;i<size;i++){
							JSONObject one = ja.getJSONObject(i);
							SimplePersonBean spb = SimplePersonBean.Json2SimplePersonBean(MyFollowAndFans.this.databaseapi, one);
							if(spb!=null){
								ListFollowers.add(spb);
								flag=true;
							}
						}
						if(flag)
							FollowersAdapter.notifyDataSetChanged();
					}else if(returnCode == ErrorCode.ERROR_DATA_NOT_FOUND){
						if(!loadmore){
							ListFollowers.clear();
							FollowersAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Example: a refresh returning 10 entries moves pagefollow from 1 to 2 and
					// enables load-more; a following load-more returning 4 moves it to 3 and
					// disables load-more. "Network not reached" keeps load-more enabled. Any other
					// failure, including a parse error that leaves returnCode at -1, disables it
					// without advancing the page.
					if(returnCode == ErrorCode.ERROR_SUCCESS){
						pagefollow++;
						if(size<PAGE_SIZE){
							ListViewMyFollowers.setPullLoadEnable(false);
						}else{
							ListViewMyFollowers.setPullLoadEnable(true);
						}
					}else{
						if(returnCode == ErrorCode.ERROR_NETWORK_NOT_REACHED){
							ListViewMyFollowers.setPullLoadEnable(true);
						}else{
							ListViewMyFollowers.setPullLoadEnable(false);
						}
						ErrorCode.GetErrorMsg(returnCode);
					}
					// Runs on every outcome of handleData, so the refresh and load-more indicators
					// are stopped and the time stamped even when parsing fails.
					ListViewMyFollowers.stopRefresh();
					ListViewMyFollowers.stopLoadMore();
					ListViewMyFollowers.setRefreshTime(MyDate.getDate());
				}
		}
	}
	/**
	 * Fans counterpart of pagefollow, reset and advanced by UpdateFansList under the same rules.
	 */
	private int pagefans=1;
	/**
	 * Same flow as UpdateFollowList, applied to ListFans, FansAdapter and ListViewMyFans.
	 */
	class UpdateFansList extends AsyncHandle{
		boolean loadmore=false;
		public UpdateFansList(){
			pagefans=1;
		}
		public UpdateFansList(boolean loadmore){
			this.loadmore=loadmore;
			if(!loadmore)
				pagefans=1;
		}
		@Override
		protected String runTask(Map<String, Object> parameters) {
			return IsSyncApi.getFansList(pagefans);
		}
		public void handleData(JSONObject json,
				Map<String, Object> parameters){
				int returnCode = -1;
				int size = 0;
				try {
					returnCode = json.getInt("code");
					if(returnCode == ErrorCode.ERROR_SUCCESS){
						boolean flag=false;
						if(!loadmore){
							ListFans.clear();
							flag=true;
						}
						JSONArray ja=json.getJSONArray("data");
						size = ja.length();
						for(int i=0;i<size;i++){
							JSONObject one = ja.getJSONObject(i);
							SimplePersonBean spb = SimplePersonBean.Json2SimplePersonBean(MyFollowAndFans.this.databaseapi, one);
							if(spb!=null){
								ListFans.add(spb);
								flag=true;
							}
						}
						if(flag)
							FansAdapter.notifyDataSetChanged();
					}else if(returnCode == ErrorCode.ERROR_DATA_NOT_FOUND){
						if(!loadmore){
							ListFans.clear();
							FansAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(returnCode == ErrorCode.ERROR_SUCCESS){
						pagefans++;
						if(size<PAGE_SIZE){
							ListViewMyFans.setPullLoadEnable(false);
						}else{
							ListViewMyFans.setPullLoadEnable(true);
						}
					}else{
						if(returnCode == ErrorCode.ERROR_NETWORK_NOT_REACHED){
							ListViewMyFans.setPullLoadEnable(true);
						}else{
							ListViewMyFans.setPullLoadEnable(false);
						}
						ErrorCode.GetErrorMsg(returnCode);
					}
					ListViewMyFans.stopRefresh();
					ListViewMyFans.stopLoadMore();
					ListViewMyFans.setRefreshTime(MyDate.getDate());
				}
		}
	}
	
	/**
	 * Animates the underline only when the page actually changes from the other tab, then records
	 * the new page in curTab either way.
	 */
	private void anim(int position) {
		Animation animation = null;
		int one = DrawInfo.sys_width / 2;
		switch (position) {
		case TAB_FOLLOWERS:
			if(curTab==TAB_FANS){
				// With sys_width 1080, one is 540, so the line slides from x=540 under the fans
				// label back to x=0 under the followers label.
				animation=new TranslateAnimation(one , 0, 0 , 0);
			}
			break;
		case TAB_FANS:
			if(curTab==TAB_FOLLOWERS){
				animation=new TranslateAnimation(0 , one, 0 , 0);
			}
			break;
		}
		curTab=position;
		if(animation!=null){
			// Fill-after keeps the line drawn at its end offset after the 300 ms slide, while its
			// layout position stays at the left; that is why each slide starts from the offset the
			// previous one left.
			animation.setFillAfter(true);
			animation.setDuration(300);
			line_bottom.startAnimation(animation);
		}
	}
}
