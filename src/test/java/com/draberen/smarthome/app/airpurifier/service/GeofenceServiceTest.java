/*
 * Drives the geofence service end to end under Robolectric. Each test creates a fence through the
 * distance screen's start button, then builds and starts by hand the GeofenceService that the
 * click asked for. The test reads the service's private fence client by reflection to see which
 * fences it holds. Fence events reach the service either as hand-made broadcasts on the app's
 * geofence action or through the phone position kept in two system properties. The purifier's
 * response is checked as data points on the fixture's cloud, so each test first calls
 * PurifierFixture.launch, whose intent supplies the mac.
 */
package com.draberen.smarthome.app.airpurifier.service;

import static com.draberen.smarthome.app.airpurifier.PurifierFixture.v;
import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitFor;
import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitForDp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.draberen.smarthome.app.airpurifier.PurifierFixture;
import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.app.airpurifier.setting.smartplan.PurifierSettingDistance;
import com.draberen.smarthome.app.airpurifier.setting.smartplan.PurifierSettingLocation;
import com.draberen.smarthome.app.airpurifier.setting.smartplan.PurifierSettingSmartPlan;
import com.draberen.smarthome.app.airpurifier.widget.DistanceCheckList;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.CloudHost;
import com.draberen.smarthome.lib.style.widget.SettingItemSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class GeofenceServiceTest {
    /**
     * Centre of every fence in these tests. fence() rebuilds the fence's custom id from these with
     * Java's double-to-string, as mac + "_39.9_116.4", so they must equal the values sent to the
     * distance screen.
     */
    private static final double LAT = 39.9, LNG = 116.4;

    /** The distance screen's start button saves the fence and starts the service with it; returns the service. */
    private static GeofenceService fenceFromDistanceScreen(String mac) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurifierSettingDistance.class)
                .putExtra("intent_param_mac_address", mac).putExtra("intent_param_location_lat", LAT)
                .putExtra("intent_param_location_lang", LNG).putExtra("intent_param_location_address", "Home");
        PurifierSettingDistance distance = Robolectric.buildActivity(PurifierSettingDistance.class, intent).setup().get();
        distance.findViewById(com.draberen.smarthome.app.airpurifier.R.id.setting_smartPlan_distance_start).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The click starts the service without running it, so the helper polls until Robolectric
        // has recorded the start intent.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // Robolectric does not run started services, so the recorded intent is consumed and handed
        // to a controller here.
        ServiceController<GeofenceService> service = Robolectric.buildService(GeofenceService.class, shadowOf(app).getNextStartedService());
        // Uses startId 1. Later steps call onStartCommand on this same instance with ids 2, 3 and
        // 4, so the same fence client carries the whole test.
        service.create().startCommand(0, 1);
        // Runs work posted to the main looper during the first two seconds, such as the callbacks
        // that follow adding the fence.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return service.get();
    }

    /**
     * Reads the private mGeoFenceClient field by reflection. Renaming that field makes every test
     * here fail with NoSuchFieldException.
     */
    private static GeoFenceClient client(GeofenceService service) throws Exception {
        Field f = GeofenceService.class.getDeclaredField("mGeoFenceClient");
        f.setAccessible(true);
        return (GeoFenceClient) f.get(service);
    }

    /**
     * Returns the first fence whose custom id starts with the mac, or null when there is none.
     * Tests use it both to wait for a fence to be created and to wait for it to be removed.
     */
    private static GeoFence fenceOf(GeofenceService service, String mac) throws Exception {
        for (GeoFence g : client(service).getAllGeoFence()) {
            if (g.getCustomId().startsWith(mac)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Sends the broadcast that a fence change would produce, with the same custom id and the given
     * status, to receivers registered for the app's geofence action.
     */
    private static void fence(String mac, int status) {
        Intent broadcast = new Intent("com.draberen.smarthome.geofence")
                .putExtra(GeoFence.BUNDLE_KEY_CUSTOMID, mac + "_" + LAT + "_" + LNG)
                .putExtra(GeoFence.BUNDLE_KEY_FENCESTATUS, status);
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
    }

    @Test
    public void enteringSwitchesOnInSensorModeThenByPm25LeavingSwitchesOff() throws Exception {
        String mac = PurifierFixture.launch(31, 0, 3, 80).getIntent().getStringExtra("DEVICE_MAC_ADDR");
        CloudHost cloud = PurifierFixture.cloud();
        GeofenceService service = fenceFromDistanceScreen(mac);
        waitFor(() -> !client(service).getAllGeoFence().isEmpty());
        // Creating the fence must also write a device property to the cloud, by either POST or
        // PUT.
        assertTrue(cloud.requests.stream().anyMatch(r -> r.matches("(POST|PUT) /v2/product/.*/device/[0-9]+/property")));

        fence(mac, GeoFence.STATUS_IN);
        // Entering first sets data point 31 to 2.
        waitForDp(mac, 31, 2);
        // Advancing the main looper 21 seconds runs the delayed follow-up step. With data point 3
        // still at 80, that step sets data point 31 to 1.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        waitForDp(mac, 31, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) assumes the service's notification is the first one posted. Its content intent
        // must open the app's main activity.
        assertEquals("com.draberen.smarthome.app.main.MainActivity",
                shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        fence(mac, GeoFence.STATUS_OUT);
        // Leaving sets data point 31 back to 0.
        waitForDp(mac, 31, 0);

        // clean air on the way in: sensor mode, then off
        cloud.setDataPoint(mac, 3, v(20));
        fence(mac, GeoFence.STATUS_IN);
        waitForDp(mac, 31, 2);
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        // With data point 3 at 20, the same delayed step ends at 0 rather than 1.
        waitForDp(mac, 31, 0);
    }

    /** The smart plan's values go to the fence: a new radius resizes it, a new place moves it, off removes it. */
    @Test
    public void smartPlanScreenResizesMovesThenStopsTheFence() throws Exception {
        String mac = PurifierFixture.launch().getIntent().getStringExtra("DEVICE_MAC_ADDR");
        GeofenceService service = fenceFromDistanceScreen(mac);
        waitFor(() -> fenceOf(service, mac) != null);
        Application app = RuntimeEnvironment.getApplication();
        // Clears the earlier service start, so the next recorded start is the one the smart plan
        // screen makes.
        shadowOf(app).clearStartedServices();
        ActivityController<PurifierSettingSmartPlan> plan = Robolectric.buildActivity(PurifierSettingSmartPlan.class,
                new Intent(app, PurifierSettingSmartPlan.class).putExtra("intent_param_mac_address", mac)).setup();
        DistanceCheckList radius = plan.get().findViewById(R.id.setting_main_smartPlan_distance_checklist);
        radius.getAdapter().getView(3, null, radius).performClick();
        // Stopping the screen is what starts the service with the plan's values. The intent is
        // picked up on the next line.
        plan.pause().stop();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // A delta of 0 means the radius must be exactly 5000.
        assertEquals(5000, fenceOf(service, mac).getRadius(), 0);
        plan.restart().start().resume();
        plan.get().findViewById(R.id.setting_main_smartPlan_set_location).performClick();
        PurifierSettingLocation location = Robolectric.buildActivity(PurifierSettingLocation.class, shadowOf(plan.get()).getNextStartedActivity()).setup().get();
        // Its comment marks where the fix arrives: the map shows the plan's place.
        ShadowLooper.idleMainLooper(); // the fix arrives: the map shows the plan's place
        // the user drags the map to another place
        ((TextureMapView) location.findViewById(R.id.map)).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.95, 116.38), 15));
        ShadowLooper.idleMainLooper();
        location.findViewById(R.id.title_bar_custom_btn_right).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        // The new centre must match the dragged latitude exactly, not just approximately.
        waitFor(() -> fenceOf(service, mac) != null && fenceOf(service, mac).getCenter().getLatitude() == 39.95);
        ((SettingItemSwitch) plan.get().findViewById(R.id.setting_main_smartPlan)).setChecked(false);
        plan.pause().stop();
        // With the switch off, the start intent (startId 4) removes the fence, so fenceOf returns
        // null.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 4);
        waitFor(() -> fenceOf(service, mac) == null);
    }

    /** Puts the phone (AMap's coordinates) at latitude, longitude, or where the run put it for nulls; returns where it was. */
    private static String[] phoneAt(String... point) {
        // The two system properties that the run's location source is assumed to read. The
        // previous values are kept so the caller can restore them.
        String[] keys = {"phone.latitude", "phone.longitude"}, was = {System.getProperty(keys[0]), System.getProperty(keys[1])};
        for (int i = 0; i < 2; i++) {
            // A null entry clears the property, which falls back to the run's default position. A
            // null previous value is restored the same way.
            if (point[i] == null) {
                System.clearProperty(keys[i]);
            } else {
                System.setProperty(keys[i], point[i]);
            }
        }
        return was;
    }

    /** The phone's own moves drive the fence: leaving home switches the purifier off, coming back switches it on again. */
    @Test
    public void leavingSwitchesOffAndComingBackSwitchesOn() throws Exception {
        String mac = PurifierFixture.launch().getIntent().getStringExtra("DEVICE_MAC_ADDR");
        // 0.004 degrees of latitude is about 0.004 × 111 km ≈ 445 m north of the fence centre.
        String[] home = {String.valueOf(LAT + 0.004), String.valueOf(LNG)}; // 450 m from the fence's centre
        // The returned previous position (normally the run's default) serves both as the "away"
        // point and as the value the finally block restores.
        String[] away = phoneAt(home);
        try {
            GeofenceService service = fenceFromDistanceScreen(mac);
            // Waits for the fence client itself to report the phone inside, before any move is
            // made.
            waitFor(() -> fenceOf(service, mac) != null && fenceOf(service, mac).getStatus() == GeoFence.STATUS_IN);
            // Stays three seconds of SystemClock uptime at home before leaving.
            long stay = SystemClock.uptimeMillis() + 3000; // a while at home
            waitFor(() -> SystemClock.uptimeMillis() > stay);
            phoneAt(away);
            // Moving back to the default position counts as leaving, so data point 31 drops to 0.
            waitForDp(mac, 31, 0);
            phoneAt(home);
            // Returning sets data point 31 to 2 again.
            waitForDp(mac, 31, 2);
        } finally {
            // Restores the position even when an assertion fails, so later tests do not start at
            // "home".
            phoneAt(away);
        }
    }

    @Test
    public void pausedWhileOffline() throws Exception {
        String mac = PurifierFixture.launch().getIntent().getStringExtra("DEVICE_MAC_ADDR");
        GeofenceService service = fenceFromDistanceScreen(mac);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The connectivity broadcast is what prompts the service to check the network again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> client(service).isPause());
    }
}
