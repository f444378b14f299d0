/*
 * Lets the user pick a department of one college. An AsyncTask loads every department for the
 * college id in the intent into a full list and a name-to-id map, then shows the full list and
 * raises initSuccess. Text typed after that is debounced through a main-thread Handler, which
 * filters department names by substring and sets a new adapter; typing before the load finishes
 * queues no filter. Tapping a row reads the item from whichever adapter is showing and returns its
 * name and id with RESULT_OK.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.util.MyTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchDepartment extends BaseActivity {
	private EditText ed_seach;
	private ListView seach_list;
	private LinearLayout ll_zdseach;
	private ImageView top_left;
	private TextView top_title;

	private static final String KEY_VALUE = "KEY_VALUE";
	private static final String KEY_ID = "KEY_ID";
	
	private List<Map<String, String>> departmentListAll = new ArrayList<Map<String, String>>();
	/**
	 * Keyed by name, so departments sharing a name collapse to the last id read and appear once in
	 * filtered results, while the full list keeps them all; filtered order follows HashMap
	 * iteration, not database order.
	 */
	private Map<String, String> departmentMap = new HashMap<String, String>();
	/**
	 * Set only in onPostExecute on the main thread, after both collections are filled.
	 */
	private boolean initSuccess = false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ListAdapter adapter = new SimpleAdapter(SearchDepartment.this,
					getQueryDataLists((String)msg.obj), R.layout.school_list_items,
					new String[] { KEY_VALUE },
					new int[] { R.id.school_name });// 自动搜索适配器
			seach_list.setAdapter(adapter);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActToGroup("logined", SearchDepartment.this);
		setContentView(R.layout.search_department);
		initView();
		setListener();
		initTopView();
		// A missing extra falls back to college id 0.
		int collegeid = getIntent().getIntExtra("college_id", 0);
		new LoadDepartmentTask().execute(collegeid);
	}

	private void initTopView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		
		top_title.setText("选择院系");
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initView() {
		ed_seach = (EditText) findViewById(R.id.ed_seach_school);// 输入框
		seach_list = (ListView) findViewById(R.id.school_list);// 院系列表
		ll_zdseach = (LinearLayout) findViewById(R.id.ll_zdseach);// 自动搜索包起来的布局
	}

	@Override
	public void onBackPressed() {
		SearchDepartment.this.finish();
		overridePendingTransition(0, R.anim.roll_down);
	}
	
	private synchronized List<Map<String, String>> getQueryDataLists(String search) {
		List<Map<String, String>> departmentListQuery;
		if (search != null) {
			search = search.trim();
		}
		// Null, empty or whitespace-only input returns the full list object itself and hides the
		// wrapper layout; otherwise a new list holds every name containing the trimmed text, so "
		// abc " matches any name with "abc" in it, case-sensitively.
		if (TextUtils.isEmpty(search)) {
			ll_zdseach.setVisibility(View.GONE);
			departmentListQuery = departmentListAll;
			
		} else {
			ll_zdseach.setVisibility(View.VISIBLE);
			departmentListQuery = new ArrayList<Map<String, String>>();
			for (String department : departmentMap.keySet()) {
				if (department.indexOf(search) >= 0) {
					Map<String, String> map = new HashMap<String, String>();
					map.put(KEY_ID, departmentMap.get(department));
					map.put(KEY_VALUE, department);
					departmentListQuery.add(map);
				}
			}
		}
		return departmentListQuery;
	}

	private void setListener() {
		ed_seach.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Dropping any pending message before posting a new one means only the last text
				// typed within 100 ms is filtered; typing three characters quickly yields one
				// pass.
				handler.removeMessages(0);
				String search = ed_seach.getText().toString();
				if (initSuccess) {
					Message msg = handler.obtainMessage(0, search);
					handler.sendMessageDelayed(msg, 100);
				}
			}
		});

		seach_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				// The row is read from the list view's current adapter, so the position matches
				// the list on screen, filtered or full, rather than departmentListAll.
				b.putString("department", ((Map<String, String>)(((Adapter)arg0.getAdapter()).getItem(position))).get(KEY_VALUE));
				b.putInt("department_id", Integer.valueOf(((Map<String, String>)(((Adapter)arg0.getAdapter()).getItem(position))).get(KEY_ID)));
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			}
		});
	}

	private class LoadDepartmentTask extends
			AsyncTask<Integer, Integer, List<Map<String, String>>> {

		@Override
		protected List<Map<String, String>> doInBackground(Integer... arg0) {
			// Runs off the main thread and appends to the shared collections, which is why
			// searching is held back until initSuccess is set.
			Cursor dCursor = databaseapi.queryDepartmentByCID(arg0[0]);
			while (dCursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				String id = dCursor.getString(dCursor
						.getColumnIndex("_id"));
				String name = dCursor.getString(dCursor
						.getColumnIndex("name"));
				map.put(KEY_ID, id);
				map.put(KEY_VALUE, name);
				departmentListAll.add(map);
				departmentMap.put(name, id);
			}
			dCursor.close();
			return departmentListAll;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			// The full list is shown first; the returned result is that same object.
			ListAdapter adapter = new SimpleAdapter(SearchDepartment.this,
					departmentListAll, R.layout.school_list_items,
					new String[] { KEY_VALUE },
					new int[] { R.id.school_name });// 自动搜索适配器
			seach_list.setAdapter(adapter);
			initSuccess = true;
		}

	}

}
