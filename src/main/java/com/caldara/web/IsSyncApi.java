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

	// ---- 个人主页、好友和身边 ----

	// ---- 发现、任务和兼职 ----

	/**
	 * 积分概览。data: integral(总积分), unfinished(今日未完成的每日任务数), reward(已完成未领取的积分),
	 * 以及 DatabaseApi.getUserIntegralData 读的 shopminintegral, minintegralname, needinvitefriends,
	 * invitecode(自己的邀请码), officialcode, inviteintegral, friendintegral, officialintegral
	 */
	public static String getTaskPreview() {
		return post("getTaskPreview");
	}

	/**
	 * 每日任务。data: TaskBean 数组(DatabaseApi.getTaskData 的格式)；
	 * list: underway, finished, notreceive 三组 SimpleTaskBean(fromJSONArray 的格式)
	 */
	public static String getGeneralTaskList() {
		return post("getGeneralTaskList");
	}

	/** 一次性任务，格式同 getGeneralTaskList */
	public static String getOnceTaskList() {
		return post("getOnceTaskList");
	}

	/** 已领取奖励的任务，每页10条，新的在前。data: HistoryTaskBean 数组 */
	public static String getHistoryFinishRewardTaskList(int page) {
		return post("getHistoryFinishRewardTaskList", "page", page);
	}

	/** 积分比较。data: myintegral, friendmax(好友最高积分), frienduid, today(今日积分) */
	public static String getUserIntegralCompare() {
		return post("getUserIntegralCompare");
	}

	/**
	 * 请求服务器给出的地址(任务的接取、提交和领奖地址)，method 为 GET 或 POST。
	 * data: taskid(用户任务id), taskstate(任务状态)；领奖成功时另有 msg
	 */
	public static String ExecUri(String url, Map<String, Object> param, String method) {
		List<Object> nameValues = new ArrayList<Object>();
		if (param != null) {
			for (Map.Entry<String, Object> e : param.entrySet()) {
				nameValues.add(e.getKey());
				nameValues.add(e.getValue());
			}
		}
		return new NetRequest().syncRequest(url, method, params(nameValues.toArray()), null);
	}

	/** 领取任务奖励(每日任务每天一次，一次性任务一次)。data: integral(领取后的总积分), reward(本次的积分) */
	public static String getTaskReward(int taskId, String finishUrl) {
		return post("getTaskReward", "taskid", taskId, "finishurl", finishUrl == null ? "" : finishUrl);
	}

	/**
	 * 活动信息。data: id, name, finished(已兑换过奖励代码为1), friendintegral, inviteintegral,
	 * officialcode, officialintegral, invitecode(兑换过的代码)
	 */
	public static String getActivityInfo(int activityId) {
		return post("getActivityInfo", "id", activityId);
	}

	/**
	 * 兑换奖励代码(好友的邀请码或官方代码)。data: getintegral(获得的积分), needintegral(离最便宜的礼物还差的积分),
	 * shopminintegralname(该礼物名)
	 */
	public static String getInviteReward(String code) {
		return post("getInviteReward", "code", code);
	}

	/**
	 * 历代达人榜，从 season 期往前每次10期，season 为0时从最新一期起。data: 数组，每项 season, start_time,
	 * end_time, active_daren, fans_daren, given_daren(每个达人 uid, name, headimg, daren_type, datetime, percent)
	 */
	public static String getHistoryTopDarenList(int season) {
		return post("getHistoryTopDarenList", "season", season);
	}

	/**
	 * 达人详情。data: daren(college_name, sex, age, wealth, total_given, today_given, total_fans,
	 * today_fans, relationship, percent, latest_state, fom, images, given_list(WealthGivenBean 格式),
	 * mutual_friends(MutualFriendsBean 格式)), my_wealth(我的财富)
	 */
	public static String getDarenInfo(int uid, int type, int season) {
		return post("getDarenInfo", "uid", uid, "type", type, "season", season);
	}

	/** 把自己的财富打赏给 uid。data: wealth(打赏后自己的财富) */
	public static String giveWealth(int uid, int wealth) {
		return post("giveWealth", "uid", uid, "wealth", wealth);
	}

	/** 简历图片。返回 images(以逗号分隔的文件名，在 App/image/resume/ 下) */
	public static String getResumePicture() {
		return post("getResumePicture");
	}

	/** 学生证图片。返回 card: img(文件名，在 App/image/card/ 下) */
	public static String getStudentCardPicture() {
		return post("getStudentCardPicture");
	}

	// ---- 设置、认证和申诉 ----

}
