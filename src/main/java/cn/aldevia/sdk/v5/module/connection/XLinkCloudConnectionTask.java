/*
 * A retrying task that logs the current user into the cloud, with an Integer cause code as its
 * result. execute first runs an access token check task, and only a valid token leads to the core
 * SDK connectCloud call with this task's auth code, user id and stored token. Between onStart and
 * onStop, a core SDK listener turns cloud state changes into CloudConnectionState notices for
 * dependent tasks and state listeners, and passes data points and events to the event listener.
 * disconnectConnection sets the cancelled flag and a result, which ends further runs and retries.
 * Timeouts are pinned to 0, and retries back off exponentially up to 32 seconds.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.restful.XLinkRestfulError;
import cn.aldevia.restful.api.app.UserApi;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.XLinkCoreCloudConnectionState;
import cn.aldevia.sdk.core.model.XLinkCoreCloudLoginOpt;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreEventNotify;
import cn.aldevia.sdk.core.model.XLinkCoreSysEvent;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.v5.internal.ProtocolConfig;
import cn.aldevia.sdk.v5.internal.convert.DataPointConverter;
import cn.aldevia.sdk.v5.manager.CloudConnectionState;
import cn.aldevia.sdk.v5.manager.XLinkCloudConnectionManager;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.http.XLinkCheckAccessTokenTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 与公有云链接的task
 *
 */
public class XLinkCloudConnectionTask extends RetryUntilTimeoutTask<Integer> {
    /**
     * Also returned as the task name by getTaskName.
     */
    private static final String TAG = "XLinkCloudConnectionTas";
    /**
     * 15 * 1000 = 15000 ms, given to the token check task as its dependence timeout.
     */
    public static final int CHECK_TOKEN_EXPIRED_TIMEOUT = 15 * 1000;

    /** 连接结束后的移动端错误码 */
    public static final int STATE_CHANGED_CAUSE_CANCELED                        = -1;
    /**
     * These codes reach state listeners as the reason argument, next to the core SDK's own causes;
     * -1 and -4 are also set as the task result, which makes onRetry stop retrying.
     */
    public static final int STATE_CHANGED_CAUSE_SUCCESS                         = 0;
    public static final int STATE_CHANGED_CAUSE_INIT_FAIL                       = -2;
    public static final int STATE_CHANGED_MQTT_DISCONNECTED                     = -3;
    public static final int STATE_CHANGED_CONNECTION_UNAUTHORIZED               = -4;

    /**
     * May be null; every forward to it checks for null first.
     */
    private ConnectionEventListener connectionEventListener;
    private String host;
    private int port;
    private int userId;
    private String authCode;
    /**
     * Only disconnectConnection sets this, and nothing clears it, so a disconnected task stays
     * finished.
     */
    private boolean cancelled;
    /**
     * Read once in the constructor and sent as the login token; a later change in the user manager
     * does not update it.
     */
    private String loginAuthorizeToken;

    /**
     * Filled from the builder and addConnectionStateListener, and walked in insertion order on
     * each state change.
     */
    private List<ConnectionStateListener> connectionStateListeners = new ArrayList<>();

    /** 公有云状态监听 */
    private XLinkCoreSDK.Listener coreSdkListener = new XLinkCoreSDK.SimpleListener() {
        // This listener is attached to the core SDK in onStart and removed in onStop, so these
        // callbacks reach this task only while it runs.
        @Override
        public void onCloudStateChanged(XLinkCoreCloudConnectionState connectionState, int cause) {
            XLog.d(TAG, "onCloudStateChanged: " + connectionState);
            // Failure, lost and disconnect all become DISCONNECTED with the core cause passed
            // through unchanged, and a state outside these five cases is only logged.
            switch (connectionState) {
                case CLOUD_STATE_CONNECTING:
                    notifyConnectionState(CloudConnectionState.CONNECTING, cause);
                    break;
                case CLOUD_STATE_CONNECT:
                    notifyConnectionState(CloudConnectionState.CONNECTED, cause);
                    break;
                case CLOUD_STATE_CONNECT_FAILURE:
                case CLOUD_STATE_CONNECT_LOST:
                case CLOUD_STATE_DISCONNECT:
                    notifyConnectionState(CloudConnectionState.DISCONNECTED, cause);
                    break;
            }
        }

        @Override
        public void onDataPointUpdateCloud(
                XLinkCoreDevice cloudDevice,
                List<XLinkCoreDataPoint> dataPointList
        ) {
            // Core data points are converted only when someone is listening, so the conversion is
            // skipped when there is no event listener.
            if (connectionEventListener != null) {
                List<XLinkDataPoint> _dataPointList = DataPointConverter.fromCoreDataPoints(dataPointList);
                connectionEventListener.onDataPointUpdateCloud(cloudDevice, _dataPointList);
            }
        }

        // Passed on unchanged.
        @Override
        public void onEventNotify(XLinkCoreEventNotify eventNotify) {
            if (connectionEventListener != null) {
                connectionEventListener.onEventNotify(eventNotify);
            }
        }

        @Override
        public void onSysEvent(XLinkCoreSysEvent sysEvent) {
            if (connectionEventListener != null) {
                connectionEventListener.onSysEvent(sysEvent);
            }
        }
    };


