/*
 * Background task that reads a humidifier device's stored properties into locale and wifi objects,
 * updates them from the city id and location callbacks, and writes them back as JSON strings.
 * getProperty makes a single request and hands the body to HumidifierExtraProperty.fromJson only
 * on HTTP 200, passing null otherwise. The locale and wifi fields are shared by both callbacks, so
 * they must be set before the helper is called, and whichever callback runs and sends later sends
 * a locale carrying both the city id and the location fields. Completion is published once both
 * callbacks have run, each raising its own flag.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.draberen.smarthome.app.linkmodules.ic.hf.ap.util.Utils;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierExtraProperty;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.libcommonutil.utils.JsonUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.liblocationinfo.location.helper.LocationInfoHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Response;

public class BuildH3xxPropertyTask extends AsyncTask<Object,Object,Object> {

    public static final int TYPE_PROGRESS_UPDATE_INFO = 1;
    public static final int TYPE_PROGRESS_COMPLETE = 2;

    private Activity context;
    private ChxDevice device;
    /**
     * Taken from the fetched property before the callbacks are registered, then changed in place
     * by both of them.
     */
    private HumidifierExtraProperty.Locale locale;
    private HumidifierExtraProperty.Wifi wifi;

    public BuildH3xxPropertyTask(Activity context, ChxDevice device) {
        this.context = context;
        this.device = device;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        // One request only, with no retry.
        HumidifierExtraProperty humidifierExtraProperty = getProperty(device);
        locale = humidifierExtraProperty.getLocalInfo();
        wifi = humidifierExtraProperty.getWifiInfo();


        LogUtil.d("Fetch humidifier property:" + humidifierExtraProperty.dumpInfo());

        LocationInfoHelper.getHelper().getCityIdByCurrentLocation(context, new LocationInfoHelper.CityIdCallBack() {
            private boolean handleCityId = false;
            private boolean handleLocation = false;
            @Override
            public void onCityIdBack(String city_id) {
                LogUtil.d(String.format("build device property onCityIdBack city_id %s.",city_id));
                if (!TextUtils.isEmpty(city_id)){
                    final DialogFactory.IAlertDialog dialog;
                    // A zero id shows an alert and returns without marking the city id handled, so
                    // completion cannot come from this call; a non-numeric id throws
                    // NumberFormatException.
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
                    locale.city_id = city_id;


                    // Sends the whole locale as JSON under local_info, so any location fields
                    // already set by onLocationChanged go along with the city id.
                    device.setPropertyByKey("local_info", JsonUtil.toJson(locale), buildAirPurifierPropertyCallback);
                    publishProgress(TYPE_PROGRESS_UPDATE_INFO,"城市ID：" + city_id);
                }
                if (!handleCityId){
                    handleCityId = true;
                }
                // Both flags stay set once raised, so each later callback publishes completion
                // again.
                if (handleCityId && handleLocation){
                    publishProgress(TYPE_PROGRESS_COMPLETE,device);
                }
            }

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {

                Map<String, Object> objectMap = new HashMap<>();
                // Coordinates become strings through String.valueOf, e.g. 30.28 gives "30.28"; the
                // progress text lists longitude first.
                locale.latitude = String.valueOf(aMapLocation.getLatitude());
                locale.longitude = String.valueOf(aMapLocation.getLongitude());
                publishProgress(TYPE_PROGRESS_UPDATE_INFO,"经纬度：" + String.format("%s, %s",aMapLocation.getLongitude(),aMapLocation.getLatitude()));
                locale.address = aMapLocation.getAddress();
                publishProgress(TYPE_PROGRESS_UPDATE_INFO,"地址：" + aMapLocation.getAddress());

                // City and district are joined with no separator.
                String device_address = String.format("%s%s",aMapLocation.getCity(),aMapLocation.getDistrict());
                locale.city_name = device_address;
                publishProgress(TYPE_PROGRESS_UPDATE_INFO,"城市信息：" + device_address);


                WifiInfo info = ((WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                String ssid = info.getBSSID();
                ssid = Utils.removeDoubleQuotes(ssid);
                // Strips colons after the quotes are removed, e.g. "aa:bb:cc:dd:ee:ff" becomes
                // "aabbccddeeff"; a null BSSID stays null.
                ssid = ssid == null ? null : ssid.replaceAll(":","");
                wifi.ssid_mac = ssid;
                // getSSID is stored as returned, with no quote removal, unlike the BSSID.
                wifi.ssid_name = info.getSSID();

                publishProgress(TYPE_PROGRESS_UPDATE_INFO,"路由：" + info.getSSID());
                publishProgress(TYPE_PROGRESS_UPDATE_INFO,"路由MAC：" + ssid);

                objectMap.put("local_info", JsonUtil.toJson(locale));

                objectMap.put("wifi_info",JsonUtil.toJson(wifi));


                // Both JSON strings go in one call, so the locale sent here also carries a city id
                // if onCityIdBack ran first.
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

            // Logging-only callback reused by both the setPropertyByKey and the setProperty calls.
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

    /**
     * Called on the background thread from doInBackground; getLocalInfo and getWifiInfo on its
     * result feed the shared fields.
     */
    private HumidifierExtraProperty getProperty(ChxDevice device) {
        Response<String> propertyResponse = ChxRestful.getInstance().getDeviceProperty(device.getProductId(), device.getDeviceId());
        // A null response, or any status other than 200, yields a null body for fromJson.
        String bodyRaw = propertyResponse != null && propertyResponse.code() == 200 ? propertyResponse.body():null;
        return HumidifierExtraProperty.fromJson(bodyRaw);
    }
}
