/*
 * Keeps circular geofences for smart devices in the AMap geofence client, keyed by device mac, and
 * switches each device by writing its data points when the phone enters or leaves a fence. Static
 * helpers send explicit intents to this service, and onStartCommand hands them to handleIntent.
 * Adds go through updateGeofence, which clears the mac's fences and queues a delayed handler
 * message that does the actual addGeoFence calls. Fence crossings come back as broadcasts on
 * GEOFENCE_BROADCAST_ACTION: the receiver reads data point 31 and, when the device state disagrees
 * with the crossing, writes commands over the REST client and may post a notification.
 * Connectivity broadcasts pause or resume monitoring. The paths share three things: the fence
 * client's own fence list, the handler queue and mGeoFence.
 */
package com.draberen.smarthome.app.airpurifier.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.aldevia.restful.api.app.DeviceApi;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request.GetDataPointStatusRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.GetDataPointStatusResponse;
import com.draberen.smarthome.lib.smartdevicev2.util.DeviceIdCache;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The service is also the GeoFenceListener of its own fence client, so fence creation results
 * arrive in onGeoFenceCreateFinished.
 */
public class GeofenceService extends Service implements GeoFenceListener {

    private static final boolean PRINT_DEBUG = false;

    /**
     * Created in onCreate through initLocationClient. Most methods below check it for null before
     * use.
     */
    private GeoFenceClient mGeoFenceClient;

    /**
     * Configured for a single high-accuracy fix. Its only use is to log the distance from the
     * current position to mGeoFence's center after a fence broadcast.
     */
    AMapLocationClient mLocationClient;

    /**
     * Extra key that narrows GEOFENCE_INIT_ALL_DEVICE to one mac. When the extra is absent, every
     * device from ChxDeviceManager is initialised.
     */
    public static final String INIT_GEOFENCE_MAC = "init_geofence_mac";

    /**
     * 围栏的创建通过handler延迟处理
     */
    private static final int MESSAGE_ADD = 1;
    /**
     * Wait in milliseconds between updateGeofence queuing a batch and handleMessage actually
     * adding it to the fence client.
     */
    private static final int CREATE_GEOFENCE_DELAY_TIME = 1000;

    private static final int MESSAGE_GET_DEVICE_PM = 2;
    /**
     * 20 * 1000 = 20000 ms. This is the wait after syncDevice writes value 2 to data point 31 and
     * before getDevicePm reads data point 3.
     */
    private static final int GET_DEVICE_PM_DELAY_TIME = 20 * 1000;


    /**
     * The same string is given to createPendingIntent and added to the receiver's filter. If the
     * two ever differ, fence crossings no longer reach mGeoFenceReceiver.
     */
    private static final String GEOFENCE_BROADCAST_ACTION = "com.draberen.smarthome.geofence";

    /** 创建围栏*/
    private static final String GEOFENCE_STARTUP = "geofence_startup";
    /** 停止围栏*/
    private static final String GEOFENCE_STOP = "geofence_stop";
    /** 初始化所有设备围栏*/
    private static final String GEOFENCE_INIT_ALL_DEVICE = "geofence_init_all_device";
    /** 更新围栏*/
    private static final String GEOFENCE_UPDATE = "geofence_update";
    /** 更新某个设备的围栏距离*/
    private static final String GEOFENCE_UPDATE_DISTANCE = "geofence_update_distance";
    /** 移除所有围栏*/
    private static final String GEOFENCE_REMOVE_ALL = "geofence_remove_all";
    /** 暂停围栏监听*/
    private static final String GEOFENCE_PAUSE = "geofence_pause";
    /** 恢复围栏监听*/
    private static final String GEOFENCE_RESUME = "geofence_resume";
    /** 设备的mac地址*/
    public static final String GEOFENCE_MAC_ADDRESS = "geofence_mac_address";
    /** 围栏的纬度*/
    public static final String GEOFENCE_LAT = "geofence_lat";
    /** 围栏的经度*/
    public static final String GEOFENCE_LONG = "geofence_long";
    /** 围栏的半径*/
    public static final String GEOFENCE_DISTANCE = "geofence_distance";
    /** 传递围栏列表的key*/
    public static final String SMARTISAN_GEOGENCES = "smartisan_geofences";

