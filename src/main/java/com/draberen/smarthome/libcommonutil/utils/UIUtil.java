/*
 * Converts dp and sp sizes to whole pixels with the display's metrics.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.content.Context;
import android.util.TypedValue;

public class UIUtil {

    public static int dp2px(Context context, int dp) {
        // Math.round gives the nearest pixel instead of truncating. For example, 1 dp at density
        // 2.625 gives 3.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int sp2px(Context context, float sp) {
        // The sp value also scales with the user's font size setting, not only with density.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }
}
