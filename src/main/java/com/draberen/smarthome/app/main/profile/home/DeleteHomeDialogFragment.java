/*
 * Asks the user to confirm deleting a whole home. The home travels in the arguments bundle and is
 * restored in onCreateDialog. On OK it is passed to deleteHome on the HomeDetailFragment found
 * under HomeDetailFragment.TAG, which sends the request and leaves the detail screen on success.
 * Cancel only closes the dialog.
 */
package com.draberen.smarthome.app.main.profile.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeListResponse;

/**
 * Delete home dialog
 */

public class DeleteHomeDialogFragment extends DialogFragment {
    public static final String TAG = "DeleteHomeDialogFragment";
    /**
     * The value stored under this key is the full serializable HomeBean.
     */
    public static final String BUNDLE_DELETE_HOME_KEY = "delete_home_id";
    private HomeListResponse.HomeBean mHomeBean = null;

    /**
     * homeBean is handed back to HomeDetailFragment.deleteHome when the user presses OK. It is kept
     * in the arguments bundle so it is still there when the fragment is recreated.
     */
    public static DeleteHomeDialogFragment newInstance(HomeListResponse.HomeBean homeBean) {
        DeleteHomeDialogFragment frag = new DeleteHomeDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_DELETE_HOME_KEY, homeBean);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The home is restored from the arguments on every build, so a recreated dialog still has
        // it.
        mHomeBean = (HomeListResponse.HomeBean) getArguments().getSerializable(BUNDLE_DELETE_HOME_KEY);
        return new AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage(R.string.dialog_delete_home_message)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteHome();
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
     * If no fragment carries that tag, pressing OK does nothing. The lookup happens at click time,
     * so a recreated detail fragment is still reached.
     */
    private void deleteHome(){
        HomeDetailFragment fragment = (HomeDetailFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag(HomeDetailFragment.TAG);
        if (fragment != null) {
            fragment.deleteHome(mHomeBean);
        }
    }
}
