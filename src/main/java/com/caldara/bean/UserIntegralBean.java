/*
 * Serializable value holder for a user's points totals, invite codes and invite rewards. Each
 * field starts at 0 or an empty string and is only read and written through its getter and setter,
 * with no checks and no derived values.
 */
package com.caldara.bean;

import java.io.Serializable;

/**
 * 用户积分数据类
 */
public class UserIntegralBean implements Serializable{
	/**
	 * Fixed stream version id: objects serialized with this value deserialize only while it stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private int totalintergral = 0;//用户拥有的积分 
	private int needintergral = 0;//需要的积分
	private String givingname = "";//赠礼的礼物名字
	private String invitefriendscode = "";//邀请码
	private String inviteOfficialcode = "";//官方打邀请码
	private int invitefriendsitg = 0;//邀请朋友获得的积分
	private int friendsinviteditg = 0;//朋友邀请自己获得的积分
	private int officialinviteditg = 0;//官方邀请自己获得的积分
	private int needinvitefriends = 0;//需要邀请的朋友数
	
	public int getNeedinvitefriends() {
		return needinvitefriends;
	}
	public void setNeedinvitefriends(int needinvitefriends) {
		this.needinvitefriends = needinvitefriends;
	}
	public int getTotalIntergral() {
		return totalintergral;
	}
	/**
	 * Any int is accepted, including negatives, and nothing here compares it with needintergral.
	 */
	public void setTotalIntergral(int totalintergral) {
		this.totalintergral = totalintergral;
	}
	public int getNeedIntergral() {
		return needintergral;
	}
	public void setNeedIntergral(int needintergral) {
		this.needintergral = needintergral;
	}
	public String getGivingName() {
		return givingname;
	}
	public void setGivingName(String givingname) {
		this.givingname = givingname;
	}
	public String getInviteFriendsCode() {
		return invitefriendscode;
	}
	/**
	 * A null argument is stored as is and replaces the empty-string default.
	 */
	public void setInviteFriendsCode(String invitefriendscode) {
		this.invitefriendscode = invitefriendscode;
	}
	public String getInviteOfficialCode() {
		return inviteOfficialcode;
	}
	public void setInviteOfficialCode(String inviteOfficialcode) {
		this.inviteOfficialcode = inviteOfficialcode;
	}
	public int getInviteFriendsItg() {
		return invitefriendsitg;
	}
	public void setInviteFriendsItg(int invitefriendsitg) {
		this.invitefriendsitg = invitefriendsitg;
	}
	public int getFriendsInvitedItg() {
		return friendsinviteditg;
	}
	public void setFriendsInvitedItg(int friendsinviteditg) {
		this.friendsinviteditg = friendsinviteditg;
	}
	public int getOfficialInvitedItg() {
		return officialinviteditg;
	}
	/**
	 * Setter paired with getOfficialInvitedItg; callers must use its mixed-case name exactly as
	 * spelled.
	 */
	public void setOffIcialInvitedItg(int officialinviteditg) {
		this.officialinviteditg = officialinviteditg;
	}
}
