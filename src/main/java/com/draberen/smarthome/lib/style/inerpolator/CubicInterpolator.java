/*
 * Provides one shared ease-out curve whose output rises quickly and flattens as t nears 1.
 */
package com.draberen.smarthome.lib.style.inerpolator;

import android.view.animation.Interpolator;

/**
 * Cubic easing curves.
 */
public class CubicInterpolator implements Interpolator {

    /** Fast start, slow end: 1 - (1 - t)^3. */
    public static final CubicInterpolator OUT = new CubicInterpolator();

    private CubicInterpolator() {
    }

    @Override
    public float getInterpolation(float t) {
        // For t = 0.5: r = 0.5, r^3 = 0.125, result 0.875.
        float r = 1f - t;
        return 1f - r * r * r;
    }
}
