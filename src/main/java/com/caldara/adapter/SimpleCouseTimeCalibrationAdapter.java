/*
 * Lists class periods, one row per map, showing the period number and its start and end times.
 * Each map is read with the keys "num", "startTime" and "endTime", and the two times are formatted
 * by Common.numToTime. The holder field is overwritten on every getView call and always points at
 * the row bound last.
 */
package com.caldara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.util.Common;

import java.util.List;
import java.util.Map;

public class SimpleCouseTimeCalibrationAdapter extends BaseAdapter {

	private List<Map<String, Integer>> list;
	private Context context;
	private LayoutInflater inflater;
	private Viewhoder holder;

	public SimpleCouseTimeCalibrationAdapter(List<Map<String, Integer>> list,
			Context con) {
		context = con;
		inflater = LayoutInflater.from(context);
		 this.list=list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			holder = new Viewhoder();
			view = inflater.inflate(R.layout.classtimeset_item, null);
			holder.classnum = (TextView) view.findViewById(R.id.classNum);
			holder.startTime = (TextView) view
					.findViewById(R.id.classNumTimeStart);
			holder.endtime= (TextView) view
					.findViewById(R.id.classNumTimeEnd);
			view.setTag(holder);
		} else {
			holder = (Viewhoder) view.getTag();
		}
		// Each map needs all three keys. A missing one yields null, and calling toString or
		// unboxing on it throws.
		Map<String, Integer> map=list.get(position);
		holder.classnum.setText(map.get("num").toString());
		holder.startTime.setText(Common.numToTime(map.get("startTime")));
		holder.endtime.setText(Common.numToTime(map.get("endTime")));
		return view;
	}

	class Viewhoder {
		TextView classnum;
		TextView startTime;
		TextView endtime;

	}

}
