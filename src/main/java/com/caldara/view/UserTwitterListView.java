/*
 * Replaces the height spec with a very large AT_MOST one, so ListView measures every row and
 * reports their total height instead of a scrolling window.
 */
package com.caldara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The comment list inside a chatter row: it does not scroll by itself but measures as tall as all
 * its rows, so the whole list shows inside the outer list's row.
 */
public class UserTwitterListView extends ListView {

	public UserTwitterListView(Context context) {
		super(context);
	}

	public UserTwitterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in the 30 bits a MeasureSpec keeps for the size, since the
		// top two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
