/*
 * Lets the user choose a geofence radius around an air purifier's saved location and stores it.
 * The MAC address, latitude, longitude and address arrive as extras in the launching Intent.
 * Tapping the start text reads the chosen distance from the check list and uploads the device
 * fence through GeofenDeviceManager while a non-cancelable progress dialog is shown. On success
 * the local geofence is registered, the account's smart-plan wizard step is marked as done, the
 * smart-plan settings screen opens and this screen finishes with RESULT_OK. On failure a toast is
 * shown and the screen stays open so the user can try again.
 */
package com.draberen.smarthome.app.airpurifier.setting.smartplan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.app.airpurifier.service.DefaultGeofenceListenerImpl;
import com.draberen.smarthome.app.airpurifier.service.GeofenDeviceManager;
import com.draberen.smarthome.app.airpurifier.service.GeofenceService;
import com.draberen.smarthome.app.airpurifier.widget.DistanceCheckList;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

public class PurifierSettingDistance extends AppCompatActivity {

    private TitleBarCustom mTitleBar = null;
    private TextView mStartText;
    private DistanceCheckList mCheckList;
    private String mMacAddress;
    private DialogFactory.IProgressDialog mProgressDialog = null;

    /**
     * Distance read from the check list at tap time; both the upload and the local geofence use
     * this same stored value.
     */
    private int mCheckedDistance;
    /**
     * Coordinates fall back to 0 when the launching Intent omits the extras, so a missing location
     * is not rejected here.
     */
    private double mLat;
    private double mLang;
    private String mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMacAddress = getIntent().getStringExtra("intent_param_mac_address");
        // Missing extras yield 0 for the coordinates and null for the MAC address and address, and
        // these values are passed on unchanged.
        mLat = getIntent().getDoubleExtra("intent_param_location_lat", 0);
        mLang = getIntent().getDoubleExtra("intent_param_location_lang", 0);
        mAddress = getIntent().getStringExtra("intent_param_location_address");
        setContentView(R.layout.activity_purifier_setting_distance);
        // The dialog is built once and reused; being non-cancelable, it keeps the user on this
        // screen until the upload callback dismisses it.
        mProgressDialog = DialogFactory.buildProgressDialog(this)
                .setCancelable(false)
                .setCancelableOutside(false);
        initView();
    }

    private void initView() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.setting_smartPlan_distance_titlebar);
        mCheckList = (DistanceCheckList) findViewById(R.id.setting_smartPlan_distance_checklist);
        mStartText = (TextView) findViewById(R.id.setting_smartPlan_distance_start);

        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mStartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is copied into a field before the upload starts, so the callback
                // uses the value chosen at tap time.
                mCheckedDistance = mCheckList.getCheckedDistance();
                addGeoFence();
            }
        });
    }

    private void toMainSetting() {
        Intent intent = new Intent(this, PurifierSettingSmartPlan.class);
        intent.putExtra("intent_param_mac_address", mMacAddress);
        startActivity(intent);
        ActivitySwitchUtil.enterSub(PurifierSettingDistance.this);
    }

    private void addGeoFence() {
        // The int radius is widened to float for the request, for example 200 becomes 200.0f, and
        // a callback result of 1 is the only value treated as success.
        GeofenDeviceManager.getInstance().addAirPurifierDevice(mMacAddress, mLat, mLang, mCheckedDistance * 1.0f, mAddress, 1, new DefaultGeofenceListenerImpl() {
            @Override
            public void onUpLoadDeviceFinished(int result) {
                dissMissProgress();
                // The local geofence is registered only after the upload succeeds, so the device
                // never holds a fence that failed to upload.
                if (result == 1) {
                    GeofenceService.addGeofence(PurifierSettingDistance.this, mMacAddress, mLat, mLang, mCheckedDistance * 1.0f);
                    saveWizardStatus();
                    toMainSetting();
                    // RESULT_OK lets a caller that started this screen for a result know that
                    // setup completed.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastShowUtil.showSmartisanToast(PurifierSettingDistance.this, R.string.setting_smartplan_save_failed, Toast.LENGTH_LONG);
                }
            }
        });

        // The progress dialog is shown after the request is issued and is closed only from the
        // upload callback.
        mProgressDialog.setMessage(getString(R.string.setting_smartplan_save));
        mProgressDialog.show();
    }

    private void dissMissProgress() {
        // The dialog is dismissed only when it exists and is currently showing.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    private void saveWizardStatus() {
        // This sets the flag on the cached account's properties and then uploads the user
        // properties; the outcome is only logged, and navigation does not wait for it.
        ChxAccountManager.getInstance().getAccount().getExtraProperty().wizard_record.smart_plan = "1";
        ChxRestful.getInstance().setUserProperty(new RESTfulCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(int status, String response) {
                LogUtil.d("saveWizardStatus success ,status = " + status + ",response =" + response);
            }

            @Override
            public void onError(int error, String message) {
                LogUtil.d("saveWizardStatus error ,code = " + error + ",info =" + message);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }
}
