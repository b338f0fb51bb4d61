// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.sdk.common.http.HttpRunnable;

import okhttp3.Request;

/** HTTP calls of the SDK outside the retrofit API. */
public class XLinkHttpProxy {
    private static final XLinkHttpProxy sInstance = new XLinkHttpProxy();

    public static XLinkHttpProxy getInstance() {
        return sInstance;
    }

    /** DELETE {api}/v2/user/{uid}/subscribe/{deviceId}/pairing: drops the user's pairing record of a device. */
    public HttpRunnable<String> deleteDeviceSubscribedInfo(int uid, int deviceId) {
        String url = XLinkRestful.getApiUrl().replaceAll("/+$", "") + "/v2/user/" + uid + "/subscribe/" + deviceId + "/pairing";
        return new HttpRunnable<>(XLinkRestful.getHttpClient(), new Request.Builder().url(url).delete().build());
    }
}
