/*
 * Clips the ImageView's drawing to a rounded rectangle over the padded content area. The corner
 * radius is 8 dp, turned into pixels once at construction, and the clip path is rebuilt on every
 * draw.
 */
package com.caldara.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is drawn with rounded corners, as the head images are shown.
 */
public class RoundAngleImageView extends ImageView {
	// Corner radius in dp.
	private static final float ROUND_DP = 8;
	private float roundRadius;
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();

	public RoundAngleImageView(Context context) {
		super(context);
		init(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Example: on a screen with density 2.0 the radius is 16 pixels.
		roundRadius = ROUND_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// The corners cannot be rounder than half the shorter side.
		float radius = Math.min(roundRadius, Math.min(bounds.width(), bounds.height()) / 2);
		clipPath.reset();
		clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		// Restoring to the saved count keeps the clip from reaching any drawing done on this
		// canvas after this view.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
