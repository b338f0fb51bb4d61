/*
 * Takes one high-accuracy location fix from the AMap location client and turns it into a stored
 * city id by way of WeatherDataBaseHelper. The caller's callback receives both the id and the raw
 * location. getCityIdByCurrentLocation gets an already started client from getLocation and then
 * attaches a listener. On the fix, the listener looks up the nearest city only if the fix
 * succeeded, reports the id before the location, logs, and destroys the client. The helper itself
 * keeps no state besides the lazily created shared instance.
 */
package com.draberen.smarthome.liblocationinfo.location.helper;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.liblocationinfo.weather.bean.CityIdBean;
import com.draberen.smarthome.liblocationinfo.weather.helper.WeatherDataBaseHelper;

public class LocationInfoHelper {
    private static LocationInfoHelper sInstance;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static LocationInfoHelper getHelper() {
        if (sInstance == null) {
            sInstance = new LocationInfoHelper();
        }
        return sInstance;
    }

    /**
     * Each call builds its own client, so two calls in flight run two separate location requests,
     * and each one reports to its own callback once.
     */
    public void getCityIdByCurrentLocation(Context context, CityIdCallBack cityIdCallBack) {
        AMapLocationClient locationClient = getLocation(context);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                double longitude = aMapLocation.getLongitude();//获取经度
                double latitude = aMapLocation.getLatitude();//获取纬度

                WeatherDataBaseHelper dataBaseHelper = WeatherDataBaseHelper.getInstance(context);
                // Nearest here means the smallest CityIdBean "poor" score for these coordinates. A
                // failed fix, or one with no stored city nearby, gives an empty city id.
                CityIdBean idBean = aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS
                        ? dataBaseHelper.getCityIdBeanNearly(longitude, latitude) : null;

                // The city id is delivered before the location, and it is never null: the empty
                // string stands for no match.
                cityIdCallBack.onCityIdBack(idBean == null ? "" : idBean.getCityId());
                cityIdCallBack.onLocationChanged(aMapLocation);

                LogUtil.d("longitude : " + aMapLocation.getLongitude() + " latitude : " + aMapLocation.getLatitude());
                LogUtil.d(aMapLocation.getAddress());
                // The client is only used for one fix, so it is released here from inside its own
                // listener rather than kept for reuse.
                locationClient.onDestroy();
            }
        });
    }

    /**
     * Uses the application context so the client does not hold on to the caller's context. The
     * client comes back already started, with its options applied first, so callers only add a
     * listener and later call onDestroy.
     */
    public AMapLocationClient getLocation(Context context) {
        AMapLocationClient locationClient = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次,默认为false
        //在定位结束后，在合适的生命周期调用onDestroy()方法
        mLocationOption.setOnceLocation(true);
        //设置是否等待设备wifi刷新，如果设置为true,会自动变为单次定位，持续定位时不要使用
        mLocationOption.setOnceLocationLatest(true);

        locationClient.setLocationOption(mLocationOption);

        //启动定位
        locationClient.startLocation();
        return locationClient;
    }


    /**
     * Both methods are called once per fix, in the order onCityIdBack then onLocationChanged.
     */
    public interface CityIdCallBack {
        public void onCityIdBack(String cityId);

        public void onLocationChanged(AMapLocation aMapLocation);
    }
}
