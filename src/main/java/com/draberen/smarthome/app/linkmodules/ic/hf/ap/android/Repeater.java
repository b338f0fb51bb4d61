/*
 * Each resume or resumeWithDelay first pauses, then starts a new single daemon thread that calls
 * repeateAction at a fixed rate. pause cancels the schedule and shuts that thread down. Scheduling
 * and pausing run under the instance lock, so at most one schedule is active.
 */
package com.draberen.smarthome.app.linkmodules.ic.hf.ap.android;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs repeateAction every period on a background thread until paused.
 */
public abstract class Repeater {
    private final int period;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> future;

    public Repeater(int period) {
        this.period = period;
    }

    public abstract void repeateAction();

    public void resume() {
        schedule(0);
    }

    public void resumeWithDelay() {
        schedule(period);
    }

    public synchronized void pause() {
        if (future != null) {
            // false lets a run already in progress finish instead of interrupting it.
            future.cancel(false);
            future = null;
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    private synchronized void schedule(int delay) {
        pause();
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "Repeater");
            // A daemon thread, so a repeater that was never paused does not keep the JVM alive.
            t.setDaemon(true);
            return t;
        });
        // Fixed rate in milliseconds: with delay 0 and period 1000, runs aim at 0, 1000 and 2000
        // ms; if repeateAction throws, the executor suppresses all later runs.
        future = executor.scheduleAtFixedRate(this::repeateAction, delay, period, TimeUnit.MILLISECONDS);
    }
}
