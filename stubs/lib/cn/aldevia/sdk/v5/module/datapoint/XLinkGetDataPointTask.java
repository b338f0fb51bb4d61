// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.module.datapoint;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.sdk.core.model.XLinkDataPoint;
import cn.aldevia.sdk.task.exception.InterruptTaskException;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.http.XLinkAuthorizedHttpTask;

import java.util.List;

import retrofit2.Call;

/** Reads all data points of a device from the cloud. */
public class XLinkGetDataPointTask extends XLinkAuthorizedHttpTask<List<XLinkDataPoint>> {
    private final XDevice device;

    private XLinkGetDataPointTask(Builder builder) {
        super(builder);
        device = builder.device;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    protected Call<List<XLinkDataPoint>> createCall() {
        if (device == null) {
            setError(new InterruptTaskException("xDevice is null"));
            return null;
        }
        return XLinkRestful.getApplicationApi().getDeviceDataPoints(device.getDeviceId());
    }

    @Override
    protected void handleResult(List<XLinkDataPoint> result) {
    }

    public static final class Builder extends XLinkAuthorizedHttpTask.Builder<XLinkGetDataPointTask, Builder, List<XLinkDataPoint>> {
        private XDevice device;

        private Builder() {
        }

        public Builder setXDevice(XDevice device) {
            this.device = device;
            return this;
        }

        @Override
        public XLinkGetDataPointTask build() {
            return new XLinkGetDataPointTask(this);
        }
    }
}
