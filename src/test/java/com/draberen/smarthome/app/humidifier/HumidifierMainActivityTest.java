/*
 * Exercises the humidifier's main screen through HumidifierFixture. The fixture seeds a new user
 * whose humidifier holds data points, opens the screen from the products list, and returns it. The
 * tests then compare what the screen shows against those data points. They tap controls and poll
 * the cloud until the written data point values arrive, and they change data points or the online
 * flag in the cloud to check that the screen follows. A last test renders the products-list card
 * for a thermo-hygrometer built on the same device.
 */
package com.draberen.smarthome.app.humidifier;

import static com.draberen.smarthome.app.humidifier.HumidifierFixture.cloud;
import static com.draberen.smarthome.app.humidifier.HumidifierFixture.v;
import static com.draberen.smarthome.AppStart.waitFor;
import static com.draberen.smarthome.app.humidifier.HumidifierFixture.waitForDp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draberen.smarthome.app.humidifier.main.HumidifierMainActivity;
import com.draberen.smarthome.app.main.device.baseadapter.ProductsBaseAdapter;
import com.draberen.smarthome.app.main.device.item.JT_HT_Item;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.CloudHost;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.ble.JT_HT_Device;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class HumidifierMainActivityTest {
    private HumidifierMainActivity activity;
    private String mac;

    /**
     * The changes are index/value pairs that override the fixture's default data points. The
     * method also sets the activity and mac fields that the other helpers read.
     */
    private CloudHost open(Object... changes) throws Exception {
        activity = HumidifierFixture.openMain(changes);
        mac = activity.getIntent().getStringExtra(HumidifierMainActivity.EXTRA_DEVICE_MAC_ADDR);
        return cloud();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a control; mode writes wait 300 ms in the app's write queue, so the clock moves on past that. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void rowOpensTheScreenThatShowsRoomAndWeatherAndSendsModesAndPower() throws Exception {
        CloudHost cloud = open();
        // These come from the fixture's defaults: 455 shows as "45.5%", 250 as "25.0℃", water 50
        // as "50%", and mode 2 selects medium speed.
        assertEquals("45.5%", text(R.id.main_content_insideRoom_humidity_Value));
        assertEquals("25.0℃", text(R.id.main_content_insideRoom_temper_value));
        assertEquals("适宜", text(R.id.main_content_insideRoom_suitability_value));
        assertEquals("50%", text(R.id.main_content_insideRoom_remainingWater_Value));
        assertTrue(activity.findViewById(R.id.main_remoteControl_medium_speed).isSelected());
        // The outdoor values come from the weather seeded for the city (20 ℃ and 40 %). They load
        // asynchronously, so the first one is polled.
        waitFor(() -> "20℃".equals(text(R.id.main_content_outsideRoom_temp_value)));
        assertEquals("40%", text(R.id.main_content_outsideRoom_humidity_value));

        click(R.id.main_remoteControl_auto);
        // Auto mode is written as data point 32 = 0. In auto the describe row is visible, and its
        // tip toggles a dialog open and shut.
        waitForDp(mac, 32, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_control_describe).getVisibility());
        click(R.id.main_control_describe_tip);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.main_control_describe_tip);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.main_remoteControl_high_speed);
        waitForDp(mac, 32, 3);
        click(R.id.main_remoteControl_power);
        // Power off is written as data point 31 = 0. The icon only deselects once the screen has
        // taken the new state, hence the wait.
        waitForDp(mac, 31, 0);
        waitFor(() -> !activity.findViewById(R.id.main_remoteControl_power_icon).isSelected());
        // Power on again sends the mode the device had before it was switched off.
        click(R.id.main_remoteControl_power);
        waitForDp(mac, 31, 1);
        waitForDp(mac, 32, 3);
        waitFor(() -> activity.findViewById(R.id.main_remoteControl_high_speed).isSelected());
    }

    @Test
    public void powerOnAfterCleanModeRestoresAuto() throws Exception {
        // The device starts switched off in mode 4. Powering on writes mode 0 (auto) together with
        // power 1, instead of sending mode 4 back.
        open(31, 0, 32, 4);
        click(R.id.main_remoteControl_power);
        waitForDp(mac, 32, 0);
        waitForDp(mac, 31, 1);
        assertTrue(activity.findViewById(R.id.main_remoteControl_auto).isSelected());
    }

    @Test
    public void comfortFollowsHumidityAndTemperatureAndWaterLevel() throws Exception {
        // Humidity 200 is 20.0 %RH, which reads as dry. Water 10 makes the remaining-water value
        // red.
        CloudHost cloud = open(12, 200, 3, 10);
        assertEquals("干燥", text(R.id.main_content_insideRoom_suitability_value));
        assertEquals(activity.getResources().getColor(R.color.humidifier_house_inside_textColor_red),
                ((TextView) activity.findViewById(R.id.main_content_insideRoom_remainingWater_Value)).getCurrentTextColor());
        // At 25 ℃ comfort ends at 55 %RH; at 30 ℃ it ends at 30 %RH, so the same 50 %RH turns damp.
        cloud.setDataPoint(mac, 12, v(560));
        waitFor(() -> "潮湿".equals(text(R.id.main_content_insideRoom_suitability_value)));
        cloud.setDataPoint(mac, 12, v(500));
        waitFor(() -> "适宜".equals(text(R.id.main_content_insideRoom_suitability_value)));
        // Humidity stays at 50.0 %RH while the temperature rises from 250 to 300, that is 30.0 ℃.
        cloud.setDataPoint(mac, 11, v(300));
        waitFor(() -> "潮湿".equals(text(R.id.main_content_insideRoom_suitability_value)));
        // A water report of 100 must replace the earlier 10 on screen.
        cloud.setDataPoint(mac, 3, v(100));
        waitFor(() -> "100%".equals(text(R.id.main_content_insideRoom_remainingWater_Value)));
    }

    @Test
    public void offlineMaskFollowsTheDeviceInTheCloud() throws Exception {
        CloudHost cloud = open();
        assertEquals(View.GONE, activity.findViewById(R.id.humidifier_offline_hint).getVisibility());
        // Going offline in the cloud must show both the offline hint and the content mask. Coming
        // back online hides both again.
        cloud.setOnline(mac, false);
        waitFor(() -> activity.findViewById(R.id.humidifier_offline_hint).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_describe_content_mask).getVisibility());
        cloud.setOnline(mac, true);
        waitFor(() -> activity.findViewById(R.id.humidifier_offline_hint).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.main_describe_content_mask).getVisibility());
    }

    @Test
    public void thermoHygrometerCardShowsASubZeroTemperature() throws Exception {
        // Data point 38 = -50 is shown on the card as "-5℃".
        open(38, -50);
        ProductsBaseAdapter adapter = new ProductsBaseAdapter(activity);
        // The adapter is built directly around a JT_HT_Device wrapping the same managed device.
        // unregisterEventBus is called once the card is rendered, so the adapter stays subscribed
        // only as long as it is needed.
        adapter.setData(Collections.singletonList(new JT_HT_Item(new JT_HT_Device(ChxDeviceManager.getInstance().getDevice(mac)))));
        View card = adapter.getView(0, null, new FrameLayout(activity));
        adapter.unregisterEventBus();
        assertEquals("-5℃", ((TextView) card.findViewById(R.id.humidifier_indoor_value)).getText().toString());
        assertEquals("", ((TextView) card.findViewById(R.id.humidifier_indoor_info)).getText().toString());
    }
}
