/*
 * Turns one season's JSON into its number, start and end times and up to three ranking winners,
 * each built as a DarenBean. fromJson fills the fields of the instance it is called on and returns
 * either that instance or null. The three season fields are required. Each winner is parsed on its
 * own, so a missing or malformed winner leaves only that slot null.
 */
package com.caldara.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class DarenSeasonBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int season;
	private int startTime;
	private int endTime;
	
	private DarenBean activeDaren;
	private DarenBean fansDaren;
	private DarenBean givenDaren;

	/**
	 * Reads "season", "start_time" and "end_time" first, since the winner beans copy the season
	 * number. If any of those three keys fails, the outer catch returns null. A failure inside one
	 * winner block is caught there and does not affect the other two.
	 */
	public DarenSeasonBean fromJson(JSONObject seasonJobj) {
		// Aliases this, so the outer catch can switch the result to null while the blocks still
		// write the fields directly.
		DarenSeasonBean mDs = this;
		try {
			//基本信息
			season = seasonJobj.getInt("season");
			startTime = seasonJobj.getInt("start_time");
			endTime = seasonJobj.getInt("end_time");
			
			try {
				JSONObject activeDarenJobj = seasonJobj.getJSONObject("active_daren");
				activeDaren = new DarenBean();
				activeDaren.setDarenUid(activeDarenJobj.getInt("uid"));
				activeDaren.setDarenName(activeDarenJobj.getString("name"));
				activeDaren.setDarenHeadimg(activeDarenJobj.getString("headimg"));
				// Each winner carries its season and is flagged as on a top list, so it can be
				// used without its parent season bean.
				activeDaren.setSeason(season);
				activeDaren.setOnTopDarenList(true);
				activeDaren.setDarenType(activeDarenJobj.getInt("daren_type"));
				activeDaren.setListTime(activeDarenJobj.getInt("datetime"));
				// "percent" is optional, and "0" is stored when the key is absent, matching
				// DarenBean's default.
				activeDaren.setPercent(activeDarenJobj.has("percent")==true?activeDarenJobj.getString("percent"):"0");
			} catch (Exception e) {
				// By this point the winner may already have been assigned and partly filled, so
				// the slot is reset to null and no half-built winner is left behind.
				mDs.setActiveDaren(null);
			}
			
			try {
				JSONObject fansDarenJobj = seasonJobj.getJSONObject("fans_daren");
				fansDaren = new DarenBean();
				fansDaren.setDarenUid(fansDarenJobj.getInt("uid"));
				fansDaren.setDarenName(fansDarenJobj.getString("name"));
				fansDaren.setDarenHeadimg(fansDarenJobj.getString("headimg"));
				fansDaren.setSeason(season);
				fansDaren.setOnTopDarenList(true);
				fansDaren.setDarenType(fansDarenJobj.getInt("daren_type"));
				fansDaren.setListTime(fansDarenJobj.getInt("datetime"));
				fansDaren.setPercent(fansDarenJobj.has("percent")==true?fansDarenJobj.getString("percent"):"0");
			} catch (Exception e) {
				mDs.setFansDaren(null);
			}
			
			try {
				JSONObject givenDarenJobj = seasonJobj.getJSONObject("given_daren");
				givenDaren = new DarenBean();
				givenDaren.setDarenUid(givenDarenJobj.getInt("uid"));
				givenDaren.setDarenName(givenDarenJobj.getString("name"));
				givenDaren.setDarenHeadimg(givenDarenJobj.getString("headimg"));
				givenDaren.setSeason(season);
				givenDaren.setOnTopDarenList(true);
				givenDaren.setDarenType(givenDarenJobj.getInt("daren_type"));
				givenDaren.setListTime(givenDarenJobj.getInt("datetime"));
				givenDaren.setPercent(givenDarenJobj.has("percent")==true?givenDarenJobj.getString("percent"):"0");
			} catch (Exception e) {
				mDs.setGivenDaren(null);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The fields already written on this instance stay set, but the caller gets null.
			mDs = null;
		}

		return mDs;
	}

	public int getSeason() {
		return season;
	}

	public void setSeason(int season) {
		this.season = season;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public DarenBean getActiveDaren() {
		return activeDaren;
	}

	public void setActiveDaren(DarenBean activeDaren) {
		this.activeDaren = activeDaren;
	}

	public DarenBean getFansDaren() {
		return fansDaren;
	}

	public void setFansDaren(DarenBean fansDaren) {
		this.fansDaren = fansDaren;
	}

	public DarenBean getGivenDaren() {
		return givenDaren;
	}

	public void setGivenDaren(DarenBean givenDaren) {
		this.givenDaren = givenDaren;
	}

}
