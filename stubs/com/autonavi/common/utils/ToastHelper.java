// Stand-in for the host app's toast helper: shows the toast on the main looper, from any thread.
package com.autonavi.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.autonavi.common.CC;

public class ToastHelper {

    public static void showToast(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CC.getApplication(), text, duration).show();
            }
        });
    }
}
