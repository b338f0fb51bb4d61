/*
 * Checks for an app update. An AsyncTask fetches a JSON update descriptor through Retrofit off the
 * main thread, then hands its uri to ApkUpdater on the main thread. The descriptor path depends on
 * the app channel.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.draberen.smarthome.libcommonutil.R;
import com.draberen.updater.ApkUpdater;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class UpdateUtil {

    // product environment
    private static final String UPDATE_URL =
            "/config/app/update/app.json";

    // internal test environment
    private static final String INTERNAL_UPDATE_URL =
            "/config/app/update/app_internal.json";

    /**
     * Gson fills these fields by matching JSON keys to field names; only uri is read afterwards.
     */
    private static class UpdateInfo {
        public String version;
        public String uri;
        public String md5;
        public String update_time;

    }

    public static void checkUpdate(Activity activity, boolean showNoUpdateToast) {
        fetchUpdateApk(activity, showNoUpdateToast);
    }

    /**
     * onPreExecute runs on the calling thread before doInBackground, so retrofit is already built
     * when the background step uses it.
     */
    public static void fetchUpdateApk(final Activity activity, final boolean showNoUpdateToast) {
        new AsyncTask<Object, Object, UpdateInfo>() {
            Retrofit retrofit;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                HttpLoggingInterceptor httpLoggingInterceptor = new
                        HttpLoggingInterceptor();
                // Level NONE adds the interceptor but logs nothing.
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(httpLoggingInterceptor)
                        .build();
                retrofit = new Retrofit.Builder()
                        .client(client)
                        .addConverterFactory(GsonConverterFactory
                                .create())
                        .baseUrl("https://update.vendor.example/")
                        .build();
            }

            @Override
            protected UpdateInfo doInBackground(Object... params) {
                // The absolute URL from getUpdateUrl replaces the Retrofit base URL through the
                // @Url parameter.
                String url = getUpdateUrl(activity);
                getUrl get = retrofit.create(getUrl.class);
                Call<UpdateInfo> call = get.get(url);
                try {
                    // The call is synchronous here on the background thread. A null body makes
                    // toString throw NullPointerException, which is caught so that null is
                    // returned.
                    Response<UpdateInfo> response = call.execute();
                    LogUtil.d(response.body().toString());
                    return response.body();
                } catch (IOException | NullPointerException e) {
                    LogUtil.e("Fetch update info exception:", e);
                }
                return null;
            }

            // A null result, from a failed fetch or a missing body, skips the update check
            // silently. Exceptions thrown while setting up the updater are logged rather than
            // propagated.
            @Override
            protected void onPostExecute(UpdateInfo info) {
                super.onPostExecute(info);
                if (info != null) {
                    try {
                        String msg = activity.getString(R.string.update_title);
                        int keyResource = 47185920;
                        ApkUpdater apkUpdater = new ApkUpdater(activity, info.uri,
                                showNoUpdateToast, msg, keyResource);
                        apkUpdater.setVerisonMessage(R.string.update_check_message);
                        apkUpdater.checkUpdate();
                    } catch (Exception e) {
                        LogUtil.e("check update crash:", e);
                    }
                }
            }

            // When ChannelUtil reports the one channel id checked here, the internal descriptor
            // path is used, and otherwise the product one. A JVM system property named
            // smarthome.update.url, when set, replaces the default host in both cases.
            private String getUpdateUrl(Context context) {
                if (ChannelUtil.getChannelId(context) == 878968) {
                    return System.getProperty("smarthome.update.url", "https://update.vendor.example") + INTERNAL_UPDATE_URL;
                } else {
                    return System.getProperty("smarthome.update.url", "https://update.vendor.example") + UPDATE_URL;
                }
            }
        }.execute();
    }

    public interface getUrl {
        @GET("")
        Call<UpdateInfo> get(@Url String url);
    }
}
