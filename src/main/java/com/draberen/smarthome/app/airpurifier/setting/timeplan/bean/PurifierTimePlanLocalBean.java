/*
 * Holds one local timer: whether it is on, its selected weekdays, its start and end times, a task
 * id and a tag given at construction. Setters store the given list and arrays by reference and
 * getters return them as stored, so a caller that changes them changes the bean.
 */
package com.draberen.smarthome.app.airpurifier.setting.timeplan.bean;

import com.draberen.smarthome.lib.style.bean.ItemCheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Purpose: 本地定时的数据模型
 * 一个定时
 * 包括：是否开启，星期，开始时间，结束时间
 */
public class PurifierTimePlanLocalBean {
    /**
     * Weekday names from Monday to Sunday, seven entries in that order.
     */
    public static final String[] WEEK_DAY = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    /**
     * Starts as an empty list. The two time arrays stay null until set, and toString then prints
     * them as null.
     */
    private List<ItemCheck> mWeekDay = new ArrayList<>();
    private int[] mStartTime;
    private int[] mEndTime;
    private String TAG;
    private boolean isOpen;

    private String taskId;

    public PurifierTimePlanLocalBean(String tag) {
        this.TAG = tag;
    }


    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public String getTAG() {
        return TAG;
    }

    public void setWeekDay(List<ItemCheck> weekDay) {
        mWeekDay = weekDay;
    }

    public List<ItemCheck> getWeekDay() {
        return mWeekDay;
    }

    public int[] getStartTime() {
        return mStartTime;
    }

    public int[] getEndTime() {
        return mEndTime;
    }

    public void setStartTime(int[] startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(int[] endTime) {
        mEndTime = endTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Leaves taskId out of the text.
     */
    @Override
    public String toString() {
        return "PurifierTimePlanLocalBean{" +
                "TAG='" + TAG + '\'' +
                ", mWeekDay=" + mWeekDay +
                ", mStartTime=" + Arrays.toString(mStartTime) +
                ", mEndTime=" + Arrays.toString(mEndTime) +
                ", isOpen=" + isOpen +
                '}';
    }
}
