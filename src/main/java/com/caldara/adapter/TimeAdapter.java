/*
 * Supplies a wheel with 288 (24*12) time labels from Common.numToTime and reports a maximum length
 * of 15.
 */
package com.caldara.adapter;

import com.caldara.util.Common;

public class TimeAdapter implements WheelAdapter{

	@Override
	public int getItemsCount() {
		return 24*12;
	}

	@Override
	public String getItem(int index) {
		return Common.numToTime(index);
	}

	@Override
	public int getMaximumLength() {
		return "00:00".length() +10;
	}

}
