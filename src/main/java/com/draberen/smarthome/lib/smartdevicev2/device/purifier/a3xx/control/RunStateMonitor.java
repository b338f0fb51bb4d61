/*
 * Periodically estimates how long each A3XX purifier's bottom filter has been in use and stores
 * that estimate as the device property "run_state". init must run before start, which schedules a
 * 30-second RxJava interval on the io scheduler. On each tick, when an account is signed in, every
 * matching device's properties are fetched, a version-1 run_state is deleted, and then either a
 * new RunState is built from the filter's current life value or the existing one is advanced by
 * the life consumed since the last tick. Elapsed seconds come from one of three life scales,
 * chosen by AirPurifierConstantV2.FILTER.getLifeType, together with a city PM2.5 value and the
 * device's aggregated gear counters. Results go back through setPropertyInThread and are announced
 * with a DeviceRunStateEvent on EventBus.
 */
package com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.draberen.smarthome.lib.smartdevicev2.R;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierConstantV2;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierExtraProperty;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DeviceRunStateEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request.GetDataPointStatusRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.GetDataPointStatusResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.GetVDeviceResponse;
import com.draberen.smarthome.lib.smartdevicev2.util.ChxUtils;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.libcommonutil.utils.DateUtil;
import com.draberen.smarthome.libcommonutil.utils.JsonUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;
import com.draberen.smarthome.libcommonutil.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Single shared instance whose mutable state (context, disposables, city table) is filled lazily;
 * the interval work runs on io-scheduler threads, not the caller's.
 */
public class RunStateMonitor {


    /**
     * Lazily created by getInstance and never reset, so init and start/stop act on the same object
     * for the life of the process.
     */
    private static RunStateMonitor monitor;

    private Context mContext = null;

    private CompositeDisposable mCompositeDisposable;

    private ConcurrentMap<Integer, AirPurifierExtraProperty.RunState> mRunStateList = null;

    /**
     * Guards start against scheduling a second interval; only start and stop write it.
     */
    public boolean mIsRunning = false;

    /**
     * Per-region speeds used by getAssessSecondCCMStep and getRegionSecond as the multiplier of
     * pm25 in getAssessSecond; r1 applies to the lowest life range and r5 to the highest.
     */
    private int gear2_r5 = 156;
    private int gear2_r4 = 192;
    private int gear2_r3 = 228;
    private int gear2_r2 = 252;
    private int gear2_r1 = 270;

    /**
     * Upper bounds of the five life ranges used by getAssessSecondCCMStep; the widths between
     * neighbours are produced by getAttachedValue.
     */
    private int region1_max = 10560_000;
    private int region2_max = 23760_000;
    private int region3_max = 36960_000;
    private int region4_max = 47520_000;
    private int region5_max = 54000_000;

    /**
     * Maps the first pinyin initial of a city name to all city entries sharing it; filled once by
     * buildCityPM25List on first lookup.
     */
    private HashMap<String, List<CityPMBean>> mCityPMMap = new HashMap<>();

    /**
     * Double-checked creation; the lock taken is the ChxDeviceManager class object, so it contends
     * with any other code synchronizing on that class.
     */
    public static RunStateMonitor getInstance() {
        if (monitor == null) {
            synchronized (ChxDeviceManager.class) {
                if (monitor == null) {
                    monitor = new RunStateMonitor();
                }
            }
        }

        return monitor;
    }

    /**
     * start and stop dereference the disposable set created here, so init must run before either
     * of them.
     */
    public void init(Context context) {
        // Keeps the application context, which getPM25 later needs to read the city_pm25 string
        // array.
        mContext = context.getApplicationContext();
        mRunStateList = new ConcurrentHashMap<>();
        mCompositeDisposable = new CompositeDisposable();
    }

    /**
     * Repeated calls while running return early, so at most one interval is scheduled through
     * start.
     */
    public void start() {
        if (mIsRunning) {
            return;
        }

        mIsRunning = true;

        processRunState();
    }

    /**
     * clear() disposes the interval but leaves the composite usable, which lets a later start add
     * a new one.
     */
    public void stop() {
        mIsRunning = false;
        mCompositeDisposable.clear();
        LogTrack("processRunState stop size:" + mCompositeDisposable.size());
    }

