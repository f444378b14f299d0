/*
 * A TextView that scrolls its own overflowing text and decides, on each move event, whether its
 * parent may take over the gesture. onTouchEvent keeps the previous raw Y and scroll offset in
 * fields. It stops the parent intercepting while the text can still scroll in the finger's
 * direction, and hands the gesture back once a drag continues at the top or bottom edge. It also
 * tints the background on press and release, and installs a Scroller whose animations
 * computeScroll applies frame by frame.
 */
package com.caldara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class RoundTextView extends TextView
{

	private static ColorMatrixColorFilter colorFilterDown;

	private static ColorMatrixColorFilter colorFilterUp;

	static
	{
		// The down matrix multiplies red, green, blue and alpha by 1.1 with no offset, and the up
		// matrix is the identity, which restores the original colours.
		ColorMatrix cmDown = new ColorMatrix();
		cmDown.set(new float[] { 1.1f, 0, 0, 0, 0, 0, 1.1f, 0, 0, 0, 0, 0,
				1.1f, 0, 0, 0, 0, 0, 1.1f, 0 });

		colorFilterDown = new ColorMatrixColorFilter(cmDown);

		ColorMatrix cmUp = new ColorMatrix();
		cmUp.set(new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0,
				0, 0, 1, 0 });

		colorFilterUp = new ColorMatrixColorFilter(cmUp);

	}

	static PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	Path path = new Path();

	RectF rect = new RectF(0, 0, getWidth(), getHeight());

	float[] radii = new float[] {6, 6, 6, 6, 0, 0, 0, 0};
	private float lastY = -1;
	private int lastScrollY = -1;

	public RoundTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setMovementMethod(LinkMovementMethod.getInstance());

		// Every startScroll runs for a fixed 400 ms whatever duration was requested, and fling
		// multiplies vertical velocity by ten, so flings travel much further than the finger speed
		// alone would give.
		scroller = new Scroller(context, new DecelerateInterpolator(0.5f))
		{

			@Override
			public void startScroll(int startX, int startY, int dx, int dy)
			{
				Log.e("startScroll", "----startScroll------");
				super.startScroll(startX, startY, dx, dy, 400);
			}

			@Override
			public void fling(int startX, int startY, int velocityX,
					int velocityY, int minX, int maxX, int minY, int maxY)
			{
				Log.e("fling", "startX:" + startX + ",startY:" + startY
						+ ",velocityX:" + velocityX + ",velocityY:" + velocityY
						+ ",minX:" + minX + ",maxX:" + maxX + ",minY:" + minY
						+ ",maxY:" + maxY);
				super.fling(startX, startY, velocityX, velocityY * 10, minX,
						maxX, minY, maxY);
				invalidate();
			}
		};
		setScroller(scroller);
	}

	private boolean isMove = false;
	private long ref = 0;
	private Scroller scroller;

	@Override
	public void computeScroll()
	{
		// Each frame moves the view to the scroller's current position and requests another draw,
		// so this repeats until the animation ends.
		if (scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate(); // 通知UI线程的更新
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int desiredHeight = getDesiredHeight();
		int height = getHeight();
		int scrollY = getScrollY();

		float currentY = event.getRawY();
		// The value -1 means no earlier event, so the first event of any kind seeds these fields
		// from the current values.
		if (lastScrollY < 0)
		{
			lastScrollY = scrollY;
		}

		if (lastY < 0)
		{
			lastY = currentY;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			lastY = currentY;
			lastScrollY = scrollY;
			ref = 0;
			// A ColorDrawable background is dimmed through alpha (221 of 255). Any other
			// background is brightened through the colour filter; with none, nothing changes.
			if (getBackground() instanceof ColorDrawable)
			{
				getBackground().setAlpha(221);
			} else if (getBackground() != null)
			{
				getBackground().setColorFilter(colorFilterDown);
			}
			if (desiredHeight > height)
			{
				if (getParent() != null)
				{
					getParent().requestDisallowInterceptTouchEvent(true);
					Log.e("onTouchEvent", "----requestDisallowInterceptTouchEvent true---");
				}
			}

		} else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// isMove reflects only the latest move event, set when it moved more than half a pixel
			// from the previous one.
			isMove = Math.abs(lastY - currentY) > 0.5;

			// A growing raw Y means the finger moves down, which scrolls toward the top of the
			// text.
			if (lastY < currentY)
			{
				if (desiredHeight > height && getParent() != null
						&& (scrollY != 0 || lastScrollY == 0))
				{
					// ref counts move events that start at the top, and ++ref runs only when
					// lastScrollY is 0. For example, at scrollY 0 the first downward move makes
					// ref 1 and the view keeps the gesture. The second makes ref 2, and the parent
					// may intercept.
					if (lastScrollY == 0 && (++ref) > 1)
					{
						getParent().requestDisallowInterceptTouchEvent(false);
						Log.e("onTouchEvent", "--上--requestDisallowInterceptTouchEvent false---");
					} else
					{
						getParent().requestDisallowInterceptTouchEvent(true);
						Log.e("onTouchEvent", "--上--requestDisallowInterceptTouchEvent true---");
					}
				} else
				{
					ref = 0;
					getParent().requestDisallowInterceptTouchEvent(false);
					Log.e("onTouchEvent", "--上--requestDisallowInterceptTouchEvent false---");
				}
			} else
			{
				// The bottom edge is scrollY equal to desiredHeight minus height, so 500 px of
				// text in a 300 px view stops at 200. The same two-event count applies there.
				if (desiredHeight > height
						&& (scrollY != desiredHeight - height || lastScrollY == desiredHeight
								- height) && getParent() != null)
				{
					if (lastScrollY == desiredHeight - height && (++ref) > 1)
					{
						getParent().requestDisallowInterceptTouchEvent(false);
						Log.e("onTouchEvent", "--下--requestDisallowInterceptTouchEvent false---");
					} else
					{
						getParent().requestDisallowInterceptTouchEvent(true);
						Log.e("onTouchEvent", "--下--requestDisallowInterceptTouchEvent true---");
					}
				} else
				{
					ref = 0;
					getParent().requestDisallowInterceptTouchEvent(false);
					Log.e("onTouchEvent", "--下--requestDisallowInterceptTouchEvent false---");
				}
			}

			lastY = currentY;
			lastScrollY = scrollY;

		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			boolean result = isMove;
			isMove = false;
			if (getBackground() instanceof ColorDrawable)
			{
				getBackground().setAlpha(255);
			} else if (getBackground() != null)
			{
				getBackground().setColorFilter(colorFilterUp);
			}
			// After a drag, the release is consumed here and is not passed to TextView or its link
			// movement method.
			if (result)
			{
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * This is the top of the line after the last one, meaning the height of all laid-out lines,
	 * plus top and bottom compound padding. The text overflows when this exceeds getHeight().
	 */
	private int getDesiredHeight()
	{
		return getLayout().getLineTop(getLineCount()) + getCompoundPaddingTop()
				+ getCompoundPaddingBottom();
	}
}
