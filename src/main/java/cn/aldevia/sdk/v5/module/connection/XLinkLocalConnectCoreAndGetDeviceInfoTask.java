/*
 * Waits until the core SDK reports a local connection to one device, then merges the core device
 * details into that XDevice and returns it as the task result. onStart registers the shared
 * listener and schedules advertising, and onStop removes the listener and unschedules advertising.
 * Each execute checks the devices that are already connected and, if the device is among them,
 * feeds it through the same listener path. Otherwise it waits for a CONNECTED callback. A result
 * stops retrying.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreLocalConnectionState;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 需要连接Core，并且获取设备详细信息的task
 * 通过XLinkCoreSDK.addCoreSDKListener监听 XLinkCoreSDK.SimpleListener.onDeviceConnectionStateChanged 来获知连接状态
 */
public class XLinkLocalConnectCoreAndGetDeviceInfoTask extends RetryUntilTimeoutTask<XDevice> {

    /**
     * Per-attempt timeout handed to setTimeout by the builder, next to the five-times-larger total
     * timeout used by setTotalTimeout.
     */
    public static final int DEFAULT_LOCAL_CREATE_MQTT_CONNECTION_TIMEOUT = 1000;
    // 等待建立本地连接的超时时间
    public static final int DEFAULT_LOCAL_CREATE_MQTT_CONNECTION_TOTAL_TIMEOUT = 1000 * 5;

    private XDevice device;
    private ExecutorService executorService;

    /**
     * Called both by the core SDK and directly from execute. Only a CONNECTED state for a core
     * device equal to this task's device produces a result, and other devices or states are
     * ignored.
     */
    private XLinkCoreSDK.SimpleListener coreListener = new XLinkCoreSDK.SimpleListener() {
        @Override
        public void onDeviceConnectionStateChanged(XLinkCoreLocalConnectionState state, XLinkCoreDevice coreDevice) {
            if(state == XLinkCoreLocalConnectionState.CONNECTED && device.equals(coreDevice)) {
                device.mergeWithCoreDevice(coreDevice);
                setResult(device);
            }
        }
    };
    /**
     * Makes execute schedule advertising at most once until onStop resets it. onStart has already
     * scheduled advertising once by then.
     */
    private boolean advertising = false;

    public XLinkLocalConnectCoreAndGetDeviceInfoTask(Builder builder) {
        super(builder);
        device = builder.device;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return "ConnectMqttAndGetDeviceInfo";
    }

    @Override
    public void execute() {
        boolean sessionConnected = false;
        // A device that is already connected raises no new state callback, so the listener is
        // invoked by hand with CONNECTED so that merging and setResult happen the same way.
        for(XLinkCoreDevice coreDevice : XLinkCoreSDK.getInstance().getConnectedDevices()) {
            if(coreDevice.equals(device)) {
                coreListener.onDeviceConnectionStateChanged(XLinkCoreLocalConnectionState.CONNECTED, coreDevice);
                sessionConnected = true;
                break;
            }
        }
        if(!sessionConnected && !advertising) {
            advertising = true;
            XLinkCoreSDK.getInstance().scheduleAdvertise();
        }
    }

    @Override
    public boolean onRetry(Result<XDevice> stop) {
        // Once a result exists there is nothing left to retry, so the base timeout logic is only
        // consulted while no device has been returned.
        return stop.result != null ? false : super.onRetry(stop);
    }

    @Override
    public void onStart(Task<XDevice> task) {
        super.onStart(task);
        // The listener is registered before advertising is scheduled so that a connection raised
        // by that advertising is not missed.
        XLinkCoreSDK.getInstance().addCoreSDKListener(coreListener);
        XLinkCoreSDK.getInstance().scheduleAdvertise();
        executorService = Executors.newCachedThreadPool();
    }

    @Override
    public void onStop(Task<XDevice> task, Result<XDevice> result) {
        super.onStop(task, result);
        XLinkCoreSDK.getInstance().removeCoreSDKListener(coreListener);
        XLinkCoreSDK.getInstance().unscheduledAdvertise();
        // Cleared so that a later run of this task can schedule advertising again from execute.
        advertising = false;
        if(executorService != null) {
            executorService.shutdownNow();
        }
    }

    public static class Builder extends RetryUntilTimeoutTask.Builder<XLinkLocalConnectCoreAndGetDeviceInfoTask, Builder, XDevice> {
        private XDevice device;
        private Builder() {
            // Defaults applied first, so a caller's later setTimeout or setTotalTimeout calls
            // override them.
            this.setTimeout(DEFAULT_LOCAL_CREATE_MQTT_CONNECTION_TIMEOUT);
            this.setTotalTimeout(DEFAULT_LOCAL_CREATE_MQTT_CONNECTION_TOTAL_TIMEOUT);
        }

        @Override
        public XLinkLocalConnectCoreAndGetDeviceInfoTask build() {
            return new XLinkLocalConnectCoreAndGetDeviceInfoTask(this);
        }

        public Builder setXDevice(XDevice device) {
            this.device = device;
            return this;
        }
    }
}
