package com.draberen.smarthome.libshare.appshare.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Status pictures for sharing: a view drawn into a bitmap, a footer stitched below it, and the
 * two files the share screen takes (one to share or save, one to show). The share sheet helpers
 * come from the common share library.
 */
public class ShareUtil extends com.draberen.common.share.util.ShareUtil {

    public static final String SHARE_DIR = "SmartHome";

    public static Bitmap getViewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The view with appendHeight more pixels below it, then the footer scaled to its width. */
    public static Bitmap getShareBitmap(View view, int appendHeight, Bitmap footer) {
        Bitmap content = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight() + appendHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(content);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        if (footer == null) {
            return content;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(footer, content.getWidth(),
                Math.max(1, footer.getHeight() * content.getWidth() / Math.max(1, footer.getWidth())), true);
        Bitmap result = addBitmap(content, scaled);
        content.recycle();
        return result;
    }

    /** first above second, as wide as the wider of the two. */
    public static Bitmap addBitmap(Bitmap first, Bitmap second) {
        Bitmap result = Bitmap.createBitmap(Math.max(first.getWidth(), second.getWidth()),
                first.getHeight() + second.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(second, 0, first.getHeight(), null);
        return result;
    }

    /** The file to share; it lies in the public pictures folder so that saving only has to keep it. */
    public static File createSharedFile(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SHARE_DIR);
        return writeJpeg(bitmap, new File(dir, "share_" + System.currentTimeMillis() + ".jpg"));
    }

    /** The file shown on the share screen, in the temporary folder. */
    public static File createShownFile(Bitmap bitmap) {
        return writeJpeg(bitmap, new File(System.getProperty("java.io.tmpdir"), "share_show_" + System.currentTimeMillis() + ".jpg"));
    }

    private static File writeJpeg(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return null;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            LogUtil.e("write share file failed", e);
            return null;
        }
    }
}
