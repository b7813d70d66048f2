// Stand-in for the host app's dialog page: a page shown over the one below, on a dimmed layer.
package com.autonavi.map.fragmentcontainer;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DialogFragment extends NodeFragment implements View.OnTouchListener {

    /**
     * Returns what the host shows: a full-screen layer holding the page's view as child 0
     * (centred, in FrameLayout.LayoutParams). Touches on the layer go to onTouch.
     */
    protected View performCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        FrameLayout layer = new FrameLayout(inflater.getContext());
        layer.setBackgroundColor(0x80000000);
        layer.setOnTouchListener(this);
        layer.addView(getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layer;
    }

    /** Touches outside the page's view are used up here. */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
