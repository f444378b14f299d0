package com.caldara.adapter;

import com.caldara.view.WheelView;

/**
 * Called when a wheel starts scrolling and when it stops.
 */
public interface OnWheelScrollListener {
	/**
	 * @param wheel
	 *            WheelView for scrolling.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * @param wheel
	 *            WheelView for scrolling.
	 */
	void onScrollingFinished(WheelView wheel);
}
