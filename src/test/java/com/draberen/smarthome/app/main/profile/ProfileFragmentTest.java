/*
 * Exercises each row of the Profile tab. Every test starts the app through
 * ProfileTestSupport.profileTab, which leaves MainActivity on the Profile tab with its
 * started-activity queue cleared. The first intent read after a click therefore belongs to that
 * click. Rows that open screens are checked through the intent they start, and the account rows
 * through the clipboard. The share row is checked by driving the chooser dialog it shows, whose
 * target grid is found by a recursive view search.
 */
package com.draberen.smarthome.app.main.profile;

import static com.draberen.smarthome.AppStart.findText;
import static com.draberen.smarthome.app.main.profile.ProfileTestSupport.newPhone;
import static com.draberen.smarthome.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.draberen.feedbackhelper.FeedbackActivity;
import com.draberen.smarthome.app.main.MainActivity;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.app.main.profile.home.HomeMainActivity;
import com.draberen.smarthome.hosts.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ProfileFragmentTest {

    /**
     * Uses a fresh phone number for area 13, so no test reuses another test's user.
     */
    private static MainActivity profileTab() throws Exception {
        return ProfileTestSupport.profileTab("none", newPhone(13));
    }

    /**
     * Clicks a row and returns the intent it started, or null if the click started nothing.
     */
    private static Intent tap(MainActivity main, int row) {
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeRowCountsTheHomesAndOpensThemAndFeedbackRowTheFeedbackScreen() throws Exception {
        String phone = newPhone(13);
        AppTestRunner.CLOUD.addUser(phone, "secret12", "Tester");
        AppTestRunner.CLOUD.addHome(phone, "Flat");
        MainActivity main = ProfileTestSupport.profileTab("none", phone);
        // One home was added for this user, so the row's subtitle reads "1" followed by the
        // subtitle string. The row is filled asynchronously, which is why the test waits for that
        // text.
        String count = "1" + main.getString(R.string.main_profile_main_home_subTitle);
        waitFor(() -> findText(main.findViewById(R.id.main_profile_main_home), count) != null);
        assertEquals(HomeMainActivity.class.getName(), tap(main, R.id.main_profile_main_home).getComponent().getClassName());
        Intent feedback = tap(main, R.id.main_profile_main_feedback);
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback screen is told which app it is for through the package_name extra, which
        // must equal the app's own package.
        assertEquals(main.getPackageName(), feedback.getStringExtra("package_name"));
    }

    @Test
    public void licenceRowShowsTheLicence() throws Exception {
        MainActivity main = profileTab();
        main.findViewById(R.id.main_profile_main_clause).performClick();
        // This row's intent is read from the application's shadow, not from the activity's.
        Intent intent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), intent.getComponent().getClassName());
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
        assertEquals(licence.getString(R.string.license_text), ((TextView) licence.findViewById(R.id.license_text)).getText().toString());
        // The left title-bar button closes the licence screen.
        licence.findViewById(R.id.title_bar_custom_btn_left).performClick();
        assertTrue(licence.isFinishing());
    }

    @Test
    public void websiteOpensTheBrowserAndAccountRowsCopyTheirIds() throws Exception {
        MainActivity main = profileTab();
        Intent web = tap(main, R.id.main_profile_main_webSite);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://" + main.getString(R.string.main_profile_main_webSite_url), web.getDataString());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each account row copies its name string to the clipboard. The first item of the primary
        // clip is compared after each click, so the second click must replace the first clip.
        main.findViewById(R.id.main_profile_main_wechatOA).performClick();
        assertEquals(main.getString(R.string.main_profile_main_wechatOA_name), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        main.findViewById(R.id.main_profile_main_weiBo).performClick();
        assertEquals(main.getString(R.string.main_profile_main_webo_name), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Depth-first search that returns the view itself if it is a GridView, otherwise the first
     * GridView found among its children in order. It returns null for a leaf view or for a tree
     * without a grid.
     */
    private static GridView grid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup never
        // enters the loop and is never cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void shareRowSendsTheTextToTheChosenApp() throws Exception {
        // Registers an app labelled Notes as a handler for plain-text ACTION_SEND in the package
        // manager. The share dialog can then list it as a target.
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "org.example.notes";
        notes.activityInfo.name = "org.example.notes.ShareActivity";
        notes.nonLocalizedLabel = "Notes";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.packageName = notes.activityInfo.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
        MainActivity main = profileTab();
        main.findViewById(R.id.main_profile_main_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The target grid is filled in after the dialog appears, so the test polls for it before
        // reading it.
        waitFor(() -> grid(dialog.getWindow().getDecorView()) != null);
        GridView targets = grid(dialog.getWindow().getDecorView());
        // Cells are built straight from the adapter rather than read from the laid-out grid. The
        // test clicks every cell whose text includes Notes.
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            View cell = targets.getAdapter().getView(i, null, targets);
            if (findText(cell, "Notes") != null) {
                cell.performClick();
            }
        }
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.example.notes", sent.getComponent().getPackageName());
        // The shared text is the share string followed directly by the download address, with
        // nothing between them.
        assertEquals(main.getString(R.string.share_app_purifier_string) + main.getString(R.string.app_download_address),
                sent.getStringExtra(Intent.EXTRA_TEXT));
        // Picking a target must also dismiss the chooser dialog.
        assertFalse(dialog.isShowing());
    }
}
