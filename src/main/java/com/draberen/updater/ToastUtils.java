/*
 * Shows toasts and a single shared alert dialog from any thread by routing UI work to the main
 * looper through one static Handler. Two cached Toast objects, one per duration, are reused, so a
 * new message replaces the text of that toast instead of creating a new one. showDialog keeps one
 * static dialog: while it is showing, later calls return it unchanged, and otherwise it is rebuilt
 * from the given resource IDs and listeners. Callers on threads without a Looper block until the
 * main thread has built the dialog.
 */
package com.draberen.updater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ToastUtils {
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    private static Toast sShortToast;
    private static Toast sLongToast;
    private static AlertDialog.Builder sDialogBuilder;
    private static AlertDialog sDialog;

    /**
     * Bound to the main looper when the class loads, so every posted task runs on the UI thread no
     * matter which thread posts it.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    private ToastUtils() {

    }

    public static void showToast(Context context, String message) {
        showToast(context, message, LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        String msg = context.getString(resId);
        showToast(context, msg);
    }

    public static void showToast(Context context, int stringId,
                                 int duration) {
        String msg = context.getString(stringId);
        showToast(context, msg, duration);
    }

    public static void showToast(final Context context, final String msg,
                                 final int duration) {
        // Off the main thread, the toast is fetched, filled and shown inside a posted Runnable, so
        // all toast work happens on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = createToast(context, duration);
                    toast.setText(msg);
                    toast.show();
                }
            });
        } else {
            Toast toast = createToast(context, duration);
            toast.setText(msg);
            toast.show();
        }
    }

    /**
     * Any duration other than LENGTH_SHORT, for example 5, gets the long toast. Each toast is
     * built from the first context passed in and kept for all later calls.
     */
    private static Toast createToast(Context context, int duration) {
        Toast retToast;

        if (duration == LENGTH_SHORT) {
            if (sShortToast == null) {
                sShortToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            }

            retToast = sShortToast;
        } else {
            if (sLongToast == null) {
                sLongToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
            }

            retToast = sLongToast;
        }

        return retToast;
    }

    public static AlertDialog showDialog(final Context context,
                                         final int titleid, final int msgId,
                                         final int positiveButtonId, final int negativeButtonId,
                                         final DialogInterface.OnClickListener positiveButtonClickListener,
                                         final DialogInterface.OnClickListener negativeButtonClickListener,
                                         final DialogInterface.OnDismissListener dismissListener) {
        // A visible dialog ends the call early: new titles and listeners are ignored until it is
        // dismissed.
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                return sDialog;
            }
        }

        // A thread with no Looper cannot create a dialog, so the whole call is re-run on the main
        // thread through a FutureTask while this thread waits on get(). On interrupt the flag is
        // restored and the cached dialog, possibly null, is returned; an exception thrown while
        // building is rethrown wrapped in a RuntimeException.
        if (Looper.myLooper() == null) {
            FutureTask<AlertDialog> task = new FutureTask<AlertDialog>(new Callable<AlertDialog>() {
                @Override
                public AlertDialog call() {
                    return showDialog(context, titleid, msgId, positiveButtonId, negativeButtonId,
                            positiveButtonClickListener, negativeButtonClickListener, dismissListener);
                }
            });
            sHandler.post(task);
            try {
                return task.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return sDialog;
            } catch (ExecutionException e) {
                throw new RuntimeException(e.getCause());
            }
        }

        sDialogBuilder = new AlertDialog.Builder(context);
        sDialogBuilder.setTitle(titleid);
        sDialogBuilder.setMessage(msgId);
        sDialogBuilder.setPositiveButton(positiveButtonId, positiveButtonClickListener);

        // With no listener given, the negative button still closes the dialog.
        if (negativeButtonClickListener != null) {
            sDialogBuilder.setNegativeButton(negativeButtonId, negativeButtonClickListener);
        } else {
            sDialogBuilder.setNegativeButton(negativeButtonId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }
        // Back cannot close the dialog; only its buttons or code can dismiss it.
        sDialogBuilder.setCancelable(false);
        sDialog = sDialogBuilder.create();

        if (dismissListener != null) {
            sDialog.setOnDismissListener(dismissListener);
        }

        // The dialog is created on the calling thread, or on the main thread for a caller without
        // a Looper, and only show() is posted. When posted, the returned dialog may not be visible
        // yet.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    sDialog.show();
                }
            });
        } else {
            sDialog.show();
        }

        return sDialog;
    }
}
