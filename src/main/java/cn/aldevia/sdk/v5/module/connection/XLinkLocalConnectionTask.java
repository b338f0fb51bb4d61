/*
 * Keeps one device's local connection alive as a retrying task whose result is the device. It
 * drives the device through a five-state machine: disconnected, connecting, pairing, handshaking
 * and connected. execute and retryConnection call startConnection, which asks the core SDK whether
 * it already holds the device and then posts CONNECT_DEVICE, PAIRING_START or HANDSHAKE_START.
 * Each state's onEnter starts a sub-task or core SDK call, and that call's callback posts the next
 * event. Core SDK listener callbacks, registered in onStart and removed in onStop, feed
 * connection-loss and data-point events into the same machine. Entering DisconnectedState records
 * an error or cancels the task, and onRetry and onNextRetryInterval then decide whether and when
 * execute runs again.
 */
package cn.aldevia.sdk.v5.module.connection;

import android.os.Looper;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.StateMachine;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreErrorCode;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreLocalConnectionState;
import cn.aldevia.sdk.core.model.XLinkCoreLocalSessionState;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.core.model.XLinkCorePairingResult;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.task.exception.CancellationException;
import cn.aldevia.sdk.v5.internal.convert.DataPointConverter;
import cn.aldevia.sdk.v5.manager.PairInfo;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.main.ProtocolException;
import cn.aldevia.sdk.v5.module.main.XLinkErrorCode;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The task result is the same XDevice passed to the builder. execute sets it only when it finds a
 * pending user disconnect.
 */
public class XLinkLocalConnectionTask extends RetryUntilTimeoutTask<XDevice> {
    private static final String TAG = "XLinkLocalConnectionTask";

    private XDevice device;
    /**
     * May be null, in which case data-point updates are dropped.
     */
    private DataListener dataListener;
    /**
     * Copy-on-write, so listeners can be added or removed while setDeviceState iterates over them.
     */
    private List<ConnectionStateListener> connectionStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Every state object is created once in initStateMachine and reused. onStop also reaches
     * connectingState and pairingState directly to cancel their sub-tasks.
     */
    private StateMachine stateMachine;
    private ConnectingState connectingState;
    private HandShakingState handShakingState;
    private ConnectedState connectedState;
    private DisconnectedState disconnectedState;
    private PairingState pairingState;
    /**
     * Set by disconnectConnection and by DisconnectedState on USER_DISCONNECT. execute consumes it
     * to finish the task with the device as result instead of reconnecting. onStart clears it for
     * a new run.
     */
    private boolean pendingUserDisconnect = false;

