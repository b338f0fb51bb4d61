/*
 * Checks for and performs MCU firmware upgrades of one air purifier. Each version check runs a
 * network call in an AsyncTask and maps the reply to a result code on the main thread. One check
 * queries the upgrade-check service with the device's current version; the other uses the
 * application API's newest-version endpoint. The upgrade writes data point 34 to make the device
 * upgrade, then polls once a second while an EventBus subscriber records the firmware version
 * reported on data point 29. It succeeds when that version equals the target and gives up after
 * about 111 seconds.
 */
package com.draberen.smarthome.app.airpurifier.setting.upgrade;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.core.model.DataPointValueType;

import com.google.gson.Gson;
import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request.UpgradeCheckRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.UpgradeCheckResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.utils.XLinkErrorBody;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class AirPurifierUpgradeFirmware extends BaseUpgradeFirmware {
    private AirPurifierDevice mAirPurifierDevice = null;

    public AirPurifierUpgradeFirmware(Context context, String deviceId) {
        super(context, deviceId);
        // mChxDevice is non-null here because the base constructor throws otherwise.
        mAirPurifierDevice = new AirPurifierDevice(mChxDevice);
    }

    @Override
    public void checkExistNewVersion(final CheckUpgradeVersionCallback callback) {
        // Built on the calling thread before the task starts. The current version and identifier
        // are sent as decimal strings.
        final UpgradeCheckRequest request = new UpgradeCheckRequest();
        request.setProduct_id(mAirPurifierDevice.getProductId());
        request.setDevice_id(mAirPurifierDevice.getDeviceId());
        request.setType(String.valueOf(DeviceUpgradeTaskType.MCU));
        request.setCurrent_version(String.valueOf(mAirPurifierDevice.getFirmwareVersionInt()));
        request.setIdentify(String.valueOf(mAirPurifierDevice.getIdentifierInt()));

        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // An IOException is logged and becomes a null result, which onPostExecute
                    // reports as an error.
                    return getDeviceVersionByVer(request);
                } catch (IOException e) {
                    LogUtil.e("checkExistNewVersion:" + Log.getStackTraceString(e));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // With a null callback the request still runs, but the result is dropped.
                if (callback != null) {
                    Response<UpgradeCheckResponse> response = (Response<UpgradeCheckResponse>) o;
                    if (response == null) {
                        XLinkErrorBody.ErrorBean errorBean = new XLinkErrorBody.ErrorBean();
                        // When no response arrives at all, callers get RESULT_ERROR_INFO with a
                        // locally built error body carrying the fixed code -100000, so this case
                        // always has a body.
                        errorBean.setCode(-100000);

                        XLinkErrorBody errorBody = new XLinkErrorBody();
                        errorBody.setError(errorBean);

                        callback.callback(RESULT_ERROR_INFO, errorBody);
                    } else {
                        // Only status 200 is read as a reply; every other status is parsed as an
                        // error body.
                        if (response.code() == 200) {
                            UpgradeCheckResponse checkResponse = response.body();
                            if (checkResponse != null) {
                                LogUtil.d("checkExistNewVersion response from_version:" + checkResponse.getFrom_version()
                                        + "; target_version: " + checkResponse.getTarget_version());
                            }
                            // A new version exists only when a body is present and its from and
                            // target versions differ. For example, from 5 and target 6 gives
                            // RESULT_HAS_NEW_UPDATE_VERSION, while a missing body falls to
                            // RESULT_NO_UPDATE_VERSION with a null bean. TextUtils.equals treats
                            // two nulls as equal.
                            if (checkResponse != null && !TextUtils.equals(checkResponse.getFrom_version(), checkResponse.getTarget_version())) {
                                callback.callback(RESULT_HAS_NEW_UPDATE_VERSION, checkResponse);
                            } else {
                                callback.callback(RESULT_NO_UPDATE_VERSION, checkResponse);
                            }
                        } else {
                            XLinkErrorBody errorBody = null;
                            try {
                                // If reading the error body fails, errorBody stays null and
                                // RESULT_ERROR_INFO is still sent.
                                errorBody = new Gson().fromJson(response.errorBody().string(), XLinkErrorBody.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            callback.callback(RESULT_ERROR_INFO, errorBody);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Checks through the application API instead, comparing current against newest. Unlike
     * checkExistNewVersion, it reports every failure as RESULT_ERROR_INFO with a null bean.
     */
    public void checkNewVersion(final CheckUpgradeVersionCallback callback) {
        final DeviceApi.DeviceNewestVersionRequest request = new DeviceApi.DeviceNewestVersionRequest();
        request.deviceId = mAirPurifierDevice.getDeviceId();
        request.productId = mAirPurifierDevice.getProductId();
        request.type = String.valueOf(DeviceUpgradeTaskType.MCU);
        request.identify = mAirPurifierDevice.getIdentifierInt();

        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // getDeviceNewVersion returns null both on an IOException and on a response
                // without a body, and both end as RESULT_ERROR_INFO.
                return getDeviceNewVersion(request);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (callback != null) {
                    DeviceApi.DeviceNewestVersionResponse body = (DeviceApi.DeviceNewestVersionResponse) o;
                    if (body == null) {
                        callback.callback(RESULT_ERROR_INFO, null);
                    } else if (TextUtils.equals(body.current, body.newest)) {
                        callback.callback(RESULT_NO_UPDATE_VERSION, body);
                    } else {
                        callback.callback(RESULT_HAS_NEW_UPDATE_VERSION, body);
                    }
                }
            }
        }.execute();
    }

    @Override
    public void startUpgradeDeviceMCU(final UpgradeProcessCallback callback) {
        // Stops the rate mode for the upgrade. onPostExecute starts the fast rate mode again on
        // every outcome.
        mAirPurifierDevice.stopRateMode();
        // 数据点34置为1，强制设备升级
        ChxRestful.getInstance().setDataPoint(
                mChxDevice,
                34,
                DataPointValueType.BYTE_ARRAY,
                NumUtil.intToByteArray(1)
        );
        LogUtil.d("startUpgradeDeviceMCU set the dp 34 to 0000 0001");

        new AsyncTask() {
            // Last firmware version seen on data point 29, and -1 until an update arrives, so
            // success can only be declared after the device reports a version. The subscriber
            // writes it on the main thread and the polling loop reads it.
            private int mCurVersionInt = -1;
            // Seconds waited so far. The loop advances it and onProgressUpdate reads it directly.
            public int mWaitSeconds = 0;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // callback is used here without a null check, so it must not be null, even though
                // onPostExecute checks it.
                callback.onStart();
                // Registers the task itself so that OnDataPointUpdateEvent receives data point
                // updates; onPostExecute unregisters it.
                EventBus.getDefault().register(this);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                UpgradeThings upgradeThings = new UpgradeThings();
                UpgradeCheckRequest request = new UpgradeCheckRequest();
                request.setProduct_id(mAirPurifierDevice.getProductId());
                request.setDevice_id(mAirPurifierDevice.getDeviceId());
                request.setType(String.valueOf(DeviceUpgradeTaskType.MCU));
                request.setCurrent_version(String.valueOf(mAirPurifierDevice.getFirmwareVersionInt()));
                request.setIdentify(String.valueOf(mAirPurifierDevice.getIdentifierInt()));

                Response<UpgradeCheckResponse> response;

                try {
                    // A network failure ends the upgrade at once with the timeout message, without
                    // waiting.
                    response = getDeviceVersionByVer(request);
                } catch (IOException e) {
                    LogUtil.e("Get device version exception:" + Log.getStackTraceString(e));
                    upgradeThings.upgrade_result = mContext.getString(R.string.upgrade_error_timeout);
                    return upgradeThings;
                }

                // Retrofit gives a null body for an unsuccessful status, so that case also ends
                // here as no available version.
                UpgradeCheckResponse upgradeBody = response.body();

                if (upgradeBody == null) {
                    LogUtil.d("Get device version is null");
                    upgradeThings.upgrade_result = "没有可更新的版本";
                    return upgradeThings;
                }
                upgradeThings.current_version = mAirPurifierDevice.getFirmwareVersionInt();
                // The target version string must be numeric, or Integer.valueOf throws.
                upgradeThings.target_version = Integer.valueOf(upgradeBody.getTarget_version());
                int curVersionInt;
                while (true) {
                    // Copies the subscriber's latest value on each pass, so the comparison uses
                    // whatever version data point 29 last reported.
                    curVersionInt = mCurVersionInt;
                    upgradeThings.current_version = curVersionInt;
                    LogUtil.d("===curVersionInt:" + curVersionInt
                            + "; targetVersionInt:" + upgradeThings.target_version
                            + "; connect:" + mAirPurifierDevice.getConnectionState()
                            + "; cloud connect:" + mChxDevice.getCloudConnectionState()
                            + "; count:" + mWaitSeconds
                            + "===");
                    // Checked before the timeout, so a version that arrives during the last sleep
                    // still counts.
                    if (upgradeThings.isSuccessful()) {
                        upgradeThings.upgrade_result = "升级成功";
                        LogUtil.d("Upgrade is successful.");
                        break;
                    }

                    // The post-increment compares the old value: passes with 0 through 110
                    // continue. The loop therefore sleeps at most 111 times, about 111 seconds,
                    // before it breaks with the default error message.
                    if (mWaitSeconds++ > 110) {
                        LogUtil.d("Upgrade wait timeout.");
                        break;
                    }
                    // After the increment, the counts 48, 51 and so on up to 111 ask the device
                    // for all data points again, 22 requests in all.
                    if (mWaitSeconds > 45 && mWaitSeconds % 3 == 0) {
                        LogUtil.d("Force get all DP. wait count: " + mWaitSeconds);
                        mAirPurifierDevice.forceGetAllDP();
                    }
                    // Triggers onProgressUpdate on the main thread.
                    publishProgress(mWaitSeconds);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged, and the loop keeps waiting.
                        LogUtil.e("Wait the upgrade firmware process Exception:" + e);
                    }
                }
                return upgradeThings;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Unregistered before reporting, so no more version events reach the finished
                // task.
                EventBus.getDefault().unregister(this);
                if (callback != null) {
                    UpgradeThings upgradeThings = (UpgradeThings) o;
                    LogUtil.d("Upgrade result: " + upgradeThings.toString());
                    // 返回升级结果：成功时返回当前版本，失败时返回错误信息
                    if (upgradeThings.isSuccessful()) {
                        callback.onComplete(RESULT_UPDATE_SUCCESSFUL, String.format("Current Version:%s", upgradeThings.current_version));
                    } else {
                        callback.onError(RESULT_UPDATE_FAILURE, upgradeThings.upgrade_result);
                    }
                }
                // Runs whatever the result, even with a null callback, pairing with stopRateMode
                // at the start.
                mAirPurifierDevice.startFastRateMode();
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                super.onProgressUpdate(values);
                // Reports the field rather than the published value, so it shows the count at the
                // moment this runs on the main thread.
                callback.onProgressUpdate(mWaitSeconds);
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void OnDataPointUpdateEvent(DataPointUpdateEvent dpu) {
                // Events for other devices are ignored by comparing MAC addresses.
                if (dpu.getMacAddress().equals(mAirPurifierDevice.getMacAddress())) {
                    LogUtil.d("startUpgradeDeviceMCU mac:" + mAirPurifierDevice.getMacAddress() + "; dp: " + dpu.getDPList());
                    // 监听固件版本数据点(29)的值是否发生变化
                    if (dpu.getDPList().contains(29)) {
                        // Reads the version from the device object, not from the event.
                        mCurVersionInt = mAirPurifierDevice.getFirmwareVersionInt();
                        LogUtil.d("startUpgradeDeviceMCU get dp index 29, value is:" + mCurVersionInt);
                    }
                }
            }
        }.execute();
    }

    /**
     * Outcome of one upgrade wait. Success means a version was reported and it equals the target.
     */
    private static class UpgradeThings {
        /**
         * -1 marks a version not yet reported, which isSuccessful rejects.
         */
        int current_version = -1;
        int target_version = -1;
        /**
         * Default message, kept when the wait times out without a match.
         */
        String upgrade_result = "未知错误";

        boolean isSuccessful() {
            return current_version != -1 && current_version == target_version;
        }

        @Override
        public String toString() {
            return "UpgradeThings{" +
                    "current_version=" + current_version +
                    ", target_version=" + target_version +
                    ", upgrade_result='" + upgrade_result +
                    '}';
        }
    }
}
