/*
 * Keeps the in-memory, period-grouped list of device log entries for the current user, and mirrors
 * additions, removals and read flags to the display table through LogDataBaseHelper. init loads a
 * user's entries. After that, add and remove each update the list, rebuild its header rows and the
 * position-to-title map, write to the database and post an UpdateLogEvent. The device event
 * handlers read the device's data points and compare the error bits of data point 5 with the last
 * stored error snapshot for that user and device. They add an entry only for bits that newly
 * turned on. One shared instance holds all three lists.
 */
package com.draberen.smarthome.lib.smartdevicev2.devicelogger;

import android.content.Context;
import android.text.TextUtils;

import cn.aldevia.sdk.core.model.XLinkDataPoint;

import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierConstant;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierConstantV2;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean.BaseLogItem;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean.DeviceErrLogItem;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean.LogHeader;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean.LogItem;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean.Period;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.util.ChxUtils;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LogRepository {
    /**
     * Maps the list position of each header row in mLogItemList to its title, in list order;
     * updateHeaderList rebuilds it from scratch after every change.
     */
    private final LinkedHashMap<Integer, String> mHeaderList = new LinkedHashMap<>();
    /**
     * Display list that mixes LogHeader rows with log entries; after updateHeaders it holds sorted
     * entries with a header before each period group, or a single header row when there are no
     * entries.
     */
    private List<BaseLogItem> mLogItemList = new ArrayList<>();
    /**
     * Latest error snapshot per user and device, used as the baseline for detecting newly raised
     * error bits; no database call in this class reads or writes it.
     */
    private List<LogItem> mLastLogItemList = new ArrayList<>();

    private LogRepository() {
    }

    /**
     * Replaces the list with the user's entries from the display table; updateHeaders runs before
     * updateHeaderList because the map records where the headers sit after they are inserted.
     */
    public void init(Context context, String uid) {
        mLogItemList.clear();
        mLogItemList.addAll(LogDataBaseHelper.getInstance(context.getApplicationContext()).queryAllLogItemsFromDisplayDB(uid));
        Collections.sort(mLogItemList);
        updateHeaders();
        updateHeaderList();
    }

    /**
     * Clears all three lists without touching the database, so a later init can reload them.
     */
    public void clean() {
        mLogItemList.clear();
        mHeaderList.clear();
        mLastLogItemList.clear();
    }

    @Deprecated
    public void initData(int deviceType) {
    }

    @Deprecated
    public List<BaseLogItem> fakeLogs(int deviceType) {
        return null;
    }

    private static LogRepository sInstance;

    /**
     * Lazily creates the single shared instance; the method is synchronized so concurrent first
     * calls get the same object.
     */
    public static synchronized LogRepository getInstance() {
        if (sInstance == null) {
            sInstance = new LogRepository();
        }
        return sInstance;
    }

    /**
     * Marks only DeviceErrLogItem entries as read and writes each one back to the display table;
     * header rows are left alone.
     */
    public void setAllRead() {
        LogUtil.d("setAll Read");
        for (BaseLogItem item : mLogItemList) {
            if (item instanceof DeviceErrLogItem) {
                ((DeviceErrLogItem) item).setRead(true);
                LogDataBaseHelper.getInstance().updateDeviceErrLogItemToDisplayTable((DeviceErrLogItem) item);
            }
        }
    }

    /**
     * Returns true as soon as any LogItem entry is unread; header rows fail the type check, and an
     * empty list returns false.
     */
    public boolean needRead() {
        if (mLogItemList.size() == 0) {
            return false;
        } else {
            for (BaseLogItem item : mLogItemList) {
                if (item instanceof LogItem) {
                    if (!((LogItem) item).isRead()) {
                        return true;
                    }
                }
            }

        }
        return false;
    }


    /**
     * Returns the live list, not a copy, so changes made by the caller alter the repository's
     * state directly.
     */
    public List<BaseLogItem> getLogItemList() {
        return mLogItemList;
    }

    public List<LogItem> getLastLogItemList() {
        return mLastLogItemList;
    }

    /**
     * Keys are list indices that stay valid only until the next init, add or remove.
     */
    public LinkedHashMap<Integer, String> getHeaderList() {
        return mHeaderList;
    }

    /**
     * Appends the entry, then regroups (which also re-sorts) and rebuilds the map before writing
     * to the display table and posting UpdateLogEvent, so subscribers see the regrouped list.
     */
    public void add(LogItem logItem) {
        LogUtil.d("log data msg : " + logItem.getContent() + " date :  " + logItem.getDate());

        mLogItemList.add(logItem);

        updateHeaders();
        updateHeaderList();

        LogDataBaseHelper.getInstance().insertLogItemToDisplayTable(logItem);

        EventBus.getDefault().post(new UpdateLogEvent());
    }

    /**
     * Each entry triggers its own regroup, database write and event, so n entries post n
     * UpdateLogEvents.
     */
    public void add(List<LogItem> list) {
        for (LogItem logItem : list) {
            add(logItem);
        }
    }

    /**
     * Stores logItem as the newest snapshot for uid and its device: a matching content-type 1
     * entry is removed and the new one is appended at the end, otherwise it is just appended; the
     * break means at most one match is replaced.
     */
    public void updateLastDeviceErrItem(DeviceErrLogItem logItem, String uid) {
        LogUtil.d("log data msg : " + logItem.getContent() + " date :  " + logItem.getDate());
        boolean isFound = false;

        for (int i = 0; i < mLastLogItemList.size(); i++) {

            LogItem lastItem = mLastLogItemList.get(i);

            //is same device
            if (lastItem.getContentType() == 1) {

                // TextUtils.equals treats two null user ids as equal.
                if (TextUtils.equals(lastItem.getUserId(), uid) && lastItem.getDeviceId() == logItem.getDeviceId()) {
                    mLastLogItemList.remove(i);
                    mLastLogItemList.add(logItem);
                    isFound = true;
                    break;
                }
            }
        }

        if (!isFound) {
            mLastLogItemList.add(logItem);
        }

    }

    /**
     * Removes the first entry equal to logItem, regroups, deletes it from the display table and
     * posts UpdateLogEvent; the rebuild, delete and event happen even if the entry was not in the
     * list.
     */
    public void remove(LogItem logItem) {
        LogUtil.d("log data msg : " + logItem.getContent());
        mLogItemList.remove(logItem);
        updateHeaders();
        updateHeaderList();
        LogDataBaseHelper.getInstance().deleteLogItemFromDisplayTB(logItem);

        EventBus.getDefault().post(new UpdateLogEvent());
    }

    public void remove(List<LogItem> list) {
        for (LogItem logItem : list) {
            remove(logItem);
        }
    }


    /**
     * Records each header row's index in mLogItemList with its title, in list order, so it depends
     * on updateHeaders having placed the headers first.
     */
    private void updateHeaderList() {
        mHeaderList.clear();
        for (BaseLogItem item : mLogItemList) {
            if (item.getTYPE() == BaseLogItem.TYPE_HEADER) {
                LogHeader header = (LogHeader) item;
                mHeaderList.put(mLogItemList.indexOf(header), header.getTitle());
            }
        }
    }

    /**
     * Regroups the list: strips header rows, sorts the entries, then inserts a header before the
     * first entry and before every entry whose period ordinal is higher than the previous entry's.
     */
    public void updateHeaders() {
        //remove header items
        for (int i = 0; i < mLogItemList.size(); i++) {
            BaseLogItem item = mLogItemList.get(i);
            if (item instanceof LogHeader) {
                mLogItemList.remove(item);
            }
        }

        // The grouping below relies on this sort, because a header is added only where the period
        // ordinal rises from one entry to the next.
        Collections.sort(mLogItemList);

        //is empty
        if (mLogItemList.size() == 0) {
            // With no entries, one fixed header is added and grouping is skipped, so the list is
            // never empty after this call.
            mLogItemList.add(0, new LogHeader("今天"));
            return;
        }

        //not empty
        LogItem firstItem = (LogItem) mLogItemList.get(0);
        // The first entry always gets a header for its own period, placed at index 0 ahead of it.
        mLogItemList.add(0, new LogHeader(firstItem.getPeriod().str));

        LogItem preLogItem = firstItem;

        // The first header shifted everything by one, so i=1 reads the first entry again and
        // matches itself. Example: [A1, A2, B1] becomes [H(A), A1, A2, B1]; at i=3 B1's higher
        // ordinal inserts H(B) at 3, B1 moves to 4, and the next pass compares B1 with itself and
        // adds nothing.
        for (int i = 1; i < mLogItemList.size(); i++) {

            LogItem logItem = (LogItem) mLogItemList.get(i);

            Period preItemPeriod = preLogItem.getPeriod();
            Period currentItemPeriod = logItem.getPeriod();

            if (currentItemPeriod.ordinal() > preItemPeriod.ordinal()) {
                mLogItemList.add(i, new LogHeader(currentItemPeriod.str));
            }
            // No header is inserted after the previous entry reaches PERIOD_EARLIER, because the
            // loop ends there.
            if (preItemPeriod.ordinal() == Period.PERIOD_EARLIER.ordinal()) {
                //has already been sorted, if add to PERIOD_EARLIER already, no need to travel again.
                break;
            }
            preLogItem = logItem;


        }

    }

    /**
     * Routes by product id to the purifier or humidifier handler; any other product throws
     * IllegalArgumentException, so callers must pass only those two kinds.
     */
    public void eventToLogRepository(ChxDevice device){
        if (ChxUtils.isA3XX(device.getProductId())) {
            purifierEventToLogRepository(device);
        } else if (ChxUtils.isH3XX(device.getProductId())) {
            humidifierEventToLogRepository(device);
        } else {
            throw new IllegalArgumentException(
                    "UNKNOWN device : productId : " + device.getProductId());
        }
    }
    /**
     * Acts only on the data point with index 5; uid comes from the current account and is stored
     * on every entry and snapshot created here.
     */
    public void humidifierEventToLogRepository(ChxDevice device) {
        List<XLinkDataPoint> dps = device.getDataPoints();
        String uid = ChxAccountManager.getInstance().getAccount().getUId();

        HumidifierDevice humidifierDevice = new HumidifierDevice(device);

        for (XLinkDataPoint dp : dps) {
            int index = dp.getIndex();
            switch (index) {
                // error event data point
                case 5:

                    // A null value ends the whole method, not just this case, so data points after
                    // it are not examined.
                    if (dp.getValue() == null) {
                        LogUtil.e("dp Value : is null!!!  index is : " + index);
                        return;
                    }

                    // Each element is treated as a 0/1 flag whose position selects the message
                    // text in CONS_ERROR_EVENT_ARRAY.
                    int[] currentErrInfo = HumidifierConstant.getErrorEventIntArray(dp);
                    String deviceName = humidifierDevice.getName() + " : ";

                    LogUtil.d("currentErrInfo : " + Arrays.toString(currentErrInfo));
                    boolean hasLog = false;
                    // Looks up the stored snapshot for this user and device; a content-type 1
                    // entry is cast to DeviceErrLogItem, so such entries must be of that type.
                    for (LogItem item : LogRepository.getInstance().getLastLogItemList()) {
                        //is same device

                        if (item.getContentType() == 1) {

                            if (TextUtils.equals(item.getUserId(), uid) && item.getDeviceId() == device.getDeviceId()) {

                                hasLog = true;

                                DeviceErrLogItem lastDeviceErrLogItem = (DeviceErrLogItem) item;
                                int[] lastErrInfo = lastDeviceErrLogItem.getDeviceErrInfo();
                                LogUtil.d("lastErrInfo : " + Arrays.toString(lastErrInfo));
                                StringBuilder stringBuilder = new StringBuilder();
                                boolean isError = false;

                                // Only bits that went from 0 to 1 add text, and lastErrInfo is
                                // indexed by currentErrInfo's length, so it must be at least as
                                // long. Example: last [0,1,0] and current [1,1,0] append only
                                // message 0.
                                for (int i = 0; i < currentErrInfo.length; i++) {
                                    if (currentErrInfo[i] == 1 && lastErrInfo[i] == 0) {
                                        stringBuilder.append(HumidifierConstant.ERROR_CODE.CONS_ERROR_EVENT_ARRAY[i]);

                                        isError = true;

                                    } else if (currentErrInfo[i] == 0 && lastErrInfo[i] == 1) {
                                        // A cleared bit adds no text and leaves isError as it is,
                                        // so a bit raised in the same event is still logged.
                                    }
                                }

                                // A snapshot is built even when nothing is logged, so cleared bits
                                // become the baseline for the next event.
                                DeviceErrLogItem logItem = new DeviceErrLogItem(uid, System.currentTimeMillis(), currentErrInfo, device.getDeviceId());

                                if (isError) {
                                    logItem.setContent(deviceName + stringBuilder);

                                    logItem.setRead(false);


                                    LogRepository.getInstance().add(logItem);
                                }

                                // This call changes the list being iterated, so the break right
                                // after it is needed to avoid a ConcurrentModificationException on
                                // the next for-each step.
                                LogRepository.getInstance().updateLastDeviceErrItem(logItem, uid);

                                //jump out
                                break;
                            }
                        }
                    }

                    LogUtil.d("hasLog : "+hasLog);
                    // With no earlier snapshot every set bit counts as new; if none is set,
                    // nothing is logged and no snapshot is saved, so the next event is again
                    // compared against nothing.
                    if (!hasLog) {
                        //add new log
                        StringBuilder stringBuilder = new StringBuilder();
                        boolean isError = false;

                        for (int i = 0; i < currentErrInfo.length; i++) {
                            if (currentErrInfo[i] == 1) {
                                stringBuilder.append(HumidifierConstant.ERROR_CODE.CONS_ERROR_EVENT_ARRAY[i]);

                                isError = true;
                            }
                        }

                        if (isError) {

                            DeviceErrLogItem logItem = new DeviceErrLogItem(uid, System.currentTimeMillis(), currentErrInfo, device.getDeviceId());

                            logItem.setContent(deviceName + stringBuilder.toString());

                            logItem.setRead(false);

                            LogRepository.getInstance().add(logItem);

                            LogRepository.getInstance().updateLastDeviceErrItem(logItem, uid);
                        }
                    }

                    break;
            }
        }

    }

    /**
     * Follows the humidifier handler, except that the two filter-due bits add text only when that
     * filter's remaining life is below dueRatio, so a raised filter bit can produce no entry.
     */
    public void purifierEventToLogRepository(ChxDevice device) {
        List<XLinkDataPoint> dps = device.getDataPoints();
        String uid = ChxAccountManager.getInstance().getAccount().getUId();

        AirPurifierDevice airPurifierDevice = new AirPurifierDevice(device);

        // Filter values are compared as fractions against 0.05 and shown as whole percents by
        // truncation; for example, 0.045 prints 4.
        float dueRatio = 0.05f;
        float topFilter = airPurifierDevice.getTopFilterRemainingLife(); //上层滤芯剩余寿命
        float bottomFilter = airPurifierDevice.getBottomFilterLifePercent();//下层滤芯剩余寿命


        for (XLinkDataPoint dp : dps) {
            int index = dp.getIndex();
            switch (index) {
                // error event data point
                case 5:

                    if (dp.getValue() == null) {
                        LogUtil.e("dp Value : is null!!!  index is : " + index);
                        return;
                    }

                    String deviceName = device.getDeviceName() + " : ";

                    int[] currentErrInfo = AirPurifierConstantV2.getErrorEventIntArray(dp);

                    LogUtil.d("currentErrInfo : " + Arrays.toString(currentErrInfo));
                    boolean hasLog = false;
                    // Finds the stored snapshot for this user and device, as in the humidifier
                    // handler.
                    for (LogItem item : LogRepository.getInstance().getLastLogItemList()) {
                        //is same device

                        if (item.getContentType() == 1) {

                            if (TextUtils.equals(item.getUserId(), uid) && item.getDeviceId() == device.getDeviceId()) {

                                hasLog = true;

                                DeviceErrLogItem lastDeviceErrLogItem = (DeviceErrLogItem) item;
                                int[] lastErrInfo = lastDeviceErrLogItem.getDeviceErrInfo();
                                LogUtil.d("lastErrInfo : " + Arrays.toString(lastErrInfo));
                                StringBuilder stringBuilder = new StringBuilder();
                                boolean isError = false;

                                for (int i = 0; i < currentErrInfo.length; i++) {
                                    if (currentErrInfo[i] == 1 && lastErrInfo[i] == 0) {

                                        // Filter bits are matched by DP_ERROR_EVENT ordinals, so
                                        // that enum's order must line up with the bit positions in
                                        // the error array.
                                        if (i == AirPurifierConstantV2.DP_ERROR_EVENT.FILTER_TOP_SOON_DUE.ordinal()) {
                                            if (topFilter < dueRatio) {
                                                stringBuilder.append(String.format("上层滤芯剩余 %s%%，请及时更换或购买新滤芯", (int) (topFilter * 100)));
                                            }
                                        } else if (i == AirPurifierConstantV2.DP_ERROR_EVENT.FILTER_BOTTOM_SOON_DUE.ordinal()) {
                                            if (bottomFilter < dueRatio) {
                                                stringBuilder.append(String.format("下层滤芯剩余 %s%%，请及时更换或购买新滤芯", (int) (bottomFilter  * 100)));
                                            }
                                        } else {
                                            stringBuilder.append(AirPurifierConstantV2.CONS_ERROR_EVENT_ARRAY[i]);
                                        }


                                        // Set only when text was added above, so the entry never
                                        // holds only the device name prefix.
                                        if (stringBuilder.length() > 0) {
                                            isError = true;
                                        }

                                    } else if (currentErrInfo[i] == 0 && lastErrInfo[i] == 1) {
                                        // A cleared bit leaves isError as it is.
                                    }
                                }

                                // The snapshot is saved even when every new bit was a filter bit
                                // above the threshold, so that bit is not reported until it clears
                                // and rises again.
                                DeviceErrLogItem logItem = new DeviceErrLogItem(uid, System.currentTimeMillis(), currentErrInfo, device.getDeviceId());

                                if (isError) {
                                    logItem.setContent(deviceName + stringBuilder.toString());

                                    logItem.setRead(false);

                                    LogRepository.getInstance().add(logItem);
                                }

                                // This call changes the list being iterated; the break that
                                // follows ends the loop before the iterator is used again.
                                LogRepository.getInstance().updateLastDeviceErrItem(logItem, uid);

                                break;
                            }
                        }
                    }

                    LogUtil.d("hasLog : "+hasLog);
                    // As in the humidifier handler, no snapshot is kept when nothing is logged,
                    // including when only filter bits above the threshold are set.
                    if (!hasLog) {
                        //add new log
                        StringBuilder stringBuilder = new StringBuilder();
                        boolean isError = false;

                        for (int i = 0; i < currentErrInfo.length; i++) {
                            if (currentErrInfo[i] == 1) {
                                if (i == AirPurifierConstantV2.DP_ERROR_EVENT.FILTER_TOP_SOON_DUE.ordinal()) {
                                    if (topFilter < dueRatio) {
                                        stringBuilder.append(String.format("上层滤芯剩余 %s%%，请及时更换或购买新滤芯", (int) (topFilter * 100)));
                                    }
                                } else if (i == AirPurifierConstantV2.DP_ERROR_EVENT.FILTER_BOTTOM_SOON_DUE.ordinal()) {
                                    if (bottomFilter < dueRatio) {
                                        stringBuilder.append(String.format("下层滤芯剩余 %s%%，请及时更换或购买新滤芯", (int) (bottomFilter * 100)));
                                    }
                                } else {
                                    stringBuilder.append(AirPurifierConstantV2.CONS_ERROR_EVENT_ARRAY[i]);
                                }
                                if (stringBuilder.length() > 0) {
                                    isError = true;
                                }
                            }
                        }

                        if (isError) {

                            DeviceErrLogItem logItem = new DeviceErrLogItem(uid, System.currentTimeMillis(), currentErrInfo, device.getDeviceId());

                            logItem.setContent(deviceName + stringBuilder.toString());

                            logItem.setRead(false);

                            LogRepository.getInstance().add(logItem);

                            LogRepository.getInstance().updateLastDeviceErrItem(logItem, uid);
                        }
                    }

                    break;
            }
        }

    }


    /**
     * Dumps the list to the log, with headers at error level and entries at debug level.
     */
    public void print() {
        for (BaseLogItem item : mLogItemList) {
            if (item instanceof LogHeader) {
                LogUtil.e("------" + item.toString() + "------");
            } else if (item instanceof LogItem) {
                LogUtil.d(item.toString());
            }
        }
    }
}
