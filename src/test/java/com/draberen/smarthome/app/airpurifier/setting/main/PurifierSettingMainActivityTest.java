/*
 * Tests the purifier settings screen. Switch rows write data points to the cloud, and cloud
 * changes show back on the rows, including after the screen returns from a sub-screen. The
 * auto-mode rows depend on the firmware data point. The tests also cover the device name dialog,
 * device removal and the info screens. open() fills the settings and mac fields that row() and
 * clickAndGetStarted() read, so it must run before either is used.
 */
package com.draberen.smarthome.app.airpurifier.setting.main;

import static com.draberen.smarthome.AppStart.findText;
import static com.draberen.smarthome.app.airpurifier.PurifierFixture.v;
import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitFor;
import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitForDp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draberen.smarthome.app.airpurifier.PurifierFixture;
import com.draberen.smarthome.app.airpurifier.PurifierMainActivity;
import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.app.airpurifier.setting.roomarea.PurifierSettingRoomArea;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.CloudHost;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import smartisan.widget.ListContentItemSwitch;
import smartisan.widget.ListContentItemText;
import smartisan.widget.SmartisanComboTitleBar;

/**
 * As a debug build (debug_mode true), where the auto-mode behaviour rows exist: their flag
 * (AirPurifierConstantV2.SOFTWARE_VERSION.V6_FEATURE_COMPLETE) copies Config.DEBUG_OPERATION once per
 * class loader, so this class runs in a sandbox of its own (the unused instrumented package only
 * keys it apart) and sets the flag before anything reads it.
 */
@RunWith(AppTestRunner.class)
@Config(instrumentedPackages = "com.draberen.smarthome.debugbuild")
public class PurifierSettingMainActivityTest {
    /**
     * Runs before each test body, so the debug flag is set before PurifierFixture.launch loads
     * code that reads it.
     */
    @Before
    public void debugBuild() {
        com.draberen.smarthome.lib.smartdevicev2.util.Config.setDebugOperation(true);
    }

    /**
     * Set by open(), or by a test that builds the screen itself. JUnit makes a new instance for
     * each test, so nothing carries over between tests.
     */
    private PurifierSettingMainActivity settings;
    private String mac;

