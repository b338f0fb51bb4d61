/*
 * Declares Retrofit service interfaces for four user endpoints: third-party login, access-token
 * refresh, updating a user's base info and reading a user's open info. Two shared constants supply
 * the JSON content-type header and the name of the access-token header. Each interface is turned
 * into a client by Retrofit, which sends the request body as JSON and parses the typed response.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.user;

import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.user.gson.request.ModifyUserBaseInfoRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.user.gson.request.PlatformXLinkRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.user.gson.request.RefreshTokenRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.user.gson.response.PlatformXLinkResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.user.gson.response.RefreshTokenResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.user.gson.response.UserOpenInfoResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class UserRESTful {

    private static final String CONTENT_TYPE = "Content-Type:application/json";
    private static final String ACCESS_TOKEN = "Access-Token";

    public interface UserAuthThird {

        @Headers({CONTENT_TYPE})
        @POST("v2/user_auth_third")
        Call<PlatformXLinkResponse> login(@Body PlatformXLinkRequest request);

    }

    public interface RefreshTokenService {
        /**
         * Sends the current token in the header and the refresh details in the JSON body.
         */
        @Headers(CONTENT_TYPE)
        @POST("v2/user/token/refresh")
        Call<RefreshTokenResponse> refreshToken(@Header(ACCESS_TOKEN) String token, @Body RefreshTokenRequest request);
    }

    public interface ModifyUserBaseInfo {
        /**
         * The leading slash makes Retrofit resolve this path from the host root instead of
         * appending it to the base URL's path.
         */
        @Headers(CONTENT_TYPE)
        @PUT("/v2/user/{user_id}")
        Call<ResponseBody> update(@Header(ACCESS_TOKEN) String token, @Path("user_id") int userid, @Body ModifyUserBaseInfoRequest request);
    }

    public interface FetchUserOpenInfo {
        /**
         * Takes no token header, so only the user id in the path identifies the request.
         */
        @Headers({CONTENT_TYPE})
        @GET("/v2/user/{user_id}/open_info")
        Call<UserOpenInfoResponse> fetch(@Path("user_id") int userid);
    }

}
