/*
 * Turns a device event delivered by intent into readable text and shows it through the base
 * activity's setMessage. The event id is a bit mask: each flag constant marks one condition, and
 * its label sits at the same bit index in EVENT_ARRAY. bindView and onNewIntent both read the id
 * and the device MAC from an intent. getMessage looks up the device and formats the text, and
 * convertToString expands the mask into labels.
 */
package com.draberen.smarthome.app.airpurifier.receiver;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.util.EventReceiverBaseActivity;

public class AirPurifierEventReceiverActivity extends EventReceiverBaseActivity {
    /**
     * Bit i of the event id maps to EVENT_ARRAY[i], so keep the constants and the array in the
     * same order when adding an event.
     */
    public static final int FILTER_BOTTOM_EXHAUSTED = 1 << 0;//滤芯寿命耗尽-下
    public static final int FILTER_TOP_EXHAUSTED = 1 << 1;//滤芯寿命耗尽-上
    public static final int DEVICE_DUMP = 1 << 2;//倾倒
    public static final int DEVICE_OPEN_COVER = 1 << 3;//开盖
    public static final int NOT_READ_RFID_LOWER = 1<< 4;//读不到滤芯RFID故障-下
    public static final int FAULT_KEY_BROAD = 1 << 5;//键板通信故障
    public static final int FAULT_MOTOR = 1 << 6;//电机控制板通信故障
    public static final int FAULT_SENSOR_PM25 = 1 << 7;//PM2.5通信故障
    public static final int FAULT_RFID_UPPER = 1 << 8;//RFID控制板通信故障-上
    public static final int FAULT_RFID_LOWER = 1 << 9;//RFID控制板通信故障-下
    public static final int WARNING_WIFI = 1 << 10;//WIFI模块警告
    public static final int FAULT_SENSOR_TEMPERATURE_AND_HUMIDITY = 1 << 11;//温湿度传感器故障
    public static final int FAULT_G_SENSOR = 1 << 12;//G-Sensor 通信故障警告
    public static final int FAULT_SENSOR_BRIGHTNESS = 1 << 13;//光传感器通信故障警告

    public static final int FILTER_BOTTOM_SOON_DUE = 1 << 14;//下滤芯寿命快到期
    public static final int FILTER_TOP_SOON_DUE = 1 << 15;//上滤芯寿命快到期

    /**
     * Sixteen labels, each indexed by the bit number of its matching flag.
     */
    public static String[] EVENT_ARRAY = {"滤芯寿命耗尽-下", "滤芯寿命耗尽-上", "倾倒", "开盖",
            "读不到滤芯RFID故障-下", "键板通信故障", "电机控制板通信故障",
            "PM2.5通讯故障",
            "RFID控制板通信故障上", "RFID控制板通信故障下", "WIFI模块通信警告",
            "温湿度传感器故障",
            "G-Sensor 通信故障警告", "光传感器通信故障警告", "下滤芯寿命快到期", "上滤芯寿命快到期"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindView() {
        // A missing id extra gives -1, which has all bits set, so every one of the sixteen labels
        // is listed.
        int eventId = getIntent().getIntExtra("device_event_id", -1);
        String mac = getIntent().getStringExtra("event_device_mac");
        String message = getMessage(mac, eventId);
        setMessage(message);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The passed intent is read directly, because getIntent() still returns the intent the
        // activity was started with.
        super.onNewIntent(intent);
        int eventId = intent.getIntExtra("device_event_id", -1);
        String mac = intent.getStringExtra("event_device_mac");
        String message = getMessage(mac, eventId);
        setMessage(message);
    }

    private String getMessage(String mac, int eventId) {
        // An unknown MAC yields no device, and the fallback text with the raw MAC and id is shown
        // instead.
        ChxDevice device = ChxDeviceManager.getInstance().getDevice(mac);
        if (device != null) {
            StringBuilder sb = new StringBuilder();
            String deviceName = device.getDeviceName();
            // A device without a name is shown under a fixed default name.
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = "畅呼吸空气净化器";
            }
            sb.append(String.format("设备名: %n%s%nMac: %n%s%n", deviceName, mac));
            // Each label is preceded by a newline and a space, so every label starts on its own
            // line after the heading.
            String event = convertToString(eventId, "\n ");
            sb.append(String.format("错误信息: %s", event));
            return sb.toString();
        }
        return String.format("事件信息错误 mac:%s; eventId:%s;", mac, eventId);
    }

    /**
     * Checks the sixteen flags in bit order and, for each set bit, appends split and then the
     * label. Example: value 5 sets bits 0 and 2, giving split + EVENT_ARRAY[0] + split +
     * EVENT_ARRAY[2]. Bits 16 and above have no label and are skipped.
     */
    public static String convertToString(int value, String split) {
        StringBuilder sb = new StringBuilder();
        if ((value & FILTER_BOTTOM_EXHAUSTED) != 0) {
            sb.append(split);
            sb.append(EVENT_ARRAY[0]);
        }
        if ((value & FILTER_TOP_EXHAUSTED) != 0) {
            sb.append(split);
            sb.append(EVENT_ARRAY[1]);
        }
        if ((value & DEVICE_DUMP) != 0) {
            sb.append(split);
            sb.append(EVENT_ARRAY[2]);
        }
        if ((value & DEVICE_OPEN_COVER) != 0) {
            sb.append(split);
            sb.append(EVENT_ARRAY[3]);
        }
        if ((value & NOT_READ_RFID_LOWER) != 0) {
            sb.append(split);
            sb.append(EVENT_ARRAY[4]);
        }
        if ((value & FAULT_KEY_BROAD) != 0) {
            sb.append(split);
            sb.append(EVENT_ARRAY[5]);
        }
        if ((value & FAULT_MOTOR) != 0) {
            sb.append(split);
            sb.append(EVENT_ARRAY[6]);
        }
        if ((value & FAULT_SENSOR_PM25) != 0) {
            sb.append(split);
            sb.append(EVENT_ARRAY[7]);
        }
        if ((value & FAULT_RFID_UPPER) != 0) {
            sb.append(split);
            sb.append(EVENT_ARRAY[8]);
        }
        if ((value & FAULT_RFID_LOWER) != 0) {
            sb.append(split);
            sb.append(EVENT_ARRAY[9]);
        }
        if ((value & WARNING_WIFI) != 0) {
            sb.append(split);
            sb.append(EVENT_ARRAY[10]);
        }
        if ((value & FAULT_SENSOR_TEMPERATURE_AND_HUMIDITY) != 0) {
            sb.append(split);
            sb.append(EVENT_ARRAY[11]);
        }
        if ((value & FAULT_G_SENSOR) != 0) {
            sb.append(split);
            sb.append(EVENT_ARRAY[12]);
        }
        if ((value & FAULT_SENSOR_BRIGHTNESS) != 0) {
            sb.append(split);
            sb.append(EVENT_ARRAY[13]);
        }
        if ((value & FILTER_BOTTOM_SOON_DUE) != 0) {
            sb.append(split);
            sb.append(EVENT_ARRAY[14]);
        }
        if ((value & FILTER_TOP_SOON_DUE) != 0) {
            sb.append(split);
            sb.append(EVENT_ARRAY[15]);
        }

        // No known bit was set, as with value 0 or 65536 (bit 16 only). The raw number is then
        // appended after split as "Event: 65536", so the result always has content.
        if (TextUtils.isEmpty(sb.toString())) {
            sb.append(split);
            sb.append("Event: " + value);
        }
        return sb.toString();
    }
}
