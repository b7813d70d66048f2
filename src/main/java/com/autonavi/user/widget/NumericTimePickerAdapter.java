package com.autonavi.user.widget;

/**
 * The numbers min..max as items of a TimePickerWidgetView; item 0 is min.
 */
public class NumericTimePickerAdapter {

    private final int mMinValue;
    private final int mMaxValue;

    public NumericTimePickerAdapter(int minValue, int maxValue) {
        mMinValue = minValue;
        mMaxValue = maxValue;
    }

    public int getItemsCount() {
        return mMaxValue - mMinValue + 1;
    }

    public String getItem(int index) {
        return String.valueOf(mMinValue + index);
    }
}