    /**
     * A null connection-state listener from the builder is skipped by addConnectionStateListener.
     * The state machine is built here, so getConnectionState already answers before the task
     * starts.
     */
    private XLinkLocalConnectionTask(Builder builder) {
        super(builder);
        this.device = builder.device;
        this.dataListener = builder.dataListener;
        addConnectionStateListener(builder.connectionStateListener);
        setTag(getTag());
        initStateMachine();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Replaces the base interval with exponential backoff, except that a negative base value
     * passes through unchanged. The wait doubles with the retry count and stops growing at an
     * exponent of 5: a count of 0 gives 1000 ms, 3 gives 8000 ms, and 5 or more gives 32000 ms.
     */
    @Override
    protected int onNextRetryInterval(int countExecuted) {
        int interval = super.onNextRetryInterval(countExecuted);
        if (interval >= 0) {
            interval = (int) Math.pow(2, Math.min(getCurrentRetryCount(), 5)) * 1000;
        }
        XLog.d(TAG, "local connection re-establish after " + interval + " milliseconds");
        return interval;
    }

    /**
     * Registers the core SDK listener before any attempt, so core connection and session events
     * reach the state machine while the task runs.
     */
    @Override
    public void onStart(Task<XDevice> task) {
        super.onStart(task);
        XLog.d(TAG, "start local connection for device:" + device.getMacAddress());
        XLinkCoreSDK.getInstance().addCoreSDKListener(coreSdkListener);
        pendingUserDisconnect = false;
    }

    /**
     * Teardown runs in this order: stop the machine, cancel any in-flight connect or pairing
     * sub-task, then unregister the core listener so later core events no longer post into the
     * stopped machine.
     */
    @Override
    public void onStop(Task<XDevice> task, Result<XDevice> xDeviceResult) {
        super.onStop(task, xDeviceResult);
        stateMachine.stop(-1);
        connectingState.cancelConnect();
        pairingState.cancelPairing();
        XLog.d(TAG, "local connection for device:" + device.getMacAddress() + " stopped");
        XLinkCoreSDK.getInstance().removeCoreSDKListener(coreSdkListener);
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    public XDevice getXDevice() {
        return device;
    }

    /**
     * Retry is refused in three cases: the core SDK has no connected client for the device, a
     * result has been set, or the error is a protocol error for an unbound device or invalid
     * parameters. Every other error, including connection lost, is left to the base class.
     */
    @Override
    public boolean onRetry(Result<XDevice> result) {
        XLog.d(TAG, "onRetry: " + result);
        if (!XLinkCoreSDK.getInstance().isConnectedClientExist(device)) {
            XLog.d(TAG, "cancel local connection retry(client not exist):" + device.getClientInfo()
                    + ", mac = " + device.getMacAddress());
            return false;
        }
        // execute sets a result only on a user disconnect, so a result means the task is finished.
        if (result.result != null) {
            return false;
        }
        if (result.error != null) {
            if (result.error instanceof ProtocolException) {
                ProtocolException pe = (ProtocolException) result.error;
                XLinkErrorCode errorCode = pe.errorCode;
                XLog.d(TAG, "onRetry met error:" + errorCode);
                switch (errorCode) {
                    case ERROR_LOCAL_DEVICE_NOT_BOUND: {
                        return false;
                    }
                    case ERROR_INVALID_PARAMS: {
                        return false;
                    }
                }
            }
        }
        return super.onRetry(result);
    }

    /**
     * Null listeners are never stored, so setDeviceState never calls a null listener.
     */
    public void addConnectionStateListener(ConnectionStateListener listener) {
        if (listener != null) {
            connectionStateListeners.add(listener);
        }
    }

    public void removeConnectionStateListener(ConnectionStateListener listener) {
        connectionStateListeners.remove(listener);
    }

    public int getRTT() {
        return Integer.MAX_VALUE;
    }

    /**
     * Resets the retry count, so onNextRetryInterval starts again from 1000 ms, and then calls
     * cancelWaiting.
     */
    public void cancelRetryWaiting() {
        resetRetryCount();
        cancelWaiting();
    }

    /**
     * USER_DISCONNECT is linked from every state, including DisconnectedState itself, and always
     * leads to DisconnectedState. There the task is cancelled.
     */
    public void disconnectConnection() {
        pendingUserDisconnect = true;
        if (stateMachine != null) {
            stateMachine.postEvent(Event.USER_DISCONNECT);
        }
    }

    /**
     * Handshaking, pairing and connecting all report CONNECTING. Only the disconnected and
     * connected states map to their own values.
     */
    public State getConnectionState() {
        if (stateMachine.getCurrentState().isEqualState(DisconnectedState.class)) {
            return State.DISCONNECTED;
        }
        if (stateMachine.getCurrentState().isEqualState(ConnectedState.class)) {
            return State.CONNECTED;
        }
        return State.CONNECTING;
    }

    /**
     * Starts an attempt at once instead of after the retry wait. It proceeds only while the task
     * is running and not cancelled, and only if the device's local state is DISCONNECTED or
     * DETACHED. In every other case only the wait is cancelled.
     */
    public void retryConnection() {
        cancelWaiting();
        if (device == null) {
            return;
        }
        if (isCanceled() || getState() != Task.State.RUNNING) {
            return;
        }
        if (device.getLocalConnectionState() != XDevice.State.DISCONNECTED && device.getLocalConnectionState() != XDevice.State.DETACHED) {
            XLog.d(TAG, "device state is invalid:" + device.getLocalConnectionState());
            return;
        }
        startConnection(device);
    }

    /**
     * Each run, retries included, takes one branch. A null device records an invalid-params error,
     * which onRetry will not retry. A pending user disconnect finishes the task with the device.
     * Only a disconnected machine starts a new attempt. In any other state the run does nothing
     * and leaves the outcome to the machine's callbacks.
     */
    @Override
    public void execute() {
        if (device == null) {
            setError(new ProtocolException("device is null", XLinkErrorCode.ERROR_INVALID_PARAMS));
        } else if (pendingUserDisconnect) {
            XLog.d(TAG, "execute met mPendingUserDisconnect, now exit.");
            pendingUserDisconnect = false;
            setResult(device);
        } else if (getConnectionState() == State.DISCONNECTED) {
            startConnection(device);
        } else {
            XLog.d(TAG, "execute in invaild state=" + getConnectionState());
        }
    }

    /**
     * The machine is created with the main thread's Looper. Links are the only transitions
     * declared. For example, HANDSHAKE_SUCCESS is linked only from HandShakingState, and
     * CONNECT_DEVICE only from DisconnectedState.
     */
    private void initStateMachine() {
        stateMachine = new StateMachine(Looper.getMainLooper());
        disconnectedState = new DisconnectedState();
        connectedState = new ConnectedState();
        connectingState = new ConnectingState();
        handShakingState = new HandShakingState();
        pairingState = new PairingState();
        // This self-link gives USER_DISCONNECT a target even while already disconnected.
        disconnectedState.linkTo(disconnectedState, Event.USER_DISCONNECT);
        disconnectedState.linkTo(connectingState, Event.CONNECT_DEVICE);
        disconnectedState.linkTo(handShakingState, Event.HANDSHAKE_START);
        disconnectedState.linkTo(pairingState, Event.PAIRING_START);
        connectingState.linkTo(disconnectedState, Event.DISCONNECT);
        connectingState.linkTo(disconnectedState, Event.USER_DISCONNECT);
        connectingState.linkTo(disconnectedState, Event.CONNECT_DEVICE_FAIL);
        connectingState.linkTo(handShakingState, Event.HANDSHAKE_START);
        connectingState.linkTo(pairingState, Event.PAIRING_START);
        handShakingState.linkTo(connectedState, Event.HANDSHAKE_SUCCESS);
        handShakingState.linkTo(disconnectedState, Event.HANDSHAKE_FAIL);
        handShakingState.linkTo(disconnectedState, Event.USER_DISCONNECT);
        handShakingState.linkTo(disconnectedState, Event.DISCONNECT);
        handShakingState.linkTo(pairingState, Event.PAIRING_START);
        connectedState.linkTo(disconnectedState, Event.USER_DISCONNECT);
        connectedState.linkTo(disconnectedState, Event.DISCONNECT);
        // Pairing never links straight to ConnectedState, so a successful pairing always goes
        // through a handshake first.
        pairingState.linkTo(handShakingState, Event.HANDSHAKE_START);
        pairingState.linkTo(disconnectedState, Event.PAIRING_FAIL);
        pairingState.linkTo(disconnectedState, Event.USER_DISCONNECT);
        pairingState.linkTo(disconnectedState, Event.DISCONNECT);
        // Starting in DisconnectedState makes getConnectionState report DISCONNECTED, which
        // execute requires before its first attempt.
        stateMachine.start(disconnectedState);
    }

    private void startConnection(XDevice device) {
        // 1 means the core SDK already holds the device, so go straight to pairing or handshake.
        // -1 means an address is known, so open a connection. 0 means neither, so a
        // connection-lost error is recorded, which goes through the retry path.
        int status = checkConnectionStatus(device);
        if (status > 0) {
            if (needsPairing(device)) {
                stateMachine.postEvent(Event.PAIRING_START);
            } else {
                stateMachine.postEvent(Event.HANDSHAKE_START);
            }
        } else if (status < 0) {
            stateMachine.postEvent(Event.CONNECT_DEVICE);
        } else {
            // The error reaches onRetry, which stops at once if the core SDK has no connected
            // client for this device.
            setError(new XLinkCoreException("local connection lost", XLinkCoreErrorCode.ERROR_LOCAL_CONNECTION_LOST));
        }
    }

    /**
     * Returns 1 when the core SDK already lists the device as connected, after copying the core
     * device's fields into it. Returns 0 when the device's IP is empty or its port is 0, and -1
     * otherwise. Example: a device missing from the list with an IP set but port 0 returns 0.
     */
    private int checkConnectionStatus(final XDevice device) {
        java.util.List<XLinkCoreDevice> connectedDeviceList = XLinkCoreSDK.getInstance().getConnectedDevices();
        for (XLinkCoreDevice connectedDevice : connectedDeviceList) {
            if (device.equals(connectedDevice)) {
                // The merge comes before the pairing-or-handshake choice so needsPairing sees the
                // core SDK's current fields.
                device.mergeWithCoreDevice(connectedDevice);
                XLog.d(TAG, "found local connected client info and set device");
                return 1;
            }
        }
        //without device's ip or port
        if (StringUtil.isEmpty(device.getDeviceIp()) || device.getDevicePort() == 0) {
            XLog.e(TAG, "can't find device and without ip and port");
            return 0;
        }
        XLog.e(TAG, "device disconnect and try reconnect client");
        return -1;
    }

    /**
     * Builds the connect-and-get-info sub-task and queues it on this task's executor queue. Its
     * callbacks post the next event. ConnectingState keeps the returned task so it can be
     * cancelled.
     */
    private XLinkLocalConnectCoreAndGetDeviceInfoTask startConnectTask() {
        XLinkLocalConnectCoreAndGetDeviceInfoTask connectCoreAndGetDeviceInfoTask =
                XLinkLocalConnectCoreAndGetDeviceInfoTask.newBuilder()
                        .setXDevice(device)
                        .setListener(new TaskListener<XDevice>() {
                            @Override
                            public void onStart(Task<XDevice> task) {

                            }

                            @Override
                            public void onRetry(Task<XDevice> task, XDevice result) {

                            }

                            @Override
                            public void onComplete(Task<XDevice> task, XDevice result) {
                                // A result for a different device is ignored, which leaves the
                                // machine in ConnectingState.
                                if (device.equals(result)) {
                                    XLog.d(TAG, "connect and get info success: " + result.getMacAddress());
                                    if (needsPairing(device)) {
                                        stateMachine.postEvent(Event.PAIRING_START);
                                    } else {
                                        stateMachine.postEvent(Event.HANDSHAKE_START);
                                    }
                                }
                            }

                            @Override
                            public void onError(Task<XDevice> task, Throwable e) {
                                // The throwable travels as event data, and
                                // DisconnectedState.onEnter sets it as this task's error.
                                XLog.d(TAG, "connect and get info fail: " + device.getMacAddress() + " error:" + e);
                                if (e instanceof CancellationException) {
                                    stateMachine.postEvent(Event.CONNECT_DEVICE_FAIL, e);
                                } else {
                                    stateMachine.postEvent(Event.CONNECT_DEVICE_FAIL, e);
                                }
                            }
                        }).build();
        getExecutor().getTaskQueue().submit(connectCoreAndGetDeviceInfoTask);
        return connectCoreAndGetDeviceInfoTask;
    }

    /**
     * True only when the device has no pairing signature yet and either carries a non-empty
     * pending share ticket or was subscribed through a home. Example: a HOME_FAMILY device whose
     * session already holds a signature returns false and goes straight to handshake.
     */
    private boolean needsPairing(XDevice device) {
        return (device.getPairingSession() == null || device.getPairingSession().getPairingSignature() == null) &&
                (!CommonUtil.isEmpty(device.getPendingShareTicket()) ||
                        device.getSubscriptionSource() == XLinkRestfulEnum.SubscribeSource.HOME_FAMILY.getValue());
    }

    /**
     * Returns null for any subscription source other than home or user share, and PairingState
     * turns that into PAIRING_FAIL. The home path's task comes from the core SDK and is not queued
     * here. The user-share task is queued on this task's executor.
     */
    private Task startPairTask() {
        Task task = null;

        if (device.getSubscriptionSource() == XLinkRestfulEnum.SubscribeSource.HOME_FAMILY.getValue()) {
            //从家庭获取的订阅，此时core sdk直接调用配对命令
            task = XLinkCoreSDK.getInstance().pairDevice(device, new XLinkCorePairingOpt(), new XLinkCoreSDK.Callback<XLinkCorePairingResult>() {
                @Override
                public void onSuccess(XLinkCorePairingResult result) {
                    handlePairingResult(result);
                }

                private void handlePairingResult(XLinkCorePairingResult result) {
                    // Only when this check passes is uploadPairingInfo called, and that is what
                    // posts HANDSHAKE_START. The else branch posts nothing, so the machine stays
                    // in PairingState.
                    if (device.getPairingSession() != null && device.getPairingSession().getPairingId() == result.getPairingId()
                            && device.getPairingSession().getPairingSignature() == result.getPairingSignature()) {
                        uploadPairingInfo(device);
                    } else {
                        XLog.d(TAG, "home share device pair success but can not upload for some unknown reason");
                    }
                }

                // PAIRING_FAIL returns the machine to DisconnectedState, with the core exception
                // as data.
                @Override
                public void onFail(XLinkCoreException e) {
                    XLog.d(TAG, "home device pair fail: " + e);
                    stateMachine.postEvent(Event.PAIRING_FAIL, e);
                }
            });
        } else if (device.getSubscriptionSource() == XLinkRestfulEnum.SubscribeSource.USER_SHARE.getValue()) {
            task = XLinkPairShareDeviceTask.newBuilder()
                    .setXDevice(device)
                    .setTicket(device.getPendingShareTicket())
                    .setListener(new TaskListener<XDevice>() {

                        @Override
                        public void onStart(Task<XDevice> task) {
                            XLog.d(TAG, "start pair device " + device.getMacAddress());
                        }

                        @Override
                        public void onRetry(Task<XDevice> task, XDevice result) {

                        }

                        @Override
                        public void onComplete(Task<XDevice> task, XDevice result) {
                            // Success counts only for the same device, and uploadPairingInfo then
                            // posts HANDSHAKE_START.
                            if (device.equals(result)) {
                                XLog.d(TAG, "pair device success: " + result.getMacAddress());
                                uploadPairingInfo(device);
                            }
                        }

                        @Override
                        public void onError(Task<XDevice> task, Throwable e) {
                            XLog.d(TAG, "pair device fail: " + device.getMacAddress() + " error:" + e);
                            if (e instanceof CancellationException) {
                                stateMachine.postEvent(Event.PAIRING_FAIL, e);
                            } else {
                                stateMachine.postEvent(Event.PAIRING_FAIL, e);
                            }
                        }
                    }).build();
            getExecutor().getTaskQueue().submit(task);
        }
        return task;
    }

    /**
     * Moves a newly paired device on to handshake. For home subscriptions it first puts this
     * device's pairing id and hex signature, keyed by MAC, into the map returned by the device
     * manager. It then sends that whole map as a user property under PAIRING_INFO. The upload runs
     * asynchronously and its outcome is only logged.
     */
    private void uploadPairingInfo(final XDevice xDevice) {
        if (xDevice.getSubscriptionSource() == XLinkRestfulEnum.SubscribeSource.HOME_FAMILY.getValue()) {
            XLog.d(TAG, "doUploadPairingInfo begin");
            Map<String, PairInfo<String, String>> pairingMap = XLinkDeviceManager.getInstance().getPairingMap();
            pairingMap.put(xDevice.getMacAddress(), new PairInfo<>(String.valueOf(xDevice.getPairingSession().getPairingId()),
                    ByteUtil.bytesToHex(xDevice.getPairingSession().getPairingSignature())));
            // The TypeToken keeps the nested generic types, so Gson writes an object with one
            // PAIRING_INFO key holding the per-MAC map.
            Type typeAttr = new TypeToken<Map<String, Map<String, PairInfo<String, String>>>>() {
            }.getType();
            Map<String, Map<String, PairInfo<String, String>>> attrs = new HashMap<>();
            attrs.put("PAIRING_INFO", pairingMap);
            String jsonAttrs = new Gson().toJson(attrs, typeAttr);

            XLinkRestful.getApplicationApi().setUserProperty(XLinkUserManager.getInstance().getUid(), jsonAttrs).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        XLog.d(TAG, "upload pair info success and try connect and subscribe device");
                    } else {
                        XLog.d(TAG, "upload pairing info fail: " + response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    XLog.d(TAG, "upload pairing info fail " + t.toString());
                }
            });
        }
        // Posted for every subscription source, right away, without waiting for the upload.
        // HandShakingState does not read the device passed as data.
        stateMachine.postEvent(Event.HANDSHAKE_START, xDevice);
    }

