// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.TaskExecutor;
import cn.aldevia.sdk.task.exception.TimeoutException;
import cn.aldevia.sdk.v5.listener.XLinkScanDeviceListener;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Looks for devices of the given products on the phone's network, one round per retry interval,
 * until the total timeout; each device found is reported once. The caller stops the scan once it
 * has what it looks for; when the time is up first, the task ends in its timeout error.
 */
public class XLinkScanDeviceTask extends RetryUntilTimeoutTask<Void> {
    private final List<String> productIds;
    private final XLinkScanDeviceListener scanListener;
    private final Set<String> found = new HashSet<>();

    private XLinkScanDeviceTask(Builder builder) {
        super(builder);
        productIds = builder.productIds;
        scanListener = builder.scanListener;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void execute() {
        XLinkCoreSDK.getInstance().scanDevices(productIds, new XLinkCoreSDK.Callback<List<XDevice>>() {
            @Override
            public void onSuccess(List<XDevice> devices) {
                for (XDevice d : devices) {
                    if (d.getMacAddress() != null && found.add(d.getMacAddress().toUpperCase()) && scanListener != null) {
                        TaskExecutor.runOnMain(() -> scanListener.onScanResult(d));
                    }
                }
                setError(new ScanRoundDone());
            }

            @Override
            public void onFail(XLinkCoreException e) {
                setError(e);
            }
        });
    }

    /** Rounds go on until the time is up; then the task fails with its timeout (or the last round's error). */
    @Override
    public boolean onRetry(Result<Void> result) {
        if (super.onRetry(result)) return true;
        if (result.error instanceof ScanRoundDone) result.error = new TimeoutException(getTaskName() + " timeout");
        return false;
    }

    private static class ScanRoundDone extends Exception {
    }

    public static class Builder extends RetryUntilTimeoutTask.Builder<XLinkScanDeviceTask, Builder, Void> {
        private List<String> productIds;
        private XLinkScanDeviceListener scanListener;

        private Builder() {
        }

        public Builder setProductIds(List<String> productIds) {
            this.productIds = productIds;
            return this;
        }

        public Builder setScanDeviceListener(XLinkScanDeviceListener listener) {
            scanListener = listener;
            setListener(listener);
            return this;
        }

        @Override
        public XLinkScanDeviceTask build() {
            return new XLinkScanDeviceTask(this);
        }
    }
}
