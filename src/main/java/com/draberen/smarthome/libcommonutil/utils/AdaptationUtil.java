/*
 * Reads system build properties through reflection and derives device labels from them, such as an
 * upper-cased model or manufacturer, plus a check of a model against a fixed device list. Every
 * property read goes through getProp, which yields null instead of throwing when the lookup fails,
 * so each caller supplies its own fallback.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class AdaptationUtil {
    public static final String PROP_RO_PRODUCT_BRAND = "ro.product.brand";
    public static final String PROP_RO_PROJECT_MODEL = "ro.product.model";
    public static final String PROP_RO_PRODUCT_MANUFACTURER = "ro.product.manufacturer";
    public static final String PROP_RO_BUILD_PRODUCT = "ro.build.product";
    public static final String SM_N9100 = "SM-N9100";
    public static final String SM_GALAXY_C7 = "SM-C7000";

    public static final List<String> DEVICE_LIST = Arrays.asList(SM_GALAXY_C7, SM_N9100);

    public static final String SMARTISAN_TAG = "smartisan";
    public static final String SETTING_PKG = "com.android.settings";

    /**
     * Matches without regard to case: "sm-n9100" is upper-cased to "SM-N9100" and returns true,
     * while null or empty input returns false.
     */
    public static boolean needReconnectWifi(String deviceModel) {
        if (TextUtils.isEmpty(deviceModel)) {
            return false;
        }

        boolean result = false;
        deviceModel = deviceModel.toUpperCase();
        for (String item : DEVICE_LIST) {
            if (TextUtils.equals(item.toUpperCase(), deviceModel)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static String getProductModule() {
        String model = getProp(PROP_RO_PROJECT_MODEL);
        return model == null ? "" : model.toUpperCase();
    }

    public static String getSystemInfo() {
        return String.format("SDK: %s; RELEASE: %s", Build.VERSION.SDK_INT, Build.VERSION.RELEASE);
    }

    public static String getProductInfo() {
        String rst = getProp(PROP_RO_PRODUCT_MANUFACTURER);
        LogUtil.d("ro.product.manufacturer= [" + rst + "]");
        // A null manufacturer falls back to the model; if the model is also null, the result is an
        // empty string.
        if (rst == null) {
            rst = getProp(PROP_RO_PROJECT_MODEL);
        }
        return (rst == null ? "" : rst).toUpperCase();
    }

    public static String getBrandInfo() {
        return getProp(PROP_RO_PRODUCT_BRAND);
    }

    public static String getBuildProduct() {
        return getProp(PROP_RO_BUILD_PRODUCT);
    }

    public static String getProp(String propName) {
        String property = null;
        try {
            // SystemProperties is a hidden class, so it is reached by reflection; any failure,
            // including a missing class, is swallowed and leaves the result null.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            property = (String) method.invoke(clazz, propName, null);
        } catch (Exception e) {
        }
        return property;
    }

    public static boolean isSmartisanProduct() {
        // Calling equalsIgnoreCase on the constant keeps a null brand from throwing.
        return SMARTISAN_TAG.equalsIgnoreCase(getBrandInfo());
    }
}
