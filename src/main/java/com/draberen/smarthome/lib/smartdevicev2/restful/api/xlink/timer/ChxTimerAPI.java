/*
 * Declares Retrofit calls for scheduled timer tasks: adding one, listing them, deleting one by
 * task_id and changing one by task_id. Each method returns an unsent Call. Add, list and modify
 * map their replies to purifier timer JSON classes, while delete leaves a raw ResponseBody for the
 * caller to read and close.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer;

import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.request.PurifierTimerAddRequestJson;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.request.PurifierTimerModifyRequestJson;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.request.PurifierTimerQueryAllRequestJson;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.response.PurifierTimerAddResponseJson;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.response.PurifierTimerModifyResponseJson;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.response.PurifierTimerQueryAllResponseJson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ChxTimerAPI {

    /**
     * The leading slash makes Retrofit resolve these paths from the host root, dropping any path
     * in the base URL, unlike the relative v2 paths of the home and user APIs.
     */
    @POST("/v2/timer/task")
    Call<PurifierTimerAddResponseJson> addTimer(@Body PurifierTimerAddRequestJson purifierTimerAddRequestJson);

    /**
     * Listing sends its query as a POST body rather than as GET parameters.
     */
    @POST("/v2/timer/tasks")
    Call<PurifierTimerQueryAllResponseJson> listTimer(@Body PurifierTimerQueryAllRequestJson purifierTimerQueryAllRequestJson);

    @DELETE("/v2/timer/task/{task_id}")
    Call<ResponseBody> deleteTimer(@Path("task_id") String task_id);

    @PUT("/v2/timer/task/{task_id}")
    Call<PurifierTimerModifyResponseJson> modifyTimer(@Path("task_id") String task_id, @Body PurifierTimerModifyRequestJson purifierTimerModifyRequestJson);
}
