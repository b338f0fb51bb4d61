/*
 * Runs SmartHomeTracker.init against a tracker host that is started fresh for each test and
 * stopped after it, then reads what the host received. host.status sets the HTTP status the host
 * answers with, so 500 makes uploads fail and 200 lets them through. The tests check the events of
 * a first init, that refused events are resent on the next init, and that they are resent when a
 * connectivity broadcast arrives.
 */
package com.draberen.smarthome.libcommonutil.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.draberen.smarthome.hosts.TrackerHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.draberen.smarthome.hosts.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** The usage tracker as the app starts it once the launch screen releases MainApplication's waiting task. */
@RunWith(AppTestRunner.class)
public class SmartHomeTrackerTest {
    private TrackerHost host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        host = TrackerHost.start().pointAppAt();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Polls every 20 ms up to 500 times, about ten seconds, then asserts once more so a success
     * that lands at the last moment still passes.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }

    private int launches() {
        int n = 0;
        for (com.google.gson.JsonObject e : host.events) {
            // Adds up the count fields of events with this id instead of counting the events
            // themselves.
            n += "A430001".equals(e.get("event_id").getAsString()) ? e.get("count").getAsInt() : 0;
        }
        return n;
    }

    @Test
    public void firstLaunchSendsNewUserAndLaunch() throws Exception {
        SmartHomeTracker.getInstance().init(app);
        waitFor(() -> host.events.size() == 2);
        assertEquals(Arrays.asList("A430000", "A430001"), host.eventIds());
        assertTrue(host.events.get(1).getAsJsonObject("value").has("os"));
    }

    /** Refused uploads stay cached and are sent at the next launch: launches counted, the pairing help event with its time. */
    @Test
    public void refusedEventsAreSentAtTheNextLaunch() throws Exception {
        host.status = 500;
        SmartHomeTracker.getInstance().init(app);
        // At least one upload was tried and refused; the pause leaves time for that failure to be
        // handled before the next step.
        waitFor(() -> host.posts.get() >= 1);
        Thread.sleep(500);
        // Recorded while uploads are still refused.
        SmartHomeTracker.getInstance().event(SmartHomeTracker.Constants.ERROR_REASON);
        host.status = 200;
        SmartHomeTracker.getInstance().init(app);
        // Both inits are counted once the cached events and the new ones have gone through and the
        // summed count reaches 2.
        waitFor(() -> launches() == 2);
        // The cached events come first, in the order they were recorded.
        assertEquals(Arrays.asList("A430000", "A430001", "A430004"), host.eventIds().subList(0, 3));
        assertTrue(host.events.get(2).has("time"));
    }

    /** Refused uploads are sent again as soon as the network comes back. */
    @Test
    public void refusedEventsAreSentWhenTheNetworkComesBack() throws Exception {
        host.status = 500;
        SmartHomeTracker.getInstance().init(app);
        waitFor(() -> host.posts.get() >= 1);
        Thread.sleep(500);
        host.status = 200;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric runs the main looper only when told, so idling it delivers the queued
        // broadcast to the app's receiver.
        ShadowLooper.idleMainLooper();
        waitFor(() -> host.events.size() == 2);
        assertEquals(Arrays.asList("A430000", "A430001"), host.eventIds());
    }
}
