package com.caldara.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.bean.ColorBean;
import com.caldara.bean.DiscussImageBean;
import com.caldara.bean.ImageBean;
import com.caldara.db.DatabaseApi;
import com.caldara.web.IsSyncApi;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 各页面共用的方法：提示、判空、时间格式、图片地址、服务器返回数据、通知栏、未读消息数等
 */
public class Common {
	/**
	 * 本地数据库文件所在目录(程序的 databases 目录，由 MyApplication.init_app_path 设置)和文件名
	 */
	public static String dbdir;
	public static String dbfile = "is.db";

	private static final String[] WEEK_NAMES = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	private static Handler mainHandler;

	// =============================================================================================
	// 提示
	// =============================================================================================
	public static void tip(Context context, String msg) {
		tip(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 在界面线程弹出 Toast；从其它线程调用时转到界面线程显示
	 */
	public static void tip(final Context context, final String msg, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
			return;
		}
		synchronized (Common.class) {
			if (mainHandler == null)
				mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}

	// =============================================================================================
	// 字符串
	// =============================================================================================
	/**
	 * null、空白字符串、0、空集合/空数组、false 都算空
	 */
	public static boolean empty(Object o) {
		if (o == null)
			return true;
		if (o instanceof CharSequence)
			return trim(o.toString()).length() == 0;
		if (o instanceof Number)
			return ((Number) o).doubleValue() == 0;
		if (o instanceof Boolean)
			return !((Boolean) o);
		if (o instanceof Collection)
			return ((Collection<?>) o).isEmpty();
		if (o instanceof Map)
			return ((Map<?, ?>) o).isEmpty();
		if (o instanceof Object[])
			return ((Object[]) o).length == 0;
		return false;
	}

	/**
	 * 去掉首尾的空白，包括全角空格；null 得到 ""
	 */
	public static String trim(String s) {
		if (s == null)
			return "";
		return s.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
	}

	/**
	 * 字数：双字节字符(汉字、全角符号)算2，其余算1，例如 "课a" 为3
	 */
	public static int getWordCount(String s) {
		if (s == null)
			return 0;
		return s.replaceAll("[^\\x00-\\xff]", "**").length();
	}

	public static String md5_3(String s) {
		return MD5Util.md5_3(s);
	}

	/**
	 * 放进 SQL 单引号字符串的值：单引号写成两个
	 */
	public static String formatSqlValue(String value) {
		if (value == null)
			return "";
		return value.replace("'", "''");
	}

	/**
	 * 列名列表，每个加单引号，逗号分隔：{"id","like"} 得到 'id','like'
	 */
	public static String sImplode(String[] fields) {
		StringBuilder sb = new StringBuilder();
		for (String one : fields) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append('\'').append(one).append('\'');
		}
		return sb.toString();
	}

	/**
	 * 把 src 的元素追加到 dest
	 */
	public static <T> void copyto(List<? extends T> src, List<T> dest) {
		dest.addAll(src);
	}

	/**
	 * 0 通过；1 不是数字和字母的组合；2 少于6个字符；3 多于16个字符
	 */
	public static int checkPassword(String passwd) {
		if (passwd == null || passwd.length() < 6)
			return 2;
		if (passwd.length() > VAR.MAX_PWD_LEN)
			return 3;
		if (!passwd.matches(".*[0-9].*") || !passwd.matches(".*[a-zA-Z].*"))
			return 1;
		return 0;
	}

	/**
	 * 真实姓名：1 通过；-1 为空或含有汉字、字母、间隔号以外的字符；-2 长度不在1到10个汉字(2到20个字母)之间
	 */
	public static int checkName(String name) {
		String s = trim(name);
		if (s.length() == 0 || !s.matches("^[a-zA-Z\u4e00-\u9fa5·• ]+$"))
			return -1;
		int count = getWordCount(s);
		if (count < 2 || count > 20)
			return -2;
		return 1;
	}

	public static boolean isEmail(String email) {
		return email != null && email.trim().matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 由生日(yyyyMMdd、yyyy-MM-dd、yyyy/MM/dd 等)算周岁，解析不了返回 0
	 */
	public static int getAgeByBirthday(String birthday) {
		if (birthday == null)
			return 0;
		String digits = birthday.replaceAll("\\D", "");
		if (digits.length() < 4)
			return 0;
		Calendar now = Calendar.getInstance();
		int year = Integer.parseInt(digits.substring(0, 4));
		int age = now.get(Calendar.YEAR) - year;
		if (digits.length() >= 8) {
			int month = Integer.parseInt(digits.substring(4, 6));
			int day = Integer.parseInt(digits.substring(6, 8));
			int nowMonth = now.get(Calendar.MONTH) + 1;
			// 今年的生日还没到，少算一岁
			if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day))
				age--;
		}
		return age < 0 ? 0 : age;
	}

