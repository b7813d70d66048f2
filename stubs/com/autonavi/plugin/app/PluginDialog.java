// Stand-in for the host app's base of plug-in dialogs: a Dialog owned by its activity, with a layout hook.
package com.autonavi.plugin.app;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class PluginDialog extends Dialog {
    private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
            onLayout(l != oldL || t != oldT || r != oldR || b != oldB, l, t, r, b);
        }
    };

    public PluginDialog(Activity activity) {
        this(activity, 0);
    }

    public PluginDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        setOwnerActivity(activity);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View decor = getWindow().getDecorView();
        decor.removeOnLayoutChangeListener(layoutListener);
        decor.addOnLayoutChangeListener(layoutListener);
    }

    /** Called on each layout of the dialog's window. */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
