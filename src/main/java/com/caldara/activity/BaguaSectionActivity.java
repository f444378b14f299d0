/*
 * Shows a pull-to-refresh list of posts for one section tag or one college, loaded first from the
 * local cache and then from the server. initAction turns the launching intent into base request
 * params. InitCacheTask fills the adapter from the database and then posts REFRESH. The handler
 * debounces REFRESH and LOADMORE by 500 ms and starts LoadDataAsyncHandle, which calls
 * IsSyncApi.loadBaguaSection. DealData parses the returned JSON array into beans and either
 * replaces or appends the adapter's items; the shared isLoading flag blocks new scroll-triggered
 * requests until a load ends. A popup switches the "op" sort param and reloads, and like and
 * dislike callbacks from the adapter play overlay animations.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.adapter.BaguaSectionAdapter;
import com.caldara.adapter.BaguaSectionAdapter.OnLikeListener;
import com.caldara.bean.BaguaSectionBean;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyDate;
import com.caldara.view.PullToRefreshListView;
import com.caldara.view.PullToRefreshListView.IXListViewListener;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 八卦栏目列表
 * 
 */
public class BaguaSectionActivity extends BaseActivity implements IXListViewListener {
	/**
	 * Passed back through onActivityResult, where the returned BAGUA_BEAN replaces its entry in
	 * the adapter; request code 0 is used instead for the publish screen.
	 */
	public static final int REQUEST_CODE_DETAIL = 1;
	
	/**
	 * Only ACTION_FROM_COLLEGE is compared in initAction; any other action, null included, takes
	 * the section-tag path.
	 */
	public static final String ACTION_FROM_COLLEGE="ACTION_FROM_COLLEGE"; //选择院校
	public static final String ACTION_FROM_SECTION="ACTION_FROM_SECTION"; //栏目数据
	/**
	 * Page size: a load returning at least 10 items keeps load-more on. For example, 7 items gives
	 * listMoreData(false).
	 */
	public static final int LIST_SIZE = 10;
	
	public static final String SECTION_NAME="SECTION_NAME";
	public static final String SECTION_COLLEGE_ID="SECTION_COLLEGE_ID";
	private static final int REFRESH = 0;
	private static final int LOADMORE = 1;
	private static final int SHOW_PUSH_BAGUA = 2; //显示 push七嘴八舌
	private static final int HIDE_PUSH_BAGUA = 3; //隐藏 push七嘴八舌
	
	/**
	 * Section tag, used as the "tag" request param, as the title, as the key for cached beans, and
	 * as the channel passed to the publish screen.
	 */
	private String currentSection = "";
	private Activity context;
	private PullToRefreshListView baguaListView;
	private BaguaSectionAdapter baguaSectionAdapter;
	/**
	 * Base request params from initAction and the sort popup, copied into every request map after
	 * the paging keys.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	/**
	 * Set in runTask and cleared by errorFinally, by the failure path of handleData, or by
	 * DealData.onPostExecute; while true, onRefresh, onLoadMore and a publish result schedule
	 * nothing.
	 */
	private boolean isLoading = false;
	/**
	 * Static, so DealData tasks from every instance of this activity serialize on the same
	 * monitor.
	 */
	private static int[] lock = new int[0];
	
	private TextView tvTitle,tv_last_op;
	private ImageView ivBack,iv_like_anim,iv_dislike_anim_left,iv_dislike_anim_right;
	private LinearLayout ll_op_show;
	
	private PopupWindow popupWindow;
	
	private RelativeLayout sendmsg_layer;
	
	//push七嘴八舌
	private static Animation anim_in;
	/**
	 * Static, so an animation loaded once is reused by later instances of this activity; each is
	 * loaded on first use.
	 */
	private static Animation anim_out;
	
	//喜欢、不喜欢
	private static Animation like_anim_out;
	/**
	 * Like and dislike animations are loaded once in onCreate; their listeners are attached again
	 * on every like or dislike.
	 */
	private static Animation like_anim_in;
	private static Animation dislike_anim_left;
	private static Animation dislike_anim_right;
	