    /**
     * The first tick fires immediately (delay 0) and then every 30 seconds; each tick blocks an io
     * thread for all device requests in turn.
     */
    private void processRunState() {
        mCompositeDisposable.add(Observable.interval(0, 30L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribeWith(getObserver()));
        LogTrack("processRunState start size:" + mCompositeDisposable.size());
    }

    /**
     * The emitted value is the tick index from interval, used only in the log line.
     */
    private DisposableObserver getObserver() {
        return new DisposableObserver<Object>() {

            @Override
            public void onNext(Object o) {
                // Ticks are skipped but the interval keeps running, so monitoring resumes on its
                // own once an account signs in.
                if (!ChxAccountManager.getInstance().hasSingIn()) {
                    LogTrack("Hasn't login account. ");
                    return;
                }

                LogTrack("===== monitor index " + o + "; Thread:" + Thread.currentThread().getName());
                List<ChxDevice> allDevices = ChxDeviceManager.getInstance().getAllDevices();
                LogUtil.d("Monitor device size:" + allDevices.size());
                for (ChxDevice device : allDevices) {
                    // Only devices whose product id passes isA3XX are processed; others are
                    // ignored on every tick.
                    if (ChxUtils.isA3XX(device.getProductId())) {
                        processRunState(device);
                    }
                }
            }

            // After onError the interval stream has ended while mIsRunning stays true, so only
            // stop() followed by start() schedules a new one.
            @Override
            public void onError(Throwable e) {
                LogTrack("===== onError " + e);
            }

            @Override
            public void onComplete() {
                LogTrack("===== onComplete ");
            }
        };
    }

    /**
     * Each device makes two property requests per tick: processUpgrade fetches and may delete a
     * version-1 run_state, and the second fetch here then sees the result, so a deleted record
     * falls through to initRunState.
     */
    private void processRunState(ChxDevice device) {
        processUpgrade(device);

        Response<String> propertyResponse = ChxRestful.getInstance().getDeviceProperty(device.getProductId(), device.getDeviceId());

        if (propertyResponse != null && propertyResponse.code() == 200) {
            AirPurifierExtraProperty property = JsonUtil.fromJson(propertyResponse.body(), AirPurifierExtraProperty.class);
            if (property == null) {
                return;
            }

            // A missing or not-yet-existing run state is built from scratch; otherwise the stored
            // record is advanced.
            if (property.getRunState() != null && property.getRunState().isExist()) {
                updateRunState(device, property);
            } else {
                initRunState(device, property);
            }
        }
    }

    /**
     * Advances an existing RunState by the filter life consumed since the previous tick,
     * reconciles that with the gear-counter growth, and posts the result; it returns without
     * posting on any failed check or request.
     */
    private void updateRunState(ChxDevice device, AirPurifierExtraProperty property) {
        AirPurifierDevice purifierDevice = new AirPurifierDevice(device);
        if (!purifierDevice.isExistBottomFilter()) {
            LogTrack("Update Run State failure, device:" + device.getDeviceName() + " bottom filter is not exist");
            return;
        }
        
        if (purifierDevice.isIllegalBottomFilter()) {
            LogTrack("Update Run State failure, device:" + device.getDeviceName() + " bottom filter is illegal");
            return;
        }

        LogTrack("==== Update Run State ==== " + device.getDeviceName());

        // Falls back to the default bean (pm25 20) when the address is empty or matches no city,
        // so pm is never null here.
        CityPMBean pm = getPM25(property.device_address);
        int life_type;
        AirPurifierExtraProperty.RunState.NativeGear dealt_gear = new AirPurifierExtraProperty.RunState.NativeGear();

        Response<GetVDeviceResponse> vDeviceResponse = ChxRestful.getInstance().getVDeviceData(device.getProductId(), device.getDeviceId());
        if (vDeviceResponse == null || vDeviceResponse.code() != 200) {
            LogTrack("Get device:" + device.getDeviceId() + "; vDeviceResponse is null");
            return;
        }

        // Current cumulative per-gear counters from the server aggregate; compared with the
        // counters saved last time to get the growth since then.
        AirPurifierExtraProperty.RunState.NativeGear native_gear = new AirPurifierExtraProperty.RunState.NativeGear(vDeviceResponse.body().getDp_aggregate());
        // Filter records are keyed by the upper-cased id, so ids that differ only in case share
        // one record.
        String strBFIds = purifierDevice.getBottomFilterUId().toUpperCase();
        int curLife = purifierDevice.getNativeBottomFilterLifeValue();
        int deltaSecond = 0;
        AirPurifierExtraProperty.RunState runState = property.getRunState();
        runState.city_name = pm.name;
        runState.pm25 = pm.pm25;

        // This check comes after the network request, so a negative life still costs one
        // getVDeviceData call.
        if (curLife < 0) {
            LogTrack("Init RunState failure, bottom life is less then 0, value:" + curLife);
            return;
        }

        // The first time a filter id is seen, its record starts at the maximum life for its
        // current type, so the first delta measures consumption from a full filter.
        AirPurifierExtraProperty.RunState.BfIdsBean bfIdsBean = runState.getBFRecord(strBFIds);

        if (bfIdsBean == null) {
            bfIdsBean = new AirPurifierExtraProperty.RunState.BfIdsBean(strBFIds, AirPurifierConstantV2.FILTER.getMaxLifeByType(AirPurifierConstantV2.FILTER.getLifeType(curLife)), System.currentTimeMillis());
            runState.bf_ids.add(bfIdsBean);
        }

        LogTrack("preLife:" + bfIdsBean.life + "; curLife:" + curLife);

        // The type of the stored life is compared with the current type; only the pairs 1-1, 2-2,
        // 2-1 and 3-3 produce a nonzero deltaSecond.
        int preLifeType = AirPurifierConstantV2.FILTER.getLifeType(bfIdsBean.life);

        life_type = AirPurifierConstantV2.FILTER.getLifeType(curLife);

        if (life_type == -1) {
            LogTrack("update runstate Filter life is invalid: " + curLife);
            return;
        }

        switch (life_type) {
            case 1: { // timing
                if (preLifeType == 1) {
                    // Unlike the other branches this delta is not clamped, so a life that rose
                    // since last time gives a negative deltaSecond, which the later check treats
                    // like zero.
                    int life = bfIdsBean.life - curLife;
                    deltaSecond = getAssessSecondByTiming(life, pm);
                    LogTrack("filter type 1-1　life:" + life + "; delta_second:" + deltaSecond);
                } else {
                    LogUtil.e("The device "+ device.getDeviceName() + " cur filter type is " + AirPurifierConstantV2.FILTER.getDescribeByType(life_type) + " pre filter type is " + AirPurifierConstantV2.FILTER.getDescribeByType(preLifeType));
                }
                break;
            }
            case 2: { // ccm
                if (preLifeType == 2) {
                    // Clamped to zero so that a life value that went up does not subtract time.
                    int delta_attached = bfIdsBean.life - curLife;
                    if (delta_attached > 0) {
                        deltaSecond = getAssessSecondByCCM(delta_attached, pm);
                    } else {
                        deltaSecond = 0;
                    }
                    LogTrack("filter type 2-2　attached:" + delta_attached + "; delta_second:" + deltaSecond);
                } else if (preLifeType == 1) { //2-1
                    // Puts the current percent on the same 1840000-based scale as the timing value
                    // stored before; for example a percent of 0.5 gives 920000, and a stored
                    // 1000000 leaves a delta of 80000, which at pm25 20 becomes 80000/7=11428,
                    // times 60 = 685680 seconds.
                    int life = (int) ((purifierDevice.getBottomFilterLifePercent() * 1840000f));
                    int delta_life = bfIdsBean.life - life;
                    if (delta_life > 0) {
                        deltaSecond = getAssessSecondByTiming(delta_life, pm);
                    } else {
                        deltaSecond = 0;
                    }
                    LogTrack("filter type 2-1　life:" + delta_life + "; delta_second:" + deltaSecond);
                } else {
                    // filter not match.
                    LogUtil.e("The device "+ device.getDeviceName() + " cur filter type is " + AirPurifierConstantV2.FILTER.getDescribeByType(life_type) + " pre filter type is " + AirPurifierConstantV2.FILTER.getDescribeByType(preLifeType));
                }
                break;
            }
            case 3: { // resurrect
                // only execute in one case, filter type 3-3
                if (preLifeType == 3) {
                    int delta_life = bfIdsBean.life - curLife;
                    deltaSecond = getAssessSecondByResurrect(delta_life);
                    LogTrack("filter type 3-3　life:" + delta_life + "; delta_second:" + deltaSecond);
                } else {
                    // filter not match.
                    LogUtil.e("The device "+ device.getDeviceName() + " cur filter type is " + AirPurifierConstantV2.FILTER.getDescribeByType(life_type) + " pre filter type is " + AirPurifierConstantV2.FILTER.getDescribeByType(preLifeType));
                }
                break;
            }
            default:
                break;
        }

        // Per-gear growth since the last saved counters; it can be negative if the server counters
        // went down.
        dealt_gear = getDeltaGear(native_gear, runState.assess_gear.native_gear);

        // The growth is expressed as seconds at gear 2 and compared with the life-based estimate
        // below.
        int deltaGearSecond = dealt_gear.getSecondBaseG2();

        LogTrack("dump dealt_gear:" + dealt_gear.dumpGear());

        LogTrack("delta_assess_second:" + deltaSecond + "; deltaGearSecond:" + deltaGearSecond);

        // Nothing is stored or posted when neither source shows progress, so the saved counters
        // and life stay at their old values until one of them grows.
        if (deltaSecond > 0 || deltaGearSecond > 0) {
            // The life-based estimate wins only when it is ahead by more than a day; its surplus
            // over the gear seconds is then credited to the assessed gear time so the two stay
            // aligned.
            if (isNeedCorrected(deltaSecond, deltaGearSecond)) {
                runState.assess_second += deltaSecond;
                runState.assess_gear.incAssessGearSecond(deltaSecond - deltaGearSecond);
            } else {
                // Otherwise the raw sum of the gear counter growth is added to assess_second.
                runState.assess_second += dealt_gear.getSum();
            }

            // Saving the current counters and life makes the next tick measure only new
            // consumption; v counts the updates of this filter record.
            runState.assess_gear.updateNativeGear(native_gear);
            bfIdsBean.life = curLife;
            bfIdsBean.last_time = DateUtil.longToDate(System.currentTimeMillis());
            bfIdsBean.v++;

            postRunState(device, runState);

            EventBus.getDefault().post(new DeviceRunStateEvent(device.getMacAddress()));
        }

        EventBus.getDefault().post(new DeviceRunStateEvent(device.getMacAddress()));

        LogTrack("life:" + curLife + "; type:" + AirPurifierConstantV2.FILTER.getLifeType(curLife));
        LogTrack("runState:" + runState.toString());
    }

    /**
     * For example deltaSecond 100000 and deltaGearSecond 10000 give 90000, which is above 86400
     * and so returns true; a difference of 86400 or less returns false.
     */
    private boolean isNeedCorrected(int deltaSecond, int deltaGearSecond) {
        // correct only if the difference exceeds 86400*1s (1 day).
        int delta = deltaSecond - deltaGearSecond;
        return delta > 0 && delta > (86400 * 1);
    }

    /**
     * Field-by-field difference of the six gear counters; neither input is modified.
     */
    private AirPurifierExtraProperty.RunState.NativeGear getDeltaGear(AirPurifierExtraProperty.RunState.NativeGear newGear,
                                                                      AirPurifierExtraProperty.RunState.NativeGear oldGear) {
        AirPurifierExtraProperty.RunState.NativeGear gear = new AirPurifierExtraProperty.RunState.NativeGear();
        gear.g1 = newGear.g1 - oldGear.g1;
        gear.g2 = newGear.g2 - oldGear.g2;
        gear.g3 = newGear.g3 - oldGear.g3;
        gear.g4 = newGear.g4 - oldGear.g4;
        gear.g5 = newGear.g5 - oldGear.g5;
        gear.g6 = newGear.g6 - oldGear.g6;

        return gear;
    }

    /**
     * The run state is deleted only when its ver is exactly 1; if the delete fails the method
     * returns early, and its result reports whether the property request succeeded and any needed
     * delete went through.
     */
    private boolean processUpgrade(ChxDevice device) {
        boolean isUpdate = false;
        Response<String> propertyResponse = ChxRestful.getInstance().getDeviceProperty(device.getProductId(), device.getDeviceId());
        if (propertyResponse != null && propertyResponse.code() == 200) {
            AirPurifierExtraProperty property = JsonUtil.fromJson(propertyResponse.body(), AirPurifierExtraProperty.class);

            AirPurifierExtraProperty.RunState runState = property == null ? null : property.getRunState();
            // The key deleted here is the same "run_state" key that postRunState writes.
            if (runState != null && runState.isExist() && runState.ver < 2 && runState.ver == 1) {
                // delete data.
                Response<ResponseBody> response = ChxRestful.getInstance().deleteDeviceProperty(device, "run_state");
                try {
                    if (response == null || response.code() != 200) {
                        // errorBody().string() can throw IOException, which is why the whole check
                        // sits inside the try.
                        LogUtil.d("Delete property fail response: " + (response == null ? "null" : response.errorBody().string()));
                        return isUpdate;
                    }
                    LogUtil.d("Delete property: " + response.body().string());
                } catch (IOException e) {
                    LogUtil.e("Delete property exception: " + Log.getStackTraceString(e));
                    return isUpdate;
                }
            }
            isUpdate = true;
        }

        return isUpdate;
    }

    /**
     * Builds a version-2 RunState for a filter seen for the first time, estimating the seconds
     * already used from how far its life is below the starting value of its type, and posts it.
     */
    private void initRunState(ChxDevice device, AirPurifierExtraProperty property) {
        AirPurifierDevice purifierDevice = new AirPurifierDevice(device);

        if (purifierDevice.isIllegalBottomFilter()) {
            LogTrack("Init RunState failure, device:" + device.getDeviceName() + " bottom filter is illegal.");
            return;
        }

        AirPurifierExtraProperty.RunState.BfIdsBean bfIdsBean;
        // filter exist?
        if (!purifierDevice.isExistBottomFilter()) {
            // get filter from datapoint.
            bfIdsBean = getBottomFromDataPoint(device.getDeviceId());
            // When the device model reports no bottom filter, the filter id and life are read from
            // datapoints 25 and 39 instead; if that also fails nothing is stored.
            if (bfIdsBean == null) {
                LogTrack("Init RunState failure, device:" + device.getDeviceName() + " didn't get the filter by dp.");
                return;
            }
        } else {
            bfIdsBean = new AirPurifierExtraProperty.RunState.BfIdsBean(purifierDevice.getBottomFilterUId(), purifierDevice.getNativeBottomFilterLifeValue(), System.currentTimeMillis());
        }

        // A negative life stops the setup before any RunState is built or any request is made.
        if (bfIdsBean.life < 0) {
            LogTrack("Init RunState failure, bottom life is less then 0, value:" + bfIdsBean.life);
            return;
        }


        CityPMBean pm = getPM25(property.device_address);
        int base_runningcount = 0;

        AirPurifierExtraProperty.RunState.NativeGear assess_g = new AirPurifierExtraProperty.RunState.NativeGear();
        AirPurifierExtraProperty.RunState runState = new AirPurifierExtraProperty.RunState();
        // ver 2 marks the record as the current format, so processUpgrade leaves it alone on later
        // ticks.
        runState.ver = 2;
        runState.base_time = System.currentTimeMillis();
        runState.base_bf_life = bfIdsBean.life;
        runState.city_name = pm.name;
        runState.pm25 = pm.pm25;

        Response<GetVDeviceResponse> vDeviceResponse = ChxRestful.getInstance().getVDeviceData(device.getProductId(), device.getDeviceId());
        if (vDeviceResponse == null || vDeviceResponse.code() != 200) {
            LogTrack("Get device:" + device.getDeviceId() + "; vDeviceResponse is null");
            return;
        }

        // The running count and gear aggregate recorded here are the baseline against which
        // updateRunState measures later growth.
        base_runningcount = vDeviceResponse.body().getRunning_count();
        assess_g = new AirPurifierExtraProperty.RunState.NativeGear(vDeviceResponse.body().getDp_aggregate());
        runState.base_running_count = base_runningcount;
        runState.assess_gear.updateNativeGear(assess_g);
        runState.bf_ids.add(bfIdsBean);

        // An invalid type (-1) returns before postRunState, so nothing is stored and the next tick
        // tries the setup again.
        int life_type = AirPurifierConstantV2.FILTER.getLifeType(bfIdsBean.life);

        if (life_type == -1) {
            LogTrack("init runstate Filter life is invalid: " + bfIdsBean.life);
            return;
        }

        switch (life_type) {
            case 1: { // timing
                // For example life 1140000 at pm25 20 gives sub 700000, then 700000/7 = 100000,
                // times 60 = 6000000 seconds.
                int sub = 1840000 - bfIdsBean.life;
                int remainVal = getAssessSecondByTiming(sub, pm);
                // The server running count acts as a floor, so the estimate never falls below the
                // counted running time.
                runState.assess_second = Math.max(base_runningcount, remainVal);
                // When the life-based estimate exceeds the aggregated gear seconds, the difference
                // is credited to the assessed gear time so both totals start consistent.
                if (remainVal > assess_g.getSum()) {
                    runState.assess_gear.incAssessGearSecond(remainVal - assess_g.getSum());
                }
                break;
            }
            case 2: { // ccm
                // The CCM scale counts consumption from 55840321; the remaining difference is
                // turned into seconds with the PM2.5-based rate of getAssessSecondByCCM.
                int sub = 55840321 - bfIdsBean.life;
                int remainVal = getAssessSecondByCCM(sub, pm);
                runState.assess_second = Math.max(base_runningcount, remainVal);
                if (remainVal > assess_g.getSum()) {
                    runState.assess_gear.incAssessGearSecond(remainVal - assess_g.getSum());
                }

                break;
            }
            case 3: { // resurrect
                // The resurrect type is credited with the full 1840000 timing span first; only the
                // part used below 1900001 is added on top, at 60 seconds per unit.
                int sub = 1900001 - bfIdsBean.life;
                // At pm25 20 this is 1840000/7 = 262857 after integer division, times 60 =
                // 15771420 seconds.
                int sub_life_second = getAssessSecondByTiming(1840000, pm);
                int remainVal = sub_life_second + getAssessSecondByResurrect(sub);
                runState.assess_second = Math.max(base_runningcount, remainVal);
                if (remainVal > assess_g.getSum()) {
                    runState.assess_gear.incAssessGearSecond(remainVal - assess_g.getSum());
                }
                break;
            }
            default:
                break;
        }

        postRunState(device, runState);

        EventBus.getDefault().post(new DeviceRunStateEvent(device.getMacAddress()));

        LogTrack("==== Init Run State ==== " + device.getDeviceName());
        LogTrack("life:" + runState.base_bf_life + "; type:" + AirPurifierConstantV2.FILTER.getLifeType(bfIdsBean.life));
        LogTrack("runState:" + runState.toString());
        LogTrack("raw:" + JsonUtil.toJson(runState));

    }

    /**
     * Writes the whole RunState as a JSON string under "run_state"; the save itself is left to the
     * device's setPropertyInThread.
     */
    private void postRunState(ChxDevice device, AirPurifierExtraProperty.RunState runState) {
        Map<String, Object> props = new ConcurrentHashMap<>();
        props.put("run_state", JsonUtil.toJson(runState));

        device.setPropertyInThread(props);
    }

    /**
     * 60 seconds per life unit, independent of PM2.5; for example 100 units give 6000 seconds.
     */
    private int getAssessSecondByResurrect(int life) {
        return life * 60;
    }

    /**
     * The rate slows as pollution rises: C is 1.0 up to pm25 75, 1.1 up to 150 and 1.2 above that.
     */
    private int getAssessSecondByTiming(int life, CityPMBean pm) {
        int pm25 = pm.pm25;
        float C = 1f;
        if (pm25 <= 75) {
            C = 1.0f;
        } else if (pm25 <= 150) {
            C = 1.1f;
        } else {
            C = 1.2f;
        }

        // life / 7 is integer division, so remainders below 7 are dropped before the float
        // division; for example life 700 at pm25 100 gives 100 / 1.1 * 60, about 5455.
        return Math.round(life / 7 / C * 60);

    }

    /**
     * Always returns 0, because a life of 0 yields 0 through the timing formula for any pm25.
     */
    private int getResurrectSecond(CityPMBean pm) {
        return getAssessSecondByTiming(0, pm);
    }

    /**
     * For example at the default pm25 20 the divisor is about 1.711, so a life of 1711 becomes
     * about 1000 seconds; a pm25 of 0 makes the divisor 0, and a positive life then rounds to
     * Integer.MAX_VALUE.
     */
    private int getAssessSecondByCCM(int life, CityPMBean pm) {
        return Math.round(life / (pm.pm25 * 0.08555555f));
    }

    /**
     * Piecewise estimate: the part of life above the highest region bound it exceeds is timed with
     * that region's speed, and getRegionSecond adds the full time of every region below it.
     */
    private int getAssessSecondCCMStep(int life, CityPMBean pm) {
        int rest_val = 0;
        // For example life 30000000 lies between region2_max and region3_max: the excess of
        // 6240000 is timed at gear2_r3, plus getRegionSecond(2) for regions 1 and 2.
        if (life > region4_max) {
            rest_val = life - region4_max;
            int region4 = getAssessSecond(rest_val, this.gear2_r5, pm);
            int regionSecond = getRegionSecond(4, pm);
            return 0 + region4 + regionSecond;
        } else if (life > region3_max) {
            rest_val = life - region3_max;
            int region3 = getAssessSecond(rest_val, this.gear2_r4, pm);
            int regionSecond = getRegionSecond(3, pm);
            return 0 + region3 + regionSecond;
        } else if (life > region2_max) {
            rest_val = life - region2_max;
            int region2 = getAssessSecond(rest_val, this.gear2_r3, pm);
            int regionSecond = getRegionSecond(2, pm);
            return 0 + region2 + regionSecond;
        }

        if (life > region1_max) {
            rest_val = life - region1_max;
            int region1 = getAssessSecond(rest_val, this.gear2_r2, pm);
            int regionSecond = getRegionSecond(1, pm);
            return 0 + region1 + regionSecond;
        } else {
            return 0 + getAssessSecond(life, this.gear2_r1, pm);
        }
    }

    /**
     * Seconds = life / (speed * pm25) hours; for example 10560000 at speed 270 and pm25 20 is
     * 10560000/5400 = 1955.56 hours, or 7040000 seconds.
     */
    private int getAssessSecond(int life, float speed, CityPMBean pm) {
        return Math.round(life / (speed * pm.pm25) * 3600);
    }

    /**
     * Unknown region numbers return 0; in the shown switch cases 5 and 4 both use gear2_r4.
     */
    private int getRegionSecond(int region, CityPMBean pm) {
        int regionSecond = 0;

        // cumulative: each region adds the seconds of all lower regions
        switch (region) {
            // The default label comes first but still only matches values with no case, so region
            // numbers 1 to 5 still fall through from their own case downwards.
            default:
                break;
            case 5:
                regionSecond += getAssessSecond(getAttachedValue(5), this.gear2_r4, pm);
            case 4:
                regionSecond += getAssessSecond(getAttachedValue(4), this.gear2_r4, pm);
            case 3:
                regionSecond += getAssessSecond(getAttachedValue(3), this.gear2_r3, pm);
            case 2:
                regionSecond += getAssessSecond(getAttachedValue(2), this.gear2_r2, pm);
            case 1:
                regionSecond += getAssessSecond(getAttachedValue(1), this.gear2_r1, pm);
        }

        return regionSecond;
    }

    /**
     * Width of each region between consecutive bounds: 10560000, 13200000, 13200000, 10560000 and
     * 6480000 for regions 1 to 5; any other number returns 0.
     */
    private int getAttachedValue(int region) {
        int value = 0;

        switch (region) {
            case 1:
                value += region1_max;
                break;
            case 2:
                value = region2_max - region1_max;
                break;
            case 3:
                value = region3_max - region2_max;
                break;
            case 4:
                value = region4_max - region3_max;
                break;
            case 5:
                value = region5_max - region4_max;
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * One city's row from the city_pm25 resource; the no-argument constructor gives the fallback
     * used when no city matches, with pm25 20 and CADR -1.
     */
    private class CityPMBean {
        public String name;
        public int CADR;
        public int pm25;

        public CityPMBean() {
            this.name = "未知城市";
            this.CADR = -1;
            this.pm25 = 20;
        }

        /**
         * Expects at least three comma-separated fields, name, CADR and pm25; pm25 may be a
         * decimal and is rounded, while a malformed row throws during parsing.
         */
        public CityPMBean(String content) {
            String[] splits = content.split(",");

            this.name = splits[0];
            this.CADR = Integer.valueOf(splits[1]);
            this.pm25 = Math.round(Float.valueOf(splits[2]));
        }
    }

    /**
     * Matching is two-step: the first pinyin initial of the address picks a bucket, then the first
     * city whose name occurs inside the address wins.
     */
    private CityPMBean getPM25(String address) {
        CityPMBean cityPMBean = null;

        if (mCityPMMap.size() == 0) {
            buildCityPM25List();
        }

        if (!TextUtils.isEmpty(address)) {
            // The table is keyed by the same getFirstPinYin call applied to city names, so address
            // and city must give the same initial to meet.
            String string = StringUtils.getFirstPinYin(address);
            List<CityPMBean> cityPMBeans = mCityPMMap.get(string);
            if (cityPMBeans != null) {
                for (CityPMBean bean : cityPMBeans) {
                    // Order in the resource array decides the winner when several city names occur
                    // in one address.
                    if (address.indexOf(bean.name) != -1) {
                        cityPMBean = bean;
                        break;
                    }
                }
            }
        }

        if (cityPMBean == null) {
            cityPMBean = new CityPMBean();
        }

        return cityPMBean;
    }

    /**
     * Queries only datapoints 25 and 39: 25 is read as the filter type and kept as the record id
     * in its raw hex text, 39 as the life value; null is returned on a failed request, a missing
     * value, or a filter that is absent or illegal.
     */
    private AirPurifierExtraProperty.RunState.BfIdsBean getBottomFromDataPoint(int deviceId) {
        AirPurifierExtraProperty.RunState.BfIdsBean bfIdsBean = null;
        GetDataPointStatusRequest request = new GetDataPointStatusRequest();
        List<String> filter = new ArrayList<>();
        filter.add(String.valueOf(25));
        filter.add(String.valueOf(39));
        request.setFilter(filter);
        Response<GetDataPointStatusResponse> dpResponse = ChxRestful.getInstance().getNativeDataPoint(deviceId, request);
        if (dpResponse != null && dpResponse.code() == 200 && dpResponse.body() != null) {
            GetDataPointStatusResponse dpStatus = dpResponse.body();
            String dp25 = dpStatus.getCurrent().dp25;
            String dp39 = dpStatus.getCurrent().dp39;

            if (dp25 != null && dp39 != null) {
                // Both values arrive as hex strings and are turned into ints through a byte array
                // before the filter checks.
                int dp39Value = NumUtil.byteArrayToInt(NumUtil.hexStringToBytes(dp39));
                int filterType = NumUtil.byteArrayToInt(NumUtil.hexStringToBytes(dp25));

                if (AirPurifierConstantV2.FILTER.isExistFilter(filterType, dp39Value) && !AirPurifierConstantV2.FILTER.isIllegalFilter(filterType, dp39Value)) {
                    bfIdsBean = new AirPurifierExtraProperty.RunState.BfIdsBean(dp25, dp39Value, System.currentTimeMillis());
                }
            }
        }

        return bfIdsBean;
    }

    /**
     * Runs lazily on the monitor's io thread the first time getPM25 finds the table empty; the
     * inner check makes repeated calls do nothing once it is filled.
     */
    private void buildCityPM25List() {
        if (mCityPMMap.size() == 0) {

            // Needs the context set by init; every row is parsed by the CityPMBean string
            // constructor.
            String[] strings = mContext.getResources().getStringArray(R.array.city_pm25);
            for (String content : strings) {
                CityPMBean cityPMBean = new CityPMBean(content);
                String subName = StringUtils.getFirstPinYin(cityPMBean.name);

                List<CityPMBean> list = mCityPMMap.get(subName);
                if (list == null) {
                    list = new ArrayList<>();
                    mCityPMMap.put(subName, list);
                }

                list.add(cityPMBean);
            }
        }
    }

    /**
     * Writes at error level under the "runstate" tag, and only when Config.DEBUG_OPERATION is set.
     */
    private void LogTrack(String content) {
        if (Config.DEBUG_OPERATION) {
            Log.e ("runstate", content);
        }
    }
}
