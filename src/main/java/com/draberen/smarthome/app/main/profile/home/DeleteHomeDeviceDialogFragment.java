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
    private HomeListResponse.HomeBean mHomeBean = null;
    private HomeDeviceListResponse.HostDevice mHostDevice = null;

    /**
     * hostDevice is the device removed when the user confirms. Both values are set directly on the
     * instance, not through arguments.
     */
    public static DeleteHomeDeviceDialogFragment newInstance(HomeListResponse.HomeBean homeBean,
                                                             HomeDeviceListResponse.HostDevice hostDevice) {
        DeleteHomeDeviceDialogFragment frag = new DeleteHomeDeviceDialogFragment();
        frag.mHomeBean = homeBean;
        frag.mHostDevice = hostDevice;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title is literal text and the message comes from resources. Cancel only closes the
        // dialog.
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
     * Only hostDevice is forwarded. The lookup uses the tag HomeDetailFragment assigns when it
     * opens the device list. If that fragment is absent, nothing is deleted.
     */
    private void deleteDevice(){
        HomeDevicesFragment fragment = (HomeDevicesFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("HomeDevicesFragment");
        if (fragment != null) {
            fragment.deleteDevice(mHostDevice);
        }
    }
}
