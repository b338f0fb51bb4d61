/*
 * Fetches the data point list of a product through the authorized HTTP task chain. createCall
 * builds the request from the product id, and handleResult only logs how many entries came back
 * before the base class sets the list as the result. A missing product id becomes an
 * InterruptTaskException, which onRetry refuses to retry.
 */
package cn.aldevia.sdk.v5.module.datapoint;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.exception.InterruptTaskException;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.http.XLinkAuthorizedHttpTask;

import java.util.List;

import retrofit2.Call;

public class XLinkGetDataPointMetaInfoTask extends XLinkAuthorizedHttpTask<List<DeviceApi.DataPointsResponse>> {

    private String productId;

    protected XLinkGetDataPointMetaInfoTask(Builder builder) {
        super(builder);
        productId = builder.productId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    @Override
    protected Call<List<DeviceApi.DataPointsResponse>> createCall() {
        // Returning null makes XLinkHttpTask.execute enqueue nothing, so the error set here is the
        // only outcome of this attempt.
        if (productId == null) {
            setError(new InterruptTaskException("productId is null"));
            return null;
        }
        return XLinkRestful.getApplicationApi().getDataPointList(productId);
    }

    @Override
    protected void handleResult(List<DeviceApi.DataPointsResponse> result) {
        XLog.d("XLinkListDataPointTask", "getDataPointList success result = [" + result.size() + "]");
    }

    @Override
    public boolean onRetry(Task.Result<List<DeviceApi.DataPointsResponse>> stop) {
        // An interrupt ends the task here, before the authorized and HTTP retry rules are
        // consulted.
        if (stop.error != null && stop.error instanceof InterruptTaskException) {
            return false;
        }

        return super.onRetry(stop);
    }

    public static final class Builder extends XLinkAuthorizedHttpTask.Builder<XLinkGetDataPointMetaInfoTask, Builder, List<DeviceApi.DataPointsResponse>> {


        private String productId;

        private Builder() {
        }

        public Builder setProductId(String val) {
            productId = val;
            return this;
        }

        public Builder setXDevice(XDevice device) {
            // Only the product id is copied from the device; the device itself is not kept, and a
            // null device fails here rather than in createCall.
            return setProductId(device.getProductId());
        }

        @Override
        public XLinkGetDataPointMetaInfoTask build() {
            return new XLinkGetDataPointMetaInfoTask(this);
        }
    }
}
