package com.caldara.web;

import com.caldara.MyApplication;
import com.caldara.util.UserInfoManager;
import com.caldara.util.network.NetRequest;
import com.caldara.util.network.QParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 服务器接口的同步调用，须在后台线程中使用。
 * 每个方法请求 MyApplication.webroot 下的 "App/Api/方法名"，返回服务器的JSON文本：
 * 成功时 {"code":0,"data":...}，失败时 {"code":错误码,"msg":...}，连接失败时 {"code":"-2",...}。
 * 登录后服务器以 PHPSESSID cookie 识别用户，QHttpClient 会保存并随后续请求发送。
 */
public class IsSyncApi {

	/** 以POST方式调用接口，参数为 名称,值,名称,值... */
	private static String post(String api, Object... nameValues) {
		return postFiles(api, null, nameValues);
	}

	/** 带文件的POST(multipart)，files 中每项的值为本地文件路径 */
	private static String postFiles(String api, List<QParameter> files, Object... nameValues) {
		return new NetRequest().syncRequest(MyApplication.webroot + "App/Api/" + api, "POST",
				params(nameValues), files);
	}

	/** 以POST方式调用接口，参数为 map 中的全部键值 */
	private static String post(String api, Map<String, Object> parameters) {
		List<Object> nameValues = new ArrayList<Object>();
		if (parameters != null) {
			for (Map.Entry<String, Object> e : parameters.entrySet()) {
				nameValues.add(e.getKey());
				nameValues.add(e.getValue());
			}
		}
		return post(api, nameValues.toArray());
	}

