/*
 * Shows a full-screen profile card for one DarenBean and lets the current user tip it wealth,
 * follow it, or open related screens. The constructor finds the views and wires the listeners. It
 * then renders the bean with iniData(false) and starts LoadDarenInfoAsyncHandle, whose onSuccess
 * renders again with iniData(true) and whose onGetMyWealth and onFailure fill in the user's own
 * wealth. The shared handler drives both the placeholder animation in tvMyWealth and the
 * press-and-hold stepping of the tip amount, all through currentWealthGiven. GiveWealth sends that
 * amount, guarded by the giving flag, and calculateDialogHeight resizes the background after each
 * render.
 */
package com.caldara.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.caldara.activity.ActivityNewNothing;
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

public class ActiveDarenDialog extends Dialog{
	private DarenBean daren;
	private Context mContext;
	private CircleImageView darenHeadImg;
	private TextView darenName;
	private TextView darenCollege;
	private TextView darenWealth;
	private TextView darenRanking;
	private TextView latestState, tvMyWealth;
	private TextView wealthMinus, wealthAdd, wealthGiven;
	private TextView giveWealth, tvIsMe, tvFollowState;
	private TextView mutualFriends;
	private LinearLayout darenHomepage;
	private LinearLayout darenPictures;
	private LinearLayout llLatestState;//最新状态容器
	private LinearLayout llRecentPictures;//最近图片容器
	private LinearLayout llContent;
	private LinearLayout followDaren;
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private RelativeLayout darenDialogBackground;
	private View viewHead, viewTail;
	private LinearLayout llShowTail;
	private TextView showMore;
	/**
	 * Compared by uid in iniData to decide whether the card shows the user's own profile.
	 */
	private ISUser gUser = UserInfoManager.getUserInfoInstance();
	
	private FollowerUtil.FollowerListener followerListener;
	
	/**
	 * Tip amount mirrored in wealthGiven; every text change goes through the text watcher, which
	 * keeps it at 1 or more, and the tip button checks it against myWealth.
	 */
	private int currentWealthGiven = 5;
	/**
	 * The user's own wealth, 0 until onGetMyWealth or a successful tip sets it, so before it
	 * arrives any tip of 1 or more is refused as exceeding it.
	 */
	private int myWealth = 0;
	
