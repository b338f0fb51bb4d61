// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.common;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String bytesToIp(byte[] ip) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ip.length; i++) sb.append(i == 0 ? "" : ".").append(ip[i] & 0xff);
        return sb.toString();
    }
}
