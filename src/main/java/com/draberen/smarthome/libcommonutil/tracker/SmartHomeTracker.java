/*
 * Wraps the tracker library's Agent in a lazily created singleton that reports launches, new users
 * and product events. init must run before any event call; it sets up the agent, reports a new
 * user only while a stored preference flag is unset, reports a launch and flushes. Event ids are
 * the product id followed by a sub id.
 */
package com.draberen.smarthome.libcommonutil.tracker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.draberen.smarthome.libcommonutil.utils.ChannelUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.trackerlib.Agent;

public class SmartHomeTracker {

    private static SmartHomeTracker sInstance;
    /**
     * Static but assigned in the private constructor, so it is set only after getInstance has run.
     */
    private static Agent mTrackerAgent;

    public static SmartHomeTracker getInstance() {
        if (sInstance == null) {
            sInstance = new SmartHomeTracker();
        }
        return sInstance;
    }

    private SmartHomeTracker() {
        mTrackerAgent = Agent.getInstance();
    }

    public void init(Application application) {
        LogUtil.d(Constants.APP_CHANNEL_KEY+" : "+ ChannelUtil.getChannelId(application));
        mTrackerAgent.init(application);

        reportNewUser(application);

        onLaunch();

        mTrackerAgent.flush();
    }

    public void event(String subEventId) {
        // Sub id 0002 becomes A430002.
        String eventId = Constants.PRODUCT_ID + subEventId;
        mTrackerAgent.onEvent(eventId);
    }

    public void event(String subEventId, String extraProperties) {
        String eventId = Constants.PRODUCT_ID + subEventId;
        mTrackerAgent.onEvent(eventId, extraProperties);
    }

    private void reportNewUser(Application application) {
        SharedPreferences sp = application.getApplicationContext().
                getSharedPreferences(Constants.TRACK_PREF_FILE_NAME, Context.MODE_PRIVATE);
        // The flag defaults to false, so the first init with no stored flag reports a new user and
        // stores true; later inits skip the report.
        boolean firstLaunch = sp.getBoolean(Constants.PREF_KEY_FIRST_LAUNCH, false);
        if (!firstLaunch) {
            try {
                // Failures are printed rather than thrown and the flag is still written, so a
                // failed report is not retried.
                mTrackerAgent.onNewUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // record that app has been launched
            sp.edit().putBoolean(Constants.PREF_KEY_FIRST_LAUNCH, true).apply();
        }
    }

    private void onLaunch() {
        // Errors are printed and swallowed so init still reaches flush.
        try {
            mTrackerAgent.onLaunch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class Constants {
        public static final String APP_CHANNEL_KEY = "AppChannel";
        public static final String PRODUCT_ID = "A43";

        public static final String FIRST_LAUNCH = "0000";
        public static final String LAUNCH = "0001";
        public static final String SETTING_STATUS = "0002";
        public static final String ERROR_REASON = "0004";


        private static final String TRACK_PREF_FILE_NAME = "tracker";
        private static final String PREF_KEY_FIRST_LAUNCH = "first_launch";
    }
}
