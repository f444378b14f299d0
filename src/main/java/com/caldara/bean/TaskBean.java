/*
 * Mutable holder of one task's level, names, type, required count, description, reward addresses
 * and progress. Each string starts as "", so an unset value reads as empty.
 */
package com.caldara.bean;

import java.io.Serializable;

/**
 * A task of the task center, parsed by DatabaseApi.getTaskData. Serializable because it travels in
 * a Bundle between the task lists and FindTaskDetail.
 */
public class TaskBean implements Serializable {

	/**
	 * Kept fixed so a TaskBean in a Bundle reads back in FindTaskDetail while the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private int taskId;
	private int taskLvl; // 星级
	private String taskName = "";
	private String subName = "";
	private int type; // 1每日任务，0一次性任务
	private int total; // 需要完成的次数
	private String taskDesc = "";
	private String taskDescUrl = "";
	private String reward = "";
	private String taskfinishUrl = ""; // 领取奖励的地址
	/**
	 * A String even though it holds points, so it is shown exactly as received, with no parsing.
	 */
	private String rewardfix = ""; // 奖励积分
	private int finished; // 已完成的次数或状态
	private int taskfinished; // 大于0表示已领取奖励

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public int getTaskLvl() {
		return taskLvl;
	}

	public void setTaskLvl(int taskLvl) {
		this.taskLvl = taskLvl;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getTaskDesc() {
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	public void setTaskDescUrl(String taskDescUrl) {
		this.taskDescUrl = taskDescUrl;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getTaskfinishUrl() {
		return taskfinishUrl;
	}

	public void setTaskfinishUrl(String taskfinishUrl) {
		this.taskfinishUrl = taskfinishUrl;
	}

	public String getRewardfix() {
		return rewardfix;
	}

	public void setRewardfix(String rewardfix) {
		this.rewardfix = rewardfix;
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
	}

	public int getTaskfinished() {
		return taskfinished;
	}

	public void setTaskfinished(int taskfinished) {
		this.taskfinished = taskfinished;
	}
}
