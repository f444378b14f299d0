/*
 * Turns each HistoryTaskBean in the caller's list into one row. getView inflates history_task_item
 * only when there is no recycled view, keeps its three TextViews in a ViewHolder stored as the
 * view's tag, and on every call refills them from the bean at that position.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.bean.HistoryTaskBean;
import com.caldara.util.Sys;

import java.util.List;

/**
 * 已领取奖励的任务：任务名、奖励和领取时间。列表由调用者持有，改动后调用 notifyDataSetChanged。
 */
public class HistoryTaskAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<HistoryTaskBean> historyTaskList;

	public HistoryTaskAdapter(Activity activity, Context context, List<HistoryTaskBean> historyTaskList) {
		this.historyTaskList = historyTaskList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return historyTaskList.size();
	}

	@Override
	public Object getItem(int position) {
		return historyTaskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle. The layout is inflated without
		// attaching, because the ListView attaches the row itself, and the views are looked up
		// only this once.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.history_task_item, parent, false);
			holder = new ViewHolder();
			holder.taskName = (TextView) convertView.findViewById(R.id.task_name);
			holder.taskReward = (TextView) convertView.findViewById(R.id.task_reward);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HistoryTaskBean htb = historyTaskList.get(position);
		holder.taskName.setText(htb.getTaskName());
		// A reward of 10 shows as "+10" followed by whatever text Sys.getRewardInfo gives for the
		// reward type.
		holder.taskReward.setText("+" + htb.getTaskReward() + Sys.getRewardInfo(htb.getTaskRewardType()));
		// The finish time goes to Sys.timestamp2date with this pattern, giving year-month-day and
		// hours:minutes.
		holder.time.setText(Sys.timestamp2date(htb.getTaskFinishTime(), "yyyy-MM-dd HH:mm"));
		return convertView;
	}

	private class ViewHolder {
		TextView taskName;
		TextView taskReward;
		TextView time;
	}
}
