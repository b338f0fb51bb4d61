/*
 * Receives an air-quality lookup's result: the data on success, or the error.
 */
package com.draberen.smarthome.liblocationinfo.weather.helper;

import com.draberen.smarthome.liblocationinfo.weather.bean.AirInfo;

/**
 * 回调，进行数据获取
 */
public interface AirInfoCallback {
    void onCallBack(AirInfo airInfo);
    void onFailure(Throwable t);
}
