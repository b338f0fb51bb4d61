/*
 * Tests the app update check against an update host that is started once per class and registered
 * with the shared cloud before each test. offer sets the version and APK bytes the host serves.
 * Starting the app runs a silent check, and the profile's check row runs one on request. offered
 * polls until the latest dialog is an AlertDialog whose positive button reads update_download. The
 * tests cover the download and hand-off to the installer, the no-newer-version case, a declined
 * version skipped on start but offered on request, and part-by-part version comparison.
 */
package com.draberen.updater;

import static com.draberen.smarthome.app.main.profile.ProfileTestSupport.newPhone;
import static com.draberen.smarthome.AppStart.findText;
import static com.draberen.smarthome.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.draberen.smarthome.AppStart;
import com.draberen.smarthome.app.main.MainActivity;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.UpdateHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ApkUpdaterTest {
    /**
     * Started on the first setUp and kept for the rest of the class.
     */
    private static UpdateHost sUpdates;
    private Application mApp;
    private String mInstalled;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The installed version name, which the profile row must show.
        mInstalled = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionName;
        if (sUpdates == null) {
            sUpdates = UpdateHost.start();
        }
        // Points the cloud's update info at this host before each test, so every start asks it.
        AppTestRunner.CLOUD.setAppUpdate("any", sUpdates.infoUrl());
    }

    /** The app started by a signed-in user (MainActivity checks silently for an update). */
    private static MainActivity start() throws Exception {
        return (MainActivity) AppStart.launch("none", newPhone(14));
    }

    /** The profile's "check update" row. */
    private static void checkFromProfile(MainActivity main) throws Exception {
        main.findViewById(com.draberen.smarthome.app.main.R.id.main_profile).performClick();
        waitFor(() -> main.findViewById(com.draberen.smarthome.app.main.R.id.main_profile_main_checkUpdate) != null);
        main.findViewById(com.draberen.smarthome.app.main.R.id.main_profile_main_checkUpdate).performClick();
    }

    private static AlertDialog offered() throws Exception {
        // The check finishes after the call returns, so this polls; a dialog counts only once it
        // is showing with update_download on its positive button.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && appString(R.string.update_download).equals(((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String appString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void newerVersionOnStartIsDownloadedAndHandedToTheInstaller() throws Exception {
        sUpdates.offer("99.0.1", "apk bytes".getBytes("UTF-8"));
        start();
        offered().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda store the matched intent, because captured locals
        // must be effectively final.
        Intent[] install = new Intent[1];
        // Takes started activities until one is an ACTION_VIEW, skipping any others started on the
        // way.
        waitFor(() -> (install[0] = shadowOf(mApp).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("content", install[0].getData().getScheme());
        assertEquals("com.draberen.smarthome.provider.file", install[0].getData().getAuthority());
        // The APK goes out as a content URI from the app's file provider, with read permission
        // granted to whoever opens it.
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file is downloaded into cacheDir/update as update-<version>.apk, and its bytes must
        // match what was offered.
        File file = new File(new File(mApp.getCacheDir(), "update"), "update-99.0.1.apk");
        assertEquals("apk bytes", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertTrue(install[0].getData().getPath().endsWith(file.getName()));
    }

    @Test
    public void profileCheckTellsThereIsNoNewerVersionAndStartSaysNothing() throws Exception {
        // Offers 0.9 with no bytes, which the test expects to count as not newer than the
        // installed version.
        sUpdates.offer("0.9", new byte[0]);
        MainActivity main = start();
        assertNull(ShadowToast.getTextOfLatestToast());
        // The silent check on start shows neither a toast nor a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        checkFromProfile(main);
        assertNotNull(findText(main.findViewById(com.draberen.smarthome.app.main.R.id.main_profile_main_checkUpdate), mInstalled));
        waitFor(() -> appString(R.string.no_updated_version).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void declinedVersionIsNotOfferedAgainOnStartButOnRequest() throws Exception {
        sUpdates.offer("98.0", "other apk".getBytes("UTF-8"));
        start();
        // Declines with the negative button.
        offered().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Clears the recorded dialogs, so the next assert sees only dialogs from the second start.
        ShadowDialog.reset();
        MainActivity main = start();
        // The declined version is not offered on start.
        assertNull(ShadowDialog.getLatestDialog());
        checkFromProfile(main);
        // When the check is asked for from the profile, the same version is offered again.
        offered();
    }

    @Test
    public void versionsCompareByNumberPartByPart() {
        // Parts compare as numbers, so 10 beats 9 even though 1.10 sorts before 1.9 as text.
        assertTrue(ApkUpdater.compareVersion("1.10", "1.9") > 0);
        // The second part, 2 against 3, decides before any third part is read.
        assertTrue(ApkUpdater.compareVersion("1.2.3", "1.3") < 0);
        // A missing part counts as 0.
        assertEquals(0, ApkUpdater.compareVersion("1.2", "1.2.0"));
        // A non-numeric suffix does not change the result.
        assertEquals(0, ApkUpdater.compareVersion("2.0-beta", "2.0"));
        // Any version compares above null.
        assertTrue(ApkUpdater.compareVersion("0.1", null) > 0);
    }
}
