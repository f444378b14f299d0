/*
 * Drives the verification step. onCreate reads the phone and password from the extras, shows the
 * number and starts the resend countdown. setListener enables the register button only while a
 * code is typed, and Register and Resend run the two server calls. The countdown shares seconds
 * and timeHandler with the resend label, which becomes clickable once it reaches zero. Leaving
 * asks for confirmation through tip and returns to LoginActivity.
 */
package com.caldara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.dialog.TipDialog;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyTextWatcher;
import com.caldara.util.UserInfoManager;
import com.caldara.web.IsSyncApi;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step 2 of 3 of phone registration: the verification code sent to extra "phone". The code with
 * the phone and the password typed in RegisterActivity (extra "passwd") creates the account; the
 * new user is then signed in, as after LoginActivity, and goes on to RegisterTwo.
 */
public class Register2 extends BaseActivity {

	private ImageView top_left, warpcode;
	private TextView top_title, tv_top_right, tv_phone_code, tv_afresh_get;
	private EditText userRegisterCode;
	private Button userRegister;
	private TipDialog tip;

	/**
	 * These stay empty when the intent carries no extras.
	 */
	private String phone = "", passwd = "";
	/** 重新获取验证码前还要等的秒数 */
	private int seconds = 0;
	/**
	 * Created with the activity on the main thread, so tick runs there and may touch the views.
	 */
	private Handler timeHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register2);
		addActToGroup("REGISTER", this);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			phone = b.getString("phone", "");
			passwd = b.getString("passwd", "");
		}
		initView();
		initTopView();
		initDialog();
		setListener();
		// 验证码是在 RegisterActivity 里获取的，从那时起计时
		startCountdown(60 - (int) (new Date().getTime() / 1000 - UserInfoManager.getRegTime()));
	}

	private void initTopView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		tv_top_right = (TextView) findViewById(R.id.tv_top_right);
		top_title.setText("注册");
		tv_top_right.setText("2/3");
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow behaves like the back key: both ask before leaving.
				tip.show();
			}
		});
	}

	private void initView() {
		tv_phone_code = (TextView) findViewById(R.id.tv_phone_code);
		userRegisterCode = (EditText) findViewById(R.id.reg_phone_registercode);
		warpcode = (ImageView) findViewById(R.id.reg_acct_warp);
		tv_afresh_get = (TextView) findViewById(R.id.tv_afresh_get);
		userRegister = (Button) findViewById(R.id.btn_registerNext_one);
		tv_phone_code.setText("(+86)" + phone);
	}

	private void initDialog() {
		tip = new TipDialog(this, "确认要放弃注册吗?");
		tip.setOnCancelListener(new TipDialog.onSimpleOnCancelListener() {
			@Override
			public void onCancel() {
				tip.dismiss();
			}
		});
		tip.setOnConfimClickListener(new TipDialog.onSimpleOnClicklListener() {
			@Override
			public void onClick() {
				// Confirming goes back to LoginActivity and closes this step.
				openActivity(LoginActivity.class);
				myfinish();
				tip.dismiss();
			}
		});
	}

	private void setListener() {
		warpcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the field fires the text watcher, which disables register and hides
				// this button again.
				userRegisterCode.setText(null);
				warpcode.setVisibility(View.GONE);
			}
		});
		userRegisterCode.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String code = userRegisterCode.getText().toString().trim();
				// Common.empty on the trimmed text decides whether register is enabled; the length
				// is checked only on tap.
				userRegister.setEnabled(!Common.empty(code));
				warpcode.setVisibility(code.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		userRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String captcha = userRegisterCode.getText().toString();
				// Exactly six characters are required; this check uses the raw text, not the
				// trimmed text the watcher used.
				if (captcha.length() != 6) {
					Common.tip(Register2.this, "请输入6位验证码");
				} else {
					// The button stays disabled until handleData or errorFinally enables it again,
					// so a second tap cannot send a second request.
					userRegister.setEnabled(false);
					new Register(captcha).init(Register2.this, null, true, "注册中...").execute();
				}
			}
		});
		tv_afresh_get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (seconds <= 0) {
					// The label is made unclickable at once so a double tap starts only one
					// Resend. On failure it becomes clickable again; on success the new countdown
					// takes over.
					tv_afresh_get.setClickable(false);
					new Resend().init(Register2.this, null, true, "发送中...").execute();
				}
			}
		});
	}

	/** 倒计时 s 秒，到 0 时可以重新获取验证码 */
	private void startCountdown(int s) {
		seconds = s;
		// Removing a pending tick first stops a restarted countdown from running two chains at
		// once, which would count down twice per second.
		timeHandler.removeCallbacks(tick);
		// The first tick runs at once, so the label updates immediately. For example, a code
		// requested 25 s ago starts the countdown at 35; a start of 0 or less, for a code older
		// than 60 s, goes straight to the clickable state.
		tick.run();
	}

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			// The value is shown, then decremented: a start of 3 shows 3, 2 and 1 a second apart,
			// and the label becomes clickable a second after 1.
			if (seconds > 0) {
				tv_afresh_get.setText("重新获取(" + seconds + ")");
				tv_afresh_get.setClickable(false);
				seconds--;
				timeHandler.postDelayed(this, 1000);
			} else {
				tv_afresh_get.setText("重新获取");
				tv_afresh_get.setClickable(true);
			}
		}
	};

	/** 校验验证码并建立帐号，成功后与登录一样保存用户，进入完善资料 */
	private class Register extends AsyncHandle {
		private String captcha;

		Register(String captcha) {
			this.captcha = captcha;
		}

		@Override
		protected String runTask(Map<String, Object> parameters) throws Exception {
			return IsSyncApi.phoneRegisterCaptcha(phone, captcha, passwd);
		}

		@Override
		protected void handleData(JSONObject root, Map<String, Object> parameters) throws JSONException {
			userRegister.setEnabled(true);
			int ret = root.getInt("code");
			if (ret != ErrorCode.ERROR_SUCCESS) {
				Common.tip(Register2.this, ErrorCode.GetErrorMsg(ret));
				return;
			}
			JSONObject data = root.getJSONObject("data");
			// The account and the Common.md5_3 value of the password are stored, and the returned
			// userinfo becomes the current user, as after a login.
			UserInfoManager.setMyAcct(phone);
			UserInfoManager.setMyPasswd(Common.md5_3(passwd));
			gUser.Json2DBUser(data.getJSONObject("userinfo"));
			update_gUser(gUser);
			Common.tip(Register2.this, "注册成功");
			startActivity(new Intent(Register2.this, RegisterTwo.class));
			startAnimationLeftToRight();
			finish();
		}

		@Override
		protected void errorFinally(Map<String, Object> parameters) {
			userRegister.setEnabled(true);
		}
	}

	/** 重新获取验证码 */
	private class Resend extends AsyncHandle {
		@Override
		protected String runTask(Map<String, Object> parameters) throws Exception {
			return IsSyncApi.phoneRegister(phone);
		}

		@Override
		protected void handleData(JSONObject root, Map<String, Object> parameters) throws JSONException {
			int ret = root.getInt("code");
			if (ret == ErrorCode.ERROR_SUCCESS) {
				Common.tip(Register2.this, "重新获取验证码成功");
				// The new request time is saved in UserInfoManager so that a later Register2
				// computes its countdown from it.
				UserInfoManager.setRegTime(new Date().getTime() / 1000);
				startCountdown(60);
			} else {
				tv_afresh_get.setClickable(true);
				Common.tip(Register2.this, ErrorCode.GetErrorMsg(ret));
			}
		}

		@Override
		protected void errorFinally(Map<String, Object> parameters) {
			tv_afresh_get.setClickable(true);
		}
	}

	@Override
	public void onBackPressed() {
		tip.show();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending tick so it does not run after the activity is gone.
		timeHandler.removeCallbacks(tick);
		super.onDestroy();
	}
}
