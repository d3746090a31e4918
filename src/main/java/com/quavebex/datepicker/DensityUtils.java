package com.quavebex.datepicker;

import android.content.Context;

public class DensityUtils {

    /** dp times the display density, rounded to whole pixels. */
    public static int dp2px(Context context, float dpValue) {
        return Math.round(dpValue * context.getResources().getDisplayMetrics().density);
    }
}
