package com.draberen.smarthome.app.main.profile;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draberen.smarthome.AppStart;
import com.draberen.smarthome.app.main.MainActivity;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.manager.HomeManager;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Shared by the profile tests (issues 11 and 12): the app started as AppStart does, on its Profile tab. */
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

    /** Runs the main looper until the condition holds (up to 20 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /** The first view under root showing exactly this text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
