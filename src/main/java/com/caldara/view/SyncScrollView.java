/*
 * Forwards every vertical scroll of this view to one linked view through scrollTo. The linked view
 * keeps its own horizontal offset.
 */
package com.caldara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 纵向滚动视图，滚动时让关联的视图滚到同样的纵向位置(课程表的时间栏和课表格子一起上下滚动)
 */
public class SyncScrollView extends ScrollView {
	private View mView;

	public SyncScrollView(Context context) {
		super(context);
	}

	public SyncScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置跟随本视图纵向滚动的视图；两个视图可以互相设置，位置相同时不会再次触发
	 */
	public void setScrollView(View view) {
		mView = view;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The check ends the back-and-forth when two views are linked both ways, because the
		// echoed scroll finds this view already at t.
		if (mView != null && mView.getScrollY() != t) {
			mView.scrollTo(mView.getScrollX(), t);
		}
	}
}
