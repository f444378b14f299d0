/*
 * Menu screen for logged-in users that links to two other screens: the back button closes it, one
 * button opens MyResume and the other opens MyWebHistory. Both new screens open with a
 * left-to-right transition.
 */
package com.caldara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.caldara.R;

public class MyPtJob extends BaseActivity{
	private Button btn_back;
	private Button my_resume;
	private Button my_history;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myjob);
		addActToGroup("logined", this);
		// Must run after setContentView, because initview looks up views that exist only once the
		// layout is set, and setListener needs those lookups to be non-null.
		initview();
		setListener();
	}
	
	private void initview() {
		btn_back=(Button) findViewById(R.id.btn_back);
		my_resume=(Button) findViewById(R.id.my_resume);
		// The history button's layout id is scan_history, not a my_history id.
		my_history=(Button) findViewById(R.id.scan_history);
	}
	
	private void setListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		
		my_resume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyPtJob.this,MyResume.class);
				startActivity(intent);
				startAnimationLeftToRight();
			}
		});
		
		my_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyPtJob.this,MyWebHistory.class);
				startActivity(intent);
				startAnimationLeftToRight();
			}
		});
	}

}
