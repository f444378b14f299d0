/*
 * Feedback form with a free-text field and two spinners: age choices come from the R.array.plantes
 * resource, sex choices from a fixed array. The selection listeners store the chosen label text in
 * userAge and userSex. The back button, the system back key and submit all close the screen
 * through myfinish; submit reads the text first.
 */
package com.caldara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.caldara.R;

public class Feedback extends BaseActivity{
	private Button back;
	private EditText feedbackInfo;
	private Spinner selectAge;
	private Spinner selectSex;
	private Button submit;
	
    private ArrayAdapter<CharSequence> adapter;
    private ArrayAdapter<String> adapter2;
		/**
		 * The first entry is the label itself, so until the user picks another item the default
		 * selection stores it as userSex.
		 */
		private	static final String msex[] = {"性别","男","女","无"};
	/**
	 * Both stay empty until their spinner reports a selection.
	 */
	private String userAge = "";
	private String userSex = "";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActToGroup("logined", this);
		setContentView(R.layout.feedback);
		initView();
		setLisenter();

	}

	private void initView() {
		back = (Button)findViewById(R.id.btn_feedbackBack);
		feedbackInfo = (EditText)findViewById(R.id.ed_feedback);
		selectAge = (Spinner)findViewById(R.id.tv_select_age);
		selectSex = (Spinner)findViewById(R.id.tv_select_sex);
		submit = (Button)findViewById(R.id.btn_submit);
		
		// The adapter is typed CharSequence, so the cast in the age listener requires plain String
		// entries in the resource.
		adapter = ArrayAdapter.createFromResource(this, R.array.plantes,
		        android.R.layout.simple_spinner_item);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectAge.setAdapter(adapter);

		 
		adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, msex);
						// 设置下拉列表的风格
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 selectSex.setAdapter(adapter2);
	}

	private void setLisenter() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myfinish();
			}
		});
		
		selectAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Stores the label text, not the position.
                userAge = (String) adapter.getItem(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });    
		
		selectSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	userSex = adapter2.getItem(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });    
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feedbackInfo.getText().toString();
				
				myfinish();
			}
		});
	}
	/**
	 * System back closes the screen the same way as the back button.
	 */
	@Override
	public void onBackPressed() {
		myfinish();
	}
}
