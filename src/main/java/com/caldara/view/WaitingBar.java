/*
 * Draws a 270-degree arc whose start angle moves on by STEP on every frame, so it appears to spin.
 * The animation drives itself from onDraw: while the view is VISIBLE each frame posts the next
 * invalidate 30 ms later. Once the view stops being VISIBLE the chain ends, and it only starts
 * again when something else invalidates the view.
 */
package com.caldara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while something is loading; it turns only while it is visible.
 */
public class WaitingBar extends View {
	/** Degrees turned per frame */
	private static final int STEP = 12;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int angle = 0;

	public WaitingBar(Context context) {
		super(context);
		init();
	}

	public WaitingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WaitingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(0xFF0B9DC2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the shorter side but never under 2 px, so a 48 x 48 view gets a
		// 4.8 px line.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
		paint.setStrokeWidth(stroke);
		// The oval is inset by the whole stroke width inside the padding, so the thick line with
		// its round caps stays inside the view.
		oval.set(getPaddingLeft() + stroke, getPaddingTop() + stroke, getWidth() - getPaddingRight() - stroke,
				getHeight() - getPaddingBottom() - stroke);
		canvas.drawArc(oval, angle, 270, false, paint);
		if (getVisibility() == VISIBLE) {
			// Wrapping at 360 keeps angle in 0..348; at 12 degrees a frame, a full turn takes 30
			// frames.
			angle = (angle + STEP) % 360;
			postInvalidateDelayed(30);
		}
	}
}
