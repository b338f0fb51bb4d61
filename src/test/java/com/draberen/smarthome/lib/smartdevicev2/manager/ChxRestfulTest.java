/*
 * Exercises the device layer without the app's UI. The class config swaps in a plain Application,
 * so setUp inits RunStateMonitor and ChxRestful, starts ChxRestful and registers the test on
 * EventBus, and tearDown undoes both. The shared test cloud is seeded once with one user who owns
 * a purifier and a humidifier. Tests sign in through AppStart, then either sync the list and write
 * the purifier's child lock, checking the cloud's copy and the update event that comes back, or
 * make the cloud refuse requests and check that the failure reaches the callback. Listener turns
 * callbacks into values the waits can poll.
 */
package com.draberen.smarthome.lib.smartdevicev2.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draberen.smarthome.AppStart;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.CloudHost;
import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.device.AbstractDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.control.RunStateMonitor;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.draberen.smarthome.libcommonutil.utils.NumUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The device layer as the app calls it: sign in, device list, data points, against the cloud stand-in. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ChxRestfulTest {

    private static final String PHONE = "13800000001";
    private static final String PURIFIER = "ACCF23000001";
    /**
     * Null until the first setUp seeds it, so the user and devices are added to the shared cloud
     * only once.
     */
    private static CloudHost cloud;
    /**
     * Holds only the newest event; EventBus delivers on the posting thread by default, hence the
     * atomic holder.
     */
    private final AtomicReference<DataPointUpdateEvent> lastEvent = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        if (cloud == null) {
            seedCloud();
        }
        RunStateMonitor.getInstance().init(RuntimeEnvironment.getApplication());
        ChxRestful.getInstance().init(RuntimeEnvironment.getApplication());
        ChxRestful.getInstance().start();
        // Registered per test instance and unregistered in tearDown, so a finished test's
        // subscriber stops receiving events.
        EventBus.getDefault().register(this);
    }

    private static void seedCloud() {
        cloud = AppTestRunner.CLOUD;
        cloud.addUser(PHONE, "secret12", "Tester");
        Map<Integer, Object> points = new HashMap<>();
        // Data points 0 to 39, each one zero byte; the purifier test waits for at least 34 of them
        // and reads number 33.
        for (int i = 0; i < 40; i++) {
            points.put(i, new byte[]{0});
        }
        cloud.addDevice(PHONE, com.draberen.smarthome.lib.smartdevicev2.util.Config.AIR_PURIFIER_A3XX, PURIFIER, "Purifier", points);
        cloud.setDeviceProperty(PURIFIER, "device_cityid", "101010100");
        // The second device gets its own copy of the map (the byte arrays inside are still shared)
        // and makes the synced list two long.
        cloud.addDevice(PHONE, com.draberen.smarthome.lib.smartdevicev2.util.Config.HUMIDIFIER_H3XX, "ACCF23000002", "Humidifier", new HashMap<>(points));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Pairs with start in setUp, so each test starts the layer anew.
        ChxRestful.getInstance().exitApp();
    }

    @Subscribe
    public void onDataPointUpdate(DataPointUpdateEvent event) {
        lastEvent.set(event);
    }

    private ChxAccount signIn() throws Exception {
        AppStart.signIn(PHONE, "secret12");
        return ChxAccountManager.getInstance().getAccount();
    }

    @Test
    public void signInSyncAndSetDataPoint() throws Exception {
        ChxAccount account = signIn();
        assertNotNull(account.getXLink_access_token());
        assertTrue(ChxAccountManager.getInstance().hasSingIn());

        AtomicReference<Object> devices = new AtomicReference<>();
        ChxRestful.getInstance().startSyncDeviceList(new Listener(devices, null));
        // The list arrives through a callback, so the test polls until onComplete has stored it.
        AppStart.waitFor(() -> devices.get() != null);
        // Both seeded devices came back, and the manager holds both.
        assertEquals(2, ((List<?>) devices.get()).size());
        assertEquals(2, ChxDeviceManager.getInstance().getSize());

        ChxDevice device = ChxDeviceManager.getInstance().getDevice(PURIFIER);
        // The cast expects buildDevice to return the purifier type for this synced ChxDevice.
        AirPurifierDevice purifier = (AirPurifierDevice) AbstractDevice.buildDevice(device);
        // Waits for the data points to load, at least 34 of them so that number 33, written next,
        // exists.
        AppStart.waitFor(() -> device.getDataPoints().size() >= 34);
        assertTrue(purifier.setChildLock(true));

        // The write has reached the cloud once data point 33 holds 1 as bytes.
        AppStart.waitFor(() -> Arrays.equals(NumUtil.intToByteArray(1), (byte[]) cloud.dataPoint(PURIFIER, 33)));
        // Cleared only after the cloud has the value, so the next wait needs a purifier event that
        // arrives after this point.
        lastEvent.set(null);
        AppStart.waitFor(() -> lastEvent.get() != null && PURIFIER.equals(lastEvent.get().getMacAddress()));
        assertTrue(purifier.isChildLockEnable());
    }

    @Test
    public void refusedSyncReachesTheCallbackAsAnError() throws Exception {
        signIn();
        // Answers requests under this path prefix with HTTP 503 and error code 5031001, which the
        // error message must carry.
        cloud.refuse("/v2/user/", 503, 5031001);
        AtomicReference<Object> error = new AtomicReference<>();
        try {
            ChxRestful.getInstance().startSyncDeviceList(new Listener(null, error));
            AppStart.waitFor(() -> error.get() != null);
        } finally {
            // Restored in finally because the cloud is shared with later tests.
            cloud.allow("/v2/user/");
        }
        assertTrue(String.valueOf(error.get()).contains("5031001"));
    }

    @Test
    public void addingADeviceAgainAfterARefusalReachesTheCallback() throws Exception {
        signIn();
        AtomicReference<Object> devices = new AtomicReference<>();
        ChxRestful.getInstance().startSyncDeviceList(new Listener(devices, null));
        AppStart.waitFor(() -> devices.get() != null);
        ChxDevice device = ChxDeviceManager.getInstance().getDevice(PURIFIER);
        AtomicReference<Object> error = new AtomicReference<>();
        // The sync ran before the refusal, so only addDevice meets it.
        cloud.refuse("/v2/user/", 503, 5031001);
        try {
            ChxRestful.getInstance().addDevice(device, new Listener(null, error));
            AppStart.waitFor(() -> error.get() != null);
        } finally {
            cloud.allow("/v2/user/");
        }
        AtomicReference<Object> added = new AtomicReference<>();
        // The same device added again after allow must now complete, with a result carrying its
        // address.
        ChxRestful.getInstance().addDevice(device, new Listener(added, null));
        AppStart.waitFor(() -> added.get() != null);
        assertEquals(PURIFIER, ((ChxDevice) added.get()).getMacAddress());
    }

    @SuppressWarnings("rawtypes")
    private static class Listener implements CallbackListener {
        private final AtomicReference<Object> done;
        private final AtomicReference<Object> error;

        Listener(AtomicReference<Object> done, AtomicReference<Object> error) {
            this.done = done;
            this.error = error;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(Object result) {
            // A null result is stored as an empty string, so a wait for a non-null value still
            // ends.
            if (done != null) done.set(result == null ? "" : result);
        }

        @Override
        public void onError(String message) {
            if (error == null) throw new AssertionError(message);
            error.set(String.valueOf(message));
        }
    }
}
