/*
 * Wraps Activity.overridePendingTransition with fixed pairs of enter and exit animation resources,
 * so screens share one set of transitions. Each helper must run right after startActivity or
 * finish on the same activity for its pair to replace the default transition.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.app.Activity;

import com.draberen.smarthome.libcommonutil.R;

/**
 * activity switch animation
 */

public class ActivitySwitchUtil {

    // slid in from right
    public static void enterSub(Activity activity) {
        startOverridePendingTransition(activity, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    // slid in from left
    public static void exitSub(Activity activity) {
        startOverridePendingTransition(activity, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    public static void enterModule(Activity activity) {
        startOverridePendingTransition(activity, R.anim.pop_up_in, R.anim.fake_anim);
    }

    public static void exitModule(Activity activity) {
        startOverridePendingTransition(activity, R.anim.fake_anim, R.anim.slide_down_out);
    }

    public static void enterStation(Activity activity) {
        startOverridePendingTransition(activity, R.anim.fake_anim, R.anim.slide_out_to_left);
    }

    /**
     * The first resource animates the incoming screen and the second animates the outgoing one.
     */
    public static void startOverridePendingTransition(Activity activity, int enterAnimationResId,
                                                      int exitAnimationResId) {
        activity.overridePendingTransition(enterAnimationResId, exitAnimationResId);
    }

    public static void withoutAnim(Activity activity) {
        // Passing 0 for both resources asks for no animation instead of the system default.
        activity.overridePendingTransition(0, 0);
    }
}
