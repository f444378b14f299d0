/*
 * Runs the first of three registration steps: the user enters an 11-digit phone number and a
 * password and ticks the service-terms box. On submit, a number that got a code under 60 seconds
 * ago goes straight to Register2. Otherwise the number is sent to IsSyncApi.phoneRegister on a
 * RegThread worker, which hands the raw reply to RegHandler on the UI thread. On success
 * RegHandler records the phone and time in UserInfoManager and opens Register2 with phone and
 * password. The acct and passwd fields are shared by the click handler and RegHandler, and
 * regHandler must be set before the worker starts.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.dialog.TipDialog;
import com.caldara.dialog.TipDialog.onSimpleOnCancelListener;
import com.caldara.dialog.TipDialog.onSimpleOnClicklListener;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyTextWatcher;
import com.caldara.util.UserInfoManager;
import com.caldara.util.VAR;
import com.caldara.web.IsSyncApi;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private EditText userRegisterAcct, userRegisterPwd;
	
	private Button userRegister;
	/**
	 * Parsed reply of the last code request, set in RegHandler; null when checkReturnData does not
	 * accept the reply.
	 */
	private JSONObject regReturnData;
	private ImageView iv_isread_pact;//同意协议imageview
	private LinearLayout ll_isread_pact;
	private ImageView top_left;
	private TextView top_title,tv_top_right,tv_pact_info;
	
	private TipDialog tip;

	private ImageView warpacct, warppwd;

	private FlippingLoadingDialog dialog;
	private Handler regHandler;

	/**
	 * Filled at submit time; RegHandler forwards these rather than rereading the fields, so
	 * Register2 gets exactly what was submitted.
	 */
	String acct = "", passwd = "";
	/**
	 * Starts true to match the ticked drawable set in initView; flipped by ll_isread_pact and
	 * checked again on submit.
	 */
	boolean isreadpact=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		// initView must run first because setLister attaches listeners to the views it binds; tip
		// is created before any listener that shows it can fire.
		initView();

		initDialog();

		setLister();

		
		initTopView();
	}

	private void initTopView() {
		top_left=(ImageView)findViewById(R.id.top_left);
		top_title=(TextView)findViewById(R.id.top_title);
		tv_top_right=(TextView)findViewById(R.id.tv_top_right);
		
		tv_top_right.setVisibility(View.VISIBLE);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText("校园达人");
		// Marks this screen as step 1 of 3.
		tv_top_right.setText("1/3");
		top_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tip.show();
				
			}
		});

	}

	private void initDialog() {
		tip = new TipDialog(this, "确认要放弃注册吗?");
		tip.setOnCancelListener(new onSimpleOnCancelListener() {
			@Override
			public void onCancel() {
				tip.dismiss();
			}
		});
		tip.setOnConfimClickListener(new onSimpleOnClicklListener() {
			@Override
			public void onClick() {
				// Confirming leaves registration and returns to login; cancelling only closes the
				// dialog.
				openActivity(LoginActivity.class);
				myfinish();
				tip.dismiss();
			}
		});
	}

	private void initView() {
		userRegisterAcct = (EditText) findViewById(R.id.reg_phone_register1);
		userRegisterPwd = (EditText) findViewById(R.id.reg_password_register1);
		userRegister = (Button) findViewById(R.id.btn_registerNext_one);

		warpacct = (ImageView) findViewById(R.id.reg_acct_warp);
		warppwd = (ImageView) findViewById(R.id.reg_pwd_warp);

		ll_isread_pact=(LinearLayout)findViewById(R.id.ll_isread_pact);
		iv_isread_pact = (ImageView) findViewById(R.id.iv_isread_pact);
		iv_isread_pact.setImageDrawable(getResources().getDrawable(
				R.drawable.ivread_pact));
		tv_pact_info=(TextView)findViewById(R.id.tv_pact_info);
	}

	private void setLister() {

		warpacct.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the account also clears the password, so both clear icons are hidden
				// together.
				userRegisterAcct.setText(null);
				userRegisterPwd.setText(null);

				warpacct.setVisibility(View.GONE);
				warppwd.setVisibility(View.GONE);
			}
		});

		warppwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userRegisterPwd.setText(null);
				warppwd.setVisibility(View.GONE);
			}
		});

		/********** 失去焦点 *************/
		userRegisterAcct.setOnFocusChangeListener(TextWatcherAcct);
		userRegisterAcct.addTextChangedListener(TextWatcherAcct);
		userRegisterPwd.setOnFocusChangeListener(TextWatcherPwd);
		userRegisterPwd.addTextChangedListener(TextWatcherPwd);

		userRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				acct = userRegisterAcct.getText().toString();
				passwd = userRegisterPwd.getText().toString();
				// Only the length is checked here, not that every character is a digit.
				if (acct.length() != 11) {
					Common.tip(RegisterActivity.this, "请输入您的11位手机帐号");
				}else if(!isreadpact){
					Common.tip(RegisterActivity.this, "请勾选校园达人服务协议");
				} else if (acct
						.equals(UserInfoManager.getRegPhone())
						&& (new Date().getTime() / 1000)
								- UserInfoManager.getRegTime() < 60) {

					Bundle b = new Bundle();
					b.putString("phone", acct);
					b.putString("passwd", passwd);
					openActivity(Register2.class, b);
					startAnimationLeftToRight();
					finish();
				} else {

					// Created on the UI thread so that messages sent by RegThread are handled on
					// it; it must exist before the thread starts because run reads regHandler.
					regHandler = new RegHandler();

					dialog = new FlippingLoadingDialog(RegisterActivity.this,
							"发送中...");
					RegThread thread = new RegThread(acct, passwd);
					thread.start();

					dialog.show();
				}

			}

		});
		
		//同意协议
		ll_isread_pact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isreadpact){
					isreadpact=false;
					iv_isread_pact.setImageDrawable(getResources().getDrawable(R.drawable.ivread_pactno));
				}else{
					isreadpact=true;
					iv_isread_pact.setImageDrawable(getResources().getDrawable(R.drawable.ivread_pact));
				}
				
				// The button stays disabled when the trimmed account is empty or the box is
				// unticked; for example, "  " with the box ticked gives a disabled button.
				String acct = userRegisterAcct.getText().toString().trim();
				if (Common.empty(acct) || !isreadpact) {
					userRegister.setEnabled(false);
				} else {
					userRegister.setEnabled(true);
				}
			}
		});
		
		//服务协议
		tv_pact_info.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		

	}

	@SuppressLint("HandlerLeak")
	class RegHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// The loading dialog is closed before parsing, so it goes away on every outcome.
			dialog.cancel();
			// Stays -1 unless a code is parsed. The finally block then shows the ErrorCode message
			// for -1, including when checkReturnData returns null.
			Integer code = -1;
			try {

				String reData = msg.getData().getString("reData");
				regReturnData = checkReturnData(reData);

				if (null != regReturnData) {

					code = regReturnData.getInt("code");

					if (code == ErrorCode.ERROR_SUCCESS) {
						Common.tip(RegisterActivity.this, "获取验证码成功");
						// The stored phone and the time in seconds feed the 60-second reuse check
						// in the submit listener.
						UserInfoManager.setRegPhone(acct);
						UserInfoManager.setRegTime(new Date().getTime() / 1000);

						Bundle b = new Bundle();
						b.putString("phone", acct);
						b.putString("passwd", passwd);
						openActivity(Register2.class, b);
						startAnimationLeftToRight();
						finish();
					}

				}

			} catch (JSONException e) {
				Common.tip(RegisterActivity.this, "网络数据异常");
				Log.e("_____error_____", e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("_____error_____", e.toString());
				Common.tip(RegisterActivity.this, "网络数据异常");
			} finally {
				// Any code other than success, including the -1 left by a parse failure, shows the
				// matching ErrorCode message.
				if (code != ErrorCode.ERROR_SUCCESS) {
					Common.tip(RegisterActivity.this,
							ErrorCode.GetErrorMsg(code));
				}
			}
		}

	}

	class RegThread extends Thread {

		String acct, passwd;

		public RegThread(String a, String p) {
			acct = a;
			passwd = p;
		}

		@Override
		public void run() {

			// Only the account is sent; the password reaches Register2 through the bundle. This
			// network call runs off the UI thread.
			String jsonStr = IsSyncApi.phoneRegister(acct);

			Log.i(VAR.LEVEL_INFO, jsonStr);

			Bundle data = new Bundle();
			data.putString("reData", jsonStr);

			// The reply goes back as a Bundle string under "reData", the key handleMessage reads.
			Message msg = regHandler.obtainMessage();
			msg.setData(data);
			regHandler.sendMessage(msg);

		}
	}

	/**
	 * Serves as both the focus listener and the text listener for the account field; its clear
	 * icon shows only while the field has focus and is not empty.
	 */
	private MyTextWatcher TextWatcherAcct = new MyTextWatcher() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				warpacct.setVisibility(View.GONE);
			} else {
				String n = userRegisterAcct.getText().toString();

				if (n.length() > 0) {
					warpacct.setVisibility(View.VISIBLE);
				} else {
					warpacct.setVisibility(View.GONE);
				}

			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Here the button is enabled by any non-blank account; the agreement state is checked
			// by the toggle listener and on submit.
			String acct = userRegisterAcct.getText().toString().trim();
			if (Common.empty(acct)) {
				userRegister.setEnabled(false);
			} else {
				userRegister.setEnabled(true);
			}
			String n = userRegisterAcct.getText().toString();

			if (n.length() > 0) {
				warpacct.setVisibility(View.VISIBLE);
			} else {
				warpacct.setVisibility(View.GONE);
			}

		}
	};

	/**
	 * Applies the same clear-icon rule to the password field; it never changes the submit button.
	 */
	private MyTextWatcher TextWatcherPwd = new MyTextWatcher() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (!hasFocus) {
				warppwd.setVisibility(View.GONE);
			} else {
				String n = userRegisterPwd.getText().toString();

				if (n.length() > 0) {
					warppwd.setVisibility(View.VISIBLE);
				} else {
					warppwd.setVisibility(View.GONE);
				}

			}

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String n = userRegisterPwd.getText().toString();

			if (n.length() > 0) {
				warppwd.setVisibility(View.VISIBLE);
			} else {
				warppwd.setVisibility(View.GONE);
			}

		}
	};

	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of closing, using the same dialog as top_left.
		tip.show();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity, because no child view consumed them, hide the soft
		// keyboard on press; the event is still passed on to the superclass.
		if (MotionEvent.ACTION_DOWN == event.getAction()) {
			if (this.getCurrentFocus() != null
					&& this.getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
