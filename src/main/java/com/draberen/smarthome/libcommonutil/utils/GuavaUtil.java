/*
 * A null check that returns its argument, so it can be used inline.
 */
package com.draberen.smarthome.libcommonutil.utils;

public class GuavaUtil {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }
}
