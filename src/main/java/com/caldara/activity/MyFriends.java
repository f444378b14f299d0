/*
 * Shows the user's friends as a pull-to-refresh list with pinned section headers, a search-box
 * header, a letter index bar and a floating letter overlay. The shown data lives in the shared
 * FriendsData structure. getFriends(false) rebuilds it from locally stored friends in onStart,
 * getFriends(true) runs an UpdateFriends task in onResume and on pull-to-refresh, and search
 * rebuilds it from FriendsData.mFriendsListOld filtered by the typed text. The "action" extra
 * selects the normal mode, with an add-friend button and a header row opening MyFollowAndFans, or
 * the @-friends mode, which has neither. The overlay window added in initOverlay is removed again
 * in onDestroy.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.FriendsData;
import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.adapter.FriendsAdapter;
import com.caldara.bean.FriendsBean;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyDate;
import com.caldara.util.UpdateFriends;
import com.caldara.util.VAR;
import com.caldara.view.MyLetterListView;
import com.caldara.view.PinnedHeaderListView;
import com.caldara.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak") public class MyFriends extends BaseActivity{
	
	private Activity mActivity;
	private Context mContext;
	private MyApplication mApplication= MyApplication.getInstance();
	private MyLetterListView friends_myletter;
	private PinnedHeaderListView friends_dispaly;
	private FriendsAdapter mAdapter;
	private Handler handler;
	private WindowManager mWindowManager;
	private OverlayThread mOverlayThread;
	private TextView mOverlay;
	private LayoutInflater inflater;
	/**
	 * Mode from the "action" extra: 0 when absent or unreadable, or VAR.ACTION_AT_FRIENDS when
	 * picking a friend for a mention.
	 */
	private int action=0;
	private TextView nonefriendsview;
	private RelativeLayout rl_public_account;
	private TextView tv_public_name;
	
	private EditText friends_search;
	private ImageView top_left;
	private ImageView top_right;
	private TextView top_title;
	
	/**
	 * Header row linking to follows and fans; it stays null in the @-friends mode, which the
	 * search watcher checks before adding it back.
	 */
	private View headview; 
	
	/**
	 * Clears FriendsData and resolves the given list into it; save2old is passed through, with
	 * search passing false and the local reload in getFriends passing true.
	 */
	private void updateFriend(List<FriendsBean> list,boolean save2old){
			FriendsData.clear();
			FriendsData.Resolve(list,save2old);
			mAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActToGroup("logined", this);
		setContentView(R.layout.myfriends);
		mContext = this;
		mActivity = this;
		// getExtras() returns null when the intent carries no extras, and the catch then leaves
		// action at 0.
		try{
			action= getIntent().getExtras().getInt("action",0);
		}catch(Exception e){}
		
		initView();
		// Every message handled here inflates a fresh section header and sets it as the pinned
		// header; the overlay-hiding runnable is posted to this same handler.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				friends_dispaly.setPinnedHeaderView(LayoutInflater.from(mContext)
						.inflate(R.layout.friends_list_section_header, friends_dispaly, false));
			}
		};
		
		setListener();

		initOverlay();
		
		initTopView();
		// ACTION_AT_FRIENDS: opened to pick a friend for an @ mention
		if(action==VAR.ACTION_AT_FRIENDS){
			Log.i(VAR.LEVEL_INFO,"@friends action");
		}else{
			//关注和粉丝
			addHeadViewInterested();
		}
	}	
	
	private void initTopView(){
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right = (ImageView) findViewById(R.id.top_right);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		
		// The add-friend button opens SearchFriend and is shown only outside the @-friends mode.
		if(action!=VAR.ACTION_AT_FRIENDS)
			top_right.setVisibility(View.VISIBLE);
		top_title.setText("好友");
		top_right.setImageResource(R.drawable.btn_add_friend);
		
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(SearchFriend.class);
				startAnimationLeftToRight();				
			}
		});
	}
	
	private void initView(){
		nonefriendsview=(TextView)findViewById(R.id.none_data_view);
		friends_dispaly=(PinnedHeaderListView)findViewById(R.id.friends_display);
		inflater = LayoutInflater.from(this);
		// The search box lives in this list header, so setListener can attach its watcher only
		// after initView has run.
		View v=inflater.inflate(R.layout.seach_friends_head, null);
		friends_search = (EditText)v.findViewById(R.id.friends_search);
		friends_dispaly.addHeaderView(v);
		// The adapter receives action; its callbacks show the none-data text when it reports an
		// empty list and hide it when data exists.
		mAdapter=new FriendsAdapter(mApplication, mContext, mActivity, action){
			@Override
			public void noneDataCallback() {
				nonefriendsview.setVisibility(View.VISIBLE);
			}
			public void hasDataCallback(){
				nonefriendsview.setVisibility(View.GONE);
			}
		};
		friends_dispaly.setAdapter(mAdapter);
		friends_myletter=(MyLetterListView)findViewById(R.id.friends_myletterlistview);
		
		friends_dispaly.setXListViewListener(xListViewListener);
		friends_dispaly.setPullLoadEnable(false);
	}
	
	/**
	 * true starts an UpdateFriends task bound to mAdapter, whose onLoadFinish stops the spinners
	 * through onLoad. false synchronously rebuilds FriendsData from the friends stored for
	 * gUser.uid, and does nothing if that lookup returns null.
	 */
	public void getFriends(boolean isasync){
		if(isasync){
			UpdateFriends uf=new UpdateFriends(this,mAdapter){
				@Override
				protected void onLoadFinish() {
					MyFriends.this.onLoad();
				}
			};
			uf.init(null);
			uf.execute();
		}else{
			List<FriendsBean> lfb=FriendsBean.getLocalFriendsList(databaseapi, gUser.uid);
			if(lfb!=null){
				FriendsData.clear();
				FriendsData.Resolve(lfb,true);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void onLoad() {
		friends_dispaly.stopRefresh();
		friends_dispaly.stopLoadMore();
		friends_dispaly.setRefreshTime(MyDate.getDate());
	}
	
	private void setListener(){
		friends_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The query is lower-cased, then every friend in mFriendsListOld whose abbr or
				// uname contains it is kept, using a plain contains on the stored values.
				String searchChar=s.toString().toLowerCase();
				Log.i(VAR.LEVEL_INFO,searchChar);
				if(!Common.empty(searchChar)){
					List<FriendsBean> list=new ArrayList<FriendsBean>();
					for(int uid:FriendsData.mFriendsListOld.keySet()){
						FriendsBean f=FriendsData.mFriendsListOld.get(uid);
						if(f.abbr.contains(searchChar) || f.uname.contains(searchChar))
							list.add(f);
					}
					// While filtering, the follows-and-fans header is removed; an empty box adds
					// it back and reloads the full local list through getFriends(false).
					friends_dispaly.removeHeaderView(headview);
					updateFriend(list,false);
				}else{
					if(headview!=null)
						friends_dispaly.addHeaderView(headview);
					getFriends(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		friends_myletter.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Letters missing from mFriendsIndexer leave the selection where it is; a found
				// section position is shifted by one before setSelection.
				if (FriendsData.mFriendsIndexer.get(s.toLowerCase()) != null) {
					friends_dispaly.setSelection(FriendsData.mFriendsIndexer.get(s.toLowerCase())+1);
				}
				mOverlay.setText(s);
				mOverlay.setVisibility(View.VISIBLE);
				// Each letter change shows that letter and restarts the 800 ms hide timer, so the
				// overlay disappears 800 ms after the last change.
				handler.removeCallbacks(mOverlayThread);
				handler.postDelayed(mOverlayThread,800);
			}
		});
	}
	
	private void initOverlay() {
		mOverlayThread = new OverlayThread();
		mOverlay = (TextView)LayoutInflater.from(this).inflate(R.layout.friends_overlay, null);
		mOverlay.setVisibility(View.INVISIBLE);
		// A separate wrap-content translucent window that can neither take focus nor receive
		// touches, so it floats above the list without intercepting input.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, 
				PixelFormat.TRANSLUCENT);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(mOverlay, lp);
	}
	
	private class OverlayThread implements Runnable {
		public void run() {
			mOverlay.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// In any non-zero mode, such as the @-friends picker, backing out reports
		// ACTIVITY_RESULT_ERROR to the caller before finishing.
		if(action!=0)
			setResult(ErrorCode.ACTIVITY_RESULT_ERROR);
		myfinish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the overlay window that initOverlay added to the window manager.
		mWindowManager.removeView(mOverlay);
	}
	
	private void addHeadViewInterested(){
		headview = inflater.inflate(R.layout.friends_publicnum, null);
		tv_public_name=(TextView)headview.findViewById(R.id.friends_item_name);
		rl_public_account=(RelativeLayout)headview.findViewById(R.id.public_item_info);
		friends_dispaly.addHeaderView(headview);
		tv_public_name.setText("关注和粉丝");
		rl_public_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens MyFollowAndFans with an empty bundle and a push-left transition.
				Bundle b=new Bundle();
				openActivity(MyFollowAndFans.class,b);
				MyFriends.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
	}
	
    private PullToRefreshListView.IXListViewListener xListViewListener=new PullToRefreshListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// Pull-to-refresh waits 1000 ms before starting the network reload, whose completion
			// stops the spinner; onLoadMore stays empty because load-more is disabled in initView.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getFriends(true);
				}
			}, 1000);			
		}
		@Override
		public void onLoadMore() {
		}
    };
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// onStart has already filled the list from local storage, so the stored friends show first
    	// and this network update then refreshes them.
    	getFriends(true);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	getFriends(false);
    }
}
