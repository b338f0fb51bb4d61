/*
 * Wraps an AlertDialog.Builder so every dialog it makes uses FeedBackAlertDialogTheme; each setter
 * forwards to that builder and returns this for chaining, and create() builds the dialog from
 * whatever was set.
 */
package com.draberen.feedbackhelper.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.draberen.feedbackhelper.R;

/**
 * The feedback screens' message dialog, in FeedBackAlertDialogTheme.
 */
public class CustomDialog {

    public static class Builder {
        private final AlertDialog.Builder mBuilder;

        public Builder(Context context) {
            // The theme is fixed here; callers have no way to pass another.
            mBuilder = new AlertDialog.Builder(context, R.style.FeedBackAlertDialogTheme);
        }

        public Builder setMessage(int message) {
            mBuilder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialog create() {
            return mBuilder.create();
        }
    }
}
