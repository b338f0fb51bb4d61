/*
 * Static helpers that store per-SIM display settings and two on/off flags in the Android settings
 * provider. Valid SIM indices are 0 and 1, which checkSimIndex enforces and which become key
 * suffixes 1 and 2. Icon choices and both flags live in Settings.Global, while names live in
 * Settings.System. Reads fall back to defaults when a key is unset, so no setup call is needed
 * first.
 */
package mitara.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import mitara.widget.R;

public class MultiSimUtil {
    public static final int SIM_1_INDEX = 0;
    public static final int SIM_2_INDEX = 1;

    /**
     * Settings.Global keys for boolean flags stored as 1 or 0.
     */
    public static final String KEY_PHONE_AUTO_CALLBACK = "key_phone_auto_callback";
    public static final String KEY_SMS_AUTO_POSTBACK = "key_sms_auto_postback";

    // sim icon resources
    private static final int[] SIM_ICON_SELECTOR_IDS = {
            R.drawable.multi_sim_sub_1_selector, R.drawable.multi_sim_sub_2_selector
    };

    /**
     * Indexed by the stored icon index rather than directly by SIM index.
     */
    private static final int[] SIM_ICON_IDS = {
            R.drawable.sim_1, R.drawable.sim_2
    };

    // keys map
    private static final String SIM_ICON_INDEX_KEY_PREFIX = "icon_index_sub";
    /**
     * Key prefix used as spelled; the stored keys are this prefix plus 1 or 2.
     */
    private static final String SIM_NAME_KEY_PREFIX = "perferred_name_sub";

    private MultiSimUtil(){}

    /**
     * The key is the prefix plus the SIM number, so simIndex 1 reads "icon_index_sub2". An unset
     * key defaults to the SIM's own index, so SIM 2 shows the second icon. Callers use the stored
     * value as an array index without checking it, so it must be 0 or 1.
     */
    private static int getIconIndexForSim(Context context, int simIndex) {
        checkSimIndex(simIndex);
        return Settings.Global.getInt(context.getContentResolver(),
                SIM_ICON_INDEX_KEY_PREFIX + (simIndex + 1), simIndex);
    }

    public static int getSimIconSelectorResource(Context context, int simIndex) {
        int index = getIconIndexForSim(context, simIndex);
        return SIM_ICON_SELECTOR_IDS[index];
    }

    public static int getSimIconResource(Context context, int simIndex) {
        int index = getIconIndexForSim(context, simIndex);
        return SIM_ICON_IDS[index];
    }

    /**
     * Writes to Settings.System and returns whether the provider accepted the value.
     */
    public static boolean setSimName(Context context, int simIndex, String name) {
        checkSimIndex(simIndex);
        return Settings.System.putString(context.getContentResolver(),
                SIM_NAME_KEY_PREFIX + (simIndex + 1), name);
    }

    public static String getSimName(Context context, int simIndex) {
        checkSimIndex(simIndex);
        String name = Settings.System.getString(context.getContentResolver(),
                SIM_NAME_KEY_PREFIX + (simIndex + 1));

        // An unset or empty name becomes the default label plus the SIM number, so simIndex 1
        // gives the default name followed by " 2".
        if (TextUtils.isEmpty(name)) {
            name = context.getString(R.string.default_sim_name) + " " + (simIndex + 1);
        }
        return name;
    }

    /**
     * An unset key counts as on, because the default 1 makes this return true.
     */
    public static boolean isPhoneAutoCallback(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                KEY_PHONE_AUTO_CALLBACK, 1) == 1;
    }

    /**
     * Stored as 1 or 0 to match the == 1 test in isPhoneAutoCallback.
     */
    public static boolean setPhoneAutoCallback(Context context, boolean autoCallback) {
        return Settings.Global.putInt(context.getContentResolver(),
                KEY_PHONE_AUTO_CALLBACK, autoCallback ? 1 : 0);
    }

    /**
     * An unset key counts as on, the same as for the callback flag.
     */
    public static boolean isSmsAutoPostback(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                KEY_SMS_AUTO_POSTBACK, 1) == 1;
    }

    public static boolean setSmsAutoPostback(Context context, boolean autoPostback) {
        return Settings.Global.putInt(context.getContentResolver(),
                KEY_SMS_AUTO_POSTBACK, autoPostback ? 1 : 0);
    }

    /**
     * Returns true or throws IllegalArgumentException; it never returns false, so callers ignore
     * the result.
     */
    private static boolean checkSimIndex(int simIndex) {
        if (simIndex == SIM_1_INDEX || simIndex == SIM_2_INDEX) {
            return true;
        } else {
            throw new IllegalArgumentException("invalid sim index:" + simIndex);
        }
    }
}
