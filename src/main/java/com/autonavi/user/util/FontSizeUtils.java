package com.autonavi.user.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Shrinks text on narrow screens so that a fixed-width button keeps its label on one line.
 */
public class FontSizeUtils {

    /** Screens at least this wide (in dp) keep the text size of the layout. */
    private static final float BASE_WIDTH_DP = 360f;

    public static void scaleFontSize(Context context, TextView view) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float widthDp = dm.widthPixels / dm.density;
        if (widthDp < BASE_WIDTH_DP) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * widthDp / BASE_WIDTH_DP);
        }
    }
}
