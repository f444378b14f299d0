/*
 * Supplies a wheel picker with 30 entries labelled "1" to "30", one above each zero-based index.
 */
package com.caldara.adapter;

public class CurWeekAdapter implements WheelAdapter {

    public CurWeekAdapter() {
    }


    @Override
    public int getItemsCount() {
        return 30;
    }

    @Override
    public String getItem(int index) {
        return String.valueOf(index+1);
    }


    @Override
    public int getMaximumLength() {
        return 20;
    }
}