    /**
     * This is the handshake step: success posts HANDSHAKE_SUCCESS, which enters ConnectedState.
     */
    private void openLocalSession() {
        XLinkCoreSDK.getInstance().openSessionLocal(device, new XLinkCoreSDK.Callback<XLinkCoreOpenLocalSessionResult>() {
            @Override
            public void onSuccess(XLinkCoreOpenLocalSessionResult result) {
                handleSessionOpened(result);
            }

            private void handleSessionOpened(XLinkCoreOpenLocalSessionResult result) {
                XLog.d(TAG, "session handshake success:" + device.getMacAddress());
                stateMachine.postEvent(Event.HANDSHAKE_SUCCESS);
            }

            @Override
            public void onFail(XLinkCoreException e) {
                XLog.d(TAG, "session handshake fail:" + device.getMacAddress() + " e:" + e);
                Throwable srcThrowable = e.getSrcThrowable();
                //call core sdk pair
                if (srcThrowable != null && srcThrowable instanceof cn.aldevia.sdk.task.exception.TimeoutException
                        && device.getSubscriptionSource() == XLinkRestfulEnum.SubscribeSource.HOME_FAMILY.getValue()) {
                    stateMachine.postEvent(Event.PAIRING_START);
                } else {
                    stateMachine.postEvent(Event.HANDSHAKE_FAIL, XLinkErrorCode.fromCoreException(e));
                }
            }
        });
    }

