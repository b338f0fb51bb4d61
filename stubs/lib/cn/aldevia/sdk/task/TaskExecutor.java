// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.task;

import android.os.Handler;
import android.os.Looper;

import cn.aldevia.sdk.common.XLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on one worker thread (execute, timers, retries) and hands listener callbacks to the
 * main looper.
 */
public class TaskExecutor {
    private static final TaskExecutor sDefault = new TaskExecutor();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "xlink-task");
        t.setDaemon(true);
        return t;
    });
    private final List<Task<?>> tasks = new CopyOnWriteArrayList<>();

    public static TaskExecutor getDefault() {
        return sDefault;
    }

    public static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public TaskExecutor getTaskQueue() {
        return this;
    }

    public void submit(Task<?> task) {
        tasks.add(task);
        post(() -> task.start(this));
    }

    public void cancelAll() {
        for (Task<?> t : tasks) t.cancel();
    }

    void remove(Task<?> task) {
        tasks.remove(task);
    }

    void notifyDependence(String tag, Task.Result<?> result) {
        post(() -> {
            for (Task<?> t : tasks) t.onDependence(tag, result);
        });
    }

    void post(Runnable r) {
        schedule(r, 0);
    }

    ScheduledFuture<?> schedule(Runnable r, long delayMs) {
        return worker.schedule(() -> {
            try {
                r.run();
            } catch (Throwable e) {
                XLog.e("TaskExecutor", "task step failed: " + e);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
