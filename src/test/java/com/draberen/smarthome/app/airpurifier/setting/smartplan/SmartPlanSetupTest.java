/*
 * Tests the first setup of the smart plan, walking from settings through the lead, location and
 * distance screens to the plan screen. AMapHost serves the places used, by name and by coordinate.
 * The location screen's marker title, read by reflection, shows which place the screen has
 * resolved. At the end, the plan switch must be on, the chosen place must be shown,
 * GeofenceService must have been started and a user property must have been posted to the cloud.
 */
package com.draberen.smarthome.app.airpurifier.setting.smartplan;

import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.draberen.smarthome.app.airpurifier.PurifierFixture;
import com.draberen.smarthome.app.airpurifier.PurifierMainActivity;
import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.app.airpurifier.service.GeofenceService;
import com.draberen.smarthome.app.airpurifier.widget.SearchBar;
import com.draberen.smarthome.app.airpurifier.setting.main.PurifierSettingMainActivity;
import com.draberen.smarthome.hosts.AMapHost;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.lib.style.widget.SettingItemSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import smartisan.widget.SmartisanComboTitleBar;

@RunWith(AppTestRunner.class)
public class SmartPlanSetupTest {

    /**
     * Unlike the helper of the same name in the other tests, this one waits first, because these
     * screens may start the next one after a delay.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The purifier's settings, its smart plan row and the guide's start: the location screen of a first setup. */
    private static PurifierSettingLocation locationScreen() throws Exception {
        PurifierMainActivity main = PurifierFixture.launch();
        ((SmartisanComboTitleBar) main.findViewById(R.id.main_title_bar_root)).getRightButtonList().get(1).performClick();
        PurifierSettingMainActivity settings = next(main, PurifierSettingMainActivity.class);
        settings.findViewById(R.id.setting_main_smartPlan_item).performClick();
        PurifierSettingLead lead = next(settings, PurifierSettingLead.class);
        lead.findViewById(R.id.setting_smartPlan_leader_start).performClick();
        return next(lead, PurifierSettingLocation.class);
    }

    /** The address on the location screen's marker (its title). */
    private static String markerTitle(PurifierSettingLocation location) throws Exception {
        // Reads the private mCenterMarker field. It is null until the screen has placed a marker,
        // so the method then returns null.
        Field f = PurifierSettingLocation.class.getDeclaredField("mCenterMarker");
        f.setAccessible(true);
        return f.get(location) == null ? null : ((Marker) f.get(location)).getTitle();
    }

    /** The phone's fix, then a searched place picked and the map dragged from it: the place where the map stops is saved. */
    @Test
    public void firstSetupWalksLeadLocationDistanceAndSavesThePlan() throws Exception {
        // where the phone is (the run's default position), as AMap's servers know it, and two places far from it
        AMapHost.addPlace("Home", "Home Street 1", 39.92, 116.46);
        AMapHost.addPlace("Coastal City", "1 Coast Road", 22.52, 113.94);
        // This place is 0.003 degrees north of Coastal City, about 330 m. It is the place the map
        // is later dragged to.
        AMapHost.addPlace("Coastal Pier", "3 Coast Road", 22.523, 113.94);
        PurifierSettingLocation location = locationScreen();
        // The phone's fix has been resolved to the "Home" place.
        waitFor(() -> "Home".equals(markerTitle(location)));
        // The SearchBar's first child is used as its text field.
        EditText editor = (EditText) ((SearchBar) location.findViewById(R.id.search_bar)).getChildAt(0);
        editor.performClick();
        editor.setText("Coastal City");
        ListView list = location.findViewById(R.id.search_list);
        // Exactly one of the three places has a name containing "Coastal City".
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        waitFor(() -> "Coastal City".equals(markerTitle(location)));
        // the user drags the map north to the pier
        ((TextureMapView) location.findViewById(R.id.map)).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.523, 113.94), 16));
        waitFor(() -> "Coastal Pier".equals(markerTitle(location)));
        location.findViewById(R.id.setting_smartPlan_setLocation_next).performClick();
        PurifierSettingDistance distance = next(location, PurifierSettingDistance.class);
        // The distance screen must receive the dragged latitude 22.523, not the searched 22.52.
        assertEquals(22.523, distance.getIntent().getDoubleExtra("intent_param_location_lat", 0), 1e-9);
        distance.findViewById(R.id.setting_smartPlan_distance_start).performClick();
        PurifierSettingSmartPlan plan = next(distance, PurifierSettingSmartPlan.class);

        assertTrue(((SettingItemSwitch) plan.findViewById(R.id.setting_main_smartPlan)).isChecked());
        assertEquals("Coastal Pier", ((TextView) plan.findViewById(R.id.setting_main_smartPlan_set_location)
                .findViewById(R.id.setting_item_text_summary)).getText().toString());
        java.util.List<String> services = new java.util.ArrayList<>();
        // Drains every recorded service start and keeps the class names, so a failing assertion
        // prints them all.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(GeofenceService.class.getName()));
        // Saving the plan posts a user property, which may arrive after the plan screen opens.
        waitFor(() -> PurifierFixture.cloud().requests.stream().anyMatch(r -> r.matches("POST /v2/user/[0-9]+/property")));
    }

    @Test
    public void placeSearchListsThePlacesWhoseNameHoldsTheText() throws Exception {
        AMapHost.addPlace("Riverside Park", "2 River Road", 39.95, 116.40);
        AMapHost.addPlace("Riverside Mall", "9 River Road", 39.96, 116.41);
        PurifierSettingLocation location = locationScreen();
        SearchBar bar = location.findViewById(R.id.search_bar);
        EditText editor = (EditText) bar.getChildAt(0);
        editor.performClick();
        editor.setText("Riverside");
        ListView list = location.findViewById(R.id.search_list);
        // Both places contain "Riverside", so the list must show two rows.
        waitFor(() -> list.getAdapter().getCount() == 2);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            found.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        // The rows must appear in the order the places were added.
        assertEquals(Arrays.asList("Riverside Park", "Riverside Mall"), found);
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
