/*
 * Lets the user turn a device's location fence on or off and choose its radius, for the device
 * whose MAC address arrives in the intent. onCreate binds the views, loads the stored switch
 * state, radius and address from the GeofenDeviceManager singleton, and records the switch state
 * and radius as a baseline. While the screen is open, edits only change widgets. In onStop, if
 * either value differs from the baseline, updateGeofence writes both to the device record, uploads
 * it, and starts, stops or resizes the fence through GeofenceService. onResume re-reads the
 * address each time the screen comes back.
 */
package com.draberen.smarthome.app.airpurifier.setting.smartplan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.app.airpurifier.service.DefaultGeofenceListenerImpl;
import com.draberen.smarthome.app.airpurifier.service.GeofenDeviceManager;
import com.draberen.smarthome.app.airpurifier.service.GeofenceDevice;
import com.draberen.smarthome.app.airpurifier.service.GeofenceService;
import com.draberen.smarthome.app.airpurifier.widget.DistanceCheckList;
import com.draberen.smarthome.app.airpurifier.widget.GeofenceCircleView;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierExtraProperty;
import com.draberen.smarthome.lib.style.widget.SettingItemSwitch;
import com.draberen.smarthome.lib.style.widget.SettingItemText;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

public class PurifierSettingSmartPlan extends AppCompatActivity {
    private TitleBarCustom mTitleBar;
    private SettingItemText mSetLocation;
    private String mMacAddress;
    private DistanceCheckList mDistanceCheckList;
    private SettingItemSwitch mSwitch;
    private View mSettingRoot;
    private GeofenceCircleView mCircleView;
    /**
     * Switch state and radius as last loaded or saved; onStop compares the widgets against these
     * to decide whether anything needs saving.
     */
    private boolean mPreSwitchStatus;
    private int mPreDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purifier_setting_smartplan);
        // Key for every GeofenDeviceManager and GeofenceService call on this screen, and forwarded
        // under the same extra name to the location screen.
        mMacAddress = getIntent().getStringExtra("intent_param_mac_address");
        findViews();
        initViews();
    }

    private void findViews() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.setting_smartPlan_title);
        mSetLocation = (SettingItemText) findViewById(R.id.setting_main_smartPlan_set_location);
        mSwitch = (SettingItemSwitch) findViewById(R.id.setting_main_smartPlan);
        mDistanceCheckList = (DistanceCheckList) findViewById(R.id.setting_main_smartPlan_distance_checklist);
        mSettingRoot = findViewById(R.id.setting_main_smartPlan_setting_root);
        mCircleView = (GeofenceCircleView) findViewById(R.id.setting_main_smartPlan_circle);

        mDistanceCheckList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Moving focus onto the distance list scrolls the settings back to the top.
                ScrollView scrollView = (ScrollView) findViewById(R.id.view_settings_scrollview);
                scrollView.scrollTo(0, 0);
            }
        });
        mDistanceCheckList.setOnCheckChangeListener(new DistanceCheckList.OnCheckChangeListener() {
            @Override
            public void onCheckChange(int position, int distance) {
                // Keeps the circle preview in step with the radius as the user picks it.
                mCircleView.setRadiusMode(distance);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read here rather than in onCreate, so the summary is refreshed whenever the screen
        // resumes, including after returning from the location screen.
        mSetLocation.setSummary(GeofenDeviceManager.getInstance().getAddress(mMacAddress));
    }

    private void initViews() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurifierSettingSmartPlan.this, PurifierSettingLocation.class);
                // The switch state is passed as 1 or 0, the same encoding later stored in
                // geo_switch.
                intent.putExtra("intent_param_location_switch",
                        mSwitch.isChecked() ? 1 : 0);
                intent.putExtra("intent_param_mac_address", mMacAddress);
                startActivity(intent);
                ActivitySwitchUtil.enterSub(PurifierSettingSmartPlan.this);
            }
        });

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The radius and location settings are shown only while the switch is on.
                if (isChecked) {
                    mSettingRoot.setVisibility(View.VISIBLE);
                } else {
                    mSettingRoot.setVisibility(View.GONE);
                }
            }
        });

        // The listener registered above may react to this call, but the next line sets visibility
        // directly so the initial layout doesn't depend on the listener firing.
        mSwitch.setChecked(GeofenDeviceManager.getInstance().isSwitchOpen(mMacAddress));
        mSettingRoot.setVisibility(GeofenDeviceManager.getInstance().isSwitchOpen(mMacAddress) ? View.VISIBLE : View.GONE);
        mDistanceCheckList.setCheckedDistance(GeofenDeviceManager.getInstance().getDistance(mMacAddress));
        mCircleView.setRadiusMode(mDistanceCheckList.getCheckedPosition());
        // Baseline for onStop: if the user leaves without touching either control, nothing is
        // uploaded and the fence is left alone.
        mPreSwitchStatus = GeofenDeviceManager.getInstance().isSwitchOpen(mMacAddress);
        mPreDistance = mDistanceCheckList.getCheckedDistance();
    }

    private void updateGeofence() {

        // Looked up by MAC address. If no record exists locally, an empty one is created, and if
        // that also fails the update is abandoned without saving or touching the fence.
        GeofenceDevice device = GeofenDeviceManager.getInstance().getByMacAddress(mMacAddress);

        if (device == null) {
            //create local geofeceDevice
            device = GeofenDeviceManager.getInstance().createEmptyGeofenceDevice(mMacAddress);
            if (device == null) {
                LogUtil.d("createEmptyGeofenceDevice failed ,can't update geofence");
                return;
            }
        }
        AirPurifierExtraProperty property = device.getProperty();
        // A device without extra properties gets a fresh object attached, so the two values below
        // always have a place to go.
        if (property == null) {
            property = new AirPurifierExtraProperty();
            device.setProperty(property);
        }
        // Both values are stored as strings, with the switch as 1 for on and 0 for off.
        property.geo_radius = String.valueOf(mDistanceCheckList.getCheckedDistance());
        property.geo_switch = String.valueOf(mSwitch.isChecked() ? 1 : 0);
        // The callback ignores the result, and the fence calls below don't depend on it.
        GeofenDeviceManager.getInstance().uploadAirPurifierDevice(device, new DefaultGeofenceListenerImpl() {
            @Override
            public void onUpLoadDeviceFinished(int result) {
            }
        });
        // The fence follows the stored values: off stops it, on starts it, a new radius resizes it.
        if (!mSwitch.isChecked()) {
            GeofenceService.stopGeofence(this, mMacAddress);
        } else if (!mPreSwitchStatus) {
            GeofenceService.startGeofence(this, mMacAddress);
        } else {
            GeofenceService.updateDistance(this, mMacAddress, mDistanceCheckList.getCheckedDistance());
        }
        // Resetting the baseline means a later onStop without further edits won't upload again or
        // touch the fence.
        mPreSwitchStatus = mSwitch.isChecked();
        mPreDistance = mDistanceCheckList.getCheckedDistance();
    }

    @Override
    protected void onStop() {
        // Example: the switch was on and stays on while another radius is chosen. switchChanged is
        // false and distanceChanged is true, so updateGeofence runs and takes the resize branch.
        boolean switchChanged = mSwitch.isChecked() != mPreSwitchStatus;
        boolean distanceChanged = mDistanceCheckList.getCheckedDistance() != mPreDistance;
        if (switchChanged || distanceChanged) {
            updateGeofence();
            LogUtil.d("save change , switchChanged=" + switchChanged + ",distanceChanged=" + distanceChanged);
        }
        super.onStop();
    }


    @Override
    public void finish() {
        // Adds the sub-screen exit transition to every close, whether from the title bar or the
        // default back handling.
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }
}
