package com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean;

/**
 * Header row naming the period of the entries below it.
 */
public class LogHeader extends BaseLogItem {

    private final String mTitle;

    public LogHeader(String title) {
        super(TYPE_HEADER);
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return mTitle;
    }
}
