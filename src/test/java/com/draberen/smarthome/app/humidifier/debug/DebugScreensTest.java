/*
 * Tests the humidifier app's debug screens under Robolectric, with the app's static debug switch
 * turned on before each test and put back after it. The first test advances Bluetooth hosts for a
 * thermometer and a humidifier, opens the scan screen from the products title, and uses tapRow to
 * open each device's tester in turn. The second test opens the main screen through
 * HumidifierFixture, taps its title three times to reach the data-point dump, and asks it for a
 * refresh.
 */
package com.draberen.smarthome.app.humidifier.debug;

import static com.draberen.smarthome.app.humidifier.HumidifierFixture.waitForDp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.smarthome.AppStart;
import com.draberen.smarthome.app.humidifier.HumidifierFixture;
import com.draberen.smarthome.app.humidifier.R;
import com.draberen.smarthome.app.humidifier.main.HumidifierMainActivity;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.BleDeviceHost;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class DebugScreensTest {

    /**
     * The cast fails with a ClassCastException if the id names a view that is not a TextView, and
     * findViewById yields null for an id missing from the layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the scan row of the named device and opens the screen it starts. */
    private static <T extends Activity> ActivityController<T> tapRow(DebugBLEMainActivity scan, String name, Class<T> cls) {
        // Builds each row afresh from the adapter, so a name can be read whether or not the list
        // has been laid out, and clicks every row whose name matches.
        ListView list = (ListView) scan.findViewById(R.id.lv_scan_result);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_debug_scan_result_name)).getText().toString())) {
                list.performItemClick(row, i, i);
            }
        }
        // Takes the next screen the scan started; the class check below fails the test if the tap
        // opened some other screen.
        Intent intent = shadowOf(scan).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() runs the new screen through create, start and resume; the caller owns the
        // controller and must end its lifecycle.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Config.DEBUG_OPERATION is static, so without this saved value the switch would stay on for
     * later tests in the same process.
     */
    private boolean debugBefore;

    /** A debug build: the app's debug switch is on. */
    @Before
    public void debugBuild() {
        // Read before the switch is set, so restore() puts back the value that held before this
        // test.
        debugBefore = Config.DEBUG_OPERATION;
        Config.setDebugOperation(true);
    }

    @After
    public void restore() {
        Config.setDebugOperation(debugBefore);
    }

    @Test
    public void productsTitleOpensTheScanThatListsBothDevicesAndTheirTestersTalkToThem() throws Exception {
        BleDeviceHost.bluetoothOn();
        // The readings are in tenths: 215 becomes the 21.5 ℃ and 480 the 48.0% asserted below, and
        // the battery value 90 shows as 90%.
        BleDeviceHost.jtht("A4:C1:38:00:22:01", 215, 480, 90);
        // The test keeps this host to count the frames it receives; the get-MAC reply checked
        // below shows the array's leading bytes as 0102030405.
        BleDeviceHost h330 = BleDeviceHost.h330("A4:C1:38:00:22:02", new byte[]{1, 2, 3, 4, 5, (byte) 0xAB});
        Activity main = AppStart.launch("two", "13924900001");
        main.findViewById(com.draberen.smarthome.app.main.R.id.products_title_bar).performClick();
        DebugBLEMainActivity scan = HumidifierFixture.next(main, DebugBLEMainActivity.class);
        ShadowLooper.idleMainLooper();
        // Both hosts must be listed once the main looper has run the scan's posted work.
        assertEquals(2, ((ListView) scan.findViewById(R.id.lv_scan_result)).getAdapter().getCount());

        ActivityController<DebugJthtDeviceActivity> jtht = tapRow(scan, BleDeviceHost.JT_HT_NAME, DebugJthtDeviceActivity.class);
        // Three seconds of looper time give the thermometer screen time to receive and show a
        // reading.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("湿度: 48.0%; 温度: 21.5 ℃; 电量: 90%;", text(jtht.get(), R.id.tv_debug_info));
        // Ends the thermometer screen's full lifecycle before the humidifier tester is opened from
        // the same scan screen.
        jtht.pause().stop().destroy();

        ActivityController<DebugHumidifierDeviceActivity> tester = tapRow(scan, BleDeviceHost.H330_NAME, DebugHumidifierDeviceActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(text(tester.get(), R.id.tv_response_command).contains("正常模式"));
        assertEquals(View.VISIBLE, tester.get().findViewById(R.id.btn_entry_test_mode).getVisibility());
        tester.get().findViewById(R.id.btn_get_mac).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(text(tester.get(), R.id.tv_response_command).contains("Mac 0102030405"));
        // Opening the tester and the single get-MAC tap together come to two frames at the
        // humidifier host.
        assertEquals(2, h330.writes.size());
        tester.pause().stop().destroy();
    }

    @Test
    public void threeTapsOnTheTitleOpenTheDataPointDump() throws Exception {
        HumidifierMainActivity main = HumidifierFixture.openMain();
        // The dump must name the same MAC that the main screen was opened with.
        String mac = main.getIntent().getStringExtra(HumidifierMainActivity.EXTRA_DEVICE_MAC_ADDR);
        // A single tap is not enough; the third tap is what starts the dump screen.
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.main_title_bar_root).performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        DebugHumidifierDPActivity dump = Robolectric.buildActivity(DebugHumidifierDPActivity.class, intent).setup().get();
        assertTrue(text(dump, R.id.tv_debug_dp_info).contains("MAC: " + mac));
        assertTrue(text(dump, R.id.tv_debug_dp_info).contains("蓝牙温湿度计状态"));
        dump.findViewById(R.id.btn_refresh_dp).performClick();
        // Waits through the fixture until the refresh has reached this device.
        waitForDp(mac, 34, 2);
    }
}
