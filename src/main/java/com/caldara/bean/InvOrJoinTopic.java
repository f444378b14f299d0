/*
 * Public fields filled straight from the table row, with getters only for the member's uid and
 * name.
 */
package com.caldara.bean;

import java.io.Serializable;

/**
 * A member or invitee of a topic, one row of spm_invorjointopic read by
 * DatabaseApi.loadTopicMenber; fields are named like the columns. Serializable because TopicBean
 * holds it.
 */
public class InvOrJoinTopic implements Serializable {

	/**
	 * Kept fixed so a serialized TopicBean still reads this class back.
	 */
	private static final long serialVersionUID = 1L;

	public int topicid; // 话题ID
	public int uid; // 参与者ID
	public String username = ""; // 参与者昵称
	public int invorjoin; // 邀请或参与

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}
}
