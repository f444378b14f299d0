/*
 * Defines the app's integer status codes and maps many of them to Chinese messages shown to users.
 * The codes are public Integer constants. The static block puts each message into a private map
 * once, when the class initialises, and GetErrorMsg is the only method that reads that map. Any
 * code without an entry, and any other integer, comes back as a generic unknown-error text that
 * contains the number, so a caller always gets a non-null string.
 */
package com.caldara.util;

import java.util.HashMap;
import java.util.Map;

public final class ErrorCode {

	/**
	 * Activity result codes are written in hex (0x100 is 256, 0x1000 is 4096). None of them is put
	 * into errmap, so GetErrorMsg reports each one as unknown.
	 */
	public static final Integer ACTIVITY_RESULT_OK = 0x100;
	public static final Integer ACTIVITY_RESULT_ERROR = 0x101;
	public static final Integer ACTIVITY_RESULT_EDIT_OK = 0x1000;
	public static final Integer ACTIVITY_RESULT_EDIT_ERROR = 0x1001;
	public static final Integer ACTIVITY_RESULT_DELETE_OK = 0x1002;
	public static final Integer ACTIVITY_RESULT_DELETE_ERROR = 0x1003;

	/**
	 * OK, ERROR_OK and ERROR_SUCCESS are all 0, and ERROR and ERROR_ERROR are both -1. Each group
	 * therefore shares one map entry and one message.
	 */
	public final static Integer OK = 0;
	public static final Integer ERROR_OK = 0;
	public static final Integer ERROR = -1;
	public static final Integer ERROR_NETWORK_NOT_REACHED = -2;
	public static final Integer ERROR_SUCCESS = 0;
	public static final Integer ERROR_ERROR = -1;

	/**
	 * NEED_SELF_INFO (1) and NEED_SCHOOL_INFO (2) get no message in errmap. The error codes that
	 * follow start at 900 and then run upward from 1000.
	 */
	public static final Integer NEED_SELF_INFO = 1;
	public static final Integer NEED_SCHOOL_INFO = 2;
	public static final Integer ERROR_AUTHENTICATION_FAILED = 900;
	public static final Integer ERROR_PARAM = 1000;
	public static final Integer ERROR_KEY_INVALID = 1001;
	public static final Integer ERROR_USER_NOT_EXIST = 1002;
	public static final Integer ERROR_USER_EXIST = 1003;
	public static final Integer ERROR_NAME_INVALID = 1004;
	public static final Integer ERROR_NAME_TOO_LONG = 1005;
	public static final Integer ERROR_PWD_INVALID = 1006;
	public static final Integer ERROR_PWD_TOO_LONG = 1007;
	public static final Integer ERROR_SYSTEM_BUSY = 1008;
	public static final Integer ERROR_NEED_CONTENT = 1009;
	public static final Integer ERROR_PERMISION_DENEY = 1010;
	public static final Integer ERROR_SCHOOL_NOT_FOUND = 1011;
	public static final Integer ERROR_NO_NEW_MSG = 1012;
	public static final Integer ERROR_DELETE_BY_USER = 1013;
	public static final Integer ERROR_DATA_NOT_FOUND = 1014;
	public static final Integer ERROR_NOT_A_PHONE_NUM = 1015;
	public static final Integer ERROR_CAPTCHA = 1016;
	public static final Integer ERROR_CAPTCHA_OVERDUE = 1017;
	public static final Integer ERROR_OLD_PASSWD_INVALID = 1018;
	public static final Integer ERROR_NEW_PASSWD_INVALID = 1019;

