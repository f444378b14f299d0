/*
 * Full-screen dialog for one DarenBean that shows the user's profile, gift totals, recent gifts
 * and mutual friends, and lets the viewer follow them, open their pages or give them wealth. The
 * constructor binds views and listeners, then renders the bean with iniData(false), which starts a
 * loading animation on the wealth label. LoadDarenInfoAsyncHandle then fetches details and the
 * viewer's wealth, and its callbacks stop the animation and call iniData(true). One Handler drives
 * both that animation and the press-and-hold amount stepper. The giving flag blocks new give
 * requests while one is pending.
 */
package com.caldara.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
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
import com.caldara.bean.WealthGivenBean;
import com.caldara.db.ISUser;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.FollowerUtil;
import com.caldara.util.LoadDarenInfoAsyncHandle;
import com.caldara.util.MyTextWatcher;
import com.caldara.util.Sys;
import com.caldara.util.UserClickSpan;
import com.caldara.util.UserInfoManager;
import com.caldara.web.IsSyncApi;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GivenDarenDialog extends Dialog {

	private CircleImageView darenHeadImg;

	private TextView darenName;

	private TextView darenCollege;

	private TextView totalGiven;

	private TextView todayGiven;

	private TextView darenRanking;

	private TextView tvMyWealth;

	private TextView wealthMinus;

	private TextView wealthGiven;

	private TextView wealthAdd;

	private TextView giveWealth;

	private TextView givenHistory;

	private TextView showMore;

	private TextView mutualFriends;

	private TextView tvFollowState;

	private LinearLayout followDaren;

	private LinearLayout darenHomepage;

	private LinearLayout darenPictures;

	private LinearLayout llShowTail;

	private LinearLayout llContent;

	private RelativeLayout darenDialogBackground;

	private TextView tvIsMe;

	private View viewHead;

	private View viewTail;

	private Context mContext;

	private DarenBean daren;

	private ISUser gUser = UserInfoManager.getUserInfoInstance();

	private final static int ADD_WEALTH = 0;

	private final static int MINUS_WEALTH = 1;

	private final static int MULTI_ADD_WEALTH = 2;

	private final static int MULTI_MINUS_WEALTH = 3;

	private final static int GET_WEALTH = 6;

	/**
	 * Caps both the mutual-friend names and the gift-history lines that iniData renders.
	 */
	private final static int MAX_FRIENDS_SHOW = 5;

	private int currentWealthGiven = 5; // 最少打赏一个银两

	/**
	 * The viewer's wealth. It stays 0 until onGetMyWealth or a successful give sets it, so the
	 * give button refuses any amount before then.
	 */
	private int myWealth = 0;

	/**
	 * Frames shown in turn by the GET_WEALTH loop while the viewer's wealth is loading.
	 */
	private String myWealthStatus[] = new String[] { "获取中.", "获取中..", "获取中..." };

	private FollowerUtil.FollowerListener followerListener;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Step multiplier for held-button repeats. Each repeat moves the amount by 2 * counter and
		// then increments it, and a single ADD or MINUS press resets it to 1.
		private int counter = 1;
		// Index into myWealthStatus. It is incremented before use, so the first frame shown is
		// index 1, and it wraps to 0 at the array length.
		private int counterWealth = 0;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Re-posts itself until onGetMyWealth, onFailure or iniData(true) removes
			// GET_WEALTH.
			case GET_WEALTH:
				counterWealth++;
				if (counterWealth >= myWealthStatus.length) {
					counterWealth = 0;
				}
				tvMyWealth.setText(myWealthStatus[counterWealth]);
				handler.sendEmptyMessageDelayed(GET_WEALTH, 300);
				break;
			case ADD_WEALTH:
				counter = 1;
				wealthGiven.setText(String.valueOf(++currentWealthGiven));
				break;
			case MINUS_WEALTH:
				counter = 1;
				wealthGiven.setText(String.valueOf(--currentWealthGiven));
				break;
			case MULTI_ADD_WEALTH:
				// Example: starting from 6 after the initial ADD, repeats every 200 ms give 8, 12,
				// 18, 26 as counter grows 1, 2, 3, 4.
				currentWealthGiven = currentWealthGiven + 2 * counter++;
				wealthGiven.setText(String.valueOf(currentWealthGiven));
				handler.sendEmptyMessageDelayed(MULTI_ADD_WEALTH, 200);
				break;
			case MULTI_MINUS_WEALTH:
				// Repeats stop once the amount reaches 1: each step clamps to 1, and the next
				// message finds it not above 1 and does not re-post. Example: from 20, MINUS gives
				// 19, then 17, 13, 7, and -1 is clamped to 1.
				if (currentWealthGiven > 1) {
					currentWealthGiven = currentWealthGiven - 2 * counter++;

					if (currentWealthGiven <= 1) {
						currentWealthGiven = 1;
					}
					wealthGiven.setText(String.valueOf(currentWealthGiven));
					handler.sendEmptyMessageDelayed(MULTI_MINUS_WEALTH, 200);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * With a null bean only views and listeners are set up; nothing is rendered and no load
	 * starts.
	 */
	public GivenDarenDialog(Context context, DarenBean daren) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		this.mContext = context;
		this.daren = daren;
		setContentView(R.layout.given_daren_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		initDialog();
		initListener();

		if (daren != null) {
			// Renders what the bean already holds and starts the wealth animation before the
			// network load begins.
			iniData(false);
			new LoadDarenInfoAsyncHandle(mContext, daren, new LoadDarenInfoAsyncHandle.DataReceivedListener() {

				@Override
				public void onSuccess() {
					// Re-renders with the loaded details; update=true also stops the animation and
					// reveals the ranking.
					iniData(true);
				}

				@Override
				public void onGetMyWealth(int wealth) {
					myWealth = wealth;
					// Removing GET_WEALTH first keeps the next animation frame from overwriting
					// the value just shown.
					handler.removeMessages(GET_WEALTH);
					tvMyWealth.setText(String.valueOf(myWealth));
				}

				@Override
				public void onFailure(int errorCode) {
					// Falls back to the last known wealth, which is 0 if none was received.
					handler.removeMessages(GET_WEALTH);
					tvMyWealth.setText(String.valueOf(myWealth));
					Common.tip(mContext, ErrorCode.GetErrorMsg(errorCode));
				}
			}).execute();
		}
	}

	/**
	 * Must run after setContentView, because findViewById resolves against that layout. It hides
	 * the ranking until iniData(true) fills it, shows the default amount with the cursor at its
	 * end, and sizes the background.
	 */
	private void initDialog() {
		darenHeadImg = (CircleImageView) this.findViewById(R.id.daren_headimg);
		darenName = (TextView) this.findViewById(R.id.daren_name);
		darenCollege = (TextView) this.findViewById(R.id.daren_college);
		totalGiven = (TextView) this.findViewById(R.id.total_given);
		todayGiven = (TextView) this.findViewById(R.id.today_given);
		darenRanking = (TextView) this.findViewById(R.id.daren_ranking);
		tvMyWealth = (TextView) this.findViewById(R.id.my_wealth); // 我的财富
		wealthMinus = (TextView) this.findViewById(R.id.wealth_minus);
		wealthGiven = (TextView) this.findViewById(R.id.wealth_given);
		wealthAdd = (TextView) this.findViewById(R.id.wealth_add);
		giveWealth = (TextView) this.findViewById(R.id.give_wealth);
		givenHistory = (TextView) this.findViewById(R.id.given_history);
		mutualFriends = (TextView) this.findViewById(R.id.mutual_friends);
		followDaren = (LinearLayout) this.findViewById(R.id.follow_daren);
		darenHomepage = (LinearLayout) this.findViewById(R.id.daren_homepage);
		darenPictures = (LinearLayout) this.findViewById(R.id.daren_pictures);
		llContent = (LinearLayout) this.findViewById(R.id.ll_content);
		darenDialogBackground = (RelativeLayout) this.findViewById(R.id.daren_dialog_background);
		viewHead = this.findViewById(R.id.view_head);
		viewTail = this.findViewById(R.id.view_tail);
		tvIsMe = (TextView) this.findViewById(R.id.tv_is_me);
		tvFollowState = (TextView) this.findViewById(R.id.tv_follow_state);

		llShowTail = (LinearLayout) this.findViewById(R.id.ll_show_tail);
		showMore = (TextView) this.findViewById(R.id.show_more);

		darenRanking.setVisibility(View.INVISIBLE);
		wealthGiven.setText(String.valueOf(currentWealthGiven));

		Editable ea = wealthGiven.getEditableText();
		Selection.setSelection(ea, ea.length());

		calculateDialogHeight();
	}

	/**
	 * 计算高度
	 */
	private void calculateDialogHeight() {
		// Measures the content, head and tail views without constraints and sets the background's
		// height to their sum. It has to run again whenever the rendered text changes, as iniData
		// does at its end.
		llContent.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
		int contentheight = llContent.getMeasuredHeight();
		viewHead.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
		int viewHeadHeight = viewHead.getMeasuredHeight();
		viewTail.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
		int viewTailHeight = viewTail.getMeasuredHeight();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) darenDialogBackground.getLayoutParams();
		lp.height = contentheight + viewHeadHeight + viewTailHeight;
		darenDialogBackground.setLayoutParams(lp);
	}

	/**
	 * @param update
	 *            是否已加载完详情后更新
	 */
	private void iniData(boolean update) {
		if (gUser.uid == daren.getDarenUid()) { // 我是土豪排行榜的人，不能设置打赏
			llShowTail.setVisibility(View.GONE);
			tvIsMe.setVisibility(View.VISIBLE);
		} else {
			// The text is reset with setText before names are appended, so re-rendering after the
			// load does not duplicate them. Example: 7 friends render five clickable names joined
			// by ", " followed by "等7位好友"; 3 friends render three names and "3位好友".
			if (daren.getMutualFriendsList() != null && daren.getMutualFriendsList().size() > 0) {
				mutualFriends.setText("与TA之缘: 我们有");
				int totalFriends = daren.getMutualFriendsList().size();
				for (int i = 0; i < totalFriends && i < MAX_FRIENDS_SHOW; ++i) {
					MutualFriendsBean friend = daren.getMutualFriendsList().get(i);
					SpannableString ss = new SpannableString(friend.getName());
					ss.setSpan(
							new UserClickSpan(mContext, friend.getUid(), mContext.getResources().getColor(
									R.color.orange)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					mutualFriends.append(ss);

					// A comma goes only between shown names: none after the last friend and none
					// after the fifth.
					if (i < totalFriends - 1 && i < (MAX_FRIENDS_SHOW - 1)) {
						mutualFriends.append(", ");
					}
				}

				if (totalFriends > MAX_FRIENDS_SHOW) {
					mutualFriends.append("等");
				}

				mutualFriends.append(new StringBuilder(String.valueOf(totalFriends)).append("位好友").toString());
				mutualFriends.setVisibility(View.VISIBLE);
			} else {
				mutualFriends.setVisibility(View.GONE);
			}

			// Relationship 1 is treated as already following; the follow click checks and sets the
			// same value.
			if (daren.getRelationShip() == 1) {
				tvFollowState.setText("已关注");
			} else {
				tvFollowState.setText("关注");
			}

			llShowTail.setVisibility(View.VISIBLE);
			tvIsMe.setVisibility(View.GONE);
		}

		MyApplication.finalbitmap.display(darenHeadImg, daren.getDarenHeadimg());
		darenName.setText(daren.getDarenName());
		darenCollege.setText(daren.getDarenCollegeName());
		totalGiven.setText(String.valueOf(daren.getTotalGiven()));
		todayGiven.setText(String.valueOf(daren.getTodayGiven()));

		// Each gift line is the date, "打赏了", the giver's name in blue, the coin icon and the
		// amount. At most five lines are shown, separated by newlines, with none after the last.
		if (daren.getGivenList() != null && daren.getGivenList().size() > 0) {
			givenHistory.setText("");
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.daren_coin);
			int size = Sys.Dp2Px(mContext, 16);
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, -1 * size, size, 0);
			int total = daren.getGivenList().size();
			for (int i = 0; i < total && i < MAX_FRIENDS_SHOW; ++i) {
				WealthGivenBean wealthGivenBean = daren.getGivenList().get(i);
				givenHistory.append(new StringBuilder(String.valueOf(Common.sgmdate1(wealthGivenBean.getDatetime())))
						.append("\t打赏了\t").toString());
				SpannableString ss = new SpannableString(wealthGivenBean.getGivenUname());
				ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue)), 0, ss.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				givenHistory.append(ss);
				givenHistory.append("\t");
				// The placeholder text is drawn as the coin image; all lines share the one
				// drawable and its bounds.
				SpannableString ss1 = new SpannableString("图标");
				ss1.setSpan(new ImageSpan(drawable), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				givenHistory.append(ss1);
				givenHistory.append(String.valueOf(wealthGivenBean.getWealth()));

				if (i < total - 1 && i < MAX_FRIENDS_SHOW - 1) {
					givenHistory.append("\n");
				}
			}
		} else {
			givenHistory.setText("该用户今日无打赏");
		}

		// The first render starts the loading animation. The post-load render stops it, shows the
		// wealth and builds the ranking; for example, percent 85 shows "超越了 85% 的小伙伴".
		if (!update) {
			handler.sendEmptyMessage(GET_WEALTH);
		} else {
			handler.removeMessages(GET_WEALTH);
			tvMyWealth.setText(String.valueOf(myWealth));
			darenRanking.setText("超越了 ");
			SpannableString ss = new SpannableString(new StringBuilder(String.valueOf(daren.getPercent())).append("%")
					.toString());
			ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.green1)), 0, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			darenRanking.append(ss);
			darenRanking.append(" 的小伙伴");
			darenRanking.setVisibility(View.VISIBLE);
		}

		// The new text changed the content height, so the background is resized.
		calculateDialogHeight();
	}

	private void initListener() {

		showMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Common.tip(mContext, "查看更多");
			}
		});

		// A press steps down by one at once, and holding past 500 ms starts the accelerating
		// repeat, which ACTION_UP cancels. Returning true keeps this view receiving the rest of
		// the gesture, including ACTION_UP.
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
				default:
					break;
				}
				return true;
			}
		});

		// Same pattern upward. The repeat has no upper bound here; the give click checks the
		// amount against myWealth.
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
				default:
					break;
				}
				return true;
			}
		});

		// Keeps currentWealthGiven in step with the text: unparsable or non-positive input becomes
		// 1. The setText("1") re-enters this watcher once, where "1" parses and the loop ends.
		// Example: a single MINUS from 1 shows 0, which is then replaced by 1.
		wealthGiven.addTextChangedListener(new MyTextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				try {
					Editable ea = wealthGiven.getEditableText();
					String etString = ea.toString();
					int s = 0;
					try {
						s = Integer.parseInt(etString);
					} catch (Exception ne) {
						// 啥都不做
					}

					if (s <= 0) {
						currentWealthGiven = 1;
						wealthGiven.setText("1");
					} else {
						currentWealthGiven = s;
					}

					// Keeps the cursor at the end after every change, including changes made by
					// the stepper.
					if (etString.length() > 0) {
						Selection.setSelection(ea, ea.length());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		giveWealth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The checks run in order: a pending give, a non-positive amount, then the amount
				// against myWealth. Because myWealth is 0 until loaded, any give is refused before
				// the wealth arrives.
				if (giving) {
					Common.tip(mContext, "谢客官...");
				} else if (currentWealthGiven <= 0) {
					Common.tip(mContext, "客官您多给点呗...");
				} else if (currentWealthGiven > myWealth) {
					Common.tip(mContext, "客官您今日银两没带够！");
				} else {
					// Set before the task starts, so a second tap in the meantime takes the first
					// branch.
					giving = true;
					new GiveWealth().init(null).execute();
				}

			}
		});

		mutualFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passes the full list, not just the five names shown in the dialog.
				Intent intent = new Intent(mContext, MutualFriendsActivity.class);
				intent.putExtra("mutualFriendsList", (Serializable) daren.getMutualFriendsList());
				intent.putExtra("uid", daren.getDarenUid());
				intent.putExtra("name", daren.getDarenName());
				mContext.startActivity(intent);
			}
		});

		followDaren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button stays disabled until the listener reports success or failure, so
				// repeated taps cannot send a second follow request.
				followDaren.setEnabled(false);
				if (daren.getRelationShip() != 1) {

					if (followerListener == null) {
						// Created once and reused for later taps. On success the bean's
						// relationship becomes 1, so later taps take the already-following branch;
						// a positive relation is reported as becoming friends.
						followerListener = new FollowerUtil.FollowerListener() {

							@Override
							public void onSuccess(int relation) {
								tvFollowState.setText("已关注");
								daren.setRelationShip(1);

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
			public void onClick(View arg0) {
				// Disabled and re-enabled within the same click around starting the activity;
				// exceptions from building or starting the intent are swallowed.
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
						// do nothing.
					}
				}
				darenHomepage.setEnabled(true);
			}
		});

		darenPictures.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				darenPictures.setEnabled(false);
				if (daren != null) {
					Intent intent = new Intent(mContext, MorePicturesActivity.class);
					intent.putExtra("IMAGE_OWNER", daren.getDarenUid());
					mContext.startActivity(intent);
				}
				darenPictures.setEnabled(true);
			}
		});

	}

	/**
	 * Read by the give click and written by the GiveWealth callbacks; volatile makes each write
	 * visible to other threads. It is cleared by errorFinally or at the end of handleData.
	 */
	private volatile boolean giving = false;

	/**
	 * Sends the chosen amount for the daren's uid through IsSyncApi.giveWealth. The response code
	 * decides success, and on success data.wealth becomes the viewer's new balance. The amount is
	 * read in runTask, so it is the value current then rather than at the click.
	 */
	private class GiveWealth extends AsyncHandle {

		@Override
		protected void errorFinally(Map<String, Object> params) {
			Common.tip(mContext, "打赏失败");
			giving = false;
		}

		@Override
		protected String runTask(Map<String, Object> params) throws Exception {
			// The flag is already set by the click and stays true while the task body runs.
			giving = true;
			return IsSyncApi.giveWealth(daren.getDarenUid(), currentWealthGiven);
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> params) throws JSONException {

			try {
				int retCode = json.getInt("code");

				if (retCode == ErrorCode.ERROR_SUCCESS) {
					myWealth = json.getJSONObject("data").getInt("wealth");
					tvMyWealth.setText(String.valueOf(myWealth));
					Common.tip(mContext, "谢客官...");
				} else {
					// 失败
					Common.tip(mContext, ErrorCode.GetErrorMsg(retCode));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Common.tip(mContext, "打赏失败");
			}
			// Reached on success, on an error code and on a parse failure, so a later click can
			// give again.
			giving = false;
		}
	}
}
