// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.sdk.task.exception.InterruptTaskException;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.Collections;

import retrofit2.Call;

/** Unsubscribes the user from a device, then drops the device and its connections. */
public class XLinkRemoveDeviceTask extends XLinkAuthorizedHttpTask<String> {
    private final XDevice device;

    private XLinkRemoveDeviceTask(Builder builder) {
        super(builder);
        device = builder.device;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    protected Call<String> createCall() {
        if (device == null) {
            setError(new InterruptTaskException("xDevice is null"));
            return null;
        }
        return XLinkRestful.getApplicationApi().unsubscribeDevice(XLinkUserManager.getInstance().getUid(),
                Collections.<String, Object>singletonMap("device_id", device.getDeviceId()));
    }

    @Override
    protected void handleResult(String result) {
        XLinkDeviceManager.getInstance().removeDevice(device);
    }

    public static final class Builder extends XLinkAuthorizedHttpTask.Builder<XLinkRemoveDeviceTask, Builder, String> {
        private XDevice device;

        private Builder() {
        }

        public Builder setXDevice(XDevice device) {
            this.device = device;
            return this;
        }

        @Override
        public XLinkRemoveDeviceTask build() {
            return new XLinkRemoveDeviceTask(this);
        }
    }
}
