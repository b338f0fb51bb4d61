/*
 * Acts as the launch screen: it makes sure the required permissions are granted and, on a built-in
 * channel, that the agreement dialog has been accepted, and only then sends the user on to
 * MainActivity. Control runs from onCreate through checkPermissions (and
 * onRequestPermissionsResult when a request is needed) to initByPermissions, then either to
 * showAgreeDialog or straight to openMainActivity. openMainActivity releases the application's
 * waiting init task and attaches account data to crash reports. It then opens the products tab
 * when offline, the tab at index 2 when signed out, or starts a device sync with a 5-second
 * fallback when signed in. hasOpenNext lets only the first of these launches proceed.
 */
package com.draberen.smarthome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.draberen.smarthome.app.main.MainActivity;
import com.draberen.smarthome.app.main.certification.CTAHelper;
import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.libcommonutil.bugly.BuglyHelper;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.LogcatWriter;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;
import com.draberen.smarthome.libcommonutil.utils.PermissionUtil;

import java.util.List;

public class HostLaunchActivity extends AppCompatActivity {

    /**
     * Compared against the lowercased "comes_from" extra, so any casing of this package name
     * matches and is passed on to MainActivity.
     */
    private static final String PKG_NAME_WEATHER = "com.mitara.weather";

    private static final int MESSAGE_OPEN_APP_WHEN_TIMEOUT = 10;
    /**
     * 5 * 1000 = 5000 ms that syncDevice waits before opening the products tab without a device
     * list.
     */
    private static final int DELAY_TIMEOUT_OPEN_APP = 5 * 1000;
    private static final int MESSAGE_WAIT_INIT_COMPLETE = 11;

    /**
     * Set by the sync callback when the error is ERROR_TASK_CANCELED.
     */
    private boolean mTaskCancel = false;

