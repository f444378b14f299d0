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

	/**
	 * 一个用户的主页，看别人的主页时记一次来访。data: userinfo(uid, name, sex, age, college, faculty,
	 * head_img, fom 签名, vip, authstudent, authphone, authemail, entrance), isfollow(我是否关注了TA),
	 * isfans(TA是否关注了我), isfriend, follows(关注数), fans(粉丝数), friends(好友数),
	 * visitor(count 今日访问, sum 总访问, infos 最近的访客，格式同 getVisitors),
	 * mutual_friends(共同好友: uid, name, sex, headimg, college, authstudent),
	 * picturecnt(照片总数), pictures(最新的照片: id, url, createtime)
	 */
	public static String getUserHomepage(int uid) {
		return post("getUserHomepage", "uid", uid);
	}

	/** 关注一个用户。data: friendadded(1 表示互相关注，成为好友) */
	public static String addFollower(int uid) {
		return post("addFollower", "uid", uid);
	}

	/** 取消关注。data: 空对象 */
	public static String delFollower(int uid) {
		return post("delFollower", "uid", uid);
	}

	/** 我关注的人，每页10个，page 从1开始。data: 用户数组(SimplePersonBean.Json2SimplePersonBean 的格式) */
	public static String getFollowerList(int page) {
		return post("getFollowerList", "page", page);
	}

	/** 关注我的人(粉丝)，分页和格式同 getFollowerList */
	public static String getFansList(int page) {
		return post("getFansList", "page", page);
	}

	/**
	 * 按姓名找人，同校同院系的排在前面，每页20个。data: 用户数组(SimplePersonBean.Json2SimplePersonBean 的格式)
	 */
	public static String findFriend(String uname, int college, int faculty, int page) {
		return post("findFriend", "uname", uname, "college", college, "faculty", faculty, "page", page);
	}

	/** 同校的人，同院系的排在前面，分页和格式同 findFriend */
	public static String findFriendByCollege(int college, int faculty, int page) {
		return post("findFriendByCollege", "college", college, "faculty", faculty, "page", page);
	}

	/** 同院系的人，分页和格式同 findFriend */
	public static String findFriendByFaculty(int faculty, int page) {
		return post("findFriendByFaculty", "faculty", faculty, "page", page);
	}

	/**
	 * 一个用户主页的访客(uid 为0时是自己的)。data: count(今日访问量), sum(总访问量),
	 * infos(访客数组，新的在前: visitoruid, name, sex, age, headimg, college, isfriend, datetime)
	 */
	public static String getVisitors(int uid) {
		return post("getVisitors", "uid", uid);
	}

	/**
	 * 自己的个人信息。data: personalinfo(appearance, interest, emotion, placefrequents),
	 * collegeinfo(uid, name, authstudent, collegeid, college, facultyid, faculty, majorid, entrance,
	 * graduate, sex, birthday)
	 */
	public static String getUserPersonnalInfo() {
		return post("getUserPersonnalInfo");
	}

	/** 修改外貌、情感、爱好、常出没地(四项都提交)。没有 data */
	public static String updateUserPersonnalInfo(String appearance, String emotion, String interest, String placefrequents) {
		return post("updateUserPersonnalInfo", "appearance", appearance, "emotion", emotion, "interest", interest,
				"placefrequents", placefrequents);
	}

	/**
	 * 修改认证信息：只提交改了的项，字符串为 null、数字为 -1 表示不改；修改后学生认证状态回到未认证。没有 data
	 */
	public static String updateEduInfo(String name, int collegeid, int facultyid, int sex, String birthday, String entrance) {
		List<Object> nameValues = new ArrayList<Object>();
		if (name != null) {
			nameValues.add("name");
			nameValues.add(name);
		}
		if (collegeid != -1) {
			nameValues.add("collegeid");
			nameValues.add(collegeid);
		}
		if (facultyid != -1) {
			nameValues.add("facultyid");
			nameValues.add(facultyid);
		}
		if (sex != -1) {
			nameValues.add("sex");
			nameValues.add(sex);
		}
		if (birthday != null) {
			nameValues.add("birthday");
			nameValues.add(birthday);
		}
		if (entrance != null) {
			nameValues.add("entrance");
			nameValues.add(entrance);
		}
		return post("updateEduInfo", nameValues.toArray());
	}

	/** 修改签名。没有 data */
	public static String updateUserSign(String sign) {
		return post("updateUserSign", "sign", sign);
	}

	/**
	 * 身边的同学：在 (lng, lat) 附近、time 秒内报过位置的人，近的在前，每页20个。limit: 0 全部, 1 男生, 2 女生。
	 * data: 数组(DatabaseApi.getSurroundSchollmate 的格式: uid, name, sex, age, time, distance(米), headimg,
	 * location, college, faculty, cur(签名), isfriend, mutual_friends, authstudent...)
	 */
	public static String getSurroundSchoolmate(double lng, double lat, int limit, int time, int page) {
		return post("getSurroundSchoolmate", "lng", lng, "lat", lat, "limit", limit, "time", time, "page", page);
	}

	/**
	 * 身边的课程：附近的同学上的课。limit: 0 一公里内, 1 三公里内, 2 不限; time: 0 今天的课, 1 本周的课。
	 * data: 数组(DatabaseApi.getSurroundCourse 的格式: courseid, coursename, teacher, dateline, collegeid,
	 * collegename, location, SurroundCourseUser(uid, username))
	 */
	public static String getSurroundCourse(double lng, double lat, int limit, int time) {
		return post("getSurroundCourse", "lng", lng, "lat", lat, "limit", limit, "time", time);
	}

	// ---- 发现、任务和兼职 ----

	// ---- 设置、认证和申诉 ----

}
