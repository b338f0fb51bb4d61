/*
 * Sets up a device-cloud SDK and four Retrofit clients, then offers device, account, sharing and
 * data point operations on top of them. init must run first: it prepares the account, home and
 * device managers, starts the SDK with the stored account's tokens, and builds the HTTP clients
 * that later methods use; start then launches the SDK. Device work (scan, subscribe, connect,
 * sync, reading and writing data points) runs as SDK tasks whose listeners update ChxDeviceManager
 * and then call the caller's callback. REST work runs blocking Retrofit calls on AsyncTask or
 * RestfulAsyncTask workers, and data point writes are queued on their own handler thread, spaced
 * at least 500 ms apart.
 */
package com.draberen.smarthome.lib.smartdevicev2.manager;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.restful.api.app.ThirdPartyAuthApi;
import cn.aldevia.sdk.common.BaseLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodes;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.XLinkDataPoint;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.v5.internal.ProtocolConfig;
import cn.aldevia.sdk.v5.listener.XLinkScanDeviceListener;
import cn.aldevia.sdk.v5.listener.XLinkTaskListener;
import cn.aldevia.sdk.v5.manager.CloudConnectionState;
import cn.aldevia.sdk.v5.manager.XLinkSendDataPolicy;
import cn.aldevia.sdk.v5.manager.XLinkUser;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.connection.XLinkConnectDeviceTask;
import cn.aldevia.sdk.v5.module.connection.XLinkScanDeviceTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkGetDataPointMetaInfoTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkGetDataPointTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkSetDataPointTask;
import cn.aldevia.sdk.v5.module.http.XLinkRemoveDeviceTask;
import cn.aldevia.sdk.v5.module.http.XLinkSyncDeviceListTask;
import cn.aldevia.sdk.v5.module.http.XLinkThirdPartyAuthorizeTask;
import cn.aldevia.sdk.v5.module.main.XLinkConfig;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;
import cn.aldevia.sdk.v5.module.subscription.XLinkAddDeviceTask;
import cn.aldevia.wrapper.XLinkAndroidSDK;

import com.draberen.smarthome.lib.smartdevicev2.R;
import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.device.AbstractDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.UpdateListEvent;
import com.draberen.smarthome.lib.smartdevicev2.restful.ErrorInfo;
import com.draberen.smarthome.lib.smartdevicev2.restful.RestfulAsyncTask;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.AccountRESTful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.ChxAccountAPI;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.GetTicketRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.GetTicketRequestV2;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.ImageVerificationRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.PlatformRegisterRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.PlatformRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.PlatformVerificationRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.SMCookieRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.SMRegisterRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.V3OAuthSendPhoneCodeRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.V3OAuthSignUpRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.V3OAuthTicketRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.VerificationRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.FetchAccountInfoResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.GetAuthorityResponse;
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
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.ChxDeviceAPI;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request.DeviceDetailRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request.GetDataPointStatusRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request.GetDeviceNewVersionRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request.UpgradeCheckRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.DeviceDetailResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.GetDataPointStatusResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.GetDeviceNewVersionResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.GetVDeviceResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.ShareDeviceListResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.UpgradeCheckResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.ChxUserAPI;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.request.ModifyUserBaseInfoRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.request.PlatformXLinkRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.response.PlatformXLinkResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.response.UserOpenInfoResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.utils.XLinkErrorBody;
import com.draberen.smarthome.lib.smartdevicev2.restful.interceptor.AccessTokenInterceptor;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.lib.smartdevicev2.util.DeviceIdCache;
import com.draberen.smarthome.lib.smartdevicev2.util.ErrorCode;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.smartdevicev2.util.SMErrorCode;
import com.draberen.smarthome.lib.smartdevicev2.util.ScanCallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.Utils;
import com.draberen.smarthome.lib.smartdevicev2.xlink.listener.XLinkConnectDeviceListener;
import com.draberen.smarthome.lib.smartdevicev2.xlink.listener.XLinkListener;
import com.draberen.smarthome.lib.smartdevicev2.xlink.listener.XLinkSyncDeviceListener;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libcommonutil.utils.ChxLogUtils;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Normally obtained through getInstance so the whole process shares one set of clients and task
 * fields; apart from getInstance, connectDevice is the only public static method and it reads no
 * instance state.
 */
public class ChxRestful {
    public void setPrintLog(boolean printLog) {
    }

    public final static String TAG = ChxRestful.class.getSimpleName();

    /**
     * Created lazily by getInstance under the class lock and never reset afterwards.
     */
    private static ChxRestful mChxRestful = null;
    /**
     * Application context stored by init; every method that reads user agent, device id, string
     * resources or network state through it needs init to have run first.
     */
    private Context mContext = null;

    /**
     * Last device-list sync task, kept so stopSyncDeviceList can cancel it; each
     * startSyncDeviceList call while signed in overwrites it without cancelling the previous one.
     */
    Task mGetDevListTask = null;
    /**
     * Current scan task, set by scanDevice and cleared by stopScanDevice.
     */
    XLinkScanDeviceTask mScanTask = null;
    /**
     * Current subscribe task; stopAddDevice cancels it and clears mSubscribing together with it.
     */
    private XLinkAddDeviceTask mAddDeviceTask = null;

    /**
     * Retrofit instance for the device cloud base URL; its OkHttp client is the only one of the
     * four that also carries AccessTokenInterceptor.
     */
    private Retrofit retrofit_xlink = null;
    /**
     * Retrofit instance for the account server; mChxAccountAPI is built from it.
     */
    private Retrofit retrofit_sm = null;
    /**
     * Retrofit instance for the OAuth server; the token, user info, authorize and open id services
     * are created from it on each call rather than cached.
     */
    private Retrofit retrofit_sm_oauth = null;
    /**
     * Retrofit instance for the cookie server, used only by getCookieByAccessToken.
     */
    private Retrofit retrofit_cookie = null;
    /**
     * Kept because XLinkListener is built from the Application in initXLink.
     */
    Application mApp;

    /**
     * True from the scan listener's onStart until onError, onComplete or stopScanDevice;
     * scanDevice returns at once while it is set. volatile makes a write from a listener callback
     * visible to a later scanDevice call on any thread.
     */
    private volatile boolean mScanning = false;
    /**
     * Same guard for addDevice: set in the subscribe listener's onStart and cleared on error,
     * completion or stopAddDevice, so only one subscribe runs at a time.
     */
    private boolean mSubscribing = false;

    /**
     * These three API proxies are built in initRestful and stay null until init runs; device and
     * user calls go to the device cloud, account calls to the account server.
     */
    private ChxDeviceAPI mChxDeviceAPI = null;
    private ChxUserAPI mChxUserAPI = null;
    private ChxAccountAPI mChxAccountAPI = null;

    /**
     * Last state passed to setCloudState; while it is still null isConnectCloud reports false.
     */
    private CloudConnectionState mCloudState;

    /**
     * Writes the SDK version between two marker lines at error level under the fixed tag CHX.
     */
    public void dumpVer(){
        StringBuilder sb = new StringBuilder();
        sb.append("========== Begin ==========\n");
        sb.append(String.format("XLink Version: %s;%n", XLinkSDK.getVersion()));
        sb.append("========== End ==========");
        Log.e("CHX", sb.toString());
    }

    /**
     * Double-checked lazy creation: the outer null test skips the lock once the instance exists,
     * and the inner test stops two first callers that race past the outer test from each building
     * an instance.
     */
    public static ChxRestful getInstance() {
        if (mChxRestful == null) {
            synchronized (ChxRestful.class) {
                if (mChxRestful == null) {
                    mChxRestful = new ChxRestful();
                }
            }
        }
        return mChxRestful;
    }

    /**
     * Order matters: the managers are set up before initXLink because it reads the stored account
     * from ChxAccountManager, and initRestful must finish before any REST method uses the API
     * fields.
     */
    public void init(Application app) {
        mApp = app;
        mContext = app.getApplicationContext();
        DeviceIdCache.getInstance().init(mContext);

        initManager();
        initXLink();
        initRestful();
    }

    /**
     * Each manager singleton receives the application context; ChxAccountManager has to be ready
     * here because initXLink and most later methods read the current account from it.
     */
    private void initManager() {
        ChxAccountManager.getInstance().init(mContext);
        HomeManager.getInstance().init(mContext);
        ChxDeviceManager.getInstance().init(mContext);
    }

    private void initXLink() {
        Log.w(TAG, "ChxRestful initXLink isPrintXlinkLog: " + Config.PRINT_XLINK_LOG);

        // Debug level 3 is fixed, while file logging follows Config.PRINT_XLINK_LOG, the same flag
        // that turns on the SDK and MQTT debug output below.
        BaseLog.Config logConfig = XLinkAndroidSDK.defaultLogConfig(mContext)
                .setDebugLevel(3)
                .setEnableLogFile(Config.PRINT_XLINK_LOG);

        // With no stored account the SDK user gets empty tokens, uid 0 and an empty auth string,
        // so the SDK starts without a signed-in user.
        ChxAccount account = ChxAccountManager.getInstance().getAccount();

        XLinkUser user = new XLinkUser();
        user.setAccessToken(account == null ? "" : account.getXLink_access_token());
        user.setRefreshToken(account == null ? "" : account.getXlink_refresh_token());
        user.setUid(account == null ? 0 : Integer.valueOf(account.getXLink_user_id()));
        user.setAuthString(account != null? account.getXLink_authorize() : "");

        // One listener object is registered for cloud, user, data, device-state and event
        // callbacks, so every SDK notification set here arrives at XLinkListener.
        XLinkListener xlinkListener = new XLinkListener(mApp);

        // Hosts and ports come from system properties with built-in fallbacks; SSL is on,
        // local-network auto connection is off and the send policy is cloud only, so data point
        // writes go through the cloud connection.
        XLinkAndroidSDK.init(new XLinkConfig.Builder()
                .setApiServer(System.getProperty("smarthome.cloud.url", "https://xlink-api.example"), Integer.getInteger("smarthome.cloud.port", 443))
                .setCloudServer(System.getProperty("smarthome.mqtt.host", "xlink-cloud.example"), Integer.getInteger("smarthome.mqtt.port", ProtocolConfig.DEFAULT_SERVER_SSL_PORT))
                .setMQTTClientVersion(2)
                .setProtocolVersionSupportedFlags(2)
                .setLocalNetworkAutoConnection(false)
                .setEnableSSL(true)
                .setSendDataPolicy(XLinkSendDataPolicy.CLOUD_ONLY)
                .setDebug(Config.PRINT_XLINK_LOG)
                .setDebugMqtt(Config.PRINT_XLINK_LOG)
                .setDebugGateway(false)
                .setIsUseJavaHttp(false)
                .setXLinkCloudListener(xlinkListener)
                .setUserListener(xlinkListener)
                .setDataListener(xlinkListener)
                .setDeviceStateListener(xlinkListener)
                .setXLinkUser(user)
                .setEventListener(xlinkListener)
                .setLogConfig(logConfig)
                .setProtocolVersionSupportedFlags(1)
                .build());
        Log.w(TAG, "ChxRestful initXLink complete");
    }

    /**
     * One logging interceptor is shared by all four OkHttp clients; Config.PRINT_RETROFIT chooses
     * full body logging or none.
     */
    private void initRestful() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        if (Config.PRINT_RETROFIT) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        // Only this client adds AccessTokenInterceptor, so calls through mChxDeviceAPI and
        // mChxUserAPI pass through it while account, OAuth and cookie calls do not.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new AccessTokenInterceptor())
                .build();

