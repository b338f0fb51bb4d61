/*
 * OkHttp interceptor that stamps every outgoing request with an Access-Token header, which it gets
 * from ChxRestful for the current account, and with a JSON Content-Type. It then hands the rebuilt
 * request down the chain.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.interceptor;

import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AccessTokenInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        ChxAccount account = ChxAccountManager.getInstance().getAccount();
        Request request = chain.request();

        String aToke = ChxRestful.getInstance().refreshToken(account);
        // Modify request
        request = request.newBuilder().header("Access-Token", aToke)
                .header("Content-Type", "application/json").build();

        return chain.proceed(request);
    }
}
