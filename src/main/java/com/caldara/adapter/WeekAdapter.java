package com.caldara.adapter;

import com.caldara.util.Common;
import com.caldara.util.DrawInfo;

/**
 * Wheel adapter for the seven days of the week.
 */
public class WeekAdapter implements WheelAdapter
{
	@Override
	public int getItemsCount()
	{
		return 7;
	}

	@Override
	public String getItem(int index)
	{
		// index is expected in 0..6, matching the seven items.
		return Common.WeekContactRollerValueChangeForSting(index);
	}

	@Override
	public int getMaximumLength()
	{
		// Every item reports the system width as its maximum length.
		return DrawInfo.sys_width;
	}
}
