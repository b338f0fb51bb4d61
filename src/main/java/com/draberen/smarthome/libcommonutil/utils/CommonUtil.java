/*
 * Small stateless helpers: a phone number check driven by two compiled patterns, a null-safe
 * emptiness test for lists, and conversions between pixels and dips that scale by the display
 * density.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.content.Context;

import java.util.List;
import java.util.regex.Pattern;

public class CommonUtil {
    private static final Pattern CN_MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern INTL_MOBILE = Pattern.compile("\\d{6,15}");

    /**
     * "13800000000" and "+8613800000000" are checked as mainland mobiles; another "+code number"
     * (e.g. "+44 7700900123") must hold 6 to 15 digits in all.
     */
    public static boolean validMobileNumber(String number) {
        if (number == null) return false;
        // Spaces and dashes are removed before matching. For example, "+86 123-4567-8901" becomes
        // "+8612345678901", whose remainder fails because its second digit is 2.
        String s = number.replaceAll("[\\s-]", "");
        if (s.startsWith("+86")) return CN_MOBILE.matcher(s.substring(3)).matches();
        if (s.startsWith("+")) return INTL_MOBILE.matcher(s.substring(1)).matches();
        // A number with no "+" prefix must be a full 11-digit mainland mobile. matches() tests the
        // whole string, so extra digits fail.
        return CN_MOBILE.matcher(s).matches();
    }

    public static boolean listIsEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static float px2dip(Context context, float px) {
        // The result is not rounded. For example, 3 px at density 2 gives 1.5.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, int dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input. For
        // example, 3 dip at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
