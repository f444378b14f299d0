/*
 * Describes one task: its system and user ids, its name and description, and the request URLs for
 * receiving it, finishing it and claiming its reward. It also holds int state, time and flag
 * values. fromJSONObject builds a bean only when all sixteen keys parse, and fromJSONArray
 * collects the beans that build. Both setTaskDescUrl and setTaskDetialDescUrl write taskDescUrl.
 */
package com.caldara.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleTaskBean {
	/**
	 * Read from "id", while userTaskId comes from "utid".
	 */
	private int sysTaskId; //系统任务id
	private int userTaskId; //用户任务id
	private int taskCategory; // 任务种类
	private String taskName; //任务名称
	private String taskDesc; //任务描述
	private String taskDescUrl; //任务描述地址
	private String taskRecieveUrl; // 接收新任务的请求地址
	private String taskFinishUrl; // 完成任务的请求地址
	private String taskReward; // 任务奖励
	private String taskRewardUrl;// 领取奖励地址
	private int taskState; // 任务状态
	private int taskRewardType; // 任务奖励类型
	/**
	 * The three time fields are read with getInt from "starttime", "endtime" and "lasttime".
	 */
	private int taskStartTime;//任务开始时间
	private int taskEndTime;//任务结束时间
	/**
	 * Read from "enable" as an int; fromJSONObject applies no check to its value.
	 */
	private int taskEnabled; //任务是否可以领取
	private int taskLastActionTime; //任务最后操作时间
	public SimpleTaskBean() {
		
	}
	

	public int getTaskRewardType() {
		return taskRewardType;
	}


	public void setTaskRewardType(int taskRewardType) {
		this.taskRewardType = taskRewardType;
	}


	public int getTaskStartTime() {
		return taskStartTime;
	}


	public void setTaskStartTime(int taskStartTime) {
		this.taskStartTime = taskStartTime;
	}


	public int getTaskEndTime() {
		return taskEndTime;
	}


	public void setTaskEndTime(int taskEndTime) {
		this.taskEndTime = taskEndTime;
	}


	public int getTaskEnabled() {
		return taskEnabled;
	}


	public void setTaskEnabled(int taskEnabled) {
		this.taskEnabled = taskEnabled;
	}


	public int getTaskLastActionTime() {
		return taskLastActionTime;
	}


	public void setTaskLastActionTime(int taskLastActionTime) {
		this.taskLastActionTime = taskLastActionTime;
	}


	public int getTaskState() {
		return taskState;
	}

	public void setTaskState(int taskState) {
		this.taskState = taskState;
	}

	/**
	 * Writes the same field as setTaskDetialDescUrl; fromJSONObject uses this one.
	 */
	public void setTaskDescUrl(String taskDescUrl) {
		this.taskDescUrl = taskDescUrl;
	}


	public String getTaskRewardUrl() {
		return taskRewardUrl;
	}


	public void setTaskRewardUrl(String taskGetRewardUrl) {
		this.taskRewardUrl = taskGetRewardUrl;
	}


	public String getTaskRecieveUrl() {
		return taskRecieveUrl;
	}

	public void setTaskRecieveUrl(String taskRecieveUrl) {
		this.taskRecieveUrl = taskRecieveUrl;
	}

	public String getTaskFinishUrl() {
		return taskFinishUrl;
	}

	public void setTaskFinishUrl(String taskFinishUrl) {
		this.taskFinishUrl = taskFinishUrl;
	}

	public String getTaskReward() {
		return taskReward;
	}

	public void setTaskReward(String taskReward) {
		this.taskReward = taskReward;
	}

	public int getTaskCategory() {
		return taskCategory;
	}

	public void setTaskCategory(int taskCategory) {
		this.taskCategory = taskCategory;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public int getUserTaskId() {
		return userTaskId;
	}

	public void setUserTaskId(int userTaskId) {
		this.userTaskId = userTaskId;
	}

	public int getSysTaskId() {
		return sysTaskId;
	}

	public void setSysTaskId(int sysTaskId) {
		this.sysTaskId = sysTaskId;
	}

	public String getTaskDesc() {
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	public String getTaskDescUrl() {
		return taskDescUrl;
	}

	/**
	 * Has the same effect as setTaskDescUrl.
	 */
	public void setTaskDetialDescUrl(String taskDescUrl) {
		this.taskDescUrl = taskDescUrl;
	}

	/**
	 * Every one of the sixteen keys is required. A single missing or mistyped key, for example an
	 * object lacking only "rewardtype", discards the half-built bean and returns null without
	 * printing anything. The key "recieveurl" is matched exactly as spelled.
	 */
	public static SimpleTaskBean fromJSONObject(JSONObject json) {
		SimpleTaskBean stb = new SimpleTaskBean();
		try {
			stb.setSysTaskId(json.getInt("id"));
			stb.setUserTaskId(json.getInt("utid"));
			stb.setTaskName(json.getString("name"));
			stb.setTaskCategory(json.getInt("category"));
			stb.setTaskDesc(json.getString("desc"));
			stb.setTaskDescUrl(json.getString("descurl"));
			stb.setTaskRecieveUrl(json.getString("recieveurl"));
			stb.setTaskFinishUrl(json.getString("finishurl"));
			stb.setTaskReward(json.getString("reward"));
			stb.setTaskRewardUrl(json.getString("rewardurl"));
			stb.setTaskStartTime(json.getInt("starttime"));
			stb.setTaskEndTime(json.getInt("endtime"));
			stb.setTaskEnabled(json.getInt("enable"));
			stb.setTaskState(json.getInt("state"));
			stb.setTaskLastActionTime(json.getInt("lasttime"));
			stb.setTaskRewardType(json.getInt("rewardtype"));
		}catch(Exception e) {
			stb = null;
		}
		return stb;
	}
	
	/**
	 * A null array gives an empty list. Entries whose fields fail are skipped one by one, so
	 * [good, missing key, good] yields two beans. An entry that is not an object makes
	 * getJSONObject throw, which ends the loop and keeps only the beans built before it.
	 */
	public static List<SimpleTaskBean> fromJSONArray(JSONArray ja) {
		List<SimpleTaskBean> list = new ArrayList<SimpleTaskBean>();
		if(ja != null) {
			try {
				for(int i=0;i<ja.length();i++) {
					SimpleTaskBean stb = SimpleTaskBean.fromJSONObject(ja.getJSONObject(i));
					if(stb != null) list.add(stb);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