    /**
     * Forwards data points only while this task's device is CONNECTED and a data listener exists;
     * otherwise they are dropped. The core device argument is not read here, because the caller
     * has already matched it, and the listener receives this task's XDevice.
     */
    private void notifyDataPointUpdate(XLinkCoreDevice device, List<XLinkCoreDataPoint> dataPoints) {
        if (this.device.getLocalConnectionState() == XDevice.State.CONNECTED && dataListener != null) {
            List<XLinkDataPoint> rawDataPoints = DataPointConverter.toXLinkDataPoints(dataPoints);
            dataListener.onRecvDataPointUpdate(this.device, rawDataPoints);
        }
    }

    /**
     * Returns early in two cases. With no listeners registered, the device's stored state is left
     * unchanged. With no change from the current state, listeners hear each transition once.
     * Otherwise the new state is stored and passed through notifyDependence before listeners run.
     */
    private void setDeviceState(XDevice.State state) {
        XLog.d(TAG, "setDeviceState: " + device.getMacAddress() + " state:" + state);
        XDevice.State oldState = device.getLocalConnectionState();
        if (connectionStateListeners.size() == 0) {
            return;
        }

        if (oldState == state) {
            return;
        }

        device.setLocalConnectionState(state);
        notifyDependence(new Result<>(device));

        for (ConnectionStateListener listener : connectionStateListeners) {
            switch (state) {
                case CONNECTED:
                    listener.onConnected(device);
                    break;
                case CONNECTING:
                    listener.onConnecting(device);
                    break;
                case DISCONNECTED:
                    listener.onDisconnected(device);
                    break;
            }
        }
    }

