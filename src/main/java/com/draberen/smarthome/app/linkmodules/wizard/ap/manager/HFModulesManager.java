/*
 * Lazily created single instance that keeps the application context derived from the context
 * passed on the first getInstances call.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap.manager;

import android.content.Context;

public class HFModulesManager {
    public static final String TAG = "HFModulesManager";

    private static HFModulesManager mHFModulesManager;
    private Context mContext = null;
    private HFModulesManager(Context context){
        mContext = context;

    }
    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * racing first callers from both constructing it.
     */
    public static HFModulesManager getInstances(Context context){
        if (mHFModulesManager == null){
            synchronized (HFModulesManager.class) {
                if (mHFModulesManager == null)
                    mHFModulesManager = new HFModulesManager(context.getApplicationContext());
            }
        }
        return mHFModulesManager;
    }
}
