/*
 * Checks that both fields are filled, hashes the password with Common.md5_3 and runs Login. The
 * button is disabled during the request and re-enabled in handleData or errorFinally. On success
 * Login stores the account and the hashed password, writes the user info and any settings, sets up
 * the settings and message managers, and opens the first screen that applies: profile completion,
 * school completion or the home screen. This screen then finishes.
 */
package com.caldara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.db.DBSettings;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MessageRecieveManager;
import com.caldara.util.UserInfoManager;
import com.caldara.web.IsSyncApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：帐号(手机号)和密码，登录成功后保存用户信息并进入主页；资料不全的用户先补全资料。
 * 从这里可以去注册(RegisterActivity)和找回密码(backPasswd)。
 */
public class LoginActivity extends BaseActivity {

	private EditText loginAcct, loginPasswd;
	private Button loginBtn;
	private TextView toRegister, toBackPasswd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		loginAcct = (EditText) findViewById(R.id.login_acct);
		loginPasswd = (EditText) findViewById(R.id.login_passwd);
		loginBtn = (Button) findViewById(R.id.btn_loginNext_one);
		toRegister = (TextView) findViewById(R.id.tv_login_register);
		toBackPasswd = (TextView) findViewById(R.id.tv_login_backpasswd);

		// 显示上次登录的帐号
		if (gUser != null && gUser.acct != null)
			loginAcct.setText(gUser.acct);

		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String acct = loginAcct.getText().toString().trim();
				String passwd = loginPasswd.getText().toString();
				if (Common.empty(acct)) {
					Common.tip(LoginActivity.this, "请输入手机号");
				} else if (Common.empty(passwd)) {
					Common.tip(LoginActivity.this, "请输入密码");
				} else {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("acct", acct);
					// Only the hashed value goes into the request, and the same hashed value is
					// later stored by setMyPasswd.
					map.put("passwd", Common.md5_3(passwd));
					// Disabled so that repeated taps cannot start a second request while one is
					// running.
					loginBtn.setEnabled(false);
					new Login().init(map).execute();
				}
			}
		});
		toRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(RegisterActivity.class);
				// This screen finishes when opening registration, but stays under password
				// recovery so that Back returns to it.
				finish();
			}
		});
		toBackPasswd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(backPasswd.class);
			}
		});
	}

	private class Login extends AsyncHandle {

		@Override
		protected String runTask(Map<String, Object> parameters) throws Exception {
			return IsSyncApi.login((String) parameters.get("acct"), (String) parameters.get("passwd"));
		}

		@Override
		protected void handleData(JSONObject root, Map<String, Object> parameters) throws JSONException {
			// Re-enabled first, so it is usable again after an error code as well as after
			// success.
			loginBtn.setEnabled(true);
			int ret = root.getInt("code");
			if (ret != ErrorCode.ERROR_SUCCESS) {
				Common.tip(LoginActivity.this, ErrorCode.GetErrorMsg(ret));
				return;
			}
			JSONObject data = root.getJSONObject("data");
			UserInfoManager.setMyAcct((String) parameters.get("acct"));
			UserInfoManager.setMyPasswd((String) parameters.get("passwd"));
			// gUser is overwritten from "userinfo" and then passed to update_gUser.
			gUser.Json2DBUser(data.getJSONObject("userinfo"));// 保存用户信息
			update_gUser(gUser);
			// "settings" is optional; without it no DBSettings is written.
			if (data.has("settings")) {
				DBSettings setting = new DBSettings();
				setting.init(getApplicationContext());
				setting.Json2DBSetting(data.getJSONObject("settings"));
				setting.updateDBSetting();
			}
			// These run only after the user and settings are written, so they work from the new
			// account's data.
			UserInfoManager.getUserSettingInstance(getApplicationContext());
			MessageRecieveManager.newUpdateManager(gUser, getApplicationContext());
			// "wealth_add" must be present, or getInt throws; only a positive value is shown.
			int wealth_add = data.getInt("wealth_add");
			if (wealth_add > 0) {
				Common.tip(LoginActivity.this, "财富值+" + wealth_add);
			}
			// 与 Welcome 相同：没有名字的用户先补全个人资料，没有学校的先补全学校资料
			if (gUser.name.equals("")) {
				startActivity(new Intent(LoginActivity.this, RegisterTwo.class));
			} else if (gUser.college == 0) {
				startActivity(new Intent(LoginActivity.this, RegisterFour.class));
			} else {
				startActivity(new Intent(LoginActivity.this, HomeActivity.class));
			}
			finish();
		}

		@Override
		protected void errorFinally(Map<String, Object> parameters) {
			loginBtn.setEnabled(true);
		}
	}
}