	public static final Integer ERROR_ADD_FRIEND_REQ_SENDED = 1020;
	public static final Integer ERROR_FRIENDS_ADDED = 1021;
	public static final Integer ERROR_COLLEGE_NOT_FOUND = 1022;
	public static final Integer ERROR_FACULTY_NOT_FOUND = 1023;
	public static final Integer ERROR_COURSE_SETTINGS_NOT_FOUND = 1024;
	public static final Integer ERROR_EMAIL_REGISTERED = 1025;
	public static final Integer ERROR_PHONE_REGISTERED = 1026;
	public static final Integer ERROR_SEND_EMAIL = 1027;
	public static final Integer ERROR_TASK_EXPIRE = 1028;
	public static final Integer ERROR_TASK_NOT_FINISH = 1029;
	public static final Integer ERROR_TASK_REWARD_FINISH = 1030;
	public static final Integer ERROR_NOT_AN_EMAIL_ADDR = 1031;
	public static final Integer ERROR_ACTIVITY_ENDED = 1032;
	public static final Integer ERROR_ACTIVITY_FINISHED = 1034;
	public static final Integer ERROR_MAX_LIMIT_REACHED = 1035;
	public static final Integer ERROR_PHONE_AUTHED = 1036;
	public static final Integer ERROR_WAIT = 1037;
	public static final Integer ERROR_WEALTH_ZERO = 1038;
	public static final Integer ERROR_WEALTH_NOT_ENOUGH = 1039;
	public static final Integer ERROR_WEALTH_GIVEN_TODAY = 1040;
	public static final Integer ERROR_USER_IS_DEL=1041;
	/**
	 * The map is keyed by the boxed code. Integer equality compares values, so a lookup with an
	 * autoboxed int finds entries stored under the constants above. The map is written only in the
	 * static block below.
	 */
	private static Map<Integer, String> errmap = new HashMap<Integer, String>();
	static {

		errmap.put(OK, "ok");
		errmap.put(ERROR, "数据异常");
		errmap.put(ERROR_AUTHENTICATION_FAILED, "用户身份验证失败");
		errmap.put(ERROR_PARAM, "参数错误");
		errmap.put(ERROR_KEY_INVALID, "用户名或密码错误");
		errmap.put(ERROR_USER_NOT_EXIST, "该手机号尚未注册");
		errmap.put(ERROR_USER_EXIST, "该手机号已注册，请直接登录");
		errmap.put(ERROR_NETWORK_NOT_REACHED, "网络连接异常");
		errmap.put(ERROR_SYSTEM_BUSY, "服务器繁忙，请稍候重试");
		errmap.put(ERROR_NO_NEW_MSG, "没有新消息了");
		errmap.put(ERROR_DELETE_BY_USER, "已被用户删除");
		errmap.put(ERROR_DATA_NOT_FOUND, "未查询到相关数据");
		errmap.put(ERROR_PERMISION_DENEY, "您无权进行此操作");
		// ERROR_PWD_INVALID and ERROR_OLD_PASSWD_INVALID are given the same text.
		errmap.put(ERROR_PWD_INVALID, "旧密码输入错误");
		errmap.put(ERROR_NOT_A_PHONE_NUM, "手机号码有误");
		errmap.put(ERROR_CAPTCHA, "验证码错误");
		errmap.put(ERROR_CAPTCHA_OVERDUE, "验证码已过期");
		errmap.put(ERROR_OLD_PASSWD_INVALID, "旧密码输入错误");
		errmap.put(ERROR_NEW_PASSWD_INVALID, "新密码格式有误");
		errmap.put(ERROR_ADD_FRIEND_REQ_SENDED, "好友请求已经发送");
		errmap.put(ERROR_FRIENDS_ADDED, "你们已经是好友了");
		errmap.put(ERROR_COLLEGE_NOT_FOUND, "无此高校");
		errmap.put(ERROR_FACULTY_NOT_FOUND, "无此专业");
		errmap.put(ERROR_COURSE_SETTINGS_NOT_FOUND, "用户课程信息未设置");
		errmap.put(ERROR_EMAIL_REGISTERED, "该邮箱已经被其他用户绑定");
		errmap.put(ERROR_PHONE_REGISTERED, "该手机号码已经被其他用户绑定");
		errmap.put(ERROR_SEND_EMAIL, "邮件发送失败");
		errmap.put(ERROR_TASK_EXPIRE,"该任务已过期");
		errmap.put(ERROR_TASK_NOT_FINISH,"您还没有完成该任务");
		errmap.put(ERROR_TASK_REWARD_FINISH,"您已经领取过奖励了");
		errmap.put(ERROR_PHONE_AUTHED, "您已经绑定了此号码,请更换");
		errmap.put(ERROR_WAIT,"您的操作过于频繁，请稍候重试");
		errmap.put(ERROR_WEALTH_ZERO, "打赏的财富值不能为0");
		errmap.put(ERROR_WEALTH_NOT_ENOUGH,"您的财富值不够");
		errmap.put(ERROR_WEALTH_GIVEN_TODAY,
				"您今日已经打赏过TA了,请改日再来!");
		errmap.put(ERROR_USER_IS_DEL,"此用户禁止登录");
	}

	/**
	 * Looks the code up in errmap. If there is no entry, it builds the unknown-error text with the
	 * number in parentheses. For example, 1004 (ERROR_NAME_INVALID, never put in the map) yields
	 * text ending in (1004).
	 */
	public static String GetErrorMsg(int errCode) {
		String msg = errmap.get(errCode);
		if (msg == null)
			msg = "未知错误(" + errCode + ")";
		return msg;
	}
}
