/*
 * Shows one task received as a TaskBean extra: its description, its reward points, a five-star
 * level row and a single action button. The button's label and enabled state are recomputed by
 * initgetRaskRewardView whenever the bean's counters change. onCreate must run initView, then
 * initData, then initgetRaskRewardView, because each one reads what the one before it set. A claim
 * click starts getTaskRewardThread, which calls IsSyncApi.getTaskReward and posts the raw reply to
 * RegHandler on the main thread. Status changes arrive as an activity result for request code 0 or
 * as one of two broadcasts, and leaving by back returns the position and the updated bean.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.bean.TaskBean;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.VAR;
import com.caldara.view.MyBackButtonView;
import com.caldara.web.IsSyncApi;

import org.json.JSONException;
import org.json.JSONObject;

public class FindTaskDetail extends BaseActivity {
	boolean isreadpact=true;
	private TaskBean taskdata;
	/**
	 * Stays 0 unless the incoming bean supplies an id; getTaskRewardThread sends this value with
	 * the reward request.
	 */
	private int taskId=0;
	private	Button get_task_reward;
	/**
	 * Replaced by a new instance on every claim click, before the worker thread starts, so the
	 * thread always has a handler to post to.
	 */
	private Handler regHandler;

	private JSONObject regReturnData;
	private FlippingLoadingDialog dialog;
	private MyBackButtonView userBack;
	private ImageView iv_task_rank1;
	private ImageView iv_task_rank2;
	private ImageView iv_task_rank3;
	private ImageView iv_task_rank4;
	private ImageView iv_task_rank5;
	private Button rightControls;
	private TextView tv_task_desc;
	private TextView tv_task_name;
	private TextView tv_task_reward;
	/**
	 * A value of 1 selects the first branch in both initgetRaskRewardView and the click listener;
	 * any other value takes the credential-style branch.
	 */
	private int taskType=1;
	/**
	 * Echoed back unchanged under the same "postion" key it arrived with.
	 */
	private int taskPosition=0;
	/**
	 * Built once with the activity, so onDestroy unregisters the same instance that onCreate
	 * registers.
	 */
	private MyBroadcastReciver myBroadcastReciver = new MyBroadcastReciver();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_task_detail);
		initView();
		initData();
		setLister();
		initgetRaskRewardView();
		// The receiver is registered last, so any broadcast finds taskdata and the views already
		// set before it calls initgetRaskRewardView.
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("emailCredentialsTwobroadcast");
		intentFilter1.addAction("PhoneCredentialsTwobroadcast");
		registerReceiver(myBroadcastReciver, intentFilter1);
	}
	
	private void initData(){
		  Bundle b=getIntent().getExtras();
		  taskType= b.getInt("taskType");
		  taskPosition=b.getInt("postion");
		  TaskBean mtaskdata=(TaskBean)b.getSerializable("TaskBean");
		  if(mtaskdata!=null){
			  this.taskdata=mtaskdata;
			  // The bean's own type overrides the taskType read from the extras a few lines above.
			  taskType=this.taskdata.getType();
			  taskId=this.taskdata.getTaskId();
			  tv_task_desc.setText(this.taskdata.getTaskDesc());
			  tv_task_reward.setText("+"+this.taskdata.getRewardfix()+"积分");
			  // All five stars are reset first, then the first N are filled for level N. For
			  // example, level 3 fills ranks 1–3, levels above 5 fill all five, and 0 or below
			  // fills none.
			  iv_task_rank1.setImageResource(R.drawable.task_star2);
			  iv_task_rank2.setImageResource(R.drawable.task_star2);
			  iv_task_rank3.setImageResource(R.drawable.task_star2);
			  iv_task_rank4.setImageResource(R.drawable.task_star2);
			  iv_task_rank5.setImageResource(R.drawable.task_star2);
			  
			  if(taskdata.getTaskLvl()>=1){
				  iv_task_rank1.setImageResource(R.drawable.task_star1);
			  }
			  if(taskdata.getTaskLvl()>=2){
				  iv_task_rank2.setImageResource(R.drawable.task_star1);
			  }
			  if(taskdata.getTaskLvl()>=3){
				  iv_task_rank3.setImageResource(R.drawable.task_star1);
			  }			  
			  if(taskdata.getTaskLvl()>=4){
				  iv_task_rank4.setImageResource(R.drawable.task_star1);
			  }			  
			  if(taskdata.getTaskLvl()>=5){
				  iv_task_rank5.setImageResource(R.drawable.task_star1);
			  }
		  }
         
	}
	
	/**
	 * Derives the title and button state from taskType, taskId, taskfinished and finished/total;
	 * it is called again after every status change.
	 */
	private void initgetRaskRewardView(){
		if(taskType==1){
			 
        	 if(taskdata.getTaskId()==2){
        		 tv_task_name.setText(taskdata.getTaskName()+"(连续第"+taskdata.getFinished()+"天)");    			     	 
        	 }
        	 else if(taskdata.getTotal()>1){
        		 tv_task_name.setText(taskdata.getTaskName()+"("+taskdata.getFinished()+"/"+taskdata.getTotal()+")"); 
        	 }
        	 else {
        		 tv_task_name.setText(taskdata.getTaskName());
			 }
			 // Task 1 always keeps the button enabled, because its click opens the invitation
			 // screen instead of claiming.
			 if(taskdata.getTaskId()==1){
				 get_task_reward.setText("活动详情");  
				 get_task_reward.setEnabled(true);
			 }
			 else
			 {
				 // A positive taskfinished means the reward was already claimed, and this is
				 // checked before progress so a claimed task stays disabled.
				 if(taskdata.getTaskfinished()>0){
					 get_task_reward.setText("今日已领取");//领取成功后		    			 
					 get_task_reward.setEnabled(false);
			  	 }
			   else {
				   if(taskdata.getFinished()>=taskdata.getTotal()){
					   get_task_reward.setText("点击领取");
					   get_task_reward.setEnabled(true);
				   }
				   else {
					   get_task_reward.setText("进行中");
					   get_task_reward.setEnabled(false);
				   }
			  }
			}
		}
		else
		{
			tv_task_name.setText(taskdata.getTaskName());
			if(taskdata.getTaskfinished()>0){
				 get_task_reward.setText("已领取");//领取成功后		    			 
				 get_task_reward.setEnabled(false);
		  	  }
			else {
				// Student credential status: 0 not applied, 1 approved, 2 under review, 3 rejected
				if(taskdata.getTaskId()==7){
					// These are independent ifs, so a finished value outside 0–3 leaves the button
					// as it was.
					if(taskdata.getFinished()==0){
						get_task_reward.setText("立即认证");
						get_task_reward.setEnabled(true);
					}
					if(taskdata.getFinished()==1){
						get_task_reward.setText("点击领取");
						get_task_reward.setEnabled(true);
					}
					if(taskdata.getFinished()==2){
						get_task_reward.setText("认证中");
						get_task_reward.setEnabled(false);
					}
					if(taskdata.getFinished()==3){
						get_task_reward.setText("认证失败");
						get_task_reward.setEnabled(true);
					}
				}
				else if(taskdata.getTaskId()==10){
					if(taskdata.getFinished()>=taskdata.getTotal()){
						get_task_reward.setText("点击领取");
						get_task_reward.setEnabled(true);
					}
						else {
						get_task_reward.setText("进行中");
						get_task_reward.setEnabled(false);
					}
				}
				else {
					// For any other id, finished 1 allows claiming; every other value shows the
					// verify label and stays enabled, so a click opens the matching credential
					// screen.
					get_task_reward.setEnabled(true);
					get_task_reward.setText(taskdata.getFinished()==1?"点击领取":"立即认证");
			  }
			}
		}					
	}
	
	private void initView() {
		userBack = (MyBackButtonView) findViewById(R.id.btn_back);
		rightControls=(Button)findViewById(R.id.is_top_Right_Controls);

		tv_task_name=(TextView)findViewById(R.id.tv_task_name);
		tv_task_desc=(TextView)findViewById(R.id.tv_task_desc);
		tv_task_reward=(TextView)findViewById(R.id.tv_task_reward);
		iv_task_rank1=(ImageView)findViewById(R.id.iv_task_rank1);
		iv_task_rank2=(ImageView)findViewById(R.id.iv_task_rank2);
		iv_task_rank3=(ImageView)findViewById(R.id.iv_task_rank3);
		iv_task_rank4=(ImageView)findViewById(R.id.iv_task_rank4);
		iv_task_rank5=(ImageView)findViewById(R.id.iv_task_rank5);
		
		get_task_reward=(Button)findViewById(R.id.bt_get_task_reward);
		
	}
	
	private void setLister(){		
		// Returns the same result as onBackPressed, so the caller sees the bean's current state
		// either way.
		userBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putInt("postion", taskPosition);
				b.putSerializable("TaskBean", taskdata);
				i.putExtras(b);
				FindTaskDetail.this.setResult(RESULT_OK, i);
				myfinish();				 
			}
		});
		
		// Opens the points web page with a second link for exchange records, both keyed by the
		// user id, then finishes without setting a result.
		rightControls.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {				
						 Intent itent=new Intent(FindTaskDetail.this, MyWebActivity.class);
				         itent.putExtra("url", MyApplication.server("http://203.0.113.10:90/ischool/Integral/index?uid=") + DiscoveryActivity.getMyUid());
				         itent.putExtra("name", "积分商城");	
				         itent.putExtra("urlright", MyApplication.server("http://203.0.113.10:90/ischool/Integral/IntegralList?uid=") + DiscoveryActivity.getMyUid());
				         itent.putExtra("nameright", "兑换记录");				         

				         itent.putExtra("cache", 2);				         				        
				         startActivity(itent);
				         overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				         myfinish();
			}			
		});
		get_task_reward.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// For type 1 the button is enabled only when claimable or for task 1, so every
				// other click here is a claim.
				if(taskType==1){
					if(taskdata.getTaskId()==1){
						Intent intent=new Intent(FindTaskDetail.this, FindInviteFriends.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					else
					{
						regHandler = new RegHandler();
						dialog = new FlippingLoadingDialog(FindTaskDetail.this, "正在领取");
						getTaskRewardThread thread = new getTaskRewardThread();
						thread.start();	
						// The dialog is shown after start(), but RegHandler runs on the main
						// looper only after this onClick returns, so cancel() cannot come before
						// show().
						dialog.show();
					}
				}
				else
				{

					// For other types the current button label decides the action: the claim label
					// claims, otherwise ids 7, 8 and 9 open their credential screens with request
					// code 0, and other ids do nothing.
					if("点击领取".equals(get_task_reward.getText().toString())){
						regHandler = new RegHandler();
						dialog = new FlippingLoadingDialog(FindTaskDetail.this, "正在领取");
						getTaskRewardThread thread = new getTaskRewardThread();
						thread.start();	
						dialog.show();
					}
					else 
					{						
						if(taskdata.getTaskId()==7){
							Intent i = new Intent(FindTaskDetail.this, StudentCredentials.class);
							startActivityForResult(i, 0);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}else if(taskdata.getTaskId()==8){
							Intent i = new Intent(FindTaskDetail.this, PhoneCredentialsOne.class);
							startActivityForResult(i, 0);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}else if(taskdata.getTaskId()==9){
							Intent i = new Intent(FindTaskDetail.this, emailCredentialsOne.class);
							startActivityForResult(i, 0);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				}
			}
		});

	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. The returned "status" replaces finished; for example, status
		// 2 on task 7 redraws the button as under review and disabled.
		if (resultCode == RESULT_OK) {
		    Bundle b = data.getExtras();
		    switch (requestCode) {
			case 0:
				taskdata.setFinished(b.getInt("status"));
				initgetRaskRewardView();
			break;
		    }
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(myBroadcastReciver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Sends back the position and the bean, which may now carry taskfinished 1 after a claim,
		// so the caller can refresh that item.
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putInt("postion", taskPosition);
		b.putSerializable("TaskBean", taskdata);
		i.putExtras(b);
		FindTaskDetail.this.setResult(RESULT_OK, i);
		myfinish();
	}
		
@SuppressLint("HandlerLeak")
class RegHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		dialog.cancel();
		// code starts at -1, so a null reply or any exception reaches the error tip in finally. A
		// JSON failure therefore shows two tips: the data error and the message for -1.
		Integer code = -1;
		try {
			Bundle data = msg.getData();
			String reData = data.getString("reData");
			regReturnData = checkReturnData(reData);
            if(regReturnData!=null){
				code = regReturnData.getInt("code");
				if(code==ErrorCode.ERROR_SUCCESS){
					Common.tip(FindTaskDetail.this, "积分领取成功");
			        // Setting taskfinished before redrawing switches the button to its claimed,
			        // disabled state.
			        taskdata.setTaskfinished(1);
				    initgetRaskRewardView();
				}
            }
		} catch (JSONException e) {
			Common.tip(FindTaskDetail.this, "网络数据异常");
			Log.e("_____error_____",e.toString());
			e.printStackTrace();
		}catch (Exception e) {
			Log.e("_____error_____",e.toString());
		    Common.tip(FindTaskDetail.this, "网络数据异常");			
		}
		finally
		{
			if (code != ErrorCode.ERROR_SUCCESS) {
				Common.tip(FindTaskDetail.this, ErrorCode.GetErrorMsg(code));
			}
		}
	}
}

/**
 * Runs the network call off the main thread and hands the raw reply string back under "reData".
 */
class getTaskRewardThread extends Thread {
	@Override
	public void run() {
		String jsonStr = IsSyncApi.getTaskReward(taskId,taskdata.getTaskfinishUrl());
		Log.i(VAR.LEVEL_INFO, jsonStr);
		Bundle data = new Bundle();
		data.putString("reData", jsonStr);
		Message msg = regHandler.obtainMessage();
		msg.setData(data);
		regHandler.sendMessage(msg);
	}
}
	
/**
 * Both actions apply the broadcast "status" the same way; a missing extra counts as 0, which for
 * the credential tasks redraws the verify-now label.
 */
private class MyBroadcastReciver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("emailCredentialsTwobroadcast")){
			taskdata.setFinished(intent.getIntExtra("status", 0));
			initgetRaskRewardView();
		}	
		if (action.equals("PhoneCredentialsTwobroadcast")){
			taskdata.setFinished(intent.getIntExtra("status", 0));
			initgetRaskRewardView();
		}	
	}
}

}
