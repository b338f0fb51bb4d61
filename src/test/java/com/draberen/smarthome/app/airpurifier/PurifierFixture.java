package com.draberen.smarthome.app.airpurifier;

import android.app.Activity;

import com.draberen.smarthome.AppStart;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.CloudHost;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** Shared setup of the purifier tests: a user whose one purifier holds running data points, on the shared cloud stand-in. */
public final class PurifierFixture {
    public static final String CITY = "101010100";

    public static CloudHost cloud() {
        return AppTestRunner.CLOUD;
    }

    public static byte[] v(int value) {
        return NumUtil.intToByteArray(value);
    }

    /** Data points of a running purifier (auto mode, both filters at half life, firmware 6); changes override them. */
    public static Map<Integer, Object> dps(Object... changes) {
        Map<Integer, Object> dps = new HashMap<>();
        for (int i = 0; i <= 47; i++) {
            dps.put(i, v(0));
        }
        int[][] base = {{3, 80}, {8, 95}, {13, 29815}, {14, 4500}, {24, 0x1234}, {25, 0x5678}, {26, 1840000}, {27, 1840000},
                {28, 1}, {29, 6}, {31, 1}, {32, 0}, {37, 3}, {38, 920000}, {39, 920000}};
        for (int[] b : base) {
            dps.put(b[0], v(b[1]));
        }
        for (int i = 0; i < changes.length; i += 2) {
            dps.put((Integer) changes[i], changes[i + 1] instanceof Integer ? v((Integer) changes[i + 1]) : changes[i + 1]);
        }
        return dps;
    }

    /** Seeds a new user (AppStart's password) with one purifier that has not reported yet; returns the phone. */
    public static String seed() {
        return seed(new HashMap<>());
    }

    /** Seeds a new user (AppStart's password) with one purifier holding these data points; returns the phone. */
    public static synchronized String seed(Map<Integer, Object> dps) {
        CloudHost cloud = cloud();
        String phone;
        int n = 7000;
        do {
            phone = "1397" + String.format("%07d", ++n);
        } while (cloud.user(phone) != null || cloud.device(mac(phone)) != null);
        cloud.addUser(phone, "secret12", "Tester");
        cloud.addDevice(phone, Config.AIR_PURIFIER_A3XX, mac(phone), "Purifier " + n, dps);
        cloud.setDeviceProperty(mac(phone), "device_cityid", CITY);
        cloud.setWeather(CITY, 60, 30, 20, 40);
        return phone;
    }

    public static String mac(String phone) {
        return "ACCF23" + phone.substring(5);
    }

    /**
     * The purifier reports these data points all at once (the stand-in only passes on changes, so a
     * device seeded with them would never report them) and the app holds them all.
     */
    public static void report(String mac, Map<Integer, Object> dps) throws Exception {
        CloudHost cloud = cloud();
        synchronized (cloud) {
            dps.forEach((i, value) -> cloud.setDataPoint(mac, i, value));
        }
        waitFor(() -> {
            ChxDevice d = ChxDeviceManager.getInstance().getDevice(mac);
            return d != null && d.getConnectionState() == ChxDevice.State.CONNECTED && new AirPurifierDevice(d).hasAllDP();
        });
    }

    /** Starts the app for a user whose only device is this purifier; once its screen shows, the purifier reports the running data points plus changes. */
    public static PurifierMainActivity launch(Object... changes) throws Exception {
        String phone = seed();
        Activity shown = AppStart.launch("one", phone);
        if (!(shown instanceof PurifierMainActivity)) {
            throw new AssertionError("the app settled on " + shown);
        }
        report(mac(phone), dps(changes));
        return (PurifierMainActivity) shown;
    }

    /** Runs the main looper, letting the app's clock go on as the wall clock does, until the condition holds (up to 20 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    public static void waitForDp(String mac, int index, int value) throws Exception {
        waitFor(() -> Arrays.equals(v(value), (byte[]) cloud().dataPoint(mac, index)));
    }
}
