/*
 * Back button with a left arrow drawable that switches to a pressed arrow and blue text on touch
 * down, and restores both on release.
 */
package com.caldara.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.caldara.R;

public class MyBackButtonView extends Button {

	/**
	 * Text colors read at construction, put back on ACTION_UP.
	 */
	ColorStateList    textColor;
	Drawable drawableNormal;
	Drawable drawablePressed;
	
	public MyBackButtonView(Context context) {
		super(context);
		textColor = getTextColors();
	}

	public MyBackButtonView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		float size = this.getTextSize();
		textColor = getTextColors();
		
		drawableNormal = getResources().getDrawable(
				R.drawable.back_normal);
		// Arrow bounds follow the text size: 24 px text gives a 20x24 box, since 24 / 1.2 = 20.
		drawableNormal
				.setBounds(0, 0, (int) (size / 1.2), (int) (size));
		drawablePressed = getResources().getDrawable(
				R.drawable.back_pressed);
		drawablePressed.setBounds(0, 0,
				(int) (size / 1.2), (int) (size));
		this.setCompoundDrawables(drawableNormal, null, null,
				null);
	}
	
	public MyBackButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float size = this.getTextSize();
		textColor = getTextColors();
		
		drawableNormal = getResources().getDrawable(
				R.drawable.back_normal);
		drawableNormal
				.setBounds(0, 0, (int) (size / 1.2), (int) (size));
		drawablePressed = getResources().getDrawable(
				R.drawable.back_pressed);
		drawablePressed.setBounds(0, 0,
				(int) (size / 1.2), (int) (size));
		
		this.setCompoundDrawables(drawableNormal, null, null,
				null);
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super runs first so normal press and click handling still happen; the method then
		// returns true for every event.
		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.setTextColor(Color.parseColor("#3591f5"));
			this.setCompoundDrawables(drawablePressed, null, null, null);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			this.setTextColor(textColor);
			this.setCompoundDrawables(drawableNormal, null, null, null);
		}
		return true;
	}
}
