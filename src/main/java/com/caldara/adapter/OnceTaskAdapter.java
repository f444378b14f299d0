/*
 * Shows a list of one-time tasks, one row per task, with a name, a reward, a status label and an
 * icon. The owning activity fills the rows through getTaskDateList() or clear(), and the adapter
 * itself notifies only in updataTask. Tapping a row opens FindTaskDetail for a result, passing the
 * task and its row position. The owner can then pass that position back to updataTask to replace
 * the row and redraw.
 */
package com.caldara.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.activity.BaseActivity;
import com.caldara.activity.FindTaskDetail;
import com.caldara.bean.TaskBean;

import java.util.ArrayList;

public class OnceTaskAdapter extends BaseAdapter {
	/**
	 * Backing list in display order. It is handed out directly by getTaskDateList, so outside
	 * changes need a notifyDataSetChanged call to show.
	 */
	private ArrayList<TaskBean> taskDate;
	private LayoutInflater mInflater;
	private BaseActivity mActivity;

	public OnceTaskAdapter(BaseActivity mactivity) {
		this.mActivity = mactivity;
		taskDate = new ArrayList<TaskBean>();
		mInflater = LayoutInflater.from(mActivity);

	}

	/**
	 * Empties the list without notifying the view, so the caller must notify or refill before the
	 * list redraws.
	 */
	public void clear() {
		taskDate.clear();
	}

	public int getCount() {
		return taskDate.size();
	}

	public Object getItem(int position) {
		return taskDate.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public ArrayList<TaskBean> getTaskDateList() {
		return this.taskDate;
	}

	/**
	 * Replaces the task at a position reported back from the detail screen and redraws. An index
	 * outside the list throws.
	 */
	public void updataTask(int postion, TaskBean t) {
		taskDate.set(postion, t);
		notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered. Its child views are cached
		// in a ViewHolder tag so that later rows skip the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.find_task_item, null);
			holder.rl_task_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_task_item);
			holder.iv_task_head_img = (ImageView) convertView
					.findViewById(R.id.iv_task_head_img);
			holder.tv_task_name = (TextView) convertView
					.findViewById(R.id.tv_task_name);
			holder.tv_task_doing = (TextView) convertView
					.findViewById(R.id.tv_task_doing);
			holder.tv_task_reward_unm = (TextView) convertView
					.findViewById(R.id.tv_task_reward_unm);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TaskBean tb = taskDate.get(position);
		holder.tv_task_name.setText(tb.getTaskName());
		holder.tv_task_reward_unm.setText("+" + tb.getRewardfix());
		// A claimed task always shows the claimed label. Otherwise the label depends on finished
		// versus total: 3/3 shows the claimable label with (3/3), and 2/3 shows in progress with
		// (2/3).
		if (tb.getTaskfinished() > 0) {
			holder.tv_task_doing.setText("[已领取]");
		} else {
			if (tb.getFinished() >= tb.getTotal()) {
				if (tb.getTotal() > 1) {
					holder.tv_task_doing.setText("[可领取("
							+ tb.getFinished()+"/"+tb.getTotal() + ")]");
				} else {
					// Single-step tasks show no counter, so finished 1 of 1 is claimable. Any
					// other count that reached total here, such as 0 of 0, reads as in progress.
					if (tb.getFinished() == 1) {
						holder.tv_task_doing.setText("[可领取]");
					} else {
						holder.tv_task_doing.setText("[进行中]");
					}

				}
			} else {
				if (tb.getTotal() > 1) {
					holder.tv_task_doing.setText("[进行中("
							+ tb.getFinished()+"/"+tb.getTotal()+ ")]");
				} else {
					holder.tv_task_doing.setText("[进行中]");
				}
			}
		}
		holder.rl_task_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(mActivity, FindTaskDetail.class);
				Bundle b = new Bundle();
				// The detail screen receives the bean, its position and task type 0. The position
				// lets the returned result be written back with updataTask.
				b.putSerializable("TaskBean", tb);
				b.putInt("postion", position);
				b.putInt("taskType", 0);
				i.putExtras(b);
				mActivity.startActivityForResult(i, 0);
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		// Only task ids 7 to 10 set an icon here.
		if (tb.getTaskId() == 7) {
			holder.iv_task_head_img.setImageResource(R.drawable.taskid7);
		} else if (tb.getTaskId() == 8) {
			holder.iv_task_head_img.setImageResource(R.drawable.taskid8);
		} else if (tb.getTaskId() == 9) {
			holder.iv_task_head_img.setImageResource(R.drawable.taskid9);
		} else if (tb.getTaskId() == 10) {
			holder.iv_task_head_img.setImageResource(R.drawable.taskid10);
		}
		return convertView;

	}

	/**
	 * Caches the row's child views, stored as the row's tag.
	 */
	class ViewHolder {
		RelativeLayout rl_task_item;
		ImageView iv_task_head_img;
		TextView tv_task_name;
		TextView tv_task_doing;
		TextView tv_task_reward_unm;

	}
}
