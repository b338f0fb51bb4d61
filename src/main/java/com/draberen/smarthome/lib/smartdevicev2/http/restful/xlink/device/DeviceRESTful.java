/*
 * Retrofit service interfaces for device endpoints, one nested interface per call. Each method
 * puts the caller's token into the Access-Token header and sends a JSON content type. Paths are
 * relative to whatever base URL the Retrofit instance that creates them was given. Endpoints that
 * return ResponseBody hand back the raw reply without conversion, and the others are mapped by the
 * converter into the named gson response classes.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device;

import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.request.DeviceDetailRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.request.GetDataPointStatusRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.request.GetDeviceNewVersionRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.request.UpgradeDeviceRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.response.DeviceDetailResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.response.GetDeviceNewVersionResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.response.GetVDeviceResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.response.ShareDeviceListResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class DeviceRESTful {
    private static final String ACCESS_TOKEN = "Access-Token";
    private static final String CONTENT_TYPE = "Content-Type:application/json";

    /**
     * The reply is a JSON array, converted into one ShareDeviceListResponse per element.
     */
    public interface ShareDeviceList {
        @GET("v2/share/device/list")
        @Headers(CONTENT_TYPE)
        Call<List<ShareDeviceListResponse>> get(@Header(ACCESS_TOKEN) String token);
    }

    /**
     * product_id is inserted as a string and device_id as an int into the path placeholders of the
     * same names.
     */
    public interface getDeviceDetail {
        @GET("v2/product/{product_id}/device/{device_id}")
        @Headers(CONTENT_TYPE)
        Call<DeviceDetailResponse> get(
                @Header(ACCESS_TOKEN) String token,
                @Path("product_id") String product_id,
                @Path("device_id") int device_id);
    }

    /**
     * Same path as getDeviceDetail but with PUT; the DeviceDetailRequest body is serialized by the
     * converter, and the reply is left raw.
     */
    public interface setDeviceDetail {
        @PUT("v2/product/{product_id}/device/{device_id}")
        @Headers(CONTENT_TYPE)
        Call<ResponseBody> execute(
                @Header(ACCESS_TOKEN) String token,
                @Path("product_id") String product_id,
                @Path("device_id") int device_id,
                @Body DeviceDetailRequest detail);
    }

    /**
     * Like getDeviceDetail, but under the v_device path segment and mapped to GetVDeviceResponse.
     */
    public interface getVDeviceData {
        @GET("v2/product/{product_id}/v_device/{device_id}")
        @Headers(CONTENT_TYPE)
        Call<GetVDeviceResponse> get(
                @Header(ACCESS_TOKEN) String token,
                @Path("product_id") String product_id,
                @Path("device_id") int device_id);
    }

    /**
     * Fetches the data point status of a device.
     */
    public interface getDataPointStatus {
        /**
         * POST rather than GET because the request body must be sent along; the raw reply can be
         * read as a string by the caller.
         */
        @POST("v2/device/command/{device_id}/datapoint/status")
        @Headers(CONTENT_TYPE)
        Call<ResponseBody> fetch(
                @Header(ACCESS_TOKEN) String token,
                @Path("device_id") int device_id,
                @Body GetDataPointStatusRequest request);
    }

    /**
     * Takes no path parameter; the device is identified only through the request body.
     */
    public interface getNewVersion {
        @POST("v2/upgrade/device/newest_version")
        @Headers(CONTENT_TYPE)
        Call<GetDeviceNewVersionResponse> getVersion(@Header(ACCESS_TOKEN) String token,
                                                     @Body GetDeviceNewVersionRequest request);
    }

    /**
     * Asks the server to upgrade the device; the reply is read as a raw body.
     */
    public interface upgradeNewVersion {
        /**
         * Posts the upgrade request; the body carries the target, and the reply is not converted.
         */
        @POST("v2/upgrade/device")
        @Headers(CONTENT_TYPE)
        Call<ResponseBody> upgrade(@Header(ACCESS_TOKEN) String token,
                @Body UpgradeDeviceRequest request);
    }
}
