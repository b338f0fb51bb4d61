/*
 * Maps numeric distribution channel IDs, read from the manifest meta-data entry named by
 * KEY_CHANNEL, to short channel names. getChannelName chains getChannelId and getChannelNameById.
 * An ID missing from the map yields null; this includes INTERNAL_TESTING and the -1 returned when
 * the package lookup fails.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道工具类
 */

public class ChannelUtil {
    public static final int OFFICAL = 0;
    public static final int BUILD_IN = 999;
    public static final int GOOGLE = 101;
    public static final int BAIDU = 102;
    public static final int ZHUSHOU_360 = 103;
    public static final int YING_YONG_BAO = 104;
    public static final int UC = 105;
    public static final int TAO_BAO_ZHU_SHOU = 106;
    public static final int WAN_DOU_JIA = 107;
    public static final int AN_ZHI = 108;
    public static final int YING_YONG_HUI = 109;
    public static final int JI_FENG = 110;// 机锋

    public static final int XIAO_MI = 201;
    public static final int MEI_ZU = 202;
    public static final int OPPO = 203;
    public static final int LENOVO = 204;
    public static final int HUA_WEI = 205;
    public static final int APP_STORE = 206;

    public static final int GONG_CE = 901;
    public static final int APP_SOLUTION = 902;
    public static final int ONE_PLUS = 903;
    public static final int VIVO = 904;

    /**
     * Declared but not in sChannelMap, so its name lookup returns null.
     */
    public static final int INTERNAL_TESTING = 878968;
    /**
     * Not final, so getChannelId reads whatever key is set at call time.
     */
    public static String KEY_CHANNEL = "AppChannel";
    /**
     * Filled once in the static block and only read afterwards; each ID maps to one name.
     */
    private static final Map<Integer, String> sChannelMap = new HashMap<>();

    static {
        sChannelMap.put(OFFICAL, "offical");
        sChannelMap.put(BUILD_IN, "build_in");
        sChannelMap.put(BAIDU, "baidu");
        sChannelMap.put(ZHUSHOU_360, "360");
        sChannelMap.put(YING_YONG_BAO, "ying_yong_bao");
        sChannelMap.put(UC, "uc");
        sChannelMap.put(TAO_BAO_ZHU_SHOU, "tao_bao_zhu_shou");
        sChannelMap.put(WAN_DOU_JIA, "wan_dou_jia");
        sChannelMap.put(AN_ZHI, "zn_zhi");
        sChannelMap.put(YING_YONG_HUI, "ying_yong_hui");
        sChannelMap.put(JI_FENG, "ji_feng");
        sChannelMap.put(XIAO_MI, "xiao_mi");
        sChannelMap.put(MEI_ZU, "mei_zu");
        sChannelMap.put(OPPO, "oppo");
        sChannelMap.put(LENOVO, "lennovo");
        sChannelMap.put(HUA_WEI, "hua_wei");
        sChannelMap.put(APP_STORE, "app_store");
        sChannelMap.put(GONG_CE, "gong_ce");
        sChannelMap.put(APP_SOLUTION, "app_solution");
        sChannelMap.put(ONE_PLUS, "ont_plus");
        sChannelMap.put(VIVO, "vivo");
        sChannelMap.put(GOOGLE, "google");
    }

    public static String getChannelNameById(int channelId) {
        // Unknown IDs return null, e.g. 300 or -1, while 0 returns "offical".
        return sChannelMap.get(channelId);
    }

    public static int getChannelId(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing key, or no meta-data at all, yields 0, which maps to "offical".
            if (appInfo.metaData == null) {
                return 0;
            }
            // getInt also yields 0 when the stored value is not an integer.
            return appInfo.metaData.getInt(KEY_CHANNEL);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails; -1 has no name in the map.
        return -1;
    }

    /**
     * A null result can mean an unmapped ID or a failed lookup, and the two cases look the same
     * here.
     */
    public static String getChannelName(Context context) {
        return getChannelNameById(getChannelId(context));
    }

}
