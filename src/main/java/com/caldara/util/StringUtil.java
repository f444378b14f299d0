/*
 * Returns the #tag# markers found in the text, in the order they appear.
 */
package com.caldara.util;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @描述：根据正则表达式匹配 #tag# 标签和话题
 */
public class StringUtil {
	public static List<String> getTagList(String content) {
		//(?is)：忽略大小写，并让.匹配换行
		Pattern p = Pattern.compile("(?is)[#|＃]{1}([^#＃]+)[#|＃]{1}");
		Matcher m = p.matcher(content);
		// 循环找到所有 #tag# 标签
		List<String> taglit = new LinkedList<String>();
		while (m.find()) {
			String tag = "#" + m.group(1) + "#";
			taglit.add(tag);

		}
		return taglit;
	}
}