    /** The purifier screen's settings button, as the user taps it. */
    private CloudHost open(Object... changes) throws Exception {
        PurifierMainActivity main = PurifierFixture.launch(changes);
        mac = main.getIntent().getStringExtra("DEVICE_MAC_ADDR");
        ((SmartisanComboTitleBar) main.findViewById(R.id.main_title_bar_root)).getRightButtonList().get(1).performClick();
        settings = Robolectric.buildActivity(PurifierSettingMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return PurifierFixture.cloud();
    }

    /**
     * Throws a ClassCastException if the id is not a switch row.
     */
    private ListContentItemSwitch row(int id) {
        return (ListContentItemSwitch) settings.findViewById(id);
    }

    /**
     * Returns null when the click starts no screen.
     */
    private Intent clickAndGetStarted(int id) {
        settings.findViewById(id).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void switchesAreSentAsDataPointsAndShownBack() throws Exception {
        CloudHost cloud = open();
        // The indicator row starts checked on a freshly launched device.
        assertTrue(row(R.id.setting_main_indicator_switcher).getSwitch().isChecked());
        row(R.id.setting_main_childLock_switch).getSwitch().performClick();
        waitForDp(mac, 33, 1);
        row(R.id.setting_main_indicator_switcher).getSwitch().performClick();
        // Turning the indicator off writes the value 249 to data point 35.
        waitForDp(mac, 35, 249);
        row(R.id.setting_main_buzzer_switch).getSwitch().performClick();
        waitForDp(mac, 36, 1);
        // Visible here because the default launch meets the firmware check that
        // autoModeBehaviourNeedsFirmware6 fails on purpose.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_main_auto_mode).getVisibility());
        settings.findViewById(R.id.setting_main_auto_mode_run_lowest).performClick();
        waitForDp(mac, 36, 3);
        // A change pushed from the cloud must uncheck the child lock row without any tap.
        cloud.setDataPoint(mac, 33, v(0));
        waitFor(() -> !row(R.id.setting_main_childLock_switch).getSwitch().isChecked());
        // Data point 29 at 7 is shown as the subtitle "v7.0".
        cloud.setDataPoint(mac, 29, v(7));
        waitFor(() -> "v7.0".equals(((TextView) settings.findViewById(R.id.setting_main_info_update)
                .findViewById(R.id.subtitle)).getText().toString()));
    }

    @Test
    public void deviceChangesShowAfterReturningFromASubScreen() throws Exception {
        PurifierMainActivity main = PurifierFixture.launch();
        mac = main.getIntent().getStringExtra("DEVICE_MAC_ADDR");
        ((SmartisanComboTitleBar) main.findViewById(R.id.main_title_bar_root)).getRightButtonList().get(1).performClick();
        ActivityController<PurifierSettingMainActivity> controller = Robolectric.buildActivity(PurifierSettingMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        settings = controller.get();
        // a sub-screen covers the settings, then the user comes back
        controller.pause().stop().restart().start().resume();
        // The change is pushed only after the screen resumes, so it passes only if the screen is
        // still listening for device updates.
        PurifierFixture.cloud().setDataPoint(mac, 33, v(1));
        waitFor(() -> row(R.id.setting_main_childLock_switch).getSwitch().isChecked());
    }

    @Test
    public void autoModeBehaviourNeedsFirmware6() throws Exception {
        // With data point 29 at 5, the auto-mode rows are hidden.
        open(29, 5);
        assertEquals(View.GONE, settings.findViewById(R.id.setting_main_auto_mode).getVisibility());
    }

    @Test
    public void emptyNameGivesTheDefaultName() throws Exception {
        CloudHost cloud = open();
        settings.findViewById(R.id.setting_main_deviceName).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.device_name_dialog_edit)).setText("");
        dialog.findViewById(R.id.device_name_dialog_ok).performClick();
        String name = settings.getString(R.string.device_name_default);
        // Saving an empty name makes the cloud store the default device name.
        waitFor(() -> name.equals(cloud.device(mac).name));
    }

    @Test
    public void removeTakesTheDeviceOffTheCloudAndCloses() throws Exception {
        CloudHost cloud = open();
        settings.findViewById(R.id.setting_main_device_unsubscribe).performClick();
        // Clicks the dialog view whose text matches the remove-device string.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.remove_device)).performClick();
        waitFor(() -> settings.isFinishing());
        // The device must be gone from the local device manager, and the cloud must have received
        // an unsubscribe request.
        assertNull(ChxDeviceManager.getInstance().getDevice(mac));
        assertTrue(cloud.requests.stream().anyMatch(r -> r.contains("/unsubscribe")));
    }

    @Test
    public void faqGuideAndRoomAreaOpenTheirScreens() throws Exception {
        open();
        Intent faq = clickAndGetStarted(R.id.setting_main_info_FAQ);
        Activity page = Robolectric.buildActivity(PurifierSettingFAQActivity.class, faq).setup().get();
        // The FAQ page's text must start with "Q:" and the guide's with "1.". For the room area,
        // only the target of the started intent is checked.
        assertTrue(((TextView) page.findViewById(R.id.setting_text_page_content)).getText().toString().startsWith("Q:"));
        Intent guide = clickAndGetStarted(R.id.setting_main_info_guide);
        page = Robolectric.buildActivity(PurifierSettingGuideActivity.class, guide).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.setting_text_page_content)).getText().toString().startsWith("1."));
        assertEquals(PurifierSettingRoomArea.class.getName(), clickAndGetStarted(R.id.setting_main_roomArea_item).getComponent().getClassName());
    }
}
