/*
 * Custom Application class that limits the font scale to 1.1 and sets up the device service,
 * caches, databases and logging when the process is created. Lifecycle callbacks count the
 * activities that are started but not yet stopped. When that count leaves 0, the service is
 * started and, if it had been shut down, the device list is synced again. When the count falls
 * back to 0, the service exit is scheduled for 120 s later. A background task in the main process
 * waits until notifyStartInit is called (by HostLaunchActivity) before it initializes the tracker.
 * startSDK does nothing on a built-in channel until the agreement has been accepted.
 */
package com.draberen.smarthome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.draberen.smarthome.app.main.certification.CTAHelper;
import com.draberen.smarthome.crash.CrashHandler;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.control.RunStateMonitor;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.LogDataBaseHelper;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.LogRepository;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.BLEDeviceInfoCache;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.lib.style.util.TypeFaceUtil;
import com.draberen.smarthome.libcommonutil.tracker.SmartHomeTracker;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.liblocationinfo.weather.helper.WeatherDataBaseHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainApplication extends MultiDexApplication {

    private static final String TAG = "ChxApplication";

    /**
     * Upper limit on the font scale; for example, a system scale of 1.3 is brought down to 1.1,
     * while 1.0 is left as it is.
     */
    private static final float MAX_FONT_SCALE = 1.1f;
    /**
     * Counts activities that are started but not yet stopped; 0 means none is visible.
     */
    private int mStopTime = 0;
    private static final int MESSAGE_EXIT_APP = 0x0;
    /**
     * 120 * 1000 = 120000 ms, the time between the last activity stopping and the service exit.
     */
    private static final int SEND_MESSAGE_DELAY = 120 * 1000;
    private boolean isDebugMode;
    /**
     * Set only once the delayed exit has actually run, so that the next return to the foreground
     * syncs the device list again.
     */
    private boolean mIsBackStage = false;

    /**
     * Serves as the monitor that the init task waits on and that notifyStartInit notifies.
     */
    public static Boolean sCanBeInit = false;
    private static boolean sInitNotified = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calls getResources so that the cap is applied again after a font scale change.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Only scales above the cap are rewritten; smaller scales pass through unchanged.
        if (res.getConfiguration().fontScale > MAX_FONT_SCALE) {
            Configuration newConfig = new Configuration();
            newConfig.fontScale = MAX_FONT_SCALE;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.e(TAG + " MainApplication.onCreate");

        isDebugMode = getResources().getBoolean(R.bool.debug_mode);
        Log.w(TAG, "debug mode : " + isDebugMode);

        initDebug(isDebugMode);
        dumpInfo();

        initSmartHome();

        registerLifecycleCallbacks();
    }

    private void dumpInfo() {
        AndroidUtil.dumpPhoneInfo(this);
        ChxRestful.getInstance().dumpVer();
    }

    private void initDebug(boolean isDebug) {
        Config.setDebugOperation(isDebug);
        Config.enableDebug(isDebug);
        CrashHandler.getInstance().init(this);
    }

    private void initSmartHome() {
        // Runs first, so the waiting task exists before HostLaunchActivity can notify it.
        startTaskToWaitInit();
        BLEDeviceInfoCache.getInstance().init(this);
        initSmartHomeAgent();
        TypeFaceUtil.initTypeFaces(this);
        LogDataBaseHelper.getInstance(this);
        WeatherDataBaseHelper.getInstance(this);
        // 注册日志所需的服务
        if (ChxAccountManager.getInstance().hasSingIn()) {
            LogRepository.getInstance().init(this, ChxAccountManager.getInstance().getAccount().getUId());
        } else {
            LogRepository.getInstance().clean();
        }
        RunStateMonitor.getInstance().init(this);
        // On a built-in channel without agreement this returns early; the lifecycle callbacks try
        // again later.
        startSDK();
    }

    private void initSmartHomeAgent() {
        ChxRestful.getInstance().init(this);
    }

    private void startGeoFenceService() {
        Intent intent = new Intent();
        intent.setClassName("com.draberen.smarthome",
                "com.draberen.smarthome.app.airpurifier.service.GeofenceService");
        startService(intent);
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The count is 0 before the first activity starts, so both creating and starting
                // that first activity call startSDK.
                boolean background = mStopTime == 0;
                if (background) {
                    startSDK();
                    syncDeviceIfNeed();
                }
                LogUtil.d(String.format("%s onActivityCreate: %s; mStopTime: %s", TAG, activity.getClass().getSimpleName(), mStopTime));
            }

            @Override
            public void onActivityStarted(Activity activity) {
                boolean background = (mStopTime == 0);
                if (background) {
                    startSDK();
                    syncDeviceIfNeed();
                }
                // Incremented after the check, so only the transition from 0 counts as coming to
                // the foreground.
                mStopTime++;
                LogUtil.d(String.format("%s onActivityStarted: %s, Stop: %s", TAG, activity.getClass().getSimpleName(), mStopTime));
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtil.d(String.format("%s onActivityResumed: %s", TAG, activity.getClass().getSimpleName()));
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogUtil.d(String.format("%s onActivityPaused: %s", TAG, activity.getClass().getSimpleName()));
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When the count reaches 0 no activity is visible, and the delayed exit is
                // scheduled.
                --mStopTime;
                LogUtil.d(String.format("%s onActivityStopped: %s, Stop: %s", TAG, activity.getClass().getSimpleName(), mStopTime));
                boolean background = (mStopTime == 0);
                if (background) {
                    sendMessageToExitSDK();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                LogUtil.d(String.format("%s onActivitySaveInstanceState: %s", TAG, activity.getClass().getSimpleName()));
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LogUtil.d(String.format("%s onActivityDestroyed: %s", TAG, activity.getClass().getSimpleName()));
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_EXIT_APP:
                    LogUtil.d(TAG + " handle message exit XLinkSDK");
                    // Runs only if no activity has started during the 120 s delay, because
                    // startSDK removes this message.
                    ChxRestful.getInstance().exitApp();
                    mIsBackStage = true;
                    break;
            }
        }
    };

    private void syncDeviceIfNeed() {
        if (mIsBackStage) {
            mIsBackStage = false;
            // Passes a null callback because no screen is waiting for the result here.
            ChxRestful.getInstance().startSyncDeviceList(null);
        }
    }

    private void startSDK() {
        if (CTAHelper.isBuildInChannel(this)) {
            if (!CTAHelper.isAgree(this)) {
                LogUtil.e("Didn't start XLink SDK, the CTA is not agree.");
                return;
            }
        }
        mMessageHandler.removeMessages(MESSAGE_EXIT_APP);
        LogUtil.d(String.format("%s start XLinkSDK", TAG));
        ChxRestful.getInstance().start();
    }

    private void sendMessageToExitSDK() {
        // Removing before sending leaves at most one pending exit and restarts the 120 s delay.
        mMessageHandler.removeMessages(MESSAGE_EXIT_APP);
        mMessageHandler.sendEmptyMessageDelayed(MESSAGE_EXIT_APP, SEND_MESSAGE_DELAY);
    }

    private void startTaskToWaitInit() {
        String processName = AndroidUtil.getProcessName(this);
        String pkgNmae = getPackageName();
        // Only the main process, whose name equals the package name, waits; other processes skip
        // the tracker init.
        if (!TextUtils.equals(processName, pkgNmae)) {
            LogUtil.d(String.format("Return wait thread, pkgName:%s, processName:%s;", pkgNmae, processName));
            return;
        }

        // The blocking wait runs on its own thread instead of a shared executor; shutdown lets
        // that thread end once the task returns.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                synchronized (sCanBeInit) {
                    try {
                        // Skips the wait when openMainActivity has already called notifyStartInit.
                        if (!sInitNotified) {
                            sCanBeInit.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Runs only after the release, while still holding the lock.
                    SmartHomeTracker.getInstance().init(MainApplication.this);
                }
                return null;
            }
        }.executeOnExecutor(executor);
        executor.shutdown();
    }

    /**
     * notify only wakes a thread that is already waiting; a call made before the wait starts is
     * kept in a flag, so the wait is skipped.
     */
    public static void notifyStartInit() {
        // Called every time HostLaunchActivity.openMainActivity runs; the flag stays true, so
        // repeated calls change nothing.
        synchronized (sCanBeInit) {
            sInitNotified = true;
            sCanBeInit.notify();
        }
    }
}
