/*
 * Second step of an email verification screen: it shows the address passed in the "email" extra,
 * takes a 6-digit code and runs a 60-second countdown before the resend link can be clicked. One
 * CreThread runnable makes both network calls off the main thread, picking resend or verify from
 * the shared sendcode flag that each click handler sets just before starting it. The JSON reply
 * goes back in a Bundle to CreHandler on the main thread. On a verified success it broadcasts
 * "emailCredentialsTwobroadcast" with status 1 and finishes. Back and the top-left icon both ask
 * for confirmation through the tip dialog first.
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
import android.widget.TextView;

import com.caldara.R;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.dialog.TipDialog;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyTextWatcher;
import com.caldara.util.VAR;
import com.caldara.web.IsSyncApi;

import org.json.JSONObject;

public class emailCredentialsTwo extends BaseActivity {
	private EditText reg_captcha;
	private FlippingLoadingDialog dialog;
	private CreThread thread;
	private CreHandler regHandler;
	private JSONObject regReturnData;
	private ImageView warpacct;
	private TextView tv_top_right, tv_email_code, tv_afresh_get;
	private ImageView top_left;
	private TextView top_title;
	private Button btn_confirm;
	private TipDialog tip;
	timeThread timeThread;
	timeHandler timeHandler;
	/**
	 * Mode flag shared by the click handlers, CreThread.run and CreHandler: 0 means resend the
	 * code, 1 means verify the entered code.
	 */
	int sendcode = 0;
	/**
	 * Stays empty when the intent carries no extras, and is then sent as-is to both API calls.
	 */
	String emailcode = "";
	String captcha = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_credentials2);
		initView();
		initDialog();
		setLister();
		initTopView();
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			emailcode = b.getString("email");
			tv_email_code.setText(emailcode);
		}
		dialog = new FlippingLoadingDialog(this, "发送中...");
		regHandler = new CreHandler();
		thread = new CreThread();
		// Resend stays disabled until timeHandler receives the count 0.
		tv_afresh_get.setClickable(false);
		timeHandler = new timeHandler();
		timeThread = new timeThread();
		// The countdown starts as soon as the screen opens, so resend is blocked for the first
		// minute.
		timeThread.start();
	}

	private void initTopView() {
		top_left = (ImageView) this.findViewById(R.id.top_left);
		top_title = (TextView) this.findViewById(R.id.top_title);
		tv_top_right = (TextView) this.findViewById(R.id.tv_top_right);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		tv_top_right.setVisibility(View.VISIBLE);
		top_title.setText("邮箱验证");
		tv_top_right.setText("2/2");

		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The back arrow never leaves directly; only the dialog's confirm button closes
				// the screen.
				tip.show();
			}
		});
	}

	private void initDialog() {
		tip = new TipDialog(this, "确认要放弃邮箱验证吗?");
		tip.setOnCancelListener(new TipDialog.onSimpleOnCancelListener() {

			@Override
			public void onCancel() {
				tip.dismiss();
			}
		});
		tip.setOnConfimClickListener(new TipDialog.onSimpleOnClicklListener() {
			@Override
			public void onClick() {
				startAnimationLeftToRight();
				myfinish();
				tip.dismiss();
			}
		});
	}

	private void initView() {
		reg_captcha=(EditText)this.findViewById(R.id.reg_captcha);
		btn_confirm = (Button) this.findViewById(R.id.btn_confirm);
		warpacct = (ImageView) this.findViewById(R.id.reg_acct_warp);
		tv_email_code = (TextView) this.findViewById(R.id.tv_email_code);
		tv_afresh_get = (TextView) this.findViewById(R.id.tv_afresh_get);
	}

	private void setLister() {
		warpacct.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Setting null text fires onTextChanged, which also disables the confirm button.
				reg_captcha.setText(null);
				warpacct.setVisibility(View.GONE);
			}
		});
		reg_captcha.setOnFocusChangeListener(TextWatcherAcct);
		reg_captcha.addTextChangedListener(TextWatcherAcct);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				captcha = reg_captcha.getText().toString();
				// Only the length is checked: "12345" shows a tip and sends nothing, while any 6
				// characters are sent.
				if (captcha.length() != 6) {
					Common.tip(emailCredentialsTwo.this, "请输入6位验证码");
				} else {
					// Must be set before the thread starts so run() takes the verify branch.
					sendcode = 1;
					// The CreThread object is only used as a Runnable, wrapped in a fresh Thread
					// per request, because a Thread instance can be started just once.
					new Thread(thread).start();
					dialog.show();
				}
			}
		});
		tv_afresh_get.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendcode = 0;
				dialog.show();
				new Thread(thread).start();
				// Restarts the countdown from 60 each time a new code is requested.
				new Thread(timeThread).start();
				tv_afresh_get.setClickable(false);
			}
		});
	}

	private MyTextWatcher TextWatcherAcct = new MyTextWatcher() {
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear icon is shown only while the field has focus and holds text.
			if (!hasFocus) {
				warpacct.setVisibility(View.GONE);
			} else {
				String str_acct = reg_captcha.getText().toString();
				if (str_acct.length() > 0) {
					warpacct.setVisibility(View.VISIBLE);
				} else {
					warpacct.setVisibility(View.GONE);
				}
			}
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = reg_captcha.getText().toString().trim();

			// Confirm is enabled for any non-blank text; the exact-length rule is left to the
			// click handler.
			if (!Common.empty(str)) {
				btn_confirm.setEnabled(true);
			} else {
				btn_confirm.setEnabled(false);
			}

			if (str.length() > 0) {
				warpacct.setVisibility(View.VISIBLE);
			} else {
				{
					warpacct.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		tip.show();
	}

	class CreThread extends Thread {

		public CreThread() {

		}

		@Override
		public void run() {
			Log.i(VAR.LEVEL_INFO, (sendcode + ""));
			String jsonStr = "";
			if (sendcode == 0) {
				jsonStr = IsSyncApi.emailCre(emailcode);
			} else {
				jsonStr = IsSyncApi.emailCreCaptcha(emailcode, captcha);
			}

			Bundle data = new Bundle();
			data.putString("reData", jsonStr);
			// regHandler was created on the main thread in onCreate, so the reply is handled
			// there.
			Message msg = regHandler.obtainMessage();
			msg.setData(data);
			regHandler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	class CreHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog closes first, whatever the outcome.
			dialog.cancel();
			// Keeps -1 when the reply can't be parsed or checkReturnData returns null, so the
			// finally block reports an error.
			Integer code = -1;
			try {
				String reData = msg.getData().getString("reData");
				regReturnData = checkReturnData(reData);
				if (regReturnData != null) {
					code = regReturnData.getInt("code");

					// Any other code falls through to the finally block, which shows the message
					// for that code.
					if (code == ErrorCode.ERROR_SUCCESS) {
						if (sendcode == 0) {
							Common.tip(emailCredentialsTwo.this, "重新获取验证码成功");
						} else {
							Common.tip(emailCredentialsTwo.this, "验证成功");
							Intent intent = new Intent();
							intent.setAction("emailCredentialsTwobroadcast");
							intent.putExtra("status", 1);
							sendBroadcast(intent);
							myfinish();
						}
					}
				}
			} catch (Exception e) {
				// After this tip the finally block also shows the message for the still-unset
				// code.
				Log.e("_____error_____", e.toString());
				Common.tip(emailCredentialsTwo.this, "网络数据异常");
			} finally {
				if (code != ErrorCode.ERROR_SUCCESS) {
					Common.tip(emailCredentialsTwo.this,
							ErrorCode.GetErrorMsg(code));
				}
			}
		}
	}

	class timeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				// what carries the seconds left.
				int currenttime = msg.what;
				tv_afresh_get.setText("重新获取(" + currenttime + ")");
				// At 0 the number is dropped from the label and the link becomes clickable again.
				if (currenttime <= 0) {
					tv_afresh_get.setClickable(true);
					tv_afresh_get.setText("重新获取");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	class timeThread extends Thread {

		public timeThread() {

		}

		@Override
		public void run() {
			// Sends 61 counts, 60 down to 0, each after a one-second sleep, so the first label
			// shows 60 after one second.
			for (int i = 60; i >= 0; i--) {
				try {
					Thread.sleep(1000);
					Message msg = regHandler.obtainMessage();
					msg.what = i;
					timeHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
