/*
 * Lets the user pick a college by typing. Each text change queries the local database, rebuilds
 * the shared result list and sets a fresh SimpleAdapter on the list view. Input made only of
 * letters is looked up as an abbreviation, and anything else as a name. Tapping a row finishes
 * with RESULT_OK and an intent carrying the college name, its id parsed from the row, and that
 * college's department count read from the database.
 */
package com.caldara.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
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

/**
 * 查询学校
 * 
 */
public class SearchCollege extends BaseActivity {
	private TextView tv_zdss;
	private EditText ed_seach;
	private ListView seach_list;
	private LinearLayout ll_zdseach;

	/**
	 * Backs the list adapter; it is cleared and refilled in place on each search, and the click
	 * handler indexes it by row position.
	 */
	private List<Map<String, String>> data_Lists = new ArrayList<Map<String, String>>();

	private Cursor querycuCursor = null;

	private static final String KEY_VALUE = "KEY_VALUE";
	private static final String KEY_ID = "KEY_ID";
	
	private ImageView top_left;
	private TextView top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActToGroup("logined", SearchCollege.this);
		setContentView(R.layout.search_school);
		initView();
		setListener();
		initTopView();
	}

	private void initTopView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		
		top_title.setText("选择学校");
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	private void initView() {
		tv_zdss = (TextView) findViewById(R.id.tv_zdss);// 自动搜索
		ed_seach = (EditText) findViewById(R.id.ed_seach_school);// 输入框
		seach_list = (ListView) findViewById(R.id.school_list);// 相关学校
		ll_zdseach = (LinearLayout) findViewById(R.id.ll_zdseach);// 自动搜索包起来的布局
	}

	@Override
	public void onBackPressed() {
		SearchCollege.this.finish();
		overridePendingTransition(0, R.anim.roll_down);
	}

	/**
	 * 自动显示相关的布局
	 */
	private void getSchoolDataLists(String edit_content) {
		// The pattern needs one or more ASCII letters and nothing else, in any case, so "abc" goes
		// to the abbreviation query while an empty string or text with any other character goes to
		// the name query.
		if (edit_content.matches("(?is)^[a-zA-Z]+$")) {// 匹配简称。
			querycuCursor = databaseapi.queryAbbreviation(edit_content);
		} else {// 匹配的是学校名称
			querycuCursor = databaseapi.queryName(edit_content);
		}
		// With no rows, the previous results are dropped and a not-found message is shown.
		if (querycuCursor.getCount() == 0) {
			tv_zdss.setText("没有查询到此学校信息");
			data_Lists.clear();
		}
		// Rows are first gathered into a fresh list and only then swapped into data_Lists, each
		// keeping the _id and name columns as strings.
		List<Map<String, String>> Lists = new ArrayList<Map<String, String>>();
		if (querycuCursor.getCount() > 0 && querycuCursor != null) {
			while (querycuCursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(KEY_ID, querycuCursor.getString(querycuCursor
						.getColumnIndex("_id")));
				map.put(KEY_VALUE, querycuCursor.getString(querycuCursor
						.getColumnIndex("name")));
				Lists.add(map);
			}
			tv_zdss.setText("相关学校");
			data_Lists.clear();
			data_Lists.addAll(Lists);
		}
		// The cursor is closed after each query because a new one is opened on every keystroke.
		querycuCursor.close();
	}

	private void setListener() {
		ed_seach.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String seach_content = ed_seach.getText().toString();
				// The result area is shown only for non-empty input, yet the query below still
				// runs for empty text.
				if (!seach_content.equals("")) {
					seach_list.setVisibility(ListView.VISIBLE);
					ll_zdseach.setVisibility(LinearLayout.VISIBLE);
				} else if (seach_content.equals("")) {
					seach_list.setVisibility(ListView.GONE);
					ll_zdseach.setVisibility(LinearLayout.GONE);
				}
				getSchoolDataLists(seach_content);
				ListAdapter adapter = new SimpleAdapter(SearchCollege.this,
						data_Lists, R.layout.school_list_items,
						new String[] { KEY_VALUE },
						new int[] { R.id.school_name });// 自动搜索适配器
				seach_list.setAdapter(adapter);
			}
		});

		seach_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("college", data_Lists.get(position).get(KEY_VALUE));
				// The id was stored as a string from the cursor, so it is parsed back here and
				// also used to count that college's departments.
				int collegeid = Integer.valueOf(data_Lists.get(position).get(KEY_ID));
				b.putInt("collegeid", collegeid);
				int departmentCnt = databaseapi.queryDepartmentCountByCID(collegeid);
				b.putInt("department_cnt", departmentCnt);
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			}
		});
	}

}
