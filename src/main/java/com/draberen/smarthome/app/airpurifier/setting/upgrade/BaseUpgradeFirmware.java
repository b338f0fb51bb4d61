/*
 * Base for device firmware upgraders. It resolves the device by id and offers two blocking version
 * queries for subclasses to run off the main thread. It also declares the result codes, the
 * callback interfaces and the two operations a subclass supplies.
 */
package com.draberen.smarthome.app.airpurifier.setting.upgrade;

import android.content.Context;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.api.app.DeviceApi;

import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request.UpgradeCheckRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.UpgradeCheckResponse;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 版本升级基类
 */
public abstract class BaseUpgradeFirmware {
    /**
     * Codes 1 to 3 go to CheckUpgradeVersionCallback, and 4 and 5 go to UpgradeProcessCallback.
     */
    public final static int RESULT_HAS_NEW_UPDATE_VERSION = 1;
    public final static int RESULT_NO_UPDATE_VERSION = 2;
    public final static int RESULT_ERROR_INFO = 3;
    public final static int RESULT_UPDATE_SUCCESSFUL = 4;
    public final static int RESULT_UPDATE_FAILURE = 5;

    protected Context mContext;
    protected ChxDevice mChxDevice = null;

    /**
     * Throws at construction when the device manager has no device for the id, so subclasses can
     * use mChxDevice without null checks.
     */
    public BaseUpgradeFirmware(Context context, String deviceId) {
        mContext = context;
        mChxDevice = ChxDeviceManager.getInstance().getDevice(deviceId);
        if (mChxDevice == null) {
            throw new NullPointerException("The init device is null.");
        }
    }

    /**
     * Blocks on call.execute, so it must run on a worker thread. It returns null when the call
     * throws IOException or when the response has no body, as with an unsuccessful status.
     */
    protected DeviceApi.DeviceNewestVersionResponse getDeviceNewVersion(DeviceApi.DeviceNewestVersionRequest request) {
        Call<DeviceApi.DeviceNewestVersionResponse> call =
                XLinkRestful.getApplicationApi()
                        .getDeviceNewestVersion(request);
        Response<DeviceApi.DeviceNewestVersionResponse> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            LogUtil.e("getDeviceNewestVersion e:" + e);
        }
        DeviceApi.DeviceNewestVersionResponse body = response == null ? null : response.body();
        return body;
    }

    /**
     * Also blocking, but unlike getDeviceNewVersion it lets IOException propagate and returns the
     * whole Response, so callers can read the status code and error body. The device id argument
     * comes from mChxDevice, not from the request.
     */
    protected Response<UpgradeCheckResponse> getDeviceVersionByVer(UpgradeCheckRequest request) throws IOException {
        ChxAccount chxAccount = ChxAccountManager.getInstance().getAccount();

        return ChxRestful.getInstance().checkDeviceUpgradeState(
                chxAccount.getNewAccessTokenIfNeed(),
                mChxDevice.getDeviceId(),
                request
        );
    }


    /**
     * The shown subclass uses MCU, sent in requests as the string 2.
     */
    public static class DeviceUpgradeTaskType {
        public final static int WIFI = 1; // 升级WIFI模块
        public final static int MCU = 2; // 升级MCU
        public final static int SUB_DEVICE = 3; // 升级子设备
    }

    public static class DeviceFirmwareType {
        public final static int WIFI = 1;
        public final static int MCU = 2;
        public final static int SUB_DEVICE = 3;
    }

    public interface CheckUpgradeVersionCallback {
        /**
         * flag is one of the RESULT constants. mBean may be an UpgradeCheckResponse, an
         * XLinkErrorBody, a DeviceNewestVersionResponse or null, depending on the check and its
         * outcome.
         */
        void callback(int flag, Object mBean);
    }

    /**
     * For one upgrade: onStart once, then onProgressUpdate with the seconds waited about once a
     * second while polling, then either onComplete or onError.
     */
    public interface UpgradeProcessCallback {
        void onStart();

        void onProgressUpdate(int mWaitSeconds);

        void onComplete(int flag, String message);

        void onError(int flag, String message);
    }

    public abstract void checkExistNewVersion(CheckUpgradeVersionCallback callback);

    public abstract void startUpgradeDeviceMCU(UpgradeProcessCallback callback);

}
