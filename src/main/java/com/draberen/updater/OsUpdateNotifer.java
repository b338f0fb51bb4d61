/*
 * Shows a non-cancelable dialog suggesting an OS upgrade when the device's system properties
 * report a version below a threshold, and opens an upgrade web page if the user accepts.
 * notifyIfUpdatable is the entry point: it runs the version check, builds an event-ID prefix from
 * the app ID, initializes the analytics Agent, then creates and shows the dialog. The dialog is
 * cached in mDialog, so repeated calls reuse it and show it again only when it is not already
 * visible, logging a show event each time.
 */
package com.draberen.updater;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.draberen.trackerlib.Agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public final class OsUpdateNotifer {
    private AlertDialog mDialog;
    private String mEvtIdPrefix;

    private static final int COMMON_EVT_ID_SHOW_DLG = 8000;

    private void initAgent(Context context) {
        // Agent.init takes an Application, so the application context is cast to one.
        Agent.getInstance().init((Application)context.getApplicationContext());
    }

    public void notifyIfUpdatable(Context context){
        if (isMitaRaNeedUpgrade()) {
            mEvtIdPrefix = "A" + UpdateUtils.getSmartisanAppId(context);
            initAgent(context);
            createDialog(context);
        }
    }

    private boolean isMitaRaNeedUpgrade() {
        // Only devices whose Build.MANUFACTURER equals this exact lowercase string are checked;
        // all others return false and never see the dialog.
        if (!Build.MANUFACTURER.equals("smartisan")) {
            return false;
        }

    	Properties prop = new Properties(); 
    	FileInputStream fis = null;
    	try {
    		// Reads build.prop from the system root directory; a read failure leaves prop empty,
    		// which the size check below turns into false.
    		fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(fis); 
    	} catch (IOException e) {
    		e.printStackTrace(); 
        }finally {
    		if(fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        }
    	
    	if (prop.size() <= 0) {
    		return false;
    	}

        String versionString = prop.getProperty("ro.smartisan.version", null);
        if (null == versionString) {
            return false;
        }

        // Keeps only the text before the first hyphen, e.g. "2.5.7-beta" becomes "2.5.7", which
        // splits into [2, 5, 7]; a non-numeric segment is logged and stays 0.
        versionString = versionString.split("-")[0];

        String[] versions = versionString.split("\\.");
        int[] version = new int[versions.length];
        for(int i=0;i<versions.length;i++) {
        	try{
                version[i] = Integer.parseInt(versions[i]);
        	}catch (NumberFormatException e){
        		e.printStackTrace();
        	}
        }

        // Versions 3.x and above, 2.6 and above, and 2.5.8 and above count as current. Older ones
        // such as 2.5.7 or 1.9 return true, and so does a two-part "2.5", since the third clause
        // needs three parts.
        if ((version[0] > 2)
                || (version[0] == 2 && version[1] > 5)
                || (version.length >= 3 && version[0] == 2 && version[1] == 5 && version[2] >= 8) ){
            return false;
        }

        return true;
    }

    private void createDialog(final Context context) {
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.os_update_dlg_title)
                    .setMessage(R.string.os_update_dlg_msg)
                    .setNegativeButton(R.string.os_update_dlg_cancel_btn, null)
                    .setPositiveButton(R.string.os_update_dlg_ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openUpdateUrl(context);
                        }
                    })
                    .create();
            // Back presses and outside touches are ignored, so only the buttons close the dialog.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
            // notifyIfUpdatable sets mEvtIdPrefix before calling createDialog, so the event ID is
            // "A" + app ID + "8000".
            if (mEvtIdPrefix != null) {
                Agent.getInstance().onEvent(mEvtIdPrefix + COMMON_EVT_ID_SHOW_DLG);
                Agent.getInstance().flush();
            }
        }
    }

    private void openUpdateUrl(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The intent is restricted to one browser package; if that package is missing,
            // ActivityNotFoundException is caught and nothing opens.
            intent.setPackage("com.android.browser");
            intent.setData(Uri.parse(getUpdateUrl(context)));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private String getUpdateUrl(Context context) {
        // Default page for any package not listed below; three known package names each get their
        // own URL with tracking query parameters.
        String url = "http://gx.vendor.example";
        String pkgName = context.getApplicationContext().getPackageName();
        if ("com.draberen.reader".equals(pkgName)) {
            url = "https://www.vendor.example/apps/gx.html?utm_source=reader&utm_medium=%E6%9B%B4%E7%BB%86%E6%8F%90%E7%A4%BA%E6%A1%86&utm_campaign=258OS%E5%8D%87%E7%BA%A7";
        } else if ("com.mitara.bbs".equals(pkgName)) {
            url = "https://www.vendor.example/apps/gx.html?utm_source=bbs&utm_medium=%E6%9B%B4%E7%BB%86%E6%8F%90%E7%A4%BA%E6%A1%86&utm_campaign=258OS%E5%8D%87%E7%BA%A7";
        } else if ("com.mitara.drivingmode".equals(pkgName)) {
            url = "https://www.vendor.example/apps/gx.html?utm_source=drivingmode&utm_medium=%E6%9B%B4%E7%BB%86%E6%8F%90%E7%A4%BA%E6%A1%86&utm_campaign=258OS%E5%8D%87%E7%BA%A7";
        }
        return url;
    }
}
