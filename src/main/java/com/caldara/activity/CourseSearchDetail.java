/*
 * Shows paged course search results for the "keywords" extra in an embedded
 * CourseSearchDetailView. The keyword doubles as the top title, the left icon finishes the screen,
 * and the right button opens AddCourse so a course can be added by hand.
 */
package com.caldara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.view.CourseSearchDetailView;

public class CourseSearchDetail extends BaseActivity {
	private Activity context;
	private Button btn_top_right;
	private ImageView top_left;
	private TextView top_title;
	private String keywords;
	private CourseSearchDetailView detailView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_search_detail_activity);
		// Set before initView, which builds the detail view with this context.
		context=this;
		initView();
		// Missing extras make getString throw, which is caught; keywords then stays null and
		// startSearch does nothing.
		try{
			Bundle bundle = getIntent().getExtras();	
			keywords=bundle.getString("keywords");
			top_title.setText(keywords);
		}catch(Exception e){
			Log.e("_____error_____", "no search keywords inputed");
		}
        addActToGroup("logined", this);
		startSearch();
	}
	
	private void startSearch() {
		if(keywords!=null){
			// The search always starts at page 1 with 10 results per page.
			detailView.setPage(1);
			detailView.setPageSize(10);
			detailView.setSearchText(keywords);
			detailView.onStart();
		}
		
	}

		private void initView() {
		 RelativeLayout content=(RelativeLayout)findViewById(R.id.content);
		 detailView=new CourseSearchDetailView(context);
		 content.addView(detailView);
		 top_left=(ImageView)findViewById(R.id.top_left);
			top_title=(TextView)findViewById(R.id.top_title);
			btn_top_right=(Button)findViewById(R.id.btn_top_right);
			
			top_left.setVisibility(View.VISIBLE);
			top_title.setVisibility(View.VISIBLE);
			btn_top_right.setVisibility(View.VISIBLE);
			btn_top_right.setText("手动添加");
			
			top_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					myfinish();
				}
			});
			btn_top_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, AddCourse.class);
					startActivity(intent);
					startAnimationLeftToRight();
				}
			});
		
	}

}