    /**
     * Every notification uses this fixed id, so each new one replaces the previous one instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 100;

    /**
     * Set by the receiver on every fence broadcast from the broadcast's custom id, and null when
     * no fence in the client has that id. The location listener reads its center.
     */
    private GeoFence mGeoFence;

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; callers can only start the service with intents.
        return null;
    }

    public static void stopGeofence(Context context, String macAddress) {
        // The stop path calls clearGeoFence with false. It removes the fences whose custom id
        // contains the mac and cancels that mac's pending add, but it sends no close command to
        // the device.
        Intent intent = new Intent(context, GeofenceService.class);
        intent.putExtra(GeofenceService.GEOFENCE_MAC_ADDRESS, macAddress);
        intent.setAction(GeofenceService.GEOFENCE_STOP);
        context.startService(intent);
    }
    /**
     * 删除某个设备的围栏
     */
    public static void removeGeofence(Context context, String macAddress) {
        stopGeofence(context, macAddress);
        // startService only queues the intent, so the manager entry is gone before the service
        // handles the stop. The stop path never reads the manager, so this order does not change
        // what gets removed.
        GeofenDeviceManager.getInstance().removeGeofenDevice(macAddress);
    }

    public static void removeAllGeofence(Context context) {
        // The service removes every fence in the client, while the manager is emptied right here
        // on the caller's thread.
        Intent intent = new Intent(context, GeofenceService.class);
        intent.setAction(GeofenceService.GEOFENCE_REMOVE_ALL);
        context.startService(intent);
        GeofenDeviceManager.getInstance().removeAllGeofenDevice();
    }

    public static void startGeofence(Context context, String macAddress) {
        // The service looks the mac up in GeofenDeviceManager and rebuilds the fence from the
        // stored latitude, longitude and radius. An unknown mac gives null and is ignored by
        // initGeofence.
        Intent intent = new Intent(context, GeofenceService.class);
        intent.putExtra(GeofenceService.GEOFENCE_MAC_ADDRESS, macAddress);
        intent.setAction(GeofenceService.GEOFENCE_STARTUP);
        context.startService(intent);
    }

    public static void updateDistance(Context context, String macAddress, float distance) {
        // The new radius only reaches a fence already in the client. A missing mac or a distance
        // below 1 is dropped in handleIntent.
        Intent intent = new Intent(context, GeofenceService.class);
        intent.putExtra(GeofenceService.GEOFENCE_MAC_ADDRESS, macAddress);
        intent.putExtra(GeofenceService.GEOFENCE_DISTANCE, distance);
        intent.setAction(GeofenceService.GEOFENCE_UPDATE_DISTANCE);
        context.startService(intent);
    }

    public static void initAllDeviceGeofence(Context context) {
        Intent intent = new Intent(context, GeofenceService.class);
        intent.setAction(GeofenceService.GEOFENCE_INIT_ALL_DEVICE);
        context.startService(intent);
    }

    public static void initDeviceGeofenceByMac(Context context, String macAddress) {
        // Uses the same action as initAllDeviceGeofence; only the INIT_GEOFENCE_MAC extra tells
        // InitDeviceTask to handle this single mac.
        Intent intent = new Intent(context, GeofenceService.class);
        intent.setAction(GeofenceService.GEOFENCE_INIT_ALL_DEVICE);
        intent.putExtra(GeofenceService.INIT_GEOFENCE_MAC, macAddress);
        context.startService(intent);
    }

    /**
     * @param context
     * @param macAddress 设备mac地址
     * @param lat 围栏中心纬度
     * @param lng 围栏中心经度
     * @param radius 围栏半径
     */
    public static void addGeofence(Context context, String macAddress, double lat, double lng, float radius) {
        // handleIntent ignores the intent when the mac is empty. A missing latitude or longitude
        // extra defaults to 0.
        Intent intent = new Intent(context, GeofenceService.class);
        intent.setAction(GeofenceService.GEOFENCE_UPDATE);
        intent.putExtra(GeofenceService.GEOFENCE_LAT, lat);
        intent.putExtra(GeofenceService.GEOFENCE_LONG, lng);
        intent.putExtra(GeofenceService.GEOFENCE_DISTANCE, radius);
        intent.putExtra(GeofenceService.GEOFENCE_MAC_ADDRESS, macAddress);
        context.startService(intent);
    }

    public static void pauseGeofence(Context context) {
        Intent intent = new Intent(context, GeofenceService.class);
        intent.setAction(GeofenceService.GEOFENCE_PAUSE);
        context.startService(intent);
    }

    public static void resumeGeofence(Context context) {
        Intent intent = new Intent(context, GeofenceService.class);
        intent.setAction(GeofenceService.GEOFENCE_RESUME);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        // The receiver is registered and both clients are created here, before the first
        // onStartCommand, so handleIntent and the receiver find mGeoFenceClient already set.
        super.onCreate();
        registFilter();
        initLocationClient();
    }


    private void initLocationClient() {
        mGeoFenceClient = new GeoFenceClient(getApplicationContext());
        // Fence status changes are delivered as broadcasts with this action, which registFilter
        // routes to mGeoFenceReceiver.
        mGeoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
        mGeoFenceClient.setGeoFenceListener(this);

        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Straight-line distance in meters, used only in the log. It depends on mGeoFence
                // being non-null: the receiver assigns it and returns on an unknown id before it
                // calls startLocation.
                float distance = AMapUtils.calculateLineDistance(
                        new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude()),
                        new LatLng(mGeoFence.getCenter().getLatitude(), mGeoFence.getCenter().getLongitude()));
                LogUtil.d("distance from geofence center  " + distance + " address " +aMapLocation.getAddress());
            }
        });
        AMapLocationClientOption clientOption = new AMapLocationClientOption();
        // Each startLocation call yields a single fix rather than continuous updates.
        clientOption.setOnceLocation(true);
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationOption(clientOption);
    }

    /**
     * 处理围栏的创建和pm2.5的获取
     */
    private Handler mHandler = new Handler() {
        // The handler is built without a Looper argument while the service is constructed, which
        // happens on the main thread. Batches queued from InitDeviceTask's background thread are
        // therefore added on the main thread.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MESSAGE_ADD:
                    // The batch travels in the Bundle, not in msg.obj. msg.obj only holds the
                    // interned mac used to cancel the message.
                    List<SmartisanGeoFence> fences = (List<SmartisanGeoFence>) msg.getData().getSerializable(GeofenceService.SMARTISAN_GEOGENCES);
                    if (fences == null || fences.isEmpty()) {
                        return;
                    }
                    for (SmartisanGeoFence fence : fences) {
                        // This check repeats at run time because a fence with the same id may have
                        // been added during the delay.
                        if (isActive(generateGenfenceId(fence))) {
                            LogUtil.d("the geofence has exist, mac =" + fence.mac );
                            continue;
                        }
                        // Only points with non-negative latitude and longitude pass. For example,
                        // lat 30.5 and lang 114.3 go on, while lat -33.9 is logged and skipped.
                        if (fence.lat < 0 || fence.lang < 0) {
                            LogUtil.d("can't add geofence,the lat or lang is invalid ,lat=" + fence.lat + ",lang=" + fence.lang);
                            continue;
                        }
                        DPoint pointOption = new DPoint(fence.lat, fence.lang);
                        LogUtil.d("start add geofence ,mac =" + fence.mac + " lat " +fence.lat + " lang " + fence.lang);
                        // The custom id is the key that the receiver, clearGeoFence and the lookup
                        // methods later match against.
                        mGeoFenceClient.addGeoFence(pointOption, fence.distance, generateGenfenceId(fence));
                    }
                    break;
                case MESSAGE_GET_DEVICE_PM:
                    // obj is the mac that syncDevice stored twenty seconds earlier.
                    getDevicePm((String) msg.obj);
                    break;
            }
        };
    };

    private String generateGenfenceId(SmartisanGeoFence geofence) {
        // Example: mac A1B2, lat 30.5 and lang 114.3 give A1B2_30.5_114.3. The same mac and point
        // always give the same id, which is what isActive relies on.
        return geofence.mac + "_" + geofence.lat + "_" +geofence.lang;
    }

    private String getMacFromId(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // Returns the text before the first underscore, so A1B2_30.5_114.3 gives A1B2. It expects
        // an id built by generateGenfenceId from a mac without underscores.
        return id.substring(0, id.indexOf("_"));
    }

    /**
     * 处理启动服务的intent
     */
    private void handleIntent(Intent intent) {
        // Because onStartCommand returns START_STICKY, a restart by the system can deliver a null
        // intent, which is ignored here.
        if (null == intent) {
            return;
        }
        String action = intent.getAction();

        if (GEOFENCE_UPDATE.equals(action)) {
            ArrayList<SmartisanGeoFence> geofences = new ArrayList<>();
            double lat = intent.getDoubleExtra(GeofenceService.GEOFENCE_LAT, 0);
            double lang = intent.getDoubleExtra(GeofenceService.GEOFENCE_LONG, 0);
            float distance = intent.getFloatExtra(GeofenceService.GEOFENCE_DISTANCE, 0);
            String macAddress = intent.getStringExtra(GeofenceService.GEOFENCE_MAC_ADDRESS);
            if (TextUtils.isEmpty(macAddress)) {
                LogUtil.d("can't add geofence , no mac address");
                return;
            }

            SmartisanGeoFence g = new SmartisanGeoFence(lat, lang, distance, macAddress);
            // The id includes the coordinates, so only the exact same point counts as active. A
            // new point for the mac is not active and goes to updateGeofence, which clears the old
            // fence. A changed radius at the same point is skipped.
            if (!isActive(generateGenfenceId(g))) {
                geofences.add(g);
                updateGeofence(geofences, macAddress);
            } else {
                LogUtil.d("the geofence has exist, mac =" + g.mac );
            }

        } else if (GEOFENCE_STARTUP.equals(action)) {
            LogUtil.d("GEOFENCE_STARTUP mac =" + intent.getStringExtra(GEOFENCE_MAC_ADDRESS));

            initGeofence(GeofenDeviceManager.getInstance().getByMacAddress(intent.getStringExtra(GEOFENCE_MAC_ADDRESS)));

        } else if (GEOFENCE_STOP.equals(action)) {
            LogUtil.d("GEOFENCE_STOP mac =" + intent.getStringExtra(GEOFENCE_MAC_ADDRESS));
            // false means the fences are removed without switching the device off.
            clearGeoFence(intent.getStringExtra(GEOFENCE_MAC_ADDRESS), false);

        } else if (GEOFENCE_INIT_ALL_DEVICE.equals(action)) {

            String mac = intent.getStringExtra(INIT_GEOFENCE_MAC);
            InitDeviceTask task = new InitDeviceTask();
            // execute(mac) passes a one-element array and execute() passes an empty one.
            // doInBackground reads the empty array as all devices.
            if (mac != null) {
                task.execute(mac);
                LogUtil.d("prepare init " + mac + " device  ");
            } else {
                task.execute();
                LogUtil.d("prepare init all device  ");
            }
        } else if (GEOFENCE_UPDATE_DISTANCE.equals(action)) {
            float distance = intent.getFloatExtra(GeofenceService.GEOFENCE_DISTANCE, 0);
            String macAddress = intent.getStringExtra(GeofenceService.GEOFENCE_MAC_ADDRESS);
            LogUtil.d("GEOFENCE_UPDATE_DISTANCE mac=" + macAddress + ",new distance=" + distance);
            // A missing distance extra defaults to 0, which fails the check below 1 and is
            // rejected together with an empty mac.
            if (TextUtils.isEmpty(macAddress) || distance < 1) {
                LogUtil.d("can't update distance ,because the param is invalid ");
                return;
            }
            updateDistance(macAddress, distance);
        } else if (GEOFENCE_REMOVE_ALL.equals(action)) {
            LogUtil.d("remove all device ");
            removeAllGeofence();
        } else if (GEOFENCE_PAUSE.equals(action)) {
            pauseGeofence();
        } else if (GEOFENCE_RESUME.equals(action)) {
            resumeGeofence();
        }
    }

    /**
     * Runs device loading off the main thread. Its doInBackground also reads the fence client and
     * calls initGeofence, whose add step is handed to the main-thread handler. onPostExecute does
     * nothing.
     */
    private class InitDeviceTask extends AsyncTask<String, Object, Object> {

        @Override
        protected Object doInBackground(String... macAddress) {
            //init all geofence device
            logGeofences();
            List<ChxDevice> devices = null;
            // An empty array means every device from ChxDeviceManager; otherwise each non-empty
            // mac the manager knows is loaded.
            if (macAddress == null || macAddress.length <= 0) {
                devices = ChxDeviceManager.getInstance().getAllDevices();
            } else {
                devices = new ArrayList<>();
                for (String mac : macAddress) {
                    if (TextUtils.isEmpty(mac)) {
                        continue;
                    }
                    ChxDevice device = ChxDeviceManager.getInstance().getDevice(mac);
                    if (device != null)
                    devices.add(device);
                }
            }
            // Only a null list from getAllDevices ends early; an empty list simply loops zero
            // times.
            if (devices == null) {
                LogUtil.d("no device to init ,return ");
                return null;
            }
            for (ChxDevice device : devices) {
                GeofenceDevice geoDevice = GeofenDeviceManager.getInstance().loadDeviceProperty(device);
                // Only devices whose loaded property differs from the stored one are handled. The
                // new state is stored first, so the next run sees no change.
                if (geoDevice != null && GeofenDeviceManager.getInstance().hasChange(geoDevice)) {
                    GeofenDeviceManager.getInstance().updateDevice(geoDevice);
                    GeoFence geofence = getGeofenceByMac(device.getMacAddress());
                    // With the switch closed and no fence present, control falls through to
                    // initGeofence. Its updateGeofence clears the mac and then returns on the
                    // closed switch, so no fence is added.
                    if (geofence != null && !geoDevice.isSwitchOpen()) {
                        stopGeofence(GeofenceService.this, device.getMacAddress());
                        LogUtil.d(" geofence has exist in client, and the switch is close ,remove geofence" );
                        continue;
                    }
                    initGeofence(geoDevice);

                    LogUtil.d("the switch is open ,"+(geofence == null?"add":"replace")+" new geofence");
                } else {
                    LogUtil.d(" the geo device no change ,don't add");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

        }
    }

    private void updateGeofence(ArrayList<SmartisanGeoFence> geofences, String macAddress) {
        // An empty batch returns before anything is cleared.
        if (geofences == null || geofences.isEmpty()) {
            return;
        }
        // Clearing comes before the switch check, so a closed switch or an unknown device still
        // removes the mac's existing fences and any pending batch.
        clearGeoFence(macAddress, false);

        GeofenceDevice device = GeofenDeviceManager.getInstance().getByMacAddress(macAddress);
        if (device == null || !device.isSwitchOpen()) {
            LogUtil.d("the geofence switch is closed ,so no need for adding geofence");
            return;
        }

        // One pending add batch is kept per mac. A newer updateGeofence for the same mac within
        // CREATE_GEOFENCE_DELAY_TIME drops the earlier batch, and clearGeoFence drops it as well.
        mHandler.removeMessages(MESSAGE_ADD, macAddress.intern());
        android.os.Message msg = mHandler.obtainMessage(MESSAGE_ADD);
        msg.obj = macAddress.intern();
        Bundle b = new Bundle();
        b.putSerializable(GeofenceService.SMARTISAN_GEOGENCES, geofences);
        msg.setData(b);

        mHandler.sendMessageDelayed(msg, CREATE_GEOFENCE_DELAY_TIME);
    }

    /**
     * 更新围栏的半径
     */
    public void updateDistance(String deviceId, float distance) {
        // Matches the first fence whose custom id contains the mac text.
        GeoFence geofence = getGeofenceByMac(deviceId);
        if (geofence == null) {
            LogUtil.d("no need to update ,because the geofence is not active ");
            return;
        }
        // Only the radius of the existing fence object changes. Its custom id stays the same, so
        // isActive lookups keep matching it.
        geofence.setRadius(distance);
        LogUtil.d("success update to new distance mac=" + deviceId + ",distance =" + distance);
    }

    private void initGeofence(GeofenceDevice device) {
        // A null device, or one that isInvalid flags, produces no fence.
        if (device == null || device.isInvalid()) {
            return;
        }
        double lat = device.getProperty().getLatitude();
        double lang = device.getProperty().getLongitude();
        float distance = device.getProperty().getRadius();
        ArrayList<SmartisanGeoFence> geofences = new ArrayList<>();
        geofences.add(new SmartisanGeoFence(lat, lang, distance, device.getMacAddress()));
        updateGeofence(geofences, device.getMacAddress());
    }

    /**
     * Also cancels any pending add batch for this mac, or every pending batch when the mac is
     * null. With isNeedSwitchDevice set, the device is switched off once for each removed fence.
     */
    private void clearGeoFence(String macAddress, boolean isNeedSwitchDevice) {
        mHandler.removeMessages(MESSAGE_ADD, macAddress == null ? null : macAddress.intern());
        if (mGeoFenceClient == null || TextUtils.isEmpty(macAddress)) {
            LogUtil.d("can't remove geofence ,mac =" + macAddress + ",mGeoFenceClient="+mGeoFenceClient);
            return;
        }
        // The loop walks a copy, so the removeGeoFence calls inside it cannot change the list
        // being iterated.
        List<GeoFence> list = new ArrayList(mGeoFenceClient.getAllGeoFence());
        if (list.isEmpty()) {
            return;
        }
        for (GeoFence g : list) {
            String id = g.getCustomId();
            // The match is a substring test. Mac A1B2 matches the id A1B2_30.5_114.3, and so does
            // any id that contains those characters anywhere.
            if (TextUtils.isEmpty(id) || !id.contains(macAddress)) {
                continue;
            }
            mGeoFenceClient.removeGeoFence(g);
            if (isNeedSwitchDevice) {
                syncDevice(macAddress, false);
            }
            LogUtil.d("removeGeoFence   id ="+g.getCustomId());
        }
    }

    private void removeAllGeofence() {
        if (mGeoFenceClient == null) {
            return;
        }
        // The call without arguments removes every fence the client holds.
        mGeoFenceClient.removeGeoFence();
        LogUtil.d("removeGeoFence all  ");
    }

    public void pauseGeofence() {
        if (mGeoFenceClient == null) {
            return;
        }
        // Checking isPause first turns repeated pause requests, such as a run of connectivity
        // broadcasts, into no-ops. resumeGeofence does the same for resume.
        if (!mGeoFenceClient.isPause()) {
            mGeoFenceClient.pauseGeoFence();
            LogUtil.d(" pause  geofences ");
        }
    }

    public void resumeGeofence() {
        if (mGeoFenceClient == null) {
            return;
        }
        if (mGeoFenceClient.isPause()) {
            mGeoFenceClient.resumeGeoFence();
            LogUtil.d(" resume  geofences ");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // Asks the system to recreate the service after it is killed. That recreation is the
        // source of the null intents handled in handleIntent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in registFilter during onCreate.
        unregisterReceiver(mGeoFenceReceiver);
        removeAllGeofence();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        LogUtil.d("on destory remove all geofence ");
        logGeofences();
        super.onDestroy();
    }

    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(GEOFENCE_BROADCAST_ACTION)) {
                Bundle bundle = intent.getExtras();
                String customId = bundle.getString(GeoFence.BUNDLE_KEY_CUSTOMID);
                int action = bundle.getInt(GeoFence.BUNDLE_KEY_FENCESTATUS);

                // Assigned before the isActive check, so it is null when the id is no longer in
                // the client.
                mGeoFence = getGeofenceById(customId);

                LogUtil.d("receive broadcast ,customId=" + customId + ",action ="+ (action == GeoFence.STATUS_IN ? "STATUS_IN":"STATUS_OUT") + ",radius=" + (mGeoFence == null?0:mGeoFence.getRadius()));
                // Broadcasts for fences that are no longer in the client, for example after
                // clearGeoFence, stop here before any device call.
                if (!isActive(customId)) {
                    return;
                }
                mLocationClient.startLocation();
                // The device mac is recovered from the custom id. The fence status decides in
                // getDeviceSwitchStatus whether the device should be open.
                getDeviceSwitchStatus(getMacFromId(customId), action);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                LogUtil.d("receive CONNECTIVITY_ACTION");
                // The service pauses with no network, or when the active Wi-Fi mac matches the
                // stored Wi-Fi mac of a fenced device. Otherwise it resumes monitoring.
                if (!NetUtil.isNetworkConnected(GeofenceService.this)) {
                    LogUtil.d("no network ");
                    pauseGeofence();
                } else {
                    String wifiMac = NetUtil.getActiveWifiMac(GeofenceService.this);
                    if (isDistributionWifi(wifiMac)) {
                        LogUtil.d("is distribution network");
                        pauseGeofence();
                        return;
                    }
                    LogUtil.d(" network is ok ");
                    resumeGeofence();
                }
            }
        }
    };

    private boolean isDistributionWifi(String wifiMac) {
        if (mGeoFenceClient == null) {
            return false;
        }

        LogUtil.d("connect wifi ="+wifiMac);
        // Returns true at the first fence whose device's getWifiMac equals the active Wi-Fi mac.
        // TextUtils.equals also treats two nulls as equal.
        List<GeoFence> geofences = mGeoFenceClient.getAllGeoFence();
        if (geofences == null || geofences.isEmpty()) {
            return false;
        }
        for (GeoFence f : geofences) {
            String id = f.getCustomId();
            String mac = getMacFromId(id);
            GeofenceDevice d = GeofenDeviceManager.getInstance().getByMacAddress(mac);
            if (d != null) {
                if(TextUtils.equals(d.getWifiMac(), wifiMac)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void getDeviceSwitchStatus(final String mac, final int geofenStatus) {
        // A cached id of zero or less counts as an unknown device; the same check guards every
        // method below that talks to the device.
        int deviceId = DeviceIdCache.getInstance().getDeviceId(mac);
        if (deviceId <= 0) {
            LogUtil.d("can't getDeviceSwitchStatus , the device  is null ,mac=" + mac);
            return;
        }
        List<String> filter = new ArrayList<>();
        // The filter limits the read to data point 31.
        filter.add(String.valueOf(31));
        GetDataPointStatusRequest resquest = new GetDataPointStatusRequest();
        resquest.setFilter(filter);
        ChxRestful.getInstance().getNativeDataPoint(deviceId, resquest, new RESTfulCallback<GetDataPointStatusResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(int code, GetDataPointStatusResponse response) {
                if (response == null) {
                    LogUtil.d("get device switch status error ,no value");
                    return;
                }
                LogUtil.d("get device switch status success ,isopen = " + response.deviceIsOpen());

                // STATUS_IN means the device should be open, and every other status means it
                // should be closed. For example, with STATUS_OUT and deviceIsOpen true, syncDevice
                // is called with false.
                boolean isOpen = (geofenStatus == GeoFence.STATUS_IN ? true : false);
                if (response.deviceIsOpen() != isOpen) {
                    syncDevice(mac, isOpen);
                } else {
                    LogUtil.d("don't reset device status,the device current status is="+ response.deviceIsOpen() +", will set new status=" + isOpen);
                }
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.d("get device switch status onError ,code =" + code + ",info=" + message);
            }
        });
    }

    private void syncDevice(String mac, boolean isOpen) {
        // The open path writes value 2 to point 31 and schedules a PM read after
        // GET_DEVICE_PM_DELAY_TIME. The close path writes value 0 to point 31 and posts a
        // notification.
        int deviceId = DeviceIdCache.getInstance().getDeviceId(mac);
        if (deviceId <= 0) {
            LogUtil.d("can't sync device , the device  is null ,mac=" + mac);
            return;
        }
        if (isOpen) {
            openSensorMode(mac);

            // The message is keyed by its what value and the mac. A later call for the same mac
            // cancels that mac's pending check; other macs keep theirs.
            mHandler.removeMessages(MESSAGE_GET_DEVICE_PM, mac.intern());
            android.os.Message msg = mHandler.obtainMessage(MESSAGE_GET_DEVICE_PM);
            msg.obj = mac.intern();
            mHandler.sendMessageDelayed(msg, GET_DEVICE_PM_DELAY_TIME);
        } else {
            shutdownDevice(mac);
            LogUtil.d("has send cmd to close device mac =" + mac);

            GeofenceDevice device = GeofenDeviceManager.getInstance().getByMacAddress(mac);
            // The message is the close label followed by the device name, and the name is left out
            // when the manager has no entry for the mac.
            sendNotifaction(getString(R.string.geofence_update_device_status, (getString(R.string.geofence_close) + (device == null?"":device.getDeviceName()))));
            return;
        }


    }

    /**
     * 获取pm 2.5
     */
    private void getDevicePm(final String mac) {
        int deviceId = DeviceIdCache.getInstance().getDeviceId(mac);
        if (deviceId <= 0) {
            LogUtil.d("can't getDevicePm , the device  is null ,mac=" + mac);
            return;
        }
        List<String> filter = new ArrayList<>();
        // The filter limits the read to data point 3. The response's isInvalidPm result chooses
        // between openDevice and shutdownDevice.
        filter.add(String.valueOf(3));
        GetDataPointStatusRequest resquest = new GetDataPointStatusRequest();
        resquest.setFilter(filter);
        ChxRestful.getInstance().getNativeDataPoint(deviceId, resquest, new RESTfulCallback<GetDataPointStatusResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(int code, GetDataPointStatusResponse response) {
                if (response == null) {
                    LogUtil.d("get pm2.5 error ,no value");
                    return;
                }

                LogUtil.d("get pm2.5 success ,value = " + response.getPmValue());
                if (response.isInvalidPm()) {
                    openDevice(mac);
                } else {
                    shutdownDevice(mac);
                }
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.d("get pm2.5 error ,code= " + code + ",info=" + message);
            }
        });
        // Logged as soon as the request is sent, before any response arrives.
        LogUtil.d("has send cmd to get pm2.5");
    }

    private void openDevice(String mac) {
        int deviceId = DeviceIdCache.getInstance().getDeviceId(mac);
        if (deviceId <= 0) {
            LogUtil.d("openDevice can't sync device , the device  is null ,mac=" + mac);
            return;
        }
        List<DeviceApi.DeviceDataPointRequest.Command> commands = new ArrayList<>();
        DeviceApi.DeviceDataPointRequest.Command pmCommand = new DeviceApi.DeviceDataPointRequest.Command();
        // Both commands go in one request: point 32 with value 0 and point 31 with value 1. "%08d"
        // zero-pads to eight digits, so 1 becomes 00000001. The null callback leaves the result
        // unobserved.
        pmCommand.index = 32;
        pmCommand.value = String.format("%08d", 0);
        commands.add(pmCommand);

        DeviceApi.DeviceDataPointRequest.Command degreeCommand = new DeviceApi.DeviceDataPointRequest.Command();
        degreeCommand.index = 31;
        degreeCommand.value = String.format("%08d", 1);
        commands.add(degreeCommand);

        ChxRestful.getInstance().setDataPointNative(deviceId, commands, null);
        LogUtil.d("has send cmd to open device ,mac =" + mac);

        GeofenceDevice device = GeofenDeviceManager.getInstance().getByMacAddress(mac);
        // This method and the close path of syncDevice are the only two places that post a
        // notification.
        sendNotifaction(getString(R.string.geofence_update_device_status, (getString(R.string.geofence_open) + (device == null?"":device.getDeviceName()))));
    }

    private void shutdownDevice(String mac) {
        int deviceId = DeviceIdCache.getInstance().getDeviceId(mac);
        if (deviceId <= 0) {
            LogUtil.d("shutdownDevice can't sync device , the device  is null ,mac=" + mac);
            return;
        }
        List<DeviceApi.DeviceDataPointRequest.Command> commands = new ArrayList<>();

        DeviceApi.DeviceDataPointRequest.Command degreeCommand = new DeviceApi.DeviceDataPointRequest.Command();
        degreeCommand.index = 31;
        // 0 becomes 00000000.
        degreeCommand.value = String.format("%08d", 0);
        commands.add(degreeCommand);

        ChxRestful.getInstance().setDataPointNative(deviceId, commands, null);
        LogUtil.d("has send cmd to shutdown device ,mac =" + mac);
    }

    private void openSensorMode(String mac) {
        int deviceId = DeviceIdCache.getInstance().getDeviceId(mac);
        if (deviceId <= 0) {
            LogUtil.d("openSensorMode can't sync device , the device  is null ,mac=" + mac);
            return;
        }
        List<DeviceApi.DeviceDataPointRequest.Command> commands = new ArrayList<>();

        DeviceApi.DeviceDataPointRequest.Command degreeCommand = new DeviceApi.DeviceDataPointRequest.Command();
        degreeCommand.index = 31;
        // 2 becomes 00000002.
        degreeCommand.value = String.format("%08d", 2);
        commands.add(degreeCommand);

        ChxRestful.getInstance().setDataPointNative(deviceId, commands, null);
        LogUtil.d("has send cmd to open sensor mode ,mac =" + mac);
    }

    /**
     * 是否有激活的围栏
     */
    private boolean isActive(String id) {
       // Exact id match, so for one mac, two fences at different points are different ids.
       return getGeofenceById(id) != null;
    }

    /**
     * 获取指定id的围栏
     */
    private GeoFence getGeofenceById(String id) {
        if (mGeoFenceClient == null || TextUtils.isEmpty(id)) {
            return null;
        }

        List<GeoFence> geofences = mGeoFenceClient.getAllGeoFence();
        if (geofences != null && !geofences.isEmpty()) {
            for (GeoFence f : geofences) {
                // Exact equality, unlike getGeofenceByMac's substring test.
                if (id.equals(f.getCustomId())) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * 获取指定mac的围栏
     */
    private GeoFence getGeofenceByMac(String mac) {
        if (mGeoFenceClient == null || TextUtils.isEmpty(mac)) {
            return null;
        }

        List<GeoFence> geofences = mGeoFenceClient.getAllGeoFence();
        if (geofences != null && !geofences.isEmpty()) {
            for (GeoFence f : geofences) {
                // The first fence in client order whose custom id contains the mac wins.
                if (f.getCustomId().contains(mac)) {
                    return f;
                }
            }
        }
        return null;
    }

    @Override
    public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {
        // Error code 0 is success; any other code logs the code together with customId.
        if (errorCode == 0) {
            if (geoFenceList == null) {
                return;
            }
            for (GeoFence fence : geoFenceList) {
                String mac = getMacFromId(fence.getCustomId());
                GeofenceDevice device = GeofenDeviceManager.getInstance().getByMacAddress(mac);
                if (device != null) {
                    // Resets the creation status of the device that owns each created fence, found
                    // through the mac in its custom id.
                    device.initCreateStatus();
                }
                LogUtil.d("add genfence success ,customid ="+fence.getCustomId() + ", radius ="+fence.getRadius());

            }
            // Called after each successful creation so the client triggers on both entering and
            // leaving, and broadcasts carry either status.
            mGeoFenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN|GeoFenceClient.GEOFENCE_OUT);
        } else {
            LogUtil.d("add genfence failed ,errocode ="+errorCode + ", message ="+customId);
        }
    }

    /**
     * 打印所有围栏
     */
    private void logGeofences() {
        // Has no null check of its own. Its callers, InitDeviceTask and onDestroy, run after
        // onCreate has created the client.
        List<GeoFence> list = mGeoFenceClient.getAllGeoFence();
        if (list == null || list.isEmpty()) {
            LogUtil.d("no geofence in GeoFenceClient");
            return;
        }
        for (GeoFence g : list) {
            LogUtil.d("has exist geofence, customid  =" + g.getCustomId() + ",radius=" + g.getRadius());
        }
    }

    /**
     * Serializable so that a batch can be put in the handler message's Bundle with
     * putSerializable.
     */
    private class SmartisanGeoFence implements Serializable {
        public double lat;
        public double lang;
        public float distance;
        public String mac;
        public SmartisanGeoFence(double lat, double lang, float distance, String mac) {
            this.lat = lat;
            this.lang = lang;
            this.distance = distance;
            this.mac = mac;
        }
    }


    private void registFilter() {
        // One receiver serves both connectivity changes and fence status broadcasts.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(GEOFENCE_BROADCAST_ACTION);
        // From API 33 the export flag is passed so that other apps cannot send to this receiver;
        // older releases use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGeoFenceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGeoFenceReceiver, filter);
        }
    }

    private void sendNotifaction(String content) {

        Intent intent = new Intent();
        // The tap target is an explicit component, given by package and class name.
        intent.setClassName("com.draberen.smarthome", "com.draberen.smarthome.app.main.MainActivity");
        int requestCode = 100;
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, and
        // FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.notifaction_logo)
                .setTicker(content)
                .setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL);


        builder.setContentText(content);
        builder.setContentTitle(getString(R.string.geofence_notifaction_title));
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
