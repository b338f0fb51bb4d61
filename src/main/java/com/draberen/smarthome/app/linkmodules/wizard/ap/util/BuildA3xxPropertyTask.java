/*
 * Background task that reads an air purifier device's stored properties, then gathers a city id,
 * location data and the current access point's BSSID and writes them back to the device.
 * doInBackground fetches and logs the existing properties, then registers one callback object with
 * the location helper; its two methods each send property updates and report progress as (type,
 * payload) pairs. Each method raises its own flag, and whichever runs while both flags are set
 * publishes TYPE_PROGRESS_COMPLETE with the device, so completion needs both a city id callback
 * and a location callback. A failed fetch skips the location work and publishes completion at
 * once.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.draberen.smarthome.app.linkmodules.ic.hf.ap.util.Utils;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierExtraProperty;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.liblocationinfo.location.helper.LocationInfoHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Response;

public class BuildA3xxPropertyTask extends AsyncTask<Object,Object,Object> {

    /**
     * Progress type codes, passed as the first value of each publishProgress call: UPDATE_INFO
     * pairs with a display string, COMPLETE with the device.
     */
    public static final int TYPE_PROGRESS_UPDATE_INFO = 1;
    public static final int TYPE_PROGRESS_COMPLETE = 2;

    private Activity context;
    private ChxDevice device;

    public BuildA3xxPropertyTask(Activity context, ChxDevice device) {
        this.context = context;
        this.device = device;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        Response<String> propertyResponse = ChxRestful.getInstance().getDeviceProperty(device.getProductId(), device.getDeviceId());
        // retry up to three times when no response came back
        if (propertyResponse == null){
            // One first attempt plus three retries makes at most four requests, stopping at the
            // first non-null response.
            for (int i = 0; i < 3; i++){
                propertyResponse = ChxRestful.getInstance().getDeviceProperty(device.getProductId(), device.getDeviceId());
                if (propertyResponse != null) break;
            }
        }
        // Every attempt gave null, so completion is reported with the device and the location work
        // is skipped entirely.
        if (propertyResponse == null){
            LogUtil.d(String.format("fetch device property failed. mac: %s;",device.getMacAddress()));
            publishProgress(TYPE_PROGRESS_COMPLETE,device);
            return null;
        }
        // The parsed map is kept and read later by onLocationChanged to decide whether
        // geo_coordinate and geo_radius still need values.
        Map<String ,Object> propertyMap = ChxDevice.parserPropertyRaw(propertyResponse.body());
        Set<String> set = propertyMap.keySet();
        Object v;
        for (String key : set){
            v = propertyMap.get(key);
            LogUtil.d(String.format("fetch device property before update. mac: %s; key: %s; v: %s;",device.getMacAddress(),key,v));
        }

        LocationInfoHelper.getHelper().getCityIdByCurrentLocation(context, new LocationInfoHelper.CityIdCallBack() {
            // Both flags live in this one callback object, so they track which of the two
            // callbacks has run at least once.
            private boolean handleCityId = false;
            private boolean handleLocation = false;
            @Override
            public void onCityIdBack(String city_id) {
                LogUtil.d(String.format("build device property onCityIdBack city_id %s.",city_id));
                if (!TextUtils.isEmpty(city_id)){
                    final DialogFactory.IAlertDialog dialog;
                    // Integer.valueOf throws NumberFormatException for a non-numeric id. A zero id
                    // shows an alert and returns before handleCityId is set, so this call never
                    // leads to completion.
                    if (Integer.valueOf(city_id) == 0){
                        dialog = DialogFactory.buildAlertDialog(context);
                        dialog
                                .setTitle("错误")
                                .setMessage("一个严重的bug，请联系尾号是 0000 的家伙，提供日志，非常感谢。")
                                .setPositiveButton("好的", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                        return;
                    }

                    Map<String, Object> objectMap = new HashMap<>();
                    objectMap.put("device_cityid",city_id);

                    // Sends only device_cityid; the location fields go in a separate setProperty
                    // call from onLocationChanged.
                    device.setProperty(objectMap,buildAirPurifierPropertyCallback);
                    publishProgress(TYPE_PROGRESS_UPDATE_INFO,"城市ID：" + city_id);
                }
                if (!handleCityId){
                    handleCityId = true;
                }
                // True only once both callbacks have run; every later call from either one
                // publishes completion again, since the flags never reset.
                if (handleCityId && handleLocation){
                    publishProgress(TYPE_PROGRESS_COMPLETE,device);
                }
            }

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {

                Map<String, Object> objectMap = new HashMap<>();
                // An existing coordinate is kept; only an empty or absent value is filled, as
                // "longitude,latitude", e.g. "120.15,30.28". A stored value that is not a String
                // would throw ClassCastException here.
                if (TextUtils.isEmpty((String)propertyMap.get("geo_coordinate"))){
                    String geo_coordinate = String.format("%s,%s",aMapLocation.getLongitude(),aMapLocation.getLatitude());
                    objectMap.put("geo_coordinate",geo_coordinate);
                    publishProgress(TYPE_PROGRESS_UPDATE_INFO,"经纬度：" + geo_coordinate);
                }

                objectMap.put("geo_address",aMapLocation.getAddress());
                publishProgress(TYPE_PROGRESS_UPDATE_INFO,"地址：" + aMapLocation.getAddress());

                // City and district are joined with no separator, e.g. "CityA" and "DistrictB"
                // give "CityADistrictB".
                String device_address = String.format("%s%s",aMapLocation.getCity(),aMapLocation.getDistrict());
                objectMap.put("device_address", device_address);
                publishProgress(TYPE_PROGRESS_UPDATE_INFO,"城市信息：" + device_address);

                // The default radius of 1000 is written only when the device has none stored.
                if (TextUtils.isEmpty((String)propertyMap.get("geo_radius"))){
                    objectMap.put("geo_radius","1000");
                    publishProgress(TYPE_PROGRESS_UPDATE_INFO,"地理围栏半径：" + 1000);
                }

                // The value read is the BSSID of the connected access point, whatever the
                // variable's name says.
                String ssid = ((WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getBSSID();
                ssid = Utils.removeDoubleQuotes(ssid);
                AirPurifierExtraProperty.DeviceInfoBean deviceInfoBean = new AirPurifierExtraProperty.DeviceInfoBean();
                // A null BSSID leaves mac_address unset, and device_info is still sent with
                // whatever getValue then returns.
                if (ssid != null) {
                    deviceInfoBean.setMac_address(ssid);
                }
                String ssidProperty = deviceInfoBean.getValue();

                objectMap.put("device_info",ssidProperty);
                publishProgress(TYPE_PROGRESS_UPDATE_INFO,"路由MAC：" + ssidProperty);

                device.setProperty(objectMap,buildAirPurifierPropertyCallback);

                Set<String> set = objectMap.keySet();
                Object v;
                for (String key : set){
                    v = objectMap.get(key);
                    LogUtil.d(String.format("device mac: %s; key: %s; v: %s;",device.getMacAddress(),key,v));
                }
                if (!handleLocation){
                    handleLocation = true;
                }
                if (handleCityId && handleLocation){
                    publishProgress(TYPE_PROGRESS_COMPLETE,device);
                }
            }

            // Shared by both setProperty paths; it only logs the outcome and does not touch the
            // progress flags.
            RESTfulCallback<String> buildAirPurifierPropertyCallback = new RESTfulCallback<String>() {
                @Override
                public void onResponse(int responseCode, String response) {
                    LogUtil.d(String.format("build device property onResponse %s.",response));
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    LogUtil.d(String.format("build device property onError %s.",errorMsg));
                }

                @Override
                public void onStart() {

                }
            };
        });

        return null;
    }
}
