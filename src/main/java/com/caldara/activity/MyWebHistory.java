/*
 * Lists saved web history entries. Each onStart reads them with DBWebHistory.getHistory and binds
 * a new WebHistoryAdapter to the list, so the list is rebuilt whenever the screen returns to view.
 * The back and edit buttons both close the screen.
 */
package com.caldara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.caldara.R;
import com.caldara.adapter.WebHistoryAdapter;
import com.caldara.db.DBWebHistory;

import java.util.List;

public class MyWebHistory extends BaseActivity{
	private Button btn_back;
	private Button btn_edit;
	private ListView historyListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhistory);
		addActToGroup("logined", this);
		initview();
		setListener();
	}
	
	private void initview() {
		btn_back=(Button) findViewById(R.id.btn_back);
		btn_edit=(Button) findViewById(R.id.btn_edit);
		historyListView=(ListView) findViewById(R.id.list_history);
	}
	
	private void setListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		// Behaves the same as the back button: it only closes the screen.
		btn_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilding here rather than in onCreate picks up entries added while another screen was
		// in front.
		List<DBWebHistory> dbList = DBWebHistory.getHistory(this);
		WebHistoryAdapter adaters = new WebHistoryAdapter(this, this,dbList);
		historyListView.setAdapter(adaters);
		
	}
}
