/*
 * Hashes strings with MD5 and returns the digest as lowercase hex, 32 characters, or an empty
 * string if hashing fails.
 */
package com.caldara.util;

import java.security.MessageDigest;

/**
 * MD5 摘要，结果为32位小写十六进制字符串
 */
public class MD5Util {
	/**
	 * 字符串(UTF-8)的MD5，例如用作缓存文件名；null按空串处理
	 */
	public static String encode(String s) {
		if (s == null)
			s = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// 每个字节固定两位，0x0f 写作 "0f"
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 连续做三次MD5：md5(md5(md5(s)))
	 */
	public static String md5_3(String s) {
		// Each round hashes the 32-character hex text of the round before, not the raw digest
		// bytes.
		return encode(encode(encode(s)));
	}
}
