/*
 * Fetches air-quality data for a city id from a remote HTTP service through Retrofit and keeps the
 * last successful reply for each city in an in-memory map. Callers enter through getAirInfo with a
 * force flag. With false, the map answers when it holds the city, and otherwise the request goes
 * to the network; with true, it always goes to the network. Each request is signed with an
 * MD5-based key built from the city id, the field list, the time in seconds and a fixed suffix. It
 * is sent asynchronously, and its reply is cached before the AirInfoCallback is told.
 */
package com.draberen.smarthome.liblocationinfo.weather.helper;

import android.text.TextUtils;

import com.draberen.smarthome.libcommonutil.utils.EncodeUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.liblocationinfo.weather.bean.AirInfo;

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
 * 空气质量的服务
 */
class AirApiService {

    /**
     * The base address can be overridden with the smarthome.weather.url system property; the
     * trailing slash lets Retrofit resolve the relative "get?" path beneath /v3/air/.
     */
    private static final String BASE_URL = System.getProperty("smarthome.weather.url", "http://api-weather.vendor.example") + "/v3/air/";

    private static final String FIELDS_AIR = "air";
    private static final String FIELDS_AIRFORECAST = "airforecast";
    private static final String FIELDS_FORECAST_HOUR = "forecast_hour";

    /**
     * Evaluates to "air,forecast_hour,airforecast"; this exact text is both sent as the fields
     * query and hashed into the key, so the two must match.
     */
    private static final String DEFAULT_FIELDS = FIELDS_AIR + "," + FIELDS_FORECAST_HOUR + "," + FIELDS_AIRFORECAST;

    private static final String KEY1_CITY_ID = "city_id";
    private static final String KEY2_FIELDS = "fields";
    private static final String KEY3_TIME_STAMP = "timestamp";
    private static final String KEY4_KEY = "key";

    private static final String PRIVATE_KEY = "YOUR_WEATHER_API_KEY";

    private Retrofit mRetrofit;
    /**
     * Keyed by city id; each successful fetch replaces the entry, and no entry is removed while
     * this instance lives.
     */
    private final Map<String, AirInfo> mCache = new HashMap<>();

    interface API {
        @GET("get?")
        Call<AirInfo> getAirInfo(@Query(KEY1_CITY_ID) String cityId
                , @Query(KEY2_FIELDS) String fields
                , @Query(KEY3_TIME_STAMP) long currentMills
                , @Query(KEY4_KEY) String md5code);
    }

    public AirApiService() {
        initRetrofit();
    }

    private void initRetrofit() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs the full request line, the headers and the reply body of every call.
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
    void getAirInfo(String cityId, AirInfoCallback callBack, boolean force) {
        // With force the map is bypassed; without it, a cached entry is delivered synchronously,
        // before this method returns.
        if (force) {
            fetchAirInfoByCityId(cityId, callBack);
        } else {
            getAirInfo(cityId, callBack);
        }
    }

    /**
     * 查询本地缓存数据，如果有直接返回，如果没有从网络上获取
     *
     * @param cityId   城市信息
     * @param callBack 回调
     */
    private void getAirInfo(String cityId, AirInfoCallback callBack) {
        AirInfo airInfo = mCache.get(cityId);
        if (airInfo == null) {
            fetchAirInfoByCityId(cityId, callBack);
        } else {
            callBack.onCallBack(airInfo);
        }
    }

    private void fetchAirInfoByCityId(final String cityId, final AirInfoCallback callBack) {
        // A null or empty city id ends the call without invoking the callback at all.
        if (TextUtils.isEmpty(cityId)) {
            return;
        }
        requestAirInfo(cityId, DEFAULT_FIELDS, new Callback<AirInfo>() {
            @Override
            public void onResponse(Call<AirInfo> call, Response<AirInfo> response) {
                LogUtil.d("response : " + response.toString());
                // Any non-200 reply is reported through onFailure.
                if (response.code() != 200) {
                    if (callBack != null) {
                        // Any other status, such as 204 or 500, becomes an Exception whose message
                        // is "HTTP " plus the code, and the cache keeps its previous entry.
                        callBack.onFailure(new Exception("HTTP " + response.code()));
                    }
                    return;
                }
                LogUtil.d("response body : " + response.body().toString());
                AirInfo airInfo = response.body();
                // Caching before notifying means an unforced lookup made from inside the callback
                // already finds this reply.
                addAirInfoToCache(cityId, airInfo);
                if (callBack != null) {
                    callBack.onCallBack(mCache.get(cityId));
                }
            }

            @Override
            public void onFailure(Call<AirInfo> call, Throwable t) {
                if (callBack != null) {
                    callBack.onFailure(t);
                }
            }
        });
    }


    /**
     * 请求获取airInfo的请求
     *
     * @param cityId 城市id
     * @param fields field列表
     */
    private void requestAirInfo(String cityId, String fields, Callback<AirInfo> callback) {
        API api = mRetrofit.create(API.class);
        // The timestamp is in whole seconds, e.g. 1234567 ms becomes 1234, and the same value goes
        // into both the query and the hashed key.
        long currentMills = System.currentTimeMillis() / 1000;
        fields = TextUtils.isEmpty(fields) ? DEFAULT_FIELDS : fields; //需要注意默认值的问题
        api.getAirInfo(cityId, fields, currentMills, generateMD5Key(cityId, fields, currentMills)).enqueue(callback);
    }

    private boolean addAirInfoToCache(String cityId, AirInfo airInfo) {
        mCache.put(cityId, airInfo);
        return true;
    }

    private String generateMD5Key(String cityId, String fields, long timeStamp) {
        // Example: cityId "101" with the default fields and timestamp 1234 hashes
        // "city_id=101fields=air,forecast_hour,airforecasttimestamp=1234" followed directly by
        // PRIVATE_KEY; no separators sit between the pairs.
        String keyStr = KEY1_CITY_ID + WeatherInfoHelper.EQ + cityId
                + KEY2_FIELDS + WeatherInfoHelper.EQ + fields
                + KEY3_TIME_STAMP + WeatherInfoHelper.EQ + timeStamp
                + PRIVATE_KEY;
        try {
            return EncodeUtil.parseStrToMd5L32(keyStr);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // When MD5 is unavailable, the stack trace is printed and null is sent as the key.
        return null;
    }

}
