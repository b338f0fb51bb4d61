package com.draberen.smarthome.share;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.io.File;

/**
 * Hands one saved file to the media scanner, which adds it to the media store.
 */
public class SingleFileScanner implements MediaScannerConnection.OnScanCompletedListener {

    private final Context mContext;

    public SingleFileScanner(Context context) {
        mContext = context;
    }

    public void scan(File file) {
        MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, new String[]{"image/*"}, this);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        LogUtil.d("scanned " + path + " -> " + uri);
    }
}
