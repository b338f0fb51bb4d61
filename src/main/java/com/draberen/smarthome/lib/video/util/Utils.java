package com.draberen.smarthome.lib.video.util;

public class Utils {

    /**
     * Limits x to [min, max].
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        return x < min ? min : x;
    }
}
