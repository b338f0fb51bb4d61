/*
 * Static helpers that read and write per-SIM settings for two slots. Each value is stored under a
 * key prefix followed by the 1-based slot number, so index 0 uses suffix 1. The icon choice is
 * read from Settings.Global and mapped through two parallel drawable arrays. Names live in
 * Settings.System with a generated fallback. Two global on/off flags are stored as 1 or 0 and
 * default to on. Every per-slot method validates the index first and throws for anything but 0 or
 * 1.
 */
package smartisan.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import smartisan.widget.R;

public class MultiSimUtil {
    public static final String KEY_PHONE_AUTO_CALLBACK = "key_phone_auto_callback";
    public static final String KEY_SMS_AUTO_POSTBACK = "key_sms_auto_postback";

    public static final int SIM_1_INDEX = 0;
    public static final int SIM_2_INDEX = 1;

    private static final String SIM_NAME_KEY_PREFIX = "perferred_name_sub";
    private static final String SIM_ICON_INDEX_KEY_PREFIX = "icon_index_sub";

    /**
     * Indexed by the stored icon index, not the slot, so a slot can show the other slot's icon.
     * Kept in the same order as SIM_ICON_IDS.
     */
    private static final int[] SIM_ICON_SELECTOR_IDS = {
            R.drawable.multi_sim_sub_1_selector,
            R.drawable.multi_sim_sub_2_selector,
    };

    private static final int[] SIM_ICON_IDS = {
            R.drawable.sim_1,
            R.drawable.sim_2,
    };

    private MultiSimUtil() {
    }

    private static int getIconIndexForSim(Context context, int index) {
        checkSimIndex(index);
        ContentResolver contentResolver = context.getContentResolver();
        // Without a stored value, a slot uses its own icon: index 1 reads icon_index_sub2 and
        // falls back to 1.
        return Settings.Global.getInt(contentResolver, SIM_ICON_INDEX_KEY_PREFIX + (index + 1), index);
    }

    public static int getSimIconSelectorResource(Context context, int index) {
        int simIconIndex = getIconIndexForSim(context, index);
        return SIM_ICON_SELECTOR_IDS[simIconIndex];
    }

    public static int getSimIconResource(Context context, int index) {
        int simIconIndex = getIconIndexForSim(context, index);
        return SIM_ICON_IDS[simIconIndex];
    }

    public static boolean setSimName(Context context, int index, String name) {
        checkSimIndex(index);
        ContentResolver contentResolver = context.getContentResolver();
        return Settings.System.putString(contentResolver, SIM_NAME_KEY_PREFIX + (index + 1), name);
    }

    public static String getSimName(Context context, int index) {
        checkSimIndex(index);
        ContentResolver contentResolver = context.getContentResolver();
        String name = Settings.System.getString(contentResolver, SIM_NAME_KEY_PREFIX + (index + 1));
        // A null or empty stored name becomes the localized default name plus a space and the
        // 1-based slot number, so index 1 yields the default name followed by " 2".
        if (TextUtils.isEmpty(name)) {
            name = context.getString(R.string.default_sim_name) + " " + (index + 1);
        }
        return name;
    }

    public static boolean isPhoneAutoCallback(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // A missing setting counts as enabled, and any stored value other than 1 counts as
        // disabled.
        return Settings.Global.getInt(contentResolver, KEY_PHONE_AUTO_CALLBACK, 1) == 1;
    }

    public static boolean setPhoneAutoCallback(Context context, boolean autoCallback) {
        ContentResolver contentResolver = context.getContentResolver();
        return Settings.Global.putInt(contentResolver, KEY_PHONE_AUTO_CALLBACK, autoCallback ? 1
                : 0);
    }

    public static boolean isSmsAutoPostback(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        return Settings.Global.getInt(contentResolver, KEY_SMS_AUTO_POSTBACK, 1) == 1;
    }

    public static boolean setSmsAutoPostback(Context context, boolean autoPostback) {
        ContentResolver contentResolver = context.getContentResolver();
        return Settings.Global.putInt(contentResolver, KEY_SMS_AUTO_POSTBACK, autoPostback ? 1 : 0);
    }

    /**
     * Returns true or throws IllegalArgumentException. Callers ignore the result and rely only on
     * the throw.
     */
    private static boolean checkSimIndex(int index) {
        if (index == SIM_1_INDEX || index == SIM_2_INDEX) {
            return true;
        }
        throw new IllegalArgumentException("invalid sim index:" + index);
    }
}
