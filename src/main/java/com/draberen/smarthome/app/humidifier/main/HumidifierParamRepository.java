/*
 * Holds the HumidifierDevice that the humidifier control pages share, in a lazily created static
 * single instance. init wraps the given ChxDevice, and until it runs getDevice returns null.
 * destroy only drops the static reference, so the next getInstance builds a new instance that has
 * no device until init runs again.
 */
package com.draberen.smarthome.app.humidifier.main;

import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;

/**
 * 类描述：加湿器的业务参数的资源库，供加湿器的控制各个页面使用
 * <p/>
 */
    public class HumidifierParamRepository {


    private HumidifierDevice mHumidifierDevice;

    private static HumidifierParamRepository sInstance;


    public static HumidifierParamRepository getInstance() {
        if (sInstance == null) {
            sInstance = new HumidifierParamRepository();
        }
        return sInstance;
    }


    public void init(ChxDevice chxDevice) {
        mHumidifierDevice = new HumidifierDevice(chxDevice);
    }

    public HumidifierDevice getDevice() {
        return mHumidifierDevice;
    }

    public void destroy() {
        sInstance = null;
    }


}
