/*
 * Second step of phone verification: it shows the number passed in the "phone" extra, lets the
 * user submit a six-digit code or ask for a new one, and reports the server's answer. Both
 * requests run RegThread on a background thread. RegThread picks the call from the shared sendcode
 * flag and posts the raw reply to RegHandler on the UI thread. A separate countdown thread posts
 * one message per second to timeHandler, which keeps the resend link disabled until the count
 * reaches zero. A successful check sends the "PhoneCredentialsTwobroadcast" broadcast with status
 * 1 and closes the screen.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.dialog.TipDialog;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyTextWatcher;
import com.caldara.util.VAR;
import com.caldara.web.IsSyncApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机验证注册流程2
 * 用于验证输入的手机验证码
 */
public class PhoneCredentialsTwo extends BaseActivity {

	/**顶部标题栏*/
	private TextView top_title, tv_top_right;
	/**顶部标题栏左按钮*/
	private ImageView top_left;
	private TextView tv_afresh_get, tv_phone_code;
	private Button userRegister;
	/**验证码输入框*/
	private EditText userRegisterAcct;
	private ImageView warpacct;
	// 注册返回数据
	private JSONObject regReturnData;
	private Handler regHandler;
	private RegThread thread;
	timeHandler timeHandler;
	timeThread timeThread;
	private FlippingLoadingDialog dialog;
	private TipDialog tip;
	
