// Small replacement of the hellodaemon library (com.xdandroid.hellodaemon), written from its callers: a service
// that runs its work when started, wakes itself up every DaemonEnv interval by an alarm, and restarts
// itself when ended unless it should stop.
package com.xdandroid.hellodaemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * onStart runs on every start and bind, but does nothing until DaemonEnv.initialize has run. It
 * stops when shouldStopService returns TRUE; otherwise it sets one repeating alarm, held in the
 * static PendingIntent, and starts the work unless it is already running. On task removal or
 * destroy, onEnd restarts the service unless it should stop.
 */
public abstract class AbsWorkService extends Service {
    private static PendingIntent sPendingIntent;

    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    public abstract void onServiceKilled(Intent rootIntent);

    /** Cancels the wake-up alarm. */
    public static void cancelJobAlarmSub() {
        if (DaemonEnv.sInitialized && sPendingIntent != null) {
            ((AlarmManager) DaemonEnv.sApp.getSystemService(Context.ALARM_SERVICE)).cancel(sPendingIntent);
            sPendingIntent = null;
        }
    }

    protected int onStart(Intent intent, int flags, int startId) {
        if (!DaemonEnv.sInitialized) {
            return START_STICKY;
        }
        if (Boolean.TRUE.equals(shouldStopService(intent, flags, startId))) {
            stopWork(intent, flags, startId);
            cancelJobAlarmSub();
            stopSelf();
            return START_NOT_STICKY;
        }
        if (DaemonEnv.sServiceClass != null && sPendingIntent == null) {
            sPendingIntent = PendingIntent.getService(DaemonEnv.sApp, 1, new Intent(DaemonEnv.sApp, DaemonEnv.sServiceClass),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + DaemonEnv.sWakeUpInterval, DaemonEnv.sWakeUpInterval, sPendingIntent);
        }
        if (!Boolean.TRUE.equals(isWorkRunning(intent, flags, startId))) {
            startWork(intent, flags, startId);
        }
        return START_STICKY;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return onStart(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        onStart(intent, 0, 0);
        return onBind(intent, null);
    }

    /** Called when the task is removed or the service destroyed: starts it again unless it should stop. */
    protected void onEnd(Intent rootIntent) {
        onServiceKilled(rootIntent);
        if (DaemonEnv.sInitialized && DaemonEnv.sServiceClass != null
                && !Boolean.TRUE.equals(shouldStopService(null, 0, 0))) {
            try {
                DaemonEnv.sApp.startService(new Intent(DaemonEnv.sApp, DaemonEnv.sServiceClass));
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onEnd(rootIntent);
    }

    @Override
    public void onDestroy() {
        onEnd(null);
    }
}
