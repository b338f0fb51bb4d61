/*
 * Launches the app through AppStart under different start scenarios and accounts, then checks
 * which activity and screen it settles on: the mall for a signed-out user, the devices tab and its
 * list for a signed-in user, a purifier's own screen when it is the only device, and the devices
 * tab with a zero device count when offline. Two tests seed devices on the cloud themselves and
 * poll until the app writes a device property back or names the air levels. The last test drives
 * HostLaunchActivity directly to check that the agreement dialog returns after the activity is
 * stopped and restarted.
 */
package com.draberen.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.smarthome.app.airpurifier.PurifierFixture;
import com.draberen.smarthome.app.airpurifier.PurifierMainActivity;
import com.draberen.smarthome.app.linkmodules.wizard.SelectProductTypeActivity;
import com.draberen.smarthome.app.main.MainActivity;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.app.main.certification.CTAHelper;
import com.draberen.smarthome.app.main.mall.MallFragment;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.CloudHost;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.libcommonutil.utils.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** The launcher activity opens the screen that fits the network and sign-in state. */
@RunWith(AppTestRunner.class)
public class HostLaunchActivityTest {

    /**
     * Main tab fragments are looked up by the tag MainFragment_ plus their index, so tab(shown, 0)
     * finds MainFragment_0; the cast assumes the launched activity is an AppCompatActivity, and
     * null comes back if no fragment has that tag.
     */
    private static Fragment tab(Activity activity, int index) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("MainFragment_" + index);
    }

    @Test
    public void signedOutOpensTheMall() throws Exception {
        // Each test uses its own phone number so accounts seeded for one test do not collide with
        // another's on the cloud object that AppTestRunner shares.
        Activity shown = AppStart.launch("signed-out", "13900000101");
        assertTrue(shown instanceof MainActivity);
        assertTrue(((MainActivity) shown).getCurrentFragment() instanceof MallFragment);
    }

    @Test
    public void signedInListsTheDevices() throws Exception {
        Activity shown = AppStart.launch("two", "13900000102");
        assertTrue(shown instanceof MainActivity);
        // Index 0 is the tab holding the device list; it being visible means the launcher chose
        // that tab.
        assertTrue(tab(shown, 0).isVisible());
        // The two-device scenario must give an adapter of exactly two rows.
        assertEquals(2, ((ListView) shown.findViewById(R.id.device_list)).getAdapter().getCount());
    }

    @Test
    public void emptyListsAddButtonOpensTheProductPick() throws Exception {
        Activity shown = AppStart.launch("none", "13900000105");
        View add = shown.findViewById(R.id.products_empty_btn);
        // The click waits until the empty-list button is shown, since it may not be yet when
        // launch returns.
        AppStart.waitFor(add::isShown);
        add.performClick();
        // Only the started component's class name is compared, not its extras.
        assertEquals(SelectProductTypeActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purifierPlacedInHarbinWithoutCityIsListedAndGetsItsCity() throws Exception {
        String phone = "13900000106", mac = "ACCF23000106";
        CloudHost cloud = AppTestRunner.CLOUD;
        cloud.addUser(phone, "secret12", "Tester");
        // The purifier gets no data points and no device_cityid, only the coordinates set below,
        // so any city it ends up with comes from the app.
        cloud.addDevice(phone, Config.AIR_PURIFIER_A3XX, mac, "Purifier", new HashMap<>());
        cloud.addDevice(phone, Config.HUMIDIFIER_H3XX, "ACCF24000106", "Humidifier", new HashMap<>());
        cloud.setDeviceProperty(mac, "geo_coordinate", "126.63,45.75");
        Activity shown = AppStart.launch("two", phone);
        assertEquals(2, ((ListView) shown.findViewById(R.id.device_list)).getAdapter().getCount());
        // Success is the app writing a device property back: the pattern accepts POST or PUT to a
        // path such as /v2/product/x/device/12/property, with any product segment and a numeric
        // device id.
        AppStart.waitFor(() -> cloud.requests.stream().anyMatch(r -> r.matches("(POST|PUT) /v2/product/.*/device/[0-9]+/property")));
    }

    /** The purifier row names the air level of each reading: 203 indoors is heavily polluted, 74 outdoors moderate. */
    @Test
    public void purifierRowNamesTheAirLevels() throws Exception {
        String phone = "13900000107", mac = "ACCF23000107";
        CloudHost cloud = AppTestRunner.CLOUD;
        cloud.addUser(phone, "secret12", "Tester");
        cloud.addDevice(phone, Config.AIR_PURIFIER_A3XX, mac, "Purifier", PurifierFixture.dps(3, 203));
        cloud.addDevice(phone, Config.HUMIDIFIER_H3XX, "ACCF24000107", "Humidifier", new HashMap<>());
        // The city id ties the purifier to the weather set on the next line, which carries the
        // outdoor 74, while dps(3, 203) overrides data point 3, the indoor reading.
        cloud.setDeviceProperty(mac, "device_cityid", "101020100");
        cloud.setWeather("101020100", 100, 74, 20, 40);
        Activity shown = AppStart.launch("two", phone);
        // Both labels are polled together because the indoor text comes from device data and the
        // outdoor text from the city's weather, which may fill in at different times.
        AppStart.waitFor(() -> "Heavily polluted".equals(((TextView) shown.findViewById(R.id.air_purifier_quality_indoor_info)).getText().toString())
                && "Moderate".equals(((TextView) shown.findViewById(R.id.air_purifier_quality_outdoor_info)).getText().toString()));
    }

    @Test
    public void theOnlyDeviceOpensItsScreen() throws Exception {
        Activity shown = AppStart.launch("one", "13900000103");
        // With one device the launcher skips the main list and opens that device's screen
        // directly.
        assertTrue(shown instanceof PurifierMainActivity);
    }

    @Test
    public void offlineOpensTheDevicesTabWithoutSync() throws Exception {
        Activity shown = AppStart.launch("offline", "13900000104");
        assertTrue(shown instanceof MainActivity);
        assertTrue(tab(shown, 0).isVisible());
        // The default of -1 tells a missing extra apart from a real count of 0.
        assertEquals(0, shown.getIntent().getIntExtra(MainActivity.EXTRA_DEVICE_COUNT, -1));
    }

    /** In the built-in channel the agreement dialog comes back after the user switches away, and agreeing opens the app. */
    @Test
    public void agreementDialogComesBackAfterSwitchingAway() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionUtil.APP_MUST_HAVE_PERMISSIONS);
        // The installed package's meta-data bundle is edited in place, so the built-in channel is
        // set before the activity is built.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putInt("AppChannel", CTAHelper.CHANNEL_BUILD_IN);
        try {
            // setup() runs the activity through create, start and resume, so the agreement dialog
            // must be showing straight away.
            ActivityController<HostLaunchActivity> launch = Robolectric.buildActivity(HostLaunchActivity.class).setup();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Stopping and restarting the same activity is how switching away and back is acted
            // out; the dialog fetched afterwards must again be showing.
            launch.pause().stop().start().resume();
            Dialog agreement = ShadowDialog.getLatestDialog();
            assertTrue(agreement.isShowing());
            AppStart.findText(agreement.getWindow().getDecorView(), app.getString(R.string.agree)).performClick();
            // A one-element array lets the lambda store the intent it found, since a lambda cannot
            // assign a local variable; polling stops at the first started activity.
            Intent[] next = new Intent[1];
            AppStart.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        } finally {
            // AppChannel goes back to 0 in finally, so the built-in channel does not carry into
            // later launches even when an assertion fails.
            meta.putInt("AppChannel", 0);
        }
    }
}
