// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.XLinkRestfulError;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.model.XLinkCoreCloudConnectionState;
import cn.aldevia.sdk.core.model.XLinkCoreCloudLoginOpt;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreEventNotify;
import cn.aldevia.sdk.core.model.XLinkCoreLocalConnectionState;
import cn.aldevia.sdk.core.model.XLinkCoreLocalSessionState;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.core.model.XLinkCorePairingResult;
import cn.aldevia.sdk.core.model.XLinkCoreSysEvent;
import cn.aldevia.sdk.core.model.XLinkDataPoint;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Stand-in of the SDK's native core. The cloud message link is replaced by the REST API: while
 * the cloud is connected, every device with an open cloud session is polled every
 * POLL_INTERVAL_MS (System property xlink.poll.ms): the values read when a session opens and the
 * changed ones later go to the listeners, and so do changes of a device's online flag (the cloud's device list).
 * After the app sets a data point, its next reading (one asked for after the set) is passed on whatever
 * it is. When the cloud refuses the device list because the account signed in on another phone, the
 * link ends and the listeners get a kick-off system event at once.
 * The local (LAN) protocol is absent: no device is ever connected, paired or advertised locally,
 * and a LAN scan asks the cloud which devices sit on the phone's network. Cloud notifications are
 * polled the same way from xlink.notify.url (GET v2/user/{id}/notifications); unset, none arrive.
 */
public class XLinkCoreSDK {
    private static final String TAG = "XLinkCoreSDK";
    public static int POLL_INTERVAL_MS = Integer.getInteger("xlink.poll.ms", 1000);
    /** The cloud's error code for an access token that the account's sign-in on another phone replaced. */
    private static final int SIGNED_IN_ELSEWHERE = 4031030;
    private static final XLinkCoreSDK sInstance = new XLinkCoreSDK();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, XDevice> cloudSessions = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, String>> lastValues = new ConcurrentHashMap<>();
    /** How many times the app has set data points on each device: a reading begun before the last set is stale. */
    private final Map<String, Integer> setCounts = new ConcurrentHashMap<>();
    private final UserAuthorize userAuthorize = new UserAuthorize();
    private volatile XLinkCoreCloudConnectionState cloudState = XLinkCoreCloudConnectionState.CLOUD_STATE_DISCONNECT;
    private volatile boolean started;
    private volatile int cloudUid, cloudLink;
    private ScheduledExecutorService poller;

    public interface Callback<T> {
        void onSuccess(T data);

        void onFail(XLinkCoreException e);
    }

    public interface Listener {
        default void onCloudStateChanged(XLinkCoreCloudConnectionState state, int cause) {
        }

        default void onDataPointUpdateCloud(XLinkCoreDevice device, List<XLinkCoreDataPoint> dataPoints) {
        }

        default void onDataPointUpdateLocal(XLinkCoreDevice device, List<XLinkCoreDataPoint> dataPoints) {
        }

        default void onDeviceConnectionStateChanged(XLinkCoreLocalConnectionState state, XLinkCoreDevice device) {
        }

        default void onDeviceLocalSessionStateChanged(XLinkCoreLocalSessionState state, XLinkCoreDevice device) {
        }

        default void onEventNotify(XLinkCoreEventNotify eventNotify) {
        }

        default void onDeviceOnlineChanged(XLinkCoreDevice device, boolean online) {
        }

        default void onSysEvent(XLinkCoreSysEvent sysEvent) {
        }
    }

    public interface SimpleListener extends Listener {
    }

    /** The signed-in user the core acts for. */
    public static class UserAuthorize {
        private String authString;
        private int uid;

        public UserAuthorize setAuthString(String authString) {
            this.authString = authString;
            return this;
        }

        public UserAuthorize setUid(int uid) {
            this.uid = uid;
            return this;
        }
    }

    public static XLinkCoreSDK getInstance() {
        return sInstance;
    }

