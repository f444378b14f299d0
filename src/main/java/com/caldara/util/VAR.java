/*
 * Shared constants for the app: request codes, log tags, length limits, message states and types,
 * term and settings codes, relationship and photo permission codes, and image intent keys. It also
 * has a helper that picks the term from the current month, and helpers that report where they were
 * called from.
 */
package com.caldara.util;

import com.caldara.MyApplication;

import java.util.Calendar;

public final class VAR {

	public final static int ACTION_FROM_REG4 = 0x1021;
	public final static int ACTION_AT_FRIENDS = 0x1020;
	public final static int SELECT_FRIENDS = 0x1000;
	public final static String LEVEL_ERROR = "_____error_____";
	public final static String LEVEL_WARNING = "_____warning_____";
	/**
	 * Unlike the other tags this is not final, so it can be reassigned at run time.
	 */
	public  static String LEVEL_INFO = "_____info_____";
	
	public final static int MAX_ACCT_LEN = 11;
	public final static int MAX_PWD_LEN = 16;

	public final static int MSG_SERVER_UNREADED = 0;
	public final static int MSG_SERVER_READED = 1;	
	public final static int MSG_LOCAL_UNREADED = 0;
	public final static int MSG_LOCAL_READED = 2;
	public final static int MSG_ALL = 0;
	public final static int MSG_FRIEND = 1;
	public final static int MSG_GOSSIP = 2;
	public final static int MSG_SYSTEM = 3;
	
	public final static int MSG_SCHEDULE_ADD = 2;
	public final static int MSG_SCHEDULE_UPDATE = 3;
	public final static int MSG_SCHEDULE_DEL = 4;
	
	public final static int MSG_ADD_FRIENDS = 0;
	public final static int MSG_ADD_FRIENDS_RESULT = 1;
	
	public final static int TERM_SPRING = 0;
	public final static int TERM_SUMMER = 1;
	public final static int TERM_AUTUMN = 2;
	public final static int TERM_WINTER = 3;
	/**
	 * Indexed by the TERM_* codes, so TERM[TERM_AUTUMN] is the autumn name.
	 */
	public final static String []TERM = {"春季","夏季","秋季","冬季"};
	
	
	public final static int SETTINGS_COURSE = 0;
	public final static int SETTINGS_SCHEDULE= 1;
	public final static int SETTINGS_CLOCK = 2;
	public final static int SETTINGS_TERM = 3;
	public final static int SETTINGS_COURSE_AND_SCHEDULE = 10;
	
	/**
	 * The week-repeat codes share the values 0 to 2 with other groups; they are told apart only by
	 * where they are used.
	 */
	public final static int PER_DOUBLE_WEEK = 0;
	public final static int PER_SINGLE_WEEK = 1;
	public final static int PER_WEEK = 2;
	
	final public static String KEY = "KEY_PLACEHOLDER";
	
	public final static String IMAGE_ROOT_PATH = MyApplication.server("http://203.0.113.157:90/ischool/App/image/");
	//用户uid
	public final static String IMAGE_OWNER = "IMAGE_OWNER";
	//图片总数量
	public final static String TOTAL_IMAGE = "TOTAL_IMAGE";
	//当前图片位置
	public final static String CURRENT_POSITION = "CURRENT_POSITION";
	//图片串
	public final static String IMAGE_LIST = "IMAGE_LIST";
	
	final public static int  OK = 0;
	final public static int ERROR = -1;
	
	//访问私照权限
	final public static int  PHOTO_ERROR = -1;
	final public static int  PHOTO_OK = 0;
	
	//好友关系
	final public static int  RELATIONSHIP_NONE = 0; //无关系
	final public static int  RELATIONSHIP_MY_FANS = 1; //我是对方的fans
	final public static int  RELATIONSHIP_MY_FOLLOWER = 2;//我是对方的follower
	final public static int RELATIONSHIP_FRIENDS = 3;// 互相是好友
	
	//好友的照片相册权限
	final public static int NEED_SELF_INFO = 1;//需要好友申请通过
	final public static int NEED_COLLEGE_INFO = 2;//需要学校验证
	final public static int PHOTO_HRAPH = 8;//私照
	final public static int PHOTO_ALBUM = 9;//社团的相册
	
	// 按当前月份推算学期：2-5月春季，6-8月夏季，9-10月秋季，其余冬季
	public final static int GetAutoTerm() {
		// Autumn is the default, so only months 9 and 10 fall through every branch.
		int term = TERM_AUTUMN;
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so the +1 gives calendar months. January gives m=1: it
		// fails the first two tests, passes m <= 8 and returns TERM_WINTER. December gives 12,
		// passes m > 10 and is also winter.
		int m = c.get(Calendar.MONTH) + 1;
		if (m >= 2 && m <= 5) {
			term = TERM_SPRING;
		} else if (m > 5 && m <= 8) {
			term = TERM_SUMMER;
		} else if (m <= 8 || m > 10) {
			term = TERM_WINTER;
		}
		return term;
	}
	
	public static String _FILE_() {
		// Frame 0 is this method, where the Throwable is made, so frame 1 is the caller. _LINE_
		// and _FUNC_ rely on the same index.
		return new Throwable().getStackTrace()[1].getFileName();
	}

	public static int _LINE_() {
		return new Throwable().getStackTrace()[1].getLineNumber();
	}
	
	
	public static String _FUNC_() {
		return new Throwable().getStackTrace()[1].getMethodName();
	}
}
