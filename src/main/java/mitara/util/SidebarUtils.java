package mitara.util;

import android.content.Context;
import android.provider.Settings;

/**
 * State of the sidebar, the mode that shrinks the screen to one corner. A phone without that
 * feature has no such setting, so it never reports the sidebar as showing.
 */
public class SidebarUtils {
    public static final int SIDEBAR_MODE_NONE = 0;
    private static final String KEY_SIDEBAR_SHOWING = "sidebar_showing";

    public static boolean isSidebarShowing(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), KEY_SIDEBAR_SHOWING, 0) == 1;
    }

    public static int getSidebarModeState() {
        return SIDEBAR_MODE_NONE;
    }
}