    public synchronized void start() {
        if (started) return;
        started = true;
        poller = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "xlink-cloud-poll");
            t.setDaemon(true);
            return t;
        });
        poller.scheduleWithFixedDelay(this::poll, POLL_INTERVAL_MS, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        started = false;
        if (poller != null) poller.shutdownNow();
        poller = null;
        endCloudLink();
    }

    public boolean isStarted() {
        return started;
    }

    public void addCoreSDKListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeCoreSDKListener(Listener listener) {
        listeners.remove(listener);
    }

    public UserAuthorize getXLinkCoreUserAuthorize() {
        return userAuthorize;
    }

    // ---- cloud ----

    public void connectCloud(XLinkCoreCloudLoginOpt opt, Callback<Integer> callback) {
        if (!started || opt.getUserId() == 0) {
            callback.onFail(new XLinkCoreException("core not started or no user", XLinkCoreErrorCode.ERROR_CLOUD_CONNECT_CLOUD_FAIL));
            return;
        }
        XLog.d(TAG, "cloud link up for user " + opt.getUserId());
        cloudUid = opt.getUserId();
        cloudLink++;
        setCloudState(XLinkCoreCloudConnectionState.CLOUD_STATE_CONNECTING, 0);
        setCloudState(XLinkCoreCloudConnectionState.CLOUD_STATE_CONNECT, 0);
        callback.onSuccess(opt.getUserId());
    }

    public void disconnectCloud(Callback<Integer> callback) {
        endCloudLink();
        callback.onSuccess(0);
    }

    /** The cloud link is down: no device session stays open, nothing of their values is kept. */
    private void endCloudLink() {
        cloudSessions.clear();
        lastValues.clear();
        setCloudState(XLinkCoreCloudConnectionState.CLOUD_STATE_DISCONNECT, 0);
    }

    public void cancelCloudConnectionRetryWaiting(Callback<Integer> callback) {
        callback.onSuccess(0);
    }

    public boolean isCloudConnected() {
        return cloudState == XLinkCoreCloudConnectionState.CLOUD_STATE_CONNECT;
    }

    /** Opens a device's cloud session: its data points are read once, then polled. */
    public void openSessionCloud(XDevice device, Callback<XLinkCoreDevice> callback) {
        if (!isCloudConnected()) {
            callback.onFail(new XLinkCoreException("cloud not connected", XLinkCoreErrorCode.ERROR_CLOUD_DEVICE_OPEN_SESSION_FAIL));
            return;
        }
        XLinkRestful.getApplicationApi().getDeviceDataPoints(device.getDeviceId()).enqueue(new retrofit2.Callback<List<XLinkDataPoint>>() {
            @Override
            public void onResponse(Call<List<XLinkDataPoint>> call, Response<List<XLinkDataPoint>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    lastValues.remove(device.getDeviceTag());
                    List<XLinkCoreDataPoint> current = changedPoints(device, response.body());
                    cloudSessions.put(device.getDeviceTag(), device);
                    callback.onSuccess(device);
                    if (!current.isEmpty()) {
                        for (Listener l : listeners) l.onDataPointUpdateCloud(device, current);
                    }
                } else {
                    callback.onFail(new XLinkCoreException("open cloud session: HTTP " + response.code(),
                            XLinkCoreErrorCode.ERROR_CLOUD_DEVICE_OPEN_SESSION_FAIL, response.code(), null));
                }
            }

            @Override
            public void onFailure(Call<List<XLinkDataPoint>> call, Throwable t) {
                callback.onFail(new XLinkCoreException("open cloud session: " + t, XLinkCoreErrorCode.ERROR_CLOUD_DEVICE_OPEN_SESSION_FAIL, -1, t));
            }
        });
    }

    /**
     * Data points the app has set on the device: what was last known of them no longer holds, so the device's next
     * report of each is passed on, be it the value set or another (an earlier one the device went back to). A reading
     * that was asked for before the set is dropped.
     */
    public void onDataPointsSet(XDevice device, List<XLinkDataPoint> dataPoints) {
        setCounts.merge(device.getDeviceTag(), 1, Integer::sum);
        Map<Integer, String> last = lastValues.get(device.getDeviceTag());
        if (last == null) return;
        for (XLinkDataPoint dp : dataPoints) last.remove(dp.getIndex());
    }

    public void closeSessionCloud(XDevice device, Callback<XLinkCoreDevice> callback) {
        cloudSessions.remove(device.getDeviceTag());
        lastValues.remove(device.getDeviceTag());
        callback.onSuccess(device);
    }

    public void getTicketCloud(XDevice device, Callback<byte[]> callback) {
        callback.onFail(new XLinkCoreException("share tickets need the local protocol", XLinkCoreErrorCode.ERROR_CLOUD_GET_TICKET_FAIL));
    }

    // ---- local network (absent) ----

    /** Asks the cloud which devices of these products are on the phone's network. */
    public void scanDevices(List<String> productIds, Callback<List<XDevice>> callback) {
        XLinkRestful.getApplicationApi().scanDevices(productIds).enqueue(new retrofit2.Callback<List<XDevice>>() {
            @Override
            public void onResponse(Call<List<XDevice>> call, Response<List<XDevice>> response) {
                if (response.isSuccessful() && response.body() != null) callback.onSuccess(response.body());
                else callback.onFail(new XLinkCoreException("scan: HTTP " + response.code(), XLinkCoreErrorCode.ERROR_API_UNKNOWN, response.code(), null));
            }

            @Override
            public void onFailure(Call<List<XDevice>> call, Throwable t) {
                callback.onFail(new XLinkCoreException("scan: " + t, XLinkCoreErrorCode.ERROR_API_UNKNOWN, -1, t));
            }
        });
    }

    public List<XLinkCoreDevice> getConnectedDevices() {
        return Collections.emptyList();
    }

    public boolean isConnectedClientExist(XDevice device) {
        return false;
    }

    public void scheduleAdvertise() {
        XLog.d(TAG, "no local network: nothing to advertise");
    }

    public void unscheduledAdvertise() {
    }

    public void openSessionLocal(XDevice device, Callback<XLinkCoreOpenLocalSessionResult> callback) {
        callback.onFail(new XLinkCoreException("device not on the local network", XLinkCoreErrorCode.ERROR_DEVICE_NOT_CONNECTED_LOCAL));
    }

    public void closeSessionLocal(XDevice device, Callback<XLinkCoreOpenLocalSessionResult> callback) {
        callback.onSuccess(new XLinkCoreOpenLocalSessionResult());
    }

    public void getTicketLocal(XDevice device, Callback<byte[]> callback) {
        callback.onFail(new XLinkCoreException("device not on the local network", XLinkCoreErrorCode.ERROR_DEVICE_NOT_CONNECTED_LOCAL));
    }

    public Task<XLinkCorePairingResult> pairDevice(XDevice device, XLinkCorePairingOpt opt, Callback<XLinkCorePairingResult> callback) {
        callback.onFail(new XLinkCoreException("device not on the local network", XLinkCoreErrorCode.ERROR_LOCAL_PAIRING_FAIL));
        return null;
    }

    // ---- internals ----

    private void setCloudState(XLinkCoreCloudConnectionState state, int cause) {
        if (cloudState == state) return;
        cloudState = state;
        for (Listener l : listeners) l.onCloudStateChanged(state, cause);
    }

    private void poll() {
        if (!isCloudConnected()) return;
        pollNotifications();
        pollOnline();
        for (XDevice device : cloudSessions.values()) {
            try {
                Integer sets = setCounts.get(device.getDeviceTag());
                Response<List<XLinkDataPoint>> r = XLinkRestful.getApplicationApi().getDeviceDataPoints(device.getDeviceId()).execute();
                if (!r.isSuccessful() || r.body() == null || !cloudSessions.containsKey(device.getDeviceTag())) continue;
                if (!java.util.Objects.equals(sets, setCounts.get(device.getDeviceTag()))) continue;
                List<XLinkCoreDataPoint> changed = changedPoints(device, r.body());
                if (!changed.isEmpty()) {
                    for (Listener l : listeners) l.onDataPointUpdateCloud(device, changed);
                }
            } catch (Exception e) {
                XLog.d(TAG, "poll " + device.getMacAddress() + " failed: " + e);
            }
        }
    }

    /**
     * The cloud's device list tells whether each device with a session is online; changes go to the listeners. Its
     * refusal because the account signed in on another phone ends this link.
     */
    private void pollOnline() {
        int link = cloudLink;
        try {
            Response<List<XDevice>> r = XLinkRestful.getApplicationApi().getSubscribedDevices(cloudUid).execute();
            if (r.code() == 403 && XLinkRestfulError.parseError(r).code == SIGNED_IN_ELSEWHERE && link == cloudLink) {
                kickedOff();
            }
            if (!r.isSuccessful() || r.body() == null) return;
            for (XDevice d : r.body()) {
                XDevice held = d.getMacAddress() == null ? null : cloudSessions.get(d.getDeviceTag());
                if (held != null && held.isOnline() != d.isOnline()) {
                    for (Listener l : listeners) l.onDeviceOnlineChanged(held, d.isOnline());
                }
            }
        } catch (Exception e) {
            XLog.d(TAG, "device list: " + e);
        }
    }

    private void kickedOff() {
        if (!isCloudConnected()) return;
        XLinkCoreSysEvent event = new XLinkCoreSysEvent();
        event.type = XLinkCoreSysEvent.TYPE_SINGLE_SIGN_KICK_OFF;
        for (Listener l : listeners) l.onSysEvent(event);
        endCloudLink();
    }

    private void pollNotifications() {
        String url = System.getProperty("xlink.notify.url");
        if (url == null) return;
        okhttp3.Request request = new okhttp3.Request.Builder().url(url + "v2/user/" + cloudUid + "/notifications").build();
        try (okhttp3.Response r = XLinkRestful.getHttpClient().newCall(request).execute()) {
            if (!r.isSuccessful() || r.body() == null) return;
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(r.body().string()).getAsJsonArray()) {
                XLinkCoreEventNotify notify = new XLinkCoreEventNotify();
                notify.messageType = e.getAsJsonObject().get("message_type").getAsInt();
                notify.payload = e.getAsJsonObject().get("payload").getAsString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
                for (Listener l : listeners) l.onEventNotify(notify);
            }
        } catch (Exception e) {
            XLog.d(TAG, "notifications: " + e);
        }
    }

    private List<XLinkCoreDataPoint> changedPoints(XDevice device, List<XLinkDataPoint> now) {
        Map<Integer, String> last = lastValues.computeIfAbsent(device.getDeviceTag(), k -> new ConcurrentHashMap<>());
        List<XLinkCoreDataPoint> changed = new ArrayList<>();
        for (XLinkDataPoint dp : now) {
            String v = XLinkRestful.encodeValue(dp);
            if (!v.equals(last.put(dp.getIndex(), v))) changed.add(dp);
        }
        return changed;
    }
}
