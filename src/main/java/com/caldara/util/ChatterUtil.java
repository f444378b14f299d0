/*
 * Thin helpers for the chatter screens: two delegate to Common.formarImageUrl and
 * ExpressionUtil.getExpressionString, and one opens OriginalImage with the picture address in the
 * "OriginalImageUrl" extra.
 */
package com.caldara.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;

import com.caldara.activity.OriginalImage;

/**
 * Helpers shared by the chatter ("唠叨") screens and their adapters.
 */
public class ChatterUtil {

	/**
	 * 图片的完整地址：完整网址原样返回，相对路径放到图片根目录下
	 */
	public static String getImgUrl(String img) {
		return Common.formarImageUrl(img);
	}

	/**
	 * 文字中的表情代码换成表情图片
	 */
	public static SpannableString StringToSpan(Context context, String msg) {
		return ExpressionUtil.getExpressionString(context, msg);
	}

	/**
	 * 查看大图
	 */
	public static void goToBigPicView(Activity activity, String imgURL) {
		Intent intent = new Intent(activity, OriginalImage.class);
		intent.putExtra("OriginalImageUrl", imgURL);
		activity.startActivity(intent);
	}
}
