/*
 * Maps a name to an upper-case index letter: ASCII letters directly, other characters by encoding
 * them as GB2312 and finding which SEC_POS_VALUE range holds their area-position code.
 */
package com.caldara.util;

/**
 * 取名字的首字母(A-Z)，用于好友列表按字母分组
 */
public class FirstLetter {
	/**
	 * GB2312 一级汉字按拼音排序，下表是每个首字母第一个汉字的区位码，最后一项是一级汉字的结尾
	 */
	private static final int[] SEC_POS_VALUE = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594,
			2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925,
			5249, 5590 };
	/**
	 * Has 23 entries, one fewer than SEC_POS_VALUE, because each letter takes the range between
	 * two neighbouring bounds.
	 */
	private static final char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',
			'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/**
	 * 英文字母开头返回其大写，一级汉字开头返回拼音首字母，其它(数字、符号、生僻字、空串)返回"#"
	 */
	public static String getFirstLetter(String name) {
		if (name == null)
			return "#";
		name = name.trim();
		if (name.length() == 0)
			return "#";
		char c = name.charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
			return String.valueOf(Character.toUpperCase(c));
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			// Characters GB2312 cannot encode give a single byte and fall through to "#"; e.g.
			// bytes 0xB0 0xA1 give (176 - 160) * 100 + (161 - 160) = 1601, the first bound, so A.
			if (b.length == 2) {
				// 区位码 = 区号*100 + 位号，两个字节各减去0xA0
				int secPos = ((b[0] & 0xFF) - 160) * 100 + ((b[1] & 0xFF) - 160);
				// Codes below 1601 or from 5590 up match no range and return "#".
				for (int i = 0; i < LETTERS.length; i++) {
					if (secPos >= SEC_POS_VALUE[i] && secPos < SEC_POS_VALUE[i + 1])
						return String.valueOf(LETTERS[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "#";
	}
}
