/*
 * An EditText that stops its parent from intercepting vertical drags while its overflowing text
 * can still scroll in the drag's direction.
 */
package com.caldara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ScrollEditText extends EditText
{
	private float yDown;
	private float yMove;

	public ScrollEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	private int getDesiredHeight()
	{
		int desired = getLayout().getLineTop(getLineCount())
				+ getCompoundPaddingTop() + getCompoundPaddingBottom();
		return desired;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			yDown = event.getRawY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			yMove = event.getRawY();

			int desiredHeight = getDesiredHeight();

			int height = getHeight();

			int scrollY = getScrollY();

			// Direction is measured from the touch-down point, not from the previous move, and the
			// parent is only ever asked here to stop intercepting.
			if (yMove > yDown)
			{
				if (desiredHeight > height && scrollY != 0 && getParent() != null)
				{
					getParent().requestDisallowInterceptTouchEvent(true);
				}

			} else
			{
				// At the bottom, scrollY equals desiredHeight minus height, which is 200 for 500
				// px of text in a 300 px view. An upward drag there is left to the parent.
				if (desiredHeight > height
						&& scrollY != desiredHeight - height && getParent() != null)
				{
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
		}
		return super.onTouchEvent(event);
	}

}
