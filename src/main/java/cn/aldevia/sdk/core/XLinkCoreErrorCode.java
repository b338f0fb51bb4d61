/*
 * Lists the core SDK error codes. Each constant carries an int value equal to its position in the
 * list, and fromValue maps such an int back to its constant through a cache filled when the enum
 * loads.
 */
package cn.aldevia.sdk.core;

import java.util.HashMap;
import java.util.Map;

public enum XLinkCoreErrorCode {
    ERROR_NONE,
    ERROR_API_INVALID_PARAMS,
    ERROR_API_UNKNOWN,
    ERROR_MQTT_CLIENT_DISCONNECTED,
    ERROR_MQTT_CLIENT_INNER_ERROR,
    ERROR_MQTT_CLIENT_INIT_ERROR,
    ERROR_MQTT_CLIENT_NOT_CONNECTED_BROKER,
    ERROR_MQTT_CLIENT_NOT_INITIALIZED,
    ERROR_MQTT_CLIENT_INVALID_PARAMS,
    ERROR_LOCAL_PARSE_DEVICE_INFO_ERROR,
    ERROR_LOCAL_GET_DEVICE_INFO_FAIL,
    ERROR_LOCAL_DEVICE_NOT_BOUND,
    ERROR_LOCAL_DEVICE_NOT_SET,
    ERROR_LOCAL_PAIRING_INVALID_PARAM,
    ERROR_LOCAL_PAIRING_HANDSHAKE_FAIL,
    ERROR_LOCAL_PAIRING_FAIL,
    ERROR_LOCAL_PAIRING_LIMIT_REACHED,
    ERROR_LOCAL_UNPAIRING_FAIL,
    ERROR_LOCAL_OPEN_SESSION_FAIL,
    ERROR_LOCAL_CLOSE_SESSION_FAIL,
    ERROR_LOCAL_OPEN_SESSION_INVALID_PARAM,
    ERROR_LOCAL_SESSION_DECRYPT_FAIL,
    ERROR_LOCAL_SESSION_ENCRYPT_FAIL,
    ERROR_LOCAL_SESSION_INVALID_EMPTY,
    ERROR_LOCAL_SCAN_DEVICE_EMPTY_PID,
    ERROR_LOCAL_GET_DATA_POINT_FAIL,
    ERROR_LOCAL_SET_DATA_POINT_FAIL,
    ERROR_LOCAL_GET_TICKET_FAIL,
    ERROR_LOCAL_CONNECTION_LOST,
    ERROR_CLOUD_DEVICE_OPEN_SESSION_FAIL,
    ERROR_CLOUD_DEVICE_CLOSE_SESSION_FAIL,
    ERROR_CLOUD_DISCONNECT_CLOUD_FAIL,
    ERROR_CLOUD_CONNECT_CLOUD_FAIL,
    ERROR_CLOUD_SUBSCRIBE_DEVICE_FAIL,
    ERROR_CLOUD_GET_DATA_POINT_FAIL,
    ERROR_CLOUD_SET_DATA_POINT_FAIL,
    ERROR_CLOUD_GET_TICKET_FAIL,
    ERROR_AUTH_CODE_NOT_PROVIDED,
    ERROR_DEVICE_NOT_CONNECTED_LOCAL,
    ERROR_DEVICE_NOT_CONNECTED_CLOUD;
    
    /**
     * Filled once by the static block, which runs after every constant is built; keys are the int
     * values.
     */
    private static final Map<Integer, XLinkCoreErrorCode> sEnumCacheMap = new HashMap();
    private int value;

    static {
        for (XLinkCoreErrorCode e : values()) {
            sEnumCacheMap.put(Integer.valueOf(e.value), e);
        }
    }

    /**
     * Each constant takes the next counter value in declaration order, so ERROR_NONE is 0,
     * ERROR_API_INVALID_PARAMS is 1 and ERROR_DEVICE_NOT_CONNECTED_CLOUD is 39; inserting or
     * reordering constants shifts every value after the change.
     */
    private XLinkCoreErrorCode() {
        this.value = OrdinalCounter.next();
    }

    private XLinkCoreErrorCode(int v) {
        this.value = v;
    }

    /**
     * Returns null for an int with no constant, such as -1 or 40.
     */
    public static XLinkCoreErrorCode fromValue(int value) {
        return sEnumCacheMap.get(Integer.valueOf(value));
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Kept in a nested class because an enum constructor may not read the enum's own non-constant
     * static fields; the counter starts at 0 when this class is first used.
     */
    private static final class OrdinalCounter {
        static int counter = 0;

        static int next() {
            int i = counter;
            counter = i + 1;
            return i;
        }
    }
}
