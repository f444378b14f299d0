package com.caldara.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects phone and SIM contacts keyed by a normalized 11-digit mobile number. It also tracks
 * contact changes in the "contact_version" preferences.
 */
public class GetPhonebook {

	// 联系人显示名称
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	// 电话号码
	private static final int PHONES_NUMBER_INDEX = 1;

	/**
	 * The index constants above depend on this column order.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER};

	/**
	 * 以电话号码为key ，值包含姓名和邮箱（为空）
	 */
	private Map<String, Map<String, String>> contacts_map = new HashMap<String, Map<String, String>>();
	Context context;
	SharedPreferences spf;

	public GetPhonebook(Context context) {
		super();
		this.context = context;
		spf = context.getSharedPreferences("contact_version",
				Context.MODE_PRIVATE);
	}

	/**
	 * 得到手机通讯录联系人信息
	 */ 
	private void getPhoneContacts() {
		ContentResolver resolver = context.getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);

				// 当手机号码为空的或者为空字段 跳过当前循环
				phoneNumber = warpPhone(phoneNumber);
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);

				Map<String, String> val = new HashMap<String, String>();
				val.put("name", contactName);
				val.put("email", "");

				// A number seen twice keeps the last name. Because SIM contacts are read after
				// phone contacts, a SIM entry replaces a phone entry with the same number.
				contacts_map.put(phoneNumber, val);
			}

			phoneCursor.close();
		}
	}

	private void getSIMContacts() {
		ContentResolver resolver = context.getContentResolver();
		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
				null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				phoneNumber = warpPhone(phoneNumber);
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				Map<String, String> val = new HashMap<String, String>();
				val.put("name", contactName);
				val.put("email", "");

				contacts_map.put(phoneNumber, val);
			}

			phoneCursor.close();
		}
	}

	/**
	 * 纠正电话格式，必须为11位合法手机号码，否则为null
	 * 
	 * @param phone
	 * @return
	 */
	String warpPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return null;
		}

		// Spaces and a leading +86 are removed, and only the last 11 characters are kept. For
		// example, "+86 139 1234 5678" becomes "13912345678". The result must then be 13x, 15x
		// with x not 4, or 18x, followed by 8 digits; anything else gives null.
		phone = phone.replaceAll(" ", ""); // 去空格
		if (phone.startsWith("+86")) {
			phone = phone.substring(3);
		}
		// 超过11位的手机号码
		if (phone.length() > 11) {
			phone = phone.substring(phone.length() - 11);
		}

		// 有些手机号码中包含多余的符号，或者其他干扰内容，这里需检查手机号码是否合法
		String lastIdentifyingCode = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(lastIdentifyingCode);
		Matcher m = p.matcher(phone);
		if (m.matches()) {
			// 手机号码合法
			return phone;
		}

		return null;
	}

	/**
	 * 获取全部联系人,返回手机号码为key，值包含姓名和邮箱的JSON字符串
	 * 
	 * @return
	 */
	public String GetContacts() {
		// Adds to contacts_map without clearing it, so repeated calls also return numbers from
		// earlier reads.
		getPhoneContacts();
		getSIMContacts();

		JSONObject jsonobj = new JSONObject();
		for (String key : contacts_map.keySet()) {
			try {
				jsonobj.put(key, new JSONObject(contacts_map.get(key)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jsonobj.toString();
	}

	// 读取联系人版本号
	private String getContactsVersion() {
		// Concatenates every raw contact's VERSION in cursor order. Any edit, addition or removal
		// changes the resulting string.
		StringBuffer sb = new StringBuffer();
		// 查询联系人数据
		Cursor raws = null;
		try {
			raws = context.getContentResolver().query(RawContacts.CONTENT_URI,
					null, null, null, null);
			while (raws.moveToNext()) {
				// 得到版本号
				String version = raws.getString(raws
						.getColumnIndex(RawContacts.VERSION));

				sb.append(version);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raws != null)
				raws.close();
		}

		return sb.toString();
	}

	private String stringToMd5(String s) {
		byte[] value = s.getBytes();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(value);
			byte[] temp = md.digest();
			StringBuilder sb = new StringBuilder();
			for (byte b : temp) {
				// Masking turns a signed byte into 0..255 before hex conversion; for example, byte
				// -1 becomes "ff".
				sb.append(Integer.toHexString(b & 0xFF));
			}

			return sb.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 查看联系人版本是否变化 1 无记录版本号，2有版本号且发生变化，0无变化
	 * 
	 * @return
	 */
	public synchronized int isContactUpdate() {
		// Returns 1 when no version was stored ("first"), 2 when a stored version changed, and 0
		// otherwise. A change is reported only if the last check was at least 86,400,000 ms (one
		// day) away, in either direction.
		String oldVersion = spf.getString("contact_version", "first");
		long lastCheckTime = spf.getLong("check_time", 0);
		String newVersion = stringToMd5(getContactsVersion());

		String phoneNumber = Sys.getDiviceInfo(context).getLine1Number();
		Log.i("isContactUpdate", "phoneNumber:" + phoneNumber
				+ ", oldVersion:" + oldVersion + ", newVersion:" + newVersion
				+ ", lastCheckTime:" + lastCheckTime + ", currentTimeMillis:"
				+ System.currentTimeMillis());

		SharedPreferences.Editor editor = spf.edit();
		int ret = 0;
		if (!newVersion.equals(oldVersion)) {// 通讯录改变了
			// The new version is stored even when the result is 0, so a change inside the one-day
			// window is not reported on a later call.
			editor.putString("contact_version", newVersion);

			if (Math.abs(System.currentTimeMillis() - lastCheckTime) >= 24 * 60 * 60 * 1000) // 超过一天
			{
				if (oldVersion.equals("first")) {
					ret = 1;
				} else {
					ret = 2;
				}
			}
		}
		else{
			// check_time is updated only when nothing changed.
			editor.putLong("check_time", System.currentTimeMillis());
		}
		editor.commit();

		return ret;
	}
}
