/*
 * Receives the xlink SDK's callbacks for cloud state, pushed events, data points, device state and
 * subscription changes, and logout, and turns them into app actions. Push messages become a system
 * notification. Device-share events and forced logouts open dialog activities by class name, with
 * intent extras keyed by EventConstant. Data point updates are filtered and logged, and then
 * applied to the device cached in ChxDeviceManager. They also trigger a full refetch when
 * incomplete, are handed to the log repository, are scanned for a device event, and are broadcast
 * on EventBus as a DataPointUpdateEvent. State changes refresh the cached XDevice and post a
 * DataPointUpdateEvent with a null list, or request all data points on connect.
 */
package com.draberen.smarthome.lib.smartdevicev2.xlink.listener;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.aldevia.sdk.core.model.XLinkDataPoint;
import cn.aldevia.sdk.core.model.XLinkDeviceEvent;
import cn.aldevia.sdk.v5.listener.XLinkCloudListener;
import cn.aldevia.sdk.v5.listener.XLinkDataListener;
import cn.aldevia.sdk.v5.listener.XLinkDeviceEventListener;
import cn.aldevia.sdk.v5.listener.XLinkDeviceStateListener;
import cn.aldevia.sdk.v5.listener.XLinkUserListener;
import cn.aldevia.sdk.v5.manager.CloudConnectionState;
import cn.aldevia.sdk.v5.model.EventNotify;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.notify.EventNotifyHelper;

