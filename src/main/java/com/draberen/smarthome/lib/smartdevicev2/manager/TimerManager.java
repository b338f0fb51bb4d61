/*
 * Sends timer list, add, modify and delete requests through a Retrofit client with
 * AccessTokenInterceptor. Before each request it runs the account's token refresh on a new thread,
 * then enqueues the call from that thread, and Retrofit reports the result to the caller's
 * Callback. The calls need ChxAccountManager to hold an account.
 */
package com.draberen.smarthome.lib.smartdevicev2.manager;

import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.ChxTimerAPI;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.request.PurifierTimerAddRequestJson;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.request.PurifierTimerModifyRequestJson;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.request.PurifierTimerQueryAllRequestJson;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.response.PurifierTimerAddResponseJson;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.response.PurifierTimerModifyResponseJson;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.response.PurifierTimerQueryAllResponseJson;
import com.draberen.smarthome.lib.smartdevicev2.restful.interceptor.AccessTokenInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TimerManager {

    private static TimerManager sInstance;

    private ChxTimerAPI mChxTimerAPI;

    private final Retrofit retrofit_xlink;

    /**
     * Lazy creation without a lock, so it assumes the first call is not made from two threads at
     * once.
     */
    public static TimerManager getInstance() {
        if (sInstance == null) {
            sInstance = new TimerManager();
        }
        return sInstance;
    }

    /**
     * Same base-URL rule as the home client, but without body logging.
     */
    private TimerManager() {
        OkHttpClient okHttpClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new AccessTokenInterceptor())
                .build();
        retrofit_xlink  = new Retrofit.Builder().client(okHttpClientBuilder)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("smarthome.cloud.url", "https://smartisan-api.aldevia.cn"))
                .build();
        mChxTimerAPI = retrofit_xlink.create(ChxTimerAPI.class);
    }

    /**
     * getNewAccessTokenIfNeed runs on a fresh thread because it may block. The listener then runs
     * on that same thread, so each request starts only after the refresh step has returned.
     */
    private void getAccessTokenIfNeed(final AccessTokenGetListener accessTokenGetListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Throws on this background thread if no account is logged in.
                String accessToken = ChxAccountManager.getInstance().getAccount().getNewAccessTokenIfNeed();
                accessTokenGetListener.onRefreshAccessToken(accessToken);
            }
        }).start();
    }

    /**
     * The refreshed token is not added to the request here. The enqueued call reports to callback
     * asynchronously.
     */
    public void listTimer(final PurifierTimerQueryAllRequestJson json, final Callback<PurifierTimerQueryAllResponseJson> callback) {
        getAccessTokenIfNeed(new AccessTokenGetListener() {
            @Override
            public void onRefreshAccessToken(String accessToken) {
                Call<PurifierTimerQueryAllResponseJson> call = mChxTimerAPI.listTimer(json);
                call.enqueue(callback);
            }
        });
    }

    /**
     * Same refresh-then-enqueue order as listTimer.
     */
    public void addTimer(final PurifierTimerAddRequestJson json, final Callback<PurifierTimerAddResponseJson> responseCallBack) {
        getAccessTokenIfNeed(new AccessTokenGetListener() {
            @Override
            public void onRefreshAccessToken(String accessToken) {
                Call<PurifierTimerAddResponseJson> call = mChxTimerAPI.addTimer(json);
                call.enqueue(responseCallBack);
            }
        });
    }

    /**
     * Updates the timer identified by taskId after the refresh step.
     */
    public void modifyTimer(final String taskId, final PurifierTimerModifyRequestJson json, final Callback<PurifierTimerModifyResponseJson> responseCallBack) {
        getAccessTokenIfNeed(new AccessTokenGetListener() {
            @Override
            public void onRefreshAccessToken(String accessToken) {
                Call<PurifierTimerModifyResponseJson> call = mChxTimerAPI.modifyTimer(taskId, json);
                call.enqueue(responseCallBack);
            }
        });

    }

    /**
     * Deletes the timer identified by taskId after the refresh step.
     */
    public void deleteTimer(final String taskId, final Callback<ResponseBody> callback) {
        getAccessTokenIfNeed(new AccessTokenGetListener() {
            @Override
            public void onRefreshAccessToken(String accessToken) {
                Call<ResponseBody> call = mChxTimerAPI.deleteTimer(taskId);
                call.enqueue(callback);
            }
        });

    }

    /**
     * Callback from getAccessTokenIfNeed, invoked on its worker thread.
     */
    interface AccessTokenGetListener {
        void onRefreshAccessToken(String accessToken);
    }
}
