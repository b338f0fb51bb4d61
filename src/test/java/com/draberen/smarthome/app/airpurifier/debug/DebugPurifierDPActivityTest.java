/*
 * Opens the debug data point page from the purifier screen, checks that it lists the data points,
 * and uses it to write one, checking the value that reaches the cloud.
 */
package com.draberen.smarthome.app.airpurifier.debug;

import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitForDp;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.draberen.smarthome.app.airpurifier.PurifierFixture;
import com.draberen.smarthome.app.airpurifier.PurifierMainActivity;
import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class DebugPurifierDPActivityTest {

    @Test
    public void tripleTapOnTheTitleListsAndSetsDataPoints() throws Exception {
        // Debug operations are switched on before launch so the title taps open the debug page.
        Config.setDebugOperation(true); // as MainApplication does in a debug build
        PurifierMainActivity main = PurifierFixture.launch();
        String mac = main.getIntent().getStringExtra("DEVICE_MAC_ADDR");
        // Three taps on the title bar open the debug page, whose intent is taken from the purifier
        // screen below.
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.main_title_bar_root).performClick();
        }
        DebugPurifierDPActivity debug = Robolectric.buildActivity(DebugPurifierDPActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The list must include data point 31, one of those the fixture reports.
        assertTrue(((TextView) debug.findViewById(R.id.debug_dp_list)).getText().toString().contains("dp index: 31"));
        ((EditText) debug.findViewById(R.id.debug_dp_index)).setText("33");
        ((EditText) debug.findViewById(R.id.debug_dp_value)).setText("00000001");
        // Index 33 with the text 00000001 must reach the cloud as v(1).
        debug.findViewById(R.id.debug_dp_set).performClick();
        waitForDp(mac, 33, 1);
    }
}
