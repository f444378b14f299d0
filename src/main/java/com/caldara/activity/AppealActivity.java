/*
 * Shows an appeal screen with one button, given a two-colour selector background, that opens the
 * appeal submission screen; layout and listeners are set up only when onCreateEx returns true.
 */
package com.caldara.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.util.DrawableUtils;

public class AppealActivity extends BaseActivity {

	private TextView tv_appeal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (onCreateEx()) {
			setContentView(R.layout.activity_appeal);
			initView();
			initListener();
		}
	}
	
	
	private void initView() {
		tv_appeal = (TextView) findViewById(R.id.tv_appeal);
		tv_appeal.setBackgroundDrawable(DrawableUtils.getSeletor(Color.parseColor("#33CBCC"), getResources().getColor(R.color.green)));
	}

	private void initListener() {
		tv_appeal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, AppealCommitActivity.class));
			}
		});
	}
	
	/**
	 * Returning without calling super means the back key never closes this screen.
	 */
	@Override
	public void onBackPressed() {
		return;
	}
	
	
	
}
