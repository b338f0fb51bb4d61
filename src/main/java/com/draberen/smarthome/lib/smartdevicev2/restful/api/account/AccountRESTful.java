/*
 * Groups Retrofit service interfaces for the OAuth and session endpoints of an account server, one
 * nested interface per endpoint. Each method only declares a request: Retrofit turns the
 * annotations into the HTTP method, relative path, form fields, query parameters and headers, and
 * the caller runs the returned Call. The base URL comes from the Retrofit instance that creates
 * each interface, so paths such as oauth/token resolve against it. The class holds no state, and
 * its constants are compile-time strings so they can appear inside annotations.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.account;

import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.GetCookieResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.GetOAuthTokenResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.OAuthOpenIdResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.OAuthUserInfoResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Account  RESTful API.
 */
public class AccountRESTful {

    private static final String CONTENT_TYPE = "Content-Type:application/json";

    private static final String CONTENT_TYPE_IMAGE = "Content-Type:image/png";

    /**
     * Header name for the ticket argument of getAuthorize; if that argument is null, Retrofit
     * leaves the header out.
     */
    private static final String HEADER_TICKET = "Ticket";

    // 获取Token
    public interface GetOAuthToken {

        /**
         * Sends the map as a form-urlencoded body and has the converter parse the reply into
         * GetOAuthTokenResponse; Retrofit rejects a null key or value in the map.
         */
        @FormUrlEncoded
        @POST("oauth/token")
        Call<GetOAuthTokenResponse> getToken(@FieldMap Map<String, String> params);

        /**
         * Same request as getToken, but the raw ResponseBody is returned for the caller to parse,
         * and it must be closed after reading.
         */
        @FormUrlEncoded
        @POST("oauth/token")
        Call<ResponseBody> getToken2(@FieldMap Map<String, String> params);

        /**
         * Overload that names the four form fields instead of taking a map; a null argument leaves
         * that field out of the body.
         */
        @FormUrlEncoded
        @POST("oauth/token")
        Call<GetOAuthTokenResponse> getToken(@Field("username") String username, // 手机号
                                             @Field("password") String password, // 手机验证码
                                             @Field("grant_type") String grantType, @Field("client_id") String clientId);
    }

    // 获取QQ微信Cooike
    public interface GetAuthorize {

        /**
         * Puts six values in the query string and two in headers; auto_approve is a primitive int,
         * so it is always sent, while null strings are dropped.
         */
        @GET("oauth/authorize")
        Call<ResponseBody> getAuthorize(
                @Query("client_id") String client_id,
                @Query("response_type") String response_type,
                @Query("state") String state,
                @Query("redirect_uri") String redirect_uri,
                @Query("sign") String sign,
                @Query("auto_approve") int auto_approve, @Header(HEADER_TICKET) String ticket, @Header("Secret") String secret);

    }

    /**
     * Exchanges an access token, sent in the Access-Token header, for a session response, with the
     * client id in the query.
     */
    public interface GetCookie {
        /**
         * These fixed headers are sent together with the per-call User-Agent and Access-Token
         * headers.
         */
        @Headers({
                AccountRESTful.CONTENT_TYPE,
                "Referer:https://account.vendor.example/"
        })
        @GET("v2/session/access-token/")
        Call<GetCookieResponse> get(@Header("User-Agent") String userAgent, @Header("Access-Token") String token, @Query("client_id") String clientId);
    }

    // 获取open_id
    public interface GetOAuthOpenId {

        /**
         * Both values travel in the query string; the JSON Content-Type is declared even though a
         * GET carries no body.
         */
        @Headers(CONTENT_TYPE)
        @GET("oauth/users/open_id")
        Call<OAuthOpenIdResponse> get(@Query("access_token") String accessToken, @Query("phone") String phone);
    }

    // 获取用户信息
    public interface GetOAuthUserInfo {

        /**
         * Only the access token is sent, as a query parameter, with no fixed headers.
         */
        @GET("oauth/users/info")
        Call<OAuthUserInfoResponse> getUserInfo(@Query("access_token") String accessToken);
    }
}
