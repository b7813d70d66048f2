package com.autonavi.user.widget;

/**
 * Told when the current item of a TimePickerWidgetView changes. Values are item indexes.
 */
public interface TimePickerChangedListener {

    void onChanged(TimePickerWidgetView wheel, int oldValue, int newValue);
}
