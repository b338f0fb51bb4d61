/*
 * Shows toasts whose default view is replaced by an inflated custom layout holding the message.
 * The single-toast variants cancel the toast they last showed, kept in a static field, before
 * showing a new one, so only one toast from those calls is visible at a time.
 */
package com.draberen.smarthome.lib.style.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.lib.style.R;

public class ToastShowUtil {
    /**
     * Last toast shown through the single-toast methods; toasts from the plain methods are not
     * tracked.
     */
    private static Toast mToast;

    public static void showSmartisanToast(Context context, int resId, int duration) {
        showSmartisanToast(context, context.getString(resId), duration);
    }

    public static Toast showSmartisanToast(Context context, String message, int duration) {
        // makeText sets the duration; its default view is then replaced by the custom one.
        Toast toast = Toast.makeText(context, message, duration);

        View smartisanTost = buildSmartisanToastView(context);
        TextView textView = (TextView) smartisanTost.findViewById(R.id.smartisan_toast_message);
        textView.setText(message);
        toast.setView(smartisanTost);

        toast.show();
        return toast;
    }

    private static View buildSmartisanToastView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // No parent, so the inflated view is not attached anywhere before being handed to the
        // toast.
        return inflater.inflate(R.layout.smartisan_toast_layout, null);
    }

    public static void showSingleSmartisanToast(Context context, int resId, int duration) {
        showSingleSmartisanToast(context, context.getString(resId), duration);
    }

    public static void showSingleSmartisanToast(Context context, String message, int duration) {
        // Cancelling first keeps repeated calls from queueing toasts one after another.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        mToast = showSmartisanToast(context, message, duration);
    }
}
