/*
 * A TextView that works as a one-line number wheel: the adapter supplies the item text,
 * mCurrentItem indexes it, and the label is appended. Touch handling turns vertical drags into
 * step counts and taps into single steps. Both go through setCurrentItem, which rejects or wraps
 * out-of-range indexes and notifies listeners only when the index really changes. setCurrentItem
 * and updateText do nothing until an adapter has been set.
 */
package com.autonavi.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-line wheel: shows the current item and its label. Dragging up or tapping the lower half
 * moves to the next item, dragging down or tapping the upper half to the previous one. A cyclic
 * wheel wraps around at both ends.
 */
public class TimePickerWidgetView extends TextView {

    private NumericTimePickerAdapter mAdapter;
    private boolean mCyclic;
    private String mLabel;
    /**
     * This is an index into the adapter's items, not the number shown: with an adapter of 1..12,
     * index 0 shows 1.
     */
    private int mCurrentItem;
    private final List<TimePickerChangedListener> mChangingListeners = new ArrayList<TimePickerChangedListener>();

    /**
     * Y of the last point used up by a drag step; movement shorter than one step stays pending
     * relative to this value.
     */
    private float mLastY;
    /**
     * Set once a move has produced a step, so the following ACTION_UP is not treated as a tap.
     */
    private boolean mDragged;

    public TimePickerWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setAdapter(NumericTimePickerAdapter adapter) {
        mAdapter = adapter;
        // A shorter list keeps the item on its last entry.
        if (mCurrentItem >= adapter.getItemsCount()) {
            // For example, item 30 becomes 29 when the new adapter has only 30 items, such as
            // 1..30.
            mCurrentItem = adapter.getItemsCount() - 1;
        }
        updateText();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public void setLabel(String label) {
        mLabel = label;
        updateText();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        int count = mAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            // The wrap also works for negative indexes: with 12 items, -1 becomes ((-1 % 12) + 12)
            // % 12 = 11, and 12 becomes 0.
            index = ((index % count) + count) % count;
        }
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            updateText();
            // The loop runs over a copy, so a listener may add listeners during the callback
            // without a ConcurrentModificationException.
            for (TimePickerChangedListener listener : new ArrayList<TimePickerChangedListener>(mChangingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(TimePickerChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private void updateText() {
        if (mAdapter == null) {
            return;
        }
        setText(mLabel == null ? mAdapter.getItem(mCurrentItem) : mAdapter.getItem(mCurrentItem) + mLabel);
    }

    /**
     * Down, move and up are consumed here, so the TextView's own click handling runs only through
     * the explicit performClick on a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One step per line height of drag.
        float step = getLineHeight() > 0 ? getLineHeight() : 1;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float delta = mLastY - event.getY();
                // The cast truncates toward zero, so a drag of 2.5 lines up gives 2 steps forward
                // and -2.5 gives -2. mLastY moves by exactly the steps used, which keeps the half
                // line for the next move.
                int steps = (int) (delta / step);
                if (steps != 0) {
                    mDragged = true;
                    mLastY -= steps * step;
                    // Dragging up makes delta positive and moves to higher indexes, and a
                    // non-cyclic wheel ignores a jump past either end.
                    setCurrentItem(mCurrentItem + steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragged) {
                    performClick();
                    // The upper half steps back and the lower half steps forward.
                    setCurrentItem(event.getY() < getHeight() / 2f ? mCurrentItem - 1 : mCurrentItem + 1);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
