// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.module.datapoint;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.XLinkRestfulError;
import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.XLinkDataPoint;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Writes data points of a device through the cloud; the device is the result. */
public class XLinkSetDataPointTask extends Task<XDevice> {
    private final XDevice device;
    private final List<XLinkDataPoint> dataPoints;
    private Call<String> call;

    private XLinkSetDataPointTask(Builder builder) {
        super(builder);
        device = builder.device;
        dataPoints = builder.dataPoints;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void execute() {
        if (device == null || dataPoints == null) {
            setError(new NullPointerException("device or data points missing"));
            return;
        }
        DeviceApi.DeviceDataPointRequest body = new DeviceApi.DeviceDataPointRequest();
        body.command = new ArrayList<>();
        for (XLinkDataPoint dp : dataPoints) {
            DeviceApi.DeviceDataPointRequest.Command c = new DeviceApi.DeviceDataPointRequest.Command();
            c.index = dp.getIndex();
            c.value = XLinkRestful.encodeValue(dp);
            body.command.add(c);
        }
        call = XLinkRestful.getApplicationApi().setDeviceDataPoint(device.getDeviceId(), body);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> c, Response<String> response) {
                if (response.isSuccessful()) {
                    XLinkCoreSDK.getInstance().onDataPointsSet(device, dataPoints);
                    setResult(device);
                } else {
                    setError(XLinkRestfulError.parseError(response));
                }
            }

            @Override
            public void onFailure(Call<String> c, Throwable t) {
                if (!c.isCanceled()) setError(t);
            }
        });
    }

    @Override
    public void onStop(Task<XDevice> task, Result<XDevice> result) {
        if (call != null) call.cancel();
    }

    public static final class Builder extends Task.Builder<XLinkSetDataPointTask, Builder, XDevice> {
        private XDevice device;
        private List<XLinkDataPoint> dataPoints;

        private Builder() {
            setTimeout(10 * 1000);
        }

        public Builder setXDevice(XDevice device) {
            this.device = device;
            return this;
        }

        public Builder setDataPoints(List<XLinkDataPoint> dataPoints) {
            this.dataPoints = dataPoints;
            return this;
        }

        @Override
        public XLinkSetDataPointTask build() {
            return new XLinkSetDataPointTask(this);
        }
    }
}
