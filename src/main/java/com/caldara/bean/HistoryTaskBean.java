/*
 * Builds task history entries from JSON. fromJSONArray calls fromJSONObject on each element and
 * keeps only the ones that parse. A single bad entry is dropped rather than failing the whole
 * list.
 */
package com.caldara.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryTaskBean {

	private int    taskId;
	private String taskName;
	private String taskReward;
	private int    taskRewardType;
	private int    taskFinishTime;

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskReward() {
		return taskReward;
	}

	public void setTaskReward(String taskReward) {
		this.taskReward = taskReward;
	}

	public int getTaskRewardType() {
		return taskRewardType;
	}

	public void setTaskRewardType(int taskRewardType) {
		this.taskRewardType = taskRewardType;
	}

	public int getTaskFinishTime() {
		return taskFinishTime;
	}

	public void setTaskFinishTime(int taskFinishTime) {
		this.taskFinishTime = taskFinishTime;
	}
	
	
	/**
	 * All five keys are required. If any one is missing or has the wrong type, the result is null
	 * rather than a partly filled bean.
	 */
	public static HistoryTaskBean fromJSONObject (JSONObject jobj) {
		HistoryTaskBean stb = new HistoryTaskBean();
		try {
			stb.setTaskId(jobj.getInt("taskid"));
			stb.setTaskName(jobj.getString("name"));
			stb.setTaskReward(jobj.getString("reward"));
			stb.setTaskFinishTime(jobj.getInt("datetime"));
			stb.setTaskRewardType(jobj.getInt("rewardtype"));
		} catch (Exception e) {
			stb = null;
		}
		return stb;
	}
	
	/**
	 * A null array gives an empty list. For example, in three elements where the second lacks
	 * "reward", entries 1 and 3 are returned. An exception from getJSONObject stops the loop and
	 * returns what was collected so far.
	 */
	public static List<HistoryTaskBean> fromJSONArray(JSONArray jData) {
		List<HistoryTaskBean> ls = new ArrayList<HistoryTaskBean>();
		try {
			if (jData != null) {
				for (int i=0; i<jData.length(); i++) {
					HistoryTaskBean stb = HistoryTaskBean.fromJSONObject(jData.getJSONObject(i));
					if (stb != null)
						ls.add(stb);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}
	
}
