// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.restful;

import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.restful.api.app.ThirdPartyAuthApi;
import cn.aldevia.restful.api.app.UserApi;
import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The cloud's REST API. The base URL is the API server given to XLinkConfig, unless the System
 * property xlink.api.url (read into API_URL) names another. Calls carry the user's access token
 * in the Access-Token and Authorization headers.
 */
public class XLinkRestful {
    public static String API_URL = System.getProperty("xlink.api.url");
    private static ApplicationApi sApi;
    private static String sUrl;
    private static OkHttpClient sClient;

    private static final JsonDeserializer<XLinkDataPoint> DATA_POINT = (json, t, ctx) -> {
        JsonObject o = json.getAsJsonObject();
        DataPointValueType type = DataPointValueType.valueOf(o.get("type").getAsString());
        DeviceApi.DataPointsResponse dp = new DeviceApi.DataPointsResponse(o.get("index").getAsInt(), type);
        if (o.has("name") && !o.get("name").isJsonNull()) dp.setName(o.get("name").getAsString());
        if (o.has("value") && !o.get("value").isJsonNull()) dp.setValue(decodeValue(type, o.get("value").getAsString()));
        return dp;
    };
    public static final Gson GSON = new GsonBuilder().registerTypeAdapter(XLinkDataPoint.class, DATA_POINT)
            .registerTypeAdapter(DeviceApi.DataPointsResponse.class, DATA_POINT).create();

    /** Text bodies (String) go out and come back as they are. */
    private static final Converter.Factory TEXT = new Converter.Factory() {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return type == String.class ? (Converter<ResponseBody, String>) ResponseBody::string : null;
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] p, Annotation[] m, Retrofit retrofit) {
            return type == String.class ? (Converter<String, RequestBody>) s -> RequestBody.create(MediaType.parse("application/json"), s) : null;
        }
    };

    public static synchronized ApplicationApi getApplicationApi() {
        String url = getApiUrl();
        if (sApi == null || !url.equals(sUrl)) {
            sUrl = url;
            sApi = new Retrofit.Builder().baseUrl(url.endsWith("/") ? url : url + "/").client(getHttpClient())
                    .addConverterFactory(TEXT).addConverterFactory(GsonConverterFactory.create(GSON))
                    .build().create(ApplicationApi.class);
        }
        return sApi;
    }

    public static String getApiUrl() {
        if (API_URL != null) return API_URL;
        if (XLinkSDK.getConfig() == null) throw new IllegalStateException("XLinkSDK is not initialized");
        return XLinkSDK.getConfig().getApiUrl();
    }

    public static synchronized OkHttpClient getHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                String token = XLinkUserManager.getInstance().getAccessToken();
                Request.Builder b = chain.request().newBuilder();
                if (StringUtil.isNotEmpty(token)) b.header("Access-Token", token).header("Authorization", token);
                return chain.proceed(b.build());
            }).build();
        }
        return sClient;
    }

    /** A value as the cloud keeps it: hex for byte arrays, decimal or text otherwise. */
    public static String encodeValue(XLinkCoreDataPoint dp) {
        Object v = dp.getValue();
        if (v == null) return "";
        return v instanceof byte[] ? ByteUtil.bytesToHex((byte[]) v) : String.valueOf(v);
    }

    public static Object decodeValue(DataPointValueType type, String s) {
        switch (type) {
            case BOOL:
                return Boolean.parseBoolean(s);
            case BYTE:
                return (byte) Integer.parseInt(s);
            case SHORT:
            case USHORT:
                return (short) Integer.parseInt(s);
            case INT:
            case UINT:
                return (int) Long.parseLong(s);
            case LONG:
            case ULONG:
                return new java.math.BigInteger(s).longValue();
            case FLOAT:
                return Float.parseFloat(s);
            case DOUBLE:
                return Double.parseDouble(s);
            case BYTE_ARRAY:
                return ByteUtil.hexToBytes(s);
            default:
                return s;
        }
    }

    /** All calls. */
    public interface ApplicationApi {
        @POST("v2/user_auth_third")
        Call<ThirdPartyAuthApi.AuthResponse> authorizeThirdParty(@Body Map<String, Object> body);

        @GET("v2/user/{user_id}")
        Call<UserApi.UserInfoResponse> getUserInfo(@Path("user_id") int userId);

        @GET("v2/user/{user_id}/property")
        Call<String> getUserProperty(@Path("user_id") int userId);

        @POST("v2/user/{user_id}/property")
        Call<String> setUserProperty(@Path("user_id") int userId, @Body String json);

        @GET("v2/user/{user_id}/subscribe/devices")
        Call<List<XDevice>> getSubscribedDevices(@Path("user_id") int userId);

        @POST("v2/user/{user_id}/subscribe")
        Call<XDevice> subscribeDevice(@Path("user_id") int userId, @Body Map<String, Object> body);

        @POST("v2/user/{user_id}/unsubscribe")
        Call<String> unsubscribeDevice(@Path("user_id") int userId, @Body Map<String, Object> body);

        @GET("v2/user/{user_id}/subscribe_users")
        Call<DeviceApi.DeviceSubscribeUsersResponse> getDeviceSubscribeUserList(@Path("user_id") int userId, @Query("device_id") int deviceId);

        @GET("v2/device/scan")
        Call<List<XDevice>> scanDevices(@Query("product_id") List<String> productIds);

        @GET("v2/device/{device_id}/datapoints")
        Call<List<XLinkDataPoint>> getDeviceDataPoints(@Path("device_id") int deviceId);

        @POST("v2/device/{device_id}/datapoint")
        Call<String> setDeviceDataPoint(@Path("device_id") int deviceId, @Body DeviceApi.DeviceDataPointRequest body);

        @GET("v2/product/{product_id}/datapoints")
        Call<List<DeviceApi.DataPointsResponse>> getDataPointList(@Path("product_id") String productId);

        @PUT("v2/product/{product_id}/device/{device_id}")
        Call<DeviceApi.DeviceResponse> updateDeviceInfo(@Path("product_id") String productId, @Path("device_id") int deviceId, @Body DeviceApi.DeviceRequest body);

        @GET("v2/product/{product_id}/device/{device_id}/property")
        Call<String> getDeviceProperty(@Path("product_id") String productId, @Path("device_id") int deviceId);

        @POST("v2/product/{product_id}/device/{device_id}/property")
        Call<String> setDeviceProperty(@Path("product_id") String productId, @Path("device_id") int deviceId, @Body Map<String, Object> body);

        @POST("v2/share/device")
        Call<DeviceApi.ShareDeviceResponse> shareDevice(@Body DeviceApi.ShareDeviceRequest body);

        @POST("v2/share/device/cancel")
        Call<String> shareDeviceCancel(@Body DeviceApi.ShareDeviceCancelRequest body);

        @POST("v2/share/device/accept")
        Call<String> shareDeviceAccept(@Body DeviceApi.ShareDeviceAcceptRequest body);

        @POST("v2/share/device/deny")
        Call<String> shareDeviceDeny(@Body DeviceApi.ShareDeviceDenyRequest body);

        @DELETE("v2/share/device/delete/{invite_code}")
        Call<String> deleteDeviceShareRecord(@Path("invite_code") String inviteCode);

        @POST("v2/upgrade/device")
        Call<String> upgradeDevice(@Body DeviceApi.UpgradeDeviceRequest body);

        @POST("v2/upgrade/device/newest_version")
        Call<DeviceApi.DeviceNewestVersionResponse> getDeviceNewestVersion(@Body DeviceApi.DeviceNewestVersionRequest body);
    }
}
