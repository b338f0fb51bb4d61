/*
 * Covers the humidifier's settings and upgrade screens, reached from the main screen's title bar
 * the way a user reaches them. Switch taps are checked by polling the cloud's data points. Renames
 * and device removal are checked in the cloud host and the device manager. The upgrade flow is
 * checked with firmware added to the shared cloud host or with its endpoints refused, and both are
 * undone after each test so later tests start clean.
 */
package com.draberen.smarthome.app.humidifier;

import static com.draberen.smarthome.app.humidifier.HumidifierFixture.cloud;
import static com.draberen.smarthome.AppStart.findText;
import static com.draberen.smarthome.app.humidifier.HumidifierFixture.v;
import static com.draberen.smarthome.AppStart.waitFor;
import static com.draberen.smarthome.app.humidifier.HumidifierFixture.waitForDp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.draberen.smarthome.app.humidifier.main.HumidifierMainActivity;
import com.draberen.smarthome.app.humidifier.setting.HumidifierSettingFAQActivity;
import com.draberen.smarthome.app.humidifier.setting.HumidifierSettingGuideActivity;
import com.draberen.smarthome.app.humidifier.setting.HumidifierSettingMainActivity;
import com.draberen.smarthome.app.humidifier.upgrade.UpgradeHumidifierActivity;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.CloudHost;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import smartisan.widget.ListContentItemSwitch;
import smartisan.widget.SmartisanComboTitleBar;

@RunWith(AppTestRunner.class)
public class HumidifierSettingTest {
    private String mac;

    /**
     * Firmware added by a test would otherwise stay in the shared cloud for the tests that follow.
     */
    @After
    public void noFirmware() {
        cloud().removeFirmware(Config.HUMIDIFIER_H3XX);
    }

    /** Opens the settings from the humidifier screen's title bar, as the user does. */
    private HumidifierSettingMainActivity openSettings() throws Exception {
        HumidifierMainActivity main = HumidifierFixture.openMain();
        // The MAC is kept in a field so tests can poll this device's data points after navigating
        // away.
        mac = main.getIntent().getStringExtra(HumidifierMainActivity.EXTRA_DEVICE_MAC_ADDR);
        ((SmartisanComboTitleBar) main.findViewById(R.id.main_title_bar_root)).getRightButtonList().get(1).performClick();
        return HumidifierFixture.next(main, HumidifierSettingMainActivity.class);
    }

    @Test
    public void switchesRenameHelpPagesAndRemove() throws Exception {
        CloudHost cloud = cloud();
        HumidifierSettingMainActivity settings = openSettings();
        ((ListContentItemSwitch) settings.findViewById(R.id.setting_main_childLock_switch)).getSwitch().performClick();
        // The child lock starts at 0, so one tap writes data point 33 = 1. The buzzer starts at 1
        // in the fixture, so its tap writes data point 36 = 0.
        waitForDp(mac, 33, 1);
        ((ListContentItemSwitch) settings.findViewById(R.id.setting_main_buzzer_switch)).getSwitch().performClick();
        waitForDp(mac, 36, 0);

        settings.findViewById(R.id.setting_main_deviceName).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView advice = dialog.findViewById(R.id.device_name_dialog_advice);
        String picked = (String) advice.getAdapter().getItem(2);
        // Picks the suggestion at position 2, with id 2. No item view is passed because only the
        // position is needed.
        advice.performItemClick(null, 2, 2);
        dialog.findViewById(R.id.device_name_dialog_ok).performClick();
        // The rename reaches the cloud asynchronously, so the test polls the cloud's stored device
        // name.
        waitFor(() -> picked.equals(cloud.device(mac).name));
        // an empty name gives the default, which the dialog shows whole next time
        settings.findViewById(R.id.setting_main_deviceName).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.device_name_dialog_edit)).setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.device_name_dialog_ok).performClick();
        settings.findViewById(R.id.setting_main_deviceName).performClick();
        assertEquals(settings.getString(R.string.humidifier_name_default),
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.device_name_dialog_edit)).getText().toString());

        settings.findViewById(R.id.setting_main_info_FAQ).performClick();
        // next fails unless the activity just started is the expected screen. The same check is
        // used to confirm the FAQ and guide pages.
        HumidifierFixture.next(settings, HumidifierSettingFAQActivity.class);
        settings.findViewById(R.id.setting_main_info_guide).performClick();
        HumidifierFixture.next(settings, HumidifierSettingGuideActivity.class);

        settings.findViewById(R.id.setting_main_device_unsubscribe).performClick();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The remove menu is a dialog, so its entry is found by text in the dialog window's view
        // tree.
        findText(menu, settings.getString(R.string.remove_device)).performClick();
        waitFor(settings::isFinishing);
        // Once the settings screen finishes, the device manager must no longer hold the removed
        // device.
        assertNull(ChxDeviceManager.getInstance().getDevice(mac));
    }

    @Test
    public void deviceReportRightAfterASwitchIsShown() throws Exception {
        HumidifierSettingMainActivity settings = openSettings();
        ListContentItemSwitch lock = settings.findViewById(R.id.setting_main_childLock_switch);
        lock.getSwitch().performClick();
        waitForDp(mac, 33, 1);
        cloud().setDataPoint(mac, 33, v(0)); // the lock is turned off on the device itself
        // The device's report must reach the switch after the app's own write, turning it off
        // again.
        waitFor(() -> !lock.getSwitch().isChecked());
    }

    @Test
    public void upgradeShowsNewVersionAndWaitsForTheDeviceToReportIt() throws Exception {
        CloudHost cloud = cloud();
        HumidifierSettingMainActivity settings = openSettings();
        // Version 2 is newer than the fixture's firmware 1. It is added after settings open but
        // before the update tap, which is what triggers the version check.
        cloud.addFirmware(Config.HUMIDIFIER_H3XX, 2, "fixes");
        settings.findViewById(R.id.setting_main_info_update).performClick();
        UpgradeHumidifierActivity upgrade = HumidifierFixture.next(settings, UpgradeHumidifierActivity.class);
        waitFor(() -> upgrade.findViewById(R.id.setting_upgrade_version_describe_root).getVisibility() == View.VISIBLE);
        assertEquals("fixes", ((TextView) ((android.view.ViewGroup) upgrade.findViewById(R.id.setting_upgrade_info_layout))
                .getChildAt(0).findViewById(R.id.upgrate_desc_item_text)).getText().toString());

        upgrade.findViewById(R.id.progress_root).performClick();
        // The cloud host records each request as a method and path string, which shows the app
        // asked the device to upgrade.
        waitFor(() -> cloud.requests.contains("POST /v2/upgrade/device"));
        waitFor(() -> "升级成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast, the progress control must be enabled again for another tap.
        assertTrue(upgrade.findViewById(R.id.progress_root).isEnabled());
    }

    @Test
    public void failedVersionCheckIsReported() throws Exception {
        CloudHost cloud = cloud();
        HumidifierSettingMainActivity settings = openSettings();
        // The newest-version endpoint is refused before the upgrade screen opens, so the check it
        // starts fails at once. The refusal is lifted in finally.
        cloud.refuse("/v2/upgrade/device/newest_version", 500, 5000001);
        try {
            settings.findViewById(R.id.setting_main_info_update).performClick();
            HumidifierFixture.next(settings, UpgradeHumidifierActivity.class);
            waitFor(() -> "检测异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            cloud.allow("/v2/upgrade/device/newest_version");
        }
    }
}
