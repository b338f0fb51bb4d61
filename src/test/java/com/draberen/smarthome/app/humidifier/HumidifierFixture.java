package com.draberen.smarthome.app.humidifier;

import static com.draberen.smarthome.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.draberen.smarthome.AppStart;
import com.draberen.smarthome.app.humidifier.main.HumidifierMainActivity;
import com.draberen.smarthome.app.main.MainActivity;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.CloudHost;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The humidifier tests' setup: a user of the shared cloud with a purifier and a running H3xx humidifier; the app started for them. */
public final class HumidifierFixture {
    static final String CITY = "101010100";
    private static int sNext = 240000;

    public static CloudHost cloud() {
        return AppTestRunner.CLOUD;
    }

    public static byte[] v(int value) {
        return NumUtil.intToByteArray(value);
    }

    /** A running humidifier: medium speed, 45.5 %RH, 25.0 ℃, half its water, firmware 1, no sensor paired; changes override. */
    static Map<Integer, Object> dps(Object... changes) {
        Map<Integer, Object> dps = new HashMap<>();
        for (int i = 0; i <= 39; i++) {
            dps.put(i, v(0));
        }
        int[][] base = {{3, 50}, {11, 250}, {12, 455}, {29, 1}, {31, 1}, {32, 2}, {36, 1}};
        for (int[] b : base) {
            dps.put(b[0], v(b[1]));
        }
        for (int i = 0; i < changes.length; i += 2) {
            dps.put((Integer) changes[i], v((Integer) changes[i + 1]));
        }
        return dps;
    }

    /** Seeds a new user (AppStart's password) with a purifier and a humidifier holding these data points; returns the phone. */
    static synchronized String seed(Object... changes) {
        CloudHost cloud = cloud();
        String phone;
        do {
            phone = "13924" + ++sNext;
        } while (cloud.user(phone) != null || cloud.device(mac(phone)) != null);
        String last6 = phone.substring(5);
        cloud.addUser(phone, "secret12", "Tester");
        cloud.addDevice(phone, Config.AIR_PURIFIER_A3XX, "ACCF23" + last6, "Purifier", new HashMap<>());
        cloud.setDeviceProperty("ACCF23" + last6, "device_cityid", CITY);
        cloud.setDeviceProperty("ACCF23" + last6, "geo_coordinate", "116.40,39.90");
        cloud.addDevice(phone, Config.HUMIDIFIER_H3XX, mac(phone), "Humidifier", dps(changes));
        cloud.setDeviceProperty(mac(phone), "local_info", "{\"city_id\":\"" + CITY + "\"}");
        cloud.setWeather(CITY, 60, 30, 20, 40);
        return phone;
    }

    static String mac(String phone) {
        return "ACCF24" + phone.substring(5);
    }

    /** Starts the app for a new user, then taps the humidifier row of the products list, as the user does. */
    public static HumidifierMainActivity openMain(Object... changes) throws Exception {
        String phone = seed(changes), mac = mac(phone);
        Activity shown = AppStart.launch("two", phone);
        assertEquals(MainActivity.class, shown.getClass());
        waitFor(() -> ChxDeviceManager.getInstance().getDevice(mac) != null
                && new HumidifierDevice(ChxDeviceManager.getInstance().getDevice(mac)).hasAllDP());
        ListView list = (ListView) shown.findViewById(com.draberen.smarthome.app.main.R.id.device_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(com.draberen.smarthome.app.main.R.id.humidifier_name) != null) {
                row.performClick();
            }
        }
        HumidifierMainActivity main = next(shown, HumidifierMainActivity.class);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Opens the activity the given one started last, checking it is the expected screen. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void waitForDp(String mac, int index, int value) throws Exception {
        waitFor(() -> Arrays.equals(v(value), (byte[]) cloud().dataPoint(mac, index)));
    }
}