	/**
	 * REFRESH and LOADMORE build their request maps at dispatch time, so they use the params and
	 * last item current after the 500 ms delay. The slide messages change the layer's visibility
	 * only when the animation ends.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH:
					new LoadDataAsyncHandle().init(getCurrentRefreshParams()).execute();
					break;
				case LOADMORE:
					new LoadDataAsyncHandle().init(getCurrentLoadMoreParams()).execute();
					break;
				case SHOW_PUSH_BAGUA:
					if(anim_in==null){
						anim_in = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
						anim_in.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								sendmsg_layer.setVisibility(View.VISIBLE);
							}
						});
					}
					sendmsg_layer.startAnimation(anim_in);
					break;
				case HIDE_PUSH_BAGUA:
					if(anim_out==null){
						anim_out = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom);
						anim_out.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								sendmsg_layer.setVisibility(View.GONE);
							}
						});
					}
					sendmsg_layer.startAnimation(anim_out);
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bagua_section_activity);
		context = this;

		// initAction returns false only for a college launch without a positive id; the activity
		// is then finishing and all view setup is skipped.
		if(initAction()){
			initView();
			initListener();
			// Shows cached posts first; the server refresh is posted only once the cache is in the
			// adapter.
			new InitCacheTask().execute();

			if(like_anim_out==null)
				like_anim_out = AnimationUtils.loadAnimation(context, R.anim.like_anim_out);
			 if(like_anim_in==null)
			 	like_anim_in = AnimationUtils.loadAnimation(context, R.anim.like_anim_in);
		
			 if(dislike_anim_left==null)
				dislike_anim_left = AnimationUtils.loadAnimation(context, R.anim.dislike_anim);
			 if(dislike_anim_right==null)
			 	dislike_anim_right = AnimationUtils.loadAnimation(context, R.anim.dislike_anim);
		
		}
	}

	private boolean initAction() {
		boolean isOk=false;
		Intent intent = getIntent();
		String actionString = intent.getAction();
		currentSection = intent.getStringExtra(SECTION_NAME);
		if(ACTION_FROM_COLLEGE.equals(actionString)){
			// A missing extra defaults to 0, which takes the error branch.
			int schoolId=intent.getIntExtra(SECTION_COLLEGE_ID, 0);
			if(schoolId>0){
				params.put("collegeid", schoolId);
				params.put("op", "newest");
				isOk=true;
			}else{
				Common.tip(this,"系统错误");
				myfinish();
			}
		}else{
			// A null or empty section becomes "", so the title, the tag param and the cache key
			// are never null.
			if(TextUtils.isEmpty(currentSection)){
				currentSection = "";
				params.put("tag", currentSection);
				params.put("op", "newest");
			}else{
				params.put("tag", currentSection);
				params.put("op", "newest");
			}
			isOk=true;
		}
		return isOk;
	}
	
	private void initView(){
		baguaListView = (PullToRefreshListView) findViewById(R.id.list_bagua_section);
		// Load-more starts disabled; after each load, listMoreData is told whether a full page
		// came back.
		baguaListView.setPullLoadEnable(false);
		tvTitle=(TextView)findViewById(R.id.tv_title);
		tvTitle.setText(currentSection);
		ivBack=(ImageView)findViewById(R.id.iv_back);
		iv_like_anim=(ImageView)findViewById(R.id.iv_like_anim);
		iv_dislike_anim_left=(ImageView)findViewById(R.id.iv_dislike_anim_left);
		iv_dislike_anim_right=(ImageView)findViewById(R.id.iv_dislike_anim_right);
		ll_op_show=(LinearLayout)findViewById(R.id.ll_op_show);
		tv_last_op=(TextView)findViewById(R.id.tv_last_op);
		sendmsg_layer=(RelativeLayout)findViewById(R.id.sendmsg_layer);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; any exception here, such as from a null data
		// intent, is printed and ignored.
		if(RESULT_OK==resultCode){
			try {
				switch (requestCode) {
					case REQUEST_CODE_DETAIL:
						BaguaSectionBean newBagua = (BaguaSectionBean) data.getSerializableExtra("BAGUA_BEAN");
						if(newBagua!=null){
							baguaSectionAdapter.replace(newBagua);
						}
						break;
					// Request code 0 comes from the publish screen; a refresh follows unless a
					// load is already running.
					case 0:
						if(!isLoading){
							handler.removeMessages(REFRESH);
							handler.removeMessages(LOADMORE);
							handler.sendEmptyMessageDelayed(REFRESH, 500);
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initListener() {
		baguaListView.setXListViewListener(this);
		baguaSectionAdapter = new BaguaSectionAdapter(this);
		baguaSectionAdapter.setOnLikeListener(new OnLikeListener() {
			@Override
			public void onLike(BaguaSectionBean bagua) {
				// Chain: like_anim_in plays, its end starts like_anim_out, and that end hides the
				// image.
				like_anim_out.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						iv_like_anim.setVisibility(View.GONE);
					}
				});
				like_anim_in.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						iv_like_anim.startAnimation(like_anim_out);
					}
				});
				iv_like_anim.setImageResource(R.drawable.ico_like_anim);
				iv_like_anim.setVisibility(View.VISIBLE);
				// Clearing first lets a quick second like restart the animation from the
				// beginning.
				iv_like_anim.clearAnimation();
				iv_like_anim.startAnimation(like_anim_in);
			}
			
			@Override
			public void onDisLike(BaguaSectionBean bagua) {
				// Sequence: the left image animates, its end shows and animates the right image,
				// and the right image's end clears both and hides them 200 ms later.
				iv_dislike_anim_left.clearAnimation();
				iv_dislike_anim_right.clearAnimation();
				iv_dislike_anim_left.setVisibility(View.VISIBLE);
				
				dislike_anim_right.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						iv_dislike_anim_left.clearAnimation();
						iv_dislike_anim_right.clearAnimation();
						
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								iv_dislike_anim_left.setVisibility(View.INVISIBLE);
								iv_dislike_anim_right.setVisibility(View.INVISIBLE);
							}
						},200l);
					}
				});
				dislike_anim_left.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						iv_dislike_anim_right.setVisibility(View.VISIBLE);
						iv_dislike_anim_right.startAnimation(dislike_anim_right);
					}
				});
				iv_dislike_anim_left.startAnimation(dislike_anim_left);
			}
		});
		baguaListView.setAdapter(baguaSectionAdapter);
		
		//返回
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		//选项
		ll_op_show.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopuwindow();
			}
		});
		
		//发帖
		sendmsg_layer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(BaguaSectionActivity.this,PublishBaGuaNew.class);
				Bundle b = new Bundle();
				b.putString("witchChannel",currentSection);
				it.putExtras(b);
				// Request code 0 matches the refresh case in onActivityResult.
				startActivityForResult(it, 0);
			}
		});
		
		baguaListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses while the finger drags the list and resumes on idle; a
				// fling changes neither.
				if (OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					MyApplication.finalbitmap.pauseWork(true);
				}
				
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					MyApplication.finalbitmap.pauseWork(false);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
	}
	
	
	/**
	 * Refresh requests zero both time cursors and send no hotnum key.
	 */
	private Map<String, Object> getCurrentRefreshParams() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("lasttime", 0);
		map.put("date_update", 0);
		map.put("isRefresh", true);
		map.putAll(params);
		return map;
	}

	private Map<String, Object> getCurrentLoadMoreParams() {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			// The cursor comes from the last adapter item. If reading it throws, for example on an
			// empty list, all three cursors fall back to 0.
			BaguaSectionBean item = (BaguaSectionBean) baguaSectionAdapter.getItem(baguaSectionAdapter.getCount()-1);
			map.put("hotnum", item.getIsHotNum());
			map.put("lasttime", item.getDateline());
			map.put("date_update", item.getDate_update());
		} catch (Exception e) {
			map.put("hotnum", 0);
			map.put("lasttime", 0);
			map.put("date_update", 0);
		}
		map.put("isRefresh", false);
		map.putAll(params);
		return map;
	}
	
	/**
	 * Ends both the header and the footer indicators, whichever was active, and stamps the refresh
	 * time.
	 */
	private void stopLoading(){
		baguaListView.stopRefresh();
		baguaListView.stopLoadMore();
		baguaListView.setRefreshTime(MyDate.getDate());
	}

	@Override
	public void onRefresh() {
		// Debounce: pending requests of either kind are dropped and a new one is posted, so the
		// last call within 500 ms wins. A refresh followed by a load-more 200 ms later runs only
		// the load-more.
		if(!isLoading){
			handler.removeMessages(REFRESH);
			handler.removeMessages(LOADMORE);
			handler.sendEmptyMessageDelayed(REFRESH, 500);
		}
	}

	@Override
	public void onLoadMore() {
		if(!isLoading){
			handler.removeMessages(REFRESH);
			handler.removeMessages(LOADMORE);
			handler.sendEmptyMessageDelayed(LOADMORE, 500);
		}
	}
	
	private class LoadDataAsyncHandle extends AsyncHandle {
		/**
		 * Copied from the request map in runTask so that handleData can pass it on to DealData.
		 */
		private boolean isReFresh = false;
		@Override
		protected void errorFinally(Map<String, Object> params) {
			stopLoading();
			isLoading = false;
			baguaListView.listMoreData(false);
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			try {
				int retCode = json.getInt("code");
				// A non-success code shows the mapped error message and falls through to the reset
				// below.
				if (retCode == ErrorCode.ERROR_SUCCESS) {
					JSONArray dataList = json.getJSONArray("data");
					// DealData ends the loading state once the list is updated
					new DealData(dataList,isReFresh).execute();
					return;
				} else {
					Common.tip(context, ErrorCode.GetErrorMsg(retCode));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only on a server error code or an exception; success returns early and
			// leaves the reset to DealData.
			stopLoading();
			isLoading = false;
		}

		@Override
		protected String runTask(Map<String, Object> parameters) throws Exception {
			isLoading = true;
			// Both parameter builders always put a Boolean under "isRefresh", so the unboxing has
			// a value.
			isReFresh = (Boolean) parameters.get("isRefresh");
			return IsSyncApi.loadBaguaSection(parameters);
		}
	}

	private class DealData extends AsyncTask<Void, Integer, List<BaguaSectionBean>> {
		boolean isReFresh=false;
		JSONArray dataList;
		
		public DealData(JSONArray dataList ,boolean isReFresh){
			this.dataList=dataList;
			this.isReFresh=isReFresh;
		}
		
		@Override
		protected List<BaguaSectionBean> doInBackground(Void... params) {
			synchronized (lock) {
				try {
					if(isReFresh){
						// On refresh, BaguaSectionBean.delete is called for this section before
						// the new items are parsed.
						BaguaSectionBean.delete(currentSection);
					}
					
					List<BaguaSectionBean> baguaSectionList = new ArrayList<BaguaSectionBean>();
					for (int i = 0; i < dataList.length(); i++) {
						// A malformed item is skipped and the rest are kept. With 10 items and one
						// bad, 9 remain, so load-more turns off because 9 < 10.
						try {
							BaguaSectionBean baguaSection = new BaguaSectionBean(currentSection).fromJson(dataList.getJSONObject(i));
							baguaSectionList.add(baguaSection);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return baguaSectionList;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<BaguaSectionBean> baguaSectionList) {
			// A null or empty result leaves the adapter unchanged, even on refresh, and disables
			// load-more.
			if (baguaSectionList != null && baguaSectionList.size() > 0) {
				if (isReFresh) {
					baguaSectionAdapter.refresh(baguaSectionList);
				} else {
					baguaSectionAdapter.appendMore(baguaSectionList);
				}
				baguaListView.listMoreData(baguaSectionList.size() >= LIST_SIZE);
			} else {
				baguaListView.listMoreData(false);
			}
			stopLoading();
			isLoading = false;
		}
	}
	
	private void initPopuwindow() {
		// The popup is built on first open and reused. Each option sets "op", shows the header
		// spinner, posts a refresh and dismisses the popup.
		if(popupWindow==null){
			View mMenuView = LayoutInflater.from(this).inflate(R.layout.bagua_op_popupwindow, null,false);
			LinearLayout ll_op_default = (LinearLayout) mMenuView.findViewById(R.id.ll_op_default);
			LinearLayout ll_op_newest = (LinearLayout) mMenuView.findViewById(R.id.ll_op_newest);
			LinearLayout ll_op_hot = (LinearLayout) mMenuView.findViewById(R.id.ll_op_hot);
			
			ll_op_default.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_last_op.setText("默认");
					// "默认" sends "newest", the same value initAction uses, while "最新" sends "all".
					params.put("op", "newest");
					baguaListView.forceShowHeaderRefresh();
					handler.sendEmptyMessageDelayed(REFRESH, 500);
					popupWindow.dismiss();
				}
			});
			ll_op_newest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_last_op.setText("最新");
					params.put("op", "all");
					baguaListView.forceShowHeaderRefresh();
					handler.sendEmptyMessageDelayed(REFRESH, 500);
					popupWindow.dismiss();
				}
			});
			ll_op_hot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_last_op.setText("最热");
					params.put("op", "hot");
					baguaListView.forceShowHeaderRefresh();
					handler.sendEmptyMessageDelayed(REFRESH, 500);
					popupWindow.dismiss();
				}
			});
        
	        // Half the screen width, wrapped height, and focusable.
	        popupWindow = new PopupWindow(mMenuView, DrawInfo.sys_width/2, LayoutParams.WRAP_CONTENT, true);
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());
	        popupWindow.setOutsideTouchable(true);
	        popupWindow.setAnimationStyle(R.style.AnimTop);
		}
		popupWindow.showAsDropDown(ll_op_show, 0, 0);//设置popupwindow出现的位置
	}
	
	
	private class InitCacheTask extends AsyncTask<Void, Integer, List<BaguaSectionBean>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the refresh header while the cache loads, before the network request starts.
			baguaListView.forceShowHeaderRefresh();
		}
		
		@Override
		protected List<BaguaSectionBean> doInBackground(Void... params) {
			return BaguaSectionBean.fromDB(currentSection);
		}
		
		@Override
		protected void onPostExecute(List<BaguaSectionBean> result) {
			super.onPostExecute(result);
			// The adapter is filled with the cached list first; REFRESH is posted after 100 ms to
			// fetch fresh data.
			baguaSectionAdapter.refresh(result);
			handler.sendEmptyMessageDelayed(REFRESH, 100);
		}
	}
    
}
