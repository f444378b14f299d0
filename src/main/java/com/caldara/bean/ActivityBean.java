/*
 * Serializable holder for one activity record, built by the static fromJson factory. The factory
 * returns null instead of a partly filled bean when any required key is missing or has the wrong
 * type.
 */
package com.caldara.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ActivityBean implements Serializable 
{
	private static final long				serialVersionUID	= 1L;
	
	private int activityid;
	private String activityname;
	private String officialcode;
	private int inviteintegral;
	private int friendintegral;
	private int officialintegral;
	private int finished;
	/**
	 * Defaults to empty because the JSON key is optional and is copied only when present.
	 */
	private String invitecode = "";
	
	public String getInvitecode() {
		return invitecode;
	}
	public void setInvitecode(String invitecode) {
		this.invitecode = invitecode;
	}
	public int getActivityid() {
		return activityid;
	}
	public void setActivityid(int activityid) {
		this.activityid = activityid;
	}
	public String getActivityname() {
		return activityname;
	}
	public void setActivityname(String activityname) {
		this.activityname = activityname;
	}
	public String getOfficialcode() {
		return officialcode;
	}
	public void setOfficialcode(String officialcode) {
		this.officialcode = officialcode;
	}
	public int getInviteintegral() {
		return inviteintegral;
	}
	public void setInviteintegral(int inviteintegral) {
		this.inviteintegral = inviteintegral;
	}
	public int getFriendintegral() {
		return friendintegral;
	}
	public void setFriendintegral(int friendintegral) {
		this.friendintegral = friendintegral;
	}
	public int getOfficialintegral() {
		return officialintegral;
	}
	public void setOfficialintegral(int officialintegral) {
		this.officialintegral = officialintegral;
	}
	public int getFinished() {
		return finished;
	}
	public void setFinished(int finished) {
		this.finished = finished;
	}
	
	static public ActivityBean fromJson(JSONObject data)
	{
		ActivityBean activityInfo = null;
		
		try
		{
			activityInfo = new ActivityBean();
			
			// Required keys are id, name, finished, friendintegral, inviteintegral, officialcode
			// and officialintegral. getInt and getString throw if any of them is absent, and
			// control then lands in the catch.
			activityInfo.setActivityid(data.getInt("id"));
			activityInfo.setActivityname(data.getString("name"));
			activityInfo.setFinished(data.getInt("finished"));
			activityInfo.setFriendintegral(data.getInt("friendintegral"));
			activityInfo.setInviteintegral(data.getInt("inviteintegral"));
			activityInfo.setOfficialcode(data.getString("officialcode"));
			activityInfo.setOfficialintegral(data.getInt("officialintegral"));
			
			if(data.has("invitecode"))
			{
				activityInfo.setInvitecode(data.getString("invitecode"));
			}
		}
		catch(Exception e)
		{
			// Drops the half-filled bean, so callers get either a complete object or null. A null
			// data argument also ends here, through the NullPointerException.
			activityInfo = null;
		}
		
		return activityInfo;
	}
}
