/*
 * Tests the time plan screens against the fixture's cloud. Tapping the settings row syncs timers
 * and opens the single-plan screen, and that screen's left title button saves. The tests check
 * what was stored by querying the cloud directly over HTTP with the signed-in user's access token,
 * so the checks do not go through the app. They cover the defaults, the saved weekdays and
 * moments, how the plan count on the cloud decides which plan opens, and the entry screen's add
 * button.
 */
package com.draberen.smarthome.app.airpurifier.setting.timeplan;

import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.smarthome.app.airpurifier.PurifierFixture;
import com.draberen.smarthome.app.airpurifier.PurifierMainActivity;
import com.draberen.smarthome.app.airpurifier.PurifierParamRepository;
import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.app.airpurifier.setting.main.PurifierSettingMainActivity;
import com.draberen.smarthome.lib.style.widget.SettingItemSwitch;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.draberen.smarthome.hosts.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import smartisan.widget.SmartisanComboTitleBar;

@RunWith(AppTestRunner.class)
public class PurifierTimePlanTest {
    private PurifierSettingMainActivity settings;

    private void openSettings() throws Exception {
        PurifierMainActivity main = PurifierFixture.launch();
        ((SmartisanComboTitleBar) main.findViewById(R.id.main_title_bar_root)).getRightButtonList().get(1).performClick();
        settings = Robolectric.buildActivity(PurifierSettingMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps the "time plan" row and opens the screen the sync leads to (null when none is started). */
    private PurifierTimePlanSingleActivity tapTimePlan() throws Exception {
        ShadowToast.reset();
        settings.findViewById(R.id.setting_main_timePlan_item).performClick();
        // Waits for either a started screen or a toast. The reset above keeps an older toast from
        // ending the wait early.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        Intent next = shadowOf(settings).getNextStartedActivity();
        return next == null ? null : Robolectric.buildActivity(PurifierTimePlanSingleActivity.class, next).setup().get();
    }

    /** The user's timers as the cloud holds them. */
    private static JsonArray cloudTimers() throws Exception {
        // Posts an empty JSON object to the tasks endpoint and returns the response's "list"
        // array.
        return post("v2/timer/tasks", "{}").getAsJsonArray("list");
    }

    private static JsonObject post(String path, String body) throws Exception {
        // Paths are appended with no leading slash, so this relies on url() ending with "/".
        HttpURLConnection c = (HttpURLConnection) new URL(PurifierFixture.cloud().url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Access-Token", XLinkUserManager.getInstance().getAccessToken());
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // On an HTTP error status, getInputStream throws an IOException, so a failed request fails
        // the test.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
    }

    private static String sub(Activity a, int id) {
        // Reads the subtitle text inside the setting item with the given id.
        return ((TextView) a.findViewById(id).findViewById(R.id.setting_item_text_subtitle)).getText().toString();
    }

    @Test
    public void newPlanWithDefaultsIsSavedFromTheTitleButton() throws Exception {
        openSettings();
        PurifierTimePlanSingleActivity plan = tapTimePlan();
        // A new plan defaults to starting at 22:00 and ending at 08:00.
        assertEquals("22:00", sub(plan, R.id.timePlan_base_start_time));
        assertEquals("08:00", sub(plan, R.id.timePlan_base_end_time));
        ((SettingItemSwitch) plan.findViewById(R.id.timePlan_scrollView_content_switcher)).setChecked(true);
        ListView days = (ListView) plan.findViewById(R.id.timePlan_base_day_select_list);
        // Lays out the list's rows so that getChildAt returns a row that can be clicked.
        shadowOf(days).populateItems();
        days.getChildAt(0).performClick(); // Monday off
        plan.findViewById(R.id.title_bar_custom_btn_left).performClick();
        waitFor(plan::isFinishing);

        JsonObject timer = cloudTimers().get(0).getAsJsonObject();
        assertEquals("2", timer.get("status").getAsString());
        // With Monday unchecked, weekday 2 is missing, so this numbering has Monday as 2 and
        // Sunday as 1. The list runs Tuesday to Saturday and then Sunday.
        assertEquals("[3,4,5,6,7,1]", timer.getAsJsonObject("timer").getAsJsonObject("schedule").get("include_weekday").toString());
        JsonArray actions = timer.getAsJsonArray("actions");
        // The cloud stores the moments with seconds, as 22:00:00 and 08:00:00.
        assertEquals("22:00:00", actions.get(0).getAsJsonObject().get("moment").getAsString());
        assertEquals("08:00:00", actions.get(1).getAsJsonObject().get("moment").getAsString());
    }

    @Test
    public void oneCloudPlanOpensAndIsDeletedMoreOpenANewOne() throws Exception {
        openSettings();
        // In the first round, a plan is saved, reopened as the stored plan and then deleted. In
        // the second round, the saved plan is kept, so one timer remains on the cloud.
        for (int i = 0; i < 2; i++) {
            tapTimePlan().findViewById(R.id.title_bar_custom_btn_left).performClick();
            waitFor(() -> cloudTimers().size() == 1);
            PurifierTimePlanSingleActivity plan = tapTimePlan();
            assertTrue(plan.hasTimePlan());
            if (i == 0) {
                plan.findViewById(R.id.timePlan_base_delete_btn).performClick();
                waitFor(() -> cloudTimers().size() == 0);
            }
        }
        // a second plan made elsewhere: with more than one the sync keeps none, so a new plan opens and the cloud keeps both
        String action = "{\"name\":\"%s\",\"moment\":\"%s\",\"config\":{\"device_id\":"
                + PurifierParamRepository.getInstance().getDevice().getDeviceId() + ",\"datapoint\":[{\"index\":\"31\",\"value\":\"%s\"}]}}";
        post("v2/timer/task", "{\"name\":\"other\",\"actions\":[" + String.format(action, "start", "07:00:00", "00000001") + ","
                + String.format(action, "end", "09:00:00", "00000000") + "],\"timer\":{\"schedule\":{\"include_weekday\":[1]}}}");
        waitFor(() -> cloudTimers().size() == 2);
        assertFalse(tapTimePlan().hasTimePlan());
        // Opening the screen must not delete either of the two timers.
        assertEquals(2, cloudTimers().size());
    }

    @Test
    public void entryScreenAddButtonOpensTheAddScreen() {
        // The entry screen is built with no intent.
        PurifierTimePlanMainActivity entry = Robolectric.buildActivity(PurifierTimePlanMainActivity.class).setup().get();
        entry.findViewById(R.id.timePlan_add).performClick();
        assertEquals(PurifierTimePlanAddActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
