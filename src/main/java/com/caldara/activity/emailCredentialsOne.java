/*
 * First of two email verification steps: the user types an email address, Next checks its format
 * and asks the server to send a code to it, and on success the address is passed to
 * emailCredentialsTwo. Each valid Next click creates a fresh RegHandler, loading dialog and
 * RegThread. The thread makes the call off the UI thread and posts the raw reply to the handler,
 * which closes the dialog and then either moves on or shows an error. Leaving by the back key or
 * the top-left icon must be confirmed through a TipDialog.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
 * 邮箱验证1
 */
public class emailCredentialsOne extends BaseActivity {

	private EditText reg_email_code;
	private ImageView top_left, warpacct;
	private TextView top_title, tv_top_right;
	private Handler regHandler;
	private JSONObject regReturnData;
	private FlippingLoadingDialog dialog;
	private Button btn_Next_one;
	private TipDialog tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_credentials1);
		initView();
		initDialog();
		setLister();
		// The top bar is set up separately and attaches its own listener to the top-left icon,
		// which opens the same confirmation as the back key.
		initTopView();
	}

	private void initTopView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		tv_top_right = (TextView) findViewById(R.id.tv_top_right);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		tv_top_right.setVisibility(View.VISIBLE);
		top_title.setText("邮箱验证");
		// Marks this screen as step 1 of 2.
		tv_top_right.setText("1/2");
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tip.show();
			}
		});
	}

	private void initDialog() {
		// 提示对话框
		tip = new TipDialog(this, "确认要放弃邮箱验证吗?");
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
				startAnimationLeftToRight();
				myfinish();
				tip.dismiss();
			}
		});

	}

	private void initView() {
		reg_email_code = (EditText) findViewById(R.id.reg_email_code);
		btn_Next_one = (Button) findViewById(R.id.btn_Next_one);
		warpacct = (ImageView) findViewById(R.id.reg_acct_warp);
	}

	private void setLister() {
		warpacct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the text also fires TextWatcherAcct, which disables Next.
				reg_email_code.setText(null);
				warpacct.setVisibility(View.GONE);
			}
		});
		// 焦点变化
		reg_email_code.setOnFocusChangeListener(TextWatcherAcct);
		reg_email_code.addTextChangedListener(TextWatcherAcct);
		// 下一步
		btn_Next_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				emailCode = reg_email_code.getText().toString();
				// Common.isEmail decides whether the format is valid; if it fails, nothing is
				// sent.
				if (!Common.isEmail(emailCode)) {
					Common.tip(emailCredentialsOne.this, "邮箱格式有误");
				} else {
					// Handler, dialog and thread are made anew on each valid click. The handler is
					// created here on the UI thread so replies run there, and a fresh thread is
					// needed because a thread cannot be started twice.
					regHandler = new RegHandler();
					dialog = new FlippingLoadingDialog(emailCredentialsOne.this, "发送中...");
					RegThread thread = new RegThread();
					thread.start();
					dialog.show();
				}
			}
		});

	}

	// MyTextWatcher 控制下一步按钮的可用性
	private MyTextWatcher TextWatcherAcct = new MyTextWatcher() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (!hasFocus) {
				warpacct.setVisibility(View.GONE);
			} else {
				String text = reg_email_code.getText().toString();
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
			// 邮箱
			String text = reg_email_code.getText().toString().trim();
			if (!Common.empty(text)) {
				btn_Next_one.setEnabled(true);
			} else {
				btn_Next_one.setEnabled(false);
			}
			if (text.length() > 0) {
				warpacct.setVisibility(View.VISIBLE);
			} else {
				warpacct.setVisibility(View.GONE);
			}
		}

	};

	// 点击返回键
	@Override
	public void onBackPressed() {
		tip.show();
	}

	// 点击空白隐藏键盘
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view has consumed reach this method. They hide the keyboard only
		// when a view has focus and that view has a window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@SuppressLint("HandlerLeak")
	class RegHandler extends Handler {
		public void handleMessage(Message msg) {
			// Closed first, so the loading dialog goes away on every outcome.
			dialog.cancel();
			// -1 keeps failures unsuccessful, so the finally block shows an error message for a
			// null reply or an exception.
			Integer code = -1;
			try {
				String reData = msg.getData().getString("reData");
				regReturnData = checkReturnData(reData);
				if (regReturnData != null) {
					code = regReturnData.getInt("code");
					if (code == ErrorCode.ERROR_SUCCESS) {
						Common.tip(emailCredentialsOne.this, "获取验证码成功");
						// The address is passed to step two under the key email.
						Bundle b = new Bundle();
						b.putString("email", emailCode);
						openActivity(emailCredentialsTwo.class, b);
						startAnimationLeftToRight();
						// This step is finished, so pressing back on step two does not return
						// here.
						finish();
					}
				}
			} catch (JSONException e) {
				Common.tip(emailCredentialsOne.this, "网络数据异常");
				Log.e("_____error_____", e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("_____error_____", e.toString());
				Common.tip(emailCredentialsOne.this, "网络数据异常");
			} finally {
				if (code != ErrorCode.ERROR_SUCCESS)
					Common.tip(emailCredentialsOne.this,
							ErrorCode.GetErrorMsg(code.intValue()));
			}
		}
	}

	class RegThread extends Thread {
		public RegThread() {
		}

		public void run() {
			// Runs on the worker thread; the result reaches the UI only through regHandler, under
			// the key reData.
			String jsonStr = IsSyncApi.emailCre(emailCode);
			Log.i(VAR.LEVEL_INFO, jsonStr);
			Bundle data = new Bundle();
			data.putString("reData", jsonStr);
			Message msg = regHandler.obtainMessage();
			msg.setData(data);
			regHandler.sendMessage(msg);
		}
	}

	/**
	 * Written on the UI thread by the Next click before the thread starts, then read by RegThread
	 * for the request and by RegHandler for the next step.
	 */
	String emailCode = "";// 邮箱号
}
