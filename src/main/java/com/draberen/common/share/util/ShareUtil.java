/*
 * Holds standalone share helpers. One tests a target list against ResolveInfoUtil.names, one
 * reduces a bitmap by decoding its saved file again with a sample size, and one starts an activity
 * for a given UserHandle through reflection.
 */
package com.draberen.common.share.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.UserHandle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ShareUtil {

    /**
     * Returns true on the first entry whose package and class match any entry of
     * ResolveInfoUtil.names; an empty list gives false.
     */
    public static boolean specialResolveInfoExists(List<ResolveInfo> list) {
        for (ResolveInfo ri : list) {
            ActivityInfo activityInfo = ri.activityInfo;
            for (ComponentName name : ResolveInfoUtil.names) {
                if (activityInfo.packageName.equals(name.getPackageName()) &&
                        activityInfo.name.equals(name.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * you should save the bitmap first
     */
    @SuppressWarnings("deprecation")
    public static Bitmap getBitmapUnder32kb(Bitmap bitmap, Uri savedUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        int w, bytes;
        // Picks the byte-size API each SDK level offers; below 12, size is row bytes times height.
        if (Build.VERSION.SDK_INT >= 19) {
            w = bitmap.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= 12) {
            w = bitmap.getByteCount();
        } else {
            w = bitmap.getRowBytes() * bitmap.getHeight();
        }
        bytes = w / 8;

        // Example: 1,048,576 bytes gives w / 8 = 131,072, then 131,072 / 32768 = 4, so the file is
        // decoded with inSampleSize 4. A result of 0 or 1 returns the passed bitmap unchanged,
        // without reading the file.
        int sampleSize = (int) (bytes / 32768f);
        if (sampleSize > 1) {
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(savedUri.getPath(), options);
        }
        return bitmap;
    }

    /**
     * Looks up startActivityAsUser on Context and invokes it on the given instance, so the call
     * runs that instance's own implementation. Any lookup or invocation failure is only printed,
     * and the caller gets no signal.
     */
    public static void startActivityAsUser(Context mContext,
                                           Intent intent, UserHandle userHandle) {
        try {
            Method method = Context.class.getDeclaredMethod("startActivityAsUser",
                    Intent.class, UserHandle.class);
            method.setAccessible(true);
            method.invoke(mContext, intent, userHandle);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
