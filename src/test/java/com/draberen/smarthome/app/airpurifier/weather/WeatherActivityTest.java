/*
 * Checks that tapping the outdoor air block on the purifier's main screen opens the weather
 * screen, and that the weather screen shows the same PM2.5, the AQI and an hourly forecast
 * starting at the next hour. Started activities are captured through their intents and built with
 * Robolectric.
 */
package com.draberen.smarthome.app.airpurifier.weather;

import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.draberen.smarthome.app.airpurifier.PurifierFixture;
import com.draberen.smarthome.app.airpurifier.PurifierMainActivity;
import com.draberen.smarthome.app.airpurifier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.draberen.smarthome.hosts.AppTestRunner;

@RunWith(AppTestRunner.class)
public class WeatherActivityTest {

    /**
     * Two overloads are needed because View and Activity each declare findViewById and share no
     * common type for it.
     */
    private static String text(android.view.View a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void outdoorBlockOpensTheWeatherOfTheDeviceCity() throws Exception {
        PurifierMainActivity main = PurifierFixture.launch();
        // The outdoor block fills in from the cloud's weather asynchronously, so the test waits
        // for "30" before tapping it.
        waitFor(() -> "30".equals(text(main, R.id.main_content_outsideRoom_pm25_value_tv)));
        main.findViewById(R.id.main_content_outsideRoom_pm25).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), intent.getComponent().getClassName());
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
        waitFor(() -> "30".equals(text(weather, R.id.purifier_weather_pollute_pm25Value)));
        assertEquals("60", ((TextView) ((android.view.ViewGroup) weather.findViewById(R.id.purifier_weather_current_aqi))
                .getChildAt(0)).getText().toString());
        // the hourly forecast, from the next hour on: each cell reads its hour
        android.view.ViewGroup hours = weather.findViewById(R.id.purifier_weather_aqi_forecast_day);
        waitFor(() -> hours.getChildCount() > 0);
        String first = text(hours.getChildAt(0), R.id.forecast_vertical_time);
        // The expected first cell is one hour ahead, formatted as hours in the default time zone.
        // For example, at 14:20 the expected text is "15:00", and at 23:40 it is "00:00".
        assertEquals(new java.text.SimpleDateFormat("HH", java.util.Locale.ROOT).format(System.currentTimeMillis() + 3600000L) + ":00", first);
    }
}
