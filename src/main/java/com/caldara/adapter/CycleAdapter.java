/*
 * Supplies a wheel picker with 20 week labels, "第1周" to "第20周", from zero-based indexes 0 to 19.
 */
package com.caldara.adapter;

public class CycleAdapter implements WheelAdapter {

	public CycleAdapter() {
    }


    @Override
    public int getItemsCount() {
        return 20;
    }

    @Override
    public String getItem(int index) {
    	return "第"+(index+1)+"周";
	}


    @Override
    public int getMaximumLength() {
        return 10;
    }
}
