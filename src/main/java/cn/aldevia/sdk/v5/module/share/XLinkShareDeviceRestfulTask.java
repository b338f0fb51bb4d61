/*
 * Builds and sends one authorized REST request that shares a device with another user, then logs
 * the response. The nested Builder collects the share settings, and build() checks them before the
 * constructor copies them into the task. createCall() turns those fields into a
 * DeviceApi.ShareDeviceRequest and sends it through the application API. Retries are left to the
 * superclass unless the error is an XLinkRestfulError.ErrorWrapper.Error.
 */
package cn.aldevia.sdk.v5.module.share;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.XLinkRestfulError;
import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.http.XLinkAuthorizedHttpTask;

import retrofit2.Call;

/**
 * 分享设备 Task
 */
class XLinkShareDeviceRestfulTask extends XLinkAuthorizedHttpTask<DeviceApi.ShareDeviceResponse> {

    private String openId;
    private XLinkRestfulEnum.UserSource openIdSource;
    private XLinkRestfulEnum.ShareMode mode;
    private XLinkRestfulEnum.DeviceAuthority authority;
    /**
     * Comes from the builder's expired field, so it is 7200 unless setExpired was called.
     */
    private int expire;
    private int userId;
    /**
     * createCall() calls getDeviceId() on this, so a task built without setXDevice throws
     * NullPointerException when its call is created.
     */
    private XDevice device;
    private String account;
    private String extendString;

    protected XLinkShareDeviceRestfulTask(Builder builder) {
        super(builder);
        this.mode = builder.mode;
        this.userId = builder.userId;
        this.openId = builder.openId;
        this.openIdSource = builder.openIdSource;
        this.authority = builder.authority;
        this.device = builder.device;
        this.expire = builder.expired;
        this.account = builder.account;
        this.extendString = builder.extendString;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    protected Call<DeviceApi.ShareDeviceResponse> createCall() {
        DeviceApi.ShareDeviceRequest request = new DeviceApi.ShareDeviceRequest();
        request.authority = authority;
        request.mode = mode;
        request.userId = userId;
        request.expire = expire;
        request.deviceId = device.getDeviceId();
        request.user = account;
        request.extend = extendString;
        request.openId = this.openId;
        request.openIdSource = this.openIdSource;
        XLog.d("XLinkShareDeviceRestful", "share device:" + request.toString());
        return XLinkRestful.getApplicationApi().shareDevice(request);
    }

    @Override
    protected void handleResult(DeviceApi.ShareDeviceResponse result) {
        // Only logs the response; it sets no task state.
        XLog.d("XLinkShareDeviceRestful", "onGetApiResult: " + result);
    }

    @Override
    public boolean onRetry(Task.Result<DeviceApi.ShareDeviceResponse> result) {
        // An ErrorWrapper.Error result ends retrying, while any other error, or none, is handed to
        // the superclass.
        if(result.error != null && result.error instanceof XLinkRestfulError.ErrorWrapper.Error) {
            return false;
        }
        return super.onRetry(result);
    }

    public static final class Builder extends XLinkAuthorizedHttpTask.Builder<XLinkShareDeviceRestfulTask, Builder, DeviceApi.ShareDeviceResponse> {
        private String openId;
        private XLinkRestfulEnum.UserSource openIdSource;
        private XLinkRestfulEnum.ShareMode mode;
        private XLinkRestfulEnum.DeviceAuthority authority;
        /**
         * The default lifetime when setExpired is not called; the share request sends it as its
         * expire field.
         */
        private int expired = 7200;
        private int userId;
        private XDevice device;
        private String account;
        private String extendString;

        private Builder() {
        }

        @Override
        public XLinkShareDeviceRestfulTask build() {
            // This runs at build time, so any timeout set earlier on this builder is replaced with
            // 0.
            setTimeout(0);
            // Setting openId to a value that StringUtil.isNotEmpty accepts, without
            // setOpenIdSource, makes build() throw. When openId is not accepted, openIdSource is
            // not checked.
            if (StringUtil.isNotEmpty(openId) &&
                    openIdSource == null) {
                throw new IllegalArgumentException("please setOpenIdSource");
            }
            return new XLinkShareDeviceRestfulTask(this);
        }

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder setAuthority(XLinkRestfulEnum.DeviceAuthority authority) {
            this.authority = authority;
            return this;
        }

        public Builder setExpired(int expired) {
            this.expired = expired;
            return this;
        }

        public Builder setExtendString(String extendString) {
            this.extendString = extendString;
            return this;
        }

        public Builder setMode(XLinkRestfulEnum.ShareMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder setOpenIdSource(XLinkRestfulEnum.UserSource openIdSource) {
            this.openIdSource = openIdSource;
            return this;
        }

        /**
         * The value becomes the request's userId; if this is never called, 0 is sent.
         */
        public Builder setUid(int userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Required in practice, because createCall() reads the device id from this object.
         */
        public Builder setXDevice(XDevice device) {
            this.device = device;
            return this;
        }
    }
}
