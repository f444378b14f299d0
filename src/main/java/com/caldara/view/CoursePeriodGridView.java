/*
 * Shows a grid of thirty cells numbered 1 to 30 that the user toggles by touch, keeping the choice
 * in a sorted map from cell number to a selected flag. The adapter reads that map each time it
 * binds a cell to pick the highlight colour. The touch handler writes to the map and recolours the
 * touched cell directly. Callers seed the map with setSelectList, which rebinds every cell, and
 * read it back through getSelectedList.
 */
package com.caldara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.util.DrawInfo;
import com.caldara.util.Sys;

import java.util.Map;
import java.util.TreeMap;

public class CoursePeriodGridView extends GridView {

	/**
	 * Keys are 1-based cell numbers, not adapter positions. A missing key or false means
	 * unselected, and toggling off stores false instead of removing the key, so the map can hold
	 * false entries.
	 */
	private TreeMap<Integer, Boolean> selectedlist = new TreeMap<Integer, Boolean>();
	private CoursePeriodGridViewAdapter adapter;
	public static final int MAX = 30;
	private Context context;
	
	private int TEXT_SIZE=Sys.getFontSize(DrawInfo.sys_width, DrawInfo.sys_width);

	public CoursePeriodGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		selectedlist.clear();
		
		adapter = new CoursePeriodGridViewAdapter();
		this.setAdapter(adapter);
	}

	public CoursePeriodGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		selectedlist.clear();
		
		adapter = new CoursePeriodGridViewAdapter();
		this.setAdapter(adapter);
	}

	private class CoursePeriodGridViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return MAX;
		}

		@Override
		public Object getItem(int position) {
			return position + 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// A recycled view keeps its styling from creation. Text, background and touch listener
			// are reset below on every bind so that a reused view reflects its new position.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = new TextView(context);
				((TextView) convertView).setGravity(17);
				((TextView) convertView).setTextSize(TEXT_SIZE);
				((TextView) convertView).setTextColor(context.getResources().getColor(R.color.deep_gray));
				((TextView) convertView).setPadding(10, 5, 10, 5);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.position = position;
			((TextView) convertView).setText(String.valueOf(position + 1));

			if (selectedlist.get(position + 1) != null && selectedlist.get(position + 1) == true) {
				convertView.setBackgroundResource(R.color.week_select_color);
			} else {
				convertView.setBackgroundResource(R.color.hoary);
			}

			// Returning true consumes every touch event on the cell. Only ACTION_DOWN toggles the
			// cell, and the gesture is not passed on to the grid.
			convertView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						setColor(v, position);
					return true;
				}
			});

			return convertView;
		}

		/**
		 * 点击事件
		 * 
		 * @param view
		 * @param pos
		 */
		private void setColor(final View view, final int pos) {
			// For example, the first touch on the cell labelled 5 (pos 4) stores 5 as true and
			// highlights it; the next touch stores 5 as false and restores the plain colour.
			if (selectedlist.get(pos + 1) != null && selectedlist.get(pos + 1) == true) {
				selectedlist.put(pos + 1, false);
				view.setBackgroundResource(R.color.hoary);
			} else {
				selectedlist.put(pos + 1, true);
				view.setBackgroundResource(R.color.week_select_color);
			}
		}

		private class ViewHolder {
			int position;
		}
	}

	/**
	 * Copies the given entries instead of keeping the caller's map; null leaves no cell selected.
	 */
	public void setSelectList(Map<Integer, Boolean> list) {
		selectedlist.clear();
		if (list != null)
			selectedlist.putAll(list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns the live map, so a caller's changes show up at the next bind without a refresh call.
	 */
	public TreeMap<Integer, Boolean> getSelectedList() {
		return selectedlist;
	}
}
