// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.function.BiConsumer;

/** Connects a device (cloud session, plus local link if the policy allows) and ends once it is CONNECTED. */
public class XLinkConnectDeviceTask extends Task<XDevice> {
    private final XDevice device;
    private final BiConsumer<XDevice, XDevice.State> watcher = (d, state) -> {
        if (d.equals(getDevice()) && state == XDevice.State.CONNECTED) setResult(d);
    };

    private XLinkConnectDeviceTask(Builder builder) {
        super(builder);
        device = builder.device;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private XDevice getDevice() {
        return device;
    }

    @Override
    public void execute() {
        if (device == null) {
            setError(new NullPointerException("XDevice is null"));
            return;
        }
        XDevice held = XLinkDeviceManager.getInstance().addDevice(device);
        if (held.getConnectionState() == XDevice.State.CONNECTED) {
            setResult(held);
            return;
        }
        XLinkDeviceManager.getInstance().connectDevice(held);
    }

    @Override
    public void onStart(Task<XDevice> task) {
        XLinkDeviceManager.getInstance().addStateWatcher(watcher);
    }

    @Override
    public void onStop(Task<XDevice> task, Result<XDevice> result) {
        XLinkDeviceManager.getInstance().removeStateWatcher(watcher);
    }

    public static class Builder extends Task.Builder<XLinkConnectDeviceTask, Builder, XDevice> {
        private XDevice device;

        private Builder() {
            setTimeout(20 * 1000);
        }

        public Builder setXDevice(XDevice device) {
            this.device = device;
            return this;
        }

        @Override
        public XLinkConnectDeviceTask build() {
            return new XLinkConnectDeviceTask(this);
        }
    }
}
