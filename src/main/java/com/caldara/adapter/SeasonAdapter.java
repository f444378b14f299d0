/*
 * Supplies a wheel control with four fixed entries, read by index from VAR.TERM, and a maximum
 * length of 10.
 */
package com.caldara.adapter;

import com.caldara.util.VAR;

/**
 * @TODO 学期滚动控件的适配器
 * @FILE NAME SeasonAdapter.java
 */
public class SeasonAdapter implements WheelAdapter {

	@Override
	public int getItemsCount() {
		return 4;
	}

	@Override
	public String getItem(int index) {
		return VAR.TERM[index];
	}

	@Override
	public int getMaximumLength() {
		return 10;
	}
}