import com.draberen.smarthome.lib.smartdevicev2.R;
import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.device.AbstractDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.LogRepository;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.UpdateListEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.EventReceiverBaseActivity;
import com.draberen.smarthome.lib.smartdevicev2.util.Utils;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class XLinkListener implements XLinkDataListener, XLinkUserListener, XLinkCloudListener, XLinkDeviceStateListener, XLinkDeviceEventListener {

    private static final String TAG = "XLinkListener";
    /**
     * Used both as the notification id and the PendingIntent request code, so a new push replaces
     * the notification already shown.
     */
    private static final int NOTIFICATION_ID = 10001;

    /**
     * The application is held weakly, and each handler reads it through get().
     */
    WeakReference<Application> mContext;

    public XLinkListener(Application application) {
        mContext = new WeakReference<>(application);
    }

    @Override
    public void onCloudStateChanged(CloudConnectionState cloudConnectionState) {
        LogUtil.d("onCloudStateChanged() called with: cloudConnectionState = [" + cloudConnectionState + "]");
        // Hands the cloud connection state to ChxRestful.
        ChxRestful.getInstance().setCloudState(cloudConnectionState);
    }

    @Override
    public void onEventNotify(EventNotify eventNotify) {
        // messageType 4 is a push message and 3 is a device share; any other type is ignored.
        LogUtil.d("onEventNotify() called with: eventNotify.messageType = [" + eventNotify.messageType + "]");
        // 4: 推送消息, 3: 设备分享
        switch (eventNotify.messageType) {
            case 4:
                handlePushMsgNotify(eventNotify);
                break;
            case 3:
                handleDeviceShareNotify(eventNotify);
                break;
        }
    }

    private void handlePushMsgNotify(EventNotify eventNotify) {
        EventNotifyHelper.PushMsgNotify msgNotify = EventNotifyHelper.parsePushMsgNotify(eventNotify.payload);

        Context context = mContext.get();
        Intent resultIntent = new Intent();
        resultIntent.setClassName(context.getPackageName(), "com.draberen.smarthome.app.main.MainActivity");
        // NEW_TASK is needed because the launch starts from an application context. CLEAR_TASK
        // means tapping the notification starts the main screen in a fresh task.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // ONE_SHOT lets the pending intent fire once, and UPDATE_CURRENT refreshes an existing one
        // with the same request code.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID,
                resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        // The pushed content fills both the ticker and the body text, and the title becomes the
        // notification title.
        builder.setSmallIcon(R.drawable.notifaction_logo)
                .setWhen(System.currentTimeMillis())
                .setTicker(msgNotify.content)
                .setContentTitle(msgNotify.title)
                .setContentText(msgNotify.content)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(resultPendingIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private void handleDeviceShareNotify(EventNotify eventNotify) {
        EventNotifyHelper.DeviceShareNotify shareNotify = EventNotifyHelper.parseDeviceShareNotify(eventNotify.payload);
        // Only share notifications of type 0 go on to open the share dialog.
        Log.d(TAG, "handleDeviceShareNotify: " + shareNotify);
        // type 值为 0 时，代表通知的事件为分享设备事件
        if (shareNotify.type != 0) {
            return;
        }
        startShareActivity(eventNotify);
    }

    private void startShareActivity(EventNotify eventNotify) {
        Intent intent = new Intent();
        intent.setClassName(mContext.get().getPackageName(), "com.draberen.smarthome.app.main.activity.ShareDialogActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(XLinkListener.EventConstant.INTENT_EVENT_TYPE, XLinkListener.EventConstant.EVENT_SHARE_DEVICE);
        // The whole EventNotify travels as an extra, so the dialog can read the share payload
        // itself.
        intent.putExtra(XLinkListener.EventConstant.INTENT_EVENT_VALUE, eventNotify);
        mContext.get().startActivity(intent);
    }

    @Override
    public void onDataPointUpdate(XDevice xDevice, List<XLinkDataPoint> list) {
        LogUtil.d("onDataPointUpdate() called with: xDevice = [" + xDevice.getMacAddress() + "]");
        // Filtering first drops indexes outside 0 to 47 before dumpDPInfo uses them to index the
        // name tables.
        Utils.filterInvalidDP(list);
        LogUtil.d("size:" + list.size() + "; list = [\n" + Utils.dumpDPInfo(xDevice, list) + "]");

        // 收到 dp 通知时，更新内存中的设备 dp
        ChxDevice device = ChxDeviceManager.getInstance().getDevice(xDevice.getMacAddress());
        // Only a device already cached under this MAC is updated; an unknown device skips the
        // update and the completeness check.
        if (device != null) {
            device.updateDataPointList(list);
            //可能出现dp点不全的情况，需要重新get all
            AbstractDevice abstractDevice = AbstractDevice.buildDevice(device);
            // If the merged points are still incomplete, all data points are requested again.
            if(abstractDevice != null && !abstractDevice.hasAllDP()) {
                abstractDevice.forceGetAllDP();
                LogUtil.d(String.format("The dp is not full of content, retry fetch it. mac: %s", device.getMacAddress()));
            }
        }
        // 收集log dp
        eventToLogRepository(device);
        // The event scan and the EventBus post below run whether or not the device was found in
        // the cache.
        sendEventMessage(xDevice.getMacAddress(), xDevice.getProductId(), list);

        // 通知设备控制界面，刷新设备 dp
        EventBus.getDefault().post(new DataPointUpdateEvent(xDevice.getMacAddress(), list));
    }

    /**
     * Looks only at the first point with index 5. Its value must be a byte array, which NumUtil
     * turns into an int event code that is passed to the event activity with the MAC and product
     * id. Any later index-5 point is ignored.
     */
    private void sendEventMessage(String name, String pid, List<XLinkDataPoint> list) {
        // 解析 dp number: 5, event: 0x123456
        for (XLinkDataPoint dp : list) {
            if (dp.getIndex() == 5) {
                byte[] eventArray = (byte[]) dp.getValue();
                int event = NumUtil.byteArrayToInt(eventArray);
                EventReceiverBaseActivity.startDeviceEventActivity(mContext.get(), name, pid, event);
                return;
            }
        }
    }

    private void eventToLogRepository(ChxDevice device) {
        // Does nothing for a device that is not in the cache.
        if (device == null) return;
        LogRepository.getInstance().eventToLogRepository(device);
    }

    @Override
    public void onDeviceStateChanged(XDevice xDevice, XDevice.State state) {
        LogUtil.d("onDeviceStateChanged() called with: xDevice = [" + xDevice.getMacAddress()
                + "], name = [" + xDevice.getDeviceName() + "], state = [" + state + "]");
        // A state change for a device not in the cache is logged and ignored, so the cache is not
        // changed.
        ChxDevice chxDevice = ChxDeviceManager.getInstance().getDevice(xDevice.getMacAddress());
        if (chxDevice == null) {
            LogUtil.w("null device state changed : " + xDevice);
            return;
        }
        // 更新设备缓存
        chxDevice.setXDevice(xDevice);
        // 更新控制层ui
        switch (state) {
            // On connect, a device that reports a connection has all its data points requested.
            // Otherwise the UI gets a null-list update.
            case CONNECTED:
                AbstractDevice abstractDevice = AbstractDevice.buildDevice(chxDevice);
                if (abstractDevice != null && abstractDevice.isConnection()) {
                    abstractDevice.forceGetAllDP();
                } else {
                    EventBus.getDefault().post(new DataPointUpdateEvent(chxDevice.getMacAddress(), null));
                }
                break;
            case DISCONNECTED:
                // DISCONNECTED, CONNECTING and DETACHED each post an update with a null list, so
                // screens refresh for that MAC without new data.
                EventBus.getDefault().post(new DataPointUpdateEvent(chxDevice.getMacAddress(), null));
                break;
            case CONNECTING:
                EventBus.getDefault().post(new DataPointUpdateEvent(chxDevice.getMacAddress(), null));
                break;
            case DETACHED:
                EventBus.getDefault().post(new DataPointUpdateEvent(chxDevice.getMacAddress(), null));
                break;
            default:
                break;
        }

    }

    @Override
    public void onDeviceEventNotify(XDevice xDevice, List<XLinkDeviceEvent> list, int i) {
        // do nothing
    }

    @Override
    public void onDeviceChanged(XDevice xDevice, XDevice.Event event) {
        LogUtil.d("onDeviceChanged() called with: xDevice = [" + xDevice + "], event = [" + event + "]");
        // 收到设备的事件通知后, 更新内存中的设备信息
        switch (event) {
            // An unsubscribed device is dropped from the cache, and the device list is told to
            // refresh.
            case UNSUBSCRIBE:
                LogUtil.e(xDevice.getMacAddress() + " 已被取消订阅，请刷新列表");
                ChxDeviceManager.getInstance().removeDevice(xDevice.getMacAddress());
                EventBus.getDefault().post(new UpdateListEvent());
                break;
            case SUBSCRIBE:
                // A new subscription restarts the device-list sync with no callback.
                ChxRestful.getInstance().startSyncDeviceList(null);
                break;
        }

    }

    @Override
    public void onUserLogout(XLinkUserListener.LogoutReason logoutReason) {
        LogUtil.e("onUserLogout() logoutReason:" + logoutReason);
        // USER_LOGOUT is only logged, while a kick-off and an expired token share the branch
        // below.
        switch (logoutReason) {
            case USER_LOGOUT:
                Log.w(TAG, "USER_LOGOUT");
                break;
            case SINGLE_SIGN_KICK_OFF:
            case TOKEN_EXPIRED:
                ChxAccount account = ChxAccountManager.getInstance().getAccount();
                // The account is read before logout so its phone number can go into the dialog.
                // With no account, logout is skipped and no dialog is shown.
                if(account != null){
                    ChxRestful.getInstance().logout();
                    startEventActivity(logoutReason, account);
                } else {
                    LogUtil.e("The account has been logout, didn't show the dialog.");
                }
                break;
        }
    }

    /**
     * Opens the event dialog activity in a new task. The account's phone is added when an account
     * is given, and the logout reason is mapped to its EventConstant type code.
     */
    private void startEventActivity(XLinkUserListener.LogoutReason logoutReason, ChxAccount account) {
        Intent intent = new Intent();
        intent.setClassName(mContext.get().getPackageName(), "com.draberen.smarthome.app.main.activity.EventDialogActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(account != null) {
            intent.putExtra(XLinkListener.EventConstant.INTENT_EVENT_ACCOUNT_NAME, account.getPhone());
        }
        switch (logoutReason) {
            case USER_LOGOUT:
                intent.putExtra(XLinkListener.EventConstant.INTENT_EVENT_TYPE, XLinkListener.EventConstant.EVENT_SINGLE_LOGOUT);
                break;
            case SINGLE_SIGN_KICK_OFF:
                intent.putExtra(XLinkListener.EventConstant.INTENT_EVENT_TYPE, XLinkListener.EventConstant.EVENT_SINGLE_SIGN_KICK_OFF);
                break;
            case TOKEN_EXPIRED:
                intent.putExtra(XLinkListener.EventConstant.INTENT_EVENT_TYPE, XLinkListener.EventConstant.EVENT_TOKEN_EXPIRED);
                break;
        }
        mContext.get().startActivity(intent);
    }

    /**
     * Type codes 100 to 102 cover logout reasons and 200 covers a device share. The three strings
     * are the intent extra keys the dialogs read.
     */
    public static class EventConstant{  //发event时类型常量
        public static final int EVENT_SINGLE_LOGOUT = 100;
        public static final int EVENT_SINGLE_SIGN_KICK_OFF = 101;
        public static final int EVENT_TOKEN_EXPIRED = 102;
        public static final int EVENT_SHARE_DEVICE = 200;

        public static final String INTENT_EVENT_TYPE = "EVENT_TYPE";
        public static final String INTENT_EVENT_VALUE = "EVENT_TYPE_VALUE";
        public static final String INTENT_EVENT_ACCOUNT_NAME = "INTENT_EVENT_ACCOUNT_NAME";
    }

}
