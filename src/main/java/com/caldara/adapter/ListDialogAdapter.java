/*
 * Maps the string array onto rows of list_dialog_item, one row per string in array order, with the
 * string at each position as the row's text.
 */
package com.caldara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldara.R;

/**
 * Rows of a SimpleListDialog: one line of text for each item, in the order given.
 */
public class ListDialogAdapter extends BaseAdapter {
	private String[] items;
	private LayoutInflater mInflater;

	public ListDialogAdapter(Context context, String[] items) {
		this.items = items;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so the id reported for a click is the index into items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Its text view is looked up on every call, because no
		// holder is kept with the row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_dialog_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text_view_main)).setText(items[position]);
		return convertView;
	}
}
