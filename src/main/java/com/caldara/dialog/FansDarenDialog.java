/*
 * Shows a full-screen profile card for the user in a DarenBean, with head image, name, college,
 * fan counts, mutual friends, recent pictures or latest status, follow state and a control for
 * giving wealth. The constructor fills the card from the bean at once and starts an animated
 * loading label for the viewer's own wealth through the handler. It then runs
 * LoadDarenInfoAsyncHandle, whose callbacks refill the card, set myWealth and stop that animation.
 * The handler is the single place where the plus and minus buttons change currentWealthGiven:
 * touch listeners post one step, then schedule repeating steps that are removed on release. Giving
 * runs GiveWealth, guarded by the giving flag, and replaces myWealth with the balance the server
 * returns.
 */
package com.caldara.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.MorePicturesActivity;
import com.caldara.activity.MutualFriendsActivity;
import com.caldara.activity.UserHomePage2;
import com.caldara.activity.widget.CircleImageView;
import com.caldara.bean.DarenBean;
import com.caldara.bean.MutualFriendsBean;
import com.caldara.db.ISUser;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.FollowerUtil;
import com.caldara.util.LoadDarenInfoAsyncHandle;
import com.caldara.util.MyTextWatcher;
import com.caldara.util.UserClickSpan;
import com.caldara.util.UserInfoManager;
import com.caldara.web.IsSyncApi;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FansDarenDialog extends Dialog {
	
	/**
	 * Message codes for the handler: single steps, repeating steps while a button is held, and the
	 * loading animation tick.
	 */
	private final static int ADD_WEALTH = 0;
	private final static int MINUS_WEALTH = 1;
	private final static int MULTI_ADD_WEALTH = 2;
	private final static int MULTI_MINUS_WEALTH = 3;
	private final static int GET_WEALTH =6;
	
	/**
	 * At most this many mutual friend names are listed inline; the full count is still appended
	 * after them.
	 */
	private final static int MAX_FRIENDS_SHOW = 5;
	
	private RelativeLayout darenDialogBackground;
	private CircleImageView darenHeadImg;
	private TextView darenName;
	private TextView darenCollege;
	private TextView totalFans;
	private TextView todayFans;
	private TextView darenRanking;
	private TextView tvMyWealth;
	private TextView latestState;
	private TextView wealthMinus;
	private TextView wealthGiven;
	private TextView wealthAdd;
	private TextView giveWealth;
	private TextView tvFollowState;
	private TextView mutualFriends;
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private LinearLayout followDaren;
	private LinearLayout darenHomepage;
	private LinearLayout darenPictures;
	private LinearLayout llLatestState;
	private LinearLayout llRecentPictures;
	private LinearLayout llContent;
	private LinearLayout llShowTail;
	private View viewHead;
	private View viewTail;
	private TextView tvIsMe;
	
	private FollowerUtil.FollowerListener followerListener;
	
	/**
	 * The signed-in user; iniData compares its uid with the bean's uid to tell whether the card
	 * shows the viewer's own profile.
	 */
	private ISUser gUser = UserInfoManager.getUserInfoInstance();
	
	
	private Context mContext;
	private DarenBean daren;
	/**
	 * Amount to give, starting at 5; the text watcher on wealthGiven turns any value of zero or
	 * below, or any unparsable text, into 1.
	 */
	private int currentWealthGiven = 5;
	/**
	 * Viewer's balance; it stays 0 until onGetMyWealth or a successful give sets it, and the give
	 * button refuses amounts above it.
	 */
	private int myWealth = 0;
	/**
	 * Frames of the loading label, shown in turn by GET_WEALTH ticks.
	 */
	private String[] myWealthStatus = {"获取中.","获取中..","获取中..."};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		// Step multiplier for a held button; each repeat adds 2*counter, so holding add from 5
		// gives 7, 11, 17, 25. Single-step messages reset it to 1 on every new press.
		private int counter = 1;
		// Index of the loading frame currently shown.
		private int counterWealth = 0;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_WEALTH:
				counter = 1;
				wealthGiven.setText(String.valueOf(++currentWealthGiven));
				break;
            case MINUS_WEALTH:
            	counter = 1;
    			wealthGiven.setText(String.valueOf(--currentWealthGiven));
				break;
            // Repeats every 200 ms until the touch listener removes pending MULTI_ADD_WEALTH
            // messages on release; the only upper check is the comparison with myWealth when
            // giving.
            case MULTI_ADD_WEALTH:
            	currentWealthGiven += 2*counter;
            	counter ++;
				wealthGiven.setText(String.valueOf(currentWealthGiven));
            	handler.sendEmptyMessageDelayed(MULTI_ADD_WEALTH, 200);
				break;
            case MULTI_MINUS_WEALTH:
            	// Stops rescheduling once the amount is 1: from 4 with counter 2 the result is 0,
            	// clamped to 1, and the next message finds 1 and ends the loop.
            	if(currentWealthGiven>1){
            		currentWealthGiven -= 2*counter;
	            	if(currentWealthGiven<=1)
	            		currentWealthGiven=1;
	            	counter ++;
					wealthGiven.setText(String.valueOf(currentWealthGiven));
	            	handler.sendEmptyMessageDelayed(MULTI_MINUS_WEALTH, 200);
            	}
				break;
            // Loading indicator for my wealth. It cycles the three status strings every 300 ms
            // until the balance arrives or loading fails and removeMessages(GET_WEALTH) stops it.
            case GET_WEALTH:
            		if(++counterWealth>=myWealthStatus.length)
            			counterWealth = 0;
            		tvMyWealth.setText(myWealthStatus[counterWealth]);
            		handler.sendEmptyMessageDelayed(GET_WEALTH, 300);
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * setContentView must run before initDialog, whose findViewById calls need the inflated
	 * layout, and initDialog must run before iniData touches the views.
	 */
	public FansDarenDialog(Context context, DarenBean daren) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		mContext = context;
		this.daren = daren;
		setContentView(R.layout.fans_daren_dialog);
		initDialog();
		initListener();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		if(daren!=null){
			iniData(false);
			// onSuccess refills the card with iniData(true), which also stops the animation and
			// shows the ranking; onFailure stops the animation too and shows myWealth, still 0 if
			// no balance arrived.
			new LoadDarenInfoAsyncHandle(mContext, daren, new LoadDarenInfoAsyncHandle.DataReceivedListener() {
				
				@Override
				public void onSuccess() {
					iniData(true);
				}

				@Override
				public void onGetMyWealth(int wealth) {
					myWealth = wealth;
					handler.removeMessages(GET_WEALTH);
					tvMyWealth.setText(String.valueOf(myWealth));
				}

				@Override
				public void onFailure(int errorCode) {
					handler.removeMessages(GET_WEALTH);
					tvMyWealth.setText(String.valueOf(myWealth));
					Common.tip(mContext, ErrorCode.GetErrorMsg(errorCode));
				}

			}).execute();
		}
	}


	private void initDialog(){
		darenHeadImg = (CircleImageView) findViewById(R.id.daren_headimg);
		darenName = (TextView) findViewById(R.id.daren_name);
		darenCollege = (TextView) findViewById(R.id.daren_college);
		totalFans = (TextView) findViewById(R.id.total_fans);
		todayFans = (TextView) findViewById(R.id.today_fans);
		darenRanking = (TextView) findViewById(R.id.daren_ranking);
		tvMyWealth = (TextView) findViewById(R.id.my_wealth);
		latestState = (TextView) findViewById(R.id.latest_state);
		wealthMinus = (TextView) findViewById(R.id.wealth_minus);
		wealthGiven = (TextView) findViewById(R.id.wealth_given);
		wealthAdd = (TextView) findViewById(R.id.wealth_add);
		giveWealth = (TextView) findViewById(R.id.give_wealth);
		tvFollowState = (TextView) findViewById(R.id.tv_follow_state);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		mutualFriends = (TextView) findViewById(R.id.mutual_friends);
		followDaren = (LinearLayout) findViewById(R.id.follow_daren);
		darenHomepage = (LinearLayout) findViewById(R.id.daren_homepage);
		darenPictures = (LinearLayout) findViewById(R.id.daren_pictures);
		llLatestState = (LinearLayout) findViewById(R.id.ll_latest_state);
		llRecentPictures = (LinearLayout) findViewById(R.id.ll_recent_pictures);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		darenDialogBackground = (RelativeLayout) findViewById(R.id.daren_dialog_background);
		viewHead = findViewById(R.id.view_head);
		viewTail = findViewById(R.id.view_tail);
		tvIsMe = (TextView) findViewById(R.id.tv_is_me);
		llShowTail = (LinearLayout) findViewById(R.id.ll_show_tail);
		
		// Ranking stays hidden until iniData(true) has a percent to show.
		darenRanking.setVisibility(View.INVISIBLE);
		wealthGiven.setText(String.valueOf(currentWealthGiven));
		// Moves the cursor to the end of the amount so typed digits append to it.
		Editable ea = wealthGiven.getEditableText();
		Selection.setSelection(ea,ea.length());
		calculateDialogHeight();
	}
	
	
	/**
	 * Measures content, head and tail with unspecified specs and sets their sum as the background
	 * height. It is rerun after each fill because views switched to GONE change the measured
	 * content height.
	 */
	private void calculateDialogHeight(){
		llContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 卡片内容高度
		int contentheight = llContent.getMeasuredHeight();
		
		viewHead.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 卡片头部高度
		int viewHeadHeight = viewHead.getMeasuredHeight();
		
		viewTail.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 卡片尾部高度
		int viewTailHeight = viewTail.getMeasuredHeight();
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) darenDialogBackground.getLayoutParams();
		lp.height = contentheight+viewHeadHeight+viewTailHeight;
		darenDialogBackground.setLayoutParams(lp);	
	}
	

	private void iniData(boolean update){
		// On the viewer's own card the tail with follow and give controls is hidden and tvIsMe is
		// shown instead.
		if(gUser.uid == daren.getDarenUid()){
			llShowTail.setVisibility(View.GONE);
			tvIsMe.setVisibility(View.VISIBLE);
		}else{
			//计算共同好友
			if(daren.getMutualFriendsList()!=null && daren.getMutualFriendsList().size()>0){
				mutualFriends.setText("与TA之缘: 我们有");
				int totalFriends = daren.getMutualFriendsList().size();
				// With 7 friends, names 0 to 4 are shown with a comma after the first four, then
				// the extra marker, then the count 7; with 3 friends only the first two get a
				// comma and no marker is added.
				for (int i = 0; i < totalFriends && i < MAX_FRIENDS_SHOW; i++) {
					MutualFriendsBean friend = daren.getMutualFriendsList().get(i);
					SpannableString ss = new SpannableString(friend.getName());
					ss.setSpan(new UserClickSpan(mContext, friend.getUid(), mContext.getResources().getColor(R.color.orange)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					mutualFriends.append(ss);
					if(i < totalFriends-1 && i < MAX_FRIENDS_SHOW-1){
						mutualFriends.append(", ");
					}
				}
				if(totalFriends>MAX_FRIENDS_SHOW){
					mutualFriends.append("等");
				}
				mutualFriends.append(totalFriends+"位好友");
				mutualFriends.setVisibility(View.VISIBLE);
			}else{
				mutualFriends.setVisibility(View.GONE);
			}
			if(daren.getRelationShip()==1){
				tvFollowState.setText("已关注");
			}else{
				tvFollowState.setText("关注");
			}
			llShowTail.setVisibility(View.VISIBLE);
			tvIsMe.setVisibility(View.GONE);
		}
		
		MyApplication.finalbitmap.display(darenHeadImg, daren.getDarenHeadimg());
		darenName.setText(daren.getDarenName());
		darenCollege.setText(daren.getDarenCollegeName());
		totalFans.setText(String.valueOf(daren.getTotalFans()));
		todayFans.setText(String.valueOf(daren.getTodayFans()));
		
		// Picks one of four contents: pictures if any, else the latest state, else getFom, else a
		// fixed text. image1 is always shown when the list is non-empty; image2 and image3 only
		// when enough entries exist.
		if(daren.getImageList()!=null && daren.getImageList().size()>0){
			llLatestState.setVisibility(View.GONE);
			llRecentPictures.setVisibility(View.VISIBLE);
			MyApplication.finalbitmap.display(image1, daren.getImageList().get(0));
			if(daren.getImageList().size()>1){
				image2.setVisibility(View.VISIBLE);
				MyApplication.finalbitmap.display(image2, daren.getImageList().get(1));
			}else{
				image2.setVisibility(View.GONE);
			}
			if(daren.getImageList().size()>2){
				image3.setVisibility(View.VISIBLE);
				MyApplication.finalbitmap.display(image3, daren.getImageList().get(2));
			}else{
				image3.setVisibility(View.GONE);
			}
		}else if(!TextUtils.isEmpty(daren.getDarenLatestState())){
			latestState.setText(daren.getDarenLatestState());
			llLatestState.setVisibility(View.VISIBLE);
			llRecentPictures.setVisibility(View.GONE);
		}else if(!TextUtils.isEmpty(daren.getFom())){
			latestState.setText(daren.getFom());
			llLatestState.setVisibility(View.VISIBLE);
			llRecentPictures.setVisibility(View.GONE);
		}else{
			latestState.setText("该用户今天暂无更新");
			llLatestState.setVisibility(View.VISIBLE);
			llRecentPictures.setVisibility(View.GONE);
		}
		
		// The first fill starts the loading animation; an update stops it, shows myWealth and
		// builds the ranking line with the percent in green.
		if(!update)
			handler.sendEmptyMessage(GET_WEALTH);
		else{
			handler.removeMessages(GET_WEALTH);
			tvMyWealth.setText(String.valueOf(myWealth));
			darenRanking.setText("超越了 ");
			SpannableString ss = new SpannableString(daren.getPercent()+"%");
			ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.green1)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			darenRanking.append(ss);
			darenRanking.append(" 的小伙伴");
			darenRanking.setVisibility(View.VISIBLE);
		}
		calculateDialogHeight();
	}
	
	
	/**
	 * Each touch listener returns true so it keeps receiving the gesture and sees the ACTION_UP
	 * that ends the repeat.
	 */
	private void initListener(){
		wealthMinus.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handler.sendEmptyMessage(MINUS_WEALTH);
					// The 500 ms delay separates a tap from a hold: releasing earlier removes the
					// pending repeat, leaving only the single step.
					handler.sendEmptyMessageDelayed(MULTI_MINUS_WEALTH, 500);
					break;
				case MotionEvent.ACTION_UP:
					handler.removeMessages(MULTI_MINUS_WEALTH);
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		wealthAdd.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handler.sendEmptyMessage(ADD_WEALTH);
					handler.sendEmptyMessageDelayed(MULTI_ADD_WEALTH, 500);
					break;
				case MotionEvent.ACTION_UP:
					handler.removeMessages(MULTI_ADD_WEALTH);
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		// Parses the typed amount; empty or non-numeric text parses to 0 and is reset to 1. The
		// setText("1") call fires this watcher again, which then parses 1 and stops.
		wealthGiven.addTextChangedListener(new MyTextWatcher() {
			
			@Override
			public void afterTextChanged(Editable editable) {
				try {
					Editable ea = wealthGiven.getEditableText();
					String text = ea.toString();
					int n=0;
					try{
						n = Integer.parseInt(text);
					}catch(Exception e){
						
					}
					if(n<=0){
						currentWealthGiven = 1;
						wealthGiven.setText("1");
					}else{
						currentWealthGiven = n;
					}
					// Keeps the cursor at the end after every change, including the reset to 1.
					if(text.length()>0){
						Selection.setSelection(ea,ea.length());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Checks run in order: a give already in flight, a non-positive amount, then an amount
		// above myWealth; only when all pass does the task start.
		giveWealth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// giving is set here before the task starts and cleared in handleData or
				// errorFinally. Taps while a give is in flight only show the thanks tip.
				if(giving){
					Common.tip(mContext, "谢客官...");
				}
				else if(currentWealthGiven<=0){
					Common.tip(mContext, "客官您多给点呗...");
				}
				else if(currentWealthGiven>myWealth){
					Common.tip(mContext, "客官您今日银两没带够！");
				}
				else{
					giving = true;
					new GiveWealth().init(null).execute();
				}
			}
		});
		
		mutualFriends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MutualFriendsActivity.class);
				// The list is passed as a Serializable extra, so the receiving activity reads it
				// back by casting.
				intent.putExtra("mutualFriendsList", (Serializable)daren.getMutualFriendsList());
				intent.putExtra("uid", daren.getDarenUid());
				intent.putExtra("name", daren.getDarenName());
				mContext.startActivity(intent);
			}
		});
		
		followDaren.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button stays disabled until a follow callback or the already-following
				// branch enables it again; the listener is created once and reused for later taps.
				followDaren.setEnabled(false);
				if(daren.getRelationShip()!=1){
					if(followerListener==null){
						followerListener = new FollowerUtil.FollowerListener() {
							
							@Override
							public void onSuccess(int relation) {
								tvFollowState.setText("已关注");
								daren.setRelationShip(1);
								// A positive relation shows an extra tip after following succeeds.
								if(relation>0){
									Common.tip(mContext, "你们已经成为好友");
								}
								followDaren.setEnabled(true);
							}
							
							@Override
							public void onFailed(int errorCode,String errorMessage) {
								followDaren.setEnabled(true);
								Common.tip(mContext, errorMessage);
							}
						};
					}
					FollowerUtil.getInstance().addFollower(daren.getDarenUid(), followerListener);
				}else{
					Common.tip(mContext, "你已经关注了TA");
					followDaren.setEnabled(true);
				}
			}
		});
		
		darenHomepage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is disabled and enabled again within the same click, around starting
				// the homepage activity.
				darenHomepage.setEnabled(false);
				if(daren!=null){
					try {
						Intent intent = new Intent(mContext, UserHomePage2.class);
						intent.putExtra("uid", daren.getDarenUid());
						intent.putExtra("name", daren.getDarenName());
						intent.putExtra("age", daren.getDarenAge());
						intent.putExtra("sex", daren.getDarenSex());
						intent.putExtra("headimg", daren.getDarenHeadimg());
						intent.putExtra("college", daren.getDarenCollegeName());
						mContext.startActivity(intent);
					} catch (Exception e) {
						
					}
				}
				darenHomepage.setEnabled(true);
			}
		});
		
		darenPictures.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				darenPictures.setEnabled(false);
				if(daren!=null){
					Intent intent =new Intent(mContext, MorePicturesActivity.class);
					intent.putExtra("IMAGE_OWNER", daren.getDarenUid());
					mContext.startActivity(intent);
				}
				darenPictures.setEnabled(true);
			}
		});
		
		// Opens the same pictures screen as darenPictures for the bean's uid.
		llRecentPictures.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				darenPictures.setEnabled(false);
				if(daren!=null){
					Intent intent =new Intent(mContext, MorePicturesActivity.class);
					intent.putExtra("IMAGE_OWNER", daren.getDarenUid());
					mContext.startActivity(intent);
				}
				darenPictures.setEnabled(true);
			}
		});
	}
	
	/**
	 * Shared between the give button and GiveWealth; true from the tap until handleData or
	 * errorFinally clears it.
	 */
	private boolean giving = false;
	/**
	 * Sends one give request and updates the balance from the reply; handleData handles a parsed
	 * reply and errorFinally handles a failed request, and both clear giving.
	 */
	private class GiveWealth extends AsyncHandle{

		@Override
		protected void errorFinally(Map<String, Object> params) {
			Common.tip(mContext, "打赏失败");
			giving = false;
		}


		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			try {
				int retCode = json.getInt("code");
				if (retCode == ErrorCode.ERROR_SUCCESS){
					myWealth = json.getJSONObject("data").getInt("wealth");
					tvMyWealth.setText(String.valueOf(myWealth));
					Common.tip(mContext, "谢客官...");
				}else{
					Common.tip(mContext, ErrorCode.GetErrorMsg(retCode));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Common.tip(mContext, "打赏失败");
			}
			giving = false;
		}


		@Override
		protected String runTask(Map<String, Object> parameters)
				throws Exception {
			// currentWealthGiven is read when runTask runs, so the amount sent is the value at
			// that moment, not at the tap.
			giving = true;
			return IsSyncApi.giveWealth(daren.getDarenUid(), currentWealthGiven);
		}
		
	}
}
