/*
 * Holds four free-text profile strings, each starting as an empty string. Every setter turns the
 * exact text "null" or "NULL" into an empty string. copy moves all four values from src into dst
 * through those setters, and equals compares them one by one.
 */
package com.caldara.bean;

import java.io.Serializable;

/**
 * 个人信息Bean类
 *
 */
public class PersonalInfoBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String appearance = "";//外貌
		
	private String interest = "";//兴趣
	
	private String emotion = "";//情感
	
	private String placefrequents = "";//经常去的地方
	
	/**
	 * Both beans must be non-null; a null dst or src throws NullPointerException on the first
	 * line.
	 */
	public static void copy(PersonalInfoBean dst,PersonalInfoBean src) {
		dst.setAppearance(src.getAppearance());
		dst.setEmotion(src.getEmotion());
		dst.setInterest(src.getInterest());
		dst.setPlacefrequents(src.getPlacefrequents());
	}

	
	/**
	 * This overloads rather than overrides Object.equals(Object), so collections and other callers
	 * of equals(Object) still compare by identity.
	 */
	public boolean equals(PersonalInfoBean src) {
		try{
			if(!appearance.equals(src.getAppearance()))
				return false;
			if(!interest.equals(src.getInterest()))
				return false;
			if(!emotion.equals(src.getEmotion()))
				return false;
			if(!placefrequents.equals(src.getPlacefrequents()))
				return false;
			
		}catch(Exception ex) {
			// A null src, or a field that a setter stored as null, throws inside the try and ends
			// here with false.
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	public String getAppearance() {
		return appearance;
	}

	public void setAppearance(String appearance) {
		// Only the two exact spellings become empty: "NULL" is stored as "", while null and "Null"
		// are stored unchanged.
		this.appearance = appearance != null&&(appearance.equals("null")||appearance.equals("NULL")) ? "":appearance;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest != null&&(interest.equals("null")||interest.equals("NULL")) ? "":interest;
	}

	public String getEmotion() {
		return emotion;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion != null&&(emotion.equals("null")||emotion.equals("NULL")) ? "":emotion;
	}

	public String getPlacefrequents() {
		return placefrequents;
	}

	public void setPlacefrequents(String placefrequents) {
		this.placefrequents = placefrequents != null&&(placefrequents.equals("null")||placefrequents.equals("NULL")) ? "":placefrequents;
	}
}
