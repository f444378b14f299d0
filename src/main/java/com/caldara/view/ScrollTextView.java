/*
 * A TextView that takes focus on touch down and stops its parent from intercepting vertical drags
 * while its overflowing text can still scroll toward where the finger moves. It logs its
 * measurements on each move.
 */
package com.caldara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public class ScrollTextView extends TextView
{
	private float yDown;
	private float yMove;

	public ScrollTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private int getDesiredHeight()
	{
		int desired = getLayout().getLineTop(getLineCount())
				+ getCompoundPaddingTop() + getCompoundPaddingBottom();
		Log.i("getDesiredHeight", "desired:" + desired + ",true:"
				+ getHeight() + ", ScrollY:" + getScrollY());
		return desired;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			yDown = event.getRawY();
			requestFocus();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			yMove = event.getRawY();
			Log.i("onTouchEvent", "yDown:" + yDown + ",yMove:" + yMove);

			int desiredHeight = getDesiredHeight();
			
			int height = getHeight();
			
			int scrollY = getScrollY();

			// Drag direction comes from the down position. A finger below that point pulls toward
			// the top, so the parent is held back unless scrollY is already 0.
			if (yMove > yDown)
			{
				if (desiredHeight > height && scrollY != 0
						&& getParent() != null)
				{
					getParent().requestDisallowInterceptTouchEvent(true);
				}

			} else
			{
				// A finger at or above the down point scrolls toward the bottom, whose offset is
				// desiredHeight minus height. At that offset the parent stays free to intercept.
				if (desiredHeight > height
						&& scrollY != desiredHeight - height
						&& getParent() != null)
				{
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
		}
		return super.onTouchEvent(event);
	}

}
