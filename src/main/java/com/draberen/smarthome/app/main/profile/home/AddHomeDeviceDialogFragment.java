/*
 * Confirmation dialog that asks whether one device should join a home; it is titled with the
 * device name and names the home in its message. The arguments hold the serialized home and the
 * device MAC, and the device object is looked up again from ChxDeviceManager when the dialog is
 * built. On OK the device is passed to the PickNoHostDevicesFragment found by tag; Cancel only
 * dismisses.
 */
package com.draberen.smarthome.app.main.profile.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.device.AbstractDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeListResponse;

/**
 * Add home device dialog
 */

public class AddHomeDeviceDialogFragment extends DialogFragment {
    public static final String TAG = "AddHomeDeviceDialogFragment";
    public static final String BUNDLE_HOME_KEY = "home";
    public static final String BUNDLE_DEVICE_MAC_KEY = "device_mac";
    private HomeListResponse.HomeBean mHomeBean = null;
    private ChxDevice mDevice = null;

    /**
     * The device must be non-null, as its MAC is read here. Only the MAC goes into the arguments,
     * so a recreated fragment resolves the current device object from the manager.
     */
    public static AddHomeDeviceDialogFragment newInstance(HomeListResponse.HomeBean homeBean, ChxDevice device) {
        AddHomeDeviceDialogFragment frag = new AddHomeDeviceDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_HOME_KEY, homeBean);
        args.putString(BUNDLE_DEVICE_MAC_KEY, device.getMacAddress());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mHomeBean = (HomeListResponse.HomeBean) getArguments().getSerializable(BUNDLE_HOME_KEY);
        mDevice = ChxDeviceManager.getInstance().getDevice(getArguments().getString(BUNDLE_DEVICE_MAC_KEY));
        // The title comes from the device model that AbstractDevice builds around mDevice, and the
        // message from the home's name.
        return new AlertDialog.Builder(getActivity())
                .setTitle(AbstractDevice.buildDevice(mDevice).getName())
                .setMessage(getString(R.string.dialog_add_home_device_message, mHomeBean.getName()))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        addDevice();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * The picker is found by its tag, as HomeDevicesFragment adds it; without it nothing is added.
     */
    private void addDevice() {
        PickNoHostDevicesFragment fragment = (PickNoHostDevicesFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag(PickNoHostDevicesFragment.TAG);
        if (fragment != null) {
            fragment.addDevice(mDevice);
        }
    }
}