    /**
     * Registered in onStart and removed in onStop. Each callback first ignores events for devices
     * other than this task's.
     */
    private XLinkCoreSDK.Listener coreSdkListener = new XLinkCoreSDK.SimpleListener() {
        @Override
        public void onDataPointUpdateLocal(XLinkCoreDevice device, List<XLinkCoreDataPoint> dataPoints) {
            if (device.equals(XLinkLocalConnectionTask.this.device)) {
                notifyDataPointUpdate(device, dataPoints);
            }
        }

        @Override
        public void onDeviceConnectionStateChanged(XLinkCoreLocalConnectionState state, XLinkCoreDevice device) {
            if (device.equals(XLinkLocalConnectionTask.this.device)) {
                // Merging first brings the device's fields in line with the core SDK before
                // needsPairing reads them.
                XLinkLocalConnectionTask.this.device.mergeWithCoreDevice(device);
                XLog.d(TAG, "device core connection state changed: " + ByteUtil.bytesToHex(device.getMac()) + " stat:" + state);
                // Core connection loss posts DISCONNECT, which DisconnectedState turns into a
                // connection-lost error for onRetry to judge. A new core connection goes straight
                // to pairing or handshake.
                if (state == XLinkCoreLocalConnectionState.DISCONNECTED) {
                    stateMachine.postEvent(Event.DISCONNECT);
                } else if (state == XLinkCoreLocalConnectionState.CONNECTED) {
                    if (needsPairing(XLinkLocalConnectionTask.this.device)) {
                        stateMachine.postEvent(Event.PAIRING_START);
                    } else {
                        stateMachine.postEvent(Event.HANDSHAKE_START);
                    }
                }
            }
        }

        @Override
        public void onDeviceLocalSessionStateChanged(XLinkCoreLocalSessionState state, XLinkCoreDevice device) {
            if (device.equals(XLinkLocalConnectionTask.this.device)) {
                // Only a closed session is acted on, and it is treated like connection loss. Other
                // session states are ignored.
                if (state == XLinkCoreLocalSessionState.SESSION_STATE_CLOSED) {
                    stateMachine.postEvent(Event.DISCONNECT);
                }
            }
        }
    };

