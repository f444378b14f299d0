/*
 * Turns plain text into styled text. Codes such as f001 become inline drawable images, and #topic#
 * tags and @name[id] mentions are located so callers get their names, ids and character offsets.
 * getExpressionString builds the pattern and passes the span to dealExpression, which finds each
 * code's drawable field by reflection and recurses once per image. getTopicName feeds getIndex and
 * getTag, and getTInviteInfo uses getuid to pull the bracketed id out of each mention.
 */
package com.caldara.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.caldara.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

	/**
	 * Each call places at most one image. It rescans from the beginning, skips matches that start
	 * before start, and spans the first match with a non-zero resource id. It then recurses from
	 * that match's end. For "hi f001 f105" it spans 3–7 and recurses with start 7. That call skips
	 * the match at 3, spans 8–12, and stops because 12 is the text length. A key with no matching
	 * R.drawable field throws and ends the pass.
	 */
	public static void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start ,float size)
			throws Exception {
		// A size of zero or less selects the default: 14 passed through Sys.Sp2Px.
		if(size<=0){
			size = Sys.Sp2Px(context, 14F);
		}
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			// resolve the drawable resource whose field name equals the matched key
			Field field = R.drawable.class.getDeclaredField(key);
			int resId = Integer.parseInt(field.get(null).toString());
			if (resId != 0) {
				Drawable d = context.getResources().getDrawable(resId);
				// The image bounds are a square whose side is size plus 5 pixels.
				d.setBounds(0, 0, (int) size + 5, (int) size + 5);
				ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
				int end = matcher.start() + key.length();
				spannableString.setSpan(imageSpan, matcher.start(), end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (end < spannableString.length()) {
					dealExpression(context, spannableString, patten, end,size);
				}
				break;
			}
		}
	}

	public static SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str);
		// Matches f000 to f099 and f100 to f107, ignoring case.
		String zhengze = "f0[0-9]{2}|f10[0-7]";
		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		// Exceptions are swallowed. Spans placed before a failure stay, and the text is always
		// returned.
		try {
			dealExpression(context, spannableString, sinaPatten, 0 ,0F);
		} catch (Exception e) {
		}
		return spannableString;
	}
	/**
	 * Works like the overload above but takes an explicit image size; a size of 0 or less selects
	 * the default.
	 */
	public static SpannableString getExpressionString(Context context, String str,float size) {
		SpannableString spannableString = new SpannableString(str);
		String zhengze = "f0[0-9]{2}|f10[0-7]";
		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		try {
			dealExpression(context, spannableString, sinaPatten, 0 ,size);
		} catch (Exception e) {
		}
		return spannableString;
	}

	
	/**
	 * Returns the text between the first pair of delimiters, for example "cat" for "a #cat# b", or
	 * null when there is no pair. The delimiter class accepts #, the full-width ＃ and a literal |.
	 */
	public static String getTopicName(String text){  
		String reg = "(?is)[#|＃]{1}([^#＃]+)[#|＃]{1}";
		String topicname = null;
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(text);
		if(m.find()){
			topicname = m.group(1);
		}
		return topicname;
	}
	
	/**
	 * For the first tag, puts topicname, start and end into the map, with offsets that include the
	 * delimiters. For example, "a #cat# b" gives start 2 and end 7. Returns an empty map when
	 * there is no tag.
	 */
	public static  Map<String ,Object>getIndex(String text){
		Map<String ,Object> map = new HashMap<String, Object>();
		String topicname = getTopicName(text);
		String newname = topicname;
		int start = -1;
		int end = -1;
		if(topicname !=null){
			topicname = "#"+topicname+"#";
			Matcher m = Pattern.compile("(?is)[#|＃]{1}([^#＃]+)[#|＃]{1}").matcher(text);
			start = m.find() ? m.start() : text.indexOf(topicname);
			if(start==-1){
				start++;
			}
			end = start+topicname.length();
			map.put("topicname", newname);
			map.put("start", start);
			map.put("end", end);
		}
		return map;
	}
	
	public static String getTInviteInfo(String text, List<Map<String, Object>>uinfoList, int ends) {
		String beforemsg="";
		try {
			String reg = "[＠|@]{1}([^＠|@]+)[\\[]{1}[0-9]+[\\]]{1}";
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(text);
			if (m.find()) {
				String ma=m.group();
				int start = m.start() + ends;
				int end = m.end();
				String suid = getuid(ma);
				int suidl = suid.length();
				int endm = end - suidl + ends;
				int uid = Integer.parseInt(suid.substring(1, suidl - 1));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", uid);
				map.put("start", start);
				map.put("end", endm);
				uinfoList.add(map);
				// The cut point is the first occurrence of the bracketed id in text.
				int mesend = text.indexOf(suid);
				if (mesend == -1) {
					mesend++;
				}
				beforemsg = text.substring(0, mesend);
				if (end != text.length()) {
					String after = text.substring(end);
					beforemsg += getTInviteInfo(after, uinfoList, endm);
				}
			} else {
				beforemsg += text;
			}

		} catch (Exception e) {
		}
		return beforemsg;
	}
	
	/**
	 * Returns the first [digits] group with its brackets, or null if there is none.
	 */
	public static String getuid(String text){
		String reg = "[\\[]{1}[0-9]+[\\]]{1}";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(text);
		String result = null;
		if (m.find()) {
			result = m.group();
		}
		return result;
	}
	
	/**
	 * Appends tagname, start and end for every tag. Offsets are shifted by ends, and after each
	 * tag the method recurses on the rest of the text. For "#a# x #b#" it records a at 0–3, then b
	 * at 6–9 from the suffix, which is processed with ends 3. It stops when no tag remains.
	 */
	public static void getTag(String text, List<Map<String, Object>>tagList, int ends){
		Map<String ,Object> map = new HashMap<String, Object>();
		String topicname = getTopicName(text);
		String newname = topicname;
		int start = 0;
		int end = 0;
		if(topicname !=null){
			topicname = "#"+topicname+"#";
			Matcher m = Pattern.compile("(?is)[#|＃]{1}([^#＃]+)[#|＃]{1}").matcher(text);
			start = m.find() ? m.start() : text.indexOf(topicname);
			if(start==-1){
				start++;
			}
			end = start+topicname.length();
			map.put("tagname", newname);
			map.put("start", start+ends);
			map.put("end", end+ends);
			tagList.add(map);
			getTag(text.substring(end), tagList, end+ends);
		}
	}
	
}
