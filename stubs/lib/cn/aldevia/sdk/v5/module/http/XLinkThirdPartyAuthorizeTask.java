// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.api.app.ThirdPartyAuthApi;
import cn.aldevia.sdk.v5.manager.XLinkUser;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/** Signs in to the cloud with a third-party account (open id + its token); the user's tokens are kept. */
public class XLinkThirdPartyAuthorizeTask extends XLinkHttpTask<ThirdPartyAuthApi.AuthResponse> {
    private final Map<String, Object> body = new HashMap<>();

    private XLinkThirdPartyAuthorizeTask(Builder builder) {
        super(builder);
        body.put("corp_id", builder.corpId);
        body.put("open_id", builder.openId);
        body.put("access_token", builder.accessToken);
        body.put("name", builder.name);
        body.put("source", builder.source);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    protected Call<ThirdPartyAuthApi.AuthResponse> createCall() {
        return XLinkRestful.getApplicationApi().authorizeThirdParty(body);
    }

    @Override
    protected void handleResult(ThirdPartyAuthApi.AuthResponse r) {
        if (r == null) return;
        XLinkUserManager users = XLinkUserManager.getInstance();
        if (users.getUser() == null) users.setUser(new XLinkUser());
        users.setUid(r.userId);
        users.setAccessToken(r.accessToken);
        users.setRefreshToken(r.refreshToken);
        users.setCloudAuthString(r.authorize);
        users.setExpiredTime(r.expireIn);
        XLinkSDK.reconnectCloud();
    }

    public static final class Builder extends XLinkHttpTask.Builder<XLinkThirdPartyAuthorizeTask, Builder, ThirdPartyAuthApi.AuthResponse> {
        private String corpId;
        private String openId;
        private String accessToken;
        private String name;
        private XLinkRestfulEnum.UserSource source;

        private Builder() {
        }

        public Builder setCorpId(String corpId) {
            this.corpId = corpId;
            return this;
        }

        public Builder setOpenId(String openId, String accessToken) {
            this.openId = openId;
            this.accessToken = accessToken;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setSource(XLinkRestfulEnum.UserSource source) {
            this.source = source;
            return this;
        }

        @Override
        public XLinkThirdPartyAuthorizeTask build() {
            return new XLinkThirdPartyAuthorizeTask(this);
        }
    }
}
