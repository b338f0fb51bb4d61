/*
 * Static helpers: two fixed phrase lists, each served up at random by its own getter, plus a
 * case-insensitive lookup from a network name to a stored password.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap.util;

import java.util.Random;

public class BoringUtil {

    /**
     * Ten entries; getWordPleasant picks among them with equal chance.
     */
    public static String[] BEAUTIFUL_ARRAY = {
            "大事完毕",
            "大功毕成",
            "功成名就",
            "功德圆满",
            "旗开得胜",
            "万事大吉",
            "黄袍加身",
            "前途无量",
            "马到成功",
            "欢天喜地 "};

    /**
     * Seven entries, two of them written as Unicode escapes; getWordUnpleasant picks among them.
     */
    public static String[] UNPLEASANT_ARRAY = {
            "徒劳无功",
            "功败垂成",
            "功亏一篑",
            "前功尽弃",
            "草创未就",
            "\u5d34\u6ce5\u4e86",
            "\u8936\u5b50\u4e86"
    };

    public static String getWordPleasant(){
        Random random = new Random();
        // nextInt(length) gives 0 to length-1, so the index is always in range; a fresh Random is
        // built on every call.
        int index = random.nextInt(BEAUTIFUL_ARRAY.length);
        return BEAUTIFUL_ARRAY[index];
    }

    public static String getWordUnpleasant(){
        Random random = new Random();
        int index = random.nextInt(UNPLEASANT_ARRAY.length);
        return UNPLEASANT_ARRAY[index];
    }

    /**
     * Returns the password for a recognised network name, matched without regard to case, or an
     * empty string when none match; a null ssid throws NullPointerException at the first
     * comparison.
     */
    public static String getPwdSSID(String ssid){
        String pwd = "";
        if (ssid.equalsIgnoreCase("Smartisan-Guest") || ssid.equalsIgnoreCase("Smartisan-Guest_2.4G")){
            pwd = "WIFI_PASSWORD_PLACEHOLDER";
        } else if (ssid.equalsIgnoreCase("LEDE")){
            pwd = "WIFI_PASSWORD_PLACEHOLDER";
        } else if (ssid.equalsIgnoreCase("ZYOC_WIFI")){
            pwd = "WIFI_PASSWORD_PLACEHOLDER";
        } else if (ssid.equalsIgnoreCase("NETGEAR46")){
            pwd = "WIFI_PASSWORD_PLACEHOLDER";
        } else if (ssid.equalsIgnoreCase("AirPurifier")){
            pwd = "WIFI_PASSWORD_PLACEHOLDER";
        } else if (ssid.equalsIgnoreCase("Xiaomi_0005")){
            pwd = "WIFI_PASSWORD_PLACEHOLDER";
        } else if (ssid.equalsIgnoreCase("wltri")){
            pwd = "WIFI_PASSWORD_PLACEHOLDER";
        }else if (ssid.equalsIgnoreCase("TP-LINK_F36E")){
            pwd = "WIFI_PASSWORD_PLACEHOLDER";
        } else if (ssid.equalsIgnoreCase("ClientOffice3")){
            pwd = "WIFI_PASSWORD_PLACEHOLDER";
        } else if (ssid.equalsIgnoreCase("wltestap")){
            pwd = "WIFI_PASSWORD_PLACEHOLDER";
        }
        return pwd;
    }
}
