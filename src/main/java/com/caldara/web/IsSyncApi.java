package com.caldara.web;

import com.caldara.MyApplication;
import com.caldara.util.UserInfoManager;
import com.caldara.util.network.NetRequest;
import com.caldara.util.network.QParameter;

import java.util.ArrayList;
import java.util.HashMap;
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

	/**
	 * 取一个日程(自己的或被邀请参加的)。data: 只有这一项的日程数组(MyScheduleBean.fromJson 的格式)；
	 * 日程已删除时 code 为 ERROR_DATA_NOT_FOUND，自己不在日程里时为 ERROR_PERMISION_DENEY
	 */
	public static String getSchedule(int id) {
		return post("getSchedule", "id", id);
	}

	/**
	 * 一个用户的全部课程和日程(自己的或别人的)。不在 data 里，直接在顶层: courses(MyCourseBean.fromJson 的格式)、
	 * schedules(MyScheduleBean.fromJson 的格式)；withSettings 为 true 时还有 settings(该用户的 term 和 coursetime)
	 */
	public static String getCourseAndScheduleEx(int uid, boolean withSettings) {
		return post("getCourseAndScheduleEx", "uid", uid, "withsettings", withSettings ? 1 : 0);
	}

	/**
	 * 创建自定义课程，参数 coursename, teacher, period, perioddesc, color, note, college, faculty,
	 * content(上课时间的JSON数组，每项 week, starttime, endtime, place)。data: 为每个上课时间建的课程数组(MyCourseBean 格式)
	 */
	public static String userAddCustomerCourse(Map<String, String> params) {
		return post("userAddCustomerCourse", new HashMap<String, Object>(params));
	}

	/** 只改课程的颜色和备注，参数 id, color, note, type。没有 data */
	public static String userEditCustomerCourse(Map<String, String> params) {
		return post("userEditCustomerCourse", new HashMap<String, Object>(params));
	}

	/**
	 * 修改课程的全部内容，参数 id, coursename, teacher, period, perioddesc, place, week, starttime, endtime,
	 * color, note, college, faculty。data: 修改后的课程(MyCourseBean 格式)
	 */
	public static String userEditCustomerCourseAll(Map<String, String> params) {
		return post("userEditCustomerCourseAll", new HashMap<String, Object>(params));
	}

	/** 删除自己的一门课程(用户课程的 id)。没有 data */
	public static String deleteCourse(int id) {
		return post("deleteCourse", "id", id);
	}

	/** 取自己的一门课程(用户课程的 id)。data: 课程(MyCourseBean 格式)；已删除时 code 为 ERROR_DATA_NOT_FOUND */
	public static String GetCourseById(int id) {
		return post("GetCourseById", "id", id);
	}

	/**
	 * 学校课程的同学(加了该课程的用户)。data: sexratio(total, male, female)、classmates(用户数组，
	 * SimplePersonBean.Json2SimplePersonBean 的格式)
	 */
	public static String getCourseDetail(int courseid) {
		return post("getCourseDetail", "courseid", courseid);
	}

	/** 本校的课程名，每页10个，page 从0开始。data: 数组，每项 coursename */
	public static String getMyRelativeCourse(int page) {
		return post("getMyRelativeCourse", "page", page);
	}

	/** 按课程名查找本校的课程，每页10个，page 从1开始。data: 数组(SysCourseBean.fromJson 的格式，含 mates 同学数) */
	public static String searchCourseByCourseName(int page, String text) {
		return post("searchCourseByCourseName", "page", page, "text", text);
	}

	/** 把本校的一门课程加入自己的课程表。data: 新的用户课程(MyCourseBean 格式) */
	public static String userAddSysCourse(int courseid) {
		return post("userAddSysCourse", "courseid", courseid);
	}

	/**
	 * 创建日程(参数没有 id)或修改日程(参数有 id)，参数 name, starttime(分钟), place, friends(自己和被邀请者的uid，
	 * 逗号分隔，自己在前), color, period(周几，如 "135"，"*" 为每天), note。data: 日程的 id
	 */
	public static String addSchedule(Map<String, String> params) {
		return post("addSchedule", new HashMap<String, Object>(params));
	}

	/** 删除日程：发起者删除则取消整个日程，被邀请者删除则退出。没有 data */
	public static String deleteSchedule(int id) {
		return post("deleteSchedule", "id", id);
	}

	/** 保存上课时间，coursetime 为JSON数组，每项 num, startTime, endTime(以5分钟为单位)。没有 data */
	public static String updateUserCoursTime(String coursetime) {
		return post("updateUserCoursTime", "coursetime", coursetime);
	}

	/**
	 * 设置学期的周数，setting 为 "总周数,当前周数"。data: 保存的学期设置 "总周数,起始周数,学期开始日期(yyyy-MM-dd)"
	 * (DBSettings.term 的格式)
	 */
	public static String updateTermSettings(String setting) {
		return post("updateTermSettings", "setting", setting);
	}

	// ---- 牙尖(八卦) ----

	/**
	 * 一个栏目(tag 为栏目名，或 collegeid 为学校)的帖子，每页10条。op: newest(按最后回复)、all(按发布时间)、hot(按热度)；
	 * 翻页时 lasttime、date_update、hotnum 为上一页最后一条的值(刷新时为0)。
	 * data: 帖子数组(BaguaSectionBean.fromJson 的格式)
	 */
	public static String loadBaguaSection(Map<String, Object> parameters) {
		return post("loadBaguaSection", parameters);
	}

	/** 赞一个帖子(取消之前的踩)。code 1: 成功，likenum、nolikenum 为新的数目；code 2: 帖子已删除 */
	public static String Like(int tid) {
		return post("Like", "tid", tid);
	}

	/** 踩一个帖子(取消之前的赞)。返回同 Like */
	public static String NoLike(int tid) {
		return post("NoLike", "tid", tid);
	}

	/**
	 * 帖子详情，并记一次浏览。code 1: twitter(帖子，格式同 loadBaguaSection，其中 comment 为评论数组，
	 * 新的在前，lasttime 不为0时只取该时间之前的)；code 2: 帖子已删除
	 */
	public static String getTopicDetailed(int tid, long lasttime) {
		return post("getTopicDetailed", "tid", tid, "lasttime", lasttime);
	}

	/**
	 * 评论帖子 tid(upid 为0)或回复其中的评论 upid。code 1: newcommid(新评论ID)、comment(新评论，CommentBean 的格式)；
	 * code 2: 帖子已删除
	 */
	public static String addComments(String message, int tid, int upid) {
		return post("addComments", "message", message, "tid", tid, "upid", upid);
	}

	/** 删除自己的评论。code 1: 成功；code 2: 评论已删除 */
	public static String DeleteComment(int commid) {
		return post("DeleteComment", "commid", commid);
	}

	/** 举报评论。code 1: 已收到；code 2: 评论已删除 */
	public static String ReportComment(int commid) {
		return post("ReportComment", "commid", commid);
	}

	/** 删除自己的帖子。code 1: 成功；code 2: 帖子已删除 */
	public static String DeleteTwitter(int tid) {
		return post("DeleteTwitter", "tid", tid);
	}

	/** 举报帖子。code 1: 已收到；code 2: 帖子已删除 */
	public static String ReportTwitter(int tid) {
		return post("ReportTwitter", "tid", tid);
	}

	/**
	 * 发帖(在后台线程发送，结果在界面线程交给 callBack)。params: message、tag(栏目名或栏目ID，多个以逗号分隔)、
	 * orpublic、addr、lontitude、lattitude 等。data: 新帖子(格式同 loadBaguaSection)
	 */
	public static void addTopic(com.lidroid.xutils.http.callback.RequestCallBack<String> callBack, Map<String, String> params) {
		addTopic(callBack, params, null);
	}

	/** 同上，pictures 为要一起上传的本地图片路径 */
	public static void addTopic(final com.lidroid.xutils.http.callback.RequestCallBack<String> callBack, final Map<String, String> params,
			final List<String> pictures) {
		final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				List<QParameter> files = new ArrayList<QParameter>();
				if (pictures != null) {
					for (int i = 0; i < pictures.size(); i++) {
						files.add(new QParameter("pic" + i, pictures.get(i)));
					}
				}
				List<Object> nameValues = new ArrayList<Object>();
				for (Map.Entry<String, String> e : params.entrySet()) {
					nameValues.add(e.getKey());
					nameValues.add(e.getValue());
				}
				final String result = postFiles("addTopic", files, nameValues.toArray());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							callBack.onFailure(new com.lidroid.xutils.exception.HttpException("no answer"), "连接服务器失败");
						} else {
							callBack.onSuccess(new com.lidroid.xutils.http.ResponseInfo<String>(result));
						}
					}
				});
			}
		}.start();
	}

	/** 全部栏目，发帖时选标签用。data: 栏目数组，每项 id、tagName、nums、is_hot、is_new、text_color、background */
	public static String getSectionList() {
		return post("getSectionList");
	}

	/**
	 * 圈子(话题)的成员。code 1: topicmember(成员数组，每项 uid、username)、newtid(圈子最新帖子的ID)
	 */
	public static String loadTopicMemberinfo(int topicid) {
		return post("loadTopicMemberinfo", "topicid", topicid);
	}

	/**
	 * 全部版块，按页(每页12个)。has_more: 还有下一页时为1；data: time(服务器时间，下次作为 last_update_timestamp)、
	 * channels(版块数组，Channel.fromJson 的格式，new 为 last_update_timestamp 之后的新帖数)
	 */
	public static String getChannelsList(int page, int last_update_timestamp) {
		return post("getChannelsList", "page", page, "last_update_timestamp", last_update_timestamp);
	}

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
