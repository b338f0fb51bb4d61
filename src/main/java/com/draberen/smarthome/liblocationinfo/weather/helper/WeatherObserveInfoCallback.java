/*
 * Receives a weather observation lookup's outcome: the observation on success, or the error
 * otherwise.
 */
package com.draberen.smarthome.liblocationinfo.weather.helper;

import com.draberen.smarthome.liblocationinfo.weather.bean.WeatherObserveInfo;

/**
 * 回调，进行数据获取
 */
public interface WeatherObserveInfoCallback {
    void onCallBack(WeatherObserveInfo weatherObserveInfo);
    void onFailure(Throwable t);
}
