/*
 * Feeds a wheel picker with one entry per period of the day, counted from the user's course-time
 * settings. Each label is built by Common from its index.
 */
package com.caldara.adapter;

import com.caldara.util.Common;
import com.caldara.util.UserInfoManager;

public class PeriodAdapter implements WheelAdapter{

	@Override
	public int getItemsCount() {
		return UserInfoManager.getMyCourseTime().getMax_one_day();
	}

	@Override
	public String getItem(int index) {
		return Common.PeriodContactRollerValueChangeForSting(index);
	}

	@Override
	public int getMaximumLength() {
		// A fixed width of 10 is reported to the wheel, whatever the labels are.
		return 10;
	}

}
