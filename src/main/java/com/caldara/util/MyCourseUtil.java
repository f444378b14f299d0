/*
 * Holds the start and end minute of up to 16 class periods in a day, and fills the periods past
 * the configured count by chaining 45-minute periods with 5-minute breaks. The JSON constructor
 * writes the times it reads through setStartTime and setEndTime, which call the numbered setters
 * by reflection. setMax_one_day then recomputes every period after the count from the one before
 * it. Because each computed period reads its predecessor's end, the periods are filled in
 * ascending order.
 */
package com.caldara.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：课程表设置工具类
 * 每门课程的起始结束时间
 */
public class MyCourseUtil {
	//单天最大课程，譬如有些学校单天课程是10节，12节，还有14节的
	private int max_one_day=12;
	//现有课程
	private int current_max_course=12;
    /**
     * Times are minutes after midnight, so 480 is 8:00 and 525 is 8:45. Periods 1 to 13 have
     * defaults, and periods 14 to 16 stay 0 until setMax_one_day computes them.
     */
    private int start_time_1=480;
    private int end_time_1=525;
    private int start_time_2=530;
    private int end_time_2=575;
    private int start_time_3=600;
    private int end_time_3=645;
    private int start_time_4=650;
    private int end_time_4=695;
    private int start_time_5=700;
    private int end_time_5=745;
    private int start_time_6=840;
    private int end_time_6=885;
    private int start_time_7=890;
    private int end_time_7=935;
    private int start_time_8=960;
    private int end_time_8=1005;
    private int start_time_9=1010;
    private int end_time_9=1055;
    private int start_time_10=1060;
    private int end_time_10=1105;
    private int start_time_11=1170;
    private int end_time_11=1215;
    private int start_time_12=1220;
    private int end_time_12=1265;
    private int start_time_13=1270;
    private int end_time_13=1315;
    private int start_time_14=0;
    private int end_time_14=0;
    private int start_time_15=0;
    private int end_time_15=0;
    private int start_time_16=0;
    private int end_time_16=0;
	/**
	 * Keeps the field defaults and never calls setMax_one_day, so periods 14 to 16 read 0 until it
	 * is called.
	 */
	public MyCourseUtil() {
		super();
	}
	/**
	 * Each element needs num, startTime and endTime. A missing key or a non-object element throws,
	 * which is printed and stops the reading. Periods already read stay set, and the refill after
	 * the loop is skipped.
	 */
	public MyCourseUtil(JSONArray courseTime) {
		super();
		try {
			if(courseTime!=null) {
				// Only 16 slot fields exist, so at most 16 elements are read. The calculated slots
				// after the last read one are filled again after the loop, from the times read.
				setMax_one_day(courseTime.length()>16?16:courseTime.length());
				// Element i is written to the period named by its num, not to period i+1, so array
				// order does not matter. The refill afterwards starts at count+1, so read times
				// survive only when the nums cover 1 to count.
				for (int i = 0; i < max_one_day; i++) {
					JSONObject day=courseTime.getJSONObject(i);
					int num=day.getInt("num");
					//时间以5分钟为单位，需要换算成分钟
					int starttime=day.getInt("startTime")*5;
					// Example: startTime 96 and endTime 105 give 480 and 525, which are period 1's
					// defaults.
					int endtime=day.getInt("endTime")*5;
					setStartTime(num, starttime);
					setEndTime(num, endtime);
				}
				setMax_one_day(max_one_day);
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public int getMax_one_day() {
		return max_one_day;
	}
	/**
	 * The argument is an Integer, so null fails on unboxing. For each period from max_one_day+1 to
	 * 16, start is the previous end plus 5 and end is start plus 45, both wrapped at 1440. With
	 * 12, period 13 becomes 1270 to 1315, 14 becomes 1320 to 1365, 15 becomes 1370 to 1415, and 16
	 * runs from 1420 to 1465-1440 = 25. A value of 16 or more changes no period.
	 */
	public void setMax_one_day(Integer max_one_day) {
		this.max_one_day = max_one_day;
		//实际课程之后的节次，依次接在上一节课之后
		int starttime=0;
		int endtime=0;
		// Each step reads the end just written for the period before it. With max_one_day 0, the
		// first step asks for period 0, which has no getter, so getEndTime gives 0 if that call
		// fails.
		for (int i = (max_one_day+1); i <=16; i++) {
			//上一节课的下课时间
			int endtimeprev=getEndTime(i-1);
			//5分钟休息时间
			if(endtimeprev+5>=1440) {
				starttime=endtimeprev+5-1440;			
			} else {
				starttime=endtimeprev+5;
			}
			//一节课下课时间
			if(starttime+45>=1440) {
				endtime=starttime+45-1440;			
			} else {
				endtime=starttime+45;
			}
			setStartTime(i, starttime);
			setEndTime(i, endtime);
			Log.i(VAR.LEVEL_INFO, "num:" + i + ", starttime:" + starttime + ", endtime:" + endtime);
		}
	}
	public int getCurrent_max_course() {
		return current_max_course;
	}
	public void setCurrent_max_course(int current_max_course) {
		this.current_max_course = current_max_course;
	}
	public int getStart_time_1() {
		return start_time_1;
	}
	/**
	 * The numbered setters take Integer rather than int, matching the boxed argument that
	 * setStartTime and setEndTime pass by reflection.
	 */
	public void setStart_time_1(Integer start_time_1) {
		this.start_time_1 = start_time_1;
	}
	public int getEnd_time_1() {
		return end_time_1;
	}
	public void setEnd_time_1(Integer end_time_1) {
		this.end_time_1 = end_time_1;
	}
	public int getStart_time_2() {
		return start_time_2;
	}
	public void setStart_time_2(Integer start_time_2) {
		this.start_time_2 = start_time_2;
	}
	public int getEnd_time_2() {
		return end_time_2;
	}
	public void setEnd_time_2(Integer end_time_2) {
		this.end_time_2 = end_time_2;
	}
	public int getStart_time_3() {
		return start_time_3;
	}
	public void setStart_time_3(Integer start_time_3) {
		this.start_time_3 = start_time_3;
	}
	public int getEnd_time_3() {
		return end_time_3;
	}
	public void setEnd_time_3(Integer end_time_3) {
		this.end_time_3 = end_time_3;
	}
	public int getStart_time_4() {
		return start_time_4;
	}
	public void setStart_time_4(Integer start_time_4) {
		this.start_time_4 = start_time_4;
	}
	public int getEnd_time_4() {
		return end_time_4;
	}
	public void setEnd_time_4(Integer end_time_4) {
		this.end_time_4 = end_time_4;
	}
	public int getStart_time_5() {
		return start_time_5;
	}
	public void setStart_time_5(Integer start_time_5) {
		this.start_time_5 = start_time_5;
	}
	public int getEnd_time_5() {
		return end_time_5;
	}
	public void setEnd_time_5(Integer end_time_5) {
		this.end_time_5 = end_time_5;
	}
	public int getStart_time_6() {
		return start_time_6;
	}
	public void setStart_time_6(Integer start_time_6) {
		this.start_time_6 = start_time_6;
	}
	public int getEnd_time_6() {
		return end_time_6;
	}
	public void setEnd_time_6(Integer end_time_6) {
		this.end_time_6 = end_time_6;
	}
	public int getStart_time_7() {
		return start_time_7;
	}
	public void setStart_time_7(Integer start_time_7) {
		this.start_time_7 = start_time_7;
	}
	public int getEnd_time_7() {
		return end_time_7;
	}
	public void setEnd_time_7(Integer end_time_7) {
		this.end_time_7 = end_time_7;
	}
	public int getStart_time_8() {
		return start_time_8;
	}
	public void setStart_time_8(Integer start_time_8) {
		this.start_time_8 = start_time_8;
	}
	public int getEnd_time_8() {
		return end_time_8;
	}
	public void setEnd_time_8(Integer end_time_8) {
		this.end_time_8 = end_time_8;
	}
	public int getStart_time_9() {
		return start_time_9;
	}
	public void setStart_time_9(Integer start_time_9) {
		this.start_time_9 = start_time_9;
	}
	public int getEnd_time_9() {
		return end_time_9;
	}
	public void setEnd_time_9(Integer end_time_9) {
		this.end_time_9 = end_time_9;
	}
	public int getStart_time_10() {
		return start_time_10;
	}
	public void setStart_time_10(Integer start_time_10) {
		this.start_time_10 = start_time_10;
	}
	public int getEnd_time_10() {
		return end_time_10;
	}
	public void setEnd_time_10(Integer end_time_10) {
		this.end_time_10 = end_time_10;
	}
	public int getStart_time_11() {
		return start_time_11;
	}
	public void setStart_time_11(Integer start_time_11) {
		this.start_time_11 = start_time_11;
	}
	public int getEnd_time_11() {
		return end_time_11;
	}
	public void setEnd_time_11(Integer end_time_11) {
		this.end_time_11 = end_time_11;
	}
	public int getStart_time_12() {
		return start_time_12;
	}
	public void setStart_time_12(Integer start_time_12) {
		this.start_time_12 = start_time_12;
	}
	public int getEnd_time_12() {
		return end_time_12;
	}
	public void setEnd_time_12(Integer end_time_12) {
		this.end_time_12 = end_time_12;
	}
	public int getStart_time_13() {
		return start_time_13;
	}
	public void setStart_time_13(Integer start_time_13) {
		this.start_time_13 = start_time_13;
	}
	public int getEnd_time_13() {
		return end_time_13;
	}
	public void setEnd_time_13(Integer end_time_13) {
		this.end_time_13 = end_time_13;
	}
	public int getStart_time_14() {
		return start_time_14;
	}
	public void setStart_time_14(Integer start_time_14) {
		this.start_time_14 = start_time_14;
	}
	public int getEnd_time_14() {
		return end_time_14;
	}
	public void setEnd_time_14(Integer end_time_14) {
		this.end_time_14 = end_time_14;
	}
	public int getStart_time_15() {
		return start_time_15;
	}
	public void setStart_time_15(Integer start_time_15) {
		this.start_time_15 = start_time_15;
	}
	public int getEnd_time_15() {
		return end_time_15;
	}
	public void setEnd_time_15(Integer end_time_15) {
		this.end_time_15 = end_time_15;
	}
	public int getStart_time_16() {
		return start_time_16;
	}
	public void setStart_time_16(Integer start_time_16) {
		this.start_time_16 = start_time_16;
	}
	public int getEnd_time_16() {
		return end_time_16;
	}
	public void setEnd_time_16(Integer end_time_16) {
		this.end_time_16 = end_time_16;
	}
	//Java反射机制获取或设置成员变量
	public int getStartTime(int num) {
		// Builds the getter name from num, so 3 gives getStart_time_3, and unboxes its result. Any
		// exception is printed and 0 is returned, which a caller cannot tell apart from a real
		// time of 0.
		String methodName="getStart_time_"+num;
		int ret=0;
		try {			
			ret = (Integer)Common.invokeMethod(this,methodName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	/**
	 * Same lookup as getStartTime, but for the getEnd_time_ getters, with 0 on any failure.
	 */
	public int getEndTime(int num) {
		String methodName="getEnd_time_"+num;
		int ret=0;
		try {			
			ret = (Integer) Common.invokeMethod(this,methodName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	/**
	 * Calls the setter named setStart_time_ plus num with the boxed value. A failure is only
	 * printed, and the caller is not told.
	 */
	public void setStartTime(int num,int val) {
		String methodName="setStart_time_"+num;
		try {
			//因为参数含有基本数据类型，所以需要转化为包装类型才能传入
			Common.invokeMethod(this,methodName,(Integer)val);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return;
	}
	/**
	 * Same as setStartTime, but for the setEnd_time_ setters.
	 */
	public void setEndTime(int num,int val) {
		String methodName="setEnd_time_"+num;
		try {
			Common.invokeMethod(this,methodName,(Integer)val);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return;
	}
}
