package com.caldara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.caldara.R;

/**
 * A small badge with the person's sex as its background and their age as its text. Without an
 * age it shows the entrance year ("13级"), or nothing.
 */
public class SexAgeView extends TextView {

	public SexAgeView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public SexAgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * @param sex 1 男, 2 女, other: no sex shown
	 */
	public void set(int sex, int age, int entrance) {
		if (sex == 1) {
			setBackgroundResource(R.drawable.sex_boy);
		} else if (sex == 2) {
			setBackgroundResource(R.drawable.sex_girl);
		} else {
			setBackgroundResource(R.color.none_color);
		}
		if (age > 0) {
			setText(String.valueOf(age));
		} else if (entrance > 0) {
			setText(String.format("%02d级", entrance % 100));
		} else {
			setText("");
		}
	}
}
