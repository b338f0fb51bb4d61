/*
 * Process-wide singleton that keeps a string-to-string map of device addresses in memory and
 * mirrors it as one JSON object in a private SharedPreferences file. init must run first: it opens
 * the preferences and loads the stored map through loadDevice. putDeviceInfo and removeBleAddress
 * change the map and then rewrite the whole JSON through saveDevice, while lookups read only
 * memory.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BLEDeviceInfoCache {

    private static final String FILE_NAME = "ble_device_info_cache";

    private static final String PRE_KEY_DEVICE_ADDRESS_LIST = "pre_key_device_list";

    private static BLEDeviceInfoCache sInstance;

    private Context mContext = null;
    private SharedPreferences mSharedPreferences = null;

    private Map<String, String> mDeviceIdMap = new HashMap<String, String>();

    public static BLEDeviceInfoCache getInstance() {
        if(sInstance == null) {
            synchronized (BLEDeviceInfoCache.class) {
                if(sInstance == null) {
                    sInstance = new BLEDeviceInfoCache();
                }
            }
        }

        return sInstance;
    }

    /**
     * Must be called before any other method, because until then mSharedPreferences stays null.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();

        mSharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        loadDevice();
    }

    /**
     * Removes the entry keyed by the argument and returns its value, or null if it was absent; the
     * file is rewritten either way.
     */
    public String removeBleAddress(String chxAddress) {
        String address = mDeviceIdMap.remove(chxAddress);
        saveDevice();
        return address;
    }

    /**
     * Reverse lookup: it scans every entry and returns the first key whose value matches
     * case-insensitively, so argument "ab12" matches stored value "AB12". It returns null when
     * nothing matches.
     */
    public String getBleAddress(String chxAddress) {
        Iterator<String> iterator = mDeviceIdMap.keySet().iterator();
        while (iterator.hasNext()) {
            String bleAddress = iterator.next();
            String strChxAddress= mDeviceIdMap.get(bleAddress);
            if (TextUtils.equals(chxAddress.toUpperCase(), strChxAddress.toUpperCase())) {
                return  bleAddress;
            }
        }
        return null;
    }
    public String getDeviceMac(String address){
        return mDeviceIdMap.get(address);
    }
    public void putDeviceInfo(String address, String deviceInfo) {
        mDeviceIdMap.put(address, deviceInfo);
        saveDevice();
    }

    public void loadDevice() {
        // When nothing has been stored yet, the default "{}" parses to an empty map.
        String deviceInfos = mSharedPreferences.getString(PRE_KEY_DEVICE_ADDRESS_LIST, "{}");

        Gson gson = new Gson();

        Type type = new TypeToken<HashMap<String, String>>() {}.getType();
        HashMap<String, String> device = gson.fromJson(deviceInfos, type);
        // Clearing first makes the in-memory map an exact copy of the file.
        mDeviceIdMap.clear();
        mDeviceIdMap.putAll(device);
    }

    private void saveDevice() {
        StringBuilder stringBuider = new StringBuilder();
        Set<String> keySets = mDeviceIdMap.keySet();
        for(String key : keySets) {
            String deviceInfo = mDeviceIdMap.get(key);

            if(!TextUtils.isEmpty(stringBuider.toString())) {
                stringBuider.append(",");
            }
            // values are strings, so they are written quoted to stay valid JSON
            stringBuider.append(String.format("\"%s\":\"%s\"", key, deviceInfo));
        }

        // Entries are joined with commas, so {a→x, b→y} becomes {"a":"x","b":"y"} and an empty map
        // becomes {}.
        String deviceInfos = String.format("{%s}", stringBuider.toString());

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PRE_KEY_DEVICE_ADDRESS_LIST, deviceInfos);
        // apply() writes asynchronously; the in-memory map is already up to date.
        editor.apply();
    }
}
