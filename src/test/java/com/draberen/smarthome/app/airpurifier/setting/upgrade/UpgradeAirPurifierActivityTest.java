/*
 * Drives the air purifier's firmware upgrade screen end to end against the shared test cloud host.
 * Each test launches the purifier app through PurifierFixture, reaches the upgrade screen, and
 * waits for the screen to finish its asynchronous version check. The tests cover a newer firmware
 * found and installed, a failed check request when the upgrade is tapped, and a cloud with no
 * newer firmware. Firmware added to the cloud outlives a single test, so it is removed after each
 * test.
 */
package com.draberen.smarthome.app.airpurifier.setting.upgrade;

import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitFor;
import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitForDp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.draberen.smarthome.app.airpurifier.PurifierFixture;
import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.app.airpurifier.setting.main.PurifierSettingMainActivity;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.CloudHost;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import smartisan.widget.SmartisanComboTitleBar;

@RunWith(AppTestRunner.class)
public class UpgradeAirPurifierActivityTest {
    /**
     * Runs after every test so the next test starts with no purifier firmware in the cloud host
     * returned by PurifierFixture.cloud(). The same-version test depends on that, because it
     * expects the check-version label.
     */
    @After
    public void noFirmware() {
        PurifierFixture.cloud().removeFirmware(Config.AIR_PURIFIER_A3XX);
    }

    @Test
    public void upgradesToTheCloudsNewestVersionAndWaitsForIt() throws Exception {
        com.draberen.smarthome.app.airpurifier.PurifierMainActivity main = PurifierFixture.launch();
        // The MAC comes from the intent extra that started the main screen, and waitForDp later
        // polls the cloud's data point for that device.
        String mac = main.getIntent().getStringExtra("DEVICE_MAC_ADDR");
        CloudHost cloud = PurifierFixture.cloud();
        // Version 7 gets a two-line release note. The screen lists each line as its own item, so
        // "Faster auto mode" is expected at child index 1 of the info layout.
        cloud.addFirmware(Config.AIR_PURIFIER_A3XX, 7, "Quieter at night\nFaster auto mode");
        ((SmartisanComboTitleBar) main.findViewById(R.id.main_title_bar_root)).getRightButtonList().get(1).performClick();
        PurifierSettingMainActivity settings = Robolectric.buildActivity(PurifierSettingMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.setting_main_info_update).performClick();
        UpgradeAirPurifierActivity upgrade = Robolectric.buildActivity(UpgradeAirPurifierActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TextView newVersion = (TextView) upgrade.findViewById(R.id.setting_upgrade_new_version);
        // The version check runs asynchronously after setup, so the test polls until the label
        // shows version 7 ("V 7.0").
        waitFor(() -> newVersion.getText().toString().contains("V 7.0"));
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.setting_upgrade_version_describe_root).getVisibility());
        assertEquals("Faster auto mode", ((TextView) ((android.view.ViewGroup) upgrade.findViewById(R.id.setting_upgrade_info_layout))
                .getChildAt(1).findViewById(R.id.upgrate_desc_item_text)).getText().toString());

        upgrade.findViewById(R.id.progress_root).performClick();
        // Tapping the progress control starts the upgrade. The test waits until the cloud holds
        // data point 34 = 1 for this device before expecting the newest-version toast.
        waitForDp(mac, 34, 1);
        waitFor(() -> upgrade.getString(R.string.setting_upgrade_toast_newest_version).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.setting_upgrade_version_layout).getVisibility());
    }

    @Test
    public void failedVersionRequestAtTheStartIsAFailure() throws Exception {
        com.draberen.smarthome.app.airpurifier.PurifierMainActivity main = PurifierFixture.launch();
        CloudHost cloud = PurifierFixture.cloud();
        cloud.addFirmware(Config.AIR_PURIFIER_A3XX, 7, "Quieter at night");
        UpgradeAirPurifierActivity.start(main, main.getIntent().getStringExtra("DEVICE_MAC_ADDR"));
        UpgradeAirPurifierActivity upgrade = Robolectric.buildActivity(UpgradeAirPurifierActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView newVersion = (TextView) upgrade.findViewById(R.id.setting_upgrade_new_version);
        waitFor(() -> newVersion.getText().toString().contains("V 7.0"));
        // The refusal is installed only after version 7 is on screen, so the initial check
        // succeeds and only the check behind the tap fails, with HTTP 500 and error code 5000001.
        cloud.refuse("/v2/upgrade/firmware/check", 500, 5000001);
        try {
            upgrade.findViewById(R.id.progress_root).performClick();
            waitFor(() -> upgrade.getString(R.string.setting_upgrade_toast_upgrade_failure).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Lifting the refusal in finally keeps a failed assertion from leaving the endpoint
            // blocked for later tests.
            cloud.allow("/v2/upgrade/firmware/check");
        }
    }

    @Test
    public void sameVersionInTheCloudSaysNewest() throws Exception {
        com.draberen.smarthome.app.airpurifier.PurifierMainActivity main = PurifierFixture.launch();
        UpgradeAirPurifierActivity.start(main, main.getIntent().getStringExtra("DEVICE_MAC_ADDR"));
        UpgradeAirPurifierActivity upgrade = Robolectric.buildActivity(UpgradeAirPurifierActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView button = (TextView) upgrade.findViewById(R.id.setting_upgrade_start_upgrade);
        // No firmware was added, so the button keeps its check-version label and the release-note
        // block stays hidden.
        waitFor(() -> upgrade.getString(R.string.setting_upgrade_btn_check_version).equals(button.getText().toString()));
        assertEquals(View.GONE, upgrade.findViewById(R.id.setting_upgrade_version_describe_root).getVisibility());
    }
}