	/**
	 * Placeholder frames shown in tvMyWealth while the user's wealth is being fetched.
	 */
	private String[] myWealthStatus = new String[] {"获取中.", "获取中..", "获取中..."};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Step multiplier for the hold-to-repeat messages; the single-step message sent on each
		// ACTION_DOWN resets it to 1, so every hold starts with a step of 2.
		private int counter = 1;
		private int counterWealth = 0;
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ADD_WEALTH:
				counter = 1;
				wealthGiven.setText(String.valueOf(++currentWealthGiven));
				break;
			case MINUS_WEALTH:
				counter = 1;
				// A tap at 1 takes the amount to 0; the text watcher then rewrites the field to 1.
				wealthGiven.setText(String.valueOf(--currentWealthGiven));
				break;
			case MULTI_ADD_WEALTH:
				// Steps grow by 2 on each tick: after a tap from 5 to 6, holding gives 8, 12, 18,
				// 26 at 200 ms intervals until ACTION_UP removes the message.
				currentWealthGiven += counter * 2;
				counter++;
				wealthGiven.setText(String.valueOf(currentWealthGiven));
				handler.sendEmptyMessageDelayed(MULTI_ADD_WEALTH, 200);
				break;
			case MULTI_MINUS_WEALTH:
				// The repeat clamps at 1 and then stops rescheduling itself; e.g. after a tap from
				// 9 to 8, holding gives 6, 2, then 1, and the next tick finds 1 and ends.
				if (currentWealthGiven > 1) {
					currentWealthGiven -= counter * 2;
					if (currentWealthGiven <= 1) {
						currentWealthGiven = 1;
					}
					counter++;
					wealthGiven.setText(String.valueOf(currentWealthGiven));
					handler.sendEmptyMessageDelayed(MULTI_MINUS_WEALTH, 200);
				}
				break;
			case GET_WEALTH:
				// Cycles through the three dot strings every 300 ms until onGetMyWealth, onFailure
				// or iniData(true) removes GET_WEALTH.
				if (++counterWealth >= myWealthStatus.length) {
					counterWealth = 0;
				}
				tvMyWealth.setText(myWealthStatus[counterWealth]);
				handler.sendEmptyMessageDelayed(GET_WEALTH, 300);
				break;
			}
			
		};
	};
	
	private boolean giving = false;
	
	/**
	 * Sends currentWealthGiven to the daren; runTask performs the request, and both handleData and
	 * errorFinally clear giving so the tip button accepts a new tap.
	 */
	private class GiveWealth extends AsyncHandle {
		@Override
		protected void errorFinally(Map<String, Object> parameters) {
			Common.tip(mContext, "打赏失败");
		    giving = false;
		}
	
		@Override
		protected void handleData(JSONObject result, Map<String, Object> parameters) throws JSONException {
			try {
				int code = result.getInt("code");
				if (code == ErrorCode.ERROR_SUCCESS) {
					// The server's wealth value replaces myWealth, so the next tip is checked
					// against the balance left after this one.
					myWealth = result.getJSONObject("data").getInt("wealth");
					tvMyWealth.setText(String.valueOf(myWealth));
					Common.tip(mContext, "谢客官...");
				} else {
				    Common.tip(mContext, ErrorCode.GetErrorMsg(code));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Common.tip(mContext, "打赏失败");
			}
			
			giving = false;
		}
		
		@Override
		protected String runTask(Map<String, Object> parameters) throws Exception {
			// Already set on click, before the task starts, so a second tap is refused.
			giving = true;
			return IsSyncApi.giveWealth(daren.getDarenUid(), currentWealthGiven);
		}
	}
	
	/**
	 * How many mutual friend names iniData spells out before appending the overflow marker.
	 */
	private static final int MAX_FRIENDS_SHOW = 5;
	
	private static final int ADD_WEALTH = 0;
	private static final int MINUS_WEALTH = 1;
	private static final int MULTI_ADD_WEALTH = 2;
	private static final int MULTI_MINUS_WEALTH = 3;
	private static final int GET_WEALTH = 6;
	
	public ActiveDarenDialog(Context context, DarenBean daren) {
		super(context,  R.style.Theme_Light_FullScreenDialogAct);
		this.mContext = context;
		this.daren = daren;
		setContentView(R.layout.active_daren_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		initDialog();
		initListener();
		
		// With no bean nothing is rendered or fetched, and show() dismisses the dialog instead.
		if (daren == null) {
			return;
		}
		
		// First render from the bean as passed in; update=false also starts the wealth placeholder
		// animation.
		iniData(false);
		
		// Loads the full profile; onSuccess re-renders from the same bean, so the handle is
		// expected to fill that bean in place.
		new LoadDarenInfoAsyncHandle(mContext, daren, new LoadDarenInfoAsyncHandle.DataReceivedListener() {
			@Override
			public void onSuccess() {
				iniData(true);
			}
			@Override
			public void onGetMyWealth(int wealth) {
				myWealth = wealth;
				// The placeholder is stopped before the real value is written, otherwise its next
				// tick would overwrite it.
				handler.removeMessages(GET_WEALTH);
				tvMyWealth.setText(String.valueOf(myWealth));
			}
			@Override
			public void onFailure(int errorCode) {
				// Shows the current myWealth (0 unless already set) so the placeholder does not
				// keep cycling after a failed load.
				handler.removeMessages(GET_WEALTH);
				tvMyWealth.setText(String.valueOf(myWealth));
				Common.tip(mContext, ErrorCode.GetErrorMsg(errorCode));
			}
		}).execute();
		
		
	}
	
	@Override
	public void show() {
		if (daren != null) {
			super.show();
		} else {
		    dismiss();
		}
	}
	
	private void initDialog() {
		darenHeadImg = (CircleImageView) findViewById(R.id.daren_headimg);
		darenName = (TextView) findViewById(R.id.daren_name);
		darenCollege = (TextView) findViewById(R.id.daren_college);
		darenWealth = (TextView) findViewById(R.id.daren_wealth);
		darenRanking = (TextView) findViewById(R.id.daren_ranking);
		latestState = (TextView) findViewById(R.id.latest_state);
		tvMyWealth = (TextView) findViewById(R.id.my_wealth);
		wealthMinus = (TextView) findViewById(R.id.wealth_minus);
		wealthGiven = (TextView) findViewById(R.id.wealth_given);
		wealthAdd = (TextView) findViewById(R.id.wealth_add);
		giveWealth = (TextView) findViewById(R.id.give_wealth);
		tvIsMe = (TextView) findViewById(R.id.tv_is_me);
		tvFollowState = (TextView) findViewById(R.id.tv_follow_state);
		mutualFriends = (TextView) findViewById(R.id.mutual_friends);
		followDaren = (LinearLayout) findViewById(R.id.follow_daren);
		darenHomepage = (LinearLayout) findViewById(R.id.daren_homepage);
		darenPictures = (LinearLayout) findViewById(R.id.daren_pictures);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		llLatestState = (LinearLayout) findViewById(R.id.ll_latest_state);
		llRecentPictures = (LinearLayout) findViewById(R.id.ll_recent_pictures);
		llShowTail = (LinearLayout) findViewById(R.id.ll_show_tail);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		darenDialogBackground = (RelativeLayout) findViewById(R.id.daren_dialog_background);
		viewHead = findViewById(R.id.view_head);
		viewTail = findViewById(R.id.view_tail);
		showMore = (TextView) findViewById(R.id.show_more);
		
		// Hidden until iniData(true) has the percent; INVISIBLE keeps its space, so heights
		// measured before then already include the ranking row.
		darenRanking.setVisibility(View.INVISIBLE);
		wealthGiven.setText(String.valueOf(currentWealthGiven));
		// Moves the cursor to the end of the amount; getEditableText returns an Editable only when
		// the view holds editable text, so wealth_given has to be an editable field.
		Editable ea = wealthGiven.getEditableText();
        Selection.setSelection(ea, ea.length());
        
        calculateDialogHeight();
	}
	
	private void calculateDialogHeight() {
		// Measures content, head and tail with UNSPECIFIED specs, i.e. at their natural size
		// without a parent limit, and sets the background height to their sum; e.g. 300 + 40 + 60
		// px gives 400 px.
		llContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int contentheight = llContent.getMeasuredHeight();
		viewHead.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int viewHeadHeight = viewHead.getMeasuredHeight();
		viewTail.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int viewTailHeight = viewTail.getMeasuredHeight();
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) darenDialogBackground.getLayoutParams();
		lp.height = contentheight + viewHeadHeight + viewTailHeight;
		darenDialogBackground.setLayoutParams(lp);
	}
	
	/**
	 * Renders the bean; update=false is the pass before the full load, update=true the pass after
	 * it, which also shows the user's wealth and the ranking.
	 */
	private void iniData(boolean update) {
		// Own profile: the tail with the follow and tip controls is hidden and the is-me label
		// shown.
		if(gUser.uid == daren.getDarenUid()){
			llShowTail.setVisibility(View.GONE);
			tvIsMe.setVisibility(View.VISIBLE);
		}else{
			if (daren.getMutualFriendsList() != null && daren.getMutualFriendsList().size() > 0) {
				// setText before the appends resets the line, so the second render does not repeat
				// the names.
				mutualFriends.setText("与TA之缘: 我们有");
				
				int totalFriends = daren.getMutualFriendsList().size();
				// Each name gets a UserClickSpan for its uid; with 7 friends names 0 to 4 are
				// joined by commas, then the overflow marker and 7 are appended, while with 3
				// friends all three are joined and no marker is added.
				for (int i = 0; i < totalFriends && i < MAX_FRIENDS_SHOW; i++) {
					MutualFriendsBean friend = daren.getMutualFriendsList().get(i);
					SpannableString ss = new SpannableString(friend.getName());
					ss.setSpan(new UserClickSpan(mContext, friend.getUid(), mContext.getResources().getColor(R.color.orange)), 
						0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mutualFriends.append(ss);
					
					// No separator after the last name shown, whether that is the last friend or
					// the fifth.
					if (i < totalFriends - 1 && i < MAX_FRIENDS_SHOW - 1) {
						mutualFriends.append(", ");
					}
				}
				if (totalFriends > MAX_FRIENDS_SHOW) {
					mutualFriends.append("等");
				}
				mutualFriends.append(totalFriends + "位好友");
				
				mutualFriends.setVisibility(View.VISIBLE);
			} else {
				mutualFriends.setVisibility(View.GONE);
			}
			
			// Relationship 1 means already followed, the same value the follow click checks and
			// sets.
			if(daren.getRelationShip() == 1){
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
		darenWealth.setText(String.valueOf(daren.getDarenWealth()));
		
		// Preview priority: latest state text, else up to three recent images, else the getFom
		// text, else a fixed no-update message; exactly one of the two containers is left visible.
		if (!TextUtils.isEmpty(daren.getDarenLatestState())) {
			latestState.setText(daren.getDarenLatestState());
			llLatestState.setVisibility(View.VISIBLE);
			llRecentPictures.setVisibility(View.GONE);
		} else if (daren.getImageList() != null && daren.getImageList().size() > 0) {
			llLatestState.setVisibility(View.GONE);
			llRecentPictures.setVisibility(View.VISIBLE);
			
			// The first image is always shown when the list is non-empty; the second and third
			// views are hidden when the list is shorter.
			MyApplication.finalbitmap.display(image1, daren.getImageList().get(0));
			if (daren.getImageList().size() > 1) {
				image2.setVisibility(View.VISIBLE);
				MyApplication.finalbitmap.display(image2, daren.getImageList().get(1));
			} else {
				image2.setVisibility(View.GONE);
			}
			
			if (daren.getImageList().size() > 2) {
				image3.setVisibility(View.VISIBLE);
				MyApplication.finalbitmap.display(image3, daren.getImageList().get(2));
			} else {
				image3.setVisibility(View.GONE);
			}
		} else if (!TextUtils.isEmpty(daren.getFom())) {
			latestState.setText(daren.getFom());
			llLatestState.setVisibility(View.VISIBLE);
			llRecentPictures.setVisibility(View.GONE);
		} else {
			latestState.setText("该用户今天暂无更新");
			llLatestState.setVisibility(View.VISIBLE);
			llRecentPictures.setVisibility(View.GONE);
		}
		
		if (!update) {
			// Starts the placeholder at once; the handler then reschedules it every 300 ms.
			handler.sendEmptyMessage(GET_WEALTH);
		} else {
			handler.removeMessages(GET_WEALTH);
            tvMyWealth.setText(String.valueOf(myWealth));
            
			darenRanking.setText("超越了 ");
			// E.g. a percent of 42 becomes "42%" coloured green1 between the two fixed text parts.
			SpannableString ss = new SpannableString(daren.getPercent() + "%");
			ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.green1)), 
					0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			darenRanking.append(ss);
			darenRanking.append(" 的小伙伴");
			darenRanking.setVisibility(View.VISIBLE);
		}
		
		// Measured again after each render because shown rows and text lengths change the content
		// height.
		calculateDialogHeight();
	}
	
	private void initListener() {
		showMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, ActivityNewNothing.class);
				intent.putExtra("uid", daren.getDarenUid());
				intent.putExtra("name", daren.getDarenName());
				mContext.startActivity(intent);
			}
		});
		
		// ACTION_DOWN steps once immediately and schedules the repeat after 500 ms; ACTION_UP
		// removes it, so a press shorter than 500 ms changes the amount by exactly one. Returning
		// true keeps the whole gesture here.
		wealthMinus.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
			    case MotionEvent.ACTION_DOWN:
			    	handler.sendEmptyMessage(MINUS_WEALTH);
			    	handler.sendEmptyMessageDelayed(MULTI_MINUS_WEALTH, 500);
	                break;
			    case MotionEvent.ACTION_UP:
			    	handler.removeMessages(MULTI_MINUS_WEALTH);
			    	break;
				}
				return true;
			}
		});
		
		// Same press-and-hold scheme as the minus control, upward and without a cap.
		wealthAdd.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handler.sendEmptyMessage(ADD_WEALTH);
					handler.sendEmptyMessageDelayed(MULTI_ADD_WEALTH, 500);
					break;
				case MotionEvent.ACTION_UP:
					handler.removeMessages(MULTI_ADD_WEALTH);
					break;
				}
				return true;
			}
		});
		
		// Every setText on wealthGiven, including the handler's, passes through here and sets
		// currentWealthGiven from the text; empty, non-numeric or non-positive text becomes 1.
		// Writing "1" runs this watcher once more, which then takes the else branch.
		wealthGiven.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				try {
					Editable ea = wealthGiven.getEditableText();
                    String text = ea.toString();
                    int n = 0;
                    try {
                    	n = Integer.parseInt(text);
                    } catch (Exception e) {

                    }
                    if (n <= 0) {
                        currentWealthGiven = 1;
                        wealthGiven.setText("1");
                    } else {
                        currentWealthGiven = n;
                    }
                    
					if (text.length() > 0) {
						// Keeps the cursor after the last digit when the text was replaced.
						Selection.setSelection(ea, ea.length());
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		mutualFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, MutualFriendsActivity.class);
				// The cast needs the list's runtime type to be Serializable for the extra to be
				// stored.
				intent.putExtra("mutualFriendsList", (Serializable)daren.getMutualFriendsList());
				intent.putExtra("uid", daren.getDarenUid());
				intent.putExtra("name", daren.getDarenName());
				mContext.startActivity(intent);
			}
		});
		
		giveWealth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks in order: a tip already running, an amount below 1, then an amount above
				// myWealth; e.g. with myWealth 10 an amount of 12 is refused.
				if(giving){
					Common.tip(mContext, "谢客官...");
				}else if(currentWealthGiven <= 0){
					Common.tip(mContext, "客官您多给点呗...");
				}else if(currentWealthGiven > myWealth){
					Common.tip(mContext, "客官您今日银两没带够！");
				}else{
					giving = true;
					new GiveWealth().init(null).execute();
				}
			}
		});
		
		followDaren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled until the follow request reports back; each branch enables it again.
				followDaren.setEnabled(false);
				if (daren.getRelationShip() != 1) {
					// Created on the first follow tap and reused for later ones.
					if (followerListener == null) {
						followerListener = new FollowerUtil.FollowerListener() {
							@Override
							public void onSuccess(int relation) {
								tvFollowState.setText("已关注");
								daren.setRelationShip(1);
								// A positive relation from the follow call adds the became-friends
								// tip.
								if (relation > 0) {
									Common.tip(mContext, "你们已经成为好友");
								}
								followDaren.setEnabled(true);
							}
							@Override
							public void onFailed(int errorCode, String errorMessage) {
								followDaren.setEnabled(true);
								Common.tip(mContext, errorMessage);
							}
						};
					}
					FollowerUtil.getInstance().addFollower(daren.getDarenUid(), followerListener);
				} else {
					Common.tip(mContext, "你已经关注了TA");
					followDaren.setEnabled(true);
				}
			}
		});
		
		darenHomepage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception from starting the activity is swallowed, and the view is enabled
				// again in either case.
				darenHomepage.setEnabled(false);
				if (daren != null) {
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
				if (daren != null) {
					Intent intent = new Intent(mContext, MorePicturesActivity.class);
					// The daren's uid is passed under the IMAGE_OWNER key.
					intent.putExtra("IMAGE_OWNER", daren.getDarenUid());
					mContext.startActivity(intent);
				}
				darenPictures.setEnabled(true);
			}
		});
	}
}