    /**
     * Copies the builder's settings, and adds the builder's state listener only when it is
     * non-null.
     */
    private XLinkCloudConnectionTask(Builder builder) {
        super(builder);
        host = builder.host;
        port = builder.port;
        userId = builder.userId;
        authCode = builder.authCode;
        connectionEventListener = builder.connectionEventListener;
        if (builder.connectionStateListener != null)
            connectionStateListeners.add(builder.connectionStateListener);
        // This is the token the login uses, not the one execute reads later for comparison.
        loginAuthorizeToken = XLinkUserManager.getInstance().getAccessToken();
    }

    /**
     * Dependent tasks receive the state as its enum ordinal, so reordering CloudConnectionState
     * changes the numbers they see. Each listener then gets the callback matching the state, with
     * the reason passed through.
     */
    private void notifyConnectionState(CloudConnectionState state, int reason) {
        notifyDependence(new Result<>(state.ordinal()));
        if (connectionStateListeners.size() == 0)
            return ;
        for (ConnectionStateListener connectionStateListener : connectionStateListeners) {
            switch (state) {
                case CONNECTED:
                    connectionStateListener.onConnected(this, reason);
                    break;
                case CONNECTING:
                    connectionStateListener.onConnecting(this, reason);
                    break;
                case DISCONNECTED:
                    connectionStateListener.onDisconnected(this, reason);
                    break;
            }
        }
    }


    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Null and a listener already present by equals are ignored, so a listener added here hears
     * each change once.
     */
    public void addConnectionStateListener(ConnectionStateListener listener) {
        if (listener == null || connectionStateListeners.contains(listener)) return;
        connectionStateListeners.add(listener);
    }