	private static List<QParameter> params(Object... nameValues) {
		List<QParameter> list = new ArrayList<QParameter>();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			list.add(new QParameter(String.valueOf(nameValues[i]), String.valueOf(nameValues[i + 1])));
		}
		return list;
	}

	// ---- 帐号 ----

	/**
	 * 登录，passwd 为 Common.md5_3 之后的密码。data: userinfo(用户信息), wealth_add(今日登录增加的财富值),
	 * settings(用户的学期和作息设置)
	 */
	public static String login(String acct, String passwd) {
		return post("login", "acct", acct, "passwd", passwd);
	}

	/**
	 * 校验登录状态：会话仍有效则保持，否则用本地保存的帐号和密码重新登录。返回与 login 相同
	 */
	public static String relogin() {
		String acct = "", passwd = "";
		if (UserInfoManager.getUserInfoInstance() != null) {
			acct = UserInfoManager.getUserInfoInstance().acct;
			passwd = UserInfoManager.getUserInfoInstance().passwd;
		}
		return post("relogin", "acct", acct, "passwd", passwd);
	}

	/** 上报当前位置 */
	public static String reportLocation(double lng, double lat, String addr) {
		return post("reportLocation", "lng", lng, "lat", lat, "addr", addr == null ? "" : addr);
	}

	/** 检查新版本：有更新的版本时 data 为 version, desc, download, datetime, size，否则没有 data */
	public static String checkVersion(String version) {
		return post("checkVersion", "version", version);
	}

	// ---- 注册和找回密码 ----

	// ---- 课程表 ----

	/** 取一个日程(自己的或被邀请参加的)。data: 日程数组(MyScheduleBean.fromJson 的格式)，没有时为空数组 */
	public static String getSchedule(int id) {
		return post("getSchedule", "id", id);
	}

	// ---- 牙尖(八卦) ----

	// ---- 新鲜事、图片和视频 ----

	/**
	 * 新鲜事列表。参数: datatime(0 取最新一页，否则取该时间之前的)、last_refresh_time(上次刷新的时间)等。
	 * 返回 data(新鲜事数组)、new_count(last_refresh_time 之后的新鲜事数)、time(服务器时间)
	 */
	public static String getNewNothingData(Map<String, Object> parameters) {
		return post("getNewNothingData", parameters);
	}

	// ---- 火花 ----

	// ---- 消息和聊天 ----

	/**
	 * 取服务器上尚未取回的消息，msgtype: 0 全部, 1 聊天, 2 话题, 3 系统。
	 * data: chat(ChatMsgBean 格式的数组), topic(TopicMsgBean 格式), sys(SysMsgBean 格式)；取回的消息不再返回
	 */
	public static String getUnreadMessage(int msgtype) {
		return post("getUnreadMessage", "msgtype", msgtype);
	}

	/** 好友列表。data: 好友数组(FriendsBean.fromJson 的格式) */
	public static String getFriendsList() {
		return post("getFriendsList");
	}

	/**
	 * 给 touid 发一条聊天消息，服务器存入对方的消息。data: msgid(消息id), time(发送时间，毫秒)；
	 * 内容为空时 code 为 ERROR_NEED_CONTENT，对方不存在时为 ERROR_USER_NOT_EXIST
	 */
	public static String sendChatMsg(int touid, String content) {
		return post("sendChatMsg", "touid", touid, "content", content);
	}

	/** 服务器上的一条聊天消息设为已读(不再由 getUnreadMessage 返回)。没有 data */
	public static String setChatMsgReaded(int msgid) {
		return post("setChatMsgReaded", "msgid", msgid);
	}

	/** 服务器上的一条话题消息设为已读。没有 data */
	public static String setGossipMsgReaded(int msgid) {
		return post("setGossipMsgReaded", "msgid", msgid);
	}

	/** 服务器上的一条系统消息设为已读。没有 data */
	public static String setSysMsgReaded(int msgid) {
		return post("setSysMsgReaded", "msgid", msgid);
	}

	/**
	 * 同意 fuid 的加好友请求，fgroup 为放入的好友分组(null 为默认分组)。没有 data；
	 * 已是好友时 code 为 ERROR_FRIENDS_ADDED，没有该请求时为 ERROR_DATA_NOT_FOUND
	 */
	public static String addFriendResp(int fuid, String fgroup) {
		return post("addFriendResp", "fuid", fuid, "fgroup", fgroup == null ? "" : fgroup);
	}

	/**
	 * uid 的唠叨，每页10条，新的在前；lasttime 为0取第一页，否则取 lasttime 之前发布的。
	 * data: 唠叨数组(id, owner, content, img1..img3, createtime, totallike, totaldislike, totalcomment,
	 * views, report, like/dislike(自己是否赞过/踩过), comment(最新的几条评论))；没有(更多)唠叨时 code 为 -1
	 */
	public static String LoadChatter(String uid, int lasttime) {
		return post("LoadChatter", "uid", uid, "lasttime", lasttime);
	}

	/**
	 * 唠叨的评论，每页10条，新的在前；lasttime 为0取第一页，否则取 lasttime 之前的。
	 * 返回 count(评论总数), comments(评论数组: id, wid, content, fromuid, fromname, touid, toname,
	 * createtime, report)；没有(更多)评论时 code 为 -1
	 */
	public static String LoadChatterDiscussList(String chatterid, int lasttime) {
		return post("LoadChatterDiscussList", "chatterid", chatterid, "lasttime", lasttime);
	}

	/**
	 * 评论唠叨(touid 为唠叨作者)或回复其下的评论(touid 为被回复人)。返回 msg: id(评论id), datetime(评论时间)；
	 * 唠叨已删除时 code 为 ERROR_DELETE_BY_USER
	 */
	public static String ReplyChatter(String chatterid, String touid, String msg) {
		return post("ReplyChatter", "chatterid", chatterid, "touid", touid, "msg", msg);
	}

	/** 赞唠叨。没有 data */
	public static String LikeChatter(String chatterid) {
		return post("LikeChatter", "chatterid", chatterid);
	}

	/** 取消赞。没有 data */
	public static String LikeChatterCancel(String chatterid) {
		return post("LikeChatterCancel", "chatterid", chatterid);
	}

	/** 踩唠叨。没有 data */
	public static String DisLikeChatter(String chatterid) {
		return post("DisLikeChatter", "chatterid", chatterid);
	}

	/** 取消踩。没有 data */
	public static String DisLikeChatterCancel(String chatterid) {
		return post("DisLikeChatterCancel", "chatterid", chatterid);
	}

	/** 删除自己的唠叨及其评论。没有 data；不是自己的唠叨时 code 为 ERROR_PERMISION_DENEY */
	public static String DeleteChatter(String chatterid) {
		return post("DeleteChatter", "chatterid", chatterid);
	}

	/** 删除评论(自己写的，或自己唠叨下的)。没有 data；无权删除时 code 为 ERROR_PERMISION_DENEY */
	public static String DeleteDiscuss(String discussid) {
		return post("DeleteDiscuss", "discussid", discussid);
	}

	/** 举报唠叨，reason 为理由。没有 data */
	public static String ReportChatter(String chatterid, String reason) {
		return post("ReportChatter", "chatterid", chatterid, "reason", reason);
	}

	/** 举报评论，reason 为理由。没有 data */
	public static String ReportDiscuss(String discussid, String reason) {
		return post("ReportDiscuss", "discussid", discussid, "reason", reason);
	}

	// ---- 个人主页、好友和身边 ----

	// ---- 发现、任务和兼职 ----

	// ---- 设置、认证和申诉 ----

}
