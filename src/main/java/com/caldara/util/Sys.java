/*
 * Stateless static helpers for system services, unit conversion, files and date formatting; each
 * stands alone, and only the FormatTime and copyText overloads call each other.
 */
package com.caldara.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 与系统相关的小工具：尺寸换算、输入法、剪贴板、文件、时间格式
 */
public class Sys {

	public static ColorStateList getColorStateList(Context context, int resId) {
		return context.getResources().getColorStateList(resId);
	}

	public static int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 is
		// 5.0, giving 5 px.
		return (int) (dp * scale + 0.5f);
	}

	public static int Sp2Px(Context context, float sp) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale + 0.5f);
	}

	/**
	 * 能放进 width x height 的格子的文字大小(sp)，限制在10到16之间
	 */
	public static int getFontSize(int width, int height) {
		// The text may use a third of the width or half of the height, whichever is smaller: a 60
		// x 30 cell gives min(20, 15) = 15 px.
		float px = Math.min(width / 3f, height / 2f);
		// Uses the system display metrics rather than a context's; 15 px at scaledDensity 1.5 is
		// 10 sp, which the clamp below keeps within 10 to 16.
		int sp = (int) (px / Resources.getSystem().getDisplayMetrics().scaledDensity);
		return Math.max(10, Math.min(16, sp));
	}

	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view, or one not attached to a window (null token), there is no keyboard
		// to hide.
		if (focus != null && focus.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 8, 5 得到 "08:05"
	 */
	public static String FormatTime(int hour, int minute) {
		// Values are not range-checked, so 25, 70 gives "25:70".
		return String.format(Locale.CHINA, "%02d:%02d", hour, minute);
	}

	/**
	 * 8, 0, 9, 40 得到 "08:00-09:40"
	 */
	public static String FormatTime(int startHour, int startMinute, int endHour, int endMinute) {
		return FormatTime(startHour, startMinute) + "-" + FormatTime(endHour, endMinute);
	}

	/**
	 * 按 format 解析日期，解析不了返回 null
	 */
	public static Calendar StringToDate(String date, String format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them over, and the method then returns null; text after a full match is ignored.
			sdf.setLenient(false);
			Date d = sdf.parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			return c;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 秒级时间戳按 format 格式化
	 */
	public static String timestamp2date(long timestamp, String format) {
		// Seconds are multiplied as a long, so 1,000,000,000 s becomes 1,000,000,000,000 ms with
		// no int overflow.
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date(timestamp * 1000));
	}

	/**
	 * 当前时间的秒级时间戳
	 */
	public static long getCurrentTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 任务奖励类型的单位：2 为财富值，其余为积分
	 */
	public static String getRewardInfo(int rewardType) {
		return rewardType == 2 ? "财富值" : "积分";
	}

	public static TelephonyManager getDiviceInfo(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static boolean fileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean delFile(String path) {
		File file = new File(path);
		// Returns false both when the file is missing and when deletion fails.
		return file.exists() && file.delete();
	}

	/**
	 * 路径或网址最后一个 "/" 之后的文件名
	 */
	public static String getFileName(String path) {
		if (path == null)
			return "";
		// With no slash, lastIndexOf gives -1 and the whole path is returned; a trailing slash
		// returns "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 复制到剪贴板并提示
	 */
	public static void copyText(Context context, String text) {
		copyText(context, text, true);
	}

	public static void copyText(Context context, String text, boolean showTip) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
		if (showTip)
			Common.tip(context, "已复制到剪贴板");
	}

	/**
	 * 下载网络图片保存到 savePath，已有同名文件会被覆盖
	 */
	public static void loadRmoteImage(String imageUrl, String savePath) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			// Any status other than 200 throws before the output file is opened, so a failed
			// request leaves an existing file at savePath untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " " + imageUrl);
			InputStream in = conn.getInputStream();
			// Opening the output truncates any existing file, so a read error mid-copy leaves a
			// partial file behind.
			OutputStream out = new FileOutputStream(savePath);
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 由最近一次定位得到的城市名，没有定位或查不到时返回 null
	 */
	public static String getCityName(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location last = null;
			// getProviders(true) lists only enabled providers, and the fix with the latest getTime
			// among them wins.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime()))
					last = l;
			}
			if (last == null)
				return null;
			// getFromLocation blocks until the lookup returns, and any exception from it ends in
			// null.
			List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
			if (list != null && list.size() > 0)
				return list.get(0).getLocality();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 退出程序：关闭 activity 以及承载它的标签页父页面
	 */
	public static void exit(Activity activity) {
		Activity root = activity;
		// Walks up getParent to the outermost hosting Activity, finishes it, then finishes the
		// given one too.
		while (root.getParent() != null)
			root = root.getParent();
		root.finish();
		activity.finish();
	}
}
