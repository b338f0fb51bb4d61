/*
 * Declares Retrofit service interfaces for a home-management HTTP API covering homes, invitations,
 * members, devices in a home, device permissions and home properties. Each nested interface holds
 * one endpoint, so a caller passes only the one it needs to Retrofit.create and then executes or
 * enqueues the returned Call. Every endpoint sends a caller-supplied access token header and a
 * JSON content type. Ids reach the server as path segments, query values or request-body fields.
 * Replies are either typed models or a raw ResponseBody left to the caller.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home;

import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.request.AcceptHomeInviteRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.request.DenyHomeInviteRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.request.HomeCancelInvition;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.request.HomeDeleteInvition;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.request.HomeExtra;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.request.HomeUpdateMemberPermissionRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.request.InviteUser;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.request.ModifyHome;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.request.NewHome;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.request.UpdateMemberRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.response.Home;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.response.HomeAddDevice;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.response.HomeDeviceListResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.response.HomeInviteeListResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.response.HomeInviterListResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.response.HomeListResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.response.InviteUserResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Holds no instance state, only the two header constants and the nested interfaces.
 */
public final class HomeRESTful {
    /**
     * Header name for each token argument; Retrofit leaves the header out when the token passed is
     * null.
     */
    private final static String ACCESS_TOKEN = "Access-Token";
    private final static String CONTENT_TYPE = "Content-Type:application/json";

    /**
     * 创建一个家庭
     */
    public interface CreateHome {
        /**
         * Maps the reply to a Home model; most other edits here return the raw ResponseBody, which
         * the caller must read or close.
         */
        @Headers(CONTENT_TYPE)
        @POST("v2/home")
        Call<Home> createHome(@Header(ACCESS_TOKEN) String token, @Body NewHome newHome);
    }

    /**
     * 编辑家庭信息
     */
    public interface UpdateHome {
        /**
         * home_id is URL-encoded into the path; a null id makes the call fail with an
         * IllegalArgumentException before anything is sent.
         */
        @Headers(CONTENT_TYPE)
        @PUT("v2/home/{home_id}")
        Call<ResponseBody> updateHome(@Header(ACCESS_TOKEN) String token, @Path("home_id") String home_id, @Body ModifyHome newHome);
    }

    /**
     * 删除家庭
     */
    public interface DeleteHome {
        @Headers(CONTENT_TYPE)
        @DELETE("v2/home/{home_id}")
        Call<ResponseBody> deleteHome(@Header(ACCESS_TOKEN) String token, @Path("home_id") String home_id);
    }

    /**
     * 邀请家庭成员 
     */
    public interface InviteHomeUserService {
        /**
         * 邀请家庭成员
         */
        @Headers(CONTENT_TYPE)
        @POST("v2/home/{home_id}/user_invite")
        Call<InviteUserResponse> inviteHomeUser(@Header(ACCESS_TOKEN) String token, @Path("home_id") String home_id, @Body InviteUser user);
    }

    /**
     * 查询当前用户作为被邀请人的邀请列表
     */
    public interface GetInviteeList {
        /**
         * user_id is a primitive int, so it is always sent, 0 included.
         */
        @Headers(CONTENT_TYPE)
        @GET("v2/homes/invitee_list")
        Call<HomeInviteeListResponse> getInviteeList(@Query("user_id") int user_id, @Header(ACCESS_TOKEN) String token);
    }

    /**
     * 查询当前用户作为邀请人的邀请列表
     */
    public interface GetInviterList {
        /**
         * Same shape as GetInviteeList with another path and model; the method name is shared, so
         * the interface created decides which list comes back.
         */
        @Headers(CONTENT_TYPE)
        @GET("v2/homes/inviter_list")
        Call<HomeInviterListResponse> getInviteeList(@Query("user_id") int user_id, @Header(ACCESS_TOKEN) String token);

    }

    /**
     * 接受邀请
     */
    public interface AcceptHomeInvite {
        /**
         * The home comes from the path and the invitation from invite_id in the body.
         */
        @Headers(CONTENT_TYPE)
        @POST("v2/home/{home_id}/user_accept")
        Call<ResponseBody> accept(@Header(ACCESS_TOKEN) String token, @Path("home_id") String home_id,
                                  @Body AcceptHomeInviteRequest acceptHomeInviteRequest);
    }


    /**
     * 拒绝邀请
     */
    public interface DenyHomeInvite {
        /**
         * Named accept like AcceptHomeInvite's method; the user_deny path decides the action, and
         * the body adds a reason.
         */
        @Headers(CONTENT_TYPE)
        @POST("v2/home/{home_id}/user_deny")
        Call<ResponseBody> accept(@Header(ACCESS_TOKEN) String token, @Path("home_id") String home_id,
                                  @Body DenyHomeInviteRequest denyHomeInviteRequest);
    }


    /**
     * 删除家庭成员
     */
    public interface RemoveMember {
        @Headers(CONTENT_TYPE)
        @DELETE("v2/home/{home_id}/user/{user_id}")
        Call<ResponseBody> remove(@Header(ACCESS_TOKEN) String token, @Path("home_id") String home_id, @Path("user_id") String user_id);
    }


