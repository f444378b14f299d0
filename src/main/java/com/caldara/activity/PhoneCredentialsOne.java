/*
 * First of two phone verification steps: the user enters an 11-digit phone number and a password,
 * and Next asks the server for a verification code. The click handler creates a RegHandler, then
 * starts a RegThread. The thread calls the captcha API off the main thread and posts the raw reply
 * to that handler in a Bundle under "reData". On a success code the handler opens
 * PhoneCredentialsTwo with the phone number and closes this screen; any other outcome shows an
 * error tip. Leaving, by the back key or the top-left icon, asks for confirmation first.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class PhoneCredentialsOne extends BaseActivity {
	private ImageView top_left;
	private TextView top_title;
	private TextView tv_top_right;
	private Handler regHandler;
	private JSONObject regReturnData;
	private FlippingLoadingDialog dialog;
	private EditText userRegisterAcct;
	private EditText userRegisterPwd;
	private Button userRegister;
	private TipDialog tip;
	private ImageView warpacct, warppwd;
	/**
	 * Set from the inputs on each Next click; the handler later reads acct to pass the phone
	 * number on.
	 */
	String acct = "";
	String passwd = "";
	boolean isreadpact = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_credentials1);
		initView();
		initDialog();
		setLister();
		initTopView();
	}

	private void initTopView() {
		top_left = (ImageView) this.findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		tv_top_right = (TextView) findViewById(R.id.tv_top_right);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		tv_top_right.setVisibility(View.VISIBLE);
		top_title.setText("手机验证");
		tv_top_right.setText("1/2");
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tip.show();
			}
		});
	}
	
	private void initDialog(){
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
				// Confirming leaves the screen with the left-to-right animation; cancelling only
				// closes the dialog.
				startAnimationLeftToRight();
				myfinish();
				tip.dismiss();
			}
		});
	}
	
	private void initView(){
		userRegisterAcct = (EditText) findViewById(R.id.reg_phone_register1);
		userRegisterPwd = (EditText) findViewById(R.id.reg_password_register1);
		userRegister = (Button) findViewById(R.id.btn_registerNext_one);
		warpacct = (ImageView) findViewById(R.id.reg_acct_warp);
		warppwd = (ImageView) findViewById(R.id.reg_pwd_warp);
	}
	
	private void setLister(){
		warpacct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The account clear icon empties both fields and hides both icons, while the
				// password icon below clears the password only.
				userRegisterAcct.setText(null);
				userRegisterPwd.setText(null);
				warpacct.setVisibility(View.GONE);
				warppwd.setVisibility(View.GONE);
			}
		});
		
		warppwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				userRegisterPwd.setText(null);
				warppwd.setVisibility(View.GONE);
			}
		});
		
		// Each watcher is a field set up when the activity is constructed, so it already exists
		// here; one object serves as both the focus listener and the text listener.
		userRegisterAcct.setOnFocusChangeListener(TextWatcherAcct);
		userRegisterAcct.addTextChangedListener(TextWatcherAcct);
		
		userRegisterPwd.setOnFocusChangeListener(TextWatcherPwd);
		userRegisterPwd.addTextChangedListener(TextWatcherPwd);
		
		userRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				acct = userRegisterAcct.getText().toString();
				passwd = userRegisterPwd.getText().toString();
				// Only the length is checked here, so any 11 characters go on to the request.
				if (acct.length() != 11){
					Common.tip(PhoneCredentialsOne.this, "请输入您的11位手机帐号");
				} else if(!isreadpact){
					Common.tip(PhoneCredentialsOne.this, "请勾选校园达人服务协议");
				} else {
					// The handler must be assigned before the thread starts, because RegThread.run
					// reads the regHandler field to post its reply; each click makes a new
					// handler, dialog and thread.
					regHandler = new RegHandler();
					dialog = new FlippingLoadingDialog(PhoneCredentialsOne.this, "发送中...");
					RegThread thread = new RegThread(acct,passwd);
					thread.start();
					dialog.show();
				}
			}
		});
	}
	
	private MyTextWatcher TextWatcherAcct = new MyTextWatcher() {
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			String acct = userRegisterAcct.getText().toString().trim();
			// Next is enabled from the trimmed text while the clear icon follows the raw text: for
			// three spaces Next stays disabled but the clear icon shows.
			if (!Common.empty(acct)){
				userRegister.setEnabled(true);
			} else{
				userRegister.setEnabled(false);
			}
			
			String u_acct = userRegisterAcct.getText().toString();
			if (u_acct.length() > 0) {
				warpacct.setVisibility(View.VISIBLE);
			} else {
				warpacct.setVisibility(View.GONE);
			}
		}
		public void onFocusChange(View view, boolean hasFocus) {
	        // The clear icon is hidden whenever the field loses focus and reappears on focus only
	        // if the field has text.
	        if (!hasFocus) {
	        	warpacct.setVisibility(View.GONE);
	        } else {
	        	String u_acct = userRegisterAcct.getText().toString();
				if (u_acct.length() > 0) {
					warpacct.setVisibility(View.VISIBLE);
					
				} else {
					warpacct.setVisibility(View.GONE);
				}
	        }
	    }
	};

	private MyTextWatcher TextWatcherPwd = new MyTextWatcher() {
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
			String u_pwd = userRegisterPwd.getText().toString();
			if (u_pwd.length() > 0) {
				warppwd.setVisibility(View.VISIBLE);
			} else {
				warppwd.setVisibility(View.GONE);
			}
		}
		public void onFocusChange(View view, boolean hasFocus) {
			if (!hasFocus) {
				warppwd.setVisibility(View.GONE);
			} else {
				String u_pwd = userRegisterPwd.getText().toString();
				if (u_pwd.length() > 0) {
					warppwd.setVisibility(View.VISIBLE);
				} else {
					warppwd.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		tip.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touching outside the inputs hides the soft keyboard; the event still goes on to the
		// default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@SuppressLint("HandlerLeak")
	class RegHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; the loading dialog is closed first, whatever the reply.
			dialog.cancel();
			// Starts at -1 so that a null parse result or an exception still falls into the error
			// branch in finally.
			Integer code = -1;
			try {
				String reData = msg.getData().getString("reData");
				regReturnData = checkReturnData(reData);
				if (regReturnData != null) {
					code = regReturnData.getInt("code");
					if (code == ErrorCode.ERROR_SUCCESS) {
						Common.tip(PhoneCredentialsOne.this, "获取验证码成功");
						Bundle b = new Bundle();
						b.putString("phone", acct);
						openActivity(PhoneCredentialsTwo.class, b);
						startAnimationLeftToRight();
						finish();
					}
				}
			} catch (JSONException e) {
				Common.tip(PhoneCredentialsOne.this, "网络数据异常");
				Log.e("_____error_____", e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("_____error_____", e.toString());
				Common.tip(PhoneCredentialsOne.this, "网络数据异常");
			} finally {
				// Worked cases: a reply whose code is ERROR_USER_EXIST gets the already-registered
				// tip. A null parse keeps -1 and shows ErrorCode's message for -1. A JSON error
				// shows both the network tip and that message.
				if (code != ErrorCode.ERROR_SUCCESS) {
					if (code.intValue() == ErrorCode.ERROR_USER_EXIST) {
						Common.tip(PhoneCredentialsOne.this, "该号码已被其他用户注册");
					} else {
						Common.tip(PhoneCredentialsOne.this,
								ErrorCode.GetErrorMsg(code));
					}
				}
			}
		}
	}

	class RegThread extends Thread {
		String acct;
		String passwd;

		public RegThread(String acct, String passwd) {
			this.acct = acct;
			this.passwd = passwd;
		}

		@Override
		public void run() {
			// Only acct is passed to the captcha request; passwd is kept on the thread but not
			// used in run.
			String jsonStr = IsSyncApi.getBindCaptcha(acct);
			Log.i(VAR.LEVEL_INFO, jsonStr);
			Bundle data = new Bundle();
			data.putString("reData", jsonStr);
			// obtainMessage ties the message to regHandler, so handleMessage runs on the thread
			// that created it, which is the main thread in the click handler.
			Message msg = regHandler.obtainMessage();
			msg.setData(data);
			regHandler.sendMessage(msg);
		}
	}
}
