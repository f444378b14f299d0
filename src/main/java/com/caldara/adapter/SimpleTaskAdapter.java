/*
 * Merges three caller-supplied task lists into one list view of tasks: underway first, then not
 * yet accepted, then finished. Each row shows a state header, the task name with its reward, and
 * an action button whose label depends on the task state. Tapping the button, or confirming the
 * dialog opened from an underway task's name, starts an ActionExec. ActionExec picks a URL by the
 * task's state, sends the request, and on success moves the bean between the source lists. It then
 * calls notifyDataSetChanged, which rebuilds the merged list. The adapter stores the caller's list
 * objects themselves, so those moves change the caller's lists too.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.activity.TaskCenter;
import com.caldara.bean.SimpleTaskBean;
import com.caldara.db.ISUser;
import com.caldara.dialog.YesNoDialog;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.Sys;
import com.caldara.util.UserInfoManager;
import com.caldara.util.VAR;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleTaskAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Activity mActivity;
	private Context mContext;
	/**
	 * Source lists by state; any of them may be null and is then skipped when merging, while
	 * ActionExec removes and adds beans on them directly.
	 */
	private List<SimpleTaskBean> taskListUnderway = null;
	private List<SimpleTaskBean> taskListFinished = null;
	private List<SimpleTaskBean> taskListNotReceive = null;
	/**
	 * Merged list that positions index into; it is only refilled from the source lists, never
	 * edited on its own.
	 */
	private List<SimpleTaskBean> taskListAll = new ArrayList<SimpleTaskBean>();
	/**
	 * Read once at construction; its uid is sent with every task request.
	 */
	private ISUser user = UserInfoManager.getUserInfoInstance();

	public SimpleTaskAdapter(Activity activity, Context context,
			List<SimpleTaskBean> taskListUnderway,
			List<SimpleTaskBean> taskListFinished,
			List<SimpleTaskBean> taskListNotReceive) {
		this.mActivity = activity;
		this.mContext = context;
		this.taskListUnderway = taskListUnderway;
		this.taskListFinished = taskListFinished;
		this.taskListNotReceive = taskListNotReceive;
		mInflater = LayoutInflater.from(context);
		// Same order as in notifyDataSetChanged, which keeps rows of one state next to each other
		// as the header and divider logic in getView expects.
		if (this.taskListUnderway != null)
			taskListAll.addAll(taskListUnderway);
		if (this.taskListNotReceive != null)
			taskListAll.addAll(taskListNotReceive);
		if (this.taskListFinished != null)
			taskListAll.addAll(taskListFinished);
	}

	@Override
	public void notifyDataSetChanged() {
		// Refills the merged list from the source lists before calling super, so the list view
		// redraws with the moves ActionExec just made; calling super first would draw stale rows.
		taskListAll.clear();
		if (taskListUnderway != null) {
			for (SimpleTaskBean stb : taskListUnderway) {
				Log.i(VAR.LEVEL_INFO, "taskListUnderway:" + stb.getTaskName());
			}

			taskListAll.addAll(taskListUnderway);
		}
		if (taskListNotReceive != null) {
			for (SimpleTaskBean stb : taskListNotReceive) {
				Log.i(VAR.LEVEL_INFO,
						"taskListNotReceive:" + stb.getTaskName());
			}
			taskListAll.addAll(taskListNotReceive);
		}
		if (taskListFinished != null) {
			for (SimpleTaskBean stb : taskListFinished) {
				Log.i(VAR.LEVEL_INFO, "taskListFinished:" + stb.getTaskName());
			}
			taskListAll.addAll(taskListFinished);
		}

		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return taskListAll.size();
	}

	@Override
	public Object getItem(int position) {
		return taskListAll.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever the merged list is rebuilt.
		return position;
	}

	/**
	 * Caches a row's views and the bean bound to it; click listeners read the bean from here at
	 * click time instead of capturing a position.
	 */
	private class ViewHolder {
		public TextView taskName;
		public TextView taskAction;
		public View itemDivide;
		public TextView taskState;
		public SimpleTaskBean taskStb;
		/**
		 * Button label before a request started, put back when the request fails.
		 */
		public String taskActionTextOld;
		public LinearLayout taskCategory;
		
		public LinearLayout taskRewardView;
		public TextView taskReward;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.task_item, null);
			viewHolder = new ViewHolder();
			viewHolder.taskCategory = (LinearLayout) convertView.findViewById(R.id.task_category);
			viewHolder.taskState = (TextView) convertView
					.findViewById(R.id.task_state);
			viewHolder.taskName = (TextView) convertView
					.findViewById(R.id.task_name);
			viewHolder.taskAction = (TextView) convertView
					.findViewById(R.id.task_action);
			viewHolder.itemDivide = convertView
					.findViewById(R.id.item_divide);
			viewHolder.taskRewardView = (LinearLayout) convertView.findViewById(R.id.task_reward_view);
			viewHolder.taskReward = (TextView) convertView.findViewById(R.id.task_reward);
			
			convertView.setTag(viewHolder);

			// Tagging both clickable views with the holder lets their listeners find the row's
			// current bean after the row has been recycled for another task.
			viewHolder.taskAction.setTag(viewHolder);
			viewHolder.taskName.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final SimpleTaskBean stb = taskListAll.get(position);
		viewHolder.taskStb = stb;
		
		// A state header shows on the first row and wherever the state differs from the previous
		// row; for states [underway, underway, not accepted] headers show at rows 0 and 2.
		if (position != 0
				&& taskListAll.get(position - 1).getTaskState() == stb
						.getTaskState())
		{
			viewHolder.taskCategory.setVisibility(View.GONE);
		} else {
			viewHolder.taskCategory.setVisibility(View.VISIBLE);
		}
		
		// The divider shows only when the next row has the same state, so the last row of each
		// group has none; for the same three rows only row 0 gets one.
		if (position != taskListAll.size() - 1
				&& taskListAll.get(position + 1).getTaskState() == stb
						.getTaskState()) {
			viewHolder.itemDivide.setVisibility(View.VISIBLE);
		} else {
			viewHolder.itemDivide.setVisibility(View.GONE);
		}

		// Reward text is "+", the amount and the suffix from Sys, shown in parentheses after the
		// name; an amount of 10 gives "+10" followed by that suffix.
		String reward = "+" + stb.getTaskReward() + Sys.getRewardInfo(stb.getTaskRewardType());
		viewHolder.taskName.setText(stb.getTaskName() + "(" + reward + ")");

		// A task whose reward was already claimed gets a grey, non-clickable button labelled as
		// claimed, and this branch sets no click listener.
		if (stb.getTaskState() == TaskCenter.TASK_FINISHED_REWARD) {
			viewHolder.taskAction.setClickable(false);
			viewHolder.taskState.setText("已完成");
			viewHolder.taskAction.setText("已领取");
			viewHolder.taskAction.setVisibility(View.VISIBLE);
			viewHolder.taskRewardView.setVisibility(View.GONE);
			viewHolder.taskAction
					.setBackgroundResource(R.drawable.list_corner_round_gray);
		} else {
			viewHolder.taskAction.setClickable(true);
			viewHolder.taskAction
					.setBackgroundResource(R.drawable.list_corner_round_green);
			// An underway task hides the button and shows the reward panel instead; such a task is
			// submitted through the dialog opened by tapping its name.
			if (stb.getTaskState() == TaskCenter.TASK_UNDERWAY) {
				viewHolder.taskState.setText("进行中");
				viewHolder.taskAction.setVisibility(View.GONE);
				viewHolder.taskRewardView.setVisibility(View.VISIBLE);

				viewHolder.taskReward.setText(stb.getTaskReward() + Sys.getRewardInfo(stb.getTaskRewardType()));
			} else if (stb.getTaskState() == TaskCenter.TASK_NOT_RECEIVE) {
				viewHolder.taskState.setText("未接受");
				viewHolder.taskAction.setText("领取任务");
				viewHolder.taskRewardView.setVisibility(View.GONE);

				viewHolder.taskAction.setVisibility(View.VISIBLE);
			} else if (stb.getTaskState() == TaskCenter.TASK_FINISHED) {
				viewHolder.taskState.setText("已完成");
				viewHolder.taskAction.setText("领取奖励");
				viewHolder.taskRewardView.setVisibility(View.GONE);

				viewHolder.taskAction.setVisibility(View.VISIBLE);
			} else {
				viewHolder.taskState.setText("其他");
				viewHolder.taskRewardView.setVisibility(View.GONE);

				viewHolder.taskAction.setVisibility(View.GONE);
			}

			viewHolder.taskAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder h = (ViewHolder) v.getTag();

					if (h != null) {
						SimpleTaskBean tb = h.taskStb;

						// The in-progress label doubles as a guard, so a second tap while a
						// request is running sends nothing.
						if (tb != null && !"正在领取".equals(h.taskAction.getText().toString())) {
							h.taskActionTextOld = h.taskAction.getText()
									.toString();
							h.taskAction.setText("正在领取");

							// ActionExec copies what it needs from the holder, so the request
							// keeps acting on this bean even if the row is rebound meanwhile.
							ActionExec ae = new ActionExec(user.uid, h);
							ae.init(null);
							ae.execute();
						}
					}
				}
			});
		}
		
		//设置旧的按钮值
		viewHolder.taskActionTextOld = viewHolder.taskAction.getText().toString();

		// 显示任务信息
		viewHolder.taskName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ViewHolder h = (ViewHolder) v.getTag();
				if (h != null) {
					final SimpleTaskBean tb = h.taskStb;
					if (tb != null) {
						// An underway task gets a two-button dialog whose confirm submits it;
						// tasks in any other state get a one-button dialog that only shows the
						// description.
						if (tb.getTaskState() == TaskCenter.TASK_UNDERWAY) //交任务
						{
							final YesNoDialog dialog = new YesNoDialog(mContext,
									tb.getTaskDesc(),
									true);
							
							// The detail link is appended only when the task has a non-empty
							// description URL.
							if(tb.getTaskDescUrl() != null && tb.getTaskDescUrl().length() > 0)
							{
								dialog.appendSpan("【查看详情】", tb.getTaskDescUrl());
							}
							
							dialog.setClickCallback(new YesNoDialog.IClickCallback() {
								@Override
								public void onConfirm() {
									dialog.dismiss();
									
									h.taskActionTextOld = h.taskAction.getText()
											.toString();
									h.taskAction.setText("正在领取");

									ActionExec ae = new ActionExec(user.uid, h);
									ae.init(null);
									ae.execute();									
								}
								
								@Override
								public void onCancel() {
									dialog.dismiss();						
								}
							});

							dialog.setConfimButtonText("交任务");
							dialog.setCancelButtonText("知道了");
							dialog.setTextGrivaty(Gravity.LEFT);
							dialog.show();
						}
						else
						{
							final YesNoDialog dialog = new YesNoDialog(mContext,
									tb.getTaskDesc(),
									false);
							if(tb.getTaskDescUrl() != null && tb.getTaskDescUrl().length() > 0)
							{
								dialog.appendSpan("【查看详情】", tb.getTaskDescUrl());
							}
							
							dialog.setConfimButtonText("我知道了");				
							dialog.setTextGrivaty(Gravity.LEFT);					
							dialog.show();
						}
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * A request for one task: runTask builds the parameters and returns the raw reply, handleData
	 * applies the parsed reply, and errorFinally restores the button label; callers run init(null)
	 * and then execute().
	 */
	class ActionExec extends AsyncHandle {
		int uid = 0;
		ViewHolder holder;

		public ActionExec(int uid, ViewHolder holder) {
			this.uid = uid;
			// Keeps the bean bound at start, so a later rebind of the row does not change the task acted on.
			this.holder = new ViewHolder();
			this.holder.taskAction = holder.taskAction;
			this.holder.taskStb = holder.taskStb;
			this.holder.taskActionTextOld = holder.taskActionTextOld;
		}

		@Override
		public void handleData(JSONObject json, Map<String, Object> parameters) {

			int returnCode = -1;

			Log.i(VAR.LEVEL_INFO, json.toString());
			try {
				// A reply whose code is not success skips the state changes below; the finally
				// block then reports it.
				returnCode = json.getInt("code");

				if (returnCode == ErrorCode.ERROR_SUCCESS.intValue()) {
					// Branches on the state the task had when the request started, which is also
					// what runTask used to choose the URL.
					if(holder.taskStb.getTaskState() == TaskCenter.TASK_NOT_RECEIVE) //领取任务
					{
						JSONObject obj = json.getJSONObject("data");
						
						int taskid = obj.getInt("taskid");			
						int taskstate = obj.getInt("taskstate");
						
						holder.taskStb.setUserTaskId(taskid);
						holder.taskStb.setTaskState(taskstate);

						// The state the server returns decides the target list: 1 moves the bean
						// to underway, 2 and 3 move it to finished with a tip, and any other value
						// leaves it among the not-accepted tasks with the new state set.
						if (taskstate == 1)
						{
							taskListNotReceive
								.remove(holder.taskStb);
						
							taskListUnderway.add(holder.taskStb);
						}
						else if(taskstate == 2)
						{
							taskListNotReceive
							.remove(holder.taskStb);
							taskListFinished.add(holder.taskStb);
								
							Common.tip(mContext, "您已添加并且已经完成了该任务,去领取奖励吧!");
						}
						else if(taskstate == 3)
						{
							taskListNotReceive
							.remove(holder.taskStb);
								taskListFinished.add(holder.taskStb);
									
							Common.tip(mContext, "您已添加并且完成且领取了奖励！");							
						}
														
						SimpleTaskAdapter.this.notifyDataSetChanged();
					}
					else if(holder.taskStb.getTaskState() == TaskCenter.TASK_UNDERWAY) //交任务
					{
						// A successful submit marks the task finished locally and moves it from
						// the underway list to the finished list.
						holder.taskStb.setTaskState(TaskCenter.TASK_FINISHED);

						taskListUnderway
								.remove(holder.taskStb);

						taskListFinished.add(holder.taskStb);

						SimpleTaskAdapter.this.notifyDataSetChanged();
					}
					else if(holder.taskStb.getTaskState() == TaskCenter.TASK_FINISHED) //领取奖励
					{
						if(json.has("msg"))
						{
							String msg = json.getString("msg");
							Common.tip(mContext, msg);
						}
						
						// A claimed reward keeps the bean in the finished list and only changes
						// its state, so the next getView draws the grey, non-clickable button.
						holder.taskStb.setTaskState(TaskCenter.TASK_FINISHED_REWARD);

						SimpleTaskAdapter.this.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// On failure the server message is shown with the code appended, e.g. code 5 gives
				// "msg(errorcode:5)"; returnCode stays -1 if reading it threw. If the reply has
				// data, the server's task id and state are adopted before the old label comes
				// back.
				if (returnCode != ErrorCode.ERROR_SUCCESS.intValue()) {
					try {
						if (json.has("msg")) {
							Common.tip(
									mContext,
									json.getString("msg") + "(errorcode:"
											+ returnCode + ")");
						}
						
						if(json.has("data"))
						{
							JSONObject obj = json.getJSONObject("data");
							
							int taskid = obj.getInt("taskid");			
							int taskstate = obj.getInt("taskstate");
							
							holder.taskStb.setUserTaskId(taskid);
							holder.taskStb.setTaskState(taskstate);
							
							SimpleTaskAdapter.this.notifyDataSetChanged();
						}						
					} catch (JSONException e) {
					}

					holder.taskAction.setText(holder.taskActionTextOld);
				}
			}
		}

		@Override
		protected void errorFinally(Map<String, Object> params) {
			// No reply: the label before the request comes back, so the task can be tried again.
			holder.taskAction.setText(holder.taskActionTextOld);
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			String s = "";

			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", uid);
			// The user task id is the default; accepting a task sends the system task id instead,
			// since the user task id is only set from the accept reply in handleData.
			param.put("taskid", holder.taskStb.getUserTaskId());
			param.put("key", "YOUR_API_KEY");

			// Any state other than not accepted or underway, finished included, goes to the reward
			// URL.
			if (holder.taskStb.getTaskState() == TaskCenter.TASK_NOT_RECEIVE) //领取任务
			{
				param.put("taskid", holder.taskStb.getSysTaskId());
				s = IsSyncApi.ExecUri(holder.taskStb.getTaskRecieveUrl(),
						param, "GET");
			}
			else if(holder.taskStb.getTaskState() == TaskCenter.TASK_UNDERWAY) //交任务
			{
				s = IsSyncApi.ExecUri(holder.taskStb.getTaskFinishUrl(), param,
						"GET");
			}
			else //领取奖励
			{
				s = IsSyncApi.ExecUri(holder.taskStb.getTaskRewardUrl(), param,
						"GET");
			}

			return s;
		}
	}
}
