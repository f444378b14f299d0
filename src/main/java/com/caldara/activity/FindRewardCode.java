/*
 * Screen where the user enters a reward code, sends it to the server and sees the points result.
 * Each time the screen resumes, RereshActivityThread fetches the activity record. The submit
 * button starts RewardThread. Both threads post the raw JSON reply under the key "reData" to
 * DataHandler on the main thread. DataHandler parses the reply, updates activityInfo, calls
 * initData to switch panels and, for a redeemed code, opens one of two dialogs. rewardcode is
 * shared by the text watcher, the submit click, the worker thread and the handler.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.bean.ActivityBean;
import com.caldara.dialog.FindRewardCodeTipD;
import com.caldara.dialog.FindRewardCodeTipD2;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyTextWatcher;
import com.caldara.web.IsSyncApi;

import org.json.JSONObject;

public class FindRewardCode extends BaseActivity {
	private DataHandler reHandler;
	private EditText et_reward_code;
	private Button userBack;
	private Button bt_submit_reward_code;
	private Button is_top_Right_Controls;
	private LinearLayout ll_isbeinvitedcode_no;
	private LinearLayout ll_isbeinvitedcode_yes;
	private FlippingLoadingDialog dialog;
	/**
	 * Holds the last parsed reply and is overwritten by every message DataHandler handles.
	 */
	private JSONObject regReturnData;
	private ImageView warpacct;
	/**
	 * Stays null until the first refresh reply arrives, and initData does nothing while it is
	 * null.
	 */
	private ActivityBean activityInfo;
	private RelativeLayout rl_intg_dissatisf;
	private RelativeLayout rl_intg_Satisf;
	private TextView tv_invitation_code_tip;
	private TextView tv_uninvitation_code_tip;
	private TextView tv_user_inviteditg;
	private Button bt_go_task1;
    private Button invite_friend;
    private LinearLayout bt_go_task;
    private LinearLayout bt_go_mall;
	/**
	 * Read by RewardThread when it runs and by DataHandler case 2, so it must hold the submitted
	 * code until the reply is handled.
	 */
	String rewardcode = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_reward_code);
		initView();
		initData();
		setLister();
		// Built here on the main thread, so messages are handled where views may be touched.
		// onResume runs after onCreate, so the refresh thread always finds this handler set.
		reHandler = new DataHandler();
		dialog = new FlippingLoadingDialog(FindRewardCode.this, "发送中...");
	}
	/**
	 * Switches between the entry panel and the already-redeemed panel. finished 0 or below (for
	 * example 0) shows the input and both points panels; 1, as set after a successful redemption,
	 * shows the confirmation instead.
	 */
	private void initData(){
		if (activityInfo != null) {		
			if (activityInfo.getFinished() <= 0) {//没有被邀请
				ll_isbeinvitedcode_no.setVisibility(View.VISIBLE);
				ll_isbeinvitedcode_yes.setVisibility(View.GONE);
				rl_intg_dissatisf.setVisibility(View.VISIBLE);
				rl_intg_Satisf.setVisibility(View.VISIBLE);
				
			}else {//被邀请
				ll_isbeinvitedcode_no.setVisibility(View.GONE);
				ll_isbeinvitedcode_yes.setVisibility(View.VISIBLE);
				rl_intg_dissatisf.setVisibility(View.GONE);
				rl_intg_Satisf.setVisibility(View.GONE);
			}
			String tip="如您已获得好友邀请码，在上方输入框输提交邀请码后即可获得"+ activityInfo.getFriendintegral() +"积分，用于兑换商城礼物。";
			tv_invitation_code_tip.setText(tip);
			String untip = "请输入新手奖励代码："+ activityInfo.getOfficialcode() +" ，立即获得"+ activityInfo.getOfficialintegral() +"积分。";
			tv_uninvitation_code_tip.setText(untip);
			String usitip = "您的奖励代码已成功兑换";
			// Picks the points shown as redeemed. If the stored code equals the official code, the
			// official points are shown; any other code counts as a friend code and shows the
			// friend points.
			if (activityInfo.getInvitecode().equals(activityInfo.getOfficialcode())) {
				usitip = usitip+activityInfo.getOfficialintegral()+"积分";
			}else {
				usitip = usitip+activityInfo.getFriendintegral()+"积分";
			}
			tv_user_inviteditg.setText(usitip);
		}
	}
	private FindRewardCodeTipD intgDissatisf;
	/**
	 * Used when no more points are needed. The first button opens the points mall for the current
	 * uid, then dismisses the dialog and closes this screen. The second button only dismisses,
	 * leaving the user on the already-redeemed panel.
	 */
	private void initIntgSatisfDialog(int integral, String showname){
		String tipmess = "恭喜您！刚才获得了"+ integral +"积分";
		intgSatisf = new FindRewardCodeTipD2(this, tipmess);
		
		intgSatisf.setOnClick1Listener(new FindRewardCodeTipD2.onSimpleOnClicklListener() {
			
			@Override
			public void onClick() {
				Intent intent = new Intent(FindRewardCode.this, MyWebActivity.class);
				intent.putExtra("url", MyApplication.server("http://203.0.113.10:90/ischool/Integral/index?uid=")+DiscoveryActivity.getMyUid());
				intent.putExtra("name", "积分商城");
				intent.putExtra("urlright", MyApplication.server("http://203.0.113.10:90/ischool/Integral/IntegralList?uid=")+DiscoveryActivity.getMyUid());
				intent.putExtra("nameright", "兑换记录");
				intent.putExtra("cache", 2);
				startActivity(intent);
				intgSatisf.dismiss();
				myfinish();
			}
		});
		intgSatisf.setOnClick2Listener(new FindRewardCodeTipD2.onSimpleOnClicklListener() {
			
			@Override
			public void onClick() {
				intgSatisf.dismiss();
			}
		});
		intgSatisf.show();
	}
	private FindRewardCodeTipD2 intgSatisf;
	/**
	 * Used when more points are still needed. The message states the points just gained, the
	 * points still missing and the item name from the reply. The first button goes to inviting
	 * friends and the second to the task center, and each also closes this screen.
	 */
	private void initIntgDissatisfDialog(int integral, int needintegral, String showname){
		String tipmess = "恭喜您！刚才获得了"+ integral +"积分，再有"+needintegral +"个积分就可去兑换"+showname+"了！";
		intgDissatisf = new FindRewardCodeTipD(this, tipmess);
		
		intgDissatisf.setOnClick1Listener(new FindRewardCodeTipD.onSimpleOnClicklListener() {
			
			@Override
			public void onClick() {
				Intent intent = new Intent(FindRewardCode.this, FindInviteFriends.class);
				startActivity(intent);
				myfinish();
				intgDissatisf.dismiss();
			}
		});
		intgDissatisf.setOnClick2Listener(new FindRewardCodeTipD.onSimpleOnClicklListener() {
			
			@Override
			public void onClick() {
				Intent intent = new Intent(FindRewardCode.this, FindTaskCenter.class);
				startActivity(intent);
				myfinish();
				intgDissatisf.dismiss();
			}
		});
		intgDissatisf.show();
	}
	private void initView() {
	    userBack = (Button) findViewById(R.id.btn_back);
		is_top_Right_Controls = (Button) findViewById(R.id.is_top_Right_Controls);
		ll_isbeinvitedcode_no = (LinearLayout) findViewById(R.id.ll_isbeinvitedcode_no);
		bt_submit_reward_code = (Button) findViewById(R.id.bt_submit_reward_code);
		et_reward_code = (EditText) findViewById(R.id.et_reward_code);
		warpacct = (ImageView)findViewById(R.id.iv_acct_warp);
		tv_invitation_code_tip = (TextView) findViewById(R.id.tv_invitation_code_tip);
		tv_uninvitation_code_tip = (TextView) findViewById(R.id.tv_uninvitation_code_tip);
		ll_isbeinvitedcode_yes = (LinearLayout) findViewById(R.id.ll_isbeinvitedcode_yes);
		tv_user_inviteditg = (TextView) findViewById(R.id.tv_user_inviteditg);
		bt_go_task1 = (Button) findViewById(R.id.bt_go_task1);
		invite_friend = (Button) findViewById(R.id.bt_go_Invite_friend);
		rl_intg_dissatisf = (RelativeLayout) findViewById(R.id.rl_intg_dissatisf);
		bt_go_task = (LinearLayout) findViewById(R.id.bt_go_task);
		rl_intg_Satisf = (RelativeLayout) findViewById(R.id.rl_intg_Satisf);
		bt_go_mall = (LinearLayout) findViewById(R.id.bt_go_mall);
	}
	private void setLister(){
		warpacct.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Setting the text fires the text watcher, which then disables submit and hides this
			// icon for the empty text.
			et_reward_code.setText(null);
			warpacct.setVisibility(View.GONE);
		}
	});
	et_reward_code.setOnFocusChangeListener(TextWatcherAcct);
	et_reward_code.addTextChangedListener(TextWatcherAcct);
	
		bt_submit_reward_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Takes the field text as it stands, replacing the trimmed copy the watcher
				// stored. RewardThread reads this value when it runs.
				rewardcode = et_reward_code.getText().toString();
				RewardThread thread = new RewardThread();
				thread.start();
				// Shown after the thread starts and cancelled by DataHandler when the reply
				// arrives.
				dialog.show();
				
			}
		});
		userBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myfinish();	
			}
		});
		is_top_Right_Controls.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindRewardCode.this, MyWebActivity.class);
				intent.putExtra("url", MyApplication.server("http://203.0.113.10:90/ischool/Integral/index?uid=")+DiscoveryActivity.getMyUid());
				intent.putExtra("name", "积分商城");
				intent.putExtra("urlright", MyApplication.server("http://203.0.113.10:90/ischool/Integral/IntegralList?uid=")+DiscoveryActivity.getMyUid());
				intent.putExtra("nameright", "兑换记录");
				intent.putExtra("cache", 2);
				startActivity(intent);
				myfinish();		
			}
		});
		bt_go_task.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindRewardCode.this, FindTaskCenter.class);
				startActivity(intent);
				myfinish();
			}
		});
		bt_go_mall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindRewardCode.this, MyWebActivity.class);
				intent.putExtra("url", MyApplication.server("http://203.0.113.10:90/ischool/Integral/index?uid=")+DiscoveryActivity.getMyUid());
				intent.putExtra("name", "积分商城");
				intent.putExtra("urlright", MyApplication.server("http://203.0.113.10:90/ischool/Integral/IntegralList?uid=")+DiscoveryActivity.getMyUid());
				intent.putExtra("nameright", "兑换记录");
				intent.putExtra("cache", 2);
				startActivity(intent);
				myfinish();
			}
		});
		bt_go_task1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindRewardCode.this, FindTaskCenter.class);
				startActivity(intent);
				myfinish();
			}
		});
		invite_friend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindRewardCode.this, FindInviteFriends.class);
				startActivity(intent);
				myfinish();
			}
		});
	}
	@SuppressLint("HandlerLeak")
	class DataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Cancelled before anything else, so every reply, refresh replies included, closes the
			// progress dialog even when parsing fails.
			dialog.cancel();
			// Stays -1 unless the reply's code is read. The finally block shows ErrorCode's
			// message for any code other than ERROR_SUCCESS. That covers a rejected reply, an
			// early return, and an exception before the code is read, in which case the catch tip
			// appears as well.
			Integer code = -1;
			try {
				
				String reData = msg.getData().getString("reData");				
				regReturnData = checkReturnData(reData);
				if (regReturnData == null) {
					
					return;
				}
				code = regReturnData.getInt("code");
				if (code == ErrorCode.ERROR_SUCCESS) {
					JSONObject data = regReturnData.getJSONObject("data");
					//处理相应的请求
					switch (msg.what) {
					// Refresh reply: rebuilds the activity record from "data" and redraws the
					// panels.
					case 1:
						activityInfo = ActivityBean.fromJson(data);
						initData();
						break;
					case 2:
						// Updates the local record instead of fetching again. It stores the
						// submitted code and marks the task finished, so initData shows the
						// confirmation and picks official or friend points by comparing codes.
						activityInfo.setInvitecode(rewardcode);
						activityInfo.setFinished(1);
						initData();
						int needintegral  = data.getInt("needintegral");//再有几个积分就可以去兑换
						int getintegral  = data.getInt("getintegral");//这次获得的积分
						String shopminintegralname  = data.getString("shopminintegralname");//去兑换的商品名
						// For example, needintegral 0 or -5 opens the enough-points dialog, while
						// 30 opens the dialog that sends the user to earn more.
						if (needintegral<=0) {//直接
							initIntgSatisfDialog(getintegral,shopminintegralname);
						}else {//需要继续完成任务赚积分
							initIntgDissatisfDialog(getintegral,needintegral,shopminintegralname);
						}
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Common.tip(FindRewardCode.this, "网络数据异常");
			}finally{
				if (code!=ErrorCode.ERROR_SUCCESS) {
					Common.tip(FindRewardCode.this,	ErrorCode.GetErrorMsg(code));
				}
			}
		}
	}
	
	/**
	 * Runs the activity-info request on a worker thread. It posts the reply as message 1 and does
	 * not touch views itself.
	 */
	class RereshActivityThread extends Thread {
		public void run() {
			String jsonStr = IsSyncApi.getActivityInfo(1);
			Bundle data = new Bundle();
			data.putString("reData", jsonStr);
			Log.i("RereshActivityThread", jsonStr);
			Message msg = reHandler.obtainMessage();
			msg.what = 1;
			msg.setData(data);
			reHandler.sendMessage(msg);
		}
	}
	/**
	 * Sends rewardcode on a worker thread and posts the reply as message 2 for DataHandler to
	 * apply.
	 */
	class RewardThread extends Thread {
		public void run() {
			String jsonStr = IsSyncApi.getInviteReward(rewardcode);
			Bundle data = new Bundle();
			data.putString("reData", jsonStr);
			Log.i("RewardThread", jsonStr);
			Message msg = reHandler.obtainMessage();
			msg.what = 2;
			msg.setData(data);
			reHandler.sendMessage(msg);
		}
	}
	/**
	 * Leaves through myfinish, the same path as the top back button.
	 */
	public void onBackPressed() {
		myfinish();
	}
	/**
	 * Serves as both the focus listener and the text listener for the code field. The clear icon
	 * shows only while the field has focus and contains text.
	 */
	private MyTextWatcher TextWatcherAcct = new  MyTextWatcher() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			   if (!hasFocus) {
				   warpacct.setVisibility(View.GONE);
			    } else {
			     String str = et_reward_code.getText().toString();
			     if(str.length() > 0){
			    	 warpacct.setVisibility(View.VISIBLE);
			     }else{
			    	 warpacct.setVisibility(View.GONE);
			     }
			    }
			}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Trims before testing, so input of only spaces counts as empty: submit is disabled
			// and the clear icon hidden. Any non-blank code enables submit.
			rewardcode = et_reward_code.getText().toString().trim();
			if (!Common.empty(rewardcode)) {
				bt_submit_reward_code.setEnabled(true);
			}else{
				bt_submit_reward_code.setEnabled(false);
			}
			if (rewardcode.length() > 0) {
				warpacct.setVisibility(View.VISIBLE);
			}else{
				warpacct.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Refetches on every resume, so returning from the mall, task center or invite screen redraws
	 * the panels from the server's current record.
	 */
	protected void onResume() {		
		super.onResume();
		RereshActivityThread thread = new RereshActivityThread();
		thread.start();
	}
}
