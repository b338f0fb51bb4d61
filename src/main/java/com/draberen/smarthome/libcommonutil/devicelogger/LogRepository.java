/*
 * Keeps an in-memory, sorted list of one user's log items interleaved with period headers, and
 * mirrors additions, removals and read flags into LogDataBaseHelper. init must be called with a
 * Context before add, remove or setAllRead, because it creates the database helper those methods
 * reach through its no-argument getInstance. Every add or remove rebuilds the headers and the
 * position-to-title map, writes the database, and then posts an UpdateLogEvent on the default
 * EventBus. A separate list holds the latest error item per user, in memory only.
 */
package com.draberen.smarthome.libcommonutil.devicelogger;

import android.content.Context;

import com.draberen.smarthome.libcommonutil.devicelogger.bean.BaseLogItem;
import com.draberen.smarthome.libcommonutil.devicelogger.bean.DeviceErrLogItem;
import com.draberen.smarthome.libcommonutil.devicelogger.bean.LogHeader;
import com.draberen.smarthome.libcommonutil.devicelogger.bean.LogItem;
import com.draberen.smarthome.libcommonutil.devicelogger.bean.Period;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LogRepository {
    /**
     * Maps each header's list position to its title. init, add and remove rebuild it.
     */
    private final LinkedHashMap<Integer, String> mHeaderList = new LinkedHashMap<>();
    /**
     * Holds LogItem entries plus the LogHeader markers that updateHeaders inserts. getLogItemList
     * hands out this same list.
     */
    private List<BaseLogItem> mLogItemList = new ArrayList<>();
    /**
     * Never written to the database. When an entry for the user already exists,
     * updateLastDeviceErrItem replaces it rather than appending.
     */
    private List<LogItem> mLastLogItemList = new ArrayList<>();

    private LogRepository() {  }

    /**
     * Replaces the list with the user's rows from the database, then sorts it and adds headers.
     * This is also the call that creates the LogDataBaseHelper singleton from the given context.
     */
    public void init(Context context, int userId) {
        mLogItemList.clear();
        mLogItemList.addAll(LogDataBaseHelper.getInstance(context.getApplicationContext()).queryAllLogItemsFromDisplayDB(userId));
        Collections.sort(mLogItemList);
        updateHeaders();
        updateHeaderList();
    }

    /**
     * Clears memory only; the database rows stay.
     */
    public void clean() {
        mLogItemList.clear();
        mHeaderList.clear();
        mLastLogItemList.clear();
    }

    private static LogRepository sInstance = null;

    public static synchronized LogRepository getInstance() {
        if (null == sInstance) {
            sInstance = new LogRepository();
        }
        return sInstance;
    }

    /**
     * Persists each item's read flag one update at a time and posts no UpdateLogEvent.
     */
    public void setAllRead() {
        LogUtil.d("setAll Read");
        for (BaseLogItem baseLogItem : mLogItemList) {
            if (baseLogItem instanceof DeviceErrLogItem) {
                DeviceErrLogItem item = (DeviceErrLogItem) baseLogItem;
                item.setRead(true);
                LogDataBaseHelper.getInstance().updateDeviceErrLogItemToDisplayTable(item);
            }
        }
    }

    /**
     * Headers are skipped; returns true as soon as one LogItem is unread.
     */
    public boolean needRead() {
        if (0 == mLogItemList.size()) {
            return false;
        } else {
            for (BaseLogItem baseLogItem : mLogItemList) {
                if (baseLogItem instanceof LogItem) {
                    LogItem item = (LogItem) baseLogItem;
                    if (!item.isRead()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Returns the internal list itself, headers included, so any change the caller makes alters
     * the repository's state.
     */
    public List<BaseLogItem> getLogItemList() {
        return mLogItemList;
    }

    public List<LogItem> getLastLogItemList() {
        return mLastLogItemList;
    }

    public LinkedHashMap<Integer, String> getHeaderList() {
        return mHeaderList;
    }

    @Deprecated
    public void initData(int userId) {
    }

    /**
     * Runs in this order: memory, headers, database, then the event, so listeners see the new item
     * and its headers already in place.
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
     * Each item triggers its own header rebuild, insert and event, so n items post n events.
     */
    public void add(List<LogItem> items) {
        for (LogItem logItem : items) {
            add(logItem);
        }
    }

    /**
     * Looks for the first entry with contentType 1 and this userId. A match is removed and the new
     * item appended at the end; otherwise the item is just appended.
     */
    public void updateLastDeviceErrItem(DeviceErrLogItem lastItem, int userId) {
        LogUtil.d("log data msg : " + lastItem.getContent() + " date :  " + lastItem.getDate());
        boolean hasLast = false;
        for (int i = 0; i < mLastLogItemList.size(); i++) {
            LogItem logItem = mLastLogItemList.get(i);
            if (logItem.getContentType() == 1 && logItem.getUserId() == userId) {
                hasLast = true;
                mLastLogItemList.remove(i);
                mLastLogItemList.add(lastItem);
                break;
            }
        }
        if (!hasLast) {
            mLastLogItemList.add(lastItem);
        }
    }


    /**
     * Removes from memory by equals, but the database delete matches on timestamp only.
     */
    public void remove(LogItem logItem) {
        LogUtil.d("log data msg : " + logItem.getContent());
        mLogItemList.remove(logItem);
        updateHeaders();
        updateHeaderList();
        LogDataBaseHelper.getInstance().deleteLogItemFromDisplayTB(logItem);
        EventBus.getDefault().post(new UpdateLogEvent());
    }

    public void remove(List<LogItem> items) {
        for (LogItem logItem : items) {
            remove(logItem);
        }
    }

    /**
     * Keys are each header's index in mLogItemList, found with indexOf. Must run after
     * updateHeaders so the positions are current.
     */
    private void updateHeaderList() {
        mHeaderList.clear();
        for (BaseLogItem item : mLogItemList) {
            if (item.getTYPE() == BaseLogItem.TYPE_HEADER) {
                LogHeader logHeader = (LogHeader) item;
                mHeaderList.put(mLogItemList.indexOf(logHeader), logHeader.getTitle());
            }
        }
    }

    /**
     * Strips old headers, sorts, and inserts a header before each group of items that share a
     * period, and an empty list gets a single default header. Headers go in only where the period
     * ordinal rises, so item periods with ordinals 0, 0, 1 give [header 0, item, item, header 1,
     * item]. Every non-header entry is cast to LogItem.
     */
    public void updateHeaders() {
        for (int i = 0; i < mLogItemList.size(); i++) {
            BaseLogItem baseLogItem = mLogItemList.get(i);
            if (baseLogItem instanceof LogHeader) {
                mLogItemList.remove(baseLogItem);
            }
        }
        Collections.sort(mLogItemList);
        if (0 == mLogItemList.size()) {
            LogHeader header = new LogHeader("今天");
            mLogItemList.add(0, header);
        } else {

            // After the header sweep and sort, index 0 holds the first item in sorted order, and
            // its period names the first header.
            LogItem lastLogItem = (LogItem) mLogItemList.get(0);
            LogHeader logHeader = new LogHeader(lastLogItem.getPeriod().str);
            mLogItemList.add(0, logHeader);
            // Insert a header wherever the period changes; stop once the earliest period is reached
            for (int i = 1; i < mLogItemList.size(); i++) {
                LogItem currentLogItem = (LogItem) mLogItemList.get(i);
                Period lastPeriod = lastLogItem.getPeriod();
                Period currentPeriod = currentLogItem.getPeriod();
                {
                    if (currentPeriod.ordinal() > lastPeriod.ordinal()) {
                        LogHeader periodHeader = new LogHeader(currentPeriod.str);
                        // Inserting at i shifts the current item to i + 1, where the next pass
                        // compares it with itself and adds nothing.
                        mLogItemList.add(i, periodHeader);
                    }
                    lastLogItem = currentLogItem;
                    if (lastPeriod.ordinal() == Period.PERIOD_EARLIER.ordinal()) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Debug output only: headers are logged at error level and items at debug level.
     */
    public void print() {
        for (BaseLogItem baseLogItem : mLogItemList) {
            if (baseLogItem instanceof LogHeader) {
                LogHeader header = (LogHeader) baseLogItem;
                LogUtil.e("------" + header.toString() + "------");
            } else if (baseLogItem instanceof LogItem) {
                LogItem logItem = (LogItem) baseLogItem;
                LogUtil.d(logItem.toString());
            }
        }
    }


    @Deprecated
    public List<BaseLogItem> fakeLogs(int userId) {
        return null;
    }
}