    /**
     * Coarse public view, as returned by getConnectionState.
     */
    public enum State {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    public interface ConnectionStateListener {
        void onConnecting(XDevice device);

        void onConnected(XDevice device);

        void onDisconnected(XDevice device);
    }

    public interface DataListener {
        void onRecvDataPointUpdate(XDevice device, List<XLinkDataPoint> dataPoints);
    }

    public enum Event {
        CONNECT_DEVICE, CONNECT_DEVICE_FAIL,
        PAIRING_START, PAIRING_FAIL,
        HANDSHAKE_START, HANDSHAKE_FAIL, HANDSHAKE_SUCCESS,
        USER_DISCONNECT,//user call disconnect
        DISCONNECT//from unknown reason, such as connection loss
    }

    /**
     * Entered on every failure, loss or user disconnect. It always reports DISCONNECTED and, when
     * the core SDK is started, asks it to close the local session. The event then decides the task
     * outcome.
     */
    private class DisconnectedState extends StateMachine.State {
        public DisconnectedState() {
            super("DisconnectedState");
        }

        @Override
        public void onEnter(StateMachine.State lastState, Enum<?> event, Object data) {
            setDeviceState(XDevice.State.DISCONNECTED);
            if (XLinkCoreSDK.getInstance().isStarted()) {
                XLog.d(TAG, "try close local session:" + device.getMacAddress());
                XLinkCoreSDK.getInstance().closeSessionLocal(device, new XLinkCoreSDK.Callback<XLinkCoreOpenLocalSessionResult>() {
                    @Override
                    public void onSuccess(XLinkCoreOpenLocalSessionResult result) {
                        handleSessionClosed(result);
                    }

                    private void handleSessionClosed(XLinkCoreOpenLocalSessionResult result) {
                        XLog.d(TAG, "close local session success:" + device.getMacAddress());
                    }

                    @Override
                    public void onFail(XLinkCoreException e) {
                        XLog.d(TAG, "close local session fail" + device.getMacAddress());
                    }
                });
            }
            XLog.d(TAG, "onEnter:" + getResult() + " event=" + event);
            // Loss is recorded as an error, so the retry logic decides on a new attempt.
            if (event == Event.DISCONNECT) {
                XLog.d(TAG, "DISCONNECT:" + device.getMacAddress());
                setError(new XLinkCoreException("local connection lost", XLinkCoreErrorCode.ERROR_LOCAL_CONNECTION_LOST));
            } else if (event == Event.USER_DISCONNECT) {
                XLog.d(TAG, "USER_DISCONNECT:" + device.getMacAddress());
                pendingUserDisconnect = true;
                cancelRetryWaiting();
                cancel();
            } else if (lastState.isEqualState(HandShakingState.class)) {
                if (event == Event.HANDSHAKE_FAIL) {
                    XLog.d(TAG, "HANDSHAKE_FAIL:" + device.getMacAddress());
                    Throwable e = ((Throwable) data);
                    setError(e);
                }
            } else if (lastState.isEqualState(ConnectingState.class)) {
                if (event == Event.CONNECT_DEVICE_FAIL) {
                    XLog.d(TAG, "CONNECT_DEVICE_FAIL:" + device.getMacAddress());
                    Throwable e = ((Throwable) data);
                    setError(e);
                }
            } else if (lastState.isEqualState(ConnectedState.class)) {

            } else if (lastState.isEqualState(DisconnectedState.class)) {

            }
        }

    }

