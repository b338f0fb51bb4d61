/*
 * Declares in one Retrofit interface the requests an account client makes: image and SMS captchas,
 * tickets, sign-up, third-party platform login, OAuth tokens, cookies and user info. Retrofit
 * builds the implementation from the annotations, and each method returns an unexecuted Call whose
 * reply is parsed into the named gson class or left as a raw ResponseBody. The constants are
 * interface fields, so they are implicitly public static final and usable inside annotations and
 * by callers. Several methods repeat the paths and parameters of the nested interfaces in
 * AccountRESTful.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.account;

import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.GetTicketRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.GetTicketRequestV2;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.ImageVerificationRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.PlatformRegisterRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.PlatformRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.PlatformVerificationRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.SMRegisterRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.V3OAuthSendPhoneCodeRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.V3OAuthSignUpRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.V3OAuthTicketRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.VerificationRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.FetchAccountInfoResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.GetCookieResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.GetOAuthTokenResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.GetTicketResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.GetTicketResponseV2;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.OAuthOpenIdResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.OAuthUserInfoResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.PlatformRegisterResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.PlatformResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.SMRegisterResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.SMResponseBody;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.V3OAuthSendPhoneCodeResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.V3OAuthSignUpResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.V3OAuthTicketResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ChxAccountAPI {

    String CONTENT_TYPE = "Content-Type:application/json";

    /**
     * Used only by getImageVerification.
     */
    String CONTENT_TYPE_IMAGE = "Content-Type:image/png";

    /**
     * Header name for the ticket argument of fetchInfo and getAuthorize.
     */
    String HEADER_TICKET = "Ticket";

    /**
     * Values for the platform path segment; platform(QQ, request), for example, posts to
     * v2/oauth/qq/ticket.
     */
    String QQ = "qq";

    String WECHAT = "wechat";

    String WEI_BO = "weibo";

    /**
     * The request object is serialized by the converter into the JSON body.
     */
    @Headers(CONTENT_TYPE)
    @POST("v2/session/captcha/")
    Call<SMResponseBody> checkImageVerification(@Body ImageVerificationRequest request);

    /**
     * The captcha image size is passed as width and height query parameters; the raw body holds
     * the image bytes and must be closed after reading.
     */
    @GET("v2/session/captcha/")
    @Headers(CONTENT_TYPE_IMAGE)
    Call<ResponseBody> getImageVerification(@Query("width") int width, @Query("height") int height);

    /**
     * The App-Id, Features and S-Ver headers are fixed and sent along with the per-call User-Agent
     * and Device-Id; getSmsVerification, getOAuthCaptcha and login declare the same set.
     */
    @Headers({
            CONTENT_TYPE,
            "App-Id:6",
            "Features:1",
            "S-Ver:20150813.07"
    })
    @POST("v2/cellphone/")
    Call<SMResponseBody> checkSmsVerification(@Header("User-Agent") String userAgent, @Header("Device-Id") String deviceId, @Body VerificationRequest request);

    // 获取手机密码
    @Headers(CONTENT_TYPE)
    @POST("v2/oauth/makeRegPhoneCode")
    Call<SMResponseBody> getVerification(@Body PlatformVerificationRequest request);

    // 获取手机登录密码
    @Headers({
            CONTENT_TYPE,
            "App-Id:6",
            "Features:1",
            "S-Ver:20150813.07"
    })
    @POST("v2/cellphone/login-sms")
    Call<SMResponseBody> getSmsVerification(@Header("User-Agent") String userAgent, @Header("Device-Id") String deviceId, @Body VerificationRequest request);

    // 请求ticket
    @Headers(CONTENT_TYPE)
    @POST("v2/tickets/")
    Call<GetTicketResponse> getTicket(@Body GetTicketRequest request);

    /**
     * Posts to v2/oauth/ticket/ with a trailing slash, while login posts to v2/oauth/ticket
     * without one, and the server sees these as different URLs.
     */
    @Headers(CONTENT_TYPE)
    @POST("v2/oauth/ticket/")
    Call<GetTicketResponseV2> getTicketV2(@Body GetTicketRequestV2 request);

    /**
     * Only the ticket header identifies the account here; a null ticket omits that header.
     */
    @GET("v2/w/")
    @Headers(CONTENT_TYPE)
    Call<FetchAccountInfoResponse> fetchInfo(@Header(HEADER_TICKET) String ticket);

    @GET("")
    Call<ResponseBody> get(@Url String url);

    /**
     * Works like get, but also sends the fixed client headers plus User-Agent and Device-Id.
     */
    @GET("")
    @Headers({
            CONTENT_TYPE,
            "App-Id:6",
            "Features:1",
            "S-Ver:20150813.07"
    })
    Call<ResponseBody> getOAuthCaptcha(@Url String url,@Header("User-Agent") String userAgent, @Header("Device-Id") String deviceId);

    @POST("v2/oauth/deleteuser")
    @Headers(CONTENT_TYPE)
    Call<ResponseBody> DeleteOAuthUser(@Query("phone") String mobile);

    /**
     * The request object becomes the JSON body, and the reply is parsed into
     * V3OAuthSendPhoneCodeResponse.
     */
    @POST("v2/oauth/sendPhoneCode")
    @Headers(CONTENT_TYPE)
    Call<V3OAuthSendPhoneCodeResponse> OAuthSendSms(@Body V3OAuthSendPhoneCodeRequest request);

    //  注册
    @Headers(CONTENT_TYPE)
    @POST("v2/users/")
    Call<SMRegisterResponse> register(@Body SMRegisterRequest request);

    // QQ微信注册
    @Headers(CONTENT_TYPE)
    @POST("v2/oauth/signup")
    Call<V3OAuthSignUpResponse> singUp(@Body V3OAuthSignUpRequest request);


    // QQ微信注册
    @Headers(CONTENT_TYPE)
    @POST("v2/oauth/signup")
    Call<PlatformRegisterResponse> register(@Body PlatformRegisterRequest request);

    // 获取Token
    @FormUrlEncoded
    @POST("oauth/token")
    Call<GetOAuthTokenResponse> getToken(@FieldMap Map<String, String> params);

    // 获取Cookie
    @GET("v2/session/access-token/")
    @Headers({
            // The Referer is fixed for the cookie request, and it is sent together with the
            // per-call User-Agent and Access-Token.
            CONTENT_TYPE,
            "Referer:https://account.vendor.example/"
    })
    Call<GetCookieResponse> getCookie(@Header("User-Agent") String userAgent, @Header("Access-Token") String token, @Query("client_id") String clientId);

    /**
     * Posts a V3OAuthTicketRequest as JSON to obtain a ticket, using the same fixed client headers
     * as the SMS calls.
     */
    @POST("v2/oauth/ticket")
    @Headers({
            CONTENT_TYPE,
            "App-Id:6",
            "Features:1",
            "S-Ver:20150813.07"
    })
    Call<V3OAuthTicketResponse> login(@Header("User-Agent") String userAgent, @Header("Device-Id") String deviceId, @Body V3OAuthTicketRequest request);

    /**
     * Same query and headers as AccountRESTful.GetAuthorize; a null ticket or secret drops that
     * header.
     */
    @GET("oauth/authorize")
    Call<ResponseBody> getAuthorize(@Query("client_id") String client_id, @Query("response_type") String response_type, @Query("state") String state, @Query("redirect_uri") String redirect_uri, @Query("sign") String sign, @Query("auto_approve") int auto_approve, @Header(HEADER_TICKET) String ticket, @Header("Secret") String secret);

    // 平台登录
    @POST("v2/oauth/{platform}/ticket")
    @Headers(CONTENT_TYPE)
    Call<PlatformResponse> platform(@Path("platform") String platform, @Body PlatformRequest request);

    // 获取平台openid
    @GET("oauth/users/open_id")
    @Headers(CONTENT_TYPE)
    Call<OAuthOpenIdResponse> getOAuthOpenId(@Query("access_token") String accessToken, @Query("phone") String phone);
    // 获取用户信息
    @GET("oauth/users/info")
    Call<OAuthUserInfoResponse> getUserInfo(@Query("access_token") String accessToken);

    /**
     * Same form post as getToken, but the raw body is returned for the caller to parse.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<ResponseBody> getToken2(@FieldMap Map<String, String> params);

    /**
     * Overload that names the four form fields instead of taking a map; null arguments are left
     * out of the form.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<GetOAuthTokenResponse> getToken(@Field("username") String username, // 手机号
                                         @Field("password") String password, // 手机验证码
                                         @Field("grant_type") String grantType, @Field("client_id") String clientId);
}
