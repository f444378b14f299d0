/*
 * Account settings screen with a back button and a row that opens the password change screen with
 * a left slide animation.
 */
package com.caldara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caldara.R;

public class MyAccount extends BaseActivity {
	// 背景图片
	private LinearLayout bg;
	private Button back;
	private LinearLayout updatapassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActToGroup("logined", this);
		setContentView(R.layout.myacount_set);
		initView();
		setLienter();
	}

	private void initView() {
		bg = (LinearLayout) findViewById(R.id.myacount_bg);
		// drawable is not declared in this class; it comes from BaseActivity.
		bg.setBackgroundDrawable(drawable);
		back = (Button) findViewById(R.id.btn_myAccountBack);
		updatapassword = (LinearLayout) findViewById(R.id.layout_mYaccount);

	}

	private void setLienter() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myfinish();
			}
		});
		updatapassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyAccount.this, UpdataPassword.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			}
		});

	}

	/**
	 * The back key ends the screen the same way the back button does.
	 */
	@Override
	public void onBackPressed() {
		myfinish();
	}

}
