/*
 * Retrofit service interfaces for timer tasks: add, modify, delete and list, each declared as its
 * own interface. Every endpoint sends the access token header and a JSON content type. Add and
 * modify map their replies to typed response models, delete returns the raw body, and listing is a
 * POST whose query travels in the request body.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.timer;

import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.timer.gson.request.PurifierTimerAddRequestJson;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.timer.gson.request.PurifierTimerModifyRequestJson;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.timer.gson.request.PurifierTimerQueryAllRequestJson;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.timer.gson.response.PurifierTimerAddResponseJson;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.timer.gson.response.PurifierTimerModifyResponseJson;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.timer.gson.response.PurifierTimerQueryAllResponseJson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class TimerRESTful {
    private final static String ACCESS_TOKEN = "Access-Token";
    private final static String CONTENT_TYPE = "Content-Type:application/json";

    public interface AddTimer {
        /**
         * The leading slash makes Retrofit resolve the path from the host root of the base URL,
         * dropping any path segments the base URL has.
         */
        @Headers(CONTENT_TYPE)
        @POST("/v2/timer/task")
        Call<PurifierTimerAddResponseJson> addTimer(@Header(ACCESS_TOKEN) String token,
                                                    @Body PurifierTimerAddRequestJson requestJson);
    }

    public interface ModifyTimer {
        /**
         * task_id goes into the path as a string and the changed fields go in the body; a null id
         * fails before anything is sent.
         */
        @Headers(CONTENT_TYPE)
        @PUT("/v2/timer/task/{task_id}")
        Call<PurifierTimerModifyResponseJson> modifyTimer(@Header(ACCESS_TOKEN) String token, @Path("task_id") String taskID,
                                                          @Body PurifierTimerModifyRequestJson requestJson);
    }

    public interface DeleteTimer {
        @Headers(CONTENT_TYPE)
        @DELETE("/v2/timer/task/{task_id}")
        Call<ResponseBody> deleteTimer(@Header(ACCESS_TOKEN) String token, @Path("task_id") String taskID);
    }

    public interface ListTimers {
        /**
         * Listing uses POST, so the query criteria travel in a JSON body rather than in query
         * parameters.
         */
        @Headers(CONTENT_TYPE)
        @POST("/v2/timer/tasks")
        Call<PurifierTimerQueryAllResponseJson> listTimer(@Header(ACCESS_TOKEN) String token, @Body PurifierTimerQueryAllRequestJson requestJson);
    }
}
