/*
 * Shows and updates the user's student, phone and email verification status. In onCreate,
 * loadThread fetches the statuses off the main thread and posts the raw reply to loadHandler,
 * which parses it and calls uploadview. The three status fields are updated in three places: that
 * initial load, onActivityResult when a verification screen returns, and MyBroadcastReciver when
 * the phone or email flow broadcasts. uploadview redraws every row from these fields. The receiver
 * is registered in onCreate and unregistered in onDestroy.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.dialog.TipDialog;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.web.IsSyncApi;

import org.json.JSONObject;

public class AuthAndConnectActivity extends BaseActivity {

	RelativeLayout stu_layout, phone_layout, email_layout;
	TextView auth_stu_txt, auth_phone_txt, auth_email_txt;
	TextView auth_stu_ico, auth_phone_ico, auth_email_ico;
	TextView auth_stu_btn, auth_phone_btn, auth_email_btn;
	MyBroadcastReciver MyBroadcastReciver;
	TipDialog authphonetip, authemailtip;
	private Context context = null;
	private ImageView top_left;
	private TextView top_title;
	/**
	 * Status codes. Student uses 0 to 3, and phone and email use 0 and 1. Any other value leaves
	 * that row's views as they were.
	 */
	int authstudent = 0, authphone = 0, authemail = 0;
	
	/**
	 * Distinct request codes let onActivityResult tell which verification flow returned.
	 */
	private static final int authstudent_Result_code = 1;
	private static final int authphone_Result_code = 2;
	private static final int authemail_Result_code = 3;
	
	private FlippingLoadingDialog dialog;
	private loadHandler loadHandler;
	private loadThread loadThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_connect);
		context = this;
		initView();
		initListener();
		initTopView();
		authphoneDialog();
		authemailDialog();
		
		// 注册广播
		MyBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("emailCredentialsTwobroadcast");
		intentFilter.addAction("PhoneCredentialsTwobroadcast");
		registerReceiver(MyBroadcastReciver, intentFilter);
		
		dialog = new FlippingLoadingDialog(this,"刷新中...");
		// loadHandler must exist before loadThread starts, because run() posts to it. Creating it
		// on the main thread makes handleMessage run there.
		loadHandler = new loadHandler();
		loadThread = new loadThread();
		loadThread.start();
	}

	private void initTopView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText("认证与绑定");
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myfinish();
			}
		});
	}

	private void initView() {
		// 学生认证
		stu_layout = (RelativeLayout) findViewById(R.id.stu_layout);
		auth_stu_txt = (TextView) findViewById(R.id.auth_stu_txt);
		auth_stu_ico = (TextView) findViewById(R.id.auth_stu_ico);
		auth_stu_btn = (TextView) findViewById(R.id.auth_stu_btn);
		// 手机绑定
		phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);
		auth_phone_txt = (TextView) findViewById(R.id.auth_phone_txt);
		auth_phone_ico = (TextView) findViewById(R.id.auth_phone_ico);
		auth_phone_btn = (TextView) findViewById(R.id.auth_phone_btn);
		// 邮箱绑定
		email_layout = (RelativeLayout) findViewById(R.id.email_layout);
		auth_email_txt = (TextView) findViewById(R.id.auth_email_txt);
		auth_email_ico = (TextView) findViewById(R.id.auth_email_ico);
		auth_email_btn = (TextView) findViewById(R.id.auth_email_btn);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, including cancel, leaves the statuses
		// unchanged. On OK the returned intent is expected to carry a "status" extra.
		if(resultCode == RESULT_OK){
			Bundle b;
			switch (requestCode) {
			case authstudent_Result_code:
				b = data.getExtras();
				// Bundle.getInt gives 0 for a missing "status" key, so the row would be redrawn as
				// unverified.
				authstudent = b.getInt("status");
				uploadview();
				break;

			case authphone_Result_code:
				b = data.getExtras();
				authphone = b.getInt("status");
				uploadview();
				break;
			case authemail_Result_code:
				b = data.getExtras();
				authemail = b.getInt("status");
				uploadview();
				break;
			default:
				break;
			}
		}
	}

	private void initListener() {
		stu_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(AuthAndConnectActivity.this,
						StudentCredentials.class);
				startActivityForResult(i, authstudent_Result_code);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		phone_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A phone number that is already bound asks for confirmation before verifying
				// again. Otherwise the flow opens directly.
				if (authphone == 1) {
					authphonetip.show();
				} else {
					Intent i = new Intent(AuthAndConnectActivity.this,
							PhoneCredentialsOne.class);
					startActivityForResult(i, authphone_Result_code);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});
		email_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (authemail == 1) {
					authemailtip.show();
				} else {
					Intent i = new Intent(AuthAndConnectActivity.this,
							emailCredentialsOne.class);
					startActivityForResult(i, authemail_Result_code);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});
	}
	
	private void uploadview() {
		// Status 0 shows only the action button. Status 1 shows the text and the icon. Statuses 2
		// and 3 show only the text, with a different label for each.
		if (authstudent == 0) {
			auth_stu_btn.setVisibility(View.VISIBLE);
			auth_stu_txt.setVisibility(View.GONE);
			auth_stu_ico.setVisibility(View.GONE);
		} else if (authstudent == 1) {
			auth_stu_btn.setVisibility(View.GONE);
			auth_stu_txt.setVisibility(View.VISIBLE);
			auth_stu_ico.setVisibility(View.VISIBLE);
			auth_stu_txt.setText("已认证");
		} else if (authstudent == 2) {
			auth_stu_btn.setVisibility(View.GONE);
			auth_stu_txt.setVisibility(View.VISIBLE);
			auth_stu_ico.setVisibility(View.GONE);
			auth_stu_txt.setText("审核中");
		} else if (authstudent == 3) {
			auth_stu_btn.setVisibility(View.GONE);
			auth_stu_txt.setVisibility(View.VISIBLE);
			auth_stu_ico.setVisibility(View.GONE);
			auth_stu_txt.setText("重新认证");
		}
		if (authphone == 0) {
			auth_phone_btn.setVisibility(View.VISIBLE);
			auth_phone_txt.setVisibility(View.GONE);
			auth_phone_ico.setVisibility(View.GONE);
		} else if (authphone == 1) {
			auth_phone_btn.setVisibility(View.GONE);
			auth_phone_txt.setVisibility(View.VISIBLE);
			auth_phone_ico.setVisibility(View.VISIBLE);
		}
		if (authemail == 0) {
			auth_email_btn.setVisibility(View.VISIBLE);
			auth_email_txt.setVisibility(View.GONE);
			auth_email_ico.setVisibility(View.GONE);
		} else if (authemail == 1) {
			auth_email_btn.setVisibility(View.GONE);
			auth_email_txt.setVisibility(View.VISIBLE);
			auth_email_ico.setVisibility(View.VISIBLE);
		}
	}
	
	private void authphoneDialog() {
		authphonetip = new TipDialog(this, "确认要重新手机验证吗?");
		authphonetip
				.setOnCancelListener(new TipDialog.onSimpleOnCancelListener() {
					@Override
					public void onCancel() {
						authphonetip.dismiss();
					}
				});
		authphonetip
				.setOnConfimClickListener(new TipDialog.onSimpleOnClicklListener() {
					@Override
					public void onClick() {
						Intent i = new Intent(AuthAndConnectActivity.this,
								PhoneCredentialsOne.class);
						startActivityForResult(i, authphone_Result_code);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						authphonetip.dismiss();
					}
				});
	}

	private void authemailDialog() {
		authemailtip = new TipDialog(this, "确认要重新邮箱验证吗?");
		authemailtip
				.setOnCancelListener(new TipDialog.onSimpleOnCancelListener() {
					@Override
					public void onCancel() {
						authemailtip.dismiss();
					}
				});
		authemailtip
				.setOnConfimClickListener(new TipDialog.onSimpleOnClicklListener() {
					@Override
					public void onClick() {
						Intent i = new Intent(AuthAndConnectActivity.this,
								emailCredentialsOne.class);
						startActivityForResult(i, authemail_Result_code);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						authemailtip.dismiss();
					}
				});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		myfinish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it the receiver would stay registered
		// after this activity is gone.
		unregisterReceiver(MyBroadcastReciver);
		super.onDestroy();
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The two actions are checked separately. A missing "status" extra reads as 0, which
			// shows the unverified button.
			if (action.equals("emailCredentialsTwobroadcast")) {
				authemail = intent.getIntExtra("status", 0);
				uploadview();
			}
			if (action.equals("PhoneCredentialsTwobroadcast")) {
				authphone = intent.getIntExtra("status", 0);
				uploadview();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	class loadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is cancelled before parsing, so it closes whatever the outcome.
			dialog.cancel();
			// code stays -1 when checkReturnData yields null or when parsing throws before "code"
			// is read. The finally block then shows the message for -1.
			Integer code = -1;
			try {
				String reData = msg.getData().getString("reData");
				JSONObject returnData = checkReturnData(reData);
				if (returnData != null) {
					code = returnData.getInt("code");
					if (code == ErrorCode.ERROR_SUCCESS) {
						JSONObject authData = returnData.getJSONObject("data");
						// The statuses arrive as strings. A value that is not a number throws
						// NumberFormatException, which the catch below turns into a network-data
						// tip.
						authstudent=Integer.parseInt(authData.getString("authstudent"));
						authphone=Integer.parseInt(authData.getString("authphone"));
						authemail=Integer.parseInt(authData.getString("authemail"));
						uploadview();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Common.tip(AuthAndConnectActivity.this, "网络数据异常");
			} finally {
				// Runs for every non-success path. An exception thrown before code is set
				// therefore shows two tips: the data tip from the catch and this error message.
				if (code != ErrorCode.ERROR_SUCCESS) {
					Common.tip(AuthAndConnectActivity.this,
							ErrorCode.GetErrorMsg(code));
				}
			}
		};
	}

	class loadThread extends Thread {

		@Override
		public void run() {
			// Blocking network call, kept off the main thread. The reply travels in the "reData"
			// key, which handleMessage reads back.
			String jsonStr = IsSyncApi.AuthAndConnect();
			Bundle data = new Bundle();
			data.putString("reData", jsonStr);
			Message msg = loadHandler.obtainMessage();
			msg.setData(data);
			loadHandler.sendMessage(msg);
		}
	}
}
