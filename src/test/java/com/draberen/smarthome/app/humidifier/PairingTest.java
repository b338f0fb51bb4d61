/*
 * Tests pairing a BLE thermo-hygrometer with the humidifier, from the main screen's add control
 * through the pairing screen. A simulated sensor is created with Bluetooth on, and can be placed
 * within the humidifier's reach so the humidifier reports it as paired. Timeouts are reached by
 * advancing the main looper by the pairing screen's own constants. The cases are a completed
 * pair-and-remove, a pairing that never completes, and a scan that finds nothing.
 */
package com.draberen.smarthome.app.humidifier;

import static com.draberen.smarthome.app.humidifier.HumidifierFixture.cloud;
import static com.draberen.smarthome.AppStart.findText;
import static com.draberen.smarthome.AppStart.waitFor;
import static com.draberen.smarthome.app.humidifier.HumidifierFixture.waitForDp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.draberen.smarthome.app.humidifier.main.HumidifierMainActivity;
import com.draberen.smarthome.app.humidifier.pairing.PairingMainActivity;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.BleDeviceHost;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PairingTest {
    private HumidifierMainActivity main;
    private String mac;

    /** Opens the humidifier, puts the sensor (if any) in its BLE range, and taps "add" as the user does. */
    private PairingMainActivity openPairing(BleDeviceHost nearHumidifier) throws Exception {
        main = HumidifierFixture.openMain();
        mac = main.getIntent().getStringExtra(HumidifierMainActivity.EXTRA_DEVICE_MAC_ADDR);
        // Passing null places no sensor in the humidifier's reach, so pairing cannot complete
        // through it.
        if (nearHumidifier != null) {
            nearHumidifier.near(cloud(), mac);
        }
        main.findViewById(R.id.pairing_disconnected_add).performClick();
        return HumidifierFixture.next(main, PairingMainActivity.class);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void addsTheSensorShowsItsReadingsAndRemovesIt() throws Exception {
        BleDeviceHost.bluetoothOn();
        // The readings 215 and 480 show as "21.5 ℃" and "48.0 %" once paired.
        BleDeviceHost sensor = BleDeviceHost.jtht("A4:C1:38:00:11:22", 215, 480, 90);
        PairingMainActivity pairing = openPairing(sensor);
        // The pairing is confirmed when the device's raw property in the manager contains the
        // sensor's address.
        waitFor(() -> ChxDeviceManager.getInstance().getDevice(mac).getPropertyRaw().contains(sensor.device.getAddress()));
        // The humidifier pairs with the sensor and reports it with its readings.
        waitFor(pairing::isFinishing);
        assertEquals(pairing.getString(R.string.pairing_add_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> main.findViewById(R.id.pairing_connected_control).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.pairing_online), text(R.id.pairing_status_value));
        assertEquals("21.5 ℃", text(R.id.pairing_temper_value));
        assertEquals("48.0 %", text(R.id.pairing_humidify_value));

        // Removal goes through a confirmation dialog. Afterwards the main screen switches back to
        // the disconnected control.
        main.findViewById(R.id.pairing_connected_remove).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.confirm_2)).performClick();
        waitFor(() -> main.getString(R.string.pairing_remove_success).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> main.findViewById(R.id.pairing_disconnected_control).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pairingThatNeverCompletesTimesOutAndOffersRetry() throws Exception {
        BleDeviceHost.bluetoothOn();
        // near the phone, out of the humidifier's reach: the humidifier never reports it paired
        BleDeviceHost.jtht("A4:C1:38:00:11:33", 215, 480, 90);
        PairingMainActivity pairing = openPairing(null);
        // Data point 37 = 1 shows that the app asked the humidifier to pair, and the timeout is
        // counted from there.
        waitForDp(mac, 37, 1);
        // Advancing the looper by exactly PAIRING_TIMEOUT must show the failure text, with the
        // retry action visible and the screen still open.
        ShadowLooper.idleMainLooper(PairingMainActivity.PAIRING_TIMEOUT, TimeUnit.MILLISECONDS);
        assertEquals(pairing.getString(R.string.pairing_add_failure),
                ((TextView) pairing.findViewById(R.id.pairing_status_text)).getText().toString());
        assertEquals(View.VISIBLE, pairing.findViewById(R.id.pairing_action).getVisibility());
        assertTrue(!pairing.isFinishing());
    }

    @Test
    public void noSensorNearbyEndsTheSearch() throws Exception {
        BleDeviceHost.bluetoothOn();
        PairingMainActivity pairing = openPairing(null);
        // No sensor exists here, so after SCAN_TIMEOUT the screen must report that none was found.
        ShadowLooper.idleMainLooper(PairingMainActivity.SCAN_TIMEOUT, TimeUnit.MILLISECONDS);
        assertEquals(pairing.getString(R.string.pairing_not_found),
                ((TextView) pairing.findViewById(R.id.pairing_status_text)).getText().toString());
    }
}
