/*
 * Asks the user to confirm removing one device from a home. newInstance stores the home and the
 * host device as serializable arguments, and onCreateDialog restores both into fields before
 * building the dialog. OK forwards the host device to deleteDevice on the HomeDevicesFragment
 * registered under the tag "HomeDevicesFragment". That is the tag HomeDetailFragment uses when it
 * opens the device list, so the two must stay in step. Cancel only closes the dialog.
 */
package com.draberen.smarthome.app.main.profile.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeDeviceListResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeListResponse;

/**
 * Delete home device dialog
 */

public class DeleteHomeDeviceDialogFragment extends DialogFragment {
    public static final String TAG = "DeleteHomeDeviceDialogFragment";
    public static final String BUNDLE_HOME_KEY = "home";
    public static final String BUNDLE_HOST_DEVICE_KEY = "host_device";
    private HomeListResponse.HomeBean mHomeBean = null;
    private HomeDeviceListResponse.HostDevice mHostDevice = null;

    /**
     * hostDevice is the device removed when the user confirms. Both values are kept in the
     * arguments bundle so they are still there when the fragment is recreated.
     */
    public static DeleteHomeDeviceDialogFragment newInstance(HomeListResponse.HomeBean homeBean,
                                                             HomeDeviceListResponse.HostDevice hostDevice) {
        DeleteHomeDeviceDialogFragment frag = new DeleteHomeDeviceDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_HOME_KEY, homeBean);
        args.putSerializable(BUNDLE_HOST_DEVICE_KEY, hostDevice);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are refilled from the arguments each time the dialog is built. This is how
        // they survive when the system recreates the fragment.
        mHomeBean = (HomeListResponse.HomeBean) getArguments().getSerializable(BUNDLE_HOME_KEY);
        mHostDevice = (HomeDeviceListResponse.HostDevice) getArguments().getSerializable(BUNDLE_HOST_DEVICE_KEY);
        return new AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage(R.string.dialog_delete_home_device_message)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteDevice();
                            }
                        }
                )
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancel do nothing now
                            }
                        }
                )
                .create();
    }

    /**
     * The target fragment is looked up at click time rather than held as a reference, so it
     * reaches whichever instance is current. If none is found, nothing is deleted. Only
     * mHostDevice is passed on.
     */
    private void deleteDevice(){
        HomeDevicesFragment fragment = (HomeDevicesFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("HomeDevicesFragment");
        if (fragment != null) {
            fragment.deleteDevice(mHostDevice);
        }
    }
}