        // Device cloud Retrofit: Gson converts bodies, and the base URL reads the same property
        // and fallback as the SDK's API server in initXLink.
        retrofit_xlink = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("smarthome.cloud.url", "https://xlink-api.example"))
                .build();

        // Account server client: logging only, no token interceptor.
        OkHttpClient httpClient_sm = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();
        retrofit_sm = new Retrofit.Builder()
                .client(httpClient_sm)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("smarthome.account.url", "https://api-account.vendor.example/"))
                .build();

        // OAuth server client, also logging only.
        OkHttpClient httpClient_sm_sm = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();
        retrofit_sm_oauth = new Retrofit.Builder()
                .client(httpClient_sm_sm)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("smarthome.oauth.url", "https://api.vendor.example/"))
                .build();

        // Cookie server client, also logging only.
        OkHttpClient httpClient_cookie = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();
        retrofit_cookie = new Retrofit.Builder()
                .client(httpClient_cookie)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("smarthome.cookie.url", "https://account.vendor.example/"))
                .build();

        // Only these three interfaces are created once here; every other service is created from
        // its Retrofit instance when called.
        mChxDeviceAPI = retrofit_xlink.create(ChxDeviceAPI.class);
        mChxUserAPI = retrofit_xlink.create(ChxUserAPI.class);
        mChxAccountAPI = retrofit_sm.create(ChxAccountAPI.class);
    }

    /**
     * Safe to call more than once: if the SDK already runs it logs and returns. loginSMAccount
     * calls it before signing in.
     */
    public void start() {
        if (XLinkSDK.isStarted()) {
            LogUtil.e("XLink SDK has been started. return it");
            return;
        }
        Log.w(TAG, "ChxRestful start");
        XLinkSDK.start();
    }

    /**
     * Stops the SDK only when it is running; unlike doSignOut and logout it leaves the stored
     * account and devices as they are.
     */
    public void exitApp() {
        if (XLinkSDK.isStarted()) {
            XLinkSDK.stop();
        }
    }

    /**
     * Exchanges the account's open id and token for device cloud credentials through an SDK
     * authorize task, stores them on the current account, starts a device sync and then refreshes
     * the user's extra property before completing. The callback's onComplete fires with the
     * authorize response whether the property fetch succeeds or fails; an authorize failure
     * reports only the throwable's message.
     */
    public void doSingInThirdParty(final ChxAccount account,
                                   final CallbackListener<ThirdPartyAuthApi.AuthResponse> callback) {
        LogUtil.d("doSingInThirdParty thread:" + Thread.currentThread().getName());
        // The corp id, display name and source OTHER are fixed here; only open id and token come
        // from the account argument.
        Task task = XLinkThirdPartyAuthorizeTask
                .newBuilder()
                .setCorpId("YOUR_XLINK_CORP_ID")
                .setOpenId(account.getOpenId(), account.getToken())
                .setName("ChangHuXi")
                .setSource(XLinkRestfulEnum.UserSource.OTHER)
                .setListener(new TaskListener<ThirdPartyAuthApi.AuthResponse>() {
                    @Override
                    public void onError(Task<ThirdPartyAuthApi.AuthResponse> task, Throwable error) {
                        LogUtil.d("doSingInThirdParty onError: " + task.getClass().getName() + "; message: " + error.getMessage());
                        if (callback != null) callback.onError(error.getMessage());
                    }

                    @Override
                    public void onStart(Task<ThirdPartyAuthApi.AuthResponse> task) {
                        LogUtil.d("doSingInThirdParty onStart: " + task.getClass().getName());
                        if (callback != null) callback.onStart();
                    }

                    @Override
                    public void onRetry(Task<ThirdPartyAuthApi.AuthResponse> task, ThirdPartyAuthApi.AuthResponse result) {
                        LogUtil.d("doSingInThirdParty onRetry: " + task.getClass().getName());
                    }

                    @Override
                    public void onComplete(Task<ThirdPartyAuthApi.AuthResponse> task, final ThirdPartyAuthApi.AuthResponse response) {
                        LogUtil.d("doSingInThirdParty onComplete xlink userId: " + response.userId);
                        // Reads the manager's current account instead of the argument, so the new
                        // tokens land on the instance the manager persists; with no stored account
                        // nothing is saved and no sync starts.
                        ChxAccount account = ChxAccountManager.getInstance().getAccount();
                        if (account != null) {
                            account.setXLink_user_id(response.userId);
                            account.setXLink_access_token(response.accessToken);
                            account.setXlink_refresh_token(response.refreshToken);
                            // The expiry is scaled by 1000 before storing, e.g. an expireIn of
                            // 7200 is stored as 7200000.
                            account.setXLink_expire_in(response.expireIn * 1000);
                            account.setXLink_authorize(response.authorize);

                            // The account is saved before the sync starts, so the sync task sees
                            // the new tokens.
                            ChxAccountManager.getInstance().saveSmartisanAccount(account);
                            // After the sync each returned device is wrapped by
                            // AbstractDevice.buildDevice and asked to read all its data points;
                            // sync errors are ignored.
                            startSyncDeviceList(new CallbackListener() {
                                @Override
                                public void onStart() {
                                    ChxLogUtils.w(TAG, "Sing in by third parg success, start sync devices");
                                }

                                @Override
                                public void onComplete(Object obj) {
                                    ChxLogUtils.w(TAG, "Sing in by third parg success, complete sync devices: " + obj);
                                    if (obj != null) {
                                        // The sync callback's result is treated as a list of
                                        // ChxDevice.
                                        for (ChxDevice device : (List<ChxDevice>) obj) {
                                            AbstractDevice androidDevice = AbstractDevice.buildDevice(device);
                                            androidDevice.forceGetAllDP();
                                        }
                                    }
                                }

                                @Override
                                public void onError(String error) {

                                }
                            });
                        }
                        // Runs even without a stored account; fetchUserProperty then reports an
                        // error, which is still turned into onComplete below.
                        fetchUserProperty(new RESTfulCallback<String>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onResponse(int responseCode, String result) {
                                if (callback != null) {
                                    callback.onComplete(response);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                if (callback != null) {
                                    callback.onComplete(response);
                                }
                            }
                        });
                    }
                })
                .build();
        XLinkSDK.startTask(task);
    }

    /**
     * Starts two independent background jobs and does not wait for either. The first reads the
     * user property, parses it into the account on HTTP 200 and forwards everything to the
     * callback. The second pushes the account's nickname and avatar to the user profile and only
     * logs the outcome. Without an account the callback gets code -1 and nothing is requested; the
     * callback must not be null on that path.
     */
    private void fetchUserProperty(final RESTfulCallback<String> callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            callback.onError(-1, "Account is null");
            return;
        }
        // getUserProperty reads the account from the manager again; its RestfulAsyncTask delivers
        // onStart, onResponse or onError to this wrapper.
        getUserProperty(new RESTfulCallback<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onResponse(int code, String reason) {
                // Only a 200 result is parsed into the account; other codes pass to the callback
                // unparsed.
                if (code == 200) {
                    account.parserExtraProperty(reason);
                }
                if (callback != null) {
                    callback.onResponse(code, reason);
                }
            }

            @Override
            public void onError(int errCode, String errInfo) {
                if (callback != null) {
                    callback.onError(errCode, errInfo);
                }
            }
        });
        // Profile push: one call plus up to three retries while UpdateUserBaseInfo returns null,
        // e.g. null, null, then a body stops after the third call; an empty string ends the
        // retries too, since only null repeats.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                String result = UpdateUserBaseInfo(account);
                if (result == null) {
                    for (int i = 0; i < 3; i++) {
                        result = UpdateUserBaseInfo(account);
                        if (result != null) {
                            break;
                        }
                    }
                }
                LogUtil.d(String.format("Update xlink user info, userId:%s, nickname:%s, avatar:%s, result:%s,",
                        account.getXLink_user_id(),
                        account.getNickname(),
                        account.getPhotoURL(),
                        result));
                return null;
            }
        }.execute();
    }

    /**
     * Blocking lookup of another user's public info; returns the body, or null when the call threw
     * or Retrofit gave no body. getDeviceShareList uses it for nicknames and avatars.
     */
    private UserOpenInfoResponse getUserOpenInfo(int userId) {
        Call<UserOpenInfoResponse> responseCall = mChxUserAPI.fetch(userId);
        Response<UserOpenInfoResponse> response = null;
        try {
            response = responseCall.execute();
        } catch (IOException e) {
            LogUtil.e("getUserOpenInfo exception e:" + e);
        }
        return response != null ? response.body() : null;
    }

    /**
     * Blocking profile update with nickname and avatar. Returns null when the request threw or the
     * body text could not be read, an empty string when Retrofit gave no body (as it does for
     * non-2xx statuses), and otherwise the body text.
     */
    private String UpdateUserBaseInfo(ChxAccount account) {
        Response<ResponseBody> response = null;
        ModifyUserBaseInfoRequest body = new ModifyUserBaseInfoRequest();
        body.setNickname(account.getNickname());
        body.setAvatar(account.getPhotoURL());
        Call<ResponseBody> responseCall = mChxUserAPI.update(account.getXLink_user_id(), body);
        try {
            response = responseCall.execute();
        } catch (IOException e) {
            LogUtil.e("UpdateUserBaseInfo exception e:" + e);
        }
        if (response == null) return null;
        if (response.body() == null) {
            LogUtil.d("The account property is null");
            return "";
        }
        try {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the same authorize task with caller-supplied corp id, open id and token but no display
     * name, and only logs; no account is updated and no callback is taken.
     */
    public void loginThirdParty(String corpId, String openId, String token) {
        Task task = XLinkThirdPartyAuthorizeTask
                .newBuilder()
                .setCorpId(corpId)
                .setOpenId(openId, token)
                .setSource(XLinkRestfulEnum.UserSource.OTHER)
                .setListener(new TaskListener<ThirdPartyAuthApi.AuthResponse>() {
                    @Override
                    public void onError(Task<ThirdPartyAuthApi.AuthResponse> task, Throwable error) {
                        LogUtil.d("doSingInThirdParty onError: " + task.getClass().getName());
                    }

                    @Override
                    public void onStart(Task<ThirdPartyAuthApi.AuthResponse> task) {
                        LogUtil.d("doSingInThirdParty onStart: " + task.getClass().getName());
                    }

                    @Override
                    public void onRetry(Task<ThirdPartyAuthApi.AuthResponse> task, ThirdPartyAuthApi.AuthResponse result) {
                        LogUtil.d("doSingInThirdParty onRetry: " + task.getClass().getName());
                    }

                    @Override
                    public void onComplete(Task<ThirdPartyAuthApi.AuthResponse> task, ThirdPartyAuthApi.AuthResponse response) {
                        // 这里获取到登录到的用户id等信息
                        LogUtil.d("doSingInThirdParty onComplete userId: " + response.userId);
                    }
                })
                .build();
        XLinkSDK.startTask(task);
    }

    /**
     * Signs out of the SDK and clears the account, but unlike logout leaves ChxDeviceManager's
     * devices in place.
     */
    public void doSignOut() {
        XLinkSDK.logoutAndStop();
        ChxAccountManager.getInstance().logout();
    }

    /**
     * While signed in, starts an SDK sync with a 10 s timeout and local connection enabled,
     * reporting through XLinkSyncDeviceListener; when signed out the callback completes at once
     * with an empty list, so callers get a list on both paths.
     */
    public void startSyncDeviceList(CallbackListener callback) {
        Log.w(TAG, "ChxRestful.startSync===");
        if(ChxAccountManager.getInstance().hasSingIn()) {
            XLinkSyncDeviceListener listener = new XLinkSyncDeviceListener(callback);
            mGetDevListTask = XLinkSyncDeviceListTask
                    .newBuilder()
                    .setTimeout(10 * 1000)
                    .setListener(listener)
                    .setConnectLocal(true)
                    .build();
            XLinkSDK.startTask(mGetDevListTask);
        } else {
            if (callback != null) {
                callback.onComplete(new ArrayList<ChxDevice>());
            }
        }
    }

    /**
     * Signed in: cancels the stored task if it is not already cancelled, stops it in the SDK and
     * forgets it. Signed out: only drops the reference, without cancelling.
     */
    public void stopSyncDeviceList() {
        if(ChxAccountManager.getInstance().hasSingIn()) {
            if (mGetDevListTask != null && !mGetDevListTask.isCanceled()) {
                mGetDevListTask.cancel();
                XLinkSDK.stopTask(mGetDevListTask);
                mGetDevListTask = null;
            }
        } else {
            if(mGetDevListTask != null){
                mGetDevListTask = null;
            }
        }
    }

    /**
     * Requests metadata once per MAC address even when the list repeats a device, e.g. three
     * entries for two MACs start two tasks.
     */
    public void syncDataPointMetaInfo(List<XDevice> devices) {
        Set<String> syncDevices = new HashSet<>();
        for (final XDevice device : devices) {
            if(syncDevices.contains(device.getMacAddress())){
                continue;
            }
            syncDevices.add(device.getMacAddress());
            syncDataPointMetaInfo(device);
        }
    }

    /**
     * Fetches data point metadata for one device through an SDK task; the result is kept only if
     * ChxDeviceManager still holds a device with that MAC when the task completes, otherwise it is
     * only logged.
     */
    public void syncDataPointMetaInfo(final XDevice device) {
        Task task = XLinkGetDataPointMetaInfoTask
                .newBuilder()
                .setXDevice(device)
                .setListener(new XLinkTaskListener<List<XLinkDataPoint>>() {
                    @Override
                    public void onError(XLinkCoreException e) {
                        Log.e(TAG, "Get DataPointMeta onError mac: " + device.getMacAddress() + "; code: " + e.getErrorDescStr());
                    }

                    @Override
                    public void onStart() {
                        Log.d(TAG, "Get DataPointMeta onStart mac: " + device.getMacAddress());
                    }

                    @Override
                    public void onComplete(List<XLinkDataPoint> dataPoints) {
                        Log.d(TAG, "Get DataPointMeta onComplete mac: " + device.getMacAddress() + "; dp size: " + dataPoints.size());
                        ChxDevice connectedDevice = ChxDeviceManager.getInstance().getDevice(device.getMacAddress());
                        if (connectedDevice != null) {
                            connectedDevice.setMetaDataPoints(dataPoints);
                        }
                    }
                })
                .build();
        XLinkSDK.startTask(task);
    }
    /**
     * Reads a device's current data points through an SDK task. Precondition: the MAC must already
     * be known to ChxDeviceManager, since its XDevice is taken from the lookup result. On
     * completion the points are stored on the managed device, which is then wrapped and asked to
     * read all points, and only after that does the callback get the list.
     */
    public void getDataPoint(final String macAddr, final CallbackListener callback) {
        final ChxDevice connectedDevice = ChxDeviceManager.getInstance().getDevice(macAddr);
        Task task = XLinkGetDataPointTask
                .newBuilder()
                .setXDevice(connectedDevice.getXDevice())
                .setListener(new XLinkTaskListener<List<XLinkDataPoint>>() {
                    @Override
                    public void onError(XLinkCoreException e) {
                        LogUtil.e(String.format("getDataPointTask %s onError : %s", macAddr, e.getErrorDescStr()));
                        if(callback != null){
                            callback.onError(e.getErrorDescStr());
                        }
                    }

                    @Override
                    public void onStart() {
                        LogUtil.e(String.format("getDataPointTask %s onStart", macAddr));
                        if(callback != null){
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onComplete(List<XLinkDataPoint> result) {
                        LogUtil.e(String.format("getDataPointTask %s onComplete, dp size: %s", macAddr, result.size()));
                        connectedDevice.setDataPoints(result);
                        AbstractDevice device = AbstractDevice.buildDevice(connectedDevice);
                        device.forceGetAllDP();
                        if(callback != null){
                            callback.onComplete(result);
                        }
                    }
                })
                .build();
        XLinkSDK.startTask(task);
    }

    /**
     * Sends each command as its own REST request through the SDK's application API, in list order,
     * pausing 500 ms after each, and reports the response bodies in the same order. e.g. three
     * commands make three requests and about 1.5 s of sleep in total. With no stored account it
     * returns without touching the callback.
     */
    public void setDataPointNative(final int deviceId, final List<DeviceApi.DeviceDataPointRequest.Command> dpList, final RESTfulCallback<List<String>> callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) return;

        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected List<String> doInBackground(Object[] params) {
                List<String> result = new ArrayList<>();
                // A null command list produces an empty result, still delivered to the callback as
                // a 200 response.
                if (dpList == null) {
                    return result;
                }
                for (int i = 0; i < dpList.size(); i++) {
                    DeviceApi.DeviceDataPointRequest.Command dp = dpList.get(i);
                    result.add(setDataPoint(deviceId, dp));
                    if (i == dpList.size()) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        LogUtil.d("setDataPointNative sleep exception: " + e);
                    }
                }
                return result;
            }

            // Wraps one command in its own request with source DEVICE_POST and writeBack set. An
            // I/O failure becomes a text entry beginning with "Request exception:" in the result
            // list instead of ending the batch.
            private String setDataPoint(int deviceId, DeviceApi.DeviceDataPointRequest.Command dp) {
                List<DeviceApi.DeviceDataPointRequest.Command> dpList = new ArrayList<>();
                dpList.add(dp);
                DeviceApi.DeviceDataPointRequest body = new DeviceApi.DeviceDataPointRequest();
                body.source = XLinkRestfulEnum.DataPointSource.DEVICE_POST;
                body.writeBack = true;
                body.command = dpList;
                Call<String> responseCall = XLinkRestful.getApplicationApi().setDeviceDataPoint(deviceId, body);
                Response<String> response = null;
                try {
                    response = responseCall.execute();
                } catch (IOException e) {
                    LogUtil.e("setDataPointNative exception e:" + e);
                    return "Request exception:" + e;
                }
                return response.body();
            }

            private void test() {
                DeviceApi.DeviceDataPointRequest body = new DeviceApi.DeviceDataPointRequest();
                body.source = XLinkRestfulEnum.DataPointSource.DEVICE_POST;
                body.writeBack = true;
                body.command = dpList;
                Call<String> responseCall = XLinkRestful.getApplicationApi().setDeviceDataPoint(deviceId, body);
                Response<String> response = null;
                try {
                    response = responseCall.execute();
                } catch (IOException e) {
                    LogUtil.e("setDataPointNative exception e:" + e);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Always reports code 200; the outcome of each command is only visible in its
                // entry of the list.
                if (callback != null) {
                    callback.onResponse(200, (List<String>) o);
                }
            }
        }.execute();
    }

    /**
     * Runs the blocking overload below on a RestfulAsyncTask, which is handed the callback and
     * receives the returned Response.
     */
    public void getNativeDataPoint(final int deviceId, final GetDataPointStatusRequest request, final RESTfulCallback<GetDataPointStatusResponse> callback) {
        new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Response<GetDataPointStatusResponse> response = null;
                response = getNativeDataPoint(deviceId, request);
                return response;
            }
        }.execute();
    }

    /**
     * Blocking; returns null when no account is stored or the call threw, otherwise the raw
     * Retrofit Response, including non-2xx ones.
     */
    public Response<GetDataPointStatusResponse> getNativeDataPoint(final int deviceId, final GetDataPointStatusRequest request) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) return null;

        Response<GetDataPointStatusResponse> response = null;
        Call<GetDataPointStatusResponse> responseCall = mChxDeviceAPI.getDeviceDataPoint(deviceId, request);
        try {
            response = responseCall.execute();
        } catch (IOException e) {
            LogUtil.e("getNativeDataPoint exception e:" + e);
        }

        return response;
    }

    /**
     * Reads the user property string for the stored device cloud user id on a RestfulAsyncTask;
     * with no stored account it returns without any callback.
     */
    public void getUserProperty(final RESTfulCallback<String> callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) return;

        new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Response<String> response = null;
                ChxAccount.ExtraProperty property = account.getExtraProperty();
                Call<String> responseCall = XLinkRestful.getApplicationApi().getUserProperty(account.getXLink_user_id());
                try {
                    response = responseCall.execute();
                } catch (IOException e) {
                    LogUtil.e("getAccountProperty Exception e:" + e);
                }
                return response;
            }
        }.execute();
    }

    /**
     * Writes the account's extra property, serialized by its string method, for the stored user
     * id; the account is saved locally right after the call returns, whatever the HTTP status,
     * while an I/O failure skips the save.
     */
    public void setUserProperty(final RESTfulCallback<String> callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) return;

        new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Response<String> response = null;
                ChxAccount.ExtraProperty property = account.getExtraProperty();
                Call<String> responseCall = XLinkRestful.getApplicationApi().setUserProperty(account.getXLink_user_id(), property.string());
                try {
                    response = responseCall.execute();
                    ChxAccountManager.getInstance().saveSmartisanAccount(account);
                } catch (IOException e) {
                    LogUtil.e("setAccountProperty Exception e:" + e);
                }
                return response;
            }
        }.execute();
    }

    /**
     * Copies index, type and value out of an existing data point and queues a fresh one built from
     * them.
     */
    public void setDataPoint(ChxDevice device, XLinkDataPoint dataPoint) {
        setDataPoint(device, dataPoint.getIndex(), dataPoint.getType(), dataPoint.getValue());
    }

    /**
     * Same as the five-argument form with no callback.
     */
    public void setDataPoint(ChxDevice device, int index, DataPointValueType type, Object value) {
        setDataPoint(device, index, type, value, null);
    }

    /**
     * Queues the write on the handler thread; plain writes are never dropped and run one by one in
     * order, at least 500 ms apart. The log line is written after queueing, so it may follow the
     * write's start.
     */
    public void setDataPoint(ChxDevice device, int index, DataPointValueType type, Object value, CallbackListener<XLinkDataPoint> callbackListener) {
        XLinkDataPoint dataPoint = new XLinkDataPoint(index, type);
        dataPoint.setValue(value);
        getSetDPHandler().sendDataPoint(device, dataPoint, callbackListener);

        LogUtil.d(String.format("setDataPoint: %s", Utils.getPurifierDPInfo(dataPoint)));
    }

    /**
     * Queues a write that replaces any pending write of this kind; see sendDataPointCanRemove for
     * the 300 ms window and the fact that replacement is not limited to the same device.
     */
    public void setDataPointCanRemove(ChxDevice device, int index, DataPointValueType type, Object value, CallbackListener<XLinkDataPoint> callbackListener) {
        XLinkDataPoint dataPoint = new XLinkDataPoint(index, type);
        dataPoint.setValue(value);
        LogUtil.d(String.format("setDataPoint can remove: %s", Utils.getPurifierDPInfo(dataPoint)));
        getSetDPHandler().sendDataPointCanRemove(device, dataPoint, callbackListener);

    }

    /**
     * Single-product form; wraps the id in a one-element list.
     */
    public void scanDevice(final String productId, final ScanCallbackListener callback) {
        scanDevice(Arrays.asList(productId), callback);
    }

    /**
     * Scan device with retry
     */
    public void scanDevice(final List<String> productIds, final ScanCallbackListener callback) {
        // Starts one SDK scan for the given products with a 90 s total limit and a 1 s retry
        // interval. It returns without any callback while a scan is already running or if any
        // product id is null or empty, so callers see no error in those cases. Each MAC address is
        // reported to the callback at most once per scan.
        if (mScanning) {
            return;
        }
        for (String productId : productIds) {
            if (TextUtils.isEmpty(productId)) {
                return;
            }
        }
        // MACs already reported in this scan; onStart clears it, so every new scan reports devices
        // again.
        final List<String> scanResultDeviceList = new ArrayList<>();
        mScanTask = XLinkScanDeviceTask
                .newBuilder()
                .setTotalTimeout(90 * 1000)
                .setProductIds(productIds)
                .setRetryInterval(1 * 1000)
                .setScanDeviceListener(new XLinkScanDeviceListener() {
                    @Override
                    public void onError(XLinkCoreException e) {
                        LogUtil.d("Scan device onErrorCode: " + e.getErrorCode() + "; des:" + e.getErrorDescStr());
                        mScanning = false;
                        if (callback != null) {
                            callback.onError(e.getErrorDescStr());
                        }
                    }

                    @Override
                    public void onStart() {
                        LogUtil.d("Scan device onStart");
                        scanResultDeviceList.clear();
                        mScanning = true;
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onComplete(Void result) {
                        LogUtil.d("Scan device onComplete");
                        mScanning = false;
                        if (callback != null) {
                            // onComplete receives no device list; the callback always gets the
                            // constant 1.
                            callback.onComplete(1);
                        }
                    }

                    @Override
                    public void onScanResult(XDevice xDevice) {
                        LogUtil.d("onGotDeviceByScan() called with: " + "xDevice mac = [" + xDevice + "] contain dev list:" + scanResultDeviceList.contains(xDevice.getMacAddress()));
                        // Prefers the managed ChxDevice for a known MAC, so the callback sees its
                        // existing state; an unknown device gets a new wrapper that is not added
                        // to the manager.
                        ChxDevice device = ChxDeviceManager.getInstance().getDevice(xDevice.getMacAddress());
                        if (device == null) {
                            device = new ChxDevice(xDevice);
                        }
                        // Duplicate sightings of a MAC within one scan are dropped here, after the
                        // log line above.
                        if (!scanResultDeviceList.contains(xDevice.getMacAddress())) {
                            scanResultDeviceList.add(xDevice.getMacAddress());
                            if (callback != null) {
                                callback.onScanResult(device);
                            }
                        }
                    }
                })
                .build();
        XLinkSDK.startTask(mScanTask);
    }

    /**
     * Cancels and forgets the scan and clears mScanning; with no stored task it does nothing, so
     * mScanning is left as it was.
     */
    public void stopScanDevice() {
        LogUtil.d("stopScanDevice mScanTask:"+mScanTask);
        if (mScanTask != null) {
            mScanTask.cancel();
            mScanTask = null;
            mScanning = false;
        }
    }

    /**
     * Subscribes the current user to a device through an SDK task limited to 60 s. It is ignored
     * without any callback while another subscribe is running or when the device is null. On
     * success the device's data point metadata is requested and the callback gets the managed
     * ChxDevice for the returned MAC, or a new wrapper when the manager has none.
     */
    public void addDevice(final ChxDevice device, final CallbackListener<ChxDevice> callback) {
        if (mSubscribing) {
            return;
        }
        if (device == null) {
            return;
        }
        mAddDeviceTask = XLinkAddDeviceTask
                .newBuilder()
                .setXDevice(device.getXDevice())
                .setTotalTimeout(60 * 1000)
                .setListener(new XLinkTaskListener<XDevice>() {
                    @Override
                    public void onError(XLinkCoreException e) {
                        mSubscribing = false;
                        LogUtil.d("subscribe device fail:" + device.getMacAddress() + " error:" + e.getErrorDescStr());
                        if (callback != null) {
                            callback.onError(e.getErrorDescStr());
                        }
                    }

                    @Override
                    public void onStart() {
                        mSubscribing = true;
                        LogUtil.d("subscribe device start: " + device.getMacAddress());
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onComplete(XDevice result) {
                        mSubscribing = false;
                        LogUtil.d("subscribe device successfully: " + result.getMacAddress());
                        // The lookup uses the MAC from the SDK result rather than the argument.
                        ChxDevice cp = ChxDeviceManager.getInstance().getDevice(result.getMacAddress());
                        if (cp == null) {
                            cp = new ChxDevice(result);
                        }
                        // Metadata is requested straight after subscribing; syncDataPointMetaInfo
                        // keeps it only if the manager holds the device by the time it completes.
                        ChxRestful.getInstance().syncDataPointMetaInfo(result);
                        if (callback != null) {
                            callback.onComplete(cp);
                        }
                    }
                })
                .build();
        XLinkSDK.startTask(mAddDeviceTask);
    }

    public void stopAddDevice() {
        if (mAddDeviceTask != null) {
            mAddDeviceTask.cancel();
            mAddDeviceTask = null;
            mSubscribing = false;
        }
    }

    /**
     * Static, so it needs no instance. A null device is logged and ignored without callback; an
     * already connected device completes at once with itself; otherwise an SDK connect task
     * reports through XLinkConnectDeviceListener.
     */
    public static void connectDevice(ChxDevice device, CallbackListener callback) {
        if (device == null) {
            LogUtil.d("connect null device");
            return;
        }
        XLinkConnectDeviceListener listener = new XLinkConnectDeviceListener(callback);
        if (!device.isConnected()) {
            LogUtil.d("connect device ：" + device.getMacAddress());
            XLinkSDK.startTask(XLinkConnectDeviceTask.newBuilder()
                    .setXDevice(device.getXDevice())
                    .setListener(listener)
                    .build());
        } else {
            if (callback != null) {
                callback.onComplete(device);
            }
        }
    }

    /**
     * Removes a device known to ChxDeviceManager through an SDK task; an unknown MAC is logged and
     * returns without callback.
     */
    public void removeDevice(final String macAddress, final CallbackListener callback) {
        final ChxDevice device = ChxDeviceManager.getInstance().getDevice(macAddress);
        if (device == null) {
            LogUtil.e("remove device task has been return, the device is null");
            return;
        }
        Task task = XLinkRemoveDeviceTask
                .newBuilder()
                .setXDevice(device.getXDevice())
                .setListener(new XLinkTaskListener() {
                    @Override
                    public void onError(XLinkCoreException e) {
                        LogUtil.e("removeDevice.onError : " + e.getErrorDescStr() + "; macAddress: " + macAddress);
                        if (callback != null) {
                            callback.onError(e.getErrorDescStr());
                        }
                    }
                    @Override
                    public void onStart() {
                        LogUtil.e("removeDevice.onStart");
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onComplete(Object obj) {
                        LogUtil.e("removeDevice.onComplete ");
                        // The manager entry is dropped only after the remove task succeeds, then
                        // the callback runs and finally an UpdateListEvent is posted on the
                        // default EventBus.
                        ChxDeviceManager.getInstance().removeDevice(macAddress);
                        if (callback != null) {
                            callback.onComplete(obj);
                        }

                        EventBus.getDefault().post(new UpdateListEvent());
                    }
                })
                .build();
        XLinkSDK.startTask(task);
    }

    /**
     * Sends the upgrade request through the SDK's application API on a RestfulAsyncTask; with no
     * stored account it returns without callback.
     */
    public void postUpgradeDeviceWifi(final DeviceApi.UpgradeDeviceRequest request, final RESTfulCallback<String> callback) {
        if (ChxAccountManager.getInstance().getAccount() == null) return;

        new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Response<String> response = null;
                Call<String> responseCall = XLinkRestful.getApplicationApi().upgradeDevice(request);
                try {
                    response = responseCall.execute();
                } catch (IOException e) {
                    LogUtil.e("getDeviceNewestVersion e:" + e);
                }
                return response;
            }
        }.execute();
    }

    /**
     * Blocking; throws IllegalArgumentException when called on the main thread, and lets I/O
     * errors reach the caller. productId is not part of the request.
     */
    public Response<UpgradeCheckResponse> checkDeviceUpgradeState(String productId, int deviceId, UpgradeCheckRequest request)
            throws IOException {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalArgumentException("The method is not run in main thread.");
        }
        return mChxDeviceAPI.getDeviceNewestTask(deviceId, request).execute();
    }

    /**
     * Blocking and refused on the main thread; sends product and device id and returns the
     * Response, or null when the call threw.
     */
    public Response<XLinkErrorBody> upgradeDevice(String productId, int deviceId) {
        isRunInMainThread();
        GetDeviceNewVersionRequest requestJson = new GetDeviceNewVersionRequest();
        requestJson.setProduct_id(productId);
        requestJson.setDevice_id(deviceId);
        Call<XLinkErrorBody> responseCall = mChxDeviceAPI.upgradeDevice(requestJson);
        Response<XLinkErrorBody> response = null;
        try {
            response = responseCall.execute();
        } catch (IOException e) {
            LogUtil.e("upgradeDevice e:" + e);
        }
        return response;
    }

    /**
     * Blocking and refused on the main thread; asks for the newest version with product and device
     * id and returns the Response, or null when the call threw.
     */
    public Response<GetDeviceNewVersionResponse> checkDeviceH3xxNewestVersion(String productId, int deviceId) {
        isRunInMainThread();
        GetDeviceNewVersionRequest requestJson = new GetDeviceNewVersionRequest();
        requestJson.setProduct_id(productId);
        requestJson.setDevice_id(deviceId);
        Call<GetDeviceNewVersionResponse> responseCall = mChxDeviceAPI.getDeviceNewVersion(requestJson);
        Response<GetDeviceNewVersionResponse> response = null;
        try {
            response = responseCall.execute();
        } catch (IOException e) {
            LogUtil.e("checkDeviceH3xxNewestVersion e:" + e);
        }
        return response;
    }

    /**
     * Lists the users subscribed to a device for the stored user id and logs each one; with no
     * stored account it returns without callback.
     */
    public void getDeviceSubscribeUserList(final ChxDevice device, final RESTfulCallback<DeviceApi.DeviceSubscribeUsersResponse> callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) return;

        new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Response<DeviceApi.DeviceSubscribeUsersResponse> response = null;
                Call<DeviceApi.DeviceSubscribeUsersResponse> responseCall = XLinkRestful.getApplicationApi().getDeviceSubscribeUserList(account.getXLink_user_id(), device.getDeviceId());
                try {
                    response = responseCall.execute();
                    // A missing body is returned as is, before the logging below would need it.
                    if (response.body() == null) return response;
                    LogUtil.d("device subscribe list size: " + response.body().count);
                    for (DeviceApi.DeviceSubscribeUsersResponse.UserBean user : response.body().list) {
                        LogUtil.d("  subcribe user:" + user.nickname + "; fromId:" + user.fromId + "; role:" + user.role + "; is:" + user.userId);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }
        }.execute();
    }

    /**
     * Updates the device's info by product and device id on a RestfulAsyncTask; with no stored
     * account it returns without callback.
     */
    public void updateDeviceInfo(final ChxDevice device, final DeviceApi.DeviceRequest requestJson, final RESTfulCallback<DeviceApi.DeviceNewestVersionResponse> callback) {
        if (ChxAccountManager.getInstance().getAccount() == null) return;

        new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Response<DeviceApi.DeviceResponse> response = null;
                Call<DeviceApi.DeviceResponse> responseCall = XLinkRestful.getApplicationApi().updateDeviceInfo(device.getProductId(), device.getDeviceId(), requestJson);
                try {
                    response = responseCall.execute();
                } catch (IOException e) {
                    LogUtil.e("Update device info exception: e:" + e);
                }
                return response;
            }
        }.execute();
    }

    /**
     * Runs the blocking overload on a RestfulAsyncTask; with no stored account it returns without
     * callback.
     */
    public void getDeviceProperty(final String productId, final int deviceId, final RESTfulCallback<String> callback) {
        if (ChxAccountManager.getInstance().getAccount() == null) return;
        new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Response<String> response = getDeviceProperty(productId, deviceId);
                return response;
            }
        }.execute();
    }

    /**
     * Blocking and refused on the main thread; returns the Response, or null when the call threw.
     */
    public Response<String> getDeviceProperty(final String productId, final int deviceId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalArgumentException("The method is not run in main thread.");
        }
        Response<String> response = null;
        Call<String> responseCall = XLinkRestful.getApplicationApi().getDeviceProperty(productId, deviceId);
        try {
            response = responseCall.execute();
        } catch (IOException e) {
            LogUtil.e("getDeviceProperty e:" + e);
        }
        return response;
    }

    /**
     * Wraps one key and value in a map and delegates to the map form.
     */
    public void setDeviceProperty(final String productId, final int deviceId, final String key, final String value, final RESTfulCallback<String> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put(key, value);
        setDeviceProperty(productId, deviceId, request, callback);
    }

    /**
     * Runs the blocking map form on a RestfulAsyncTask; with no stored account it returns without
     * callback.
     */
    public void setDeviceProperty(final String productId, final int deviceId, final Map<String, Object> request, final RESTfulCallback<String> callback) {
        if (ChxAccountManager.getInstance().getAccount() == null) return;

        new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Response<String> response = null;
                response = setDeviceProperty(productId, deviceId, request);
                return response;
            }
        }.execute();
    }

    /**
     * Blocking and refused on the main thread; sends every map entry in one request and returns
     * the Response, or null when the call threw.
     */
    public Response<String> setDeviceProperty(final String productId, final int deviceId, final Map<String, Object> request) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalArgumentException("The method is not run in main thread.");
        }
        Response<String> response = null;
        Call<String> call = XLinkRestful.getApplicationApi().setDeviceProperty(productId, deviceId, request);
        try {
            response = call.execute();
        } catch (IOException e) {
            LogUtil.e("setDeviceProperty e:" + e);
        }
        return response;
    }

    /**
     * Refused on the main thread; takes product and device id from the device and delegates.
     */
    public Response<ResponseBody> deleteDeviceProperty(ChxDevice device, String key) {
        isRunInMainThread();
        return deleteDeviceProperty(device.getProductId(), device.getDeviceId(), key);
    }

    /**
     * Blocking and refused on the main thread; deletes one property key and returns the Response,
     * or null when the call threw.
     */
    public Response<ResponseBody> deleteDeviceProperty(String productId, int deviceId, String key) {
        isRunInMainThread();
        Response<ResponseBody> response = null;
        Call<ResponseBody> call = mChxDeviceAPI.deleteProperty(productId, deviceId, key);
        try {
            response = call.execute();
        } catch (IOException e) {
            LogUtil.e("setDeviceProperty e:" + e);
        }
        return response;
    }

    /**
     * Runs the blocking overload on a RestfulAsyncTask; with no stored account it returns without
     * callback.
     */
    public void getVDeviceData(final String productId, final int deviceId, final RESTfulCallback<GetVDeviceResponse> callback) {
        if (ChxAccountManager.getInstance().getAccount() == null) {
            return;
        }
        new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Response<GetVDeviceResponse> response = getVDeviceData(productId, deviceId);
                return response;
            }
        }.execute();
    }

    /**
     * Blocking; null when no account is stored or the call threw, otherwise the raw Response.
     */
    public Response<GetVDeviceResponse> getVDeviceData(String productId, int deviceId) {
        ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            return null;
        }
        Response<GetVDeviceResponse> response = null;
        Call<GetVDeviceResponse> responseCall = mChxDeviceAPI.getVDevice(productId, deviceId);
        try {
            response = responseCall.execute();
        } catch (IOException e) {
            LogUtil.e("getDeviceOnlineTime e:" + e);
        }
        return response;
    }

    /**
     * Blocking, with no main-thread guard; returns the device detail body, or null when no account
     * is stored, the call threw or Retrofit gave no body.
     */
    public DeviceDetailResponse getDeviceDetails(final String productId, final int deviceId) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) {
            return null;
        }
        Response<DeviceDetailResponse> response = null;
        Call<DeviceDetailResponse> responseCall = mChxDeviceAPI.getDevice(productId, deviceId);
        try {
            response = responseCall.execute();
        } catch (IOException e) {
            LogUtil.e("DeviceDetailResponse e:" + e);
        }
        return response != null ? response.body() : null;
    }

    /**
     * Writes device details on a RestfulAsyncTask; with no stored account it returns without
     * callback.
     */
    public void setDeviceDetails(final String productId, final int deviceId, final DeviceDetailRequest request, final RESTfulCallback<ResponseBody> callback) {
        if (ChxAccountManager.getInstance().getAccount() == null) {
            return;
        }
        new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Response<ResponseBody> response = null;
                Call<ResponseBody> call = mChxDeviceAPI.setDevice(productId, deviceId, request);
                try {
                    response = call.execute();
                } catch (IOException e) {
                    LogUtil.e("setDeviceDetails e:" + e);
                }
                return response;
            }
        }.execute();
    }

    /**
     * Blocking and refused on the main thread. It returns the SDK user manager's current access
     * token and, when that differs from the token stored on the account, first copies both SDK
     * tokens into the account. e.g. stored token a and SDK token b: the account is updated to b
     * and b is returned.
     */
    public String refreshToken(ChxAccount account) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalArgumentException("The method is not run in main thread.");
        }
        String accessToken = XLinkUserManager.getInstance().getAccessToken();
        if (!TextUtils.equals(accessToken, account.getXLink_access_token())) {
            updateXLinkToken(account, accessToken, XLinkUserManager.getInstance().getRefreshToken());
        }
        return accessToken;
    }

    /**
     * Sets both tokens, stamps the current time and persists the account through the account
     * manager.
     */
    private void updateXLinkToken(ChxAccount account, String xlinkAccessToken, String xlinkRefresh_token) {
        account.setXLink_access_token(xlinkAccessToken);
        account.setXlink_refresh_token(xlinkRefresh_token);
        account.setTokenTimestamp(System.currentTimeMillis());
        ChxAccountManager.getInstance().saveSmartisanAccount(account);
    }

    private void handleXLinkError(XLinkErrorBody error) {
        ErrorCode code = ErrorCode.fromValue(error.getError().getCode());
        switch (code) {
            case ERROR_API_REFRESH_TOKEN_ERROR:
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the account server to send an SMS code with action make, sending user agent and device
     * id; an empty captcha is left out of the body. The callback gets the HTTP code and body, or
     * code 417 with an empty message when the call threw or the body was null.
     */
    public void getSmsVerificationV1(final String phoneNumber, final String captcha, final RESTfulCallback<SMResponseBody> callback) {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                VerificationRequest body = new VerificationRequest();
                body.setAction("make");
                body.setCellphone(phoneNumber);
                if (!TextUtils.isEmpty(captcha)) {
                    body.setCaptcha(captcha);
                }
                Response<SMResponseBody> response = null;
                Call<SMResponseBody> responseCall = mChxAccountAPI.getSmsVerification(AndroidUtil.getUserAgent(mContext), AndroidUtil.getDeviceID(mContext), body);
                try {
                    response = responseCall.execute();
                    // A null body returns null, which onPostExecute turns into the 417 error
                    // rather than passing the response on.
                    if (response.body() == null) return null;
                    LogUtil.d("sendVerificationCode result error:" + response.body().getErrno());
                    if (response.body().getErrno() == 0) {
                        LogUtil.d("Send successful.");
                    }
                } catch (IOException e) {
                    LogUtil.e("getSmsVerification exception:" + e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                Response response = null;
                if (obj != null) {
                    response = (Response)obj;
                }
                if (callback != null) {
                    if (response != null) {
                        callback.onResponse(response.code(), (SMResponseBody)response.body());
                    } else {
                        callback.onError(417, "");
                    }
                }
            }
        }.execute();
    }

    /**
     * Same flow through the OAuth send-code endpoint, without captcha or headers; here a null body
     * still reaches onResponse with its code, and only a thrown call becomes 417.
     */
    public void getSmsVerificationV3(final String phoneNumber, final RESTfulCallback<V3OAuthSendPhoneCodeResponse> callback) {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                V3OAuthSendPhoneCodeRequest body = new V3OAuthSendPhoneCodeRequest();
                body.setCellphone(phoneNumber);
                Response<V3OAuthSendPhoneCodeResponse> response = null;
                Call<V3OAuthSendPhoneCodeResponse> responseCall = mChxAccountAPI.OAuthSendSms(body);
                try {
                    response = responseCall.execute();
                } catch (IOException e) {
                    LogUtil.e("getSmsVerification exception:" + e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                Response response = null;
                if (obj != null) {
                    response = (Response)obj;
                }
                if (callback != null) {
                    if (response != null) {
                        callback.onResponse(response.code(), (V3OAuthSendPhoneCodeResponse)response.body());
                    } else {
                        callback.onError(417, "");
                    }
                }
            }
        }.execute();
    }

    /**
     * Checks an SMS code with action renew and the same headers and optional captcha as the send
     * call; a null body or a thrown call becomes code 417.
     */
    public void checkSmsVerification(final String phoneNumber, final String verificationCode, final String captcha, final RESTfulCallback<SMResponseBody> callback) {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                VerificationRequest body = new VerificationRequest();
                body.setAction("renew");
                body.setCellphone(phoneNumber);
                body.setCellphone_code(verificationCode);
                if (!TextUtils.isEmpty(captcha)) {
                    body.setCaptcha(captcha);
                }
                Response<SMResponseBody> response = null;
                Call<SMResponseBody> responseCall = mChxAccountAPI.checkSmsVerification(AndroidUtil.getUserAgent(mContext), AndroidUtil.getDeviceID(mContext), body);
                try {
                    response = responseCall.execute();
                    if (response.body() == null) return null;
                    LogUtil.d("checkVerificationCode result error:" + response.body().getErrno());
                    if (response.body().getErrno() == 0) {
                        LogUtil.d("check successful.");
                    }
                } catch (IOException e) {
                    LogUtil.e("checkSmsVerification exception:" + e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                Response response = null;
                if (obj != null) {
                    response = (Response)obj;
                }
                if (callback != null) {
                    if (response != null) {
                        callback.onResponse(response.code(), (SMResponseBody)response.body());
                    } else {
                        callback.onError(417, "");
                    }
                }
            }
        }.execute();
    }

    /**
     * Downloads an image of the given size and passes its body to Utils.writeResponseBodyToDisk
     * under the name verification; the resulting path is only logged, as there is no callback.
     */
    public void getImageVerification(final int width, final int height) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                String path = null;
                Response<ResponseBody> response = null;
                Call<ResponseBody> call = mChxAccountAPI.getImageVerification(width, height);
                try {
                    response = call.execute();
                    path = Utils.writeResponseBodyToDisk(mContext, response.body(), "verification");
                    LogUtil.d("checkVerificationCode save:" + path);
                } catch (IOException e) {
                    LogUtil.e("getImageVerification exception:" + e);
                }
                return path;
            }
        }.execute();
    }

    /**
     * Submits an image code check and only logs the errno; nothing is returned to a caller.
     */
    public void checkImageVerification(final ImageVerificationRequest request) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                Response<SMResponseBody> response = null;
                Call<SMResponseBody> responseCall = mChxAccountAPI.checkImageVerification(request);
                try {
                    response = responseCall.execute();
                    if (response.body() == null) return null;
                    if (response.body().getErrno() == 0) {
                        LogUtil.d("checkImageVerification successful.");
                    } else {
                        LogUtil.d("checkImageVerification fail, code:" + response.body().getErrno());
                    }
                } catch (IOException e) {
                    LogUtil.e("checkImageVerification exception:" + e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Signs up through the V3 endpoint and, on errno 0, logs in with the same phone and password
     * through loginSMAccountV2. A null sign-up response maps to code 99999 and a non-zero errno to
     * that errno, each with the SMErrorCode notice text; login failures carry whatever
     * loginSMAccountV2 set.
     */
    public void registerSMAccount(final SMRegisterRequest request, final RESTfulCallback<ChxAccount> callback) {
        final ErrorInfo errInfo = new ErrorInfo();
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                V3OAuthSignUpResponse responseCall = registerRequestV3(request);
                if (responseCall == null || responseCall.getErrno() != 0) {
                    errInfo.ErrCode = responseCall == null ? 99999 : responseCall.getErrno();
                    errInfo.ErrInfo = SMErrorCode.getErrorNoticeStr(mContext, errInfo.ErrCode);
                    return null;
                }
                return loginSMAccountV2(request, errInfo);

            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                ChxAccount account = null;
                if (obj != null) {
                    account = (ChxAccount)obj;
                }
                if (callback != null) {
                    if (account != null) {
                        callback.onResponse(200, account);
                    } else {
                        callback.onError(errInfo.ErrCode, errInfo.ErrInfo);
                    }
                }
            }
        }.execute();
    }

    /**
     * Builds the account from an existing token response, only fetching user info on the worker;
     * on failure the callback gets errInfo.toString() as its message rather than the ErrInfo
     * field.
     */
    public void loginSMAccountOneStep(final GetOAuthTokenResponse request, final RESTfulCallback<ChxAccount> callback) {
        final ErrorInfo errInfo = new ErrorInfo();
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loginSMAccountOneStep(request, errInfo);
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                ChxAccount account = null;
                if (obj != null) {
                    account = (ChxAccount)obj;
                }
                if (callback != null) {
                    if (account != null) {
                        callback.onResponse(200, account);
                    } else {
                        callback.onError(errInfo.ErrCode, errInfo.toString());
                    }
                }
            }
        }.execute();
    }

    /**
     * Fails at once with code 99999 and the no_network string when offline. Otherwise it makes
     * sure the SDK is started and runs the V3 login on a worker; a returned account is logged and
     * delivered with code 200, a null one reports the code and text the login stored in errInfo.
     */
    public void loginSMAccount(final SMRegisterRequest request, final RESTfulCallback<ChxAccount> callback) {
        if (!NetUtil.hasNetwork(mContext)) {
            if (callback != null) {
                callback.onError(99999, mContext.getString(R.string.no_network));
            }
            return;
        }
        start();
        final ErrorInfo errInfo = new ErrorInfo();
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loginSMAccountV3(request, errInfo);
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                ChxAccount account = null;
                if (obj != null) {
                    account = (ChxAccount)obj;
                    account.log();
                }
                if (callback != null) {
                    if (account != null) {
                        callback.onResponse(200, account);
                    } else {
                        callback.onError(errInfo.ErrCode, errInfo.ErrInfo);
                    }
                }
            }
        }.execute();
    }

    /**
     * Full sign-out: stops the SDK with logout, clears the stored account and drops every managed
     * device.
     */
    public void logout() {
        XLinkSDK.logoutAndStop();
        ChxAccountManager.getInstance().logout();
        ChxDeviceManager.getInstance().clear();
    }

    /**
     * Password-grant login in two stages, the first tried at most twice with a 2 s pause. Only a
     * thrown call (null response) pauses; a missing body or a non-zero code ends at once with that
     * error. User info is then tried twice with 2 s pauses, and the account built from both is
     * saved only when it has a uid. e.g. two thrown token calls leave tokenResponse null and give
     * code 9999.
     */
    private ChxAccount loginSMAccountV2(SMRegisterRequest request, final ErrorInfo errInfo) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            new Throwable("The method is not run in main thread.");
        }

        GetOAuthTokenResponse tokenResponse = null;

        for (int retry = 0; retry < 2; retry++) {
            Response<GetOAuthTokenResponse> response = getOAuthToken(request.getUser().getCellphone(), request.getUser().getPassword());
            if (response == null) {
                LogUtil.e("Try to get it after 2s. count:" + retry);
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    LogUtil.e("Get Smartisan OAuth info error: e:" + e);
                    continue;

                }
            } else {
                tokenResponse = response.body();
                if (tokenResponse == null) {
                    errInfo.ErrCode = response.code();
                    errInfo.ErrInfo = response.message();
                    return null;
                }
                // Code 0 with an empty access token counts as unfinished, so the loop asks again;
                // after both tries such a token response is still used.
                if (tokenResponse.getCode() == 0) {
                    if (!TextUtils.isEmpty(tokenResponse.getAccess_token())) {
                        break;
                    }
                } else {
                    errInfo.ErrCode = tokenResponse.getCode();
                    errInfo.ErrInfo = tokenResponse.getErrorInfo();
                    return null;
                }
            }
        }
        // Only reached with null when every attempt threw.
        if (tokenResponse == null) {
            errInfo.ErrCode = 9999;
            errInfo.ErrInfo = "无法访问目标地址，请确认应用是否有访问网络权限";
            return null;
        }

        // userInfo is passed on even when both attempts returned null.
        OAuthUserInfoResponse userInfo = null;
        for (int retry = 0; retry < 2; retry++) {
            userInfo = getOAuthUserInfo(tokenResponse.getAccess_token());
            if (userInfo != null) {
                break;
            }
            LogUtil.e("Try to get it after 2s. count:" + retry);
            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                LogUtil.e("Get Smartisan OAuth user info error: e:" + e);

            }
        }
        ChxAccount account = ChxAccount.valuesOfV2(tokenResponse, userInfo, null);
        if (!TextUtils.isEmpty(account.getUId())) {
            ChxAccountManager.getInstance().saveSmartisanAccount(account);
        }
        return account;
    }

    /**
     * Skips the token stage: fetches user info for the given access token with two attempts 2 s
     * apart, builds the account and saves it only when it has a uid.
     */
    private ChxAccount loginSMAccountOneStep(GetOAuthTokenResponse request, final ErrorInfo errInfo) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            new Throwable("The method is not run in main thread.");
        }

        OAuthUserInfoResponse userInfo = null;
        for (int retry = 0; retry < 2; retry++) {
            userInfo = getOAuthUserInfo(request.getAccess_token());
            if (userInfo != null) {
                break;
            }
            LogUtil.e("Try to get it after 2s. count:" + retry);
            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                LogUtil.e("Get Smartisan OAuth user info error: e:" + e);

            }
        }
        ChxAccount account = ChxAccount.valuesOfV2(request, userInfo, null);
        if (!TextUtils.isEmpty(account.getUId())) {
            ChxAccountManager.getInstance().saveSmartisanAccount(account);
        }
        return account;
    }

    /**
     * Three stages, each tried at most twice with 2 s pauses: a ticket from phone, password and
     * optional captcha; an authority token from that ticket and secret; user info from the access
     * token. The account built from the last two is saved only when it has a uid.
     */
    private ChxAccount loginSMAccountV3(SMRegisterRequest request, final ErrorInfo errInfo) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            new Throwable("The method is not run in main thread.");
        }

        V3OAuthTicketResponse ticketResponse = null;
        SMRegisterRequest.UserBean user = request.getUser();
        for (int retry = 0; retry < 2; retry++) {
            ticketResponse = V3GetTicket(user.getCellphone(), user.getPassword(), user.getCaptcha());
            if (ticketResponse == null) {
                LogUtil.e("Try to get it after 2s. count:" + retry);
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    LogUtil.e("Get Smartisan OAuth ticket error: e:" + e);
                    continue;
                }
            } else {
                if (ticketResponse.getErrno() == 0) {
                    break;
                } else {
                    errInfo.ErrCode = ticketResponse.getErrno();
                    // Errno 1502 puts the captcha field of the response into ErrInfo; every other
                    // non-zero errno gets the SMErrorCode notice text.
                    if(errInfo.ErrCode == 1502) {
                        errInfo.ErrInfo = ticketResponse.getData().getCaptcha();
                    } else {
                        errInfo.ErrInfo = SMErrorCode.getErrorNoticeStr(mContext, errInfo.ErrCode);
                    }
                    return null;
                }
            }
        }
        // Null here means both ticket attempts got no body or threw; both this case and a failed
        // authority stage report code 99999 with a fixed message.
        if (ticketResponse == null) {
            errInfo.ErrCode = 99999;
            errInfo.ErrInfo = "无法访问目标地址";
            return null;
        }
        GetAuthorityResponse authorityResponse = null;
        for (int retry = 0; retry < 2; retry++) {
            // getAuthority returns null only for a non-302 status; an I/O failure yields an empty
            // bean, which ends this loop as a success.
            authorityResponse = getAuthority(ticketResponse.getData().getTicket(), ticketResponse.getData().getSecret());
            if (authorityResponse != null) {
                break;
            }
            LogUtil.e("Try to get it after 2s. count:" + retry);
            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                LogUtil.e("Get Smartisan OAuth ticket error: e:" + e);

            }
        }

        if (authorityResponse == null) {
            errInfo.ErrCode = 99999;
            errInfo.ErrInfo = "无法访问目标地址";
            return null;
        }

        OAuthUserInfoResponse userInfo = null;
        for (int retry = 0; retry < 2; retry++) {
            userInfo = getOAuthUserInfo(authorityResponse.getAccess_token());
            if (userInfo != null) {
                break;
            }
            LogUtil.e("Try to get it after 2s. count:" + retry);
            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                LogUtil.e("Get Smartisan OAuth user info error: e:" + e);

            }
        }
        ChxAccount account = ChxAccount.valuesOfV3(authorityResponse, userInfo, null);
        if (!TextUtils.isEmpty(account.getUId())) {
            ChxAccountManager.getInstance().saveSmartisanAccount(account);
        }
        return account;
    }

    /**
     * Downloads the captcha image from url on a worker; a null path maps to error 1108 with its
     * SMErrorCode notice text.
     */
    public void getCaptcha(final String url, final RESTfulCallback<String> callback) {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return V3GetCaptcha(url);
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                String path = null;
                if (obj != null) {
                    path = (String)obj;
                }
                if (callback != null) {
                    if (path != null) {
                        callback.onResponse(200, path);
                    } else {
                        callback.onError(1108, SMErrorCode.getErrorNoticeStr(mContext, 1108));
                    }
                }
            }
        }.execute();
    }


    /**
     * Blocking password-grant token request with username, password, grant_type password and the
     * fixed client id. Returns the Response even for error statuses and null only when the call
     * threw, which loginSMAccountV2 relies on to tell retryable failures from final ones.
     */
    private Response<GetOAuthTokenResponse> getOAuthToken(String username, String pswd) {
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("password", pswd);
        map.put("grant_type", "password");
        map.put("client_id", "YOUR_CLIENT_ID");

        AccountRESTful.GetOAuthToken getTokenService = retrofit_sm_oauth.create(AccountRESTful.GetOAuthToken.class);
        Call<GetOAuthTokenResponse> getTokenCall = getTokenService.getToken(map);
        Response<GetOAuthTokenResponse> response = null;
        try {
            response = getTokenCall.execute();
        } catch (IOException e) {
            LogUtil.e("getOAuthToken exception: " + e);
        }
        return response;
    }

    /**
     * Blocking; returns the user info body, or null when the call threw or Retrofit gave no body.
     */
    private OAuthUserInfoResponse getOAuthUserInfo(String accessToken) {
        AccountRESTful.GetOAuthUserInfo getTokenService = retrofit_sm_oauth.create(AccountRESTful.GetOAuthUserInfo.class);
        Call<OAuthUserInfoResponse> getTokenCall = getTokenService.getUserInfo(accessToken);
        Response<OAuthUserInfoResponse> response = null;
        try {
            response = getTokenCall.execute();
        } catch (IOException e) {
            LogUtil.e("getOAuthToken exception: " + e);
        }
        return response != null ? response.body() : null;
    }

    private SMRegisterResponse registerRequest(SMRegisterRequest request) {
        SMRegisterResponse result = null;
        Call<SMRegisterResponse> registerCall = mChxAccountAPI.register(request);
        try {
            Response<SMRegisterResponse> response = registerCall.execute();
            result = response.body();
            LogUtil.d("registerSMAccount :" + result.getErrno());
        } catch (IOException e) {
            LogUtil.e("registerRequest exception:" + e);
        }
        return result;
    }

    /**
     * Copies phone, password and SMS code from the older request form into a V3 sign-up request;
     * returns the body, or null on a thrown call or missing body.
     */
    private V3OAuthSignUpResponse registerRequestV3(SMRegisterRequest request) {
        V3OAuthSignUpResponse result = null;
        V3OAuthSignUpRequest req = new V3OAuthSignUpRequest();
        req.getUser().setCellphone(request.getUser().getCellphone());
        req.getUser().setPassword(request.getUser().getPassword());
        req.getExt().setCellphone_code(request.getExt().getCellphone_code());

        Call<V3OAuthSignUpResponse> registerCall = mChxAccountAPI.singUp(req);
        try {
            Response<V3OAuthSignUpResponse> response = registerCall.execute();
            result = response.body();
            if (result != null) {
                LogUtil.d("registerSMAccount :" + result.getErrno());
            }
        } catch (IOException e) {
            LogUtil.e("registerRequest exception:" + e);
        }
        return result;
    }

    private GetTicketResponse V1GetTicket(String cellphone, String pwd) {
        GetTicketRequest body = new GetTicketRequest();
        body.setCellphone(cellphone);
        body.setPassword(pwd);
        body.setDurable(true);
        body.setCheckImei(1);
        Call<GetTicketResponse> responseCall = mChxAccountAPI.getTicket(body);
        GetTicketResponse response = null;
        try {
            Response<GetTicketResponse> result = responseCall.execute();
            response = result.body();
        } catch (IOException e) {
            LogUtil.e("getTicket exception:" + e);
        }
        return response;
    }

    private GetTicketResponseV2 getTicketV2(String cellphone, String pwd) {
        GetTicketRequestV2 body = new GetTicketRequestV2();
        body.setCellphone(cellphone);
        body.setPassword(pwd);
        Call<GetTicketResponseV2> responseCall = mChxAccountAPI.getTicketV2(body);
        GetTicketResponseV2 response = null;
        try {
            Response<GetTicketResponseV2> result = responseCall.execute();
            response = result.body();
        } catch (IOException e) {
            LogUtil.e("getTicketV2 exception:" + e);
        }
        return response;
    }

    /**
     * Blocking V3 ticket request with user agent and device id; the captcha is sent only when not
     * empty. Returns the body, or null on a thrown call or missing body.
     */
    private V3OAuthTicketResponse V3GetTicket(String cellphone, String pwd, String captcha) {
        V3OAuthTicketRequest body = new V3OAuthTicketRequest();
        body.setCellphone(cellphone);
        body.setPassword(pwd);
        if(!TextUtils.isEmpty(captcha)) {
            body.setCaptcha(captcha);
        }
        Call<V3OAuthTicketResponse> responseCall = mChxAccountAPI.login(AndroidUtil.getUserAgent(mContext), AndroidUtil.getDeviceID(mContext), body);
        V3OAuthTicketResponse response = null;
        try {
            Response<V3OAuthTicketResponse> result = responseCall.execute();
            response = result.body();
        } catch (IOException e) {
            LogUtil.e("getTicketV3 exception:" + e);
        }
        return response;
    }

    /**
     * An empty url is only logged together with a stack trace; the request is still sent.
     */
    private String V3GetCaptcha(String url) {
        LogUtil.e(" Get captcha from url: " + url);
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "get captcha error, url is null:", new Exception());
        }
        ResponseBody responseBody = null;
        Call<ResponseBody> responseCall = mChxAccountAPI.getOAuthCaptcha(url, AndroidUtil.getUserAgent(mContext), AndroidUtil.getDeviceID(mContext));
        try {
            responseBody = responseCall.execute().body();
        } catch (IOException e) {
            LogUtil.e("V3GetCaptcha IOException e:" + e);
        }
        // The body handed to Utils.writeResponseBodyToDisk can be null after an I/O failure;
        // whatever path that returns is the result.
        String path = Utils.writeResponseBodyToDisk(mContext, responseBody, "captcha");
        return path;
    }

    /**
     * Fetches update information from the update host property plus a fixed path and only logs the
     * body text.
     */
    public void fetchUpdateApk() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                Call<ResponseBody> call = mChxAccountAPI.get(System.getProperty("smarthome.update.url", "http://update.vendor.example") + "/airpurifier/update_info");
                try {
                    ResponseBody body = call.execute().body();
                    if (body != null) {
                        LogUtil.d(body.string());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Deletes the OAuth user for a phone number; the callback gets the code and body, or 417 when
     * the call threw.
     */
    public void removeUser(final String phoneNumber, final RESTfulCallback<ResponseBody> callback) {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                Response<ResponseBody> response = null;
                Call<ResponseBody> call = mChxAccountAPI.DeleteOAuthUser(phoneNumber);
                try {
                    response = call.execute();
                } catch (IOException e) {
                    LogUtil.e("removeUser exception:" + e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                Response response = null;
                if (obj != null) {
                    response = (Response)obj;
                }
                if (callback != null) {
                    if (response != null) {
                        callback.onResponse(response.code(), (ResponseBody)response.body());
                    } else {
                        callback.onError(417, "");
                    }
                }
            }
        }.execute();
    }

    /**
     * Signs the package name joined with the client secret through Utils.shaEncrypt and calls the
     * authorize endpoint with response type token and the ticket and secret, expecting a 302
     * redirect. Any other status returns null; an I/O failure returns an empty bean, which callers
     * treat as success.
     */
    private GetAuthorityResponse getAuthority(String ticket, String secret) {
        String bodyStr = "com.draberen.smarthome" + "YOUR_CLIENT_SECRET";
        String sign = Utils.shaEncrypt(bodyStr);

        AccountRESTful.GetAuthorize getAuthorityService = retrofit_sm_oauth.create(AccountRESTful.GetAuthorize.class);
        Call<ResponseBody> getAuthorityCall = getAuthorityService.getAuthorize(
                "YOUR_CLIENT_ID",
                "token",
                "xxxxdfsfsdfsdfsdfsdfsdf",
                "YOUR_REDIRECT_URI",
                sign, 1,
                ticket, secret);
        GetAuthorityResponse bean = new GetAuthorityResponse();
        try {
            Response<ResponseBody> result = getAuthorityCall.execute();
            // The token data comes back in the fragment of the redirect location, e.g. a fragment
            // access_token=abc&expires_in=3600 gives access token abc and expiry 3600.
            if (result.code() == 302) {
                // The token data comes back in the fragment of the redirect location
                String location = result.headers().get("Location");
                Uri uri = Uri.parse(location);
                Map<String, String> map = parseString(uri.getFragment());
                bean.setOpenid(map.get("openid"));
                bean.setExpires_in(map.get("expires_in"));
                bean.setScope(map.get("scope"));
                bean.setState(map.get("state"));
                bean.setToken_type(map.get("token_type"));
                bean.setAccess_token(map.get("access_token"));
            } else {
                Throwable throwable = new Throwable("The result code is not 302, code is: " + result.code());
                LogUtil.e("getAuthority error: " + throwable.getMessage());
                return null;
            }
        } catch (IOException e) {
            LogUtil.e("getAuthority exception: " + e);
        }
        return bean;
    }

    /**
     * Splits on & and then on =; a pair without = maps to an empty string, a repeated key keeps
     * the later value, only the part before a second = is kept and nothing is URL-decoded. e.g.
     * a=1&b&a=2 gives a=2 and b empty.
     */
    private Map<String, String> parseString(String param) {
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(param)) {
            return result;
        }
        String[] pairs = param.split("&");
        for (String pair : pairs) {
            String[] keyValue = pair.split("=");
            result.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return result;
    }

    private FetchAccountInfoResponse fetchAccountInfo(String id) {
        FetchAccountInfoResponse result = null;
        Call<FetchAccountInfoResponse> call = mChxAccountAPI.fetchInfo(id);
        try {
            Response<FetchAccountInfoResponse> responseCall = call.execute();
            result = responseCall.body();
        } catch (IOException e) {
            LogUtil.e("fetchAccountInfo exception:" + e);
        }
        return result;
    }

    /**
     * Posts the platform request for the product; a null body still reaches onResponse with its
     * code, and only a thrown call becomes 417.
     */
    public void platform(final String product, final PlatformRequest body, final RESTfulCallback<PlatformResponse> callback) {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                Response<PlatformResponse> response = null;
                Call<PlatformResponse> call = mChxAccountAPI.platform(product, body);
                try {
                    response = call.execute();
                    // A null body is returned as is so its HTTP code still reaches the callback.
                    if (response.body() == null) return response;
                    if (response.body().getErrno() == 0) {
                        LogUtil.d("checkImageVerification successful.");
                    } else {
                        LogUtil.d("checkImageVerification fail, code:" + response.body().getErrno());
                    }
                    return response;
                } catch (IOException e) {
                    LogUtil.e("platform account has exception:" + e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                if (callback != null) {
                    if (obj != null) {
                        Response response = (Response)obj;
                        callback.onResponse(response.code(), (PlatformResponse)response.body());
                    } else {
                        callback.onError(417, "");
                    }
                }
            }
        }.execute();
    }

    /**
     * Requests a platform verification code for the phone number; the callback gets code and body,
     * or 417 when the call threw.
     */
    public void getPlatformVerification(final String phoneNumber, final RESTfulCallback<SMResponseBody> callback) {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                PlatformVerificationRequest body = new PlatformVerificationRequest();
                body.setCellphone(phoneNumber);
                Call<SMResponseBody> call = mChxAccountAPI.getVerification(body);
                try {
                    return call.execute();
                } catch (IOException e) {
                    LogUtil.e("platform get verification has exception:" + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                if (callback != null) {
                    if (obj != null) {
                        Response response = (Response)obj;
                        callback.onResponse(response.code(), (SMResponseBody)response.body());
                    } else {
                        callback.onError(417, "");
                    }
                }
            }
        }.execute();
    }

    /**
     * Registers a platform account; the callback gets code and body, or 417 when the call threw.
     */
    public void platformRegister(final PlatformRegisterRequest request, final RESTfulCallback<PlatformRegisterResponse> callback) {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                Call<PlatformRegisterResponse> call = mChxAccountAPI.register(request);
                try {
                    return call.execute();
                } catch (IOException e) {
                    LogUtil.e("platform get verification has exception:" + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                if (callback != null) {
                    if (obj != null) {
                        Response response = (Response)obj;
                        callback.onResponse(response.code(), (PlatformRegisterResponse)response.body());
                    } else {
                        callback.onError(417, "");
                    }
                }
            }
        }.execute();
    }

    private PlatformXLinkResponse userAuthThirdXLink(final String accessToken, final String openID) {
        PlatformXLinkRequest body = new PlatformXLinkRequest();
        body.setCorp_id("YOUR_XLINK_CORP_ID");
        body.setAccess_token(accessToken);
        body.setOpen_id(openID);
        body.setSource("10");

        Call<PlatformXLinkResponse> call = mChxUserAPI.login(body);
        try {
            return call.execute().body();
        } catch (IOException e) {
            LogUtil.e("platform xlink has exception:" + e);
        }
        return null;
    }

    private static String convertXErrorToString(XLinkErrorCodes errCode) {
        return Utils.convertXErrorToString(errCode);
    }

    /**
     * Stores the latest cloud connection state for isConnectCloud.
     */
    public void setCloudState(CloudConnectionState state) {
        mCloudState = state;
    }

    /**
     * True only for CONNECTED; null and every other state read as not connected.
     */
    public boolean isConnectCloud() {
        return mCloudState == CloudConnectionState.CONNECTED;
    }

    /**
     * Shares the device in account mode with read-write authority to the given open id from source
     * OTHER; with no stored account it returns without callback.
     */
    public void shareDeviceByOpenId(final ChxDevice device, final String openId, final RESTfulCallback<Response<DeviceApi.ShareDeviceResponse>> callback) {
        if (ChxAccountManager.getInstance().getAccount() == null) return;

        new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Response<DeviceApi.ShareDeviceResponse> response = null;
                DeviceApi.ShareDeviceRequest request = new DeviceApi.ShareDeviceRequest();
                request.deviceId = device.getDeviceId();
                request.mode = XLinkRestfulEnum.ShareMode.ACCOUNT;
                request.openId = openId;
                request.openIdSource = XLinkRestfulEnum.UserSource.OTHER;
                request.authority = XLinkRestfulEnum.DeviceAuthority.RW;
                Call<DeviceApi.ShareDeviceResponse> responseCall = XLinkRestful.getApplicationApi().shareDevice(request);
                try {
                    response = responseCall.execute();
                } catch (IOException e) {
                    LogUtil.e("shareDeviceByOpenId e:" + e);
                }
                return response;
            }

            // Overrides the result step so the callback receives the whole Response as its value;
            // a null result reports the task's mErrorInfo code and text instead.
            @Override
            protected void onPostExecute(Object result) {
                if (callback != null) {
                    if(result == null) {
                        callback.onError(mErrorInfo.ErrCode, mErrorInfo.ErrInfo);
                    }else {
                        Response<DeviceApi.ShareDeviceResponse> response = (Response<DeviceApi.ShareDeviceResponse>) result;
                        callback.onResponse(response.code(), response);
                    }
                }
            }
        }.execute();
    }

    /**
     * Cancels a share invitation by its invite code; with no stored account it returns without
     * callback.
     */
    public void shareDeviceCancel(final String inviteCode, final RESTfulCallback<String> callback) {
        if (ChxAccountManager.getInstance().getAccount() == null) return;

        new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Response<String> response = null;
                DeviceApi.ShareDeviceCancelRequest request = new DeviceApi.ShareDeviceCancelRequest(inviteCode);
                Call<String> responseCall = XLinkRestful.getApplicationApi().shareDeviceCancel(request);
                try {
                    response = responseCall.execute();
                } catch (IOException e) {
                    LogUtil.e("shareDeviceCancel e:" + e);
                }
                return response;
            }
        }.execute();
    }

    /**
     * Accepts a share invitation by its invite code; with no stored account it returns without
     * callback.
     */
    public void shareDeviceAccept(final String inviteCode, final RESTfulCallback<String> callback) {
        if (ChxAccountManager.getInstance().getAccount() == null) return;

        new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Response<String> response = null;
                DeviceApi.ShareDeviceAcceptRequest request = new DeviceApi.ShareDeviceAcceptRequest(inviteCode);
                Call<String> responseCall = XLinkRestful.getApplicationApi().shareDeviceAccept(request);
                try {
                    response = responseCall.execute();
                } catch (IOException e) {
                    LogUtil.e("shareDeviceAccept e:" + e);
                }
                return response;
            }
        }.execute();
    }

    /**
     * Denies a share invitation with a reason; with no stored account it returns without callback.
     */
    public void shareDeviceDeny(final String inviteCode, final String denyReason, final RESTfulCallback<String> callback) {
        if (ChxAccountManager.getInstance().getAccount() == null) return;

        new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Response<String> response = null;
                DeviceApi.ShareDeviceDenyRequest request = new DeviceApi.ShareDeviceDenyRequest(inviteCode, denyReason);
                Call<String> responseCall = XLinkRestful.getApplicationApi().shareDeviceDeny(request);
                try {
                    response = responseCall.execute();
                } catch (IOException e) {
                    LogUtil.e("denyDeviceAccept e:" + e);
                }
                return response;
            }
        }.execute();
    }

    /**
     * Fetches all share records, keeps those for the given device (all of them when device is
     * null) and fills in each user's nickname and avatar. There is no onStart, and the result is
     * never null, so an I/O failure still delivers an empty or partial list with code 200.
     */
    public void getDeviceShareList(final ChxDevice device, final RESTfulCallback<List<ShareDeviceListResponse>> callback) {
        if (ChxAccountManager.getInstance().getAccount() == null) return;
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                List<ShareDeviceListResponse> result = new ArrayList<>();
                Call<List<ShareDeviceListResponse>> responseCall = mChxDeviceAPI.getDeviceShareList();
                try {
                    Response<List<ShareDeviceListResponse>> response = responseCall.execute();
                    // A missing body counts as an empty list.
                    List<ShareDeviceListResponse> list = response.body() != null ? response.body() : new ArrayList<ShareDeviceListResponse>();
                    if (device != null) {
                        for (ShareDeviceListResponse item : list) {
                            if (item.device_id == device.getDeviceId()) {
                                result.add(item);
                            }
                        }
                    } else {
                        result = list;
                    }

                    // Caches user info by user id so each user is asked once; a failed lookup is
                    // not cached, so the next record with that id asks again and the failed record
                    // keeps no nickname or avatar.
                    Map<Integer, UserOpenInfoResponse> shared = new HashMap<>();
                    for (ShareDeviceListResponse item : result) {
                        UserOpenInfoResponse info = shared.get(item.user_id);
                        if (info == null) {
                            info = getUserOpenInfo(item.user_id);
                            if (info == null) {
                                continue;
                            }
                            shared.put(item.user_id, info);
                        }
                        item.nickname = info.getNickname();
                        item.avatar = info.getAvatar();
                    }
                } catch (IOException e) {
                    LogUtil.e("getShareUserList e:" + e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null) {
                    List<ShareDeviceListResponse> list = (List<ShareDeviceListResponse>) result;
                    if (callback != null) {
                        callback.onResponse(200, list);
                    }
                }
            }
        }.execute();

    }

    /**
     * Deletes a share record by invite code; with no stored account it returns without callback.
     */
    public void deleteDeviceShareRecord(final String inviteCode, final RESTfulCallback<String> callback) {
        if (ChxAccountManager.getInstance().getAccount() == null) return;

        new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Response<String> response = null;
                Call<String> responseCall = XLinkRestful.getApplicationApi().deleteDeviceShareRecord(inviteCode);
                try {
                    response = responseCall.execute();
                } catch (IOException e) {
                    LogUtil.e("getShareUserList e:" + e);
                }
                return response;
            }
        }.execute();
    }

    /**
     * Looks up an open id for a phone number using the account's token; with no stored account it
     * returns without callback.
     */
    public void getOpenIdByPhoneNumber(final String phoneNumber, final RESTfulCallback<OAuthOpenIdResponse> callback) {
        final ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account == null) return;

        new RestfulAsyncTask(callback) {
            @Override
            protected Response doInBackground(Object[] params) {
                Call<OAuthOpenIdResponse> call = retrofit_sm_oauth.create(AccountRESTful.GetOAuthOpenId.class).get(account.getToken(), phoneNumber);
                try {
                    return call.execute();
                } catch (IOException e) {
                    LogUtil.e("platform get verification has exception:" + e);
                    return null;
                }
            }
        }.execute();
    }

    /**
     * Requests a cookie with the user agent, the request's access token and client id;
     * onPreExecute does not call onStart.
     */
    public void getCookieByAccessToken(final SMCookieRequest request, final RESTfulCallback<GetCookieResponse> callback) {
        final ErrorInfo errInfo = new ErrorInfo();
        new AsyncTask<Object, Object, GetCookieResponse>() {
            GetCookieResponse bean = null;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected GetCookieResponse doInBackground(Object[] params) {
                Call<GetCookieResponse> call = retrofit_cookie.create(AccountRESTful.GetCookie.class)
                        .get(AndroidUtil.getUserAgent(mContext), request.getAccessToken(), request.getClient_id());
                try {
                    bean = call.execute().body();
                } catch (IOException e) {
                    LogUtil.e("getCookieByAccessToken exception:" + e);
                }
                return bean;
            }

            @Override
            protected void onPostExecute(GetCookieResponse obj) {
                super.onPostExecute(obj);
                if (callback != null) {
                    // Tests the bean field set in doInBackground, which holds the same value as
                    // the parameter; on failure errInfo has not been filled in by this method.
                    if (bean != null) {
                        callback.onResponse(200, bean);
                    } else {
                        callback.onError(errInfo.ErrCode, errInfo.ErrInfo);
                    }
                }
            }
        }.execute();
    }

    /**
     * Blocking and refused on the main thread; I/O errors reach the caller.
     */
    public Response<ResponseBody> getDeviceSubscribes(String productId, int deviceId) throws IOException {
        isRunInMainThread();
        return mChxDeviceAPI.getDeviceSubscribes(productId, deviceId).execute();
    }

    /**
     * Throws IllegalArgumentException when the current thread is the main looper's thread; every
     * blocking helper that calls it therefore has to run on a worker thread.
     */
    private void isRunInMainThread() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalArgumentException("The method is not run in main thread.");
        }
    }




    /**
     * Created on the first write by getSetDPHandler; the thread it runs on is started once and
     * never quit, and it handles every data point write of this instance one at a time.
     */
    private SetDataPointHandler mSetDataPointHandler = null;
    /**
     * Double-checked creation under the class lock, so concurrent first writes share one
     * HandlerThread and handler.
     */
    private SetDataPointHandler getSetDPHandler(){
        if(mSetDataPointHandler == null) {
            synchronized (ChxRestful.class) {
                if (mSetDataPointHandler == null) {
                    HandlerThread thread = new HandlerThread("SetDataPoint", Process.THREAD_PRIORITY_DEFAULT);
                    thread.start();
                    mSetDataPointHandler = new SetDataPointHandler(thread.getLooper());
                    return mSetDataPointHandler;
                }
            }
        }
        return mSetDataPointHandler;
    }

    /**
     * Serializes data point writes on its own looper: each message is spaced from the previous
     * one, then turned into an SDK set task for one data point whose result updates the managed
     * device and the caller's callback.
     */
    private final class SetDataPointHandler extends Handler {
        private static final int MESSAGE_SET_DATA_POINT = 1;
        private static final int MESSAGE_SET_DATA_POINT_CAN_REMOVE = 2;
        static final private String DATA_DP = "datapoint";
        static final private String DEVICE = "device";


        /**
         * Minimum gap in milliseconds between handling two messages.
         */
        private static final int DELAY_TIME = 500;
        /**
         * Time the previous message finished its wait, 0 before the first, so the first message
         * never sleeps.
         */
        private long mLastHandTime = 0;
        /**
         * Counter used only to tag messages in the logs.
         */
        private int mMessageId = 0;

        public SetDataPointHandler(Looper looper) {
            super(looper);
        }

        /**
         * e.g. messages handled at 0 ms and 200 ms: the second sleeps a full 500 ms and starts its
         * task near 700 ms, not 500 ms. The sleep blocks this thread, so later writes wait behind
         * it.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msg.arg1 = ++mMessageId;
            try {
                // The gap is measured between task starts: handleCommand only launches an SDK task
                // and returns, so the previous write may still be running.
                if(System.currentTimeMillis() - mLastHandTime < DELAY_TIME) {
                    Log.d(TAG, "SetDataPointHandler handle message need sleep, id: " + msg.arg1);
                    Thread.sleep(DELAY_TIME);
                }
                mLastHandTime = System.currentTimeMillis();
            } catch (InterruptedException e) {
                Log.e(TAG, "SetDataPointHandler sleep exception, e:", e);
            }
            handleCommand(msg);
        }

        private void handleCommand(Message msg) {
            switch (msg.what) {
                case MESSAGE_SET_DATA_POINT:
                case MESSAGE_SET_DATA_POINT_CAN_REMOVE:
                    executeSetDataPoint(msg);
                    break;
                default:
                    Log.e(TAG, "SetDataPointHandler handle unknow message, what is: " + msg.what);
                    break;
            }
        }

        /**
         * Unpacks device, data point and callback from the message and runs an SDK set task for
         * that one point. On success the value is stored on the managed device by index before the
         * callback runs; if the manager no longer holds the device, only a log line is written and
         * the callback gets no completion.
         */
        private void executeSetDataPoint(Message msg){
            final XDevice device = (XDevice) msg.getData().getSerializable(DEVICE);
            final XLinkDataPoint dp = (XLinkDataPoint) msg.getData().getSerializable(DATA_DP);
            final CallbackListener mSetWorkMode = (CallbackListener)msg.obj;
            final int msgId = msg.arg1;

            Task task = XLinkSetDataPointTask
                    .newBuilder()
                    .setXDevice(device)
                    .setDataPoints(Collections.singletonList(dp))
                    .setListener(new XLinkTaskListener<XDevice>() {
                        @Override
                        public void onError(XLinkCoreException e) {
                            LogUtil.d(TAG + " <<<< onError mac: " + device.getMacAddress() + "; index: " + dp.getIndex() + "; ErrorCode:" + e.getErrorCode() + "; id: " + msgId);
                            if (mSetWorkMode != null) {
                                mSetWorkMode.onError(e.getErrorDescStr() + "; v:" + Utils.getDPVale(dp));
                            }
                        }

                        @Override
                        public void onStart() {
                            LogUtil.d(TAG + " >>>> onStart mac:" + device.getMacAddress() + "; index: " + dp.getIndex() + "; id: " + msgId);
                            if (mSetWorkMode != null) {
                                mSetWorkMode.onStart();
                            }
                        }

                        @Override
                        public void onComplete(XDevice result) {
                            LogUtil.d(TAG + " <<<< onComplete mac: " + device.getMacAddress() + "; index: " + dp.getIndex() + "; value: " + Utils.getDPVale(dp) + "; id:" + msgId);
                            // The lookup uses the MAC from the SDK result, so a device removed
                            // while the write ran is detected here.
                            ChxDevice connectDevice = ChxDeviceManager.getInstance().getDevice(result.getMacAddress());
                            if (connectDevice == null) {
                                LogUtil.e(TAG + " the device " + device.getMacAddress()+ " has been remove.");
                                return;
                            }
                            connectDevice.setDataPointByIndex(dp);
                            if (mSetWorkMode != null) {
                                mSetWorkMode.onComplete(dp);
                            }
                        }
                    })
                    .build();
            XLinkSDK.startTask(task);
        }

        /**
         * Replaces any pending write of this kind, for any device, with this one and sends it 300
         * ms later. e.g. writes at 0, 100 and 250 ms leave only the 250 ms one, handled at 550 ms
         * at the earliest; a write to a second device within that window also drops the first
         * device's pending write.
         */
        public void sendDataPointCanRemove(ChxDevice device, XLinkDataPoint dataPoint, CallbackListener<XLinkDataPoint> callbackListener) {
            Message msg = getSendMessage(MESSAGE_SET_DATA_POINT_CAN_REMOVE,
                    device, dataPoint, callbackListener);
            // Removal happens before queuing, so only messages already waiting are dropped, never
            // the new one.
            removeMessages(MESSAGE_SET_DATA_POINT_CAN_REMOVE);
            sendMessageDelayed(msg, 300);
        }

        /**
         * Plain writes go straight to the queue and are never removed, so each one is sent in
         * order.
         */
        public void sendDataPoint(ChxDevice device, XLinkDataPoint dataPoint, CallbackListener<XLinkDataPoint> callbackListener){
            sendMessage(getSendMessage(MESSAGE_SET_DATA_POINT, device, dataPoint, callbackListener));
        }

        /**
         * Only the device's XDevice goes into the bundle as a Serializable next to the data point,
         * while the callback travels in msg.obj.
         */
        private Message getSendMessage(int what, ChxDevice device, XLinkDataPoint dataPoint, CallbackListener<XLinkDataPoint> callbackListener) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = callbackListener;
            Bundle data = new Bundle();
            data.putSerializable(DATA_DP, dataPoint);
            data.putSerializable(DEVICE, device.getXDevice());
            msg.setData(data);
            return msg;
        }
    }


}
