/*
 * Fetches a device ticket as raw bytes over the local link or the cloud, picked by the SDK's send
 * data policy. execute rejects a null device, and dispatchByPolicy then calls tryConnectionByRtt,
 * tryLocal or tryCloud. Each try method checks the device's connection state before calling the
 * core SDK. When its flag allows, it falls back once to the other path with fallback turned off,
 * so at most two core requests are made. A successful callback sets the result, and the last
 * failure sets the error.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.main.ProtocolException;
import cn.aldevia.sdk.v5.module.main.XLinkErrorCode;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

/**
 * 获取Ticket的任务，根据设备连接和RTT情况自动选择发送途径
 *
 */
public class XLinkGetTicketTask extends Task<byte[]> {
    /**
     * Checked for null in execute before any dispatch.
     */
    private XDevice device;

    public XLinkGetTicketTask(Builder builder) {
        super(builder);
        device = builder.device;
    }

    /**
     * 根据策略发送数据
     */
    private void dispatchByPolicy() {
        // Only AUTO compares RTTs. The FIRST policies allow one fallback, and the ONLY policies
        // allow none.
        switch (XLinkSDK.getConfig().getSendDataPolicy()) {
            case AUTO:
                tryConnectionByRtt(true);
                break;
            case LOCAL_FIRST:
                tryLocal(true);
                break;
            case LOCAL_ONLY:
                tryLocal(false);
                break;
            case CLOUD_FIRST:
                tryCloud(true);
                break;
            case CLOUD_ONLY:
                tryCloud(false);
                break;
        }
    }

    /**
     * rtt 短时间内平均轮转时间
     *
     * @param tryConnectionIfFail 本地或公有云获取失败时是否尝试另外一个方式获取
     */
    private void tryConnectionByRtt(boolean tryConnectionIfFail) {
        // 首先检查本地连接
        if (device.getLocalConnectionState() != XDevice.State.CONNECTED) {
            // When the local link is down, the cloud is used with no fallback, and its own state
            // check reports an error if it is down too.
            tryCloud(false);
            return;
        }

        // 检查公有云连接
        if (device.getCloudConnectionState() != XDevice.State.CONNECTED) {
            // The local path is used without fallback when only the local link is up.
            tryLocal(false);
            return;
        }

        // 这里，本地和云都是连接状态，那么就需要比较哪个RTT比较小，优先用RTT小的发
        int cloudRtt = Integer.MAX_VALUE;
        // Both start at Integer.MAX_VALUE, so a missing connection task counts as the slowest.
        int localRtt = Integer.MAX_VALUE;

        XLinkCloudConnectionTask cloudConnectionTask = XLinkDeviceManager.getInstance().getCloudConnectionTask();
        if (cloudConnectionTask != null) {
            cloudRtt = cloudConnectionTask.getRTT();
        }

        XLinkLocalConnectionTask localConnectionTask = XLinkDeviceManager.getInstance().getLocalConnectionTask(device);
        if (localConnectionTask != null) {
            localRtt = localConnectionTask.getRTT();
        }

        XLog.d("XLinkGetTicketTask", "localRTT:" + localRtt + " cloudRTT:" + cloudRtt);

        // Ties go to local. Since XLinkCloudConnectionTask reports Integer.MAX_VALUE, local is
        // picked whenever both links are connected.
        if (localRtt <= cloudRtt)
            tryLocal(tryConnectionIfFail);
        else
            tryCloud(tryConnectionIfFail);
    }

    /**
     * tryCloudIfFail allows a single switch to the cloud path, either on a down link or on a
     * failed request.
     */
    private void tryLocal(final boolean tryCloudIfFail) {
        if (device.getLocalConnectionState() != XDevice.State.CONNECTED) {
            if (tryCloudIfFail)
                tryCloud(false);
            else
                setError(new ProtocolException("device not connect to local network", XLinkErrorCode.ERROR_DEVICE_NOT_CONNECTED_LOCAL));
            return;
        }

        // 使任务唤醒
        XLinkLocalConnectionTask localConnectionTask = XLinkDeviceManager.getInstance().getLocalConnectionTask(device);
        // When no local connection task exists, the wake-up is skipped but the request is still
        // sent.
        if (localConnectionTask != null) {
            localConnectionTask.cancelRetryWaiting();
        }
        XLog.d("XLinkGetTicketTask", "get ticket local, tryCloudIfFail:" + tryCloudIfFail);
        XLinkCoreSDK.getInstance().getTicketLocal(device, new XLinkCoreSDK.Callback<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                setResult(data);
            }

            @Override
            public void onFail(XLinkCoreException e) {
                XLog.d("XLinkGetTicketTask", "get ticket local fail:[" + e + "]");
                // Falling back with false means the cloud path cannot bounce back to local.
                if (tryCloudIfFail)
                    tryCloud(false);
                else {
                    // The core exception is mapped to an SDK error through XLinkErrorCode.
                    setError(XLinkErrorCode.fromCoreException(e));
                }
            }
        });
    }

    /**
     * Mirrors tryLocal: tryLocalIfFail allows one switch to the local path, and no connection task
     * is woken first.
     */
    private void tryCloud(final boolean tryLocalIfFail) {
        if (device.getCloudConnectionState() != XDevice.State.CONNECTED) {
            if (tryLocalIfFail)
                tryLocal(false);
            else
                setError(new ProtocolException("device not connect to cloud network", XLinkErrorCode.ERROR_DEVICE_NOT_CONNECTED_CLOUD));
            return;
        }

        XLog.d("XLinkGetTicketTask", "get ticket cloud, tryLocalIfFail:" + tryLocalIfFail);
        XLinkCoreSDK.getInstance().getTicketCloud(device, new XLinkCoreSDK.Callback<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                setResult(data);
            }

            @Override
            public void onFail(XLinkCoreException e) {
                XLog.d("XLinkGetTicketTask", "get ticket cloud fail:[" + e + "]");
                // Passing false here ends the chain after this second attempt.
                if (tryLocalIfFail)
                    tryLocal(false);
                else
                    setError(XLinkErrorCode.fromCoreException(e));
            }
        });
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Adds nothing to the base cancel.
     */
    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void execute() {

        // A null device becomes a NullPointerException set as the task error, and neither link is
        // tried.
        if (device == null) {
            setError(new NullPointerException("XDevice is null"));
            return;
        }

        dispatchByPolicy();
    }

    @Override
    public String getTaskName() {
        return "XLinkGetTicketTask";
    }

    public static final class Builder extends Task.Builder<XLinkGetTicketTask, Builder, byte[]> {
        private XDevice device;

        /**
         * The constructor is private, so builders come from newBuilder, and each starts with its
         * timeout set to 0.
         */
        private Builder() {
            setTimeout(0);
        }

        @Override
        public XLinkGetTicketTask build() {
            return new XLinkGetTicketTask(this);
        }

        public Builder setXDevice(XDevice device) {
            this.device = device;
            return this;
        }
    }
}
