package com.draberen.smarthome.app.airpurifier.setting.smartplan;

import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.draberen.smarthome.app.airpurifier.PurifierFixture;
import com.draberen.smarthome.app.airpurifier.PurifierMainActivity;
import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.app.airpurifier.service.GeofenceService;
import com.draberen.smarthome.app.airpurifier.setting.main.PurifierSettingMainActivity;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.lib.style.widget.SettingItemSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import smartisan.widget.SmartisanComboTitleBar;

@RunWith(AppTestRunner.class)
public class SmartPlanSetupTest {

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void firstSetupWalksLeadLocationDistanceAndSavesThePlan() throws Exception {
        PurifierMainActivity main = PurifierFixture.launch();
        ((SmartisanComboTitleBar) main.findViewById(R.id.main_title_bar_root)).getRightButtonList().get(1).performClick();
        PurifierSettingMainActivity settings = next(main, PurifierSettingMainActivity.class);
        settings.findViewById(R.id.setting_main_smartPlan_item).performClick();
        PurifierSettingLead lead = next(settings, PurifierSettingLead.class);
        lead.findViewById(R.id.setting_smartPlan_leader_start).performClick();
        PurifierSettingLocation location = next(lead, PurifierSettingLocation.class);

        // the position fix, as Android's location hands it to the AMap listener
        Location fix = new Location("gps");
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        AMapLocation aMapFix = new AMapLocation(fix);
        aMapFix.setAddress("Home Street 1");
        location.onLocationChanged(aMapFix);
        location.findViewById(R.id.setting_smartPlan_setLocation_next).performClick();
        PurifierSettingDistance distance = next(location, PurifierSettingDistance.class);
        distance.findViewById(R.id.setting_smartPlan_distance_start).performClick();
        PurifierSettingSmartPlan plan = next(distance, PurifierSettingSmartPlan.class);

        assertTrue(((SettingItemSwitch) plan.findViewById(R.id.setting_main_smartPlan)).isChecked());
        assertEquals("Home Street 1", ((TextView) plan.findViewById(R.id.setting_main_smartPlan_set_location)
                .findViewById(R.id.setting_item_text_summary)).getText().toString());
        java.util.List<String> services = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(GeofenceService.class.getName()));
        waitFor(() -> PurifierFixture.cloud().requests.stream().anyMatch(r -> r.matches("POST /v2/user/[0-9]+/property")));
    }
}
