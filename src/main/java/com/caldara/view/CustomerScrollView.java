/*
 * Behaves exactly as ScrollView; its three constructors only pass through, covering creation from
 * code, from layout XML, and with a default style attribute.
 */
package com.caldara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 设置和学生认证页面的滚动区域
 */
public class CustomerScrollView extends ScrollView {

	public CustomerScrollView(Context context) {
		super(context);
	}

	public CustomerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
