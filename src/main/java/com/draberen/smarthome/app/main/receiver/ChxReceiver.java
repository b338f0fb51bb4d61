/*
 * Listens for a broadcast whose action matches the installer package name string, reads a file
 * path from the "FileName" extra and opens that file in a viewer activity. The file's MIME type
 * comes from its extension. On API 24 and up the file is shared through a FileProvider content URI
 * with read permission granted; on older versions a plain file URI is used. If no activity can
 * handle the file, a toast is shown and the error is logged.
 */
package com.draberen.smarthome.app.main.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.libcommonutil.utils.ChxLogUtils;

import java.io.File;

public class ChxReceiver extends BroadcastReceiver {

    private static final String TAG;
    private static final String APK_PATH = "FileName";

    static {
        TAG = ChxReceiver.class.getSimpleName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleReceiver(context, intent);
    }

    /**
     * Any intent with a different action is logged and then ignored.
     */
    private void handleReceiver(Context context, Intent intent) {
        if (intent == null) {
            Log.e(TAG, "Receive intent is null");
            return;
        }

        Log.i(TAG, "Receive action: " + intent.getAction());

        if ("android.intent.extra.INSTALLER_PACKAGE_NAME".equals(intent.getAction())) {
            String filePath = intent.getStringExtra(APK_PATH);
            Log.i(TAG, "Will install apk, path: " + filePath);
            File file = new File(filePath);
            if (!file.exists()) {
                ChxLogUtils.e(TAG, "File is not exist, return it.");
                return;
            }

            String fileName = file.getName();
            // The extension is the text after the last dot, so "app.apk" gives "apk". A name with
            // no dot gives -1 + 1 = 0, so the whole name is used.
            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            // MimeTypeMap returns null for an unknown extension, and that null becomes the intent
            // type.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension);

            try {
                Intent intentTmp = new Intent();
                intentTmp.setAction(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= 24) {
                    intentTmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Without this grant, the activity that receives the intent could not read the
                    // content URI.
                    intentTmp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority must match a FileProvider declared for the app, and the file
                    // must lie under one of its configured paths, or getUriForFile throws.
                    Uri contentUri = FileProvider.getUriForFile(context,
                            "com.draberen.smarthome.provider.file", file);
                    intentTmp.setDataAndType(contentUri, type);
                } else {
                    // started from a receiver context, so a new task is required
                    intentTmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentTmp.setDataAndType(Uri.fromFile(file), type);
                }
                context.startActivity(intentTmp);
            } catch (ActivityNotFoundException e) {
                ToastShowUtil.showSingleSmartisanToast(context, "无法安装安装包", Toast.LENGTH_LONG);
                ChxLogUtils.e(TAG, "No activity found to open apk: " + file.toString(), e);
            }

        }
    }
}
