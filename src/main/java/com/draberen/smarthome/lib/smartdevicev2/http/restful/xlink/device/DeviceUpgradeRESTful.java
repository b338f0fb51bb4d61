/*
 * Retrofit service interfaces for the firmware-upgrade endpoints: reporting a result, checking a
 * task, setting task status and listing tasks. Each method sends the caller's token in the
 * Access-Token header with a JSON content type. report and checkTask address one device through an
 * int device_id path segment. setStatus identifies its task only through the request body.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device;

import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.request.UpgradeCheckRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.request.UpgradeReportRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.request.UpgradeStatusRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.response.UpgradeCheckResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.response.UpgradeTasksResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class DeviceUpgradeRESTful {
    private static final String ACCESS_TOKEN = "Access-Token";
    private static final String CONTENT_TYPE = "Content-Type:application/json";

    /**
     * 上报固件升级任务结果
     */
    public interface report {
        /**
         * The reply is returned as a raw ResponseBody, left for the caller to read.
         */
        @POST("v2/upgrade/firmware/report/{device_id}")
        @Headers(CONTENT_TYPE)
        Call<ResponseBody> set(@Header(ACCESS_TOKEN) String token,
                                            @Path("device_id") int deviceId,
                                            @Body UpgradeReportRequest request );
    }

    /**
     * 检查固件升级任务
     */
    public interface checkTask {
        /**
         * Same device_id path shape as report, but the reply is converted into
         * UpgradeCheckResponse.
         */
        @POST("v2/upgrade/firmware/check/{device_id}")
        @Headers(CONTENT_TYPE)
        Call<UpgradeCheckResponse> getState(@Header(ACCESS_TOKEN) String token,
                                        @Path("device_id") int deviceId,
                                        @Body UpgradeCheckRequest request);
    }

    /**
     * 上报固件升级状态
     */
    public interface setStatus {
        /**
         * No path parameter; the product and task ids travel inside UpgradeStatusRequest.
         */
        @POST("v2/upgrade/firmware/task/status")
        @Headers(CONTENT_TYPE)
        Call<ResponseBody> set(@Header(ACCESS_TOKEN) String token,
                                            @Body UpgradeStatusRequest request);
    }

    /**
     * 获取设备产部固件升级版本
     */
    public interface getUpgradeTasks {
        /**
         * POST with no body: the product id goes in the query string as product_id=..., and the
         * reply is mapped to UpgradeTasksResponse.
         */
        @POST("v2/upgrade/firmware/tasks")
        @Headers(CONTENT_TYPE)
        Call<UpgradeTasksResponse> getList(
                @Header(ACCESS_TOKEN) String token,
                @Query("product_id") String productId);
    }
}
