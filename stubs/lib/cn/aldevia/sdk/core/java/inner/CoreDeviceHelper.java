// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.java.inner;

public class CoreDeviceHelper {
    /** One key per device: product id and MAC address (upper case). */
    public static String generateDeviceTag(String macAddress, String productId) {
        return (productId == null ? "" : productId) + "_" + (macAddress == null ? "" : macAddress.toUpperCase());
    }
}
