package com.draberen.feedbackhelper.upload;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context a report is sent from: the application's, so an upload outlives the screen that
 * started it.
 */
public class ReliableUploader extends ContextWrapper {

    public ReliableUploader(Context context) {
        super(context.getApplicationContext());
    }
}