	/**
	 * 按名字调用 obj 或其父类上的方法(任意可见性)，参数个数相同且类型相容的第一个；基本类型参数用包装类传入
	 */
	public static Object invokeMethod(Object obj, String methodName, Object... args) throws Exception {
		for (Class<?> k = obj.getClass(); k != null; k = k.getSuperclass()) {
			for (Method m : k.getDeclaredMethods()) {
				if (m.getName().equals(methodName) && accepts(m.getParameterTypes(), args)) {
					m.setAccessible(true);
					return m.invoke(obj, args);
				}
			}
		}
		throw new NoSuchMethodException(obj.getClass().getName() + "." + methodName);
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length)
			return false;
		for (int i = 0; i < types.length; i++) {
			Class<?> t = types[i];
			if (args[i] == null) {
				if (t.isPrimitive())
					return false;
				continue;
			}
			if (t.isPrimitive()) {
				t = t == int.class ? Integer.class : t == long.class ? Long.class : t == boolean.class ? Boolean.class
						: t == double.class ? Double.class : t == float.class ? Float.class
						: t == short.class ? Short.class : t == byte.class ? Byte.class : Character.class;
			}
			if (!t.isInstance(args[i]))
				return false;
		}
		return true;
	}

	// =============================================================================================
	// 时间
	// =============================================================================================
	/**
	 * 秒级时间戳的友好显示：刚刚、N分钟前、N小时前(当天)、昨天 HH:mm、MM-dd HH:mm(今年)、yyyy-MM-dd
	 */
	public static String sgmdate(long timestamp) {
		return sgmdate(timestamp, "刚刚", "");
	}

	/**
	 * 同 sgmdate(long)，一分钟内显示 justNow，时间戳为0(或负数)显示 never
	 */
	public static String sgmdate(long timestamp, String justNow, String never) {
		if (timestamp <= 0)
			return never;
		long now = System.currentTimeMillis() / 1000;
		long diff = now - timestamp;
		if (diff < 60)
			return justNow;
		Calendar today = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(timestamp * 1000);
		if (diff < 3600)
			return diff / 60 + "分钟前";
		if (sameDay(today, then))
			return diff / 3600 + "小时前";
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (sameDay(yesterday, then))
			return "昨天 " + format(timestamp, "HH:mm");
		if (today.get(Calendar.YEAR) == then.get(Calendar.YEAR))
			return format(timestamp, "MM-dd HH:mm");
		return format(timestamp, "yyyy-MM-dd");
	}

	/**
	 * 秒级时间戳显示为 yyyy-MM-dd HH:mm
	 */
	public static String sgmdate1(long timestamp) {
		return format(timestamp, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 秒级时间戳显示为 MM-dd
	 */
	public static String sgmdateMD(long timestamp) {
		return format(timestamp, "MM-dd");
	}

	/**
	 * 毫秒时间的友好显示，同 sgmdate
	 */
	public static String sgmdate_ex(long millis) {
		return sgmdate(millis / 1000);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static String format(long timestamp, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timestamp * 1000));
	}

	/**
	 * 时间滚轮的第 index 项，每项5分钟：0 为 "00:00"，96 为 "08:00"
	 */
	public static String numToTime(int index) {
		int minutes = index * 5;
		return String.format(Locale.CHINA, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/**
	 * 今天是星期几：星期一为1 … 星期日为7
	 */
	public static int getCurWeekItem() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}

	/**
	 * 1 到 7 得到 "星期一" 到 "星期日"
	 */
	public static String getWeekStr(int weekitem) {
		return WEEK_NAMES[weekitem - 1];
	}

	public static String getCurWeekStr(int week) {
		return "第" + week + "周";
	}

	/**
	 * 星期滚轮的第 index 项(0 到 6)
	 */
	public static String WeekContactRollerValueChangeForSting(int index) {
		return WEEK_NAMES[index];
	}

	/**
	 * 节数滚轮的第 index 项，从 "第1节" 开始
	 */
	public static String PeriodContactRollerValueChangeForSting(int index) {
		return "第" + (index + 1) + "节";
	}

	// =============================================================================================
	// 界面
	// =============================================================================================
	public static int dip2px(Context context, float dpValue) {
		return Sys.Dp2Px(context, dpValue);
	}

	/**
	 * 课程可选的颜色，键从0开始：颜色资源和对应的圆角背景
	 */
	public static Map<Integer, ColorBean> getColorMap() {
		Map<Integer, ColorBean> map = new TreeMap<Integer, ColorBean>();
		map.put(0, new ColorBean(R.color.course_color_1, R.drawable.course_color_1_corner_round));
		map.put(1, new ColorBean(R.color.course_color_2, R.drawable.course_color_2_corner_round));
		map.put(2, new ColorBean(R.color.course_color_3, R.drawable.course_color_3_corner_round));
		map.put(3, new ColorBean(R.color.course_color_4, R.drawable.course_color_4_corner_round));
		map.put(4, new ColorBean(R.color.course_color_5, R.drawable.course_color_5_corner_round));
		map.put(5, new ColorBean(R.color.course_color_6, R.drawable.course_color_6_corner_round));
		map.put(6, new ColorBean(R.color.course_color_7, R.drawable.course_color_7_corner_round));
		map.put(7, new ColorBean(R.color.course_color_8, R.drawable.course_color_8_corner_round));
		map.put(8, new ColorBean(R.color.course_color_9, R.drawable.course_color_9_corner_round));
		return map;
	}

	public static ColorBean getColorMap(int color) {
		return getColorMap().get(color);
	}

	/**
	 * 复制到剪贴板(不提示)
	 */
	public static void copy(String text, Context context) {
		Sys.copyText(context, text, false);
	}

	// =============================================================================================
	// 图片地址
	// =============================================================================================
	/**
	 * 头像地址：完整网址原样返回，相对路径放到图片根目录下，空的返回 ""
	 */
	public static String getUserHeadImg(String headimg) {
		return formarImageUrl(headimg);
	}

	/**
	 * 图片地址：完整网址原样返回，相对路径放到图片根目录下，空的返回 ""
	 */
	public static String formarImageUrl(String url) {
		if (empty(url))
			return "";
		if (Util.isUrl(url))
			return url;
		return VAR.IMAGE_ROOT_PATH + (url.startsWith("/") ? url.substring(1) : url);
	}

	/**
	 * 按用户id取中等大小的头像
	 */
	public static String getAvatarMiddleUrl(int uid) {
		return MyApplication.webroot + "avatar.php?uid=" + uid + "&size=middle";
	}

	// =============================================================================================
	// 服务器返回数据
	// =============================================================================================
	public static JSONObject checkReturnData(String jsonString, Context context) {
		return checkReturnData(jsonString, context, true);
	}

	/**
	 * 把服务器返回的文字(形如 {"code":0,"data":...})转为 JSONObject，原样包含 code 等全部字段。
	 * 为空或不是 JSON 对象时返回 null，isValidate 为 true 时同时提示“数据异常”
	 */
	public static JSONObject checkReturnData(String jsonString, Context context, boolean isValidate) {
		JSONObject json = null;
		try {
			if (jsonString != null)
				json = new JSONObject(jsonString.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (json == null && isValidate && context != null)
			tip(context, ErrorCode.GetErrorMsg(ErrorCode.ERROR));
		return json;
	}

	// =============================================================================================
	// 照片
	// =============================================================================================
	/**
	 * 从服务器取照片 pictureid 的信息(描述、赞数、浏览数、主人、是否头像)写入 bean；须在后台线程调用，失败时 bean 不变
	 */
	public static void getPictureInfo(ImageBean bean, int pictureid, Context context) {
		JSONObject json = checkReturnData(IsSyncApi.getPictureDetail(pictureid), context, false);
		if (json == null || json.optInt("code", -1) != ErrorCode.ERROR_SUCCESS)
			return;
		JSONObject data = json.optJSONObject("data");
		if (data == null)
			return;
		bean.setDescription(data.optString("desc"));
		bean.setTotallike(data.optInt("totallike"));
		bean.setScantimes(data.optInt("scantimes"));
		bean.setOwneruid(data.optInt("owner"));
		bean.setIshead(data.optInt("ishead"));
	}

	/**
	 * 取照片 pictureid 的第一页评论，加到 list(为 null 时新建)并作为 bean 的评论；须在后台线程调用
	 */
	public static void getPictureComment(int pictureid, Context context, List<DiscussImageBean> list, ImageBean bean) {
		if (list == null)
			list = new ArrayList<DiscussImageBean>();
		list.addAll(getPictureComments(pictureid, 0, context));
		bean.setlDiscussImageBeans(list);
	}

	/**
	 * 照片 pictureid 的评论中 lasttime(评论时间)之前的一页；失败时为空表。须在后台线程调用
	 */
	public static List<DiscussImageBean> getPictureMoreComment(int pictureid, long lasttime, Context context) {
		return getPictureComments(pictureid, lasttime, context);
	}

	private static List<DiscussImageBean> getPictureComments(int pictureid, long lasttime, Context context) {
		List<DiscussImageBean> list = new ArrayList<DiscussImageBean>();
		JSONObject json = checkReturnData(IsSyncApi.getPictureComment(pictureid, lasttime), context, false);
		if (json == null || json.optInt("code", -1) != ErrorCode.ERROR_SUCCESS)
			return list;
		JSONArray data = json.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject one = data.optJSONObject(i);
			DiscussImageBean d = new DiscussImageBean();
			d.setId(one.optInt("id"));
			d.setWid(one.optInt("pictureid"));
			d.setContent(one.optString("content"));
			d.setCreatetime(one.optLong("createtime"));
			d.setFromuid(one.optInt("fromuid"));
			d.setFromname(one.optString("fromname"));
			d.setHeadimg(one.optString("headimg"));
			d.setCollegename(one.optString("collegename"));
			d.setTouid(one.optInt("touid"));
			d.setToname(one.optString("toname"));
			list.add(d);
		}
		return list;
	}

	// =============================================================================================
	// 系统状态
	// =============================================================================================
	/**
	 * 是否有可用网络；没有且 showTip 为 true 时提示
	 */
	public static boolean CheckNetworkState(Context context, boolean showTip) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected && showTip)
			tip(context, "网络不可用，请检查网络设置");
		return connected;
	}

	public static boolean isSDcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 本程序是否正在前台显示
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo one : list) {
				if (context.getPackageName().equals(one.processName))
					return one.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	// =============================================================================================
	// 文件
	// =============================================================================================
	/**
	 * 目录(或文件)的大小，单位KB
	 */
	public static long getFolderSize(File file) {
		return sizeOf(file) / 1024;
	}

	private static long sizeOf(File file) {
		if (!file.isDirectory())
			return file.length();
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File one : children)
				size += sizeOf(one);
		}
		return size;
	}

	/**
	 * 删除目录下的全部文件和子目录；deleteThisPath 为 true 时连目录本身一起删除
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {
		if (empty(filePath))
			return;
		File file = new File(filePath);
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File one : children)
					deleteFolderFile(one.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath || !file.isDirectory())
			file.delete();
	}

	// =============================================================================================
	// 通知栏
	// =============================================================================================
	/**
	 * 消息通知，点击打开消息中心(IsMessage)的对应分页。
	 * type：1 聊天，2 八卦(评论、赞)，3 系统消息。iconUrl 是发送人头像地址，通知栏只显示程序图标
	 */
	public static void showNotification(int notifyId, Context context, String title, String content, int type,
			String iconUrl) {
		// 按类名启动，避免工具类依赖页面类
		Intent intent = new Intent().setClassName(context, "com.caldara.activity.IsMessage");
		intent.putExtra("action", type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notify(context, notifyId, title, content, intent, true, Notification.DEFAULT_SOUND);
	}

	/**
	 * 点击打开 activityClass(带上 extras，可为 null)的通知；同一 notifyId 的通知被替换
	 */
	public static void showNotification(int notifyId, Context context, String title, String content,
			Class<?> activityClass, Bundle extras, boolean autoCancel) {
		Intent intent = new Intent(context, activityClass);
		if (extras != null)
			intent.putExtras(extras);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notify(context, notifyId, title, content, intent, autoCancel, 0);
	}

	@SuppressWarnings("deprecation")
	private static void notify(Context context, int notifyId, String title, String content, Intent intent,
			boolean autoCancel, int defaults) {
		PendingIntent pi = PendingIntent.getActivity(context, notifyId, intent, 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.logo)
				.setContentTitle(title)
				.setContentText(content)
				.setTicker(content)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(autoCancel)
				.setDefaults(defaults)
				.setContentIntent(pi)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notifyId, notification);
	}

	/**
	 * 清除本程序在通知栏的全部通知
	 */
	public static void clearNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	// =============================================================================================
	// 未读消息数(MyApplication 中的计数)，改变后发广播让首页、发现页刷新红点
	// =============================================================================================
	private static final String CHAT_MESSAGE_CHANGE_ACTION = "com.caldara.android.CHAT_MESSAGE_CHANGE_ACTION";
	private static final String TOPIC_MESSAGE_CHANGE_ACTION = "com.caldara.android.TOPIC_MESSAGE_CHANGE_ACTION";
	private static final String SYS_MESSAGE_CHANGE_ACTION = "com.caldara.android.SYS_MESSAGE_CHANGE_ACTION";

	/**
	 * 收到新消息时加计数(收到消息的广播由调用者发)
	 */
	public static synchronized void incChatMsgUnreadCnt(Context context, int count) {
		MyApplication.chatMsgUnreadCnt += count;
	}

	public static synchronized void incGossipMsgUnreadCnt(Context context, int count) {
		MyApplication.gossipMsgUnreadCnt += count;
	}

	public static synchronized void incSysMsgUnreadCnt(Context context, int count) {
		MyApplication.sysMsgUnreadCnt += count;
	}

	/**
	 * 读过 count 条聊天消息，计数不小于0
	 */
	public static synchronized void decChatMsgUnreadCnt(Context context, int count) {
		MyApplication.chatMsgUnreadCnt = Math.max(0, MyApplication.chatMsgUnreadCnt - count);
		context.sendBroadcast(new Intent(CHAT_MESSAGE_CHANGE_ACTION));
	}

	/**
	 * 按本地数据库里 uid 的未读消息重新计数
	 */
	public static synchronized void initChatMsgUnread(Context context, int uid) {
		DatabaseApi dbApi = DatabaseApi.getDataBaseApi(context);
		dbApi.open();
		MyApplication.chatMsgUnreadCnt = dbApi.getChatMsgCount(uid);
		context.sendBroadcast(new Intent(CHAT_MESSAGE_CHANGE_ACTION));
	}

	public static synchronized void initGossipMsgUnread(Context context, int uid) {
		DatabaseApi dbApi = DatabaseApi.getDataBaseApi(context);
		dbApi.open();
		MyApplication.gossipMsgUnreadCnt = dbApi.getGossipMsgCount(uid);
		context.sendBroadcast(new Intent(TOPIC_MESSAGE_CHANGE_ACTION));
	}

	public static synchronized void initSysMsgUnread(Context context, int uid) {
		DatabaseApi dbApi = DatabaseApi.getDataBaseApi(context);
		dbApi.open();
		MyApplication.sysMsgUnreadCnt = dbApi.getSysMsgCount(uid);
		context.sendBroadcast(new Intent(SYS_MESSAGE_CHANGE_ACTION));
	}

	/**
	 * uid 的聊天消息全部设为已读，计数清零
	 */
	public static synchronized void clearChatMsgUnread(Context context, int uid) {
		DatabaseApi.getDataBaseApi(context).setMyChatMsgReadedAll(uid);
		MyApplication.chatMsgUnreadCnt = 0;
		context.sendBroadcast(new Intent(CHAT_MESSAGE_CHANGE_ACTION));
	}

	/**
	 * uid 的八卦消息全部设为已读，计数清零；deleteAll 为 true 时同时删除这些消息
	 */
	public static synchronized void clearGossipMsgUnread(Context context, int uid, boolean deleteAll) {
		DatabaseApi dbApi = DatabaseApi.getDataBaseApi(context);
		if (deleteAll)
			dbApi.clearMyTopicMsgList(uid);
		else
			dbApi.setMyTopicMsgReaded(uid);
		MyApplication.gossipMsgUnreadCnt = 0;
		context.sendBroadcast(new Intent(TOPIC_MESSAGE_CHANGE_ACTION));
	}

	/**
	 * uid 的系统消息全部设为已读，计数清零；deleteAll 为 true 时同时删除这些消息
	 */
	public static synchronized void clearSysMsgUnread(Context context, int uid, boolean deleteAll) {
		DatabaseApi dbApi = DatabaseApi.getDataBaseApi(context);
		if (deleteAll)
			dbApi.clearMySysMsgList(uid);
		else
			dbApi.setMySysMsgListReaded(uid);
		MyApplication.sysMsgUnreadCnt = 0;
		context.sendBroadcast(new Intent(SYS_MESSAGE_CHANGE_ACTION));
	}
}
