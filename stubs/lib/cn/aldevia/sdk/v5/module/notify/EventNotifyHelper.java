// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.module.notify;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/** Reads the JSON payload of a cloud notification. */
public class EventNotifyHelper {
    private static final Gson GSON = new Gson();

    public static class PushMsgNotify {
        public String title;
        public String content;
        public String command;
    }

    public static class DeviceShareNotify {
        public int type;
        public int device_id;
        public String invite_code;

        @Override
        public String toString() {
            return "DeviceShareNotify{type=" + type + ", device_id=" + device_id + ", invite_code=" + invite_code + "}";
        }
    }

    public static PushMsgNotify parsePushMsgNotify(byte[] payload) {
        return GSON.fromJson(new String(payload, StandardCharsets.UTF_8), PushMsgNotify.class);
    }

    public static DeviceShareNotify parseDeviceShareNotify(byte[] payload) {
        return GSON.fromJson(new String(payload, StandardCharsets.UTF_8), DeviceShareNotify.class);
    }
}
