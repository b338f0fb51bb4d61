/*
 * Declares the HTTP account endpoints as nested Retrofit service interfaces, one small interface
 * per call, so that callers build only the client they need with Retrofit.create. The outer class
 * is never instantiated for calls; it only holds the header constants shared by the annotations.
 * Each method returns an unexecuted Call, which must be run with execute or enqueue. Relative
 * paths resolve against the base URL of whichever Retrofit instance creates the interface. Typed
 * bodies and responses pass through that instance's converter, while ResponseBody results bypass
 * it.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account;

import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.GetTicketRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.GetTicketRequestV2;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.ImageVerificationRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.PlatformRegisterRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.PlatformRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.PlatformVerificationRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.SMRegisterRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.V3OAuthSendPhoneCodeRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.V3OAuthSignUpRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.V3OAuthTicketRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.VerificationRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.FetchAccountInfoResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.GetCookieResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.GetOAuthTokenResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.GetTicketResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.GetTicketResponseV2;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.OAuthOpenIdResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.OAuthUserInfoResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.PlatformRegisterResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.PlatformResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.SMRegisterResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.SMResponseBody;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.V3OAuthSendPhoneCodeResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.V3OAuthSignUpResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.V3OAuthTicketResponse;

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

public class AccountRESTful {
    private static final String CONTENT_TYPE = "Content-Type:application/json";
    /**
     * Only GetImageVerification uses this, and it is sent as a request header on a GET.
     */
    private static final String CONTENT_TYPE_IMAGE = "Content-Type:image/png";
    /**
     * Header name shared by GetAuthorize and FetchAccountInfo, whose ticket arguments become this
     * header's value on each call.
     */
    private static final String HEADER_TICKET = "Ticket";


    /**
     * GetSmsVerification and CheckSmsVerification post the same request type to the same path, so
     * the server can only tell the two calls apart by the field values in the body.
     */
    public interface GetSmsVerification {
        @Headers({CONTENT_TYPE})
        @POST("v2/cellphone/")
        Call<SMResponseBody> getSmsVerification(@Body VerificationRequest request);
    }

    public interface CheckSmsVerification {
        @Headers({CONTENT_TYPE})
        @POST("v2/cellphone/")
        Call<SMResponseBody> checkSmsVerification(@Body VerificationRequest request);
    }

    /**
     * Returns the raw body so the caller reads the image bytes itself; for example width 120 and
     * height 40 give v2/session/captcha/?width=120&height=40.
     */
    public interface GetImageVerification {
        @Headers({CONTENT_TYPE_IMAGE})
        @GET("v2/session/captcha/")
        Call<ResponseBody> getImageVerification(@Query("width") int width, @Query("height") int height);
    }

    /**
     * Same path as the captcha GET above; only the method and the JSON body differ.
     */
    public interface CheckImageVerification {
        @Headers({CONTENT_TYPE})
        @POST("v2/session/captcha/")
        Call<SMResponseBody> checkImageVerification(@Body ImageVerificationRequest request);
    }

    public interface SmartisanRegister {
        @Headers({CONTENT_TYPE})
        @POST("v2/users/")
        Call<SMRegisterResponse> register(@Body SMRegisterRequest request);
    }

    /**
     * GetTicket and GetTicketV2 use different paths and different request and response types, so
     * the two cannot be swapped.
     */
    public interface GetTicket {
        @Headers({CONTENT_TYPE})
        @POST("v2/tickets/")
        Call<GetTicketResponse> getTicket(@Body GetTicketRequest request);
    }

    public interface GetTicketV2 {
        @Headers({CONTENT_TYPE})
        @POST("v2/oauth/ticket/")
        Call<GetTicketResponseV2> getTicketV2(@Body GetTicketRequestV2 request);
    }

    /**
     * No fixed headers here; the ticket and secret arguments become per-call headers, auto_approve
     * is sent as its decimal text, and the response comes back unparsed.
     */
    public interface GetAuthorize {
        @GET("oauth/authorize")
        Call<ResponseBody> getAuthorize(@Query("client_id") String client_id,
                                        @Query("response_type") String response_type,
                                        @Query("state") String state,
                                        @Query("redirect_uri") String redirect_uri,
                                        @Query("sign") String sign,
                                        @Query("auto_approve") int auto_approve,
                                        @Header(HEADER_TICKET) String ticket,
                                        @Header("Secret") String secret);
    }

    /**
     * The ticket goes in a header rather than in the query string or a body.
     */
    public interface FetchAccountInfo {
        @Headers({CONTENT_TYPE})
        @GET("v2/w/")
        Call<FetchAccountInfoResponse> fetchInfo(@Header(HEADER_TICKET) String ticket);
    }

    /**
     * The action argument replaces {platform} after URL encoding; passing one of the constants
     * below gives v2/oauth/<value>/ticket.
     */
    public interface Platform {
        @Headers({CONTENT_TYPE})
        @POST("v2/oauth/{platform}/ticket")
        Call<PlatformResponse> execute(@Path("platform") String action, @Body PlatformRequest request);

        /**
         * Interface fields are implicitly public static final, so these values are usable as
         * Platform.QQ without any implementation.
         */
        String QQ = "qq";
        String WECHAT = "wechat";
        String WEI_BO = "weibo";
    }

    public interface PlatformVerification {
        @Headers({CONTENT_TYPE})
        @POST("v2/oauth/makeRegPhoneCode")
        Call<SMResponseBody> getVerification(@Body PlatformVerificationRequest request);
    }

    /**
     * Posts to the same v2/oauth/signup path as V3_OAuth_Singup, but with different request and
     * response types.
     */
    public interface PlatformRegister {
        @Headers({CONTENT_TYPE})
        @POST("v2/oauth/signup")
        Call<PlatformRegisterResponse> register(@Body PlatformRegisterRequest request);
    }

    public interface GetOAuthToken {
        @FormUrlEncoded
        @POST("oauth/token")
        Call<GetOAuthTokenResponse> getToken(@FieldMap Map<String, String> params);

        /**
         * Builds the form body username=…&password=…&grant_type=…&client_id=… from the four
         * arguments, in that order.
         */
        @FormUrlEncoded
        @POST("oauth/token")
        Call<GetOAuthTokenResponse> getToken(@Field("username") String username,
                                             @Field("password") String password,
                                             @Field("grant_type") String grant_type,
                                             @Field("client_id") String client_id);

        /**
         * Same endpoint as getToken, but it returns the unparsed body for callers that read the
         * response themselves.
         */
        @FormUrlEncoded
        @POST("oauth/token")
        Call<ResponseBody> getToken2(@FieldMap Map<String, String> params);
    }

    /**
     * The access token travels as a query parameter, not a header.
     */
    public interface GetOAuthUserInfo {
        @GET("oauth/users/info")
        Call<OAuthUserInfoResponse> getUserInfo(@Query("access_token") String token);
    }

    public interface GetOAuthOpenId {
        @Headers({CONTENT_TYPE})
        @GET("oauth/users/open_id")
        Call<OAuthOpenIdResponse> get(@Query("access_token") String token,
                                      @Query("phone") String phone_number);
    }

    /**
     * The Referer value is fixed by the annotation; User-Agent and Access-Token are set per call,
     * and client_id goes in the query string.
     */
    public interface GetCookie {
        @Headers({CONTENT_TYPE, "Referer:https://portal.example/"})
        @GET("v2/session/access-token/")
        Call<GetCookieResponse> get(@Header("User-Agent") String user_argent,
                                    @Header("Access-Token") String token,
                                    @Query("client_id") String client_id);

    }

    public interface getUrl {
        @GET("")
        Call<ResponseBody> get(@Url String url);
    }

    public interface V3_OAuth_Captcha {
        @Headers({CONTENT_TYPE, "App-Id:6", "Features:1", "S-Ver:20150813.07"})
        @GET("")
        Call<ResponseBody> get(@Url String url,
                               @Header("User-Agent") String user_argent,
                               @Header("Device-Id") String device_id);
    }
    /**
     * Carries the same three fixed headers as V3_OAuth_Captcha, with per-call User-Agent and
     * Device-Id.
     */
    public interface V3_OAuth_Ticket {
        @Headers({CONTENT_TYPE, "App-Id:6", "Features:1", "S-Ver:20150813.07"})
        @POST("v2/oauth/ticket")
        Call<V3OAuthTicketResponse>  login(@Header("User-Agent") String user_argent,
                                           @Header("Device-Id") String device_id,
                                           @Body V3OAuthTicketRequest request);

    }
    public interface V3_OAuth_SendPhoneCode {
        @Headers({CONTENT_TYPE})
        @POST("v2/oauth/sendPhoneCode")
        Call<V3OAuthSendPhoneCodeResponse>  sendSms(@Body V3OAuthSendPhoneCodeRequest request);
    }

    public interface V3_OAuth_DeleteUser {
        @POST("v2/oauth/deleteuser")
        @Headers({CONTENT_TYPE})
        Call<ResponseBody>  remove(@Query("phone") String phoneNum);
    }

    /**
     * Shares its path with PlatformRegister.register.
     */
    public interface V3_OAuth_Singup {
        @Headers({CONTENT_TYPE})
        @POST("v2/oauth/signup")
        Call<V3OAuthSignUpResponse>  singUp(@Body V3OAuthSignUpRequest request);
    }

}
