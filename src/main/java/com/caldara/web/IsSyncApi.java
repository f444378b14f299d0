package com.caldara.web;

import com.baidu.location.BDLocation;
import com.caldara.MyApplication;
import com.caldara.util.UserInfoManager;
import com.caldara.util.network.NetRequest;
import com.caldara.util.network.QHttpClient;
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

	/** 带文件的POST(multipart)，上传进度(0-99)交给 listener；没有文件时是普通的POST，不报进度 */
	private static String postWithProgress(String api, List<QParameter> files,
			QHttpClient.OnHttpClientListener listener, Object... nameValues) {
		return new NetRequest().syncRequest(MyApplication.webroot + "App/Api/" + api, "POST",
				params(nameValues), files, 0, listener);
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

	/**
	 * 火花类别，按创建时间从新到旧。category_timestamp 为 0 时从最新的取，否则取该创建时间之前的。
	 * 返回 data(类别数组，SparksCategory.fromJson 的格式)、has_more(之后还有类别时为 1，否则为 0)
	 */
	public static String getSparksCategorys(long category_timestamp) {
		return post("getSparksCategorys", "category_timestamp", category_timestamp);
	}

	/**
	 * 一个类别的火花，按发布时间从新到旧。sparks_timestamp 为 0 时从最新的取，否则取该发布时间之前的；
	 * location 为当前位置(没有时为 null)。返回 data(火花数组，Sparks.fromJson 的格式)、has_more(之后还有时为 1)
	 */
	public static String getSparks(int sparks_category_id, long sparks_timestamp, BDLocation location) {
		return post("getSparks", "sparks_category_id", sparks_category_id, "sparks_timestamp", sparks_timestamp,
				"lng", location == null ? "" : location.getLongitude(),
				"lat", location == null ? "" : location.getLatitude());
	}

	/**
	 * 一条火花的详情(查看次数加一)。data: 火花本身的字段(Sparks.fromJson 的格式)，另有
	 * top_sparks_comments_list(精华评论)和 sparks_comments_list(最新评论，楼层从大到小的第一页)，
	 * 评论为 SparksComment.fromJson 的格式；has_more: 更早的评论还有时为 1
	 */
	public static String getSparksDetail(int sparks_id, BDLocation location) {
		return post("getSparksDetail", "sparks_id", sparks_id,
				"lng", location == null ? "" : location.getLongitude(),
				"lat", location == null ? "" : location.getLatitude());
	}

	/**
	 * 楼层在 sparks_comment_index 之前的评论，楼层从大到小。data: 评论数组(SparksComment.fromJson 的格式)，
	 * has_more: 更早的还有时为 1
	 */
	public static String getSparksComment(int sparks_id, int sparks_comment_index) {
		return post("getSparksComment", "sparks_id", sparks_id, "sparks_comment_index", sparks_comment_index);
	}

	/** 赞(like 为 1)或取消赞(0)一条火花。msg: 之后的点赞状态(1 已赞，0 未赞) */
	public static String likeSparks(int sparks_id, int like) {
		return post("likeSparks", "sparks_id", sparks_id, "like", like);
	}

	/** 赞(like 为 1)或取消赞(0)一条评论。msg: 之后的点赞状态(1 已赞，0 未赞) */
	public static String likeSparksComment(int sparks_comment_id, int like) {
		return post("likeSparksComment", "sparks_comment_id", sparks_comment_id, "like", like);
	}

	/**
	 * 评论一条火花，sparks_parent_comment_id 为回复的评论(0 为回复楼主)。
	 * data: 新评论(SparksComment.fromCommentJson 的格式)；内容为空时 code 为 ERROR_NEED_CONTENT
	 */
	public static String addSparksComment(int sparks_id, int sparks_parent_comment_id, String content,
			QHttpClient.OnHttpClientListener listener) {
		return postWithProgress("addSparksComment", null, listener, "sparks_id", sparks_id,
				"sparks_parent_comment_id", sparks_parent_comment_id, "sparks_comment_content", content);
	}

	/**
	 * 在类别中发布一条火花。background_type 为 Background.TYPE 的值(color、resource、net_image、
	 * local_image)，background_value 为颜色、资源名、图片地址或本地图片(local_image 时上传该文件)，
	 * background_mode 为 Background.MODE 的值。data: 新火花的 sparks_id, sparks_category_id, sparks_uid,
	 * sparks_content, sparks_content_text_color, sparks_anonymous, sparks_create_timestamp,
	 * sparks_background(type, value, mode；上传的图片为 net_image)；内容为空时 code 为 ERROR_NEED_CONTENT
	 */
	public static String addSparks(int sparks_category_id, String content, String text_color,
			String background_type, String background_value, int background_mode, BDLocation location,
			QHttpClient.OnHttpClientListener listener) {
		List<QParameter> files = new ArrayList<QParameter>();
		if ("local_image".equals(background_type)) {
			String path = background_value.startsWith("file://")
					? android.net.Uri.parse(background_value).getPath() : background_value;
			files.add(new QParameter("sparks_background_image", path));
		}
		return postWithProgress("addSparks", files, listener, "sparks_category_id", sparks_category_id,
				"sparks_content", content, "sparks_content_text_color", text_color,
				"sparks_background_type", background_type, "sparks_background_value", background_value,
				"sparks_background_mode", background_mode,
				"lng", location == null ? "" : location.getLongitude(),
				"lat", location == null ? "" : location.getLatitude());
	}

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

	// ---- 设置、认证和申诉 ----

}
