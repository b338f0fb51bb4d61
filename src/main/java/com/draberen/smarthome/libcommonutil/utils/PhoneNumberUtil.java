package com.draberen.smarthome.libcommonutil.utils;

public class PhoneNumberUtil {

    /** A mainland mobile number: 11 digits starting 13..19, without country code. */
    public static boolean isMobileNO(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }
}
