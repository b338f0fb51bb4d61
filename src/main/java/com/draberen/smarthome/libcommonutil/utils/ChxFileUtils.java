/*
 * Builds paths under a "chx" folder, on external storage when it is mounted and in the app's
 * private files directory otherwise. No directory is created here.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ChxFileUtils {

    public static final String STORE_ROOT_DIR = "chx";

    public static String getStoreRootDir(Context context) {
        String rootDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // sdcard exists
            rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + STORE_ROOT_DIR;
        }
        else {
            // sdcard not exists
            rootDir = context.getFilesDir().getAbsolutePath() + File.separator + STORE_ROOT_DIR;
        }
        return rootDir;
    }

    public static String withAppendedPath(Context context, String relatePath) {
        // For relatePath "log/a.txt" this gives <root>/chx/log/a.txt. The root is chosen again on
        // every call, so it changes if the storage state changes.
        return getStoreRootDir(context) + java.io.File.separator + relatePath;
    }
}
