/*
 * Two static helpers that share one Random and keep no other state.
 */
package com.caldara.bean;

import android.graphics.Color;

import java.util.Random;

/**
 * 火花的文字颜色：随机取色，以及颜色值写成服务器保存的 "#AARRGGBB" 文本(Color.parseColor 可以读回)。
 */
public class ColorUtils {

	private static final Random random = new Random();

	/**
	 * 随机的不透明颜色
	 */
	public static int random() {
		// Each channel is 0 to 255, and Color.rgb always sets alpha to 255.
		return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
	}

	/**
	 * 例如 Color.RED 得到 "#FFFF0000"
	 */
	public static String toHex(int color) {
		// A negative int such as Color.RED is formatted as eight unsigned hex digits, so the alpha
		// byte is kept.
		return String.format("#%08X", color);
	}
}
