/*
 * Keeps one shared instance holding the air purifier device wrapper and a five-entry list of
 * indicator brightness choices, with exactly one entry checked at a time through the indicator
 * methods. Callers must call init with a ChxDevice before getDevice returns anything but null.
 * destroy drops the shared instance, so the next getInstance builds a fresh one with the default
 * choice.
 */
package com.draberen.smarthome.app.airpurifier;

import com.draberen.smarthome.app.airpurifier.setting.timeplan.PurifierTimePlanRepository;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;
import com.draberen.smarthome.lib.style.bean.ItemCheck;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PurifierParamRepository {
    public static final String EXTRA_DEVICE_MAC_ADDR = "DEVICE_MAC_ADDR";
    private static PurifierParamRepository sInstance;
    private AirPurifierDevice mAirPurifierDevice;
    private List<ItemCheck> mIndicators;
    private PurifierTimePlanRepository mPurifierTimePlanRepository;

    private int mAppVersionCode;
    private String mAppVersionName;


    private PurifierParamRepository() {
        mPurifierTimePlanRepository = PurifierTimePlanRepository.getInstance();
        initIndicators();
    }

    /**
     * Creates the instance on the first call and returns that same one until destroy clears it.
     */
    public static PurifierParamRepository getInstance() {
        if (sInstance == null) {
            sInstance = new PurifierParamRepository();
        }
        return sInstance;
    }

    public void init(ChxDevice device) {
        mAirPurifierDevice = new AirPurifierDevice(device);
    }

    private void initIndicators() {
        mIndicators = new ArrayList<>();
        // Entries run from off through three brightness levels to automatic brightness, and the
        // automatic entry starts checked, so getCheckedIndicator has a result before any selection
        // is made.
        mIndicators.add(0, new ItemCheck("关闭", false));
        mIndicators.add(1, new ItemCheck("微亮", false));
        mIndicators.add(2, new ItemCheck("中亮", false));
        mIndicators.add(3, new ItemCheck("高亮", false));
        mIndicators.add(4, new ItemCheck("自动调节亮度", true));
    }

    public AirPurifierDevice getDevice() {
        return mAirPurifierDevice;
    }

    private void clearIndicators() {
        for (ItemCheck indicator : mIndicators) {
            indicator.isChecked = false;
        }
    }

    public List<ItemCheck> getIndicators() {
        return mIndicators;
    }

    /**
     * Returns the first checked entry, and throws a RuntimeException if none is checked, as can
     * happen if a caller unchecks entries through the live list from getIndicators.
     */
    public ItemCheck getCheckedIndicator() {
        for (ItemCheck indicator : mIndicators) {
            if (indicator.isChecked) {
                return indicator;
            }
        }
        throw new RuntimeException();
    }

    /**
     * Matches by itemName rather than by reference, so any ItemCheck with the same name works. On
     * a match every entry is unchecked first so only the match stays checked. An unknown name
     * returns false and leaves the selection unchanged.
     */
    public boolean setIndicatorChecked(ItemCheck indicator) {
        for (ItemCheck item : mIndicators) {
            if (item.itemName.equals(indicator.itemName)) {
                clearIndicators();
                item.isChecked = true;
                LogUtil.d(mIndicators.toString());
                return true;
            }
        }
        return false;
    }

    public void destroy() {
        // Only clears the shared reference; code still holding the old instance keeps its device
        // and indicator state.
        sInstance = null;
    }
}
