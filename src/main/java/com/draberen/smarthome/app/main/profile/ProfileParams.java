/*
 * Process-wide holder of the app's version name and code, read once at construction, plus the last
 * known home count. getInstance builds it from the first Context it receives and returns that same
 * object to every later caller. fetchHomeListSize reports the cached count at once. When an
 * account exists, it then asks HomeManager for the home list and, on code 200, stores and reports
 * that list's size.
 */
package com.draberen.smarthome.app.main.profile;

import android.content.Context;
import android.content.pm.PackageManager;

import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.HomeManager;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeListResponse;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.List;

public class ProfileParams {
    private static ProfileParams sInstance;
    private Context mContext;
    private String mAppVersionName;
    private int mAppVersionCode;
    /**
     * Starts at 0 and changes only after a successful fetch, so the first call reports 0.
     */
    private int mHomeNum;

    interface HomeNumCallBack {
        void onFetchHomeNum(int homeNum);
    }

    public static ProfileParams getInstance(Context context) throws PackageManager.NameNotFoundException {
        if (sInstance == null) {
            sInstance = new ProfileParams(context);
        }
        return sInstance;
    }

    private ProfileParams(Context context) throws PackageManager.NameNotFoundException {
        mContext = context;
        initAppInfo();
    }

    private void initAppInfo() throws PackageManager.NameNotFoundException {
        mAppVersionName = AndroidUtil.getAppVersionName(mContext);
        mAppVersionCode = AndroidUtil.getAppVersionCode(mContext);
    }

    public String getAppVersionName() {
        return mAppVersionName;
    }

    public int getAppVersionCode() {
        return mAppVersionCode;
    }

    // Reports the cached count at once, then again after a successful refresh
    public void fetchHomeListSize(final HomeNumCallBack callBack) {
        callBack.onFetchHomeNum(mHomeNum);
        // Without an account, the caller receives only the cached value.
        if (ChxAccountManager.getInstance().getAccount() == null) return;
        HomeManager.getInstance().getHomeList(new RESTfulCallback<List<HomeListResponse.HomeBean>>() {
            @Override
            public void onStart() {
                LogUtil.d("fetchHomeList OnStart");
            }

            @Override
            public void onResponse(int code, List<HomeListResponse.HomeBean> data) {
                LogUtil.d("fetchHomeList OnResponse");
                // Any other code leaves the cache unchanged and skips the second callback; onError
                // only logs.
                if (code == 200) {
                    mHomeNum = data.size();
                    callBack.onFetchHomeNum(mHomeNum);
                }
            }

            @Override
            public void onError(int code, String info) {
                LogUtil.e("fetchHomeList OnError code:" + code + "; info:" + info);
            }
        });
    }
}
