/*
 * Acts as the single entry point for weather data, owning one air-quality service and one
 * observation service whose caches live as long as the helper. Each public fetch asks its service
 * twice, first allowing a cached answer and then forcing a network refresh, so its callback may
 * fire twice per call. It also maps AQI and PM2.5 readings to Chinese level labels.
 */
package com.draberen.smarthome.liblocationinfo.weather.helper;

/**
 * 天气帮助类，作为天气类的入口工作
 */
public class WeatherInfoHelper {

    public final static String COMMA = ",";
    public final static String EQ = "=";
    private final AirApiService mAirApiService;
    private final WeatherObserveApiService mWeatherObserveApiService;
    private static WeatherInfoHelper sHelper;

    private WeatherInfoHelper() {
        mAirApiService = new AirApiService();
        mWeatherObserveApiService = new WeatherObserveApiService();
    }

    /**
     * The first call builds both services; later calls reuse them until destroy clears the
     * reference.
     */
    public static WeatherInfoHelper getHelper() {
        if (sHelper == null) {
            sHelper = new WeatherInfoHelper();
        }
        return sHelper;
    }

    public void doGetWeatherObserveInfo(String cityId, WeatherObserveInfoCallback callBack) {
        // 这里最好先运行一次false 接着运行一次true，为了同时（因为是空气质量和当前气温，给用户一个很快就有数据的感觉）
        // 如果是false，则优先从缓存里面拿数据
        mWeatherObserveApiService.getObserveInfo(cityId, callBack, false);
        // 如果是true，则强制从网络获取数据
        mWeatherObserveApiService.getObserveInfo(cityId, callBack, true);
    }

    /**
     * With an empty cache both calls reach the network, so two requests go out and the callback
     * can fire twice with network results.
     */
    public void doGetAirInfo(String cityId, AirInfoCallback callBack) {
        // 这里最好是false true各运行一次，为了同时（因为是空气质量和当前气温，给用户一个很快就有数据的感觉）
        // 如果是false，则优先从缓存里面拿数据
        mAirApiService.getAirInfo(cityId, callBack, false);
        // 如果是true，则强制从网络获取数据
        mAirApiService.getAirInfo(cityId, callBack, true);
    }

    public void destroy() {
        // Only drops the static reference; the next getHelper builds fresh services with empty
        // caches.
        sHelper = null;
    }



    /* AQI 各等级的上限 */
    public static final int AQI_LEVEL_1 = 50;
    public static final int AQI_LEVEL_2 = 100;
    public static final int AQI_LEVEL_3 = 150;
    public static final int AQI_LEVEL_4 = 200;
    public static final int AQI_LEVEL_5 = 300;

    /* PM2.5 各等级的上限 */
    public static final int PM25_LEVEL_1 = 35;
    public static final int PM25_LEVEL_2 = 74;
    public static final int PM25_LEVEL_3 = 115;
    public static final int PM25_LEVEL_4 = 150;
    public static final int PM25_LEVEL_5 = 250;

    /**
     * Each bound is inclusive, e.g. 50 gives "优", while 120 falls under 150 and yields "轻" or
     * "轻度"; any negative value gives "--".
     */
    public String getAQIDegree(int aqi, boolean longText) {
        String text = "--";
        if (aqi < 0) {
            return text;
        }
        if (aqi <= AQI_LEVEL_1) {
            text = "优";
        } else if (aqi <= AQI_LEVEL_2) {
            text = "良";
        } else if (aqi <= AQI_LEVEL_3) {
            text = longText ? "轻度" : "轻";
        } else if (aqi <= AQI_LEVEL_4) {
            text = longText ? "中度" : "中";
        } else if (aqi <= AQI_LEVEL_5) {
            text = longText ? "重度" : "重";
        } else {
            text = longText ? "严重" : "严";
        }
        return text;
    }

    /**
     * Same scheme with PM2.5 bounds, e.g. 35 gives "优", and 80 falls under 115 for "轻" or "轻度".
     */
    public String getPM25Degree(int pm25, boolean longText) {
        String text = "--";
        if (pm25 < 0) {
            return text;
        }
        if (pm25 <= PM25_LEVEL_1) {
            text = "优";
        } else if (pm25 <= PM25_LEVEL_2) {
            text = "良";
        } else if (pm25 <= PM25_LEVEL_3) {
            text = longText ? "轻度" : "轻";
        } else if (pm25 <= PM25_LEVEL_4) {
            text = longText ? "中度" : "中";
        } else if (pm25 <= PM25_LEVEL_5) {
            text = longText ? "重度" : "重";
        } else {
            text = longText ? "严重" : "严";
        }
        return text;
    }
}
