/*
 * Forwards every horizontal scroll of this view to one linked view through scrollTo. The linked
 * view keeps its own vertical offset.
 */
package com.caldara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动视图，滚动时让关联的视图滚到同样的横向位置(课程表的星期栏和课表格子一起左右滚动)
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	private View mView;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置跟随本视图横向滚动的视图；两个视图可以互相设置，位置相同时不会再次触发
	 */
	public void setScrollView(View view) {
		mView = view;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Comparing first stops two views that are linked to each other from calling back and
		// forth, since the echoed scroll finds this view already at l.
		if (mView != null && mView.getScrollX() != l) {
			mView.scrollTo(l, mView.getScrollY());
		}
	}
}
