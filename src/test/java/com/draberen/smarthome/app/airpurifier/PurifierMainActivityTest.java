/*
 * Drives the purifier's main screen end to end. Each test starts the app for a freshly seeded user
 * whose only device is a purifier, reports running data points through the cloud, and checks both
 * what the screen shows and which data point values the app writes back. Readings and commands
 * meet only through cloud data points, so checks are polls: waitFor for text or selection,
 * waitForDp for a value the app sent. The activity and its MAC live in fields set by open(), which
 * every test but the offline one calls first.
 */
package com.draberen.smarthome.app.airpurifier;

import static com.draberen.smarthome.AppStart.findText;
import static com.draberen.smarthome.app.airpurifier.PurifierFixture.v;
import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitFor;
import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitForDp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draberen.smarthome.app.airpurifier.setting.upgrade.UpgradeAirPurifierActivity;
import com.draberen.smarthome.app.airpurifier.widget.GearSelectWidget;
import com.draberen.smarthome.AppStart;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.CloudHost;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class PurifierMainActivityTest {
    /**
     * Set by open() and read by text() and selected(); they hold the screen and MAC of the current
     * test only.
     */
    private PurifierMainActivity activity;
    private String mac;

    /**
     * Tests that publish firmware leave it on the cloud object all tests share, so it is removed
     * after each test to keep later tests from seeing it.
     */
    @After
    public void noFirmware() {
        PurifierFixture.cloud().removeFirmware(Config.AIR_PURIFIER_A3XX);
    }

    /** Starts the app for a user whose only device is this purifier: the app opens its screen. */
    private CloudHost open(Object... changes) throws Exception {
        activity = PurifierFixture.launch(changes);
        // The MAC comes from the extra on the screen's own intent, so it always matches the
        // purifier that screen shows.
        mac = activity.getIntent().getStringExtra("DEVICE_MAC_ADDR");
        return PurifierFixture.cloud();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean selected(int id) {
        return activity.findViewById(id).isSelected();
    }

    @Test
    public void showsStatusAndSendsModeGearAndPower() throws Exception {
        CloudHost cloud = open();
        assertEquals("80", text(R.id.main_content_insideRoom_pm25Value));
        assertEquals("95", text(R.id.main_content_insideRoom_p10mValue));
        // Data point 13 is 29815 in the fixture and must read as 25℃.
        assertEquals("25℃", text(R.id.main_content_insideRoom_temper_value));
        assertEquals("45%", text(R.id.main_content_insideRoom_humidity_value));
        // Data point 38 at the fixture's 920000 is shown as half filter life.
        assertEquals("50%", text(R.id.main_content_top_filter_value));
        assertTrue(selected(R.id.main_remoteControl_auto));
        // The control mask stays hidden while the purifier is online; the offline test checks the
        // opposite.
        assertEquals(View.GONE, activity.findViewById(R.id.main_remoteControl_mask).getVisibility());
        // Outdoor PM2.5 comes from the weather the fixture sets for its city, where 30 is the
        // outdoor value, so it is polled rather than asserted with the device readings.
        waitFor(() -> "30".equals(text(R.id.main_content_outsideRoom_pm25_value_tv)));

        // Each mode click must write data point 32: fast sends 2, sleep 3 and manual 1, starting
        // from the fixture's 0, which shows as auto.
        activity.findViewById(R.id.main_remoteControl_fast).performClick();
        waitForDp(mac, 32, 2);
        activity.findViewById(R.id.main_remoteControl_sleep).performClick();
        waitForDp(mac, 32, 3);
        activity.findViewById(R.id.main_remoteControl_manual).performClick();
        waitForDp(mac, 32, 1);
        // Choosing manual opens the gear popup, so the widget is reached through the application's
        // latest popup window.
        GearSelectWidget gear = (GearSelectWidget) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gear_select_seek_bar);
        // Marker 0 must send 6 on data point 37, replacing the fixture's 3.
        gear.setMarker(0, true);
        waitForDp(mac, 37, 6);
        // Power is data point 31, 1 in the fixture; clicking sends 2, and the power icon then
        // loses its selected state.
        activity.findViewById(R.id.main_remoteControl_power).performClick();
        waitForDp(mac, 31, 2);
        waitFor(() -> !activity.findViewById(R.id.main_remoteControl_power_icon).isSelected());
    }

    @Test
    public void temperatureBelowZeroIsShownAsItIs() throws Exception {
        // 26815 is 3000 below the fixture's 29815, and 29815 reads as 25℃, so it must read 30
        // degrees lower, -5℃, with the minus sign kept.
        open(13, 26815);
        assertEquals("-5℃", text(R.id.main_content_insideRoom_temper_value));
    }

    @Test
    public void modeReportsThatEchoCommandsAreSkipped() throws Exception {
        CloudHost cloud = open();
        // Modes 2 and 3 stand for commands the app has sent but not yet seen echoed back.
        activity.mSendWorkModeList.addAll(Arrays.asList(2, 3));
        // A report of 2 matches the head of the list, so it is only dropped from the list and the
        // screen keeps showing auto.
        cloud.setDataPoint(mac, 32, v(2));
        waitFor(() -> activity.mSendWorkModeList.equals(Arrays.asList(3)));
        assertTrue(selected(R.id.main_remoteControl_auto));
        // A report of 1 matches nothing pending, so it is applied: manual becomes selected and the
        // list, which still held 3, ends up empty.
        cloud.setDataPoint(mac, 32, v(1));
        waitFor(() -> selected(R.id.main_remoteControl_manual));
        assertTrue(activity.mSendWorkModeList.isEmpty());
    }

    @Test
    public void lowFilterTurnsRedAndOffersTheChangeGuide() throws Exception {
        CloudHost cloud = open();
        // 73600 is 8% of the fixture's 920000, and 920000 shows as 50%, so the filter must read
        // 4%.
        cloud.setDataPoint(mac, 38, v(73600));
        waitFor(() -> "4%".equals(text(R.id.main_content_top_filter_value)));
        // At low life the label switches to the purifier's red, compared by resolved color value.
        assertEquals(activity.getResources().getColor(R.color.purifier_main_textColor_red),
                ((TextView) activity.findViewById(R.id.main_content_top_filter_value)).getCurrentTextColor());
        // The same report raises a dialog naming the low filter and offering the change guide, and
        // shows the filter function row.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertNotNull(findText(root, activity.getString(R.string.filter_not_enough_notice)));
        assertNotNull(findText(root, activity.getString(R.string.change_filter_guide)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_filterElement_function_root).getVisibility());
    }

    @Test
    public void depletedFilterOnFirmware6ContinuesUse() throws Exception {
        CloudHost cloud = open();
        // Data point 5 at 2 with data point 38 at 0 must raise the depletion dialog on firmware 6,
        // the version the fixture puts in data point 29.
        cloud.setDataPoint(mac, 5, v(2));
        cloud.setDataPoint(mac, 38, v(0));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findText(root, activity.getString(R.string.dlg_filter_deplete_title)));
        // Continuing use must write 8 to data point 36.
        findText(root, activity.getString(R.string.dlg_filter_continue_use)).performClick();
        waitForDp(mac, 36, 8);
    }

    @Test
    public void depletedFilterOnOldFirmwareUpgradesThenSendsTheResurrectCommands() throws Exception {
        // open(29, 5) reports firmware 5, and firmware 6 is then published on the cloud, so the
        // depletion dialog offers an upgrade.
        CloudHost cloud = open(29, 5);
        cloud.addFirmware(Config.AIR_PURIFIER_A3XX, 6, "Filters can be brought back");
        cloud.setDataPoint(mac, 5, v(1));
        // Unlike the firmware-6 test, data point 39 is emptied here instead of 38.
        cloud.setDataPoint(mac, 39, v(0));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(root, activity.getString(R.string.dlg_filter_upgrade)).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("intent.force_upgrade", false));
        // The upgrade activity is built from the started intent so its own flow runs; the test
        // then waits for each write in turn: 34 to 1, 31 to 2, then 36 to 4 and to 8.
        UpgradeAirPurifierActivity upgrade = Robolectric.buildActivity(UpgradeAirPurifierActivity.class, next).setup().get();
        waitForDp(mac, 34, 1);
        waitForDp(mac, 31, 2);
        waitForDp(mac, 36, 4); // bottom layer, then top
        waitForDp(mac, 36, 8);
        // After the commands are sent, the upgrade screen shows its resurrect toast.
        assertEquals(upgrade.getString(R.string.toast_after_send_resurrect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlinePurifierMasksTheControls() throws Exception {
        String phone = PurifierFixture.seed();
        // The purifier is set offline before launch, so the screen opens in its offline state and
        // no data points are reported.
        PurifierFixture.cloud().setOnline(PurifierFixture.mac(phone), false);
        activity = (PurifierMainActivity) AppStart.launch("one", phone);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_remoteControl_mask).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.purifier_offline_hint).getVisibility());
        // The fast button stands for the disabled mode controls.
        assertFalse(activity.findViewById(R.id.main_remoteControl_fast).isEnabled());
    }
}
