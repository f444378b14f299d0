/*
 * Lists course names from a string list, one text row each, with a divider view shown only on the
 * first row. The height of each row's content layout is derived from DrawInfo.sys_height and set
 * once when the row is first inflated, so recycled rows keep it.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.util.DrawInfo;

import java.util.List;

public class MyRelativeCourseAdapter extends BaseAdapter{
	private List<String> searchResult;
	private Activity context;
	private LayoutInflater inflater;
    private LinearLayout headview;
    
	public MyRelativeCourseAdapter(Activity context,
 List<String> searchResult) {
		this.context = context;

		this.searchResult = searchResult;		
		this.inflater = LayoutInflater.from(context);			
	}

	@Override
	public int getCount() {
		return searchResult == null? 0 : searchResult.size();
	}

	@Override
	public Object getItem(int position) {
		return searchResult.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.search_course_name, null);		
			
			
			holder.coursename = (TextView)convertView.findViewById(R.id.search_course_name);
			holder.fristLine = convertView.findViewById(R.id.frist_line);
			RelativeLayout context = (RelativeLayout) convertView.findViewById(R.id.list_context);
			// Row height is a tenth of the screen height, at least 50px
			int height;
			// For example, a sys_height of 1920 gives 192 pixels, while 400 gives 40, so the
			// 50-pixel floor applies.
			if (DrawInfo.sys_height / 10 > 50) {
				height = DrawInfo.sys_height / 10;
			}else {
				height = 50;
			}
			android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			context.setLayoutParams(lp);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
	
		// Visibility is set on every bind in both branches, because a view recycled from row 0
		// would otherwise keep its divider at other positions.
		if(position == 0){
			holder.fristLine.setVisibility(android.view.View.VISIBLE);
		}else{
			holder.fristLine.setVisibility(android.view.View.GONE);
		}
		// The row text is the string itself; getItem returns the same string for the position.
		holder.coursename.setText(searchResult.get(position));
		return convertView;
	}

	private class ViewHolder {
		TextView coursename;
		View fristLine;
	}


}
