// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreEventNotify;
import cn.aldevia.sdk.core.model.XLinkCoreSysEvent;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskExecutor;
import cn.aldevia.sdk.v5.internal.ProtocolConfig;
import cn.aldevia.sdk.v5.listener.XLinkCloudListener;
import cn.aldevia.sdk.v5.model.EventNotify;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.connection.XLinkCloudConnectionTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.List;

/**
 * Keeps the user's cloud connection task and its state; the task is tagged so that authorized
 * HTTP tasks can wait for it (DEPENDENCE_TAG_CLOUD_CONNECTED).
 */
public class XLinkCloudConnectionManager implements XLinkCloudConnectionTask.ConnectionStateListener,
        XLinkCloudConnectionTask.ConnectionEventListener {
    private static final String TAG = "XLinkCloudConnectionManager";
    private static final XLinkCloudConnectionManager sInstance = new XLinkCloudConnectionManager();
    private volatile XLinkCloudConnectionTask task;
    private volatile CloudConnectionState state = CloudConnectionState.DISCONNECTED;

    public static XLinkCloudConnectionManager getInstance() {
        return sInstance;
    }

    public CloudConnectionState getConnectionState() {
        return state;
    }

    public XLinkCloudConnectionTask getConnectionTask() {
        return task;
    }

    public boolean isConnectionTaskScheduled() {
        XLinkCloudConnectionTask t = task;
        return t != null && t.getState() != Task.State.STOPPED;
    }

    public synchronized void connect() {
        if (isConnectionTaskScheduled()) return;
        XLinkUserManager user = XLinkUserManager.getInstance();
        if (user.getUid() == 0 || StringUtil.isEmpty(user.getAccessToken())) {
            XLog.d(TAG, "no signed-in user: cloud not connected");
            return;
        }
        task = XLinkCloudConnectionTask.newBuilder().setUserId(user.getUid()).setAuthCode(user.getAuthString())
                .setHost(ProtocolConfig.getInstance().getServerAddress()).setPort(ProtocolConfig.getInstance().getServerPort())
                .setConnectionStateListener(this).setConnectionEventListener(this).build();
        task.setTag("DEPENDENCE_TAG_CLOUD_CONNECTED");
        XLinkSDK.startTask(task);
    }

    public synchronized void disconnect() {
        XLinkCloudConnectionTask t = task;
        task = null;
        if (t != null) {
            t.disconnectConnection();
            t.cancel();
        }
    }

    /** A new user or token: drop the old link and sign in again. */
    public void reconnect() {
        disconnect();
        connect();
    }

    private void setState(CloudConnectionState newState) {
        if (state == newState) return;
        state = newState;
        XLinkCloudListener l = XLinkSDK.getConfig() == null ? null : XLinkSDK.getConfig().getCloudListener();
        if (l != null) TaskExecutor.runOnMain(() -> l.onCloudStateChanged(newState));
    }

    @Override
    public void onConnecting(XLinkCloudConnectionTask task, int cause) {
        setState(CloudConnectionState.CONNECTING);
    }

    @Override
    public void onConnected(XLinkCloudConnectionTask task, int cause) {
        setState(CloudConnectionState.CONNECTED);
        XLinkDeviceManager.getInstance().onCloudConnected();
    }

    @Override
    public void onDisconnected(XLinkCloudConnectionTask task, int cause) {
        setState(CloudConnectionState.DISCONNECTED);
        XLinkDeviceManager.getInstance().onCloudDisconnected();
        if (cause == XLinkCloudConnectionTask.STATE_CHANGED_CONNECTION_UNAUTHORIZED) {
            XLinkUserManager.getInstance().onReauthorization();
        }
    }

    @Override
    public void onDataPointUpdateCloud(XLinkCoreDevice cloudDevice, List<XLinkDataPoint> dataPointList) {
        XLinkDeviceManager.getInstance().onDataPointUpdateCloud(cloudDevice, dataPointList);
    }

    @Override
    public void onDisconnectConnection(XLinkCloudConnectionTask task) {
        XLog.d(TAG, "cloud connection closed by the app");
    }

    @Override
    public void onEventNotify(XLinkCoreEventNotify eventNotify) {
        XLinkCloudListener l = XLinkSDK.getConfig() == null ? null : XLinkSDK.getConfig().getCloudListener();
        EventNotify notify = new EventNotify(eventNotify.messageType, eventNotify.payload);
        if (l != null) TaskExecutor.runOnMain(() -> l.onEventNotify(notify));
    }

    @Override
    public void onSysEvent(XLinkCoreSysEvent sysEvent) {
        XLog.d(TAG, "system event " + sysEvent);
        if (sysEvent.type == XLinkCoreSysEvent.TYPE_SINGLE_SIGN_KICK_OFF) {
            TaskExecutor.runOnMain(() -> XLinkUserManager.getInstance().singleSignKickOff());
        }
    }
}
