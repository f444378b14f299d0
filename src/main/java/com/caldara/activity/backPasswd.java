/*
 * Lets a user recover a password in two server calls: one asks for a verification code for the
 * typed phone number, the other sends that code with a new password. Both buttons copy the input
 * into the shared fields phonecode, captcha and newpasswd, set sendcode to pick the call, and
 * start the single RegThread inside a new Thread. RegThread makes the network call off the UI
 * thread and posts the raw reply to RegHandler, which reads sendcode again to decide how to react.
 * Asking for a code also starts timeThread, which runs a 60-second countdown on the resend button
 * through timeHandler.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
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
import com.caldara.util.UserInfoManager;
import com.caldara.util.VAR;
import com.caldara.web.IsSyncApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class backPasswd extends BaseActivity {

	private TextView top_title;
	private ImageView top_left, warpacct, reg_captcha_warp, login_newpwd_warp;
	private EditText userPhoneAcct, reg_captcha, reg_newpassword;
	private Handler regHandler;
	private RegThread thread;
	private Button bachpasswdconfirm, tv_afresh_get;
	private JSONObject regReturnData;
	private FlippingLoadingDialog dialog;
	private TipDialog tip;
	private TextView tv_phone_code;
	/**
	 * Picks the request: 0 asks for a verification code and 1 sends the new password. It must be
	 * set before RegThread starts, because both RegThread and RegHandler read it.
	 */
	int sendcode = 0;
	timeHandler timeHandler;
	timeThread timeThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.back_password);
		// initView must run before setLister, since setLister attaches listeners to the views that
		// initView looks up.
		initView();
		initDialog();
		setLister();
		dialog = new FlippingLoadingDialog(this, "发送中...");
		// Created here on the UI thread, so replies posted from the worker thread are handled on
		// the main looper.
		regHandler = new RegHandler();
		// One RegThread and one timeThread are kept, and each run wraps them in a new Thread,
		// because a Thread object cannot be started twice.
		thread = new RegThread();
		timeHandler = new timeHandler();
		timeThread = new timeThread();
	}

	private void initDialog() {
		// 提示对话框
		tip = new TipDialog(this, "确认要放弃找回密码吗?");
		// 设置提示框的监听
		tip.setOnCancelListener(new TipDialog.onSimpleOnCancelListener() {

			@Override
			public void onCancel() {
				tip.dismiss();
			}
		});
		// 设置提示框的监听
		tip.setOnConfimClickListener(new TipDialog.onSimpleOnClicklListener() {

			@Override
			public void onClick() {
				myfinish();
				tip.dismiss();
			}
		});

	}

	private void initView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText("找回密码");
		userPhoneAcct = (EditText) findViewById(R.id.reg_phone_login);
		warpacct = (ImageView) findViewById(R.id.login_phone_warp);
		tv_afresh_get = (Button) findViewById(R.id.tv_afresh_get);
		reg_captcha = (EditText) findViewById(R.id.reg_captcha);
		reg_captcha_warp = (ImageView) findViewById(R.id.reg_captcha_warp);
		reg_newpassword = (EditText) findViewById(R.id.reg_newpassword);
		login_newpwd_warp = (ImageView) findViewById(R.id.login_newpwd_warp);
		bachpasswdconfirm = (Button) findViewById(R.id.btn_bachpasswdconfirm);
		// The new password starts out visible, matching the passwd_show icon; the toggle below
		// treats this plain-text type as its shown state.
		reg_newpassword.setInputType(InputType.TYPE_CLASS_TEXT);
		login_newpwd_warp.setImageDrawable(getResources().getDrawable(
				R.drawable.passwd_show)); // 更换使密码显示的图片

	}

	private void setLister() {
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tip.show();
			}
		});
		// 手机号码焦点变化
		userPhoneAcct.setOnFocusChangeListener(TextWatcherAcct);
		userPhoneAcct.addTextChangedListener(TextWatcherAcct);
		warpacct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the text also fires TextWatcherAcct, which disables the resend button.
				userPhoneAcct.setText(null);
				warpacct.setVisibility(View.GONE);
			}
		});
		// 验证码焦点监听
		reg_captcha.setOnFocusChangeListener(TextWatchercaptcha);
		reg_captcha.addTextChangedListener(TextWatchercaptcha);
		reg_captcha_warp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reg_captcha.setText(null);
				reg_captcha_warp.setVisibility(View.GONE);
			}
		});
		// 新密码输入监听
		reg_newpassword.addTextChangedListener(TextWatchernewpassword);
		login_newpwd_warp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only an exact match with TYPE_CLASS_TEXT counts as shown; any other input type
				// is treated as hidden and is switched back to plain text.
				if (reg_newpassword.getInputType() == InputType.TYPE_CLASS_TEXT) {
					reg_newpassword
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					login_newpwd_warp.setImageDrawable(getResources()
							.getDrawable(R.drawable.passwd_unshow));// 更换使密码隐藏的图片
				} else {
					reg_newpassword
							.setInputType(InputType.TYPE_CLASS_TEXT);
					login_newpwd_warp.setImageDrawable(getResources()
							.getDrawable(R.drawable.passwd_show));
				}
				// Focus is requested and the cursor is put at the end of the text, so typing
				// continues after the last character.
				reg_newpassword.setFocusable(true);
				reg_newpassword.requestFocus();
				reg_newpassword.setSelection(reg_newpassword.getText()
						.toString().length());
			}
		});
		// 确认修改
		bachpasswdconfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The phone number is not checked on this path; it is sent as typed, together with
				// the code and the password.
				phonecode = userPhoneAcct.getText().toString();
				captcha = reg_captcha.getText().toString();
				newpasswd = reg_newpassword.getText().toString();
				// Checks run in order: the code is not empty, the code has exactly 6 characters,
				// then the password rule. Only the first failure is shown; for example, a
				// 5-character code stops at the length message and the password is never checked.
				if (captcha != null && !"".equals(captcha)) {
					if (captcha.length() != 6) {
						Common.tip(backPasswd.this, "验证码为6位数字");
					} else {
						// Results 1, 2 and 3 from Common.checkPassword map to the three messages;
						// any other value sends the request.
						switch (Common.checkPassword(newpasswd)) {
						case 1:
							Common.tip(backPasswd.this, "密码应该是数字与字符的组合");
							break;
						case 2:
							Common.tip(backPasswd.this, "密码太短，请至少输入6个字符");
							break;
						case 3:
							Common.tip(backPasswd.this, "密码太长,请至多输入16个字符");
							break;
						default:
							// Set before the thread starts, so RegThread makes the new-password
							// call.
							sendcode = 1;
							new Thread(thread).start();
							dialog.show();
							break;
						}
					}
				} else {
					Common.tip(backPasswd.this, "验证码为空");
				}
			}
		});
		// 重新获取的点击事件
		tv_afresh_get.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phonecode = userPhoneAcct.getText().toString();
				// Only an entry of exactly 11 characters is accepted; a 10-character entry shows
				// the error and starts nothing.
				if (phonecode.length() != 11) {
					Common.tip(backPasswd.this, "你输入的手机号码有误");
				} else {
					// Sends the code request and starts the countdown together. The button stays
					// unclickable until timeHandler receives 0.
					sendcode = 0;
					dialog.show();
					new Thread(thread).start();
					new Thread(timeThread).start();
					tv_afresh_get.setClickable(false);
				}

			}
		});
	}

	// MyTextWatcher控制按钮的可用性
	// 手机号码
	private MyTextWatcher TextWatcherAcct = new MyTextWatcher() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (!hasFocus) {
				warpacct.setVisibility(View.GONE);
			} else {
				String text = userPhoneAcct.getText().toString();
				if (text.length() > 0) {
					warpacct.setVisibility(View.VISIBLE);
				} else {
					warpacct.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// 手机号码
			String acct = userPhoneAcct.getText().toString().trim();
			// The resend button follows the trimmed text, so spaces alone keep it disabled. The
			// clear icon below follows the untrimmed text.
			if (!Common.empty(acct)) {
				tv_afresh_get.setEnabled(true);
			} else {
				tv_afresh_get.setEnabled(false);
			}
			String text = userPhoneAcct.getText().toString();
			if (text.length() > 0) {
				warpacct.setVisibility(View.VISIBLE);
			} else {
				warpacct.setVisibility(View.GONE);
			}

		}
	};
	// 验证码
	private MyTextWatcher TextWatchercaptcha = new MyTextWatcher() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (!hasFocus) {
				reg_captcha_warp.setVisibility(View.GONE);
			} else {
				String text = reg_captcha.getText().toString();
				if (text.length() > 0) {
					reg_captcha_warp.setVisibility(View.VISIBLE);
				} else {
					reg_captcha_warp.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// Both fields are read again because the confirm button depends on both.
			// TextWatchernewpassword does the same when the password field changes.
			captcha = reg_captcha.getText().toString();
			newpasswd = reg_newpassword.getText().toString();
			// 验证码与新密码同时不为空时，确认按钮可用
			if (!Common.empty(captcha) && !Common.empty(newpasswd)) {
				bachpasswdconfirm.setEnabled(true);
			} else {
				bachpasswdconfirm.setEnabled(false);
			}
			if (captcha.length() > 0) {
				reg_captcha_warp.setVisibility(View.VISIBLE);
			} else {
				reg_captcha_warp.setVisibility(View.GONE);
			}
		}
	};
	// 新密码
	private MyTextWatcher TextWatchernewpassword = new MyTextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			captcha = reg_captcha.getText().toString();
			newpasswd = reg_newpassword.getText().toString();
			// 验证码与新密码同时不为空时，确认按钮可用
			if (!Common.empty(captcha) && !Common.empty(newpasswd)) {
				bachpasswdconfirm.setEnabled(true);
			} else {
				bachpasswdconfirm.setEnabled(false);
			}
		}
	};

	// 点击返回键
	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; it asks for confirmation through tip, and only
		// tip's confirm button finishes.
		tip.show();
	}

	@SuppressLint("HandlerLeak")
	class RegHandler extends Handler {
		public void handleMessage(Message msg) {
			// The loading dialog is closed first, so it goes away on every outcome, including
			// failures.
			dialog.cancel();
			// code starts at -1, so a null reply from checkReturnData or an exception leaves it
			// unsuccessful. The finally block then shows the matching error text.
			Integer code = -1;
			try {
				String reData = msg.getData().getString("reData");
				regReturnData = checkReturnData(reData);
				if (regReturnData != null) {
					code = regReturnData.getInt("code");
					if (code == ErrorCode.ERROR_SUCCESS) {
						// sendcode tells which request this reply answers: 0 only reports the new
						// code, and any other value means the password was changed.
						if (sendcode == 0) {
							Common.tip(backPasswd.this, "重新获取验证码成功");
						} else {
							UserInfoManager.setMyPasswd("");// 清空密码缓存
							Common.tip(backPasswd.this, "新密码设置成功");
							myfinish();
						}
					}
				}
			} catch (JSONException e) {
				Common.tip(backPasswd.this, "网络数据异常");
				Log.e("_____error_____", e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("_____error_____", e.toString());
				Common.tip(backPasswd.this, "网络数据异常");
			} finally {
				// Runs for every code that is not success, including after an exception, so a
				// failed parse shows both the network message and the error text for -1.
				if (code != ErrorCode.ERROR_SUCCESS)
					Common.tip(backPasswd.this,
							ErrorCode.GetErrorMsg(code.intValue()));
			}
		}
	}

	class RegThread extends Thread {
		public void run() {
			String jsonStr;
			Log.i(VAR.LEVEL_INFO, "" + sendcode);
			// Runs on a worker thread. The result goes back only through regHandler, so no view is
			// touched here.
			if (sendcode == 0) {
				jsonStr = IsSyncApi.getbackpasswdCaptcha(phonecode);
			} else {
				jsonStr = IsSyncApi.sitenewpasswd(0, phonecode, captcha,
						newpasswd);
			}
			Log.i(VAR.LEVEL_INFO, jsonStr);
			Bundle data = new Bundle();
			// The reply is passed under the key reData, which RegHandler reads back.
			data.putString("reData", jsonStr);
			Message msg = regHandler.obtainMessage();
			msg.setData(data);
			regHandler.sendMessage(msg);
		}
	}

	// 按钮倒计时
	class timeThread extends Thread {

		public timeThread() {
		}

		public void run() {
			// Counts from 60 down to 0 with a one-second sleep before each message. That sends 61
			// updates, and the last one, 0, arrives about 61 seconds after the click.
			for (int i = 60; i >= 0; i--) {
				try {
					Thread.sleep(1000);
					Message msg = regHandler.obtainMessage();
					// msg.what carries the seconds left, and sendMessage on timeHandler delivers
					// it to that handler.
					msg.what = i;
					timeHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class timeHandler extends Handler {
		public void handleMessage(Message msg) {
			try {
				int currenttime = msg.what;
				tv_afresh_get.setText("重新获取(" + currenttime + ")");
				// At 0 the button becomes clickable again and the count is removed from its text.
				if (currenttime <= 0) {
					tv_afresh_get.setClickable(true);
					tv_afresh_get.setText("重新获取");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared between the UI thread, which writes them from clicks and watchers, and RegThread,
	 * which reads them to build the request.
	 */
	String phonecode = "";
	String captcha = "";
	String newpasswd = "";
}
