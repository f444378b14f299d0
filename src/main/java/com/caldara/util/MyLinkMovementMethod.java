/*
 * Decides once per gesture, on ACTION_DOWN, whether the touch started on a ClickableSpan, and
 * later events of the same gesture follow that choice through toItem. Link touches go to
 * LinkMovementMethod; the rest are copied, shifted into itemView's coordinates and passed to
 * itemView.onTouchEvent. Since toItem holds per-gesture state, each text view needs its own
 * instance.
 */
package com.caldara.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Makes the links (ClickableSpan) in a text clickable; a touch on the text outside a link goes to
 * the item view that holds the text, so the item's click and long click still work.
 */
public class MyLinkMovementMethod extends LinkMovementMethod {
	private View itemView;
	/** 当前这次触摸是否交给条目视图 */
	private boolean toItem;

	public MyLinkMovementMethod(View itemView) {
		this.itemView = itemView;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			toItem = !onLink(widget, buffer, event);
		}
		if (!toItem) {
			return super.onTouchEvent(widget, buffer, event);
		}
		// 坐标换到条目视图上
		int[] w = new int[2];
		int[] p = new int[2];
		widget.getLocationOnScreen(w);
		itemView.getLocationOnScreen(p);
		// A copy is shifted, so the original event is left unchanged for the text view, and the
		// copy is recycled after use.
		MotionEvent e = MotionEvent.obtain(event);
		e.offsetLocation(w[0] - p[0], w[1] - p[1]);
		itemView.onTouchEvent(e);
		e.recycle();
		// Returning true keeps the text view receiving the rest of the gesture, which is what lets
		// the MOVE and UP events be forwarded too.
		return true;
	}

	private boolean onLink(TextView widget, Spannable buffer, MotionEvent event) {
		Layout layout = widget.getLayout();
		if (layout == null) {
			return false;
		}
		// Subtracting padding and adding the scroll offset turns view coordinates into layout
		// coordinates.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		// A touch right of a line's end maps to that line's last offset, so it is tested against
		// whatever span sits there.
		return buffer.getSpans(off, off, ClickableSpan.class).length > 0;
	}
}
