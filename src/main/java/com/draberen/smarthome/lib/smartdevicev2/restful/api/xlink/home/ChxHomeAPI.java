/*
 * Declares the Retrofit endpoints for homes on the xlink v2 REST service. It covers listing a
 * user's homes and invitations, creating, editing and deleting a home, and reading or setting its
 * property. It also covers inviting users, accepting, denying, cancelling and deleting
 * invitations, and managing members and devices. Each method only builds a Call, and nothing is
 * sent until the caller runs execute or enqueue on it. Some replies come back as typed classes,
 * and others as a raw ResponseBody that the caller must read and close. The paths have no leading
 * slash, so each is appended to the base URL's own path.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home;

import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.AcceptHomeInviteRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.DenyHomeInviteRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.HomeCancelInvition;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.HomeDeleteInvition;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.HomeExtra;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.HomeUpdateMemberPermissionRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.InviteUser;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.ModifyHome;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.NewHome;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.UpdateMemberRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.Home;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeAddDevice;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeDeviceListResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeInviteeListResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeInviterListResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeListResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.InviteUserResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ChxHomeAPI {

    /**
     * 获取用户的家庭列表
     *
     * @param user_id
     * @return
     */
    @GET("v2/homes")
    Call<HomeListResponse> getHomeList(@Query("user_id") int user_id);

    /**
     * 获取用户的邀请人列表
     *
     * @param user_id
     * @return
     */
    @GET("v2/homes/inviter_list")
    Call<HomeInviterListResponse> getInviterList(@Query("user_id") int user_id);

    /**
     * 获取用户的被邀请人列表
     *
     * @param user_id
     * @return
     */
    @GET("v2/homes/invitee_list")
    Call<HomeInviteeListResponse> getInviteeList(@Query("user_id") int user_id);

    /**
     * 创建一个新家庭
     *
     * @param newHome
     * @return
     */
    @POST("v2/home")
    Call<Home> createHome(@Body NewHome newHome);

    /**
     * 修改家庭信息
     *
     * @param home_id
     * @return
     */
    @PUT("v2/home/{home_id}")
    Call<ResponseBody> updateHome(@Path("home_id") String home_id, @Body ModifyHome modifyHome);

    /**
     * 删除家庭
     *
     * @param home_id
     * @return
     */
    @DELETE("v2/home/{home_id}")
    Call<ResponseBody> deleteHome(@Path("home_id") String home_id);

    /**
     * 获取家庭的属性
     *
     * @param home_id
     * @return
     */
    @GET("v2/home/{home_id}/property")
    Call<HomeExtra> getProperty(@Path("home_id") String home_id);

    /**
     * 更新家庭的属性
     *
     * @param home_id
     * @return
     */
    @POST("v2/home/{home_id}/property")
    Call<ResponseBody> update(@Path("home_id") String home_id, @Body HomeExtra homeExtra);

    /**
     * 邀请家庭用户
     *
     * @param home_id
     * @param inviteUserRequest
     * @return
     */
    @POST("v2/home/{home_id}/user_invite")
    Call<InviteUserResponse> inviteHomeUser(@Path("home_id") String home_id, @Body InviteUser inviteUserRequest);

    /**
     * 接受邀请加入家庭
     *
     * @param home_id
     * @return
     */
    @POST("v2/home/{home_id}/user_accept")
    Call<ResponseBody> accept(@Path("home_id") String home_id, @Body AcceptHomeInviteRequest acceptHome);

    /**
     * 拒绝加入家庭
     *
     * @param home_id
     * @param denyHome
     * @return
     */
    @POST("v2/home/{home_id}/user_deny")
    Call<ResponseBody> accept(@Path("home_id") String home_id, @Body DenyHomeInviteRequest denyHome);

    /**
     * 删除邀请人列表里的记录
     *
     * @param homeDeleteInvition
     * @return
     */
    @HTTP(method = "DELETE", path = "v2/homes/invitation/delete", hasBody = true)
    Call<ResponseBody> delete(@Body HomeDeleteInvition homeDeleteInvition);

    /**
     * 取消被邀请人的邀请
     *
     * @param home_id
     * @param homeCancelInvition
     * @return
     */
    @POST("v2/home/{home_id}/invite_cancel")
    Call<ResponseBody> cancel(@Path("home_id") String home_id, @Body HomeCancelInvition homeCancelInvition);

    /**
     * 修改家庭用户信息
     *
     * @param home_id
     * @param user_id
     * @param updateMemberRequest
     * @return
     */
    @PUT("v2/home/{home_id}/user/{user_id}")
    Call<ResponseBody> remove(@Path("home_id") String home_id, @Path("user_id") String user_id, @Body UpdateMemberRequest updateMemberRequest);

    /**
     * 移除家庭用户
     *
     * @param home_id
     * @param user_id
     * @return
     */
    @DELETE("v2/home/{home_id}/user/{user_id}")
    Call<ResponseBody> remove(@Path("home_id") String home_id, @Path("user_id") String user_id);

    /**
     * 删除家庭设备
     *
     * @param home_id
     * @param device_id
     * @return
     */
    @DELETE("v2/home/{home_id}/device/{device_id}")
    Call<ResponseBody> delete(@Path("home_id") String home_id, @Path("device_id") int device_id);

    /**
     * 获取家庭设备列表
     *
     * @param home_id
     * @return
     */
    @GET("v2/home/{home_id}/devices")
    Call<HomeDeviceListResponse> get(@Path("home_id") String home_id);

    /**
     * 家庭设备权限授予
     *
     * @param home_id
     * @return
     */
    @PUT("v2/home/{home_id}/device_permission")
    Call<ResponseBody> update(@Path("home_id") String home_id, @Body HomeUpdateMemberPermissionRequest request);

    /**
     * 将设备添加到家庭中
     *
     * @param home_id
     * @return
     */
    @POST("v2/home/{home_id}/device_add")
    Call<ResponseBody> add(@Path("home_id") String home_id, @Body HomeAddDevice homeAddDevice);

    /**
     * 获取家庭中用户权限
     *
     * @param home_id
     * @param user_id
     * @return
     */
    @GET("v2/homes/{home_id}/device_authority")
    Call<ResponseBody> get(@Path("home_id") String home_id, @Query("user_id") String user_id);

}
