/*
 * Wraps each server call in a static method that turns its arguments into form fields and posts
 * them synchronously through NetRequest, returning the reply text. Every call passes through
 * params, which pairs names with values and turns each value into text; so booleans are sent as 1
 * or 0, and optional values that are absent are sent as empty strings. postFiles adds multipart
 * files, postWithProgress adds an upload listener, and the Map overloads flatten a map into the
 * same name/value form. Only addTopic runs its own thread, and only ExecUri posts to a full URL of
 * its own.
 */
package com.caldara.web;

import com.baidu.location.BDLocation;
import com.caldara.MyApplication;
import com.caldara.util.Common;
import com.caldara.util.UserInfoManager;
import com.caldara.util.network.NetRequest;
import com.caldara.util.network.QHttpClient;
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
		// A null file list makes this an ordinary form post; the Map overload also ends up here.
		return postFiles(api, null, nameValues);
	}

	/** 带文件的POST(multipart)，files 中每项的值为本地文件路径 */
	private static String postFiles(String api, List<QParameter> files, Object... nameValues) {
		// The pieces are joined with no separator added, so the slash before App must already end
		// webroot.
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
		// Entries go out in the map's iteration order, which is unspecified for a HashMap; a null
		// map sends no fields.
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
		// Reads two at a time; a trailing name with no value is dropped, so ("a", 1, "b") sends
		// only a=1.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			// String.valueOf turns a null value into the text null, which is why callers replace
			// optional nulls with empty strings; numbers go out as decimal text.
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
		// passwd is sent as given here, unlike phoneRegisterCaptcha and sitenewpasswd, which hash
		// plain text themselves.
		return post("login", "acct", acct, "passwd", passwd);
	}

	/**
	 * 校验登录状态：会话仍有效则保持，否则用本地保存的帐号和密码重新登录。返回与 login 相同
	 */
	public static String relogin() {
		// With no stored user the call still goes out, with empty acct and passwd.
		String acct = "", passwd = "";
		if (UserInfoManager.getUserInfoInstance() != null) {
			acct = UserInfoManager.getUserInfoInstance().acct;
			passwd = UserInfoManager.getUserInfoInstance().passwd;
		}
		return post("relogin", "acct", acct, "passwd", passwd);
	}

	/** 上报当前位置 */
	public static String reportLocation(double lng, double lat, String addr) {
		// lng and lat go out as decimal text; a null addr would otherwise be sent as the text
		// null.
		return post("reportLocation", "lng", lng, "lat", lat, "addr", addr == null ? "" : addr);
	}

	/** 检查新版本：有更新的版本时 data 为 version, desc, download, datetime, size，否则没有 data */
	public static String checkVersion(String version) {
		return post("checkVersion", "version", version);
	}

	// ---- 注册和找回密码 ----

	/** 手机注册第一步：给该手机号发验证码(已注册的号码返回 ERROR_USER_EXIST)。没有 data */
	public static String phoneRegister(String acct) {
		return post("phoneRegister", "acct", acct);
	}

	/**
	 * 手机注册第二步：校验验证码，以手机号和密码(明文，这里做 Common.md5_3)建立帐号并登录。
	 * 验证码不对返回 ERROR_CAPTCHA。成功时返回与 login 相同：data: userinfo, wealth_add, settings
	 */
	public static String phoneRegisterCaptcha(String acct, String captcha, String passwd) {
		// Only the password is hashed before sending; the number and captcha go as typed.
		return post("phoneRegisterCaptcha", "acct", acct, "captcha", captcha, "passwd", Common.md5_3(passwd));
	}

	/** 设置登录用户的姓名、性别(1 男，2 女)和生日。没有 data */
	public static String setUserBasicfInfo(String name, int sex, String brithday) {
		// The server field names are exactly these, including the brithday spelling.
		return post("setUserBasicfInfo", "name", name, "sex", sex, "brithday", brithday);
	}

	/**
	 * 上传用户的头像(文件 head_img)，album 为 true 时同时放进相册。
	 * 返回 head_img(头像在图片根目录下的路径)，与 code 同级
	 */
	public static String setHeadImage(int uid, String image_path, boolean album) {
		// The single file goes under the form name head_img, and album as 1 or 0.
		List<QParameter> files = new ArrayList<QParameter>();
		files.add(new QParameter("head_img", image_path));
		return postFiles("setHeadImage", files, "uid", uid, "album", album ? 1 : 0);
	}

	/**
	 * 设置学校、院系、专业和入学年份(0 为往届)，register 为 true 表示注册时填写。
	 * data: 用户的学期和作息设置(DBSettings.Json2DBSetting 的格式)
	 */
	public static String setCollegeInfo(int uid, int college, int faculty, int major, int entrance, boolean register) {
		// All ids go out as numbers, and register as 1 or 0.
		return post("setCollegeInfo", "uid", uid, "college", college, "faculty", faculty, "major", major,
				"entrance", entrance, "register", register ? 1 : 0);
	}

	/** 填写别人的邀请码(对方的 disid)，deviceId 为本机的设备号，每台设备只能填一次。没有 data */
	public static String UploadInviteCode(String code, String deviceId) {
		// A null deviceId is sent as an empty field rather than left out.
		return post("UploadInviteCode", "code", code, "deviceid", deviceId == null ? "" : deviceId);
	}

	/** 找回密码：给已注册的手机号发验证码(未注册返回 ERROR_USER_NOT_EXIST)。没有 data */
	public static String getbackpasswdCaptcha(String phone) {
		return post("getbackpasswdCaptcha", "phone", phone);
	}

	/**
	 * 找回密码：type 0 为手机号，验证码正确时把密码改为 newpasswd(明文，这里做 Common.md5_3)。
	 * 验证码不对返回 ERROR_CAPTCHA。没有 data
	 */
	public static String sitenewpasswd(int type, String acct, String captcha, String newpasswd) {
		// type goes out as a number; only newpasswd is hashed.
		return post("sitenewpasswd", "type", type, "acct", acct, "captcha", captcha, "passwd", Common.md5_3(newpasswd));
	}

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
		// Sent under the lower-case name withsettings, as 1 or 0.
		return post("getCourseAndScheduleEx", "uid", uid, "withsettings", withSettings ? 1 : 0);
	}

	/**
	 * 创建自定义课程，参数 coursename, teacher, period, perioddesc, color, note, college, faculty,
	 * content(上课时间的JSON数组，每项 week, starttime, endtime, place)。data: 为每个上课时间建的课程数组(MyCourseBean 格式)
	 */
	public static String userAddCustomerCourse(Map<String, String> params) {
		// The String map is copied into a new Object-valued map only to fit post(String, Map); the
		// caller's map is left as it is.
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
		// Whether the server creates or edits depends only on whether params holds an id entry.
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
		// The caller's map is passed as it is; a null map sends no fields.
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
		// The long goes out as its full decimal value.
		return post("getTopicDetailed", "tid", tid, "lasttime", lasttime);
	}

	/**
	 * 评论帖子 tid(upid 为0)或回复其中的评论 upid。code 1: newcommid(新评论ID)、comment(新评论，CommentBean 的格式)；
	 * code 2: 帖子已删除
	 */
	public static String addComments(String message, int tid, int upid) {
		// upid 0 marks a comment on the post itself rather than a reply.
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
		// No pictures means an empty file list, so only the text fields are sent.
		addTopic(callBack, params, null);
	}

	/** 同上，pictures 为要一起上传的本地图片路径 */
	public static void addTopic(final com.lidroid.xutils.http.callback.RequestCallBack<String> callBack, final Map<String, String> params,
			final List<String> pictures) {
		// The handler is on the main looper, so the callback always runs on the UI thread whatever
		// thread calls addTopic.
		final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				List<QParameter> files = new ArrayList<QParameter>();
				if (pictures != null) {
					for (int i = 0; i < pictures.size(); i++) {
						// Pictures are sent as pic0, pic1 and so on, in list order.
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
						// Only a null reply counts as failure, with a fixed message; any text,
						// even an error-code reply, goes to onSuccess for the caller to parse.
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
		// Called with no name/value pairs, so no form fields are sent.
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

	/** 表单名到本地文件路径 */
	private static List<QParameter> files(Map<String, String> files) {
		List<QParameter> list = new ArrayList<QParameter>();
		// Entries with a null or empty path are skipped, so a caller can fill every slot and
		// unused ones send nothing.
		for (Map.Entry<String, String> e : files.entrySet()) {
			if (e.getValue() != null && e.getValue().length() > 0)
				list.add(new QParameter(e.getKey(), e.getValue()));
		}
		return list;
	}

	/** 赞(islike 1)或取消赞(islike 0)一张照片。data: liketimes(照片现在的赞数) */
	public static String LikePic(int pictureid, int islike) {
		return post("LikePic", "pictureid", pictureid, "islike", islike);
	}

	/**
	 * 评论照片，toid 为被回复者的uid(0 表示评论照片本身)。data: 新评论 id, pictureid, content, createtime,
	 * fromuid, fromname, headimg, touid, toname
	 */
	public static String addPictureComment(int fromid, int toid, int pictureid, String content) {
		// All three ids go out as numbers under the same names as the arguments.
		return post("addPictureComment", "fromid", fromid, "toid", toid, "pictureid", pictureid, "content", content);
	}

	/** 删除照片的一条评论(评论者或照片主人)。没有 data */
	public static String delPictureComment(int commentid) {
		return post("delPictureComment", "commentid", commentid);
	}

	/** 删除自己的一张照片(头像照片不能删)。没有 data */
	public static String deletePicture(int uid, int pictureid) {
		return post("deletePicture", "uid", uid, "pictureid", pictureid);
	}

	/** 用户 uid 的相册里 lasttime(上传时间)之前的下一页照片。data: 照片数组 id, url, createtime, ishead */
	public static String getMorePictures(int uid, long lasttime) {
		return post("getMorePictures", "uid", uid, "lasttime", lasttime);
	}

	/**
	 * 用户 uid 的相册：最新的 count 张照片和照片总数。data: count 与 totalimage(总数)、picture(照片数组 id, url,
	 * createtime, ishead)
	 */
	public static String getPictureInfo(int uid, int count) {
		return post("getPictureInfo", "uid", uid, "count", count);
	}

	/**
	 * 一张照片的信息，浏览数加一。data: id, url, owner, ishead, desc, createtime, scantimes, totallike
	 */
	public static String getPictureDetail(int pictureid) {
		return post("getPictureDetail", "pictureid", pictureid);
	}

	/** 照片的评论，新的在前，lasttime(评论时间)为0取第一页，否则取它之前的一页。data: 评论数组，字段同 addPictureComment */
	public static String getPictureComment(int pictureid, long lasttime) {
		return post("getPictureComment", "pictureid", pictureid, "lasttime", lasttime);
	}

	/** 把自己的一张照片设为头像。data: id, url(新头像) */
	public static String setHeadPicture(int uid, int pictureid) {
		return post("setHeadPicture", "uid", uid, "pictureid", pictureid);
	}

	/**
	 * 上传照片到自己的相册，files 为表单名("picture")到本地文件路径，desc 为照片描述。
	 * data: id, url, owner, desc, createtime, scantimes
	 */
	public static String uploadPictures(String desc, HashMap<String, String> files, int uid) {
		// Paths go through files(), dropping empty ones; desc and uid are plain fields.
		return postFiles("uploadPictures", files(files), "desc", desc, "uid", uid);
	}

	/** 同 uploadPictures，listener 收到上传进度 */
	public static String uploadPictures(String desc, HashMap<String, String> files, int uid,
			QHttpClient.OnHttpClientListener listener) {
		// Same fields as the overload above, with the listener passed on to the request.
		return postWithProgress("uploadPictures", files(files), listener, "desc", desc, "uid", uid);
	}

	/**
	 * 时景列表，参数 hot、dateline(上一页最后一项的热度和时间，0 为第一页)、filter、tag。
	 * 返回 vision(与 code 同级的数组，每项为 PicAndFilmBean.fromJson 的格式)
	 */
	public static String getPicAndFilmData(Map<String, Object> parameters) {
		return post("getPicAndFilmData", parameters);
	}

	/**
	 * 一条时景，参数 id、type、lasttime。type 0: data 为时景本身(PicAndFilmBean.fromJson 的格式)，浏览数加一；
	 * type 1: data 为评论数组(commid, visionid, uid, name, content, parentid, touid, toname, sex, age, isdel,
	 * headimg, datetime, college)；type 2/3: data 为赞/踩的人(uid, name, sex, college, headimg, relation,
	 * datetime)。列表新的在前，lasttime 为0取第一页，否则取它之前的
	 */
	public static String getPicAndFilmDetailData(Map<String, Object> parameters) {
		return post("getPicAndFilmDetailData", parameters);
	}

	/** 评论时景 tid，cid 为回复的评论(0 为评论时景本身)，touid 为时景主人。data: commid, datetime */
	public static String addPicOrFilmComments(String msg, int tid, int cid, int touid) {
		// The Java names are renamed for the server: msg to content, tid to visionid, cid to
		// parentid.
		return post("addPicOrFilmComments", "content", msg, "visionid", tid, "parentid", cid, "touid", touid);
	}

	/** 赞一条时景(之前踩过的改为赞)。data: totallike, totaldislike */
	public static String picOrFilmLike(int visionid) {
		return post("picOrFilmLike", "visionid", visionid);
	}

	/** 踩一条时景(之前赞过的改为踩)。data: totallike, totaldislike */
	public static String picOrFilmNoLike(int visionid) {
		return post("picOrFilmNoLike", "visionid", visionid);
	}

	/** 删除自己对时景的一条评论。没有 data */
	public static String picOrFilmcommentDelete(int commid) {
		return post("picOrFilmcommentDelete", "commid", commid);
	}

	/** 举报时景的一条评论。没有 data */
	public static String picOrFilmcommentReport(int commid) {
		return post("picOrFilmcommentReport", "commid", commid);
	}

	/**
	 * 发布时景：type 0 照片，1 视频(picturePath 为视频的一帧)，tags 为标签，位置可为空。listener 收到上传进度。
	 * data: visionid
	 */
	public static String pushVision(String content, String tags, int type, String picturePath, String videoPath,
			double lng, double lat, String location, QHttpClient.OnHttpClientListener listener) {
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("picture", picturePath);
		// The video is added only for type 1, so for a photo videoPath is ignored even when it is
		// set.
		if (type == 1)
			files.put("video", videoPath);
		// A null location is sent as an empty field; lng and lat always go as numbers.
		return postWithProgress("pushVision", files(files), listener, "content", content, "tags", tags, "type", type,
				"lng", lng, "lat", lat, "location", location == null ? "" : location);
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
		// Without a location, lng and lat are sent as empty fields rather than left out.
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
		// Same location handling as getSparks.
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
		// The text goes under sparks_comment_content, and no files are attached.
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
		// background_value is also sent as a text field in every case, still in its original form
		// for local_image.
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

	/**
	 * 给 touid 发一条聊天消息，服务器存入对方的消息。data: msgid(消息id), time(发送时间，毫秒)；
	 * 内容为空时 code 为 ERROR_NEED_CONTENT，对方不存在时为 ERROR_USER_NOT_EXIST
	 */
	public static String sendChatMsg(int touid, String content) {
		// touid goes out as a number and content as given.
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
		// A null fgroup is sent as an empty field.
		return post("addFriendResp", "fuid", fuid, "fgroup", fgroup == null ? "" : fgroup);
	}

	/**
	 * uid 的唠叨，每页10条，新的在前；lasttime 为0取第一页，否则取 lasttime 之前发布的。
	 * data: 唠叨数组(id, owner, content, img1..img3, createtime, totallike, totaldislike, totalcomment,
	 * views, report, like/dislike(自己是否赞过/踩过), comment(最新的几条评论))；没有(更多)唠叨时 code 为 -1
	 */
	public static String LoadChatter(String uid, int lasttime) {
		// uid is a String here and goes out as given; lasttime is an int.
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
		// All three values are Strings and go out unchanged.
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
		// Only the given fields are added: name "A" with every other argument -1 or null sends
		// just name=A, and with nothing set no fields are sent.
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
		// Coordinates go out as decimal text, and the filters as numbers.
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
		// The url is used as given, not joined onto webroot, and method is passed through
		// unchanged; no files are sent.
		return new NetRequest().syncRequest(url, method, params(nameValues.toArray()), null);
	}

	/** 领取任务奖励(每日任务每天一次，一次性任务一次)。data: integral(领取后的总积分), reward(本次的积分) */
	public static String getTaskReward(int taskId, String finishUrl) {
		// A null finishUrl is sent as an empty field.
		return post("getTaskReward", "taskid", taskId, "finishurl", finishUrl == null ? "" : finishUrl);
	}

	/**
	 * 活动信息。data: id, name, finished(已兑换过奖励代码为1), friendintegral, inviteintegral,
	 * officialcode, officialintegral, invitecode(兑换过的代码)
	 */
	public static String getActivityInfo(int activityId) {
		// The id goes out under the name id, not activityId.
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
		// Both values go out as numbers.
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

	/** 修改密码，两个密码都已做 Common.md5_3。旧密码不对返回 ERROR_OLD_PASSWD_INVALID。没有 data */
	public static String UpdataPassword(String oldpasswd, String newpasswd) {
		// Neither password is hashed here, so callers hash both first.
		return post("UpdataPassword", "oldpasswd", oldpasswd, "newpasswd", newpasswd);
	}

	/**
	 * 认证和绑定的状态。data: authstudent(学生证 0 未认证、1 已认证、2 审核中、3 未通过)，
	 * authphone、authemail(0 未绑定、1 已绑定)，都是字符串
	 */
	public static String AuthAndConnect() {
		return post("AuthAndConnect");
	}

	/** 绑定手机：给该号码发验证码(别人已绑定的号码返回 ERROR_USER_EXIST)。没有 data */
	public static String getBindCaptcha(String phone) {
		return post("getBindCaptcha", "phone", phone);
	}

	/** 绑定手机：校验验证码，正确时绑定该号码。验证码不对返回 ERROR_CAPTCHA。没有 data */
	public static String checkBindCaptcha(String phone, String captcha) {
		return post("checkBindCaptcha", "phone", phone, "captcha", captcha);
	}

	/** 绑定邮箱：给该邮箱发验证码(别人已绑定的邮箱返回 ERROR_EMAIL_REGISTERED)。没有 data */
	public static String emailCre(String email) {
		return post("emailCre", "email", email);
	}

	/** 绑定邮箱：校验验证码，正确时绑定该邮箱。验证码不对返回 ERROR_CAPTCHA。没有 data */
	public static String emailCreCaptcha(String email, String captcha) {
		return post("emailCreCaptcha", "email", email, "captcha", captcha);
	}

	/**
	 * 学生证认证的情况，code 为 1，其余与 code 同级：status(0 未提交、1 已通过、2 审核中、3 未通过)，
	 * 提交过时还有 imagelink(前11个字符之后是学生证照片的地址)、dateline(提交时间，秒)、message(未通过的原因)
	 */
	public static String getStudentCredent() {
		return post("getStudentCredent");
	}

	/** 上传学生证照片(本地文件路径)，提交后等待审核，成功时 code 为 1 */
	public static String addStudentCredent(List<String> pictures) {
		List<QParameter> files = new ArrayList<QParameter>();
		// Photos are sent as credent0, credent1 and so on; an empty list sends a request with no
		// files.
		for (int i = 0; i < pictures.size(); i++)
			files.add(new QParameter("credent" + i, pictures.get(i)));
		// No name/value pairs are sent with the files.
		return postFiles("addStudentCredent", files);
	}

	/** 被禁止登录的用户提交申诉：联系方式和申诉信息。没有 data */
	public static String appeal(String contact, String info) {
		// Both values go out as given.
		return post("appeal", "contact", contact, "info", info);
	}

}