    /**
     * 取消重试等待，立即进行下一次重试
     */
    public void cancelRetryWaiting() {
        // Ends this task's own retry wait, then asks the core SDK to skip its cloud retry wait;
        // the outcome of that request is ignored.
        cancelWaiting();
        XLinkCoreSDK.getInstance().cancelCloudConnectionRetryWaiting(new XLinkCoreSDK.Callback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
            }

            @Override
            public void onFail(XLinkCoreException e) {
            }
        });
    }

    /**
     * 断开链接，连接任务会被取消
     */
    public void disconnectConnection() {
        // The flag is set before anything else, so a run or retry interval computed after this
        // point sees the task as cancelled.
        cancelled = true;
        notifyConnectionState(CloudConnectionState.DISCONNECTED, STATE_CHANGED_CAUSE_CANCELED);
        if (connectionEventListener != null) {
            connectionEventListener.onDisconnectConnection(this);
        }
        // A non-null result makes onRetry return false, so no retry follows.
        setResult(STATE_CHANGED_CAUSE_CANCELED);
        // Asks the core SDK to drop the cloud link; success and failure are both ignored.
        XLinkCoreSDK.getInstance().disconnectCloud(new XLinkCoreSDK.Callback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
            }

            @Override
            public void onFail(XLinkCoreException e) {
            }
        });
    }

    /**
     * Each run checks the token before connecting. A cancelled task finishes at once with -1 and
     * contacts nothing.
     */
    @Override
    public void execute() {
        if (cancelled) {
            setResult(STATE_CHANGED_CAUSE_CANCELED);
            return;
        }

        // Read at the start of each run, so onError can tell whether the token changed while the
        // check was running.
        String oldToken = XLinkUserManager.getInstance().getAccessToken();
        // 先检查下用户的Token是否有效
        XLog.d(TAG, "checking token...old token = " + oldToken);
        XLinkSDK.startTask(
                XLinkCheckAccessTokenTask.newBuilder()
                        .setUserId(userId)
                        .setDependenceTimeout(CHECK_TOKEN_EXPIRED_TIMEOUT)
                        .setListener(new TaskListener<UserApi.UserInfoResponse>() {
                            @Override
                            public void onStart(Task<UserApi.UserInfoResponse> task) {
                            }

                            // Not an override; onComplete calls it. It builds the login options
                            // from the constructor's fields and ProtocolConfig's HTTP tunnel and
                            // SSL settings.
                            public void onTokenValid(Task<UserApi.UserInfoResponse> task, UserApi.UserInfoResponse result) {
                                XLog.d(TAG, "token is valid, now connect cloud");
                                XLog.d(TAG, "cloud CM task :" + (XLinkCloudConnectionManager.getInstance().getConnectionTask() != null) + " connection :" + XLinkCloudConnectionManager.getInstance().getConnectionState());
                                XLinkCoreCloudLoginOpt opt = new XLinkCoreCloudLoginOpt();
                                opt.setAuth(authCode);
                                opt.setUserId(userId);
                                opt.setToken(loginAuthorizeToken);
                                opt.setEnableHTTPTunnel(ProtocolConfig.getInstance().isEnableHTTPTunnel());
                                opt.setSSLFactoryProvider(ProtocolConfig.getInstance().getSSLFactoryProvider());
                                // onSuccess does nothing, because connection states arrive through
                                // coreSdkListener. onFail reports DISCONNECTED with -2 to
                                // dependents and listeners but sets no result or error.
                                XLinkCoreSDK.getInstance().connectCloud(opt, new XLinkCoreSDK.Callback<Integer>() {
                                    @Override
                                    public void onSuccess(Integer connectTaskId) {
                                    }

                                    @Override
                                    public void onFail(XLinkCoreException e) {
                                        notifyConnectionState(CloudConnectionState.DISCONNECTED, STATE_CHANGED_CAUSE_INIT_FAIL);
                                    }
                                });
                            }

                            @Override
                            public void onComplete(Task<UserApi.UserInfoResponse> task, UserApi.UserInfoResponse result) {
                                onTokenValid(task, result);
                            }

                            // The error takes one of three paths: a changed token cancels
                            // silently, a 403 code ends the task as unauthorized, and any other
                            // failure is reported as -2 and set as the task error.
                            @Override
                            public void onError(Task<UserApi.UserInfoResponse> task, Throwable e) {
                                // 检查Token错误
                                String newToken = XLinkUserManager.getInstance().getAccessToken();
                                XLog.d(TAG, "checking token error and new token = " + newToken);

                                // When the token differs from the one read at the start of the
                                // run, the failed check is stale. The task is cancelled with no
                                // state notice.
                                if (!StringUtil.equals(oldToken, newToken)) {
                                    // token已变化，取消连接任务
                                    XLog.d(TAG, "token error but checked token was different with new token, ignore result");
                                    cancel();
                                    return;
                                }

                                XLog.d(TAG, "onError: " + e.toString());
                                if (e instanceof XLinkRestfulError.ErrorWrapper.Error) {
                                    XLinkRestfulError.ErrorWrapper.Error eS = (XLinkRestfulError.ErrorWrapper.Error) e;
                                    // The code is compared by its decimal prefix: 403 and 40301
                                    // both match, while 500 does not.
                                    if (String.valueOf(eS.code).startsWith("403")) {
                                        XLog.e(TAG, "token expired");
                                        notifyConnectionState(CloudConnectionState.DISCONNECTED, STATE_CHANGED_CONNECTION_UNAUTHORIZED);
                                        // A result, unlike setError, stops retrying through
                                        // onRetry.
                                        setResult(STATE_CHANGED_CONNECTION_UNAUTHORIZED);
                                    } else {
                                        notifyConnectionState(CloudConnectionState.DISCONNECTED, STATE_CHANGED_CAUSE_INIT_FAIL);
                                        setError(e);
                                    }
                                } else {
                                    notifyConnectionState(CloudConnectionState.DISCONNECTED, STATE_CHANGED_CAUSE_INIT_FAIL);
                                    setError(e);
                                }

                            }

                            @Override
                            public void onRetry(Task<UserApi.UserInfoResponse> task, UserApi.UserInfoResponse result) {
                            }

                        })
                        .build());
    }

    /**
     * Returns the token captured in the constructor.
     */
    public String getLoginAutorizeToken() {
        return loginAuthorizeToken;
    }

    /**
     * A fixed Integer.MAX_VALUE, the largest int, so any RTT compared against it is less than or
     * equal to it.
     */
    public int getRTT() {
        return Integer.MAX_VALUE;
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    /**
     * For example, a retry count of 0 waits 1000 ms and 3 waits 8000 ms; 5 or more is capped at
     * 2^5 * 1000 = 32000 ms. A cancelled task returns 0 without asking the base class.
     */
    @Override
    protected int onNextRetryInterval(int currentInterval) {
        if (cancelled) return 0;
        int nextInterval = super.onNextRetryInterval(currentInterval);
        // A negative value from the base class is passed through unchanged, and only a
        // non-negative one is replaced by the backoff.
        if (nextInterval >= 0) {
            //expontial back off, nextInterval = 2^currentRetryCount * 1000 milliseconds
            //max waiting time is 32s
            nextInterval = (int) Math.pow(2, Math.min(getCurrentRetryCount(), 5)) * 1000;
        }

        XLog.d(TAG, "cloud connection re-establish after " + nextInterval + " milliseconds");
        return nextInterval;
    }

    /**
     * Any set result, whether cancelled (-1) or unauthorized (-4), ends retrying, and otherwise
     * the base class decides.
     */
    @Override
    public boolean onRetry(Result<Integer> previous) {
        if (previous.result != null) {
            //已有结果，不再重试
            return false;
        }

        return super.onRetry(previous);
    }

    @Override
    public void onStart(Task<Integer> task) {
        // The base class starts first, and then core SDK callbacks begin flowing into
        // coreSdkListener.
        super.onStart(task);
        XLinkCoreSDK.getInstance().addCoreSDKListener(coreSdkListener);
    }

    @Override
    public void onStop(Task<Integer> task, Result<Integer> reason) {
        // Removing the listener stops core callbacks from reaching a stopped task.
        super.onStop(task, reason);
        XLinkCoreSDK.getInstance().removeCoreSDKListener(coreSdkListener);
    }

    /**
     * Removing a listener that is not present does nothing.
     */
    public void removeConnectionStateListener(ConnectionStateListener listener) {
        connectionStateListeners.remove(listener);
    }

    /**
     * Receives converted cloud data points, core event and system notices, and the disconnect
     * notice sent by disconnectConnection.
     */
    public interface ConnectionEventListener {
        public void onDataPointUpdateCloud(XLinkCoreDevice cloudDevice, List<XLinkDataPoint> dataPointList);
        public void onDisconnectConnection(XLinkCloudConnectionTask task);
        public void onEventNotify(XLinkCoreEventNotify eventNotify);
        public void onSysEvent(XLinkCoreSysEvent sysEvent);
    }

    /**
     * Collects connection settings. Its constructor and both timeout setters force the base
     * timeouts to 0.
     */
    public static class Builder extends RetryUntilTimeoutTask.Builder<XLinkCloudConnectionTask, Builder, Integer> {
        private ConnectionEventListener connectionEventListener;
        private String host;
        private int port;
        private int userId;
        private String authCode;
        private ConnectionStateListener connectionStateListener;

        /** 公有云没有超时的说法，要一直重试 */
        public Builder() {
            // These calls go through the overrides below, so 0 reaches the base builder either
            // way.
            setTimeout(0);
            setTotalTimeout(0);
        }

        @Override
        public XLinkCloudConnectionTask build() {
            return new XLinkCloudConnectionTask(this);
        }

        public Builder setAuthCode(String val) {
            authCode = val;
            return this;
        }

        public Builder setConnectionEventListener(ConnectionEventListener connectionEventListener) {
            this.connectionEventListener = connectionEventListener;
            return this;
        }

        public Builder setConnectionStateListener(ConnectionStateListener connectionStateListener) {
            this.connectionStateListener = connectionStateListener;
            return this;
        }

        public Builder setHost(String val) {
            host = val;
            return this;
        }

        public Builder setPort(int val) {
            port = val;
            return this;
        }

        /**
         * The argument is discarded and 0 always goes to the base builder, so callers cannot give
         * this task a timeout.
         */
        @Override
        public Builder setTimeout(int timeout) {
            // 公有云没有超时的说法，要一直重试
            super.setTimeout(0);
            return this;
        }

        /**
         * The argument is discarded here as well, and 0 is always passed on.
         */
        @Override
        public Builder setTotalTimeout(int totalTimeout) {
            // 公有云没有超时的说法，要一直重试
            super.setTotalTimeout(0);
            return this;
        }

        public Builder setUserId(int val) {
            userId = val;
            return this;
        }
    }

    /**
     * The int argument carries the reason given to notifyConnectionState: either a core SDK cause
     * or one of the STATE_CHANGED codes.
     */
    public interface ConnectionStateListener {
        public void onConnecting(XLinkCloudConnectionTask task, int state);

        public void onConnected(XLinkCloudConnectionTask task, int state);

        public void onDisconnected(XLinkCloudConnectionTask task, int state);
    }
}
