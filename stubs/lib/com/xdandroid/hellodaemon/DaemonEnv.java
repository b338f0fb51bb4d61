// Small replacement of the hellodaemon library (com.xdandroid.hellodaemon), written from its callers: the
// settings of the kept-alive work service (its class and how often it is woken up).
package com.xdandroid.hellodaemon;

import android.content.Context;

public final class DaemonEnv {
    static Context sApp;
    static Class<? extends AbsWorkService> sServiceClass;
    static int sWakeUpInterval;
    static boolean sInitialized;

    private DaemonEnv() {
    }

    /** A null class leaves the daemon with no service to keep alive. */
    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass, Integer wakeUpInterval) {
        sApp = app.getApplicationContext();
        sServiceClass = serviceClass;
        if (wakeUpInterval != null) {
            sWakeUpInterval = wakeUpInterval;
        }
        sInitialized = true;
    }
}
