// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.common;

import android.os.Build;

public class CommonUtil {
    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static boolean isClassEquals(Class<?> cls, Object o) {
        return o != null && o.getClass() == cls;
    }

    public static String dumpDeviceRomInfo() {
        return "Brand: " + Build.BRAND + "\nModel: " + Build.MODEL + "\nManufacturer: " + Build.MANUFACTURER
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\nFingerprint: " + Build.FINGERPRINT;
    }
}
