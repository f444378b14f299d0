/*
 * Clips the ImageView's normal drawing to a circle centred in the padded content area, with a
 * diameter equal to the shorter side of that area. The path is rebuilt on every draw, so changes
 * in size or padding are followed without extra bookkeeping.
 */
package com.caldara.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is cut to the largest circle that fits inside its padding.
 */
public class CircleImageView extends ImageView {
	private final Path clipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - left - getPaddingRight();
		float height = getHeight() - top - getPaddingBottom();
		clipPath.reset();
		// Example: with padding 10 on each side and a 100x60 content area, the centre is (60, 40)
		// and the radius is 30, so the ends of the longer side are cut off.
		clipPath.addCircle(left + width / 2, top + height / 2, Math.min(width, height) / 2, Path.Direction.CW);
		// Restoring to the saved count keeps the clip from reaching any drawing done on this
		// canvas after this view.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
