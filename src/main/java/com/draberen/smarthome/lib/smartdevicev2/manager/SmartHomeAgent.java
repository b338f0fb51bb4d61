/*
 * Wires up the account, home and local-device managers, the XLink SDK and four Retrofit clients,
 * then offers device and account operations to the rest of the app through one lazily created
 * instance. Device work such as list sync, scanning, subscribing, connecting, removing and data
 * point access runs as SDK tasks, and their listeners forward results to the caller's callbacks.
 * HTTP work runs as AsyncTask or RestfulAsyncTask subclasses: a blocking Retrofit call happens in
 * doInBackground and the result is reported from onPostExecute. Account state is read from
 * SmartisanAccountManager on each call, and many device-side HTTP methods do nothing at all when
 * no account is stored. init must run before anything else, because mContext and every Retrofit
 * field stay null until then. Data point writes are queued on one background HandlerThread, which
 * starts them one at a time.
 */
package com.draberen.smarthome.lib.smartdevicev2.manager;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.restful.api.app.ThirdPartyAuthApi.AuthResponse;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.v5.listener.XLinkScanDeviceListener;
import cn.aldevia.sdk.v5.listener.XLinkTaskListener;
import cn.aldevia.sdk.v5.manager.CloudConnectionState;
import cn.aldevia.sdk.v5.manager.XLinkSendDataPolicy;
import cn.aldevia.sdk.v5.manager.XLinkUser;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.connection.XLinkConnectDeviceTask;
import cn.aldevia.sdk.v5.module.connection.XLinkScanDeviceTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkGetDataPointMetaInfoTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkGetDataPointTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkSetDataPointTask;
import cn.aldevia.sdk.v5.module.http.XLinkRemoveDeviceTask;
import cn.aldevia.sdk.v5.module.http.XLinkSyncDeviceListTask;
import cn.aldevia.sdk.v5.module.http.XLinkThirdPartyAuthorizeTask;
import cn.aldevia.sdk.v5.module.main.KeepAliveService;
import cn.aldevia.sdk.v5.module.main.XLinkConfig;
import cn.aldevia.sdk.v5.module.main.XLinkErrorCode;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;
import cn.aldevia.sdk.v5.module.subscription.XLinkAddDeviceTask;

import com.google.gson.Gson;
import com.draberen.smarthome.lib.smartdevicev2.R;
import com.draberen.smarthome.lib.smartdevicev2.account.SmartisanAccount;
import com.draberen.smarthome.lib.smartdevicev2.device.AbstractDevice;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.UpdateListEvent;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.ErrorInfo;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.RestfulAsyncTask;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.AccountRESTful;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.GetTicketRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.GetTicketRequestV2;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.ImageVerificationRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.PlatformRegisterRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.PlatformRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.PlatformVerificationRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.SMCookieRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.SMRegisterRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.V3OAuthSendPhoneCodeRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.V3OAuthSignUpRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.V3OAuthTicketRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.VerificationRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.FetchAccountInfoResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.GetAuthorityResponse;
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
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.DeviceRESTful;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.DeviceUpgradeRESTful;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.request.DeviceDetailRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.request.GetDataPointStatusRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.request.UpgradeCheckRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.response.DeviceDetailResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.response.GetVDeviceResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.response.ShareDeviceListResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.response.UpgradeCheckResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.user.UserRESTful;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.user.gson.request.ModifyUserBaseInfoRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.user.gson.request.PlatformXLinkRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.user.gson.request.RefreshTokenRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.user.gson.response.PlatformXLinkResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.user.gson.response.RefreshTokenResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.user.gson.response.UserOpenInfoResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.utils.XLinkErrorBody;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.lib.smartdevicev2.util.DeviceIdCache;
import com.draberen.smarthome.lib.smartdevicev2.util.ErrorCode;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.smartdevicev2.util.SMErrorCode;
import com.draberen.smarthome.lib.smartdevicev2.util.ScanCallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.Utils;
import com.draberen.smarthome.lib.smartdevicev2.xlink.device.LocalDevice;
import com.draberen.smarthome.lib.smartdevicev2.xlink.listener.XLinkConnectDeviceListener;
import com.draberen.smarthome.lib.smartdevicev2.xlink.listener.XLinkListener;
import com.draberen.smarthome.lib.smartdevicev2.xlink.listener.XLinkSyncDeviceListener;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;
import com.xdandroid.hellodaemon.DaemonEnv;

import java.io.IOException;
import java.net.HttpURLConnection;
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
 * Callers reach the single instance through getInstance(). Every mutable field below belongs to
 * that one object, so scans, subscriptions and data point writes started from different screens
 * all share the same guards and handler.
 */
public class SmartHomeAgent {

    public static final String TAG = SmartHomeAgent.class.getSimpleName();

    /**
     * Created on first use inside getInstance under the class lock, and never reset afterwards.
     */
    private static SmartHomeAgent smartHomeAgent = null;

    /**
     * Application context set in init. Methods that build requests from it, such as V3GetTicket,
     * V3GetCaptcha and loginSMAccount, need init to have run first.
     */
    private Context mContext = null;
    /**
     * Passed to the XLinkListener built in initXLink.
     */
    Application mApp;

    /**
     * Holds the most recent list-sync task so stopSyncDeviceList can cancel it. Each
     * startSyncDeviceList call replaces the reference with a new task.
     */
    Task mGetDevListTask = null;
    /**
     * Current scan task. stopScanDevice cancels it, and the listener's callbacks reset mScanning.
     */
    XLinkScanDeviceTask mScanTask = null;
    /**
     * Current subscribe task, kept so stopAddDevice can cancel it. mSubscribing is the flag that
     * goes with it.
     */
    private XLinkAddDeviceTask mAddDeviceTask = null;

    /**
     * Built in initRESTful against the XLink API base URL. Calls through it pass the access token
     * explicitly as an argument.
     */
    private Retrofit retrofit_xlink = null;
    /**
     * Account-service client, used for the ticket, SMS code, captcha, sign-up, user removal and
     * platform calls.
     */
    private Retrofit retrofit_sm = null;
    /**
     * Used for the OAuth token, OAuth user info, the authorize redirect and the open-id lookup.
     */
    private Retrofit retrofit_sm_oauth = null;
    /**
     * Used only by getCookieByAccessToken.
     */
    private Retrofit retrofit_cookie = null;
    /**
     * Written from the scan listener callbacks and from stopScanDevice, and read in scanDevice.
     * volatile makes a write on one thread visible to a read on another. It only becomes true when
     * the task's onStart runs, not when the scan is requested.
     */
    private volatile boolean mScanning = false;
    /**
     * Guards addDevice the same way mScanning guards scanning. It becomes true only in the task's
     * onStart and false in onError, onComplete or stopAddDevice.
     */
    private boolean mSubscribing = false;
    /**
     * Last cloud connection state passed to setCloudState. It stays null until the first call, so
     * isConnectCloud returns false until then.
     */
    private CloudConnectionState mCloudState;

    /**
     * Created lazily by getSetDPHandler. Every write from setDataPoint and setDataPointCanRemove
     * goes through this one handler.
     */
    private SetDataPointHandler mSetDataPointHandler = null;

    /**
     * Order matters here. initXLink reads the stored account from SmartisanAccountManager, so
     * initManager must run before it. The Retrofit clients exist only after initRESTful, so no
     * HTTP method may be called before init returns.
     */
    public void init(Application app) {
        this.mApp = app;
        this.mContext = app.getApplicationContext();

        DeviceIdCache.getInstance().init(mContext);

        initManager();
        initXLink();
        initRESTful();
    }

    /**
     * On the first call this starts a HandlerThread named SetDataPoint at priority 0 and binds the
     * handler to its looper. Every later call returns the same handler, so all data point writes
     * share one queue and one thread, and are started in the order they were queued.
     */
    private SetDataPointHandler getSetDPHandler() {
        if (mSetDataPointHandler == null) {
            HandlerThread handlerThread = new HandlerThread("SetDataPoint", 0);
            handlerThread.start();
            mSetDataPointHandler = new SetDataPointHandler(handlerThread.getLooper());
        }
        return mSetDataPointHandler;
    }

    /**
     * Writes the SDK version at error level under the tag DEV, between marker lines.
     */
    public void dumpVer() {
        String msg = "========== Begin ==========\n" +
                String.format("XLink Version: %s;%n", XLinkSDK.getVersion()) +
                "========== End ==========";
        Log.e("DEV", msg);
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from creating two instances.
     */
    public static SmartHomeAgent getInstance() {
        if (smartHomeAgent == null) {
            synchronized (SmartHomeAgent.class) {
                if (smartHomeAgent == null) {
                    smartHomeAgent = new SmartHomeAgent();
                }
            }
        }
        return smartHomeAgent;
    }

    /**
     * Each manager gets the application context. Callers of init never pass an Activity context on
     * here.
     */
    private void initManager() {
        SmartisanAccountManager.getInstance().init(mContext);
        HomeManager.getInstance().init(mContext);
        LocalDeviceManager.getInstance().init(mContext);
    }

    /**
     * Seeds the SDK with the session saved by an earlier login, so the SDK can resume without a
     * fresh sign-in. With no stored account, the tokens and auth string are empty and the uid is
     * 0.
     */
    private void initXLink() {
        SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();

        XLinkUser lastUser = new XLinkUser();
        lastUser.setAccessToken(account == null ? "" : account.getXLink_access_token());
        lastUser.setRefreshToken(account == null ? "" : account.getXlink_refresh_token());
        lastUser.setUid(account == null ? 0 : Integer.valueOf(account.getXLink_user_id()));
        lastUser.setAuthString(account == null ? "" : account.getXLink_authorize());
        // One listener object takes the cloud, user, data and device-state callbacks, so all SDK
        // events arrive at a single place.
        XLinkListener xlinkListener = new XLinkListener(mApp);
        // LOCAL_FIRST sets the policy that decides between the local link and the cloud when data
        // is sent to a device. SSL is on, and the debug and crash-dump flags come from Config.
        XLinkConfig config = new XLinkConfig.Builder()
                .setCloudServer("cm.iotcloud.example", 1883)
                .setApiServer("https://api.iotcloud.example", 443)
                .setXLinkCloudListener(xlinkListener)
                .setUserListener(xlinkListener)
                .setDataListener(xlinkListener)
                .setDebug(Config.PRINT_LOG)
                .setAutoDumpCrash(Config.FORWARD_SAVE_LOG)
                .setEnableSSL(true)
                .setXLinkUser(lastUser)
                .setDeviceStateListener(xlinkListener)
                .setSendDataPolicy(XLinkSendDataPolicy.LOCAL_FIRST)
                .build();
        // The SDK is initialised here but not started. start() does that later, so initialisation
        // alone opens no cloud connection.
        XLinkSDK.init(mContext, config);
        XLinkSDK.debugMQTT(Config.PRINT_LOG);
        XLinkSDK.debugEncryption(Config.PRINT_LOG);
    }

    /**
     * Switches only the MQTT and encryption debug output at runtime. The HTTP logging level is
     * fixed once in initRESTful from Config.PRINT_LOG and does not change here.
     */
    public void setPrintLog(boolean needPrint) {
        XLinkSDK.debugMQTT(needPrint);
        XLinkSDK.debugEncryption(needPrint);
    }

    //**************************************RESTful API****************************************
    private void initRESTful() {
        // One interceptor instance is shared by all four clients. At BODY level it logs full
        // request and response bodies, including tokens and passwords sent by the login calls,
        // whenever Config.PRINT_LOG is true.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        if (Config.PRINT_LOG) {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        // Each Retrofit client gets its own OkHttpClient but the same logging setup. All four
        // parse JSON with Gson.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .build();
        retrofit_xlink = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://api.iotcloud.example")
                .build();

        //用于获取TICKET
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .build();
        // Base URL for the account service that issues tickets.
        retrofit_sm = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://api-account.homevendor.example/")
                .build();

        //用于获取OAUTH
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .build();
        // Base URL for the OAuth endpoints.
        retrofit_sm_oauth = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://api.homevendor.example/")
                .build();

        //用于获取COOKIE
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .build();
        // Base URL for the cookie endpoint.
        retrofit_cookie = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://account.homevendor.example/")
                .build();
    }
    //**************************************RESTful API****************************************

    /**
     * 启动SDK;
     * 如果业务层想要智能中心的能力，必须调用此接口启动智能中心。
     */
    public void start() {
        // The isStarted check makes repeat calls harmless. loginSMAccount relies on this, because
        // it calls start() before every login.
        if (XLinkSDK.isStarted()) {
            LogUtil.e("XLink SDK has been started. return it");
            return;
        }

        LogUtil.e("SmartHomeAgent start");
        // The SDK is started on the caller's thread. The token refresh and device sync that follow
        // run in the background, because they may do blocking network calls.
        XLinkSDK.start();

        // Refreshes the XLink token first, so that the device-list sync started next runs with a
        // current token.
        AsyncTask initTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                LogUtil.d("Start init task to property.");
                SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
                // A refresh is attempted only for an account that already holds an XLink access
                // token. A fresh install, or a session after logout, skips straight to the sync.
                if (account != null && !TextUtils.isEmpty(account.getXLink_access_token())) {
                    account.getNewAccessTokenIfNeed();
                }

                // The null callback means the sync result reaches the app only through
                // XLinkSyncDeviceListener's own handling. If no one is signed in,
                // startSyncDeviceList returns at once without starting a task.
                startSyncDeviceList(null);

                return null;
            }
        };

