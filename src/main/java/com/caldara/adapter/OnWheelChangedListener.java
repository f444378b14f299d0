package com.caldara.adapter;

import com.caldara.view.WheelView;

/**
 * Called when a wheel's current value changes from oldValue to newValue.
 */
public interface OnWheelChangedListener {
	/**
	 * @param wheel
	 *            WheelView whose value changed.
	 * @param oldValue
	 *            OldValue
	 * @param newValue
	 *            NewValue
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
