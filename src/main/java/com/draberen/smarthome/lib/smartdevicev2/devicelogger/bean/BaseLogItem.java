package com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean;

/**
 * One row of the device log list: a period header or a log entry. Rows sort newest first.
 */
public abstract class BaseLogItem implements Comparable<BaseLogItem> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    private final int TYPE;

    protected BaseLogItem(int type) {
        TYPE = type;
    }

    public int getTYPE() {
        return TYPE;
    }

    /**
     * Time the row sorts by; headers carry none and sort first.
     */
    protected long sortTime() {
        return Long.MAX_VALUE;
    }

    @Override
    public int compareTo(BaseLogItem other) {
        return Long.compare(other.sortTime(), sortTime());
    }
}
