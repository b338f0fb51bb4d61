/*
 * Declares Retrofit calls for a user's account on the xlink v2 service: third-party sign-in,
 * refreshing the access token, fetching a user's open info and updating base info. Each method
 * returns an unsent Call. The update reply is a raw ResponseBody that the caller must read and
 * close, while the other replies map to typed response classes.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user;

import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.request.ModifyUserBaseInfoRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.request.PlatformXLinkRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.request.RefreshTokenRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.response.PlatformXLinkResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.response.RefreshTokenResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.response.UserOpenInfoResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The paths have no leading slash, so they resolve under the base URL's path. user_id is bound
 * from an int, so Retrofit writes it in decimal; for example, 42 gives v2/user/42/open_info.
 */
public interface ChxUserAPI {

    /**
     * xlink平台登录
     *
     * @return
     */
    @POST("v2/user_auth_third")
    Call<PlatformXLinkResponse> login(@Body PlatformXLinkRequest request);

    /**
     * xlink平台刷新access_token
     *
     * @return
     */
    @POST("v2/user/token/refresh")
    Call<RefreshTokenResponse> refreshToken(@Body RefreshTokenRequest request);

    /**
     * 获取xlink平台用户信息
     *
     * @return
     */
    @GET("v2/user/{user_id}/open_info")
    Call<UserOpenInfoResponse> fetch(@Path("user_id") int userId);

    /**
     * 修改用用户基础信息
     *
     * @param request
     * @return
     */

    @PUT("v2/user/{user_id}")
    Call<ResponseBody> update(@Path("user_id") int userId, @Body ModifyUserBaseInfoRequest request);
}
