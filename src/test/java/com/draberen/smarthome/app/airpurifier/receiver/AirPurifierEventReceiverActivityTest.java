/*
 * Checks how purifier fault events become a popup and how fault masks are spelled out. The first
 * test launches a two-device account and sends the same fault value on data point 5 to a
 * humidifier and then to a purifier. It expects exactly one resolvable popup intent, for the
 * purifier, whose activity shows a toast with the device name and the decoded faults and then
 * finishes. The other tests call convertToString directly with a separator and check the text for
 * two bits, an unnamed bit and the two RFID board constants.
 */
package com.draberen.smarthome.app.airpurifier.receiver;

import static com.draberen.smarthome.app.airpurifier.PurifierFixture.v;
import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.draberen.smarthome.AppStart;
import com.draberen.smarthome.app.airpurifier.PurifierFixture;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.util.EventReceiverBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AirPurifierEventReceiverActivityTest {

    /** A fault in data point 5 opens the popup with the decoded mask for the purifier; the humidifier's (it has no fault screen) opens none. */
    @Test
    public void faultInDataPoint5OpensThePopupForThePurifierOnly() throws Exception {
        AppStart.launch("two", "13950002401");
        // The MACs follow PurifierFixture.mac: a prefix plus phone.substring(5), here 002401 from
        // 13950002401.
        String purifier = "ACCF23002401", humidifier = "ACCF24002401";
        Application app = RuntimeEnvironment.getApplication();
        PurifierFixture.cloud().setDataPoint(humidifier, 5, v(0x000C));
        // Waiting until the device manager holds the humidifier's value means its event has been
        // handled before the purifier's is sent, so any popup it started would already be queued.
        waitFor(() -> ChxDeviceManager.getInstance().getDevice(humidifier).getDataPoints().stream()
                .anyMatch(p -> p.getIndex() == 5 && Arrays.equals(v(0x000C), (byte[]) p.getValue())));
        PurifierFixture.cloud().setDataPoint(purifier, 5, v(0x000C));
        List<Intent> popups = new ArrayList<>();
        waitFor(() -> {
            // Each poll drains every started intent, keeping only those that resolve to an
            // activity.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (app.getPackageManager().resolveActivity(i, 0) != null) {
                    popups.add(i);
                }
            }
            return !popups.isEmpty();
        });
        // Exactly one popup means the humidifier's identical fault started nothing that resolves.
        assertEquals(1, popups.size());
        assertEquals(purifier, popups.get(0).getStringExtra(EventReceiverBaseActivity.EVENT_DEVICE_MAC_KEY));
        AirPurifierEventReceiverActivity popup = Robolectric.buildActivity(AirPurifierEventReceiverActivity.class, popups.get(0)).setup().get();
        String text = ShadowToast.getTextOfLatestToast();
        // 0x000C sets bits 2 and 3 (4 + 8); the toast lists their names lowest bit first, each
        // after a newline and a space.
        assertTrue(text, text.contains("Purifier") && text.contains("\n 倾倒\n 开盖"));
        // The popup shows its toast and then finishes itself.
        assertTrue(popup.isFinishing());
    }

    @Test
    public void maskDecodesEachBitInOrderAndShowsUnknownValues() {
        // 0x8008 sets bits 3 and 15; the names come out lowest bit first, each after the
        // separator.
        assertEquals("/开盖/上滤芯寿命快到期", AirPurifierEventReceiverActivity.convertToString(0x8008, "/"));
        // Bit 16, 0x10000 = 65536, has no name, so its decimal value is shown after Event:.
        assertEquals("/Event: 65536", AirPurifierEventReceiverActivity.convertToString(0x10000, "/"));
    }

    /** Bit 8 is the upper RFID control board's fault, bit 9 the lower one's. */
    @Test
    public void rfidBoardFaultsNameTheirBoard() {
        assertEquals("/RFID控制板通信故障上", AirPurifierEventReceiverActivity.convertToString(AirPurifierEventReceiverActivity.FAULT_RFID_UPPER, "/"));
        assertEquals("/RFID控制板通信故障下", AirPurifierEventReceiverActivity.convertToString(AirPurifierEventReceiverActivity.FAULT_RFID_LOWER, "/"));
    }
}
