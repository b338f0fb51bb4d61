/*
 * Keeps the SDK alive through the HelloDaemon AbsWorkService base class: when the library calls
 * startWork, the service restarts XLinkSDK unless a stop has been requested. The static shouldStop
 * flag is shared by the static entry points and the library callbacks, so once stopService sets
 * it, shouldStopService, onEnd and startWork all take the stop path. startService has to run
 * first, because it clears the flag and registers this class with DaemonEnv before starting the
 * service.
 */
package cn.aldevia.sdk.v5.module.main;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.aldevia.sdk.common.XLog;

import com.xdandroid.hellodaemon.AbsWorkService;
import com.xdandroid.hellodaemon.DaemonEnv;

/**
 * 用来进行Service进程保活的Service。
 *
 * 有以下功能:
 * <ul>
 *     <li>检查SDK是否已经开启。</li>
 *     <li>如果SDK没有发起关闭，则尝试重启SDK。</li>
 * </ul>
 *
 */
 public class KeepAliveService extends AbsWorkService{

    /**
     * Static, so a new process starts with false, and startWork there tries a restart until
     * stopService runs again.
     */
    private static boolean shouldStop = false;   //是否 需要停止服务

    /**
     * 是否 任务完成, 不再需要服务运行?
     */
    public static boolean isShouldStopService() {
        XLog.d("KeepAliveService", "isShouldStopService():" + shouldStop);
        return shouldStop;
    }

    /**
     * 启动Service
     */
    public static void startService(Context context) {
        XLog.d("KeepAliveService", "startService() called");
        shouldStop = false;
        // Registers this class with DaemonEnv before the start request; 360*1000 is 360000, the
        // library's wake-up interval in milliseconds.
        DaemonEnv.initialize(context, KeepAliveService.class, 360*1000);
        // A failure to start is logged; the flag and daemon settings above stay in effect.
        try {
            context.startService(new Intent(context, KeepAliveService.class));
        }
        catch(Exception e) {
            XLog.e("KeepAliveService", "start service error");
            e.printStackTrace();
        }
    }

    /**
     * 停止服务
     */
    public static void stopService(Context context) {
        XLog.d("KeepAliveService", "stopService() called");
        //我们现在不再需要服务运行了, 将标志位置为 true
        shouldStop = true;
        //取消保活定时任务
        XLog.d("KeepAliveService", "cancel keep alive service");
        // Called from this static method, so it is a static member inherited from AbsWorkService;
        // it cancels the scheduled wake-ups before the service itself is stopped.
        cancelJobAlarmSub();

        context.stopService(new Intent(context, KeepAliveService.class));
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        XLog.d("KeepAliveService", "isWorkRunning():" + XLinkSDK.isStarted());
        return XLinkSDK.isStarted();
    }

    @Override
    public IBinder onBind(Intent intent, Void v) {
        return null;
    }

    @Override
    protected void onEnd(Intent rootIntent) {
        XLog.d("KeepAliveService", "onEnd() called");
        // On a requested stop, stops the SDK and re-initializes DaemonEnv with a null service
        // class, which replaces the registration made in startService; otherwise the base class
        // handles the end.
        if (isShouldStopService()) {
            stopWork(null, 0, 0);
            DaemonEnv.initialize(getApplicationContext(), null, 360*1000);
        }
        else {
            super.onEnd(rootIntent);
        }
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
        XLog.d("KeepAliveService", "onServiceKilled() called with: intent = [" + rootIntent + "]");
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return isShouldStopService();
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        XLog.d("KeepAliveService", "startWork");
        //如果XLinkSDK没有发起关闭，则尝试发起重启
        if(!shouldStop) {
            try {
                XLinkSDK.tryRestart();
            }
            catch(Exception e) {
                XLog.e("KeepAliveService", "try restart service error");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        XLog.d("KeepAliveService", "stopWork");
        try {
            XLinkSDK.tryStop();
        }
        catch(Exception e) {
            XLog.e("KeepAliveService", "try stop service error");
            e.printStackTrace();
        }
    }

}
