/*
 * Hosts another user's weekly course view inside this screen. The user's uid and name come from
 * the intent. onStart starts CourseWeek2 through the local activity manager and embeds its
 * window's view into the content layout. A missing or non-positive uid shows an error tip, and
 * nothing is embedded. The back button and the system back key both close the screen with a
 * slide-out animation.
 */
package com.caldara.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.util.Common;

public class PersonCourseWeek extends ActivityGroup{
	private LinearLayout maincontent;
	private TextView content_title;
	private CourseWeek2 weekView = null;
	private int this_user_uid;
	private String this_user_name;
	private Button btn_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personcourseweek);
        BaseActivity.addActToGroup("logined", this);
        initview();
        try {
        	this_user_name = getIntent().getStringExtra("name");
        	// uid defaults to 0 when absent, which the check below and onStart both treat as
        	// invalid.
        	this_user_uid = getIntent().getIntExtra("uid", 0);
        } catch (Exception e) {
			e.printStackTrace();
        }
        if(this_user_uid <= 0)
        	Common.tip(this, "系统异常,请稍候重试");
    }
	private void initview() {
		maincontent = (LinearLayout) findViewById(R.id.content);
		content_title = (TextView) findViewById(R.id.content_title);
		btn_back = (Button) findViewById(R.id.btn_PersioncourseBack);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				exit1();
			}
		});
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    	if(this_user_uid > 0){
	    	content_title.setText(this_user_name);
	    	// Guarded so that returning to the screen, which runs onStart again, does not start
	    	// and add the child view a second time.
	    	if(weekView == null){
	    		String activityName = "courseWeek2";
	    		LocalActivityManager mManager = getLocalActivityManager();
	    		Intent intent = new Intent().setClass(this, CourseWeek2.class);
	    		intent.putExtra("uid", this_user_uid);
	    		mManager.startActivity(activityName, intent);
	    		weekView = (CourseWeek2)mManager.getActivity(activityName);
	    		maincontent.addView(weekView.getWindow().getDecorView()); 
	    	}
    	}
    }
    
    private void exit1() {
    	finish();
    	// Called right after finish() so the closing uses these slide animations instead of the
    	// default ones.
    	overridePendingTransition(R.anim.push_right_in2, R.anim.push_right_to2);
    }
    
    @Override
	public void onBackPressed() {
    	exit1();
    }
}
