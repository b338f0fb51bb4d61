/*
 * Fetches the current weather observation for a city id from the remote HTTP service via Retrofit
 * and keeps the latest successful reply for each city in memory. getObserveInfo with force false
 * answers from the map when it can and otherwise falls through to the network; with force true it
 * always fetches. Every request carries the fields list, the time in seconds and an MD5-based key
 * over those values plus a fixed suffix. The asynchronous reply is cached before the
 * WeatherObserveInfoCallback is told.
 */
package com.draberen.smarthome.liblocationinfo.weather.helper;

import android.text.TextUtils;

import com.draberen.smarthome.libcommonutil.utils.EncodeUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.liblocationinfo.weather.bean.WeatherObserveInfo;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 气象预测、当前气温服务
 */
class WeatherObserveApiService {

    /**
     * Overridable through the smarthome.weather.url system property; the trailing slash after
     * info.php lets the relative "get?" path resolve beneath it.
     */
    private static final String BASE_URL = System.getProperty("smarthome.weather.url", "http://api-weather.vendor.example") + "/v3/info.php/";

    private static final String FIELDS_OBSERVE = "observe";
    private static final String FIELDS_AIR = "air";
    private static final String FIELDS_FORECAST_HOUR = "forecast_hour";
    private static final String FIELDS_AIRFORECAST = "airforecast";

    /**
     * Only "observe" is requested, so the key is hashed over that word and the query sends the
     * same text.
     */
    private static final String DEFAULT_FIELDS = FIELDS_OBSERVE;

    private static final String KEY1_CITY_ID = "city_id";
    private static final String KEY2_FIELDS = "fields";
    private static final String KEY3_TIME_STAMP = "timestamp";
    private static final String KEY4_KEY = "key";

    private static final String PRIVATE_KEY = "YOUR_WEATHER_API_KEY";

    private Retrofit mRetrofit;

    /**
     * One entry per city id, overwritten by each 200 reply and never evicted by this class.
     */
    private final Map<String, WeatherObserveInfo> mCache = new HashMap<>();

    interface API {
        @GET("get?")
        Call<WeatherObserveInfo> getObserveInfo(@Query(KEY1_CITY_ID) String cityId
                , @Query(KEY2_FIELDS) String fields
                , @Query(KEY3_TIME_STAMP) long currentMills
                , @Query(KEY4_KEY) String md5code);
    }

    public WeatherObserveApiService() {
        initRetrofit();
    }

    private void initRetrofit() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Logs the full request, including its query parameters, and each reply body.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient mClient = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        mRetrofit = new Retrofit.Builder().client(mClient).baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
    }

    /**
     * 获取当前位置的天气信息
     *
     * @param callBack 数据获取之后的回调
     * @param force    是否强制刷新，这个是描述这个数据是否是实时性的一个标识，比较重要，运行的时候，第一次会访问一次force为false，第二次访问force会变成true
     */
    void getObserveInfo(String cityId, WeatherObserveInfoCallback callBack, boolean force) {
        // A forced call skips the map; an unforced cache hit calls back synchronously on the
        // caller's thread.
        if (force) {
            fetchObserveInfoByCityId(cityId, callBack);
        } else {
            getObserveInfo(cityId, callBack);
        }
    }

    /**
     * 查询本地缓存数据，如果有直接返回，如果没有从网络上获取
     *
     * @param cityId   城市信息
     * @param callBack 回调
     */
    private void getObserveInfo(String cityId, WeatherObserveInfoCallback callBack) {
        WeatherObserveInfo observeInfo = mCache.get(cityId);
        if (observeInfo == null) {
            fetchObserveInfoByCityId(cityId, callBack);
        } else {
            callBack.onCallBack(observeInfo);
        }
    }

    private void fetchObserveInfoByCityId(final String cityId, final WeatherObserveInfoCallback callBack) {
        // A null or empty id returns quietly, and the callback never hears back.
        if (TextUtils.isEmpty(cityId)) {
            return;
        }
        requestObserveInfo(cityId, DEFAULT_FIELDS, new Callback<WeatherObserveInfo>() {
            @Override
            public void onResponse(Call<WeatherObserveInfo> call, Response<WeatherObserveInfo> response) {
                LogUtil.d("response : " + response.toString());
                // Non-200 replies are reported through onFailure.
                if (response.code() != 200) {
                    if (callBack != null) {
                        // Statuses such as 204 or 500 become an Exception with the message "HTTP "
                        // plus the code, and the cached entry stays as it was.
                        callBack.onFailure(new Exception("HTTP " + response.code()));
                    }
                    return;
                }
                LogUtil.d("response body : " + response.body().toString());
                WeatherObserveInfo observeInfo = response.body();
                // Storing before notifying lets the callback, or a later unforced call, read this
                // reply from the map.
                addObserveInfoToCache(cityId, observeInfo);
                if (callBack != null) {
                    callBack.onCallBack(mCache.get(cityId));
                }
            }

            @Override
            public void onFailure(Call<WeatherObserveInfo> call, Throwable t) {
                if (callBack != null) {
                    callBack.onFailure(t);
                }
            }
        });
    }

    /**
     * 请求获取observeInfo的请求
     *
     * @param cityId 城市id
     * @param fields field列表
     */
    private void requestObserveInfo(String cityId, String fields, Callback<WeatherObserveInfo> callback) {
        // A new API proxy is created for each request from the shared Retrofit instance.
        API api = mRetrofit.create(API.class);
        // Seconds, not milliseconds: e.g. 9876543 ms gives 9876, and that value is reused for both
        // the query and the key.
        long currentMills = System.currentTimeMillis() / 1000;
        fields = TextUtils.isEmpty(fields) ? DEFAULT_FIELDS : fields; //需要注意默认值的问题
        api.getObserveInfo(cityId, fields, currentMills, generateMD5Key(cityId, fields, currentMills)).enqueue(callback);
    }

    private boolean addObserveInfoToCache(String cityId, WeatherObserveInfo observeInfo) {
        mCache.put(cityId, observeInfo);
        return true;
    }

    private String generateMD5Key(String cityId, String fields, long timeStamp) {
        // For city "202" and timestamp 9876, the hashed text is
        // "city_id=202fields=observetimestamp=9876" with PRIVATE_KEY appended directly.
        String keyStr = KEY1_CITY_ID + WeatherInfoHelper.EQ + cityId
                + KEY2_FIELDS + WeatherInfoHelper.EQ + fields
                + KEY3_TIME_STAMP + WeatherInfoHelper.EQ + timeStamp
                + PRIVATE_KEY;
        try {
            return EncodeUtil.parseStrToMd5L32(keyStr);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Without an MD5 implementation, the trace is printed and the request goes out with a null
        // key.
        return null;
    }

}