    /**
     * Entered only by HANDSHAKE_SUCCESS. Resetting the retry count makes the next loss start
     * backoff again at 1000 ms.
     */
    private class ConnectedState extends StateMachine.State {
        public ConnectedState() {
            super("ConnectedState");
        }

        @Override
        public void onEnter(StateMachine.State lastState, Enum<?> event, Object data) {
            if (lastState.isEqualState(HandShakingState.class) && event == Event.HANDSHAKE_SUCCESS) {
                resetRetryCount();
                setDeviceState(XDevice.State.CONNECTED);
            }
        }
    }

    /**
     * Holds the connect sub-task so it can be cancelled when the machine moves on or the task
     * stops.
     */
    private class ConnectingState extends StateMachine.State {
        private XLinkLocalConnectCoreAndGetDeviceInfoTask connectTask;

        public ConnectingState() {
            super("ConnectingState");
        }

        @Override
        public void onEnter(StateMachine.State lastState, Enum<?> event, Object data) {
            // Only DisconnectedState links here, on CONNECT_DEVICE, and that is the one entry that
            // starts a sub-task.
            if (lastState.isEqualState(DisconnectedState.class) && event == Event.CONNECT_DEVICE) {
                setDeviceState(XDevice.State.CONNECTING);
                connectTask = startConnectTask();
            }
        }

