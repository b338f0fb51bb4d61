/*
 * Stores and checks a consent flag in a private SharedPreferences file named "cta", and shows a
 * non-cancelable agree/disagree dialog to obtain it. A single static dialog reference is shared by
 * showAgreeDialog and dismissDialog, so the class tracks at most one dialog at a time. Agreeing
 * writes the flag synchronously before the caller's listener runs, while disagreeing finishes the
 * host activity. A separate check reports whether the channel id from ChannelUtil equals 999.
 */
package com.draberen.smarthome.app.main.certification;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.libcommonutil.utils.ChannelUtil;

public class CTAHelper {

    public static final int CHANNEL_BUILD_IN = 999;
    public static final boolean CHECK_SWITCH = true;

    private static final String PREF_FILE_NAME = "cta";
    private static final String ALLOW_NETWORK_AGREED = "allow_network_agreed";

    /**
     * Holds the one dialog this class currently tracks; the button clicks, the dismiss listener
     * and dismissDialog all reset it to null so a later showAgreeDialog starts fresh.
     */
    private static DialogFactory.IAlertDialog alertDialog = null;

    public static boolean isBuildInChannel(Context context) {
        int channelId = ChannelUtil.getChannelId(context);
        return channelId == CHANNEL_BUILD_IN;
    }
    /**
     * Returns false until the positive button of the agree dialog has stored true; no code here
     * sets the flag back to false.
     */
    public static boolean isAgree(Context context) {
        SharedPreferences prefFile = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        return prefFile.getBoolean(ALLOW_NETWORK_AGREED, false);
    }

    public static void showAgreeDialog(final Activity context, final View.OnClickListener positiveListener) {
        // Dismisses any earlier dialog first, so two consent dialogs are not stacked and the
        // static field never loses track of a visible one.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        alertDialog = DialogFactory.buildAlertDialog(context);
        alertDialog.setTitle(R.string.dialog_title_event)
                .setCancelable(false)
                .setCancelableOutside(false)
                .setMessage(R.string.dialog_message_cta)
                .setNegativeButton(R.string.disagree, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Declining closes the host activity and leaves the flag unset, so isAgree
                        // keeps returning false and the dialog can be shown again later.
                        context.finish();
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                }).setPositiveButton(R.string.agree, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefFile = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefFile.edit();
                editor.putBoolean(ALLOW_NETWORK_AGREED, true);
                // commit() writes synchronously, so the flag is on disk before positiveListener
                // runs and any isAgree call made from it sees true.
                editor.commit();
                alertDialog.dismiss();
                alertDialog = null;
                // The listener receives null as its View, so it must not rely on that argument.
                positiveListener.onClick(null);
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clears the reference however the dialog closes, so dismissDialog never acts on a
                // stale dialog.
                alertDialog = null;
            }
        }).show();
    }

    public static void dismissDialog() {
        // Only a dialog that is still showing is dismissed and cleared here.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
