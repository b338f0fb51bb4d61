/*
 * Triggers device vibration. On Android O and newer, on devices that pass AdaptationUtil's product
 * check, sendEffect looks up a numbered built-in effect by reflection and plays it. On any other
 * device it falls back to a plain 30 ms vibration. The Effect_1_1 constants are the codes in the
 * form sendEffect passes on.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VibratorUtil {

    public static void sendEffect(Context context, int code) {
        // Both conditions must hold for the reflective path; otherwise the else branch runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AdaptationUtil.isSmartisanProduct()) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            try {
                // VibrationEffect.get(int) is looked up reflectively, so a device without that
                // static method throws NoSuchMethodException, which is only printed, and then no
                // vibration happens.
                Class<?> clazz = Class.forName("android.os.VibrationEffect");
                Method method = clazz.getMethod("get", int.class);
                method.setAccessible(true);
                // The method is static, so the target is null. Failures inside it arrive as
                // InvocationTargetException and are also only printed.
                VibrationEffect vibrationEffect = (VibrationEffect) method.invoke(null, new Integer(code));
                // A null effect means the lookup returned nothing, and the device does not
                // vibrate.
                if (vibrationEffect != null) {
                    vibrator.vibrate(vibrationEffect);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            // 0x1e is 30 milliseconds.
            Vibrate(context, 0x1eL);
        }
    }

    public static void Vibrate(Context context, long vibrationTime) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrationTime);
    }

    /**
     * The repeat index 1 replays the pattern from pattern[1] until cancelled, while -1 plays it
     * once.
     */
    public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, isRepeat ? 1 : -1);
    }

    private static final String TRIDENT = "trident";

    /**
     * Consecutive effect codes from 0 to 43 in the int form that sendEffect expects.
     */
    public final class Effect_1_1 {
        public static final int CLICK = 0;
        public static final int DOUBLE_CLICK = 1;
        public static final int HOMEPRESS_KEY = 2;
        public static final int HOMERELEASE_KEY = 3;
        public static final int RECEN_KEY = 4;
        public static final int BACK_KEY = 5;
        public static final int FORCE_TOUCH = 6;
        public static final int TIME_PICKER = 7;
        public static final int REMOVE_APP = 8;
        public static final int REMOVE_BADGE = 9;
        public static final int UNLOCK_PASS = 10;
        public static final int UNLOCK_NO_PASS = 11;
        public static final int VIBRATION_STATUS = 12;
        public static final int PIN_APP = 13;
        public static final int EDITING_MODE = 14;
        public static final int FINISH = 15;
        public static final int REORDER = 16;
        public static final int KEYBOARD_INPUT = 17;
        public static final int KEYBOARD_DELETE = 18;
        public static final int RECORDING = 19;
        public static final int SWITCH = 20;
        public static final int CALENDER_ALARM = 21;
        public static final int DRAGGING = 22;
        public static final int BIG_BANG = 23;
        public static final int DJING = 24;
        public static final int SHUTTER = 25;
        public static final int CALL = 26;
        public static final int RINGTONG_1 = 27;
        public static final int RINGTONG_2 = 28;
        public static final int RINGTONG_3 = 29;
        public static final int RINGTONG_4 = 30;
        public static final int RINGTONG_5 = 31;
        public static final int RINGTONG_6 = 32;
        public static final int RINGTONG_7 = 33;
        public static final int RINGTONG_8 = 34;
        public static final int RINGTONG_9 = 35;
        public static final int RINGTONG_10 = 36;
        public static final int RINGTONG_11 = 37;
        public static final int RINGTONG_12 = 38;
        public static final int RINGTONG_13 = 39;
        public static final int RINGTONG_14 = 40;
        public static final int RINGTONG_15 = 41;
        public static final int RINGTONG_16 = 42;
        public static final int TICK = 43;

    }
}
