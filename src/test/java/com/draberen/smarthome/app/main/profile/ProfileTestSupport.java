package com.draberen.smarthome.app.main.profile;

import static com.draberen.smarthome.AppStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import com.draberen.smarthome.AppStart;
import com.draberen.smarthome.app.main.MainActivity;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.manager.HomeManager;

import org.robolectric.RuntimeEnvironment;

/** Shared by the profile tests: the app started as AppStart does, on its Profile tab. */
public final class ProfileTestSupport {
    private static int sNext;

    /** A phone number of the profile tests (1370 + area + serial), unique in the run. */
    public static synchronized String newPhone(int area) {
        return String.format("1370%02d%05d", area, ++sNext);
    }

    /** AppStart.launch, with the home cache a new process starts with (MainApplication -> ChxRestful.init -> HomeManager.init). */
    public static MainActivity launch(String state, String phone) throws Exception {
        HomeManager.getInstance().init(RuntimeEnvironment.getApplication());
        return (MainActivity) AppStart.launch(state, phone);
    }

    /** The app started from the launcher in this state for this user, showing its Profile tab. */
    public static MainActivity profileTab(String state, String phone) throws Exception {
        MainActivity main = launch(state, phone);
        main.findViewById(R.id.main_profile).performClick();
        waitFor(() -> main.findViewById(R.id.main_profile_main_clause) != null);
        shadowOf(main).clearNextStartedActivities();
        return main;
    }
}