        // A plain execute() puts this task on AsyncTask's shared serial executor, so it waits
        // behind any other AsyncTask the process has already queued.
        initTask.execute();
    }

    /**
     * 退出APP时操作清理环境；
     */
    public void exitApp() {
        // Stops the SDK and then drops every local device connection. The stored account is left
        // as it is, so the next launch can resume the session.
        XLinkSDK.stop();
        LocalDeviceManager.getInstance().disconnectAllDevice();
    }

    /**
     * Initialises DaemonEnv with KeepAliveService and the interval 360000, then starts the service
     * directly. Any exception, including one from logging a null ComponentName, is caught and only
     * logged.
     */
    public void starttest() {
        DaemonEnv.initialize(mContext, KeepAliveService.class, 360000);
        try {
            Intent intent = new Intent(mContext, KeepAliveService.class);
            ComponentName component = mContext.startService(intent);
            LogUtil.e("component:" + component.toString() );
        } catch (Exception e) {
            LogUtil.e("start test exception e:" + e);
        }
    }

    /**
     * 第三方账号登录;
     *
     * @param response
     * @param callback
     */
    public void doSingInThirdParty(SmartisanAccount response, CallbackListener<AuthResponse> callback) {
        // Runs the SDK's third-party authorize task. On success the stored account takes the
        // returned XLink tokens, and then the user's properties are fetched before the caller
        // hears of completion. onRetry is only logged and is not passed on to the callback.
        LogUtil.d("doSingInThirdParty thread:" + Thread.currentThread().getName());
        XLinkThirdPartyAuthorizeTask task = XLinkThirdPartyAuthorizeTask.newBuilder()
                .setCorpId("<CORP_ID>")
                .setOpenId(response.getToken(), response.getOpenId())
                .setSource(XLinkRestfulEnum.UserSource.OTHER)
                .setListener(new TaskListener<AuthResponse>() {
                    @Override
                    public void onError(Task<AuthResponse> task, Throwable throwable) {
                        LogUtil.d("doSingInThirdParty onError: " + task.getClass().getName());
                        // The caller receives only the throwable's message, not the throwable
                        // itself.
                        if (callback != null) {
                            callback.onError(throwable.getMessage());
                        }
                    }

                    @Override
                    public void onStart(Task<AuthResponse> task) {
                        LogUtil.d("doSingInThirdParty onStart: " + task.getClass().getName());
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onRetry(Task<AuthResponse> task, AuthResponse authResponse) {
                        LogUtil.d("doSingInThirdParty onRetry: " + task.getClass().getName());
                    }

                    @Override
                    public void onComplete(Task<AuthResponse> task, AuthResponse response) {
                        // Inside this method, response is the AuthResponse parameter, which
                        // shadows the outer SmartisanAccount argument of the same name. Every use
                        // below refers to the SDK result.
                        LogUtil.d("doSingInThirdParty onComplete xlink userId: " + response.userId);
                        SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
                        // With no stored account the tokens are not saved. fetchUserProperty then
                        // reports "Account is null" through onError, and that path below still
                        // calls callback.onComplete.
                        if (account != null) {
                            account.setXLink_user_id(response.userId);
                            account.setXLink_access_token(response.accessToken);
                            account.setXlink_refresh_token(response.refreshToken);
                            // expireIn is multiplied by 1000 before it is stored, so 7200 becomes
                            // 7200000. updateXLinkAccount uses the same factor when a token is
                            // refreshed.
                            account.setXLink_expire_in(response.expireIn * 1000);
                            account.setXLink_authorize(response.authorize);
                            // The account is saved before the property fetch starts, so anything
                            // read from SmartisanAccountManager during that fetch already sees the
                            // new tokens.
                            SmartisanAccountManager.getInstance().saveSmartisanAccount(account);
                        }

                        //登录正常才获取用户的名称和头像
                        fetchUserProperty(new RESTfulCallback<String>() {
                            // Login success is reported once the property fetch ends, from its
                            // response or its error. The caller's onComplete therefore does not
                            // depend on the fetch succeeding.
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onResponse(int code, String body) {
                                if (callback != null) {
                                    callback.onComplete(response);
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {
                                if (callback != null) {
                                    callback.onComplete(response);
                                }
                            }
                        });
                    }
                }).build();
        XLinkSDK.startTask(task);
    }

    /**
     * Starts two independent jobs. The first reads the user's stored properties into the account
     * and reports to the callback. The second pushes nickname and avatar to XLink in its own
     * AsyncTask. The callback reflects only the first job, and nothing waits for the second.
     */
    private void fetchUserProperty(RESTfulCallback<String> callback) {
        final SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account == null) {
            // The no-account case is reported synchronously on the caller's thread, before any
            // background work is queued.
            callback.onError(-1, "Account is null");
            return;
        }

        //再获取设置的属性
        getUserProperty(new RESTfulCallback<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onResponse(int code, String body) {
                // Only a 200 body is parsed into the account's extra properties. Any other code is
                // passed on to the callback unchanged and leaves the account as it was.
                if (code == HttpURLConnection.HTTP_OK) {
                    account.parserExtraProperty(body);
                }

                if (callback != null) {
                    callback.onResponse(code, body);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });

        //把用户的昵称和头像同步到XLink，失败时再重试三次
        AsyncTask updateInfoToXLink = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Makes up to four calls in total: one first attempt and three retries, with no
                // pause between them. Only a null result, which comes from an I/O failure or an
                // unreadable body, triggers a retry. An empty string counts as done.
                String result = UpdateUserBaseInfo(account);
                if (result == null) {
                    for (int i = 0; i < 3; i++) {
                        result = UpdateUserBaseInfo(account);
                        if (result != null) {
                            break;
                        }
                    }
                }

                // The log line carries the last result, which is null if all four attempts failed.
                LogUtil.d(String.format("Update xlink user info, userId:%s, nickname:%s, avatar:%s, result:%s,",
                    account.getXLink_user_id(), account.getNickname(), account.getPhotoURL(), result));
                return null;
            }
        };

        updateInfoToXLink.execute();
    }

    /**
     * Blocking call used by getDeviceShareList. It returns null either when the request throws or
     * when the reply is not 2xx, because Retrofit leaves body() null in that case.
     */
    @WorkerThread
    private UserOpenInfoResponse getUserOpenInfo(int userId) {
        UserRESTful.FetchUserOpenInfo restful = retrofit_xlink.create(UserRESTful.FetchUserOpenInfo.class);
        Call<UserOpenInfoResponse> call = restful.fetch(userId);

        Response<UserOpenInfoResponse> result = null;
        try {
            result = call.execute();
        } catch (IOException e) {
            LogUtil.e("getDataPointNative exception e:" + e);
        }

        return result == null ? null : result.body();
    }

    /**
     * There are three outcomes. null means the request threw or the body could not be read. An
     * empty string means the call returned without a body, which Retrofit also produces for
     * non-2xx replies. Otherwise the raw response body comes back. The token comes from
     * account.getNewAccessTokenIfNeed().
     */
    @WorkerThread
    private String UpdateUserBaseInfo(SmartisanAccount account) {
        ModifyUserBaseInfoRequest request = new ModifyUserBaseInfoRequest();
        request.setNickname(account.getNickname());
        request.setAvatar(account.getPhotoURL());

        UserRESTful.ModifyUserBaseInfo restful = retrofit_xlink.create(UserRESTful.ModifyUserBaseInfo.class);
        Call<ResponseBody> call = restful.update(account.getNewAccessTokenIfNeed(), account.getXLink_user_id(), request);

        Response<ResponseBody> result = null;
        try {
            result = call.execute();
        } catch (IOException e) {
            LogUtil.e("getDataPointNative exception e:" + e);
        }

        if (result == null) {
            return null;
        } else if (result.body() == null) {
            LogUtil.d("The account property is null");
            return "";
        } else {
            try {
                return result.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Runs the same authorize task as doSingInThirdParty with caller-supplied values, but every
     * callback only logs. Nothing is saved to the account and no result reaches the caller.
     */
    public void loginThirdParty(String corpId, String openId, String token) {
        XLinkThirdPartyAuthorizeTask task = XLinkThirdPartyAuthorizeTask.newBuilder()
                .setCorpId(corpId)
                .setOpenId(openId, token)
                .setSource(XLinkRestfulEnum.UserSource.OTHER)
                .setListener(new TaskListener<AuthResponse>() {
                    @Override
                    public void onError(Task<AuthResponse> task, Throwable throwable) {
                        LogUtil.d("doSingInThirdParty onError: " + task.getClass().getName());
                    }

                    @Override
                    public void onStart(Task<AuthResponse> task) {
                        LogUtil.d("doSingInThirdParty onStart: " + task.getClass().getName());
                    }

                    @Override
                    public void onRetry(Task<AuthResponse> task, AuthResponse authResponse) {
                        LogUtil.d("doSingInThirdParty onRetry: " + task.getClass().getName());
                    }

                    @Override
                    public void onComplete(Task<AuthResponse> task, AuthResponse authResponse) {
                        LogUtil.d("doSingInThirdParty onComplete userId: " + authResponse.userId);
                    }
                }).build();
        XLinkSDK.startTask(task);
    }

    /**
     * 退出登录
     */
    public void doSignOut() {
        // Stops the SDK and clears the stored account, but leaves LocalDeviceManager's devices in
        // place. logout() does the same and also clears the devices. handleXLinkError calls this
        // method when a refresh token is rejected.
        XLinkSDK.logoutAndStop();
        SmartisanAccountManager.getInstance().logout();
    }

    /**
     * 同步设备列表；未登录时直接返回空列表
     *
     * @param callback callback
     */
    public void startSyncDeviceList(CallbackListener callback) {
        // When signed in, a new sync task with a 10000 ms timeout and local connection enabled
        // replaces mGetDevListTask. When not signed in, the callback gets an empty list
        // synchronously on the caller's thread.
        if (SmartisanAccountManager.getInstance().hasSingIn()) {
            XLinkSyncDeviceListener syncListener = new XLinkSyncDeviceListener(callback);
            mGetDevListTask = XLinkSyncDeviceListTask.newBuilder()
                    .setTimeout(10000)
                    .setListener(syncListener)
                    .setConnectLocal(true)
                    .build();
            XLinkSDK.startTask(mGetDevListTask);
        } else {
            if (callback != null) {
                List<XDevice> xDevices = new ArrayList<>();
                callback.onComplete(xDevices);
            }
        }
    }

    /**
     * 停止同步设备列表task
     */
    public void stopSyncDeviceList() {
        // Cancels and stops the task only while signed in. After a sign-out the SDK has already
        // been stopped, so only the reference is dropped.
        if (SmartisanAccountManager.getInstance().hasSingIn()) {
            if (mGetDevListTask != null && !mGetDevListTask.isCanceled()) {
                mGetDevListTask.cancel();
                XLinkSDK.stopTask(mGetDevListTask);
                mGetDevListTask = null;
            }
        } else if (mGetDevListTask != null) {
            mGetDevListTask = null;
        }
    }

    /**
     * 同步本地设备的META数据
     *
     * @param xDevices xDevices
     */
    public void syncDataPointMetaInfo(List<XDevice> xDevices) {
        // Skips devices whose MAC address has been seen earlier in the list, so only the first
        // device per address gets a meta request. For devices A(mac1), B(mac1) and C(mac2), tasks
        // start for A and C only.
        Set<String> macSet = new HashSet<>();
        for (XDevice device : xDevices) {
            if (macSet.contains(device.getMacAddress())) {
                continue;
            }

            macSet.add(device.getMacAddress());
            syncDataPointMetaInfo(device);
        }
    }

    /**
     * 同步设备META信息，并保存到本地设备
     */
    public void syncDataPointMetaInfo(XDevice xDevice) {
        // The fetched meta data points are attached only to a LocalDevice that LocalDeviceManager
        // already holds for that MAC. Otherwise the result is dropped, and errors are only logged.
        XLinkGetDataPointMetaInfoTask getDataPointMetaInfoTask = XLinkGetDataPointMetaInfoTask.newBuilder()
                .setXDevice(xDevice)
                .setListener(new XLinkTaskListener<List<XLinkDataPoint>>() {
                    @Override
                    public void onError(XLinkErrorCode xLinkErrorCode) {
                        Log.e(TAG, "Get DataPointMeta onError mac: " + xDevice.getMacAddress() + "; code: " + xLinkErrorCode);
                    }

                    @Override
                    public void onStart() {
                        Log.d(TAG, "Get DataPointMeta onStart mac: " + xDevice.getMacAddress());
                    }

                    @Override
                    public void onComplete(List<XLinkDataPoint> dataPoints) {
                        Log.d(TAG, "Get DataPointMeta onComplete mac: " + xDevice.getMacAddress() + "; dp size: " + dataPoints.size());
                        LocalDevice localDevice = LocalDeviceManager.getInstance().getDevice(xDevice.getMacAddress());
                        if (localDevice != null) {
                            localDevice.setMetaDataPoints(dataPoints);
                        }
                    }
                }).build();
        XLinkSDK.startTask(getDataPointMetaInfoTask);
    }

    /**
     * 获取DP点的数据
     *
     * @param macAddr  macAddr
     * @param callback XLinkDataPoint
     */
    public void getDataPoint(String macAddr, CallbackListener callback) {
        // macAddr must name a device already registered in LocalDeviceManager, because its XDevice
        // is read straight away to build the task.
        LocalDevice localDevice = LocalDeviceManager.getInstance().getDevice(macAddr);
        XLinkGetDataPointTask getDataPointTask = XLinkGetDataPointTask.newBuilder()
                .setXDevice(localDevice.getXDevice())
                .setListener(new XLinkTaskListener<List<XLinkDataPoint>>() {
                    @Override
                    public void onError(XLinkErrorCode xLinkErrorCode) {
                        LogUtil.e(String.format("getDataPointTask %s onError : %s", macAddr, xLinkErrorCode));
                        if (callback != null) {
                            callback.onError(convertXErrorToString(xLinkErrorCode));
                        }
                    }

                    @Override
                    public void onStart() {
                        LogUtil.e(String.format("getDataPointTask %s onStart", macAddr));
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onComplete(List<XLinkDataPoint> xLinkDataPoints) {
                        LogUtil.e(String.format("getDataPointTask %s onComplete, dp size: %s", macAddr, xLinkDataPoints.size()));
                        // Order on completion: the fresh values are stored on the LocalDevice
                        // first, and only then is an AbstractDevice built from it and
                        // forceGetAllDP called, so that wrapper sees the new values. The caller is
                        // notified last.
                        localDevice.setDataPoints(xLinkDataPoints);
                        AbstractDevice abstractDevice = AbstractDevice.buildDevice(localDevice);
                        abstractDevice.forceGetAllDP();
                        if (callback != null) {
                            callback.onComplete(xLinkDataPoints);
                        }
                    }
                }).build();
        XLinkSDK.startTask(getDataPointTask);
    }

    /**
     * 通过HTTP API写DP点，多点
     *
     * @param deviceId deviceId
     * @param dpList   dpList
     * @param callback callback
     */
    public void setDataPointNative(int deviceId, List<DeviceApi.DeviceDataPointRequest.Command> dpList,
                                   RESTfulCallback<List<String>> callback) {
        // Without a stored account nothing happens, not even onStart.
        SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            AsyncTask task = new AsyncTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                protected List<String> doInBackground(Object[] params) {
                    // Holds one entry per command, in the order sent. Each entry is the reply
                    // body, null for a non-2xx reply, or the text "Request exception:" plus the
                    // exception. A null dpList gives an empty list.
                    List<String> result = new ArrayList<>();
                    if (dpList != null) {
                        for (int i = 0; i < dpList.size(); i++) {
                            DeviceApi.DeviceDataPointRequest.Command cmd = dpList.get(i);

                            // Each command goes out as its own HTTP request rather than as one
                            // batch. For three commands, three requests are made one after another
                            // on this background thread.
                            String ret = setDataPoint(deviceId, cmd);
                            result.add(ret);

                            if (i == dpList.size()) {
                                break;
                            }

                            try {
                                // A 500 ms pause follows each request, so n commands take at least
                                // n × 500 ms plus request time before onPostExecute runs.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                LogUtil.d("setDataPointNative sleep exception: " + e);
                            }
                        }
                    }
                    return result;
                }

                // Wraps a single command in a request marked DEVICE_POST with writeBack set to
                // true. The request goes through XLinkRestful's application API, not
                // retrofit_xlink, so no token is passed here.
                private String setDataPoint(int deviceId,
                                            DeviceApi.DeviceDataPointRequest.Command cmd) {
                    List<DeviceApi.DeviceDataPointRequest.Command> commandList = new ArrayList<>();
                    commandList.add(cmd);

                    DeviceApi.DeviceDataPointRequest request = new DeviceApi.DeviceDataPointRequest();
                    request.source = XLinkRestfulEnum.DataPointSource.DEVICE_POST;
                    request.writeBack = true;
                    request.command = commandList;
                    Call<String> call = XLinkRestful.getApplicationApi().setDeviceDataPoint(deviceId, request);

                    Response<String> result = null;
                    try {
                        result = call.execute();
                    } catch (IOException e) {
                        LogUtil.e("setDataPointNative exception e:" + e);
                        return "Request exception:" + e;
                    }

                    return result.body();
                }

                private void test() {
                    DeviceApi.DeviceDataPointRequest request = new DeviceApi.DeviceDataPointRequest();
                    request.source = XLinkRestfulEnum.DataPointSource.DEVICE_POST;
                    request.writeBack = true;
                    request.command = dpList;
                    Call<String> call = XLinkRestful.getApplicationApi().setDeviceDataPoint(deviceId, request);

                    try {
                        call.execute();
                    } catch (IOException e) {
                        LogUtil.e("setDataPointNative exception e:" + e);
                    }
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    if (callback != null) {
                        List<String> apiResponse = (List<String>) o;
                        callback.onResponse(HttpURLConnection.HTTP_OK, apiResponse);
                    }
                }
            };

            task.execute();
        }
    }

    public void getDataPointNative(int deviceId, GetDataPointStatusRequest request,
                                   final RESTfulCallback<ResponseBody> callback) {
        final SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            // The blocking call's Response, or null when it threw, is handed to RestfulAsyncTask,
            // which reports it to the callback.
            RestfulAsyncTask task = new RestfulAsyncTask<ResponseBody>(callback) {

                @Override
                protected Response<ResponseBody> doInBackground(Object[] params) {
                    DeviceRESTful.getDataPointStatus restful = retrofit_xlink.create(DeviceRESTful.getDataPointStatus.class);
                    Call<ResponseBody> call = restful.fetch(account.getNewAccessTokenIfNeed(), deviceId, request);

                    Response<ResponseBody> result = null;
                    try {
                        result = call.execute();
                    } catch (IOException e) {
                        LogUtil.e("getDataPointNative exception e:" + e);
                    }

                    return result;
                }
            };
            task.execute();
        }
    }

    //**************************************Account API****************************************
    public void getUserProperty(final RESTfulCallback<String> callback) {
        // Queries the user properties by XLink user id through the application API. An I/O failure
        // returns a null Response to RestfulAsyncTask.
        final SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            RestfulAsyncTask asyncTask = new RestfulAsyncTask(callback) {

                @Override
                protected Response doInBackground(Object[] params) {
                    account.getExtraProperty();
                    Call<String> getUserProperty = XLinkRestful.getApplicationApi().getUserProperty(account.getXLink_user_id());
                    Response response = null;
                    try {
                        response = getUserProperty.execute();
                    } catch (IOException e) {
                        LogUtil.e("getAccountProperty Exception e:" + e);
                    }

                    return response;
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * 修改属性设置
     *
     * @param callback callback
     */
    public void setUserProperty(RESTfulCallback<String> callback) {
        final SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            RestfulAsyncTask asyncTask = new RestfulAsyncTask(callback) {

                @Override
                protected Response doInBackground(Object[] params) {
                    // The account's extra properties are serialised with string() and sent whole,
                    // replacing the stored set for this user id.
                    SmartisanAccount.ExtraProperty property = account.getExtraProperty();
                    Call<String> setUserProperty = XLinkRestful.getApplicationApi()
                            .setUserProperty(account.getXLink_user_id(), property.string());
                    Response response = null;
                    try {
                        response = setUserProperty.execute();
                        // The account is saved locally after any reply, whatever its status code,
                        // but not when the request throws, because the exception skips this line.
                        SmartisanAccountManager.getInstance().saveSmartisanAccount(account);
                    } catch (IOException e) {
                        LogUtil.e("setAccountProperty Exception e:" + e);
                    }

                    return response;
                }
            };
            asyncTask.execute();
        }
    }
    //**************************************Account API****************************************

    public void setDataPoint(LocalDevice device, int index, DataPointValueType dataPointValueType, Object value) {
        // Queues the write with no callback.
        setDataPoint(device, index, dataPointValueType, value, null);
    }

    /**
     * Each call queues its own message, so every value is written in call order. For rapid changes
     * where only the last value matters, setDataPointCanRemove is the variant to use.
     */
    public void setDataPoint(LocalDevice device, int index, DataPointValueType dataPointValueType, Object value, CallbackListener<XLinkDataPoint> mSetWorkMode) {
        XLinkDataPoint dataPoint = new XLinkDataPoint(index, dataPointValueType);
        dataPoint.setValue(value);

        getSetDPHandler().sendDataPoint(device, dataPoint, mSetWorkMode);
        LogUtil.d(String.format("setDataPoint: %s", Utils.getDPInfoFormat(dataPoint)));
    }

    /**
     * Pending writes of this kind are replaced rather than queued. If values 10, 20 and 30 arrive
     * within 300 ms, only the write of 30 is started. The replacement matches on message type
     * only, so a newer write to any device or index also drops a pending one for another device.
     */
    public void setDataPointCanRemove(LocalDevice device, int index, DataPointValueType dataPointValueType, Object value, CallbackListener<XLinkDataPoint> mSetWorkMode) {
        XLinkDataPoint dataPoint = new XLinkDataPoint(index, dataPointValueType);
        dataPoint.setValue(value);

        LogUtil.d(String.format("setDataPoint can remove: %s", Utils.getDPInfoFormat(dataPoint)));
        getSetDPHandler().sendDataPointCanRemove(device, dataPoint, mSetWorkMode);
    }

    /**
     * @param productId 设备的ProductId
     * @param callback  ScanCallbackListener
     */
    public void scanDevice(String productId, ScanCallbackListener callback) {
        // Wraps the single product id in a one-element list and shares the list path below.
        List<String> list = Arrays.asList(productId);
        scanDevice(list, callback);
    }

    /**
     * @param productId 设备的ProductID列表
     * @param callback  ScanCallbackListener
     */
    public void scanDevice(List<String> productId, ScanCallbackListener callback) {
        // A second scan while one is running returns with no callback at all. The same silent
        // return happens below if any product id is empty.
        if (mScanning) {
            return;
        }

        for (String pid : productId) {
            if (TextUtils.isEmpty(pid)) {
                return;
            }
        }

        // MACs reported during this scan. It is cleared in onStart and used to hand each device to
        // the callback only once.
        final List<String> scanResultDeviceList = new ArrayList<>();

        // The scan lasts up to 90000 ms in total, with 1000 ms between retries.
        mScanTask = XLinkScanDeviceTask.newBuilder()
                .setTotalTimeout(90000)
                .setProductIds(productId)
                .setRetryInterval(1000)
                .setScanDeviceListener(new XLinkScanDeviceListener() {
                    @Override
                    public void onError(XLinkErrorCode xLinkErrorCode) {
                        LogUtil.d("Scan device onError: " + xLinkErrorCode + "; throw:" + getThrowable().toString());
                        LogUtil.d("Scan device onError: " + xLinkErrorCode + " trace:");
                        getThrowable().printStackTrace();
                        mScanning = false;
                        // ERROR_TASK_CANCELED is not passed on, so a scan ended by stopScanDevice
                        // does not show up as an error to the caller.
                        if (callback != null && xLinkErrorCode != XLinkErrorCode.ERROR_TASK_CANCELED) {
                            callback.onError(convertXErrorToString(xLinkErrorCode));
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
                    public void onComplete(Void aVoid) {
                        LogUtil.d("Scan device onComplete");
                        mScanning = false;
                        if (callback != null) {
                            //scan completed
                            callback.onComplete(1);
                        }
                    }

                    @Override
                    public void onScanResult(XDevice xDevice) {
                        LogUtil.d("onGotDeviceByScan() called with: xDevice mac = [" + xDevice + "] contain dev list:" + scanResultDeviceList.contains(xDevice.getMacAddress()));
                        // A device already known to LocalDeviceManager is returned as that
                        // existing object. An unknown one gets a new LocalDevice that is not
                        // registered with the manager.
                        LocalDevice devResult = LocalDeviceManager.getInstance().getDevice(xDevice.getMacAddress());
                        if (devResult == null) {
                            devResult = new LocalDevice(xDevice);
                        }

                        // The first report for each MAC is passed on. Repeats from later scan
                        // rounds are dropped.
                        if (!scanResultDeviceList.contains(xDevice.getMacAddress())) {
                            scanResultDeviceList.add(xDevice.getMacAddress());
                            if (callback != null) {
                                callback.onScanResult(devResult);
                            }
                        }
                    }
                }).build();
        XLinkSDK.startTask(mScanTask);
    }

    public void stopScanDevice() {
        LogUtil.d("stopScanDevice mScanTask:" + mScanTask);
        // Clears the flag at once rather than waiting for the canceled onError, so a new scan can
        // start immediately. When that onError does arrive, it sets the flag false again and sends
        // no callback.
        if (mScanTask != null) {
            mScanTask.cancel();
            mScanTask = null;
            mScanning = false;
        }
    }

    // 添加设备
    public void addDevice(final LocalDevice device, final CallbackListener<LocalDevice> callback) {
        // A null device, or a subscription already past onStart, returns silently with no
        // callback.
        if (mSubscribing) {
            return;
        }

        if (device == null) {
            return;
        }

        // The subscribe task is allowed 60000 ms in total.
        mAddDeviceTask = XLinkAddDeviceTask
                .newBuilder()
                .setXDevice(device.getXDevice())
                .setTotalTimeout(60000)
                .setListener(new XLinkTaskListener<XDevice>() {
                    @Override
                    public void onError(XLinkErrorCode xLinkErrorCode) {
                        mSubscribing = false;
                        LogUtil.d("subscribe device fail:" + device.getMacAddress() + " -> " + xLinkErrorCode + "; getThrowable():" + getThrowable().toString());
                        LogUtil.d("subscribe device fail:" + device.getMacAddress() + " trace:");
                        getThrowable().printStackTrace();
                        if (callback != null) {
                            callback.onError(convertXErrorToString(xLinkErrorCode));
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
                    public void onComplete(XDevice xDevice) {
                        mSubscribing = false;
                        LogUtil.d("subscribe device successfully: " + xDevice.getMacAddress());

                        // As with scanning, the device returned may be a new LocalDevice that
                        // LocalDeviceManager does not hold yet.
                        LocalDevice devResult = LocalDeviceManager.getInstance().getDevice(xDevice.getMacAddress());
                        if (devResult == null) {
                            devResult = new LocalDevice(xDevice);
                        }

                        //新添加的设备需要同步一次Meta信息
                        getInstance().syncDataPointMetaInfo(xDevice);

                        if (callback != null) {
                            callback.onComplete(devResult);
                        }
                    }
                })
                .build();
        XLinkSDK.startTask(mAddDeviceTask);
    }

    public void stopAddDevice() {
        // Cancels the subscription and clears the guard so a new addDevice can start. An onError
        // that may follow from the cancellation is still passed to the callback.
        if (mAddDeviceTask != null) {
            mAddDeviceTask.cancel();
            mAddDeviceTask = null;
            mSubscribing = false;
        }
    }

    /**
     * Static, so it uses only its arguments and no instance state. A device that is already
     * connected completes synchronously on the caller's thread. Otherwise
     * XLinkConnectDeviceListener passes the SDK result to the callback.
     */
    public static void connectDevice(final LocalDevice localDevice, CallbackListener callback) {
        if (localDevice == null) {
            LogUtil.d("connect null device");
            return;
        }

        XLinkConnectDeviceListener listener = new XLinkConnectDeviceListener(callback);
        if (!localDevice.isConnected()) {
            LogUtil.d("connect device \uff1a" + localDevice.getXDevice().getMacAddress());
            XLinkConnectDeviceTask connectDeviceTask = XLinkConnectDeviceTask.newBuilder()
                    .setXDevice(localDevice.getXDevice())
                    .setListener(listener).build();
            XLinkSDK.startTask(connectDeviceTask);
        } else {
            if (callback != null) {
                callback.onComplete(localDevice);
            }
        }
    }

    public void removeDevice(final String macAddress, final CallbackListener callback) {
        // An unknown MAC returns with no callback.
        LocalDevice device = LocalDeviceManager.getInstance().getDevice(macAddress);
        if (device == null) {
            LogUtil.e("remove device task has been return, the device is null");
            return;
        }
        XLinkRemoveDeviceTask task = XLinkRemoveDeviceTask.newBuilder()
                .setXDevice(device.getXDevice())
                .setListener(new XLinkTaskListener() {
                    @Override
                    public void onError(XLinkErrorCode xLinkErrorCode) {
                        LogUtil.e("removeDevice.onError : " + xLinkErrorCode.toString() + "; macAddress: " + macAddress + "; throw: " + getThrowable().toString());
                        if (callback != null) {
                            callback.onError(convertXErrorToString(xLinkErrorCode));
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
                    public void onComplete(Object o) {
                        LogUtil.e("removeDevice.onComplete ");
                        // The device is removed from LocalDeviceManager before the callback runs.
                        // The UpdateListEvent goes out on the default EventBus afterwards, so
                        // subscribers see the list without the device.
                        LocalDeviceManager.getInstance().removeDevice(macAddress);
                        if (callback != null) {
                            callback.onComplete(o);
                        }
                        EventBus.getDefault().post(new UpdateListEvent());
                    }
                }).build();
        XLinkSDK.startTask(task);
    }

    /**
     * 通过HTTP API让Wi-Fi设备执行升级
     *
     * @param request  升级请求
     * @param callback callback
     */
    public void postUpgradeDeviceWifi(final DeviceApi.UpgradeDeviceRequest request,
                                      final RESTfulCallback<String> callback) {
        SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            // Sends the upgrade request as given. The stored account is only checked for presence
            // and adds nothing to the request.
            RestfulAsyncTask asyncTask = new RestfulAsyncTask(callback) {
                @Override
                protected Response<String> doInBackground(Object[] params) {
                    Call<String> execUpgrade = XLinkRestful.getApplicationApi()
                            .upgradeDevice(request);
                    Response<String> response = null;
                    try {
                        response = execUpgrade.execute();
                    } catch (IOException e) {
                        LogUtil.e("getDeviceNewestVersion e:" + e);
                    }
                    return response;
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * 检测设备升级状态；通过HTTP协议获取，不能在主线程调用
     *
     * @param accessToken
     * @param deviceId
     * @param request
     * @return
     */
    public Response<UpgradeCheckResponse> checkDeviceUpgradeState(String accessToken,
                                                                  int deviceId, UpgradeCheckRequest request) {
        // Blocking call. It throws IllegalArgumentException on the main thread and returns null
        // when the request throws. The caller supplies the access token.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalArgumentException("The method is not run in main thread.");
        }

        DeviceUpgradeRESTful.checkTask checkTask = retrofit_xlink.create(DeviceUpgradeRESTful.checkTask.class);
        Call<UpgradeCheckResponse> call = checkTask.getState(accessToken, deviceId, request);

        Response<UpgradeCheckResponse> result = null;
        try {
            result = call.execute();
        } catch (IOException e) {
            LogUtil.e("checkDeviceUpgradeState e:" + e);
        }

        return result;
    }

    public void getDeviceSubscribeUserList(final LocalDevice localDevice,
                                           final RESTfulCallback<DeviceApi.DeviceSubscribeUsersResponse> callback) {
        SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        // Copy of account for the anonymous class. Java lets an inner class capture only
        // effectively final locals.
        final SmartisanAccount finalAccount = account;
        if (account != null) {
            RestfulAsyncTask asyncTask = new RestfulAsyncTask(callback) {

                @Override
                protected Response doInBackground(Object[] params) {
                    Response<DeviceApi.DeviceSubscribeUsersResponse> getUserList = null;
                    Call<DeviceApi.DeviceSubscribeUsersResponse> getList = XLinkRestful.getApplicationApi()
                            .getDeviceSubscribeUserList(finalAccount.getXLink_user_id(), localDevice.getDeviceId());
                    try {
                        getUserList = getList.execute();
                        // The logging block always runs because debug is fixed to true. It writes
                        // the count and one line per subscribed user whenever the body is present.
                        boolean debug = true;
                        if (debug && getUserList.body() != null) {
                            LogUtil.d("device subscribe list size: " + (getUserList.body()).count);
                            for (DeviceApi.DeviceSubscribeUsersResponse.UserBean userBean : getUserList.body().list) {
                                LogUtil.d("  subcribe user:" + userBean.nickname + "; fromId:" +
                                        userBean.fromId + "; role:" + userBean.role + "; is:" + userBean.userId);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Null when the request threw. For a non-2xx reply it is a Response whose body
                    // is null.
                    return getUserList;
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * 修改设备信息
     *
     * @param localDevice 设备的基本信息；
     * @param callback    callback
     */
    public void updateDeviceInfo(final LocalDevice localDevice,
                                 final DeviceApi.DeviceRequest deviceRequest,
                                 final RESTfulCallback<DeviceApi.DeviceNewestVersionResponse> callback) {
        SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            RestfulAsyncTask asyncTask = new RestfulAsyncTask(callback) {
                @Override
                protected Response doInBackground(Object[] params) {
                    // The product id and device id are taken from localDevice. deviceRequest
                    // carries the changed fields.
                    Call<DeviceApi.DeviceResponse> updateInfo = XLinkRestful.getApplicationApi().
                            updateDeviceInfo(localDevice.getProductId(), localDevice.getDeviceId(), deviceRequest);
                    Response<DeviceApi.DeviceResponse> rsp = null;
                    try {
                        rsp = updateInfo.execute();
                    } catch (IOException e) {
                        LogUtil.e("Update device info exception: e:" + e);
                    }
                    return rsp;
                }
            };
            asyncTask.execute();
        }
    }

    public void getDeviceProperty(final String productId, final int deviceId,
                                  final RESTfulCallback<String> callback) {
        SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            RestfulAsyncTask asyncTask = new RestfulAsyncTask<String>(callback) {
                @Override
                protected Response<String> doInBackground(Object[] params) {
                    // Delegates to the blocking overload below. It runs on the background thread
                    // here, so that overload's main-thread check passes.
                    return getDeviceProperty(productId, deviceId);
                }
            };
            asyncTask.execute();
        }
    }

    @WorkerThread
    public Response<String> getDeviceProperty(String productId, int deviceId) {
        // Throws IllegalArgumentException on the main thread. Otherwise it returns the raw
        // Response, or null if the request threw.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalArgumentException("The method is not run in main thread.");
        }
        Call<String> getDeviceProperty = XLinkRestful.getApplicationApi()
                .getDeviceProperty(productId, deviceId);
        Response<String> response = null;
        try {
            response = getDeviceProperty.execute();
        } catch (IOException e) {
            LogUtil.e("getDeviceProperty e:" + e);
        }
        return response;
    }

    public void setDeviceProperty(final String productId, final int deviceId,
                                  final Map<String, Object> request,
                                  final RESTfulCallback<String> callback) {
        SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            RestfulAsyncTask asyncTask = new RestfulAsyncTask<String>(callback) {
                @Override
                protected Response<String> doInBackground(Object[] params) {
                    // Same pattern as getDeviceProperty: the background thread calls the blocking
                    // overload.
                    return setDeviceProperty(productId, deviceId, request);
                }
            };
            asyncTask.execute();
        }
    }

    @WorkerThread
    public Response<String> setDeviceProperty(String productId, int deviceId,
                                              Map<String, Object> request) {
        // Sends request as the property map. It throws on the main thread and returns null if the
        // request throws.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalArgumentException("The method is not run in main thread.");
        }
        Call<String> setDeviceProperty = XLinkRestful.getApplicationApi()
                .setDeviceProperty(productId, deviceId, request);
        Response<String> response = null;
        try {
            response = setDeviceProperty.execute();
        } catch (IOException e) {
            LogUtil.e("setDeviceProperty e:" + e);
        }
        return response;
    }

    //智能中心获取设备状态
    public void getVDeviceData(final String productId, final int deviceId,
                               final RESTfulCallback<GetVDeviceResponse> callback) {
        final SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            RestfulAsyncTask asyncTask = new RestfulAsyncTask(callback) {

                @Override
                protected Response doInBackground(Object[] params) {
                    // Passes the token from getNewAccessTokenIfNeed together with productId and
                    // deviceId to the XLink endpoint.
                    DeviceRESTful.getVDeviceData getVDeviceData = retrofit_xlink.create(DeviceRESTful.getVDeviceData.class);
                    Call<GetVDeviceResponse> getDeviceOnlineTime = getVDeviceData
                            .get(account.getNewAccessTokenIfNeed(), productId, deviceId);
                    Response<GetVDeviceResponse> response = null;
                    try {
                        response = getDeviceOnlineTime.execute();
                    } catch (IOException e) {
                        LogUtil.e("getDeviceOnlineTime e:" + e);
                    }

                    return response;
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * 获取设备详细信息
     *
     * @param productId
     * @param deviceId
     * @return
     */
    @WorkerThread
    public DeviceDetailResponse getDeviceDetails(String productId, int deviceId) {
        SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account == null) {
            return null;
        }

        DeviceRESTful.getDeviceDetail getDeviceDetail = retrofit_xlink.create(DeviceRESTful.getDeviceDetail.class);
        Call<DeviceDetailResponse> call = getDeviceDetail
                .get(account.getNewAccessTokenIfNeed(), productId, deviceId);

        Response<DeviceDetailResponse> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            LogUtil.e("DeviceDetailResponse e:" + e);
        }

        return response == null ? null : response.body();
    }

    public void setDeviceDetails(final String productId, final int deviceId,
                                 final DeviceDetailRequest request,
                                 final RESTfulCallback<ResponseBody> callback) {
        final SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            RestfulAsyncTask asyncTask = new RestfulAsyncTask(callback) {

                @Override
                protected Response doInBackground(Object[] params) {
                    // Sends the detail request with the current token. The result goes to the
                    // callback through RestfulAsyncTask.
                    DeviceRESTful.setDeviceDetail setDeviceDetail = retrofit_xlink.create(DeviceRESTful.setDeviceDetail.class);
                    Call<ResponseBody> call = setDeviceDetail
                            .execute(account.getNewAccessTokenIfNeed(), productId, deviceId, request);
                    Response<ResponseBody> response = null;
                    try {
                        response = call.execute();
                    } catch (IOException e) {
                        LogUtil.e("setDeviceDetails e:" + e);
                    }

                    return response;
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * Blocking. It throws on the main thread and returns null for a null account or any failure.
     * The refresh request carries the current access token along with the refresh token.
     */
    public RefreshTokenResponse refreshToken(final SmartisanAccount account) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalArgumentException("The method is not run in main thread.");
        }

        RefreshTokenResponse result = null;
        if (account != null) {
            final String access_token = account.getXLink_access_token();
            final String refresh_token = account.getXlink_refresh_token();
            UserRESTful.RefreshTokenService refreshTokenService = retrofit_xlink.create(UserRESTful.RefreshTokenService.class);
            RefreshTokenRequest refreshTokenRequest = new RefreshTokenRequest();
            refreshTokenRequest.setRefresh_token(refresh_token);
            Call<RefreshTokenResponse> call = refreshTokenService.refreshToken(access_token, refreshTokenRequest);

            try {
                Response<RefreshTokenResponse> response = call.execute();
                // Only a 200 reply is applied. Any other code is decoded as an XLinkErrorBody and
                // handed to handleXLinkError, and the method returns null.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    result = response.body();
                    updateXLinkAccount(account, result);
                    LogUtil.d("RefreshTokenResponse success");
                } else {
                    Gson gson = new Gson();
                    XLinkErrorBody errorBody = gson.fromJson(response.errorBody().string(), XLinkErrorBody.class);
                    LogUtil.e("RefreshTokenResponse fail error:" + errorBody.getError().getCode() + "; msg:" + errorBody.getError().getMsg());
                    handleXLinkError(errorBody);
                }
            } catch (IOException e) {
                LogUtil.e("refreshToken exception:" + e);
            }
        }

        return result;
    }

    /**
     * Puts the new token pair into the SDK's user manager and into the stored account, so both
     * hold the same tokens. The timestamp is taken now, and expire_in "7200" is stored as 7200000.
     * A non-numeric expire_in throws NumberFormatException.
     */
    private void updateXLinkAccount(SmartisanAccount account, RefreshTokenResponse result) {
        XLinkUserManager xLinkUserManager = XLinkSDK.getUserManager();
        xLinkUserManager.setAccessToken(result.getAccess_token());
        xLinkUserManager.setRefreshToken(result.getRefresh_token());

        account.setXLink_access_token(result.getAccess_token());
        account.setXlink_refresh_token(result.getRefresh_token());
        account.setTokenTimestamp(System.currentTimeMillis());
        account.setXLink_expire_in(Integer.valueOf(result.getExpire_in()) * 1000);

        SmartisanAccountManager.getInstance().saveSmartisanAccount(account);
    }

    /**
     * Acts on only one code: ERROR_API_REFRESH_TOKEN_ERROR signs the user out through doSignOut.
     * Every other code is ignored.
     */
    private void handleXLinkError(XLinkErrorBody errorBody) {
        XLinkErrorBody.ErrorBean error = errorBody.getError();
        int codeNumber = error.getCode();
        ErrorCode errorCode = ErrorCode.fromValue(codeNumber);
        switch (errorCode) {
            case ERROR_API_REFRESH_TOKEN_ERROR:
                doSignOut();
                break;
            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void getUserIDByPhoneNumber(final String phoneNumber) {
        // The reply is only logged. No result reaches the caller.
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                AccountRESTful.GetUserIDByPhoneNumber getUserIDByPhoneNumber = retrofit_sm.create(AccountRESTful.GetUserIDByPhoneNumber.class);
                Call<ResponseBody> call = getUserIDByPhoneNumber.getUserIDByPhoneNumber(phoneNumber);

                Response<ResponseBody> result;
                try {
                    result = call.execute();
                    LogUtil.d("getUserIDByPhoneNumber result:" + result.toString());
                } catch (IOException e) {
                    LogUtil.e("getUserIDByPhoneNumber exception:" + e);
                }

                return null;
            }
        };

        asyncTask.execute();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void getUserIDByNickName(final String nickName) {
        // Same as getUserIDByPhoneNumber, but looks up by nickname. The result is only logged.
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                AccountRESTful.GetUserIDByNickName getUserIDByNickName = retrofit_sm.create(AccountRESTful.GetUserIDByNickName.class);
                Call<SMResponseBody> call = getUserIDByNickName.getUserIDByNikeName(nickName);

                Response<SMResponseBody> result;
                try {
                    result = call.execute();
                    LogUtil.d("getUserIDByNickName result:" + result.toString());
                } catch (IOException e) {
                    LogUtil.e("getUserIDByNickName exception:" + e);
                }

                return null;
            }
        };

        asyncTask.execute();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void getSmsVerificationV1(final String phoneNumber, final RESTfulCallback<SMResponseBody> callback) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                AccountRESTful.GetSmsVerification getMobileVerification = retrofit_sm.create(AccountRESTful.GetSmsVerification.class);

                VerificationRequest verificationRequest = new VerificationRequest();
                // The action "make" asks for a code to be sent to the phone. checkSmsVerification
                // uses "renew" together with the code.
                verificationRequest.setAction("make");
                verificationRequest.setCellphone(phoneNumber);
                Call<SMResponseBody> call = getMobileVerification.getSmsVerification(verificationRequest);

                Response<SMResponseBody> result = null;
                try {
                    result = call.execute();
                    if (result.body() != null) {
                        LogUtil.d("sendVerificationCode result error:" + result.body().getErrno());
                        if (result.body().getErrno() == 0) {
                            LogUtil.d("Send successful.");
                        }
                    }

                } catch (IOException e) {
                    LogUtil.e("getSmsVerification exception:" + e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                Response<SMResponseBody> result = null;
                if (o != null) {
                    result = (Response<SMResponseBody>) o;
                }

                // A Response of any status code goes to onResponse, and its body is null for
                // non-2xx replies. Only a thrown request leads to onError, with code 417 and an
                // empty message.
                if (callback != null) {
                    if (result != null) {
                        callback.onResponse(result.code(), result.body());
                    } else {
                        callback.onError(417, "");
                    }
                }
            }
        };

        asyncTask.execute();
    }

    public void getSmsVerificationV3(final String phoneNumber, final RESTfulCallback<V3OAuthSendPhoneCodeResponse> callback) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The V3 variant sends only the phone number. Its reply is mapped to the callback
                // the same way as the V1 variant above.
                V3OAuthSendPhoneCodeRequest request = new V3OAuthSendPhoneCodeRequest();
                request.setCellphone(phoneNumber);
                AccountRESTful.V3_OAuth_SendPhoneCode v3oAuthSendPhoneCode = retrofit_sm.create(AccountRESTful.V3_OAuth_SendPhoneCode.class);
                Call<V3OAuthSendPhoneCodeResponse> call = v3oAuthSendPhoneCode.sendSms(request);

                Response<V3OAuthSendPhoneCodeResponse> result = null;
                try {
                    result = call.execute();
                } catch (IOException e) {
                    LogUtil.e("getSmsVerification exception:" + e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                Response<V3OAuthSendPhoneCodeResponse> result = null;
                if (o != null) {
                    result = (Response<V3OAuthSendPhoneCodeResponse>) o;
                }

                if (callback != null) {
                    if (result != null) {
                        callback.onResponse(result.code(), result.body());
                    } else {
                        callback.onError(417, "");
                    }
                }
            }
        };

        asyncTask.execute();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void checkSmsVerification(final String phoneNumber, final String verificationCode,
                                     final RESTfulCallback<SMResponseBody> callback) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                AccountRESTful.CheckSmsVerification checkSmsVerification = retrofit_sm.create(AccountRESTful.CheckSmsVerification.class);

                VerificationRequest verificationRequest = new VerificationRequest();
                // Sends the phone number and the code the user typed, with action "renew". The
                // errno in the body is only logged, so the caller must check it on the returned
                // body.
                verificationRequest.setAction("renew");
                verificationRequest.setCellphone(phoneNumber);
                verificationRequest.setCellphone_code(verificationCode);
                Call<SMResponseBody> call = checkSmsVerification.checkSmsVerification(verificationRequest);

                Response<SMResponseBody> result = null;
                try {
                    result = call.execute();
                    if (result.body() != null) {
                        LogUtil.d("checkVerificationCode result error:" + result.body().getErrno());
                        if (result.body().getErrno() == 0) {
                            LogUtil.d("check successful.");
                        }
                    }

                } catch (IOException e) {
                    LogUtil.e("checkSmsVerification exception:" + e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                Response<SMResponseBody> result = null;
                if (o != null) {
                    result = (Response<SMResponseBody>) o;
                }

                if (callback != null) {
                    if (result != null) {
                        callback.onResponse(result.code(), result.body());
                    } else {
                        callback.onError(417, "");
                    }
                }
            }
        };

        asyncTask.execute();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void getImageVerification(int width, int height) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                AccountRESTful.GetImageVerification getImageVerification = retrofit_sm.create(AccountRESTful.GetImageVerification.class);
                Call<ResponseBody> call = getImageVerification.getImageVerification(width, height);

                String result = null;
                try {
                    Response<ResponseBody> response = call.execute();
                    // The image is written to disk by Utils.writeResponseBodyToDisk under the name
                    // "verification". The returned path is only logged, not passed on.
                    result = Utils.writeResponseBodyToDisk(mContext, response.body(), "verification");
                    LogUtil.d("checkVerificationCode save:" + result);
                } catch (IOException e) {
                    LogUtil.e("getImageVerification exception:" + e);
                }

                return result;
            }
        };

        asyncTask.execute();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void checkImageVerification(final ImageVerificationRequest request) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // Sends the caller's request and logs one of three outcomes: no body, errno 0, or
                // any other errno. No callback exists.
                AccountRESTful.CheckImageVerification getImageVerification = retrofit_sm.create(AccountRESTful.CheckImageVerification.class);
                Call<SMResponseBody> call = getImageVerification.checkImageVerification(request);

                try {
                    Response<SMResponseBody> result = call.execute();
                    if (result.body() == null) {
                        LogUtil.d("checkImageVerification has no body, code:" + result.code());
                    } else if (result.body().getErrno() == 0) {
                        LogUtil.d("checkImageVerification successful.");
                    } else {
                        LogUtil.d("checkImageVerification fail, code:" + result.body().getErrno());
                    }
                } catch (IOException e) {
                    LogUtil.e("checkImageVerification exception:" + e);
                }

                return null;
            }
        };

        asyncTask.execute();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void registerSMAccount(final SMRegisterRequest request, final RESTfulCallback<SmartisanAccount> callback) {
        // Filled in doInBackground and read in onPostExecute. AsyncTask makes writes from the
        // background step visible to the post step. On failure, onError receives
        // mErrorInfo.toString() rather than ErrInfo alone.
        final ErrorInfo mErrorInfo = new ErrorInfo();
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // Login follows only a successful sign-up. A refused sign-up ends with its errno.
                V3OAuthSignUpResponse signUpResponse = registerRequestV3(request);
                if (signUpResponse == null || signUpResponse.getErrno() != 0) {
                    // If the sign-up call returned nothing, the code is 99999. Otherwise it is the
                    // server's errno, and the message comes from SMErrorCode for that code.
                    mErrorInfo.ErrCode = signUpResponse == null ? 99999 : signUpResponse.getErrno();
                    mErrorInfo.ErrInfo = SMErrorCode.getErrorNoticeStr(mContext, mErrorInfo.ErrCode);
                    return null;
                }

                // After a successful sign-up, the new account logs in with the password grant
                // through loginSMAccountV2, which also saves the account.
                SmartisanAccount account = loginSMAccountV2(request, mErrorInfo);

                return account;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                SmartisanAccount result = null;
                if (o != null) {
                    result = (SmartisanAccount) o;
                }

                if (callback != null) {
                    if (result != null) {
                        callback.onResponse(HttpURLConnection.HTTP_OK, result);
                    } else {
                        callback.onError(mErrorInfo.ErrCode, mErrorInfo.toString());
                    }
                }
            }
        };

        asyncTask.execute();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void loginSMAccountOneStep(final GetOAuthTokenResponse oAuthTokenResponse, final RESTfulCallback<SmartisanAccount> callback) {
        final ErrorInfo mErrorInfo = new ErrorInfo();
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // Skips the password step: the caller already holds an OAuth token, so only the
                // user info is fetched and the account is built.
                SmartisanAccount account = loginSMAccountOneStep(oAuthTokenResponse, mErrorInfo);
                return account;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                SmartisanAccount result = null;
                if (o != null) {
                    result = (SmartisanAccount) o;
                }

                if (callback != null) {
                    if (result != null) {
                        callback.onResponse(HttpURLConnection.HTTP_OK, result);
                    } else {
                        callback.onError(mErrorInfo.ErrCode, mErrorInfo.toString());
                    }
                }
            }
        };

        asyncTask.execute();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void loginSMAccount(final SMRegisterRequest request, final RESTfulCallback<SmartisanAccount> callback) {
        // With no network, the callback gets code 99999 and the no_network string at once, and
        // onStart is never called.
        if (!NetUtil.hasNetwork(mContext)) {
            if (callback != null) {
                callback.onError(99999, mContext.getString(R.string.no_network));
            }
            return;
        }

        // Starts the SDK before logging in. start() returns at once if the SDK is already running.
        start();
        final ErrorInfo mErrorInfo = new ErrorInfo();
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                SmartisanAccount account = loginSMAccountV3(request, mErrorInfo);
                return account;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                SmartisanAccount result = null;
                if (o != null) {
                    result = (SmartisanAccount) o;
                    // Only a non-null account is logged, before the callback runs.
                    result.log();
                }

                if (callback != null) {
                    if (result != null) {
                        callback.onResponse(HttpURLConnection.HTTP_OK, result);
                    } else {
                        // Unlike registerSMAccount, this passes only ErrInfo as the message, not
                        // the whole ErrorInfo string.
                        callback.onError(mErrorInfo.ErrCode, mErrorInfo.ErrInfo);
                    }
                }
            }
        };

        asyncTask.execute();
    }

    public void logout() {
        // Stops the SDK, clears the stored account and then clears the local devices. doSignOut
        // leaves the devices in place.
        XLinkSDK.logoutAndStop();
        SmartisanAccountManager.getInstance().logout();
        LocalDeviceManager.getInstance().clear();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private SmartisanAccount loginSMAccountV2(SMRegisterRequest request, ErrorInfo resultInfo) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            new Throwable("The method is not run in main thread.");
        }

        // There are two attempts per stage, with 2000 ms between them. If both token attempts fail
        // with I/O errors, the stage sleeps twice and adds about 4 s before it gives up.
        final int tryCount = 2;
        final int tryInterval = 2000;

        GetOAuthTokenResponse oAuthTokenResponse = null;
        for (int i = 0; i < tryCount; i++) {
            Response<GetOAuthTokenResponse> result = getOAuthToken(
                    request.getUser().getCellphone(), request.getUser().getPassword());
            // A null Response means the request threw. Only that case waits and retries. An HTTP
            // reply ends the loop one way or another.
            if (result == null) {
                LogUtil.e("Try to get it after 2s. count:" + i);
                try {
                    Thread.sleep(tryInterval);
                } catch (InterruptedException e) {
                    LogUtil.e("Get Smartisan OAuth info error: e:" + e);
                }
                continue;
            }

            oAuthTokenResponse = result.body();
            // A reply without a body, such as a non-2xx status, becomes an error built from the
            // HTTP code and message.
            if (oAuthTokenResponse == null) {
                resultInfo.ErrCode = result.code();
                resultInfo.ErrInfo = result.message();
                return null;
            }
            if (oAuthTokenResponse.getCode() != 0) {
                resultInfo.ErrCode = oAuthTokenResponse.getCode();
                resultInfo.ErrInfo = oAuthTokenResponse.getErrorInfo();
                return null;
            }

            // With code 0 but an empty access token, the loop goes straight to the next attempt
            // without sleeping. After the last attempt the response is used as it is.
            if (!TextUtils.isEmpty(oAuthTokenResponse.getAccess_token())) {
                break;
            }
        }

        SmartisanAccount account = null;
        OAuthUserInfoResponse oAuthUserInfoResponse = null;
        if (oAuthTokenResponse != null) {
            for (int i = 0; i < tryCount; i++) {
                // The user info stage also tries twice, and it sleeps after each failure,
                // including the second one. A null result after both tries is passed on to
                // valuesOfV2 as null.
                oAuthUserInfoResponse = getOAuthUserInfo(oAuthTokenResponse.getAccess_token());
                if (oAuthUserInfoResponse != null) {
                    break;
                }

                LogUtil.e("Try to get it after 2s. count:" + i);

                try {
                    Thread.sleep(tryInterval);
                } catch (InterruptedException e) {
                    LogUtil.e("Get Smartisan OAuth user info error: e:" + e);
                }
            }

            PlatformXLinkResponse platformXLinkResponse = null;
            // The platform response is always null here. The account is saved only when its uid is
            // above zero, but it is returned either way, and a non-null result counts as success
            // for the callers.
            account = SmartisanAccount.valuesOfV2(oAuthTokenResponse, oAuthUserInfoResponse, platformXLinkResponse);
            if (account.getUId() > 0) {
                SmartisanAccountManager.getInstance().saveSmartisanAccount(account);
            }

        } else {
            // Reached only when both token attempts threw. The message is a fixed string, and the
            // code differs from the 99999 used elsewhere.
            resultInfo.ErrCode = 9999;
            resultInfo.ErrInfo = "\u65e0\u6cd5\u8bbf\u95ee\u76ee\u6807\u5730\u5740\uff0c\u8bf7\u786e\u8ba4\u5e94\u7528\u662f\u5426\u6709\u8bbf\u95ee\u7f51\u7edc\u6743\u9650";
        }

        return account;
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private SmartisanAccount loginSMAccountOneStep(final GetOAuthTokenResponse oAuthTokenResponse,
                                                   ErrorInfo resultInfo) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            new Throwable("The method is not run in main thread.");
        }

        final int tryCount = 2;
        final int tryInterval = 2000;

        OAuthUserInfoResponse oAuthUserInfoResponse = null;
        for (int i = 0; i < tryCount; i++) {
            // oAuthTokenResponse must not be null, because its access token is read on the first
            // line of the loop.
            oAuthUserInfoResponse = getOAuthUserInfo(oAuthTokenResponse.getAccess_token());
            if (oAuthUserInfoResponse != null) {
                break;
            }

            LogUtil.e("Try to get it after 2s. count:" + i);

            try {
                Thread.sleep(tryInterval);
            } catch (InterruptedException e) {
                LogUtil.e("Get Smartisan OAuth user info error: e:" + e);
            }
        }

        PlatformXLinkResponse platformXLinkResponse = null;
        SmartisanAccount account = SmartisanAccount.valuesOfV2(oAuthTokenResponse, oAuthUserInfoResponse, platformXLinkResponse);
        // As in loginSMAccountV2, only an account with uid above zero is saved. The account is
        // returned whether or not it was saved.
        if (account.getUId() > 0) {
            SmartisanAccountManager.getInstance().saveSmartisanAccount(account);
        }
        return account;
    }

    /**
     * Order: ticket, then authority from ticket and secret, then user info; then the account is
     * built and saved. The ticket, authority and user info stages can each add about 4 s of
     * sleeping, all on the serial AsyncTask executor.
     */
    private SmartisanAccount loginSMAccountV3(SMRegisterRequest request, ErrorInfo resultInfo) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            new Throwable("The method is not run in main thread.");
        }

        final int tryCount = 2;
        final int tryInterval = 2000;

        V3OAuthTicketResponse ticketResponse = null;
        for (int i = 0; i < tryCount; i++) {
            // The captcha is added to the ticket request only when it is non-empty. This lets a
            // retry after a captcha challenge send the user's answer.
            ticketResponse = V3GetTicket(request.getUser().getCellphone(), request.getUser().getPassword(), request.getUser().getCaptcha());
            if (ticketResponse == null) {
                LogUtil.e("Try to get it after 2s. count:" + i);
                try {
                    Thread.sleep(tryInterval);
                } catch (InterruptedException e) {
                    LogUtil.e("Get Smartisan OAuth ticket error: e:" + e);
                }
                continue;
            }

            if (ticketResponse.getErrno() != 0) {
                resultInfo.ErrCode = ticketResponse.getErrno();
                // For errno 1502, ErrInfo holds the captcha value from the response data instead
                // of a message, so the caller can show a captcha. Every other errno gets
                // SMErrorCode's text for that code.
                if (resultInfo.ErrCode == 1502) {
                    //Get captcha
                    resultInfo.ErrInfo = ticketResponse.getData().getCaptcha();
                    return null;
                } else {
                    resultInfo.ErrInfo = SMErrorCode.getErrorNoticeStr(mContext, resultInfo.ErrCode);
                    return null;
                }
            }

            // A ticket with errno 0 ends the loop. If both attempts return null, ticketResponse
            // stays null and the else branch below reports 99999.
            break;
        }

        SmartisanAccount account = null;
        GetAuthorityResponse authorityResponse = null;
        if (ticketResponse != null) {
            // getAuthority always returns an object, empty when no redirect was read, so a
            // missing access token is what marks a failed authority and triggers a retry.
            for (int i = 0; i < tryCount; i++) {
                // The ticket and secret from the successful response are exchanged for an access
                // token through the authorize redirect.
                authorityResponse = getAuthority(ticketResponse.getData().getTicket(), ticketResponse.getData().getSecret());
                if (!TextUtils.isEmpty(authorityResponse.getAccess_token())) {
                    break;
                }

                LogUtil.e("Try to get it after 2s. count:" + i);

                try {
                    Thread.sleep(tryInterval);
                } catch (InterruptedException e) {
                    LogUtil.e("Get Smartisan OAuth ticket error: e:" + e);
                }
            }

            // If the token is still empty after both attempts, login stops with 99999 and a fixed
            // message, and the user info stage never runs.
            if (TextUtils.isEmpty(authorityResponse.getAccess_token())) {
                resultInfo.ErrCode = 99999;
                resultInfo.ErrInfo = "\u65e0\u6cd5\u8bbf\u95ee\u76ee\u6807\u5730\u5740";
                return null;
            }

            OAuthUserInfoResponse oAuthUserInfoResponse = null;
            for (int i = 0; i < tryCount; i++) {
                // Uses the token taken from the redirect, not a token from the ticket response.
                oAuthUserInfoResponse = getOAuthUserInfo(authorityResponse.getAccess_token());
                if (oAuthUserInfoResponse != null) {
                    break;
                }

                LogUtil.e("Try to get it after 2s. count:" + i);

                try {
                    Thread.sleep(tryInterval);
                } catch (InterruptedException e) {
                    LogUtil.e("Get Smartisan OAuth user info error: e:" + e);
                }
            }

            PlatformXLinkResponse platformXLinkResponse = null;
            // Built from the authority result, the user info (which may be null) and a null
            // platform response, then saved only when the uid is above zero.
            account = SmartisanAccount.valuesOfV3(authorityResponse, oAuthUserInfoResponse, platformXLinkResponse);
            if (account.getUId() > 0) {
                SmartisanAccountManager.getInstance().saveSmartisanAccount(account);
            }

        } else {
            resultInfo.ErrCode = 99999;
            resultInfo.ErrInfo = "\u65e0\u6cd5\u8bbf\u95ee\u76ee\u6807\u5730\u5740";
        }

        return account;
    }

    public void getCaptcha(final String url, final RESTfulCallback<String> callback) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // V3GetCaptcha downloads the image and stores it on disk. A null result is
                // reported as code 1108 with SMErrorCode's text for that code.
                String result = V3GetCaptcha(url);
                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                String result = null;
                if (o != null) {
                    result = (String) o;
                }

                if (callback != null) {
                    if (result != null) {
                        callback.onResponse(HttpURLConnection.HTTP_OK, result);
                    } else {
                        callback.onError(1108, SMErrorCode.getErrorNoticeStr(mContext, 1108));
                    }
                }
            }
        };

        asyncTask.execute();
    }

    private Response<GetOAuthTokenResponse> getOAuthToken(final String cellphone, final String password) {
        // Password-grant form fields: the phone number is the username, next to the password and
        // the client id.
        Map<String, String> map = new HashMap<>();
        map.put("username", cellphone);
        map.put("password", password);
        map.put("grant_type", "password");
        map.put("client_id", "<CLIENT_ID>");
        AccountRESTful.GetOAuthToken getOAuthToken = retrofit_sm_oauth.create(AccountRESTful.GetOAuthToken.class);
        Call<GetOAuthTokenResponse> call = getOAuthToken.getToken(map);

        Response<GetOAuthTokenResponse> result = null;
        try {
            // Returns null only when the request throws. A non-2xx reply comes back as a Response
            // with a null body, which loginSMAccountV2 reports using its HTTP code.
            result = call.execute();
        } catch (IOException e) {
            LogUtil.e("getOAuthToken exception: " + e);
        }

        return result;
    }

    /**
     * Returns null for both a thrown request and a non-2xx reply. The login retry loops treat both
     * the same way.
     */
    private OAuthUserInfoResponse getOAuthUserInfo(String access_token) {
        AccountRESTful.GetOAuthUserInfo oAuthUserInfo = retrofit_sm_oauth.create(AccountRESTful.GetOAuthUserInfo.class);
        Call<OAuthUserInfoResponse> call = oAuthUserInfo.getUserInfo(access_token);

        OAuthUserInfoResponse body = null;
        try {
            Response<OAuthUserInfoResponse> result = call.execute();
            body = result.body();
        } catch (IOException e) {
            LogUtil.e("getOAuthToken exception: " + e);
        }

        return body;
    }

    private SMRegisterResponse registerRequest(SMRegisterRequest request) {
        AccountRESTful.SmartisanRegister registerService = retrofit_sm.create(AccountRESTful.SmartisanRegister.class);
        Call<SMRegisterResponse> call = registerService.register(request);

        SMRegisterResponse body = null;
        try {
            Response<SMRegisterResponse> result = call.execute();
            body = result.body();
            LogUtil.d("registerSMAccount :" + body.getErrno());
        } catch (IOException e) {
            LogUtil.e("registerRequest exception:" + e);
        }

        return body;
    }

    /**
     * Copies only the cellphone, password and cellphone_code from the caller's request into the V3
     * sign-up request. No other field is sent.
     */
    private V3OAuthSignUpResponse registerRequestV3(SMRegisterRequest request) {
        V3OAuthSignUpRequest v3OAuthSignUpRequest = new V3OAuthSignUpRequest();
        v3OAuthSignUpRequest.getUser().setCellphone(request.getUser().getCellphone());
        v3OAuthSignUpRequest.getUser().setPassword(request.getUser().getPassword());
        v3OAuthSignUpRequest.getExt().setCellphone_code(request.getExt().getCellphone_code());

        AccountRESTful.V3_OAuth_Singup singupService = retrofit_sm.create(AccountRESTful.V3_OAuth_Singup.class);
        Call<V3OAuthSignUpResponse>  call = singupService.singUp(v3OAuthSignUpRequest);

        V3OAuthSignUpResponse body = null;
        try {
            Response<V3OAuthSignUpResponse> result = call.execute();
            body = result.body();
            if (body != null) {
                LogUtil.d("registerSMAccount :" + body.getErrno());
            }
        } catch (IOException e) {
            LogUtil.e("registerRequest exception:" + e);
        }

        return body;
    }

    private GetTicketResponse V1GetTicket(final String cellPhone, final String pkey) {
        GetTicketRequest ticketRequest = new GetTicketRequest();
        ticketRequest.setCellphone(cellPhone);
        ticketRequest.setPassword(pkey);
        ticketRequest.setDurable(true);
        ticketRequest.setCheckImei(1);

        AccountRESTful.GetTicket getTicketService = retrofit_sm.create(AccountRESTful.GetTicket.class);
        Call<GetTicketResponse> call = getTicketService.getTicket(ticketRequest);

        GetTicketResponse body = null;
        try {
            Response<GetTicketResponse> result = call.execute();
            body = result.body();
        } catch (IOException e) {
            LogUtil.e("getTicket exception:" + e);
        }

        return body;
    }

    private GetTicketResponseV2 getTicketV2(final String cellPhone, final String pkey) {
        GetTicketRequestV2 request = new GetTicketRequestV2();
        request.setCellphone(cellPhone);
        request.setPassword(pkey);

        AccountRESTful.GetTicketV2 getTicketService = retrofit_sm.create(AccountRESTful.GetTicketV2.class);
        Call<GetTicketResponseV2> call = getTicketService.getTicketV2(request);

        GetTicketResponseV2 body = null;
        try {
            Response<GetTicketResponseV2> result = call.execute();
            body = result.body();
        } catch (IOException e) {
            LogUtil.e("getTicketV2 exception:" + e);
        }

        return body;
    }

    /**
     * The user agent and device id from AndroidUtil go with the login request. The result is null
     * for a thrown request or a non-2xx reply.
     */
    private V3OAuthTicketResponse V3GetTicket(final String cellPhone, final String pKey, final String captcha) {
        V3OAuthTicketRequest request = new V3OAuthTicketRequest();
        request.setCellphone(cellPhone);
        request.setPassword(pKey);
        if (!TextUtils.isEmpty(captcha)) {
            request.setCaptcha(captcha);
        }

        AccountRESTful.V3_OAuth_Ticket ticketService = retrofit_sm.create(AccountRESTful.V3_OAuth_Ticket.class);
        Call<V3OAuthTicketResponse> call = ticketService.login(AndroidUtil.getUserAgent(mContext),
                AndroidUtil.getDeviceID(mContext), request);

        V3OAuthTicketResponse body = null;
        try {
            Response<V3OAuthTicketResponse> result = call.execute();
            body = result.body();
        } catch (IOException e) {
            LogUtil.e("getTicketV3 exception:" + e);
        }

        return body;
    }

    private String V3GetCaptcha(String url) {
        LogUtil.e(" Get captcha from url: " + url);
        // An empty URL is only logged with a stack trace. The request is still made with it.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "get captcha error, url is null:", new Exception());
        }
        AccountRESTful.V3_OAuth_Captcha captchaService = retrofit_sm.create(AccountRESTful.V3_OAuth_Captcha.class);
        Call<ResponseBody> call = captchaService.get(url, AndroidUtil.getUserAgent(mContext),
                AndroidUtil.getDeviceID(mContext));

        ResponseBody body = null;
        try {
            Response<ResponseBody> response = call.execute();
            body = response.body();
        } catch (IOException e) {
            LogUtil.e("V3GetCaptcha IOException e:" + e);
        }

        // body is null when the request threw or the reply was not 2xx. Either way it is handed to
        // Utils.writeResponseBodyToDisk under the name "captcha", and that call's return value is
        // the result.
        return Utils.writeResponseBodyToDisk(mContext, body, "captcha");
    }

    public void fetchUpdateApk() {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                // The update info is fetched through retrofit_sm with a full URL. The body is only
                // logged, and nothing is returned.
                String url = "http://update.homevendor.example/airpurifier/update_info";
                AccountRESTful.getUrl fetchUpdateApk = retrofit_sm.create(AccountRESTful.getUrl.class);
                Call<ResponseBody> call = fetchUpdateApk.get(url);

                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.body() != null) {
                        LogUtil.d(response.body().string());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        };

        asyncTask.execute();
    }

    public void removeUser(final String phoneNumber, final RESTfulCallback<ResponseBody> callback) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // Removes the account keyed by phone number. The result maps to the callback as in
                // the SMS methods: any Response goes to onResponse, and only an exception leads to
                // onError with 417.
                AccountRESTful.V3_OAuth_DeleteUser deleteUser = retrofit_sm.create(AccountRESTful.V3_OAuth_DeleteUser.class);
                Call<ResponseBody> call = deleteUser.remove(phoneNumber);

                Response<ResponseBody> result = null;
                try {
                    result = call.execute();
                } catch (IOException e) {
                    LogUtil.e("removeUser exception:" + e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (callback != null) {
                    if (o != null) {
                        Response<ResponseBody> result = (Response<ResponseBody>) o;
                        callback.onResponse(result.code(), result.body());
                    } else {
                        callback.onError(417, "");
                    }
                }
            }
        };

        asyncTask.execute();
    }

    private GetAuthorityResponse getAuthority(String ticket, String secret) {
        // The sign parameter is Utils.shaEncrypt of the package string joined with a fixed value.
        // It goes with the ticket and secret in the authorize request.
        String sign = Utils.shaEncrypt("com.draberen.smarthome" + "<APP_SECRET>");

        AccountRESTful.GetAuthorize getAuthorityService = retrofit_sm_oauth.create(AccountRESTful.GetAuthorize.class);
        Call<ResponseBody> call = getAuthorityService.getAuthorize(
                "<CLIENT_ID>", "token", "xxxxdfsfsdfsdfsdfsdfsdf",
                "<REDIRECT_URI>", sign, 1, ticket, secret);

        // Always returned, and never null. If the reply is not a 302, or the request throws, every
        // field stays unset.
        GetAuthorityResponse response = new GetAuthorityResponse();
        try {
            Response<ResponseBody> result = call.execute();
            if (result.code() == 302) {
                // An implicit-grant style reply: the token fields come in the fragment of the
                // Location URL. For example, "...#access_token=abc&expires_in=3600&openid=x" gives
                // access_token "abc".
                String location = result.headers().get("Location");
                Uri data = Uri.parse(location);
                Map<String, String> dataMap = parseString(data.getFragment());
                response.setOpenid(dataMap.get("openid"));
                response.setExpires_in(dataMap.get("expires_in"));
                response.setScope(dataMap.get("scope"));
                response.setState(dataMap.get("state"));
                response.setToken_type(dataMap.get("token_type"));
                response.setAccess_token(dataMap.get("access_token"));
            } else {
                new Throwable("The result code is not 302, code is: " + result.code());
            }
        } catch (IOException e) {
            LogUtil.e("getAuthority exception: " + e);
        }

        return response;
    }

    /**
     * Splits on "&" and then on "=". A key without "=" maps to "". With several "=" only the
     * second piece is kept, so "a=b=c" gives a→"b". A later duplicate key overwrites an earlier
     * one, values are not URL-decoded, and empty or null input gives an empty map.
     */
    private Map<String, String> parseString(String content) {
        Map<String, String> result = new HashMap<>();
        if (!TextUtils.isEmpty(content)) {
            String[] arr = content.split("&");
            for (String s : arr) {
                String[] k_v = s.split("=");
                result.put(k_v[0], k_v.length > 1 ? k_v[1] : "");
            }
        }
        return result;
    }

    private FetchAccountInfoResponse fetchAccountInfo(String ticket) {
        AccountRESTful.FetchAccountInfo fetchAccountInfoService = retrofit_sm.create(AccountRESTful.FetchAccountInfo.class);
        Call<FetchAccountInfoResponse> call = fetchAccountInfoService.fetchInfo(ticket);

        FetchAccountInfoResponse body = null;
        try {
            Response<FetchAccountInfoResponse> result = call.execute();
            body = result.body();
        } catch (IOException e) {
            LogUtil.e("fetchAccountInfo exception:" + e);
        }

        return body;
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void platform(final String platform, final PlatformRequest request, final RESTfulCallback<PlatformResponse> callback) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The platform name goes to the service together with the caller's request. The
                // errno is only logged, and the full Response is passed to the callback.
                AccountRESTful.Platform platformService = retrofit_sm.create(AccountRESTful.Platform.class);
                Call<PlatformResponse> call = platformService.execute(platform, request);

                Response<PlatformResponse> result = null;
                try {
                    result = call.execute();
                    if (result.body() == null) {
                        LogUtil.d("platform account has no body, code:" + result.code());
                    } else if (result.body().getErrno() == 0) {
                        LogUtil.d("checkImageVerification successful.");
                    } else {
                        LogUtil.d("checkImageVerification fail, code:" + result.body().getErrno());
                    }
                } catch (IOException e) {
                    LogUtil.e("platform account has exception:" + e);
                    result = null;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (callback != null) {
                    if (o != null) {
                        Response<PlatformResponse> result = (Response<PlatformResponse>) o;
                        callback.onResponse(result.code(), result.body());
                    } else {
                        callback.onError(417, "");
                    }
                }
            }
        };

        asyncTask.execute();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void getPlatformVerification(final String phoneNumber, final RESTfulCallback<SMResponseBody> callback) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // Sends only the phone number. Results map to the callback the same way as in
                // platform().
                PlatformVerificationRequest request = new PlatformVerificationRequest();
                request.setCellphone(phoneNumber);
                AccountRESTful.PlatformVerification platformVerificationService = retrofit_sm.create(AccountRESTful.PlatformVerification.class);
                Call<SMResponseBody> call = platformVerificationService.getVerification(request);

                Response<SMResponseBody> result = null;
                try {
                    result = call.execute();
                } catch (IOException e) {
                    LogUtil.e("platform get verification has exception:" + e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (callback != null) {
                    if (o != null) {
                        Response<SMResponseBody> result = (Response<SMResponseBody>) o;
                        callback.onResponse(result.code(), result.body());
                    } else {
                        callback.onError(417, "");
                    }
                }
            }
        };

        asyncTask.execute();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void platformRegister(final PlatformRegisterRequest request, final RESTfulCallback<PlatformRegisterResponse> callback) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // Sends the caller's registration request unchanged. An exception leads to onError
                // with 417, and any reply goes to onResponse.
                AccountRESTful.PlatformRegister platformRegister = retrofit_sm.create(AccountRESTful.PlatformRegister.class);
                Call<PlatformRegisterResponse> call = platformRegister.register(request);

                Response<PlatformRegisterResponse> result = null;
                try {
                    result = call.execute();
                } catch (IOException e) {
                    LogUtil.e("platform get verification has exception:" + e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (callback != null) {
                    if (o != null) {
                        Response<PlatformRegisterResponse> result = (Response<PlatformRegisterResponse>) o;
                        callback.onResponse(result.code(), result.body());
                    } else {
                        callback.onError(417, "");
                    }
                }
            }
        };

        asyncTask.execute();
    }

    private PlatformXLinkResponse userAuthThirdXLink(final String access_token, final String openId) {
        PlatformXLinkRequest request = new PlatformXLinkRequest();
        request.setCorp_id("<CORP_ID>");
        request.setAccess_token(access_token);
        request.setOpen_id(openId);
        request.setSource("10");

        UserRESTful.UserAuthThird userAuthThird = retrofit_xlink.create(UserRESTful.UserAuthThird.class);
        Call<PlatformXLinkResponse> call = userAuthThird.login(request);

        PlatformXLinkResponse response = null;
        try {
            Response<PlatformXLinkResponse> result = call.execute();
            response = result.body();
        } catch (IOException e) {
            LogUtil.e("platform xlink has exception:" + e);
        }

        return response;
    }

    /**
     * Static so listener code can call it. It only delegates to Utils, and the string it returns
     * becomes the callback's error message.
     */
    private static String convertXErrorToString(XLinkErrorCode xLinkErrorCode) {
        return Utils.convertXErrorToString(xLinkErrorCode);
    }

    /**
     * Stores the latest state only. isConnectCloud reads it later without contacting the SDK.
     */
    public void setCloudState(CloudConnectionState cloudState) {
        this.mCloudState = cloudState;
    }

    public boolean isConnectCloud() {
        return mCloudState == CloudConnectionState.CONNECTED;
    }

    public void shareDeviceByOpenId(final LocalDevice localDevice, final String openId,
                                    final RESTfulCallback<Response<DeviceApi.ShareDeviceResponse>> callback) {
        SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            // Shares with read-write authority in ACCOUNT mode to the given open id, whose source
            // is OTHER.
            RestfulAsyncTask asyncTask = new RestfulAsyncTask(callback) {
                @Override
                protected Response doInBackground(Object[] params) {
                    DeviceApi.ShareDeviceRequest request = new DeviceApi.ShareDeviceRequest();
                    request.deviceId = localDevice.getDeviceId();
                    request.mode = XLinkRestfulEnum.ShareMode.ACCOUNT;
                    request.openId = openId;
                    request.openIdSource = XLinkRestfulEnum.UserSource.OTHER;
                    request.authority = XLinkRestfulEnum.DeviceAuthority.RW;
                    Call<DeviceApi.ShareDeviceResponse> call = XLinkRestful.getApplicationApi().shareDevice(request);

                    Response<DeviceApi.ShareDeviceResponse> response = null;
                    try {
                        response = call.execute();
                    } catch (IOException e) {
                        LogUtil.e("shareDeviceByOpenId e:" + e);
                    }
                    return response;
                }

                // This override does not call super, so it alone decides what the callback
                // receives. A null Response yields onError with the inherited mErrorInfo fields.
                // Otherwise onResponse gets the whole Response, not just its body.
                @Override
                protected void onPostExecute(Object o) {
                    if (callback != null) {
                        if (o == null) {
                            callback.onError(mErrorInfo.ErrCode, mErrorInfo.ErrInfo);
                        } else {
                            Response<DeviceApi.ShareDeviceResponse> result = (Response) o;
                            callback.onResponse(result.code(), result);
                        }
                    }
                }
            };
            asyncTask.execute();
        }
    }

    public void shareDeviceCancel(final String inviteCode, final RESTfulCallback<String> callback) {
        SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            RestfulAsyncTask asyncTask = new RestfulAsyncTask(callback) {
                @Override
                protected Response doInBackground(Object[] params) {
                    // Cancel, accept and deny each send one request keyed by the invite code. The
                    // callback gets the raw Response through RestfulAsyncTask.
                    DeviceApi.ShareDeviceCancelRequest request = new DeviceApi.ShareDeviceCancelRequest(inviteCode);
                    Call<String> call = XLinkRestful.getApplicationApi().shareDeviceCancel(request);

                    Response<String> response = null;
                    try {
                        response = call.execute();
                    } catch (IOException e) {
                        LogUtil.e("shareDeviceCancel e:" + e);
                    }
                    return response;
                }
            };
            asyncTask.execute();
        }
    }

    public void shareDeviceAccept(final String inviteCode, final RESTfulCallback<String> callback) {
        SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            RestfulAsyncTask asyncTask = new RestfulAsyncTask(callback) {
                @Override
                protected Response doInBackground(Object[] params) {
                    // Accepts the invitation named by inviteCode. The structure matches
                    // shareDeviceCancel.
                    DeviceApi.ShareDeviceAcceptRequest request = new DeviceApi.ShareDeviceAcceptRequest(inviteCode);
                    Call<String> call = XLinkRestful.getApplicationApi().shareDeviceAccept(request);

                    Response<String> response = null;
                    try {
                        response = call.execute();
                    } catch (IOException e) {
                        LogUtil.e("shareDeviceAccept e:" + e);
                    }
                    return response;
                }
            };
            asyncTask.execute();
        }
    }

    public void shareDeviceDeny(final String inviteCode, final String reason,
                                final RESTfulCallback<String> callback) {
        SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            RestfulAsyncTask asyncTask = new RestfulAsyncTask(callback) {
                @Override
                protected Response doInBackground(Object[] params) {
                    // Like accept, but the reason string is sent along with the code.
                    DeviceApi.ShareDeviceDenyRequest request = new DeviceApi.ShareDeviceDenyRequest(inviteCode, reason);
                    Call<String> call = XLinkRestful.getApplicationApi().shareDeviceDeny(request);

                    Response<String> response = null;
                    try {
                        response = call.execute();
                    } catch (IOException e) {
                        LogUtil.e("denyDeviceAccept e:" + e);
                    }
                    return response;
                }
            };
            asyncTask.execute();
        }
    }

    public void getDeviceShareList(final LocalDevice localDevice,
                                   final RESTfulCallback<List<ShareDeviceListResponse>> callback) {
        final SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            AsyncTask asyncTask = new AsyncTask() {
                @Override
                protected List<ShareDeviceListResponse> doInBackground(Object[] params) {
                    List<ShareDeviceListResponse> result = new ArrayList<>();

                    DeviceRESTful.ShareDeviceList shareDeviceList = retrofit_xlink.create(DeviceRESTful.ShareDeviceList.class);
                    // Fetches every share record visible to this token. A null body becomes an
                    // empty list.
                    Call<List<ShareDeviceListResponse>> call = shareDeviceList.get(account.getNewAccessTokenIfNeed());

                    try {
                        Response<List<ShareDeviceListResponse>> response = call.execute();
                        List<ShareDeviceListResponse> list = response.body() != null ? response.body() : new ArrayList<ShareDeviceListResponse>();
                        // With a device given, only the records for its device id are kept. With
                        // null, the whole list is used, and the same list object is enriched
                        // below.
                        if (localDevice != null) {
                            for (ShareDeviceListResponse item : list) {
                                if (item.device_id == localDevice.getDeviceId()) {
                                    result.add(item);
                                }
                            }
                        } else {
                            result = list;
                        }

                        //share detail
                        Map<Integer, UserOpenInfoResponse> cache = new HashMap<>();
                        // Open info is cached per user id, so records for users 5, 5 and 7 cause
                        // two lookups. A failed lookup is not cached, so that record keeps no
                        // nickname and a later record for the same user tries again.
                        for (ShareDeviceListResponse item : result) {
                            UserOpenInfoResponse openInfo = cache.get(item.user_id);
                            if (openInfo == null) {
                                openInfo = getUserOpenInfo(item.user_id);
                                if (openInfo == null) {
                                    continue;
                                }
                                cache.put(item.user_id, openInfo);
                            }

                            item.nickname = openInfo.getNickname();
                            item.avatar = openInfo.getAvatar();
                        }
                    } catch (IOException e) {
                        LogUtil.e("getShareUserList e:" + e);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // An IOException part way through still ends up here with the records gathered
                    // so far, reported as HTTP_OK.
                    if (o != null) {
                        // doInBackground returns a list on every path, so the callback is always
                        // reached here when one was given.
                        List<ShareDeviceListResponse> response = (List<ShareDeviceListResponse>)o;
                        if (callback != null) {
                            callback.onResponse(HttpURLConnection.HTTP_OK, response);
                        }
                    }
                }
            };
            asyncTask.execute();
        }
    }

    public void deleteDeviceShareRecord(final String inviteCode, final RESTfulCallback<String> callback) {
        final SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            RestfulAsyncTask asyncTask = new RestfulAsyncTask(callback) {
                @Override
                protected Response doInBackground(Object[] params) {
                    // Deletes by invite code through the application API. Only the presence of an
                    // account is checked.
                    Call<String> call = XLinkRestful.getApplicationApi().deleteDeviceShareRecord(inviteCode);

                    Response<String> response = null;
                    try {
                        response = call.execute();
                    } catch (IOException e) {
                        LogUtil.e("getShareUserList e:" + e);
                    }
                    return response;
                }
            };
            asyncTask.execute();
        }
    }

    public void getOpenIdByPhoneNumber(final String phoneNumber,
                                       final RESTfulCallback<OAuthOpenIdResponse> callback) {
        final SmartisanAccount account = SmartisanAccountManager.getInstance().getAccount();
        if (account != null) {
            RestfulAsyncTask asyncTask = new RestfulAsyncTask(callback) {

                @Override
                protected Response doInBackground(Object[] params) {
                    AccountRESTful.GetOAuthOpenId getOAuthOpenId = retrofit_sm_oauth.create(AccountRESTful.GetOAuthOpenId.class);
                    // Uses account.getToken(), the OAuth token, rather than the XLink access token
                    // that the device calls use.
                    Call<OAuthOpenIdResponse> call = getOAuthOpenId.get(account.getToken(), phoneNumber);

                    Response<OAuthOpenIdResponse> response = null;
                    try {
                        response = call.execute();
                    } catch (IOException e) {
                        LogUtil.e("platform get verification has exception:" + e);
                    }
                    return response;
                }
            };
            asyncTask.execute();
        }
    }

    public void getCookieByAccessToken(final SMCookieRequest request,
                                       final RESTfulCallback<GetCookieResponse> callback) {
        ErrorInfo mErrorInfo = new ErrorInfo();
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // Sends the user agent and the request's access token and client id to the cookie
                // endpoint. No onStart is called, because onPreExecute only calls super.
                AccountRESTful.GetCookie getCookie = retrofit_cookie.create(AccountRESTful.GetCookie.class);
                Call<GetCookieResponse> call = getCookie.get(AndroidUtil.getUserAgent(mContext),
                        request.getAccessToken(), request.getClient_id());

                GetCookieResponse body = null;
                try {
                    Response<GetCookieResponse> result = call.execute();
                    body = result.body();
                } catch (IOException e) {
                    LogUtil.e("getCookieByAccessToken exception:" + e);
                }

                return body;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (callback != null) {
                    // A body is reported as HTTP_OK. A null body, from an exception or a non-2xx
                    // reply, goes to onError with this method's own ErrorInfo fields.
                    if (o != null) {
                        GetCookieResponse result = (GetCookieResponse) o;
                        callback.onResponse(HttpURLConnection.HTTP_OK, result);
                    } else {
                        callback.onError(mErrorInfo.ErrCode, mErrorInfo.ErrInfo);
                    }
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Runs on the SetDataPoint thread's looper, so handleMessage and the per-write bookkeeping
     * happen on that one thread. The SDK listeners called later may run elsewhere.
     */
    private final class SetDataPointHandler extends Handler {

        /**
         * Both kinds run the same way. They differ only in how they are queued: the first is
         * queued at once and kept, the second is delayed and replaced by newer ones.
         */
        private static final int MESSAGE_SET_DATA_POINT = 1;
        private static final int MESSAGE_SET_DATA_POINT_CAN_REMOVE = 2;

        private static final String DEVICE = "device";
        private static final String DATA_DP = "datapoint";
        /**
         * Minimum gap, in milliseconds, between the starts of two writes.
         */
        private static final int DELAY_TIME = 500;

        /**
         * Wall-clock time the previous message started being handled. Only the handler thread
         * reads or writes it.
         */
        private long mLastHandTime = 0;
        /**
         * The task most recently started. It is set to null on error and on a completion that
         * found its device. After a completion for a removed device it is left set.
         */
        XLinkSetDataPointTask mSetDataPointTask = null;

        public SetDataPointHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // If the previous write started less than 500 ms ago, the thread sleeps a full 500
                // ms, not just the remainder. A message at t=200 after one at t=0 runs at about
                // t=700.
                if (System.currentTimeMillis() - mLastHandTime < DELAY_TIME) {
                    Log.d(TAG, "SetDataPointHandler handle message need sleep");
                    Thread.sleep(DELAY_TIME);
                }
                // The time is recorded after the sleep, so the next comparison measures from when
                // this write actually starts. An interrupted sleep still records the time and goes
                // on with the write.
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
                    // Any other what value is only logged.
                    Log.e(TAG, "SetDataPointHandler handle unknow message, what is: " + msg.what);
                    break;
            }
        }

        private void executeSetDataPoint(Message msg) {
            // The device and the data point travel in the Bundle as Serializable values. The
            // callback rides in msg.obj, because it is not stored in the Bundle.
            XDevice device = (XDevice) msg.getData().getSerializable(DEVICE);
            final XLinkDataPoint dp = (XLinkDataPoint) msg.getData().getSerializable(DATA_DP);
            final long timestamp = System.currentTimeMillis();
            final CallbackListener<XLinkDataPoint> mSetWorkMode = (CallbackListener<XLinkDataPoint>) msg.obj;
            // The handler only starts the task, so the 500 ms spacing applies to the starts of
            // writes. Completions arrive later through this listener, and several writes may be in
            // flight at once.
            mSetDataPointTask = XLinkSetDataPointTask.newBuilder()
                    .setXDevice(device)
                    .setDataPoints(Collections.singletonList(dp))
                    .setListener(new XLinkTaskListener<XDevice>() {
                        @Override
                        public void onError(XLinkErrorCode xLinkErrorCode) {
                            LogUtil.d(TAG + " <<<< onError mac: " + device.getMacAddress() + "; index: " + dp.getIndex() + "; ErrorCode:" + xLinkErrorCode.toString() + "; ts:" + timestamp);
                            mSetDataPointTask = null;
                            if (mSetWorkMode != null) {
                                mSetWorkMode.onError(xLinkErrorCode.toString() + "; v:" + Utils.getDPVale(dp));
                            }
                        }

                        @Override
                        public void onStart() {
                            LogUtil.d(TAG + " >>>> onStart mac:" + device.getMacAddress() + "; index: " + dp.getIndex() + "; ts:" + timestamp);
                            if (mSetWorkMode != null) {
                                mSetWorkMode.onStart();
                            }
                        }

                        @Override
                        public void onComplete(XDevice xDevice) {
                            LogUtil.d(TAG + " <<<< onComplete mac: " + device.getMacAddress() + "; index: " + dp.getIndex() + "; value: " + Utils.getDPVale(dp) + "; ts:" + timestamp);
                            // The device is looked up again by MAC because it may have been
                            // removed while the write was in flight. In that case the value is not
                            // stored and the callback never hears of completion.
                            LocalDevice localDevice = LocalDeviceManager.getInstance().getDevice(xDevice.getMacAddress());
                            if (localDevice == null) {
                                LogUtil.e(TAG + " the device " + device.getMacAddress() + " has been remove.");
                            } else {
                                //立即把写入成功的DP值更新到本地设备
                                localDevice.setDataPointByIndex(dp);
                                mSetDataPointTask = null;
                                if (mSetWorkMode != null) {
                                    mSetWorkMode.onComplete(dp);
                                }
                            }
                        }
                    }).build();

            XLinkSDK.startTask(mSetDataPointTask);
        }

        public void sendDataPointCanRemove(LocalDevice device, XLinkDataPoint dp, CallbackListener<XLinkDataPoint> mSetWorkMode) {
            Message message = getSendMessage(MESSAGE_SET_DATA_POINT_CAN_REMOVE, device, dp, mSetWorkMode);
            // Removes every pending message of this type in the queue, whatever its device or
            // index, before the new one is queued.
            removeMessages(MESSAGE_SET_DATA_POINT_CAN_REMOVE);
            //延迟发送，期间新的设置会替换掉尚未执行的旧设置
            sendMessageDelayed(message, 300);
        }

        public void sendDataPoint(LocalDevice device, XLinkDataPoint dp, CallbackListener<XLinkDataPoint> mSetWorkMode) {
            Message message = getSendMessage(MESSAGE_SET_DATA_POINT, device, dp, mSetWorkMode);
            // Goes to the back of the queue with no delay, behind any writes already waiting. The
            // per-message spacing in handleMessage still applies.
            sendMessage(message);
        }

        /**
         * Only the device's XDevice is stored, not the LocalDevice, so the handler never touches
         * the LocalDevice when it starts the task.
         */
        private Message getSendMessage(int what, LocalDevice device, XLinkDataPoint dp, CallbackListener<XLinkDataPoint> mSetWorkMode) {
            Message message = new Message();
            message.what = what;
            message.obj = mSetWorkMode;
            Bundle bundle = new Bundle();
            bundle.putSerializable(DATA_DP, dp);
            bundle.putSerializable(DEVICE, device.getXDevice());
            message.setData(bundle);
            return message;
        }
    }
}
