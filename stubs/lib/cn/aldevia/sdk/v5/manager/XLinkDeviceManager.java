// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.manager;

import android.os.Handler;
import android.os.Looper;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskExecutor;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.v5.listener.XLinkDeviceStateListener;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.connection.XLinkCloudConnectionTask;
import cn.aldevia.sdk.v5.module.connection.XLinkLocalConnectionTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * The user's devices, one XLinkInnerDevice per MAC address, and their connections: a cloud
 * session (its data points polled by the core) and, unless the send policy is CLOUD_ONLY, a local
 * connection task. State changes go to the app's device state listener.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class XLinkDeviceManager implements XLinkLocalConnectionTask.ConnectionStateListener {
    private static final String TAG = "XLinkDeviceManager";
    private static final int CLOUD_SESSION_RETRY_MS = 5000;
    private static final XLinkDeviceManager sInstance = new XLinkDeviceManager();
    private final Map<String, XLinkInnerDevice> devices = new ConcurrentHashMap<>();
    private final Map<String, XLinkLocalConnectionTask> localTasks = new ConcurrentHashMap<>();
    private final Map<String, PairInfo<String, String>> pairingMap = new ConcurrentHashMap<>();
    private final List<BiConsumer<XDevice, XDevice.State>> stateWatchers = new CopyOnWriteArrayList<>();
    private final DeviceMgrDataChangedListener dataChangedListener = new DeviceMgrDataChangedListener(this);
    private final XLinkLocalDataDispatcher localDataDispatcher = new XLinkLocalDataDispatcher();
    /** Persistent copy of the device list; this replacement keeps none, the cloud list is synced instead. */
    DeviceStore deviceStore;

    interface DeviceStore {
        void removeDevice(String key);
    }

    private XLinkDeviceManager() {
        XLinkCoreSDK.getInstance().addCoreSDKListener(new XLinkCoreSDK.Listener() {
            @Override
            public void onDeviceOnlineChanged(XLinkCoreDevice device, boolean online) {
                XLinkInnerDevice in = devices.get(device.getMacAddress().toUpperCase());
                if (in == null) return;
                in.setIsOnline(online);
                syncState(in);
            }
        });
    }

    public static XLinkDeviceManager getInstance() {
        return sInstance;
    }

    private static String key(XDevice d) {
        return d.getMacAddress().toUpperCase();
    }

    public XDevice getItem(String macAddress) {
        return macAddress == null ? null : devices.get(macAddress.toUpperCase());
    }

    XLinkInnerDevice getInnerDevice(String devTag) {
        for (XLinkInnerDevice d : devices.values()) {
            if (d.getDeviceTag().equals(devTag)) return d;
        }
        return null;
    }

    public List<XDevice> getAllDevices() {
        return new ArrayList<>(devices.values());
    }

    /** Holds the device, or merges it into the one held, and returns the one held. */
    public XDevice addDevice(XDevice device) {
        String key = key(device);
        XLinkInnerDevice in = devices.get(key);
        if (in == null) {
            in = new XLinkInnerDevice(device);
            devices.put(key, in);
            syncState(in);
            dataChangedListener.onDataAdd(key, in);
        } else if (in != device) {
            in.mergeWithCoreDevice(device);
            in.innerMergeXDevice(device);
            syncState(in);
        }
        return in;
    }

    public void removeDevice(XDevice device) {
        XLinkInnerDevice in = devices.get(key(device));
        if (in == null) return;
        disconnectDevice(in);
        devices.remove(key(device));
        dataChangedListener.onDataRemove(key(device), in);
    }

    /** The cloud's device list: each entry is replaced by the device held; held devices not listed are dropped. */
    public void syncDevices(List<XDevice> list, boolean connect) {
        Set<String> keys = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            XDevice d = list.get(i);
            if (d == null || StringUtil.isEmpty(d.getMacAddress())) continue;
            XDevice held = addDevice(d);
            list.set(i, held);
            keys.add(key(held));
            if (connect) connectDevice(held);
        }
        for (XLinkInnerDevice in : devices.values()) {
            if (!keys.contains(key(in))) removeDevice(in);
        }
    }

    public void clear() {
        for (XLinkInnerDevice in : devices.values()) removeDevice(in);
    }

    /** Asks for the device's cloud session (and its local connection unless policy is CLOUD_ONLY). */
    public void connectDevice(XDevice device) {
        XLinkInnerDevice in = (XLinkInnerDevice) addDevice(device);
        boolean local = isLocalAllowed();
        in.addConnectionFlags(local ? 3 : 2);
        if (in.getCloudSessionState() == XDevice.State.DISCONNECTED) openCloudSession(in);
        if (local) connectDeviceLocal(in, null);
    }

    public void disconnectDevice(XDevice device) {
        XLinkInnerDevice in = devices.get(key(device));
        if (in == null) return;
        in.setConnectionFlags(0);
        XLinkLocalConnectionTask t = localTasks.remove(key(in));
        if (t != null) t.disconnectConnection();
        if (in.getCloudSessionState() != XDevice.State.DISCONNECTED) {
            in.initCloudCloseSessionCallback();
            TaskListener cb = in.getCloudCloseSessionCallback();
            XLinkCoreSDK.getInstance().closeSessionCloud(in, coreCallback(cb));
        }
    }

    public void addStateWatcher(BiConsumer<XDevice, XDevice.State> watcher) {
        stateWatchers.add(watcher);
    }

    public void removeStateWatcher(BiConsumer<XDevice, XDevice.State> watcher) {
        stateWatchers.remove(watcher);
    }

    void onDeviceAdded(String key) {
        XLinkInnerDevice in = devices.get(key);
        XLog.d(TAG, "device added: " + key);
        if (in != null && XLinkSDK.getConfig() != null && XLinkSDK.getConfig().isLocalNetworkAutoConnection()) {
            connectDeviceLocal(in.getDeviceTag());
        }
    }

    // ---- cloud ----

    private void openCloudSession(XLinkInnerDevice in) {
        if (!XLinkCoreSDK.getInstance().isCloudConnected()) return;
        in.initCloudOpenSessionCallback();
        in.setCloudSessionState(XDevice.State.CONNECTING);
        syncState(in);
        XLinkCoreSDK.getInstance().openSessionCloud(in, coreCallback(in.getCloudOpenSessionCallback()));
    }

    private XLinkCoreSDK.Callback<XLinkCoreDevice> coreCallback(TaskListener listener) {
        return new XLinkCoreSDK.Callback<XLinkCoreDevice>() {
            @Override
            public void onSuccess(XLinkCoreDevice data) {
                if (listener != null) listener.onComplete(null, data);
            }

            @Override
            public void onFail(XLinkCoreException e) {
                if (listener != null) listener.onError(null, e);
            }
        };
    }

    void updateCloudConnected(XLinkInnerDevice in) {
        in.setCloudSessionState(XDevice.State.CONNECTED);
        syncState(in);
    }

    void updateCloudDisconnected(XLinkInnerDevice in) {
        in.setCloudSessionState(XDevice.State.DISCONNECTED);
        syncState(in);
    }

    /** A session that closed or failed to open is opened again later while the device still asks for it. */
    void onCloudSessionChanged(String devTag, boolean opened) {
        XLog.d(TAG, "cloud session of " + devTag + (opened ? " opened" : " closed"));
        XLinkInnerDevice in = getInnerDevice(devTag);
        if (!opened && in != null && in.isRequestCloudConnection()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (devices.containsValue(in) && in.isRequestCloudConnection()
                        && in.getCloudSessionState() == XDevice.State.DISCONNECTED) openCloudSession(in);
            }, CLOUD_SESSION_RETRY_MS);
        }
    }

    void onCloudConnected() {
        for (XLinkInnerDevice in : devices.values()) {
            if (in.isRequestCloudConnection() && in.getCloudSessionState() == XDevice.State.DISCONNECTED) openCloudSession(in);
        }
    }

    void onCloudDisconnected() {
        for (XLinkInnerDevice in : devices.values()) updateCloudDisconnected(in);
    }

    void onDataPointUpdateCloud(XLinkCoreDevice device, List<XLinkDataPoint> dataPoints) {
        XDevice held = getItem(device.getMacAddress());
        if (held != null) XLinkDataPointManager.getInstance().updateDataPoints(held, dataPoints);
    }

    public XLinkCloudConnectionTask getCloudConnectionTask() {
        return XLinkCloudConnectionManager.getInstance().getConnectionTask();
    }

    // ---- local ----

    private boolean isLocalAllowed() {
        return XLinkSDK.getConfig() != null && XLinkSDK.getConfig().getSendDataPolicy() != XLinkSendDataPolicy.CLOUD_ONLY;
    }

    void connectDeviceLocal(String devTag) {
        XLinkInnerDevice in = getInnerDevice(devTag);
        if (in != null) connectDeviceLocal(in, null);
    }

    public void connectDeviceLocal(XDevice device, TaskListener<XDevice> listener) {
        if (!isLocalAllowed()) return;
        XLinkInnerDevice in = (XLinkInnerDevice) addDevice(device);
        in.addConnectionFlags(1);
        XLinkLocalConnectionTask t = localTasks.get(key(in));
        if (t != null && t.getState() != Task.State.STOPPED) {
            t.retryConnection();
            return;
        }
        t = XLinkLocalConnectionTask.newBuilder().setXDevice(in).setConnectionStateListener(this)
                .setDataListener(localDataDispatcher::handleSyncFromLocal).setListener(listener).build();
        localTasks.put(key(in), t);
        XLinkSDK.startTask(t);
    }

    public XLinkLocalConnectionTask getLocalConnectionTask(XDevice device) {
        return localTasks.get(key(device));
    }

    public Map<String, PairInfo<String, String>> getPairingMap() {
        return pairingMap;
    }

    void updateLocalState(String devTag, XDevice.State state) {
        XLinkInnerDevice in = getInnerDevice(devTag);
        if (in != null) {
            in.setLocalState(state);
            syncState(in);
        }
    }

    @Override
    public void onConnecting(XDevice device) {
        updateLocalState(device.getDeviceTag(), XDevice.State.CONNECTING);
    }

    @Override
    public void onConnected(XDevice device) {
        updateLocalState(device.getDeviceTag(), XDevice.State.CONNECTED);
    }

    @Override
    public void onDisconnected(XDevice device) {
        updateLocalState(device.getDeviceTag(), XDevice.State.DISCONNECTED);
    }

    /** Copies the inner states to the device and reports a change of its overall state. */
    private void syncState(XLinkInnerDevice in) {
        XDevice.State old = in.getConnectionState();
        XDevice.State now = in.getFinalState();
        in.setConnectionStates(now, in.getCloudState());
        if (old == now) return;
        XLog.d(TAG, in.getMacAddress() + in.getStateDesc());
        for (BiConsumer<XDevice, XDevice.State> w : stateWatchers) w.accept(in, now);
        XLinkDeviceStateListener l = XLinkSDK.getConfig() == null ? null : XLinkSDK.getConfig().getDeviceStateListener();
        if (l != null) TaskExecutor.runOnMain(() -> l.onDeviceStateChanged(in, now));
    }
}
