/*
 * Builds a click-feedback scale animation around the view's centre: one pass grows to 1.5x and the
 * single reverse repeat shrinks it back, so the whole effect takes twice duration.
 */
package com.caldara.util;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 点击反馈动画
 */
public class AnimationUtil {
	/**
	 * 以中心放大到1.5倍再缩回原大小，duration 为单程毫秒数
	 */
	public static Animation clickAnimation(long duration) {
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		return animation;
	}
}
