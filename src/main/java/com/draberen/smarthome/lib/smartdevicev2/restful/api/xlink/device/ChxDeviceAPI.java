/*
 * Retrofit interface declaring device REST calls: the share list, firmware version and upgrade
 * tasks, datapoint status, device detail read and write, property delete, subscriptions and
 * virtual-device lookup. Each method returns an unexecuted Call. Retrofit fills each {placeholder}
 * from its @Path argument, appends @Query arguments to the URL, and serializes @Body objects with
 * the converter set on the Retrofit instance. getDeviceUpgradeTasks is a POST that sends
 * product_id only in the query string. Calls typed ResponseBody leave parsing of the reply to the
 * caller.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device;

import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request.DeviceDetailRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request.GetDataPointStatusRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request.GetDeviceNewVersionRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request.UpgradeCheckRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request.UpgradeReportRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request.UpgradeStatusRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.DeviceDetailResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.GetDataPointStatusResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.GetDeviceNewVersionResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.GetVDeviceResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.ShareDeviceListResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.UpgradeCheckResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.UpgradeTasksResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.utils.XLinkErrorBody;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ChxDeviceAPI {


    /**
     * 获取用户及其分享可以看到的所有设备，不管是否在线，可以使用device->visible来区分设备是在线设备还是历史设备
     */
    @GET("v2/share/device/list")
    Call<List<ShareDeviceListResponse>> getDeviceShareList();

    /**
     * Takes the same request type as upgradeDevice, but posts it to a different path and expects a
     * version response.
     */
    @POST("v2/upgrade/device/newest_version")
    Call<GetDeviceNewVersionResponse> getDeviceNewVersion(@Body GetDeviceNewVersionRequest getDeviceVersionRequest);

    /**
     * 获取设备的每数据点最新值
     */
    @POST("v2/device/command/{device_id}/datapoint/status")
    Call<GetDataPointStatusResponse> getDeviceDataPoint(@Path("device_id") int deviceId,@Body GetDataPointStatusRequest getDataPointStatusRequest);


    /**
     * 获取升级任务列表
     */
    @POST("v2/upgrade/firmware/tasks")
    Call<UpgradeTasksResponse> getDeviceUpgradeTasks(@Query("product_id") String productId);

    /**
     * Sends an UpgradeStatusRequest naming the product, task and status; the reply comes back as a
     * raw ResponseBody.
     */
    @POST("v2/upgrade/firmware/task/status")
    Call<ResponseBody> setDeviceUpgradeTasks(@Body UpgradeStatusRequest postDeviceUpgradeTasks);

    /**
     * 获取设备最新任务
     */
    @POST("v2/upgrade/firmware/check/{device_id}")
    Call<UpgradeCheckResponse> getDeviceNewestTask(@Path("device_id") int deviceId, @Body UpgradeCheckRequest upgradeTaskRequest);


    /**
     * device_id is an int that fills the path segment; the report body is an UpgradeReportRequest.
     */
    @POST("v2/upgrade/firmware/report/{device_id}")
    Call<ResponseBody> postDeviceReport(@Path("device_id") int deviceId, @Body UpgradeReportRequest postDeviceDetailRequest);

    /**
     * Same URL as setDevice: GET reads the device into DeviceDetailResponse.
     */
    @GET("v2/product/{product_id}/device/{device_id}")
    Call<DeviceDetailResponse> getDevice(@Path("product_id") String productId, @Path("device_id") int deviceId);

    /**
     * PUT to the same URL sends mcu_version, mcu_mod and name from DeviceDetailRequest; the reply
     * is left unparsed.
     */
    @PUT("v2/product/{product_id}/device/{device_id}")
    Call<ResponseBody> setDevice(@Path("product_id") String productId,@Path("device_id") int deviceId,  @Body DeviceDetailRequest responseBody);

    /**
     * key fills the last path segment. Retrofit URL-encodes path values by default, so a '/' in
     * key is escaped rather than adding a segment.
     */
    @DELETE("v2/product/{product_id}/device/{device_id}/property/{key}")
    Call<ResponseBody> deleteProperty(@Path("product_id") String productId,@Path("device_id") int deviceId, @Path("key") String key);

    /**
     * The leading '/' makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL, unlike the relative paths used elsewhere here.
     */
    @GET("/v2/product/{product_id}/device/{device_id}/subscribes")
    Call<ResponseBody> getDeviceSubscribes(@Path("product_id") String productId, @Path("device_id") int deviceId);

    /**
     * Uses the v_device segment in place of device and parses the reply into GetVDeviceResponse.
     */
    @GET("v2/product/{product_id}/v_device/{device_id}")
    Call<GetVDeviceResponse> getVDevice(@Path("product_id") String productId, @Path("device_id") int deviceId);

    /**
     * 设备升级
     */
    @POST("v2/upgrade/device")
    Call<XLinkErrorBody> upgradeDevice(@Body GetDeviceNewVersionRequest getDeviceVersionRequest);


}
