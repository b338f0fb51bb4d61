/*
 * Manages a user's homes, their members and invites, and the devices assigned to them, through a
 * Retrofit client built in init, which must run before any other call. Every public method first
 * requires a logged-in ChxAccount, then does its blocking HTTP call inside an AsyncTask and
 * reports to a RESTfulCallback. The home list is cached in mHomeList together with the last list
 * response, and is fetched again only while mHomeIsChange is set. Write operations that get HTTP
 * 200 set that flag, so the next list read goes to the server instead of using the cache.
 */
package com.draberen.smarthome.lib.smartdevicev2.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.draberen.smarthome.lib.smartdevicev2.QRCode.HomeInviteGSon;
import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.HomeUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.restful.RestfulAsyncTask;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.ChxHomeAPI;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.AcceptHomeInviteRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.DenyHomeInviteRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.InviteUser;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.ModifyHome;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.NewHome;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.Home;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeAddDevice;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeDeviceListResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeInviteeListResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeListResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.InviteUserResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.interceptor.AccessTokenInterceptor;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HomeManager {

    public static final String DEFAULT_HOME_NAME = "我的家庭";

    /**
     * Shared instance created lazily by getInstance; it is never replaced once set.
     */
    private static HomeManager sHomeManager;

    private Context mContext = null;

    /**
     * Cache of the user's homes keyed by home ID. Only the private getHomeList fills it, after a
     * 200 response. It stays null until init runs.
     */
    private ConcurrentMap<String, HomeListResponse.HomeBean> mHomeList = null;

    /**
     * Last home-list response. It is returned as-is while mHomeIsChange is false, and keeps its
     * old value, or null, when a fetch throws IOException.
     */
    private Response<HomeListResponse> mHomeListResponse = null;

    /**
     * Dirty flag for the home cache. It starts true so the first read fetches, is set false only
     * after a 200 list refresh, and is set true by writes that return 200.
     */
    private boolean mHomeIsChange = true;

    private Retrofit retrofit_xlink = null;

    private ChxHomeAPI mHomeAPI;

    /**
     * Double-checked lazy creation: the second null check inside the lock on
     * ChxDeviceManager.class stops two threads that both saw null from each building an instance.
     */
    public static HomeManager getInstance() {
        if (sHomeManager == null) {
            synchronized (ChxDeviceManager.class) {
                if (sHomeManager == null) {
                    sHomeManager = new HomeManager();
                }
            }
        }
        return sHomeManager;
    }

    /**
     * Must be called before any other method, since mHomeAPI and mHomeList are null until then.
     * Calling it again empties the cache and forces a fresh fetch on the next read. Only the
     * application context is kept, so no Activity is held by the singleton.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        mHomeList = new ConcurrentHashMap<>();
        mHomeIsChange = true;
        initRESTful();
    }

    private void initRESTful() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies for every home call.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new AccessTokenInterceptor())
                .build();
        // The base URL comes from the system property smarthome.cloud.url when it is set,
        // otherwise from the built-in default.
        retrofit_xlink  = new Retrofit.Builder().client(okHttpClientBuilder)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("smarthome.cloud.url", "https://smartisan-api.aldevia.cn"))
                .build();
        // mHomeAPI is the only way the other methods reach the server.
        mHomeAPI = retrofit_xlink.create(ChxHomeAPI.class);
    }

    /**
     * Delivers the cached home list, refreshed first if dirty, to the callback. The callback gets
     * error 1000 when there is no account, and 417 when no response exists at all.
     */
    public void getHomeList(final RESTfulCallback<List<HomeListResponse.HomeBean>> callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            if (callback != null) {
                callback.onError(1000, "");
            }
            LogUtil.e("Method getHomeList can not run, Didn't login.");
            return;
        }

        RestfulAsyncTask task = new RestfulAsyncTask(callback) {
            @Override
            protected Response<HomeListResponse> doInBackground(Object... params) {
                // Runs on the AsyncTask worker thread and may use the cache without any network
                // call.
                return getHomeList(account);
            }

            @Override
            protected void onPostExecute(Object o) {
                if (callback != null) {
                    // Null only when no list response has ever been stored, such as when the first
                    // fetch threw IOException.
                    if (o == null) {
                        callback.onError(417, "");
                        return;
                    } else {
                        Response<HomeListResponse> response = (Response<HomeListResponse>)o;
                        // The list is built from mHomeList values, not from the response body, so
                        // a non-200 code is reported together with whatever the cache still holds.
                        // For example, a 500 after an earlier 200 gives code 500 and the previous
                        // homes.
                        HomeListResponse.HomeBean[] array = mHomeList.values().toArray(new HomeListResponse.HomeBean[mHomeList.values().size()]);
                        callback.onResponse(response.code(), Arrays.asList(array));
                    }
                }
            }
        };

        task.execute();
    }

    /**
     * Blocking helper shared by getHomeList, getHome and getNoHostDevices. When the flag is clear
     * it returns the stored response without a request. After a 200 it brings mHomeList in line
     * with the server list. Any other code leaves the cache alone and the flag set.
     */
    private Response<HomeListResponse> getHomeList(ChxAccount account) {

        if (mHomeIsChange) {
            Call<HomeListResponse> homeListCall = mHomeAPI.getHomeList(account.getXLink_user_id());
            try {
                mHomeListResponse = homeListCall.execute();
                if (mHomeListResponse.code() == 200) {
                    HomeListResponse responseList = mHomeListResponse.body();
                    // Removing while iterating is allowed on ConcurrentHashMap values. Matching
                    // uses HomeBean's equals. For example, with cached homes A and B and a server
                    // list of B and C, A is dropped here and C is added by the next loop.
                    for (HomeListResponse.HomeBean homeBean : mHomeList.values()) {
                        if (!responseList.getList().contains(homeBean)) {
                            mHomeList.remove(homeBean.getId());
                        }
                    }
                    for (HomeListResponse.HomeBean homeBean : responseList.getList()) {
                        mHomeList.put(homeBean.getId(), homeBean);
                    }
                    // Cleared only on success, so a failed or non-200 fetch is retried on the next
                    // read.
                    mHomeIsChange = false;
                }
            } catch (IOException e) {
                LogUtil.e("getHomeList exception:" + e);
            }
        }

        return mHomeListResponse;
    }

    /**
     * Looks up one home by ID in the cache after the same refresh that getHomeList does.
     */
    public void getHome(final String homeId, final RESTfulCallback<HomeListResponse.HomeBean> callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            if (callback != null) {
                callback.onError(1000, "");
            }
            LogUtil.e("Method getHome can not run, Didn't login.");
            return;
        }

        RestfulAsyncTask task = new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                return getHomeList(account);
            }

            @Override
            protected void onPostExecute(Object o) {
                if (callback != null) {
                    if (o == null) {
                        callback.onError(417, "");
                        return;
                    } else {
                        Response<HomeListResponse> response = (Response<HomeListResponse>)o;
                        // Null when the ID is not in the cache, and it is still reported with the
                        // response's code.
                        HomeListResponse.HomeBean homeBean = mHomeList.get(homeId);
                        callback.onResponse(response.code(), homeBean);
                    }
                }
            }
        };

        task.execute();
    }

    /**
     * Creates a home with the given name. Delivery of the response to the callback is left to
     * RestfulAsyncTask, since onPostExecute is not overridden here.
     */
    public void insert(final String homeName, final RESTfulCallback<Home> callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            if (callback != null) {
                callback.onError(1000, "");
            }
            LogUtil.e("Method insert can not run, Didn't login.");
            return;
        }

        RestfulAsyncTask task = new RestfulAsyncTask(callback) {
            @Override
            protected Response<Home> doInBackground(Object[] params) {
                NewHome newHome = new NewHome();
                newHome.setName(homeName);
                Call<Home> call = mHomeAPI.createHome(newHome);

                Response<Home> response = null;
                try {
                    response = call.execute();
                    if (response.code() == 200) {
                        // Marks the cache dirty so the new home appears on the next list read.
                        mHomeIsChange = true;
                    }
                } catch (IOException e) {
                    LogUtil.e("createHome exception:" + e);
                }
                return response;
            }
        };
        task.execute();
    }

    /**
     * Sends the changed home fields, and marks the cache dirty on 200.
     */
    public void update(final String home_id, final ModifyHome updateValue, final RESTfulCallback<ResponseBody> callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            if (callback != null) {
                callback.onError(1000, "");
            }
            LogUtil.e("Method update can not run, Didn't login.");
            return;
        }

        RestfulAsyncTask task = new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Call<ResponseBody> call = mHomeAPI.updateHome(home_id, updateValue);

                Response<ResponseBody> response = null;
                try {
                    response = call.execute();
                    LogUtil.d("updateHome:" + response.toString());
                    if (response.code() == 200) {
                        mHomeIsChange = true;
                        LogUtil.d("updateHome success.");
                    }
                } catch (IOException e) {
                    LogUtil.e("updateHome e:" + e);
                }
                // Posted after every attempt, including non-200 and IOException, and from the
                // worker thread, so subscribers see it whether or not the change was stored.
                EventBus.getDefault().post(new HomeUpdateEvent(home_id));
                return response;
            }
        };
        task.execute();
    }

    /**
     * Deletes the home by ID, and marks the cache dirty on 200.
     */
    public void delete(final String home_id, final RESTfulCallback callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            if (callback != null) {
                callback.onError(1000, "");
            }
            LogUtil.e("Method delete can not run, Didn't login.");
            return;
        }

        RestfulAsyncTask task = new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {

                Call<ResponseBody> call = mHomeAPI.deleteHome(home_id);

                Response<ResponseBody> response = null;
                try {
                    response = call.execute();
                    if (response.code() == 200) {
                        mHomeIsChange = true;
                    }
                } catch (IOException e) {
                    LogUtil.e("deleteHome exception:" + e);
                }
                return response;
            }
        };
        task.execute();
    }

    /**
     * Sends an invite for the home, and marks the cache dirty on 200.
     */
    public void inviteHomeUser(final String home_id, final InviteUser inviteUser, final RESTfulCallback<InviteUserResponse> callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            if (callback != null) {
                callback.onError(1000, "");
            }
            LogUtil.e("Method inviteHomeUser can not run, Didn't login.");
            return;
        }

        RestfulAsyncTask task = new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {

                Call<InviteUserResponse> call = mHomeAPI.inviteHomeUser(home_id, inviteUser);
                Response<InviteUserResponse> response = null;
                try {
                    response = call.execute();
                    if (response.code() == 200) {
                        mHomeIsChange = true;
                    }
                } catch (IOException e) {
                    LogUtil.e("inviteHomeUser IOException:" + e);
                }
                return response;
            }
        };
        task.execute();
    }

    /**
     * Reads the invites for the current user's ID. It is read-only, so the cache flag is not
     * touched.
     */
    public void getInviteHome(final RESTfulCallback<HomeInviteeListResponse> callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            if (callback != null) {
                callback.onError(1000, "");
            }
            LogUtil.e("Method getInviteHome can not run, Didn't login.");
            return;
        }

        RestfulAsyncTask task = new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {

                Call<HomeInviteeListResponse> call = mHomeAPI.getInviteeList(account.getXLink_user_id());
                Response<HomeInviteeListResponse> response = null;
                try {
                    response = call.execute();
                } catch (IOException e) {
                    LogUtil.e("getInviteHome exception:" + e);
                }
                return response;
            }
        };
        task.execute();
    }

    /**
     * Accepts an invite using the invite ID and home ID carried in the HomeInviteGSon data, and
     * marks the cache dirty on 200.
     */
    public void acceptHomeInvite(final HomeInviteGSon homeInvite, final RESTfulCallback callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            if (callback != null) {
                callback.onError(1000, "");
            }
            LogUtil.e("Method acceptHomeInvite can not run, Didn't login.");
            return;
        }

        RestfulAsyncTask task = new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                AcceptHomeInviteRequest acceptHomeInviteRequest = new AcceptHomeInviteRequest();
                acceptHomeInviteRequest.setInvite_id(homeInvite.getData().getInviteID());
                Call<ResponseBody> call = mHomeAPI.accept(homeInvite.getData().getHomeID(), acceptHomeInviteRequest);
                Response<ResponseBody> response = null;
                try {
                    response = call.execute();
                    if (response.code() == 200) {
                        mHomeIsChange = true;
                    }
                } catch (IOException e) {
                    LogUtil.e("acceptHomeInvite exception:" + e);
                }
                return response;
            }
        };
        task.execute();
    }

    /**
     * Builds a deny request for the invite in homeInvite and leaves the cache flag unchanged.
     */
    public void denyHomeInvite(final HomeInviteGSon homeInvite, final RESTfulCallback callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            if (callback != null) {
                callback.onError(1000, "");
            }
            LogUtil.e("Method denyHomeInvite can not run, Didn't login.");
            return;
        }

        RestfulAsyncTask task = new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                DenyHomeInviteRequest denyHomeInviteRequest = new DenyHomeInviteRequest();
                denyHomeInviteRequest.setInvite_id(homeInvite.getData().getInviteID());
                // The reason field always carries this fixed text.
                denyHomeInviteRequest.setReason("No");
                Call<ResponseBody> call = mHomeAPI.accept(homeInvite.getData().getHomeID(), denyHomeInviteRequest);
                Response<ResponseBody> response = null;
                try {
                    response = call.execute();
                } catch (IOException e) {
                    LogUtil.e("acceptHomeInvite exception:" + e);
                }
                return response;
            }
        };
        task.execute();
    }

    /**
     * Removes a user from a home, and marks the cache dirty on 200.
     */
    public void removeHomeMember(final String home_id, final String user_id, final RESTfulCallback<ResponseBody> callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            if (callback != null) {
                callback.onError(1000, "");
            }
            LogUtil.e("Method removeHomeMember can not run, Didn't login.");
            return;
        }

        RestfulAsyncTask task = new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {

                Call<ResponseBody> call = mHomeAPI.remove(home_id, user_id);
                Response<ResponseBody> response = null;
                try {
                    response = call.execute();
                    if (response.code() == 200) {
                        mHomeIsChange = true;
                    }
                } catch (IOException e) {
                    LogUtil.e("getHomeList exception:" + e);
                }
                return response;
            }
        };
        task.execute();
    }

    /**
     * Finds the account's devices that belong to none of the user's homes. The result is error 417
     * if the home list or any home's device list cannot be read. With no homes, every device is
     * returned.
     */
    public void getNoHostDevices(final RESTfulCallback<List<ChxDevice>> callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            if (callback != null) {
                callback.onError(1000, "");
            }
            LogUtil.e("Method getNoHostDevices can not run, Didn't login.");
            return;
        }

        // A plain AsyncTask rather than RestfulAsyncTask, so this method calls onStart and maps
        // the result to a code itself.
        AsyncTask task = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // May come from the cache. Retrofit gives a null body for non-2xx responses, which
                // the next check treats as failure.
                Response<HomeListResponse> homeListResponse = getHomeList(account);
                if (homeListResponse == null || homeListResponse.body() == null) {
                    return null;
                }
                HomeListResponse responseList = homeListResponse.body();
                List<HomeListResponse.HomeBean> homeBeanList = responseList.getList();
                List<ChxDevice> allDevice = ChxDeviceManager.getInstance().getAllDevices();
                List<ChxDevice> noHostDevices = new ArrayList<>();
                // Keys are compared with equals, so a device matches only when getId and
                // getDeviceId give equal objects of the same type.
                Map<Object, HomeDeviceListResponse.HostDevice> hostDevices = new HashMap<>();
                for (HomeListResponse.HomeBean homeBean : homeBeanList) {
                    // One blocking request per home in turn. A single failure abandons the whole
                    // result rather than returning a partial list.
                    HomeDeviceListResponse homeDeviceListResponse = getHomeDevices(account, homeBean.getId());
                    if (homeDeviceListResponse == null) {
                        return null;
                    }
                    List<HomeDeviceListResponse.HostDevice> devices = homeDeviceListResponse.getList();
                    for (HomeDeviceListResponse.HostDevice hostdevice : devices) {
                        hostDevices.put(hostdevice.getId(), hostdevice);
                    }
                }
                // For example, if homes hold devices 5 and 7 and the account has 5, 7 and 9, only
                // device 9 is returned.
                for (ChxDevice device : allDevice) {
                    HomeDeviceListResponse.HostDevice dev = hostDevices.get(device.getDeviceId());
                    if (dev == null) {
                        noHostDevices.add(device);
                    }
                }
                return noHostDevices;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (callback != null) {
                    if (o != null) {
                        // Success always reports 200 here, whatever code the underlying calls
                        // returned.
                        callback.onResponse(200, (List) o);
                    } else {
                        callback.onError(417, "");
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Fetches one home's device list and hands the raw response to RestfulAsyncTask. It does not
     * touch the cache.
     */
    public void getHomeDevices(final String homeId, final RESTfulCallback<HomeDeviceListResponse> callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            if (callback != null) {
                callback.onError(1000, "");
            }
            LogUtil.e("Method getHomeDevices can not run, Didn't login.");
            return;
        }

        RestfulAsyncTask task = new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Call<HomeDeviceListResponse> call = mHomeAPI.get(homeId);
                Response<HomeDeviceListResponse> response = null;
                try {
                    response = call.execute();
                } catch (IOException e) {
                    LogUtil.e("Get home devices list failure, e: " + e);
                }
                return response;
            }
        };
        task.execute();

    }

    /**
     * Blocking variant used by getNoHostDevices. It returns null on IOException or on any response
     * without a body, and the account argument is not used in the request.
     */
    private HomeDeviceListResponse getHomeDevices(ChxAccount account, String homeId) {

        HomeDeviceListResponse reqsponseList = null;
        Call<HomeDeviceListResponse> homeListCall = mHomeAPI.get(homeId);
        Response<HomeDeviceListResponse> response = null;
        try {
            response = homeListCall.execute();
        } catch (IOException e) {
            LogUtil.e("getHomeList exception:" + e);
        }

        if (response != null) {
            reqsponseList = response.body();
        }

        return reqsponseList;

    }

    /**
     * Adds a device to a home with fixed authority and sub-role values, and marks the cache dirty
     * on 200.
     */
    public void addDevice(final String homeId, final int deviceId, final RESTfulCallback callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            if (callback != null) {
                callback.onError(1000, "");
            }
            LogUtil.e("Method addDevice can not run, Didn't login.");
            return;
        }

        RestfulAsyncTask task = new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                HomeAddDevice homeAddDevice = new HomeAddDevice();
                homeAddDevice.setDevice_id(deviceId);
                homeAddDevice.setAuthority("RW");
                homeAddDevice.setSub_role("0");
                Call<ResponseBody> call = mHomeAPI.add(homeId, homeAddDevice);

                Response<ResponseBody> response = null;
                try {
                    response = call.execute();
                    if (response.code() == 200) {
                        mHomeIsChange = true;
                    }
                } catch (IOException e) {
                    LogUtil.e("addDevice exception:" + e);
                }
                return response;
            }
        };
        task.execute();
    }

    /**
     * Removes a device from a home, and marks the cache dirty on 200.
     */
    public void deleteDevice(final String homeId, final int deviceId, final RESTfulCallback<ResponseBody> callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            if (callback != null) {
                callback.onError(1000, "");
            }
            LogUtil.e("Method deleteDevice can not run, Didn't login.");
            return;
        }

        RestfulAsyncTask task = new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Call<ResponseBody> call = mHomeAPI.delete(homeId, deviceId);

                Response<ResponseBody> response = null;
                try {
                    response = call.execute();
                    if (response.code() == 200) {
                        mHomeIsChange = true;
                    }
                } catch (IOException e) {
                    LogUtil.e("deleteDevice exception:" + e);
                }
                return response;
            }
        };
        task.execute();
    }

}
