/*
 * Installs its own page-change listener when a callback is set and turns the pager's events into
 * two calls: the new index when a page is selected, and the swipe direction on every scroll step
 * that is off a page boundary. The constructors register nothing, so no call reaches the callback
 * until setChangeViewCallback has run. A null callback is accepted, and the listener then drops
 * every event.
 */
package com.caldara.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that reports the page it settles on and which way a swipe is moving through a
 * ChangeViewCallback.
 */
public class MyViewPager extends ViewPager {

	public interface ChangeViewCallback {
		/**
		 * A swipe is moving towards the page on the left (isleft) or on the right (isright).
		 */
		public void changeView(boolean isleft, boolean isright);

		/**
		 * The page at this index is now the current one.
		 */
		public void getCurrentPageIndex(int index);
	}

	private ChangeViewCallback changeViewCallback;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChangeViewCallback(ChangeViewCallback callback) {
		changeViewCallback = callback;
		setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (changeViewCallback != null)
					changeViewCallback.getCurrentPageIndex(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// While swiping, position is the page left of the gap being shown: below the current
				// item the left page is coming in, otherwise the right one.
				if (changeViewCallback != null && positionOffsetPixels != 0) {
					// Example: with item 3 current, dragging right brings page 2 in, position is 2
					// and isleft is true; dragging left gives position 3, so isleft is false.
					boolean isleft = position < getCurrentItem();
					changeViewCallback.changeView(isleft, !isleft);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
}