        @Override
        public void onLeave(StateMachine.State toState, Enum<?> event, Object data) {
            // Leaving for PairingState does not cancel the connect task.
            if (toState.isEqualState(HandShakingState.class) || toState.isEqualState(DisconnectedState.class)) {
                cancelConnect();
            }
        }

        /**
         * A second call does nothing, because the field is cleared after cancelling.
         */
        public void cancelConnect() {
            if (connectTask != null) {
                connectTask.cancel();
                connectTask = null;
            }
        }
    }

    private class HandShakingState extends StateMachine.State {
        public HandShakingState() {
            super("HandShakingState");
        }

        @Override
        public void onEnter(StateMachine.State lastState, Enum<?> event, Object data) {

            // Every link into this state uses HANDSHAKE_START, so each entry reports CONNECTING
            // and opens a local session. ConnectedState has no link here.
            if (lastState.isEqualState(ConnectingState.class) && event == Event.HANDSHAKE_START ||
                    lastState.isEqualState(DisconnectedState.class) && event == Event.HANDSHAKE_START ||
                    lastState.isEqualState(PairingState.class) && event == Event.HANDSHAKE_START) {
                setDeviceState(XDevice.State.CONNECTING);
                openLocalSession();
            }
        }
    }

    private class PairingState extends StateMachine.State {
        Task pairTask;

        public PairingState() {
            super("PairingState");
        }

        @Override
        public void onEnter(StateMachine.State lastState, Enum<?> event, Object data) {
            // Each linked entry uses PAIRING_START. A null task means the subscription source is
            // neither home nor user share. Posting PAIRING_FAIL with no data then sends the
            // machine straight back to DisconnectedState.
            if (lastState.isEqualState(ConnectingState.class) && event == Event.PAIRING_START ||
                    lastState.isEqualState(DisconnectedState.class) && event == Event.PAIRING_START ||
                    lastState.isEqualState(HandShakingState.class) && event == Event.PAIRING_START) {
                setDeviceState(XDevice.State.CONNECTING);
                pairTask = startPairTask();
                if (pairTask == null) {
                    XLog.d(TAG, "unknown error can not pair");
                    stateMachine.postEvent(Event.PAIRING_FAIL, null);
                }
            }
        }

        @Override
        public void onLeave(StateMachine.State toState, Enum<?> event, Object data) {
            // Leaving for either target clears pairTask, and onStop also calls cancelPairing
            // directly.
            if (toState.isEqualState(HandShakingState.class) || toState.isEqualState(DisconnectedState.class)) {
                cancelPairing();
            }
        }

        public void cancelPairing() {
            if (pairTask != null) {
                pairTask.cancel();
                pairTask = null;
            }
        }
    }

    /**
     * The private constructor sets both timeouts to 0, and callers get builders only through
     * newBuilder.
     */
    public static final class Builder extends RetryUntilTimeoutTask.Builder<XLinkLocalConnectionTask, Builder, XDevice> {
        private XDevice device;
        private ConnectionStateListener connectionStateListener;
        private DataListener dataListener;

        private Builder() {
            setTimeout(0);
            setTotalTimeout(0);
        }

        @Override
        public XLinkLocalConnectionTask build() {
            return new XLinkLocalConnectionTask(this);
        }

        /**
         * A null device is accepted here, and execute reports it as an invalid-params error.
         */
        public Builder setXDevice(XDevice device) {
            this.device = device;
            return this;
        }

        public Builder setConnectionStateListener(ConnectionStateListener connectionStateListener) {
            this.connectionStateListener = connectionStateListener;
            return this;
        }

        public Builder setDataListener(DataListener dataListener) {
            this.dataListener = dataListener;
            return this;
        }
    }

}