	/**
	 * 0 selects a resend request and 1 a code check. It must be set before the worker starts,
	 * because both RegThread.run and RegHandler read it, and RegHandler reads whatever value is
	 * current when the reply arrives.
	 */
	int sendcode = 0;
	/**
	 * Phone number from the previous step, used by both requests; with no extras it stays empty
	 * and is sent as is.
	 */
	String phonecode = "";
	/**
	 * Code last submitted by the user, read by RegThread only when sendcode is 1.
	 */
	String captcha = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_credentials2);
		initView();
		initDialog();
		setLister();
		initTopView();

		// 获取上一步传过来的手机号
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			phonecode = b.getString("phone");
			 tv_phone_code.setText("(+86)" + phonecode);
		}
		dialog = new FlippingLoadingDialog(this, "发送中...");
		regHandler = new RegHandler();
		thread = new RegThread();
		
		// The resend link starts disabled; timeHandler re-enables it when the countdown started
		// just below reaches zero.
		tv_afresh_get.setClickable(false);
		timeHandler = new timeHandler();
		timeThread = new timeThread();
		timeThread.start();

	}

	private void initTopView(){
		top_left = (ImageView)findViewById(R.id.top_left);
		top_title = (TextView)findViewById(R.id.top_title);
		tv_top_right = (TextView)findViewById(R.id.tv_top_right);
		
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		tv_top_right.setVisibility(View.VISIBLE);
		
		top_title.setText("手机验证");
		tv_top_right.setText("2/2");
		
		top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The top-left button only opens the confirmation dialog; leaving happens in its
				// confirm listener.
				tip.show();
				
			}
		});
		
	}
	private void initDialog() {
		tip = new TipDialog(this, "确认要放弃手机验证吗?");
		tip.setOnCancelListener(new TipDialog.onSimpleOnCancelListener() {
			
			@Override
			public void onCancel() {
				
				tip.dismiss();
			}
		});
		tip.setOnConfimClickListener(new TipDialog.onSimpleOnClicklListener() {
			
			@Override
			public void onClick() {
				// Confirming runs the left-to-right animation, finishes the screen, and then
				// dismisses the dialog.
				startAnimationLeftToRight();
				myfinish();
				tip.dismiss();
			}
		});
	}
	/**
	 * 初始化各个组件
	 */
	private void initView() {
		userRegisterAcct = (EditText) findViewById(R.id.reg_phone_registercode);
		userRegister = (Button) findViewById(R.id.btn_registerNext_one);
		warpacct = (ImageView) findViewById(R.id.reg_acct_warp);
		tv_phone_code = (TextView)findViewById(R.id.tv_phone_code);
		tv_afresh_get = (TextView) findViewById(R.id.tv_afresh_get);
	}

	/**
	 * 设置各个组件的监听事件
	 */
	private void setLister() {
		
		
		warpacct.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userRegisterAcct.setText(null);
				warpacct.setVisibility(View.GONE);
				
				
			}
		});
		userRegisterAcct.setOnFocusChangeListener(TextWatcherAcct);
		userRegisterAcct.addTextChangedListener(TextWatcherAcct);
		// 点击后提交验证码进行验证
		userRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				captcha = userRegisterAcct.getText().toString();
				// Only exactly six characters pass: "12345" or "1234567" shows the tip and sends
				// nothing.
				if (captcha.length() != 6) {
					Common.tip(PhoneCredentialsTwo.this, "请输入6位验证码");
				} else {
					
					sendcode = 1;
					// The same RegThread object is passed as the Runnable of a fresh Thread for
					// every request, so each press starts a new worker running its run method.
					new Thread(thread).start();
					dialog.show();
				}

			}
		});
		tv_afresh_get.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is set first so the worker and the handler treat the reply as a resend.
				// The countdown is restarted and the link is disabled until it ends.
				sendcode = 0;
				dialog.show();
				new Thread(thread).start();
				new Thread(timeThread).start();
				tv_afresh_get.setClickable(false);
			}
		});
	}

	/** 为输入框设置监听 */
	private MyTextWatcher TextWatcherAcct = new MyTextWatcher() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear icon is visible only while the field has focus and holds text.
			if (!hasFocus) {
				warpacct.setVisibility(View.GONE);
			} else {
				String string = userRegisterAcct.getText().toString();
				if (string.length() > 0) {
					warpacct.setVisibility(View.VISIBLE);
					
				} else {
					warpacct.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String acct = userRegisterAcct.getText().toString().trim();
			// Submit is enabled whenever the trimmed text is non-empty; the six-character rule is
			// checked only on click.
			if (!Common.empty(acct)) {
				userRegister.setEnabled(true);
			} else {
				userRegister.setEnabled(false);
			}
			String string = userRegisterAcct.getText().toString();
			if (string.length() > 0) {
				warpacct.setVisibility(View.VISIBLE);
				
			} else {
				warpacct.setVisibility(View.GONE);
			}
		}
	};

	
	class RegThread extends Thread {

		public RegThread() {
		}

		public void run() {
			// Whatever the API call returns is passed on unchanged under "reData", and RegHandler
			// decides what it means.
			String reData = null;
			Log.i(VAR.LEVEL_INFO, sendcode + "");
			if(sendcode == 0){

				reData = IsSyncApi.getBindCaptcha(phonecode);
			}else{
				reData = IsSyncApi.checkBindCaptcha(phonecode, captcha);
			}
			Log.i(VAR.LEVEL_INFO, reData);

			Bundle data = new Bundle();
			data.putString("reData", reData);
			Message msg = regHandler.obtainMessage();
			msg.setData(data);
			regHandler.sendMessage(msg);
		}
	}
	
	@SuppressLint("HandlerLeak")
	class RegHandler extends Handler {
		public void handleMessage(Message msg) {
			dialog.cancel();
			// If parsing fails before "code" is read, or checkReturnData returns null, the value
			// stays -1. The finally block then shows GetErrorMsg(-1); after an exception the user
			// sees the data-error tip followed by that message.
			Integer code = -1;
			try {
				String reData = msg.getData().getString("reData");
				regReturnData = checkReturnData(reData);
				if (regReturnData != null) {
					code = regReturnData.getInt("code");
					if (code == ErrorCode.ERROR_SUCCESS) {
						// On success, sendcode 0 only confirms the resend, while 1 broadcasts
						// status 1 and finishes.
						if(sendcode == 0){
							Common.tip(PhoneCredentialsTwo.this, "重新获取验证码成功");
						}else{
							Common.tip(PhoneCredentialsTwo.this, "验证成功");
							Intent intent = new Intent();
							intent.setAction("PhoneCredentialsTwobroadcast");
							intent.putExtra("status", 1);
							sendBroadcast(intent);
							myfinish();
						}
					} 
				}
			} catch (JSONException e) {
				Common.tip(PhoneCredentialsTwo.this, "网络数据异常");
				Log.e("_____error_____", e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("_____error_____", e.toString());
				Common.tip(PhoneCredentialsTwo.this, "网络数据异常");
			} finally {
				// Every non-success code gets a tip here: a fixed text for ERROR_USER_EXIST, and
				// the ErrorCode message for any other code.
				if (code != ErrorCode.ERROR_SUCCESS) {
					if (code == ErrorCode.ERROR_USER_EXIST) {
						Common.tip(PhoneCredentialsTwo.this, "该号码已被其他用户注册");
					} else {
						Common.tip(PhoneCredentialsTwo.this,
								ErrorCode.GetErrorMsg(code));
					}
				}
			}
		}
	}
	
	class timeThread extends Thread {

		public timeThread() {
		}

		public void run() {
			// Counts from 60 down to 0 and sleeps one second before each message, so 61 messages
			// are sent and the link is freed about 61 seconds after start. An interrupted sleep
			// skips that second's message.
			int i = 60;
			for (; i >= 0; i--) {
				 try {
					Thread.sleep(1000);
					// The message is obtained from regHandler, but sendMessage targets
					// timeHandler, so timeHandler handles it with msg.what holding the seconds
					// left.
					Message msg = regHandler.obtainMessage();
					msg.what = i;
					timeHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	class timeHandler extends Handler {
		public void handleMessage(Message msg) {
			try {
				int currenttime = msg.what;
				tv_afresh_get.setText("重新获取(" + currenttime + ")");
				// At zero the label loses its number and the link becomes clickable again.
				if (currenttime <= 0 ) {
					tv_afresh_get.setClickable(true);
					tv_afresh_get.setText("重新获取");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	@Override
	public void onBackPressed() {
		// The back key asks for confirmation instead of closing directly.
		tip.show();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// On a touch-down that reaches the activity, the keyboard of the focused view is hidden,
		// if one has a window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (PhoneCredentialsTwo.this.getCurrentFocus() != null
					&& PhoneCredentialsTwo.this.getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) PhoneCredentialsTwo.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(PhoneCredentialsTwo.this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
		return super.onTouchEvent(event);
	}
}
