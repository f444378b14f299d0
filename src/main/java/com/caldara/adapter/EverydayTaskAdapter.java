/*
 * Shows a list of daily tasks, one row each, with the task's name, its reward, a status label and
 * an icon chosen by task id. The adapter owns the list of TaskBean entries and hands it out
 * through getTaskDateList for callers to fill. Tapping a row starts FindTaskDetail for a result
 * and passes the bean, its row position and a type value of 1. updataTask later writes one entry
 * back at that same position and redraws the list.
 */
package com.caldara.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public class EverydayTaskAdapter extends BaseAdapter{
	private BaseActivity mActivity;
	private LayoutInflater mInflater;
	
	/**
	 * Backing list for every row. getTaskDateList returns this same instance, so a caller that
	 * adds to it must call notifyDataSetChanged itself.
	 */
	private ArrayList<TaskBean> taskDate;
	
	public EverydayTaskAdapter(BaseActivity mactivity){
		this.mActivity = mactivity;
		this.taskDate = new ArrayList<TaskBean>();
		this.mInflater = LayoutInflater.from(mActivity);
	}
	
	/**
	 * Empties the list without calling notifyDataSetChanged, so the caller must refresh the view
	 * after clearing.
	 */
	public void clear(){
		this.taskDate.clear();
	}

	@Override
	public int getCount() {
		return taskDate.size();
	}

	@Override
	public Object getItem(int position) {
		return taskDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<TaskBean> getTaskDateList(){
		return taskDate;
	}
	
	/**
	 * ArrayList.set throws IndexOutOfBoundsException unless postion is between 0 and size-1. The
	 * index is the one the click handler sends as the "postion" extra.
	 */
	public void updataTask(int postion,TaskBean t){
		taskDate.set(postion, t);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates its views once and caches them in a ViewHolder stored as the row's
		// tag. A recycled row reads the cached views back from its tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.find_task_item,null);
			holder.rl_task_item = (RelativeLayout) convertView.findViewById(R.id.rl_task_item);
			holder.iv_task_head_img = (ImageView) convertView.findViewById(R.id.iv_task_head_img);
			holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
			holder.tv_task_doing = (TextView) convertView.findViewById(R.id.tv_task_doing);
			holder.tv_task_reward_unm = (TextView) convertView.findViewById(R.id.tv_task_reward_unm);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final TaskBean tb = taskDate.get(position);
		
		holder.tv_task_name.setText(tb.getTaskName());
		// The reward is shown with a leading "+", so a reward of 20 displays as "+20".
		holder.tv_task_reward_unm.setText("+"+tb.getRewardfix());
		
		// 有子名称时直接显示子名称，否则显示任务状态
		if(!TextUtils.isEmpty(tb.getSubName())){
			holder.tv_task_doing.setText("["+tb.getSubName()+"]");
		}else{
			// Once a sub name is absent, a positive getTaskfinished shows the claimed-today label.
			// Otherwise the label reports progress: finished 2 of 3 gives "[进行中(2/3)]" and
			// finished 3 of 3 gives "[可领取(3/3)]". When the total is 1, no count is shown, so 0 of
			// 1 gives just "[进行中]".
			if(tb.getTaskfinished()>0){
				holder.tv_task_doing.setText("[今日已领取]");
			}else{
				String statefix=tb.getFinished()>=tb.getTotal()?"可领取":"进行中";
				if(tb.getTotal()==1){
					holder.tv_task_doing.setText("["+statefix+"]");
				}else{
					holder.tv_task_doing.setText("["+statefix+"("+tb.getFinished()+"/"+tb.getTotal()+")]");
				}
			}
		}
		
		 // The listener is set again on every bind, so a recycled row captures the current bean
		 // and position rather than those of the row it last showed.
		 holder.rl_task_item.setOnClickListener(new View.OnClickListener() {
           @Override
             public void onClick(View v) {
        	   Intent i = new Intent(mActivity,FindTaskDetail.class);
        	   Bundle b = new Bundle();
        	   b.putSerializable("TaskBean", tb);
        	   b.putInt("postion", position);
        	   b.putInt("taskType", 1);
        	   i.putExtras(b);
        	   mActivity.startActivityForResult(i, 1);
        	   mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
             }
           });
		 
		 //根据任务ID加载对应的图标
		if(tb.getTaskId()==1){
			holder.iv_task_head_img.setImageResource(R.drawable.taskid1);
		}else if(tb.getTaskId()==2){
			holder.iv_task_head_img.setImageResource(R.drawable.taskid2);
		}else if(tb.getTaskId()==3){
			holder.iv_task_head_img.setImageResource(R.drawable.taskid3);
		}else if(tb.getTaskId()==4){
			holder.iv_task_head_img.setImageResource(R.drawable.taskid4);
		}else if(tb.getTaskId()==5){
			holder.iv_task_head_img.setImageResource(R.drawable.taskid5);
		}else if(tb.getTaskId()==6){
			holder.iv_task_head_img.setImageResource(R.drawable.taskid6);
		}
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder{
		RelativeLayout rl_task_item;
		ImageView iv_task_head_img;
		TextView tv_task_name;
		TextView tv_task_doing;
		TextView tv_task_reward_unm;
	}
}
