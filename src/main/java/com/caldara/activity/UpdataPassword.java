/*
 * Lets a logged-in user change their password. Three fields with their own clear buttons feed a
 * check run from the title bar's right button, which hands the request to a background thread. The
 * thread calls IsSyncApi.UpdataPassword with both passwords passed through Common.md5_3, then
 * posts the raw JSON reply to a Handler created on the UI thread. The handler closes the progress
 * dialog and checks the result code. On success it wipes the saved password, waits 1500 ms, opens
 * LoginActivity and tears down the "logined" activity group this screen joined in onCreate.
 */
package com.caldara.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.UserInfoManager;
import com.caldara.web.IsSyncApi;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataPassword extends BaseActivity{

	private LinearLayout bg;
	private ImageView top_left,top_right,clear_old,clear_new,clear_con;
	private TextView top_title;
	private EditText oldPwd,newPwd,newPwdConfim;
	private FlippingLoadingDialog dialog;
	/**
	 * Must be assigned before the worker thread starts, because the thread sends its result
	 * through this field.
	 */
	private UpdataPasswordHandler updatapasswordHanller;
	private JSONObject regReturnData;
	/**
	 * Result code from the last reply, compared against ErrorCode.ERROR_SUCCESS.
	 */
	private int code;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Joining the "logined" group lets destroyGroup("logined") close this screen together with
		// the others in that group after a successful change.
		addActToGroup("logined", this);
		setContentView(R.layout.update_password);	
		initView();
		initTopView();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	private void initTopView() {
		top_left = (ImageView)findViewById(R.id.top_left);
		top_title = (TextView)findViewById(R.id.top_title);
		top_right = (ImageView)findViewById(R.id.top_right);

		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		top_right.setVisibility(View.VISIBLE);

		top_title.setText("修改密码");
		
		top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		
		top_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: old password present, then the new one through
				// Common.checkPassword, then a match with the confirmation field; the first
				// failure shows a tip and moves focus to the field at fault.
				if(Common.empty(oldPwd.getText().toString())){
					Common.tip(UpdataPassword.this, "请输入当前密码");
					oldPwd.requestFocus();
				}else{
					// The default branch comes first in the source but still only runs for results
					// other than 1, 2 and 3, so a result of 0, for example, goes on to the
					// confirmation check.
					switch(Common.checkPassword(newPwd.getText().toString())){
					default:
						// On a mismatch both new-password fields are emptied, so the user retypes
						// them together.
						if(!newPwd.getText().toString().equals(newPwdConfim.getText().toString())){
							Common.tip(UpdataPassword.this, "两次填写的密码不一致");
							newPwd.setText("");
							newPwdConfim.setText("");
							newPwd.requestFocus();
						}else{
							dialog = new FlippingLoadingDialog(UpdataPassword.this, "正在确认结果...");
							// Created here on the UI thread, so it is bound to the main looper and
							// the worker's message is handled where views and dialogs may be
							// touched.
							updatapasswordHanller = new UpdataPasswordHandler();
							UpdataPasswordThread updatathread = new UpdataPasswordThread();
							updatathread.start();
							dialog.show();
						}
						break;
					case 1:
						Common.tip(UpdataPassword.this, "密码应该是数字与字符的组合");
						newPwd.requestFocus();
						break;
					case 2:
						Common.tip(UpdataPassword.this, "密码太短，请至少输入6个字符");
						newPwd.requestFocus();
						break;
					case 3:
						Common.tip(UpdataPassword.this, "密码太长,请至多输入16个字符");
						newPwd.requestFocus();
						break;
					}
				}
			}
		});
	}

	private void initView() {
		bg = (LinearLayout)findViewById(R.id.updataPsw_bg);
		oldPwd = (EditText)findViewById(R.id.edit_old_password);
		newPwd = (EditText)findViewById(R.id.edit_new_password);
		newPwdConfim = (EditText)findViewById(R.id.edit_new_password_confim);
		clear_old = (ImageView)findViewById(R.id.clear_oldpsw);
		clear_new = (ImageView)findViewById(R.id.clear_newpsw);
		clear_con = (ImageView)findViewById(R.id.clear_conpsw);	
		
		//清除文本按钮若文本为空时不显示
		clear_old.setVisibility(View.GONE);
		clear_new.setVisibility(View.GONE);
		clear_con.setVisibility(View.GONE);
		
		oldPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only the focused field may show its clear button, and only when it already holds
				// text; the other two buttons are hidden.
				if(hasFocus){
					if(!oldPwd.getText().toString().equals(""))
							clear_old.setVisibility(View.VISIBLE);
					clear_new.setVisibility(View.GONE);
					clear_con.setVisibility(View.GONE);
				}
			}
		});
		
		newPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					clear_old.setVisibility(View.GONE);
					if(!newPwd.getText().toString().equals(""))
							clear_new.setVisibility(View.VISIBLE);
					clear_con.setVisibility(View.GONE);
				}
			}
		});
		
		newPwdConfim.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					clear_old.setVisibility(View.GONE);
					clear_new.setVisibility(View.GONE);
					if(!newPwdConfim.getText().toString().equals(""))
						clear_con.setVisibility(View.VISIBLE);
				}
			}
		});
		
		oldPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the clear button once the field holds text; tapping it empties the field
				// and hides the button again.
				if(!oldPwd.getText().toString().equals("")){
					clear_old.setVisibility(View.VISIBLE);
					clear_old.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							oldPwd.setText("");
							clear_old.setVisibility(View.GONE);
						}
					});
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		newPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!newPwd.getText().toString().equals("")){
					clear_new.setVisibility(View.VISIBLE);
					clear_new.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							newPwd.setText("");
							clear_new.setVisibility(View.GONE);
						}
					});
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		newPwdConfim.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!newPwdConfim.getText().toString().equals("")){
					clear_con.setVisibility(View.VISIBLE);
					clear_con.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							newPwdConfim.setText("");
							clear_con.setVisibility(View.GONE);
						}
					});
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	class UpdataPasswordHandler extends android.os.Handler{
		
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed before parsing, so it closes even when the reply is
			// rejected or malformed.
			dialog.dismiss();
			try {
				
				String jsonStr=msg.getData().getString("jsonStr");
				// A null result from Common.checkReturnData leads to the generic failure tip
				// below; a reply without an integer "code" throws JSONException, which is only
				// printed.
				regReturnData = Common.checkReturnData(jsonStr,UpdataPassword.this);
				if(regReturnData != null){
					code = regReturnData.getInt("code");
					if(code == ErrorCode.ERROR_SUCCESS){
						UserInfoManager.setMyPasswd("");
						// This local dialog shadows the progress-dialog field and cannot be
						// cancelled, so the user waits out the 1500 ms delay before being sent to
						// login.
						final FlippingLoadingDialog dialog = new FlippingLoadingDialog(UpdataPassword.this, "密码修改成功，请重新登录");
						dialog.setCancelable(false);
						dialog.show();
						
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								dialog.dismiss();
								try {
									// Clears the password on gUser, saves the change and clears
									// preferences; any failure is only printed, and the move to
									// LoginActivity still happens.
									gUser.passwd="";
									gUser.updateAll();
									gUser.clearPref();
								} catch (Exception e) {
									e.printStackTrace();
								}
								openActivity(LoginActivity.class);
								destroyGroup("logined");
								finish();
								
							}
						}, 1500);
					}else{
						// Any other code shows the message that ErrorCode.GetErrorMsg maps it to.
						Common.tip(UpdataPassword.this,ErrorCode.GetErrorMsg(code));
					}
			}else
				Common.tip(UpdataPassword.this, "密码修改失败");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			super.handleMessage(msg);
		}
	}
	
	class UpdataPasswordThread extends Thread {
		@Override
		public void run() {
			
			// Both fields are read when the thread runs, and the call blocks this thread until a
			// reply string comes back.
			String jsonStr = IsSyncApi.UpdataPassword(Common.md5_3(oldPwd.getText().toString()), Common.md5_3(newPwd.getText().toString()));
			System.out.println("修改密码："+jsonStr);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("jsonStr", jsonStr);
			msg.setData(bundle);
			// The reply travels in the message's Bundle under "jsonStr", the key that
			// handleMessage reads back.
			updatapasswordHanller.sendMessage(msg);
			
		}
	}

	@Override
	public void onBackPressed() {
		myfinish();
	}

}
