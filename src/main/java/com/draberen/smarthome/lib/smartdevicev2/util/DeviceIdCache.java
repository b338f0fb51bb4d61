/*
 * Process-wide singleton that maps MAC strings to integer device IDs, held in memory and stored as
 * a JSON object in a private SharedPreferences file. init opens the file and loads it.
 * putDeviceInfo changes only memory, so saveDevice must be called to persist; otherwise the change
 * is lost on the next loadDevice or restart.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DeviceIdCache {

    private static final String FILE_NAME = "device_cache";

    private static final String PRE_KEY_DEVICE_LIST = "pre_key_device_list";

    private static DeviceIdCache sInstance;

    private Context mContext = null;
    private SharedPreferences mSharedPreferences = null;

    private Map<String, Integer> mDeviceIdMap = new HashMap<String, Integer>();

    public static DeviceIdCache getInstance() {
        if(sInstance == null) {
            synchronized (DeviceIdCache.class) {
                if(sInstance == null) {
                    sInstance = new DeviceIdCache();
                }
            }
        }

        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();

        mSharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        loadDevice();
    }

    /**
     * The stored Integer is unboxed, so asking for a MAC that was never put or loaded throws
     * NullPointerException.
     */
    public int getDeviceId(String mac) {
        return mDeviceIdMap.get(mac);
    }

    public void putDeviceInfo(String mac, int deviceId) {
        mDeviceIdMap.put(mac, deviceId);
    }

    public void loadDevice() {
        // When nothing has been saved, the default "{}" gives an empty map.
        String deviceInfos = mSharedPreferences.getString(PRE_KEY_DEVICE_LIST, "{}");

        Gson gson = new Gson();

        Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
        HashMap<String, Integer> device = gson.fromJson(deviceInfos, type);
        // Clearing first discards any putDeviceInfo entries that were never saved.
        mDeviceIdMap.clear();
        mDeviceIdMap.putAll(device);
    }

    public void saveDevice() {
        StringBuilder stringBuider = new StringBuilder();
        Set<String> keySets = mDeviceIdMap.keySet();
        for(String key : keySets) {
            int ip = mDeviceIdMap.get(key);

            if(!TextUtils.isEmpty(stringBuider.toString())) {
                stringBuider.append(",");
            }
            // IDs are written unquoted as JSON numbers, for example {"AA:BB":12}, which matches
            // the Integer type used when loading.
            stringBuider.append(String.format("\"%s\":%s", key, ip));
        }

        String deviceInfos = String.format("{%s}", stringBuider.toString());

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PRE_KEY_DEVICE_LIST, deviceInfos);
        editor.apply();
    }
}