    /**
     * True from the moment the agreement dialog is shown until its accept click arrives.
     */
    private boolean mAgreeDialogPending = false;
    /**
     * Set in onPause while the dialog is pending; because onPause closes the dialog, onResume uses
     * this flag to show it again.
     */
    private boolean mAgreeDialogDismissed = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_OPEN_APP_WHEN_TIMEOUT) {
                startMainProducts(null);
            }
        }
    };


    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_launch_activity);
        checkPermissions();
    }

    private void checkPermissions() {
        // An empty result means every permission in the required list is already granted.
        String[] pmsList = PermissionUtil.getDeniedPermissions(this, PermissionUtil.APP_MUST_HAVE_PERMISSIONS);
        if (pmsList.length == 0) {
            initByPermissions();
        } else {
            // Request code 10001 is the one onRequestPermissionsResult checks.
            PermissionUtil.requestPermission(this, pmsList, 10001);
        }
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAgreeDialogDismissed) {
            mAgreeDialogDismissed = false;
            showAgreeDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAgreeDialogPending) {
            mAgreeDialogDismissed = true;
        }
        // Runs on every pause, which is why the two flags above are needed to bring the dialog
        // back.
        CTAHelper.dismissDialog();
    }

    /**
     * Both onError and onComplete end in startMainProducts, so a finished or failed sync always
     * leaves this screen; the hasOpenNext guard drops a later timeout.
     */
    CallbackListener mSyncDeviceCallback = new CallbackListener() {
        @Override
        public void onError(String errorMsg) {
            LogUtil.e("sync device onError: " + errorMsg);
            if (TextUtils.equals(errorMsg, "ERROR_TASK_CANCELED")) {
                mTaskCancel = true;
            }
            startMainProducts(null);
        }

        @Override
        public void onStart() {
            LogUtil.e("sync device onStart");
        }

        @Override
        public void onComplete(Object object) {
            LogUtil.e("sync device onComplete");
            if (object != null) {
                startMainProducts((List<ChxDevice>) object);
            } else {
                startMainProducts(null);
            }
        }
    };

    private void syncDevice() {
        // The timeout is posted before the sync starts so that a sync that never answers still
        // opens MainActivity after 5 s; startMainProducts removes the message.
        mHandler.sendEmptyMessageDelayed(MESSAGE_OPEN_APP_WHEN_TIMEOUT, DELAY_TIMEOUT_OPEN_APP);
        ChxRestful.getInstance().startSyncDeviceList(mSyncDeviceCallback);
    }

    /**
     * Shared by startMainMallTab and startMainProducts, so the first call launches MainActivity
     * and every later one returns.
     */
    private boolean hasOpenNext = false;

    private void startMainMallTab() {
        if (hasOpenNext) {
            LogUtil.d("startMainMallTab return it.");
            return;
        }
        hasOpenNext = true;
        Throwable throwable = new Throwable();
        StackTraceElement[] elements = throwable.getStackTrace();
        LogUtil.d("startMainMallTab " + elements);
        Intent curIntent = getIntent();
        String fromPkg = null;
        if (curIntent != null) {
            fromPkg = curIntent.getStringExtra("comes_from");
        }
        // finish comes before startActivity so this screen does not stay in the back stack.
        finish();
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        if (!TextUtils.isEmpty(fromPkg) && TextUtils.equals(fromPkg.toLowerCase(), PKG_NAME_WEATHER)) {
            intent.putExtra("comes_from", fromPkg);
        }
        // Index 2 is opened for users who are not signed in; the products path uses index 0.
        intent.putExtra("extra_open_tab_index", 2);
        startActivity(intent);
    }

    private void startMainProducts(List<ChxDevice> devices) {
        // Removed first so that a timeout still pending cannot fire after the sync callback has
        // already opened the next screen.
        mHandler.removeMessages(MESSAGE_OPEN_APP_WHEN_TIMEOUT);
        if (hasOpenNext) {
            LogUtil.d("startMainProducts return it.");
            return;
        }
        hasOpenNext = true;
        Throwable throwable = new Throwable();
        StackTraceElement[] elements = throwable.getStackTrace();
        LogUtil.d("startMainProducts " + elements);
        finish();
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("extra_open_tab_index", 0);
        // For example, a list of 3 devices sends a count of 3 only, while a list of 1 device also
        // sends that device's MAC address.
        if (devices == null) {
            intent.putExtra("extra_device_count", 0);
        } else {
            intent.putExtra("extra_device_count", devices.size());
            if (devices.size() == 1) {
                intent.putExtra("extra_device_only", devices.get(0).getMacAddress());
            }
        }
        startActivity(intent);
    }

    private void startAccountActivity() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), "com.draberen.smarthome.app.main.account.AccountRegisterActivity");
        startActivity(intent);
        finish();
    }

    private void openMainActivity() {
        // 1. let the waiting init task go on
        MainApplication.notifyStartInit();
        // 2. init bugly config
        initNetWorkRequester();
        // 3. judge the network status
        if (!NetUtil.getNetworkInfo(this)) {
            // When offline no sync is tried, and the products tab opens with a count of 0.
            startMainProducts(null);
        } else {
            // 4. check the sing-in status
            if (!ChxAccountManager.getInstance().hasSingIn()) {
                startMainMallTab();
            } else {
                // The service is started before syncDevice asks it for the device list.
                ChxRestful.getInstance().start();
                syncDevice();
            }
        }
    }

    private void initNetWorkRequester() {
        // The third argument is the debug_mode flag from resources.
        BuglyHelper.initCrashReport(this, true, getResources().getBoolean(R.bool.debug_mode));
        ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if (account != null) {
            // User data is added only when an account is stored.
            BuglyHelper.setUserData(this, "AccountId", account.getUId());
            BuglyHelper.setUserData(this, "Phone", account.getPhone());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10001) {
            // Checked again instead of reading grantResults; while any permission is still denied,
            // a dialog is shown for the first one, using the same request code.
            String[] pmsList = PermissionUtil.getDeniedPermissions(this, PermissionUtil.APP_MUST_HAVE_PERMISSIONS);
            if (pmsList.length > 0) {
                if (pmsList.length > 0) {
                    PermissionUtil.showPermissionDialog(this, pmsList[0], 10001);
                }
            } else {
                initByPermissions();
            }
        }
    }

    private void initByPermissions() {
        LogcatWriter.getInstance(this).start();
        // Only built-in channels need the agreement; all other channels go straight on.
        if (CTAHelper.isBuildInChannel(this)) {
            if (CTAHelper.isAgree(this)) {
                openMainActivity();
            } else {
                showAgreeDialog();
            }
        } else {
            openMainActivity();
        }
    }

    private void showAgreeDialog() {
        mAgreeDialogPending = true;
        CTAHelper.showAgreeDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before openMainActivity so that a later onPause does not queue the
                // dialog again.
                mAgreeDialogPending = false;
                openMainActivity();
            }
        });
    }
}
