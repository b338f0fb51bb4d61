// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.api.app.UserApi;

import retrofit2.Call;

/** Checks the access token by reading the user's info; a refused token comes back as a 403 error. */
public class XLinkCheckAccessTokenTask extends XLinkHttpTask<UserApi.UserInfoResponse> {
    private final int userId;

    private XLinkCheckAccessTokenTask(Builder builder) {
        super(builder);
        userId = builder.userId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    protected Call<UserApi.UserInfoResponse> createCall() {
        return XLinkRestful.getApplicationApi().getUserInfo(userId);
    }

    @Override
    protected void handleResult(UserApi.UserInfoResponse result) {
    }

    public static final class Builder extends XLinkHttpTask.Builder<XLinkCheckAccessTokenTask, Builder, UserApi.UserInfoResponse> {
        private int userId;

        private Builder() {
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        @Override
        public XLinkCheckAccessTokenTask build() {
            return new XLinkCheckAccessTokenTask(this);
        }
    }
}
