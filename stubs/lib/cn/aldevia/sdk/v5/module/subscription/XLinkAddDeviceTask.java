// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.module.subscription;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.XLinkRestfulError;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Subscribes the user to a device found on the network; the cloud's device (with its id) is the result. */
public class XLinkAddDeviceTask extends RetryUntilTimeoutTask<XDevice> {
    private final XDevice device;
    private Call<XDevice> call;

    private XLinkAddDeviceTask(Builder builder) {
        super(builder);
        device = builder.device;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void execute() {
        if (device == null) {
            setError(new NullPointerException("XDevice is null"));
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("product_id", device.getProductId());
        body.put("mac", device.getMacAddress());
        call = XLinkRestful.getApplicationApi().subscribeDevice(XLinkUserManager.getInstance().getUid(), body);
        call.enqueue(new Callback<XDevice>() {
            @Override
            public void onResponse(Call<XDevice> c, Response<XDevice> response) {
                if (response.isSuccessful() && response.body() != null) {
                    XDevice held = XLinkDeviceManager.getInstance().addDevice(response.body());
                    XLinkDeviceManager.getInstance().connectDevice(held);
                    setResult(held);
                } else {
                    setError(XLinkRestfulError.parseError(response));
                }
            }

            @Override
            public void onFailure(Call<XDevice> c, Throwable t) {
                if (!c.isCanceled()) setError(t);
            }
        });
    }

    /** A refusal of the cloud is final; network failures are retried until the total timeout. */
    @Override
    public boolean onRetry(Result<XDevice> result) {
        return !(result.error instanceof XLinkRestfulError.ErrorWrapper.Error) && super.onRetry(result);
    }

    @Override
    public void onStop(Task<XDevice> task, Result<XDevice> result) {
        if (call != null) call.cancel();
    }

    public static final class Builder extends RetryUntilTimeoutTask.Builder<XLinkAddDeviceTask, Builder, XDevice> {
        private XDevice device;

        private Builder() {
        }

        public Builder setXDevice(XDevice device) {
            this.device = device;
            return this;
        }

        @Override
        public XLinkAddDeviceTask build() {
            return new XLinkAddDeviceTask(this);
        }
    }
}