    /**
     * 更新家庭成员信息
     */
    public interface UpdateMember {
        /**
         * Same path as RemoveMember; only PUT with a body tells an update apart from a removal,
         * though both methods are named remove.
         */
        @Headers(CONTENT_TYPE)
        @PUT("v2/home/{home_id}/user/{user_id}")
        Call<ResponseBody> remove(@Header(ACCESS_TOKEN) String token, @Path("home_id") String home_id, @Path("user_id") String user_id,
                                  @Body UpdateMemberRequest newInfo);
    }

    /**
     * 获取家庭信息列表
     */
    public interface GetHomeList {
        /**
         * Like the invitation lists, user_id is an int query value that is always sent.
         */
        @Headers(CONTENT_TYPE)
        @GET("v2/homes")
        Call<HomeListResponse> getHomeList(@Query("user_id") int user_id, @Header(ACCESS_TOKEN) String token);
    }

    /**
     * 添加一个设备到家庭里
     */
    public interface AddDevice {
        /**
         * Here the home id comes before the token, unlike the member endpoints, so argument order
         * must be checked per method.
         */
        @Headers(CONTENT_TYPE)
        @POST("v2/home/{home_id}/device_add")
        Call<ResponseBody> add(@Path("home_id") String home_id, @Header(ACCESS_TOKEN) String token,
                               @Body HomeAddDevice add);
    }

    /**
     * 删除一个设备,把设备从家庭中移去
     */
    public interface DeleteDevice {
        /**
         * device_id is an int path segment written as decimal text, so 42 yields
         * v2/home/{home_id}/device/42.
         */
        @Headers(CONTENT_TYPE)
        @DELETE("v2/home/{home_id}/device/{device_id}")
        Call<ResponseBody> delete(@Path("home_id") String home_id, @Path("device_id") int device_id,
                                  @Header(ACCESS_TOKEN) String token);
    }

    /**
     * 获取家庭设备列表
     */
    public interface DeviceList {
        @Headers(CONTENT_TYPE)
        @GET("v2/home/{home_id}/devices")
        Call<HomeDeviceListResponse> get(@Path("home_id") String home_id, @Header(ACCESS_TOKEN) String token);
    }

    /**
     * 更新家庭成员的操作和设备的权限 
     */
    public interface UpdateMemberPermission {
        @Headers(CONTENT_TYPE)
        @PUT("v2/home/{home_id}/device_permission")
        Call<ResponseBody> update(@Path("home_id") String home_id, @Header(ACCESS_TOKEN) String token,
                                  @Body HomeUpdateMemberPermissionRequest request);
    }

    /**
     * 获取家庭扩展增强信息
     */
    public interface GetHomeExtra {
        /**
         * Shares the HomeExtra type with UpdateHomeExtra, so reads and writes use one model.
         */
        @Headers(CONTENT_TYPE)
        @GET("v2/home/{home_id}/property")
        Call<HomeExtra> get(@Path("home_id") String home_id, @Header(ACCESS_TOKEN) String token);
    }

    /**
     * 更新家庭扩展增强信息
     */
    public interface UpdateHomeExtra {
        /**
         * Writes with POST to the same property path that GetHomeExtra reads.
         */
        @Headers(CONTENT_TYPE)
        @POST("v2/home/{home_id}/property")
        Call<ResponseBody> update(@Path("home_id") String home_id, @Header(ACCESS_TOKEN) String token, @Body HomeExtra homeExtra);
    }

    /**
     * 获取设备在家庭里的权限 
     */
    public interface GetMemberPermission {
        /**
         * The path begins with v2/homes; the member id is a String query value that Retrofit
         * leaves out when null.
         */
        @Headers(CONTENT_TYPE)
        @GET("v2/homes/{home_id}/device_authority")
        Call<ResponseBody> get(@Path("home_id") String home_id, @Query("user_id") String member_user_id, @Header(ACCESS_TOKEN) String token);
    }

    /**
     * 取消邀请
     */
    public interface CancelInvition {
        /**
         * Cancelling is a POST whose body names the invitation while the path names the home.
         */
        @Headers(CONTENT_TYPE)
        @POST("v2/home/{home_id}/invite_cancel")
        Call<ResponseBody> cancel(@Path("home_id") String home_id, @Header(ACCESS_TOKEN) String token, @Body HomeCancelInvition cancelInvition);
    }

    /**
     * 删除已拒绝的邀请/已接受的邀请/已取消的邀请/已无效的邀请
     */
    public interface DeleteInvition {
        // DELETE with a request body must be declared through @HTTP
        @HTTP(method = "DELETE", path = "v2/homes/invitation/delete", hasBody = true)
        @Headers(CONTENT_TYPE)
        Call<ResponseBody> delete(@Header(ACCESS_TOKEN) String token, @Body HomeDeleteInvition deleteInvition);
    }
}
