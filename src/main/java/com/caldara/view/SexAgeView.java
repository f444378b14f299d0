/*
 * Sets one icon and one text from three numbers. The icon is chosen by sex and sized to the text.
 * The text is the age, or else the last two digits of the entrance year with the suffix 级, or else
 * empty.
 */
package com.caldara.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.caldara.R;

/**
 * 性别和年龄标签：性别图标(1 为男，其余为女)加年龄；年龄未知时显示入学年级，如 2013 显示 "13级"
 */
public class SexAgeView extends TextView {

	public SexAgeView(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public SexAgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void set(int sex, int age, int entrance) {
		Drawable icon = getResources().getDrawable(sex == 1 ? R.drawable.ico_male : R.drawable.ico_female);
		int size = (int) getTextSize();
		// setCompoundDrawables needs the bounds set, and the icon here is a square as tall as the
		// text size.
		icon.setBounds(0, 0, size, size);
		setCompoundDrawables(icon, null, null, null);
		if (age > 0) {
			setText(String.valueOf(age));
		} else if (entrance > 0) {
			// Example: entrance 2013 gives 13, and 2005 gives 5, with no leading zero.
			setText((entrance % 100) + "级");
		} else {
			setText("");
		}
	}
}
