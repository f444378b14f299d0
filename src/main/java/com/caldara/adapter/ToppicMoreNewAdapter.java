/*
 * Shows topic rows from maps in one of two layouts, chosen by type. In "hot" mode the first three
 * positions use the hot layout, which adds a description, and every row is numbered by rank. In
 * any other mode each row shows its creation date instead. Every row also shows the topic's name
 * and participant count.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.caldara.R;
import com.caldara.util.Common;
import com.caldara.view.HandyTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ToppicMoreNewAdapter extends BaseAdapter {
	private List<Map<String, Object>> items;
	private LayoutInflater mInflater;
	private Activity mActivity;
	private String mtype;
	private HandyTextView toppicMsg;

	/**
	 * A null itemsdata leaves an empty list. Otherwise the caller's list is used as is, and
	 * getToppicList returns that same list.
	 */
	public ToppicMoreNewAdapter(List<Map<String, Object>> itemsdata,
			Activity activity,String type) {
		this.mtype = type;
		this.items = new ArrayList<Map<String, Object>>();
		this.mInflater = LayoutInflater.from(activity);
		if (itemsdata != null) {
			this.items = itemsdata;
		}
		this.mActivity = activity;

	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List<Map<String, Object>> getToppicList() {
		return this.items;
	}

	/**
	 * convertView is ignored and each call inflates a fresh row, so hot and plain layouts are
	 * never mixed across positions. Each item needs name and addnum, plus des or createline
	 * depending on the mode; a missing key makes toString throw NullPointerException.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> item = this.items.get(position);
		View view = null;
		if (position < 3&&"hot".equals(this.mtype)) {
			view = mInflater.inflate(R.layout.toppic_more_item_hot, null);
			// toppicMsg exists only in the hot layout, so it is looked up here and read below
			// under the same position-and-type test.
			toppicMsg = (HandyTextView) view.findViewById(R.id.tv_toppic_msg);
		}else{
			view = mInflater.inflate(R.layout.toppic_more_item_new, null);
		}
		HandyTextView array = (HandyTextView) view.findViewById(R.id.tv_toppic_array);
		HandyTextView toppicName = (HandyTextView) view.findViewById(R.id.tv_toppic_name);
		HandyTextView toppicNum = (HandyTextView) view.findViewById(R.id.tv_toppic_participant_num);
		
		if ("hot".equals(this.mtype)) {
			if (position<3) {
				toppicMsg.setText(item.get("des").toString());
			}
			// The rank is one-based; for example, position 0 shows "1".
			array.setText((position+1)+"");
		}else{
			// createline must parse as an int, and Common.sgmdateMD formats it.
			array.setText(Common.sgmdateMD(Integer.valueOf(item.get("createline").toString())));
		}
		toppicName.setText(item.get("name").toString());
		toppicNum.setText(item.get("addnum").toString());
		return view;
	}
}
