/*
 * Drives the home screens hosted by HomeMainActivity: the list, detail, members, invitation,
 * devices and device picker screens. Each test reaches them as a user would, from the Profile
 * tab's home row, and builds the activity from the intent that row started. Server work is
 * asynchronous, so each step polls with waitFor. Results are checked against the server through
 * homes() or against the test cloud's request log. Rotation is simulated with
 * ActivityController.recreate, after which dialogs are reached through their fragment tags. QR
 * invitations are drawn by the owner's screen, saved as PNG files and read back through the
 * scanner that MainActivity starts. Native graphics mode makes those bitmaps hold real pixels.
 */
package com.draberen.smarthome.app.main.profile.home;

import static com.draberen.smarthome.AppStart.findText;
import static com.draberen.smarthome.app.main.profile.ProfileTestSupport.newPhone;
import static com.draberen.smarthome.app.main.profile.ProfileTestSupport.profileTab;
import static com.draberen.smarthome.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.draberen.smarthome.app.main.MainActivity;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.app.main.profile.ProfileTestSupport;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.lib.smartdevicev2.manager.HomeManager;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeListResponse;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.encoding.EncodingHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeMainActivityTest {

    /** The app started for this user; the Profile tab's home row opens the homes. */
    private static HomeMainActivity openHomes(String state, String phone) throws Exception {
        // Returns only the activity, for tests that never need to pause or recreate it.
        return homesController(state, phone).get();
    }

    /**
     * Returns the controller after setup, that is create, start and resume, so tests can later
     * pause, resume or recreate the activity.
     */
    private static ActivityController<HomeMainActivity> homesController(String state, String phone) throws Exception {
        MainActivity main = profileTab(state, phone);
        main.findViewById(R.id.main_profile_main_home).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(HomeMainActivity.class, intent).setup();
    }

    /**
     * Assumes the latest dialog is a support AlertDialog; the cast fails otherwise.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** Presses the button of the dialog that the dialog fragment under this tag shows. */
    private static void clickDialogButton(HomeMainActivity a, String tag, int which) throws Exception {
        // After a recreate the dialog is shown again by its fragment, so the fragment is looked up
        // by tag. The click waits until that fragment's dialog is showing.
        FragmentManager fm = a.getSupportFragmentManager();
        waitFor(() -> fm.findFragmentByTag(tag) != null && ((DialogFragment) fm.findFragmentByTag(tag)).getDialog().isShowing());
        ((AlertDialog) ((DialogFragment) fm.findFragmentByTag(tag)).getDialog()).getButton(which).performClick();
    }

    /**
     * Asks HomeManager for the current user's homes and blocks until the callback fires. On error
     * it returns an empty list. A one-element array serves as a flag that the anonymous callback
     * can set. Each call sends a new request, so a waitFor on it polls the server.
     */
    private static List<HomeListResponse.HomeBean> homes() throws Exception {
        final List<HomeListResponse.HomeBean> result = new ArrayList<>();
        final boolean[] done = {false};
        HomeManager.getInstance().getHomeList(new RESTfulCallback<List<HomeListResponse.HomeBean>>() {
            public void onStart() { }
            public void onResponse(int status, List<HomeListResponse.HomeBean> homes) { result.addAll(homes); done[0] = true; }
            public void onError(int status, String msg) { done[0] = true; }
        });
        waitFor(() -> done[0]);
        return result;
    }

    private static ListView list(Activity a, int id) throws Exception {
        // Waits only for the list and its adapter, not for any rows. Callers that need rows wait
        // on the count themselves.
        waitFor(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null);
        return (ListView) a.findViewById(id);
    }

    private static boolean dialogShows() {
        // The latest dialog is null before any dialog has been shown in the test.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void createListRenameDevicesAndDeleteAHome() throws Exception {
        String phone = newPhone(11);
        // The MAC is the fixed prefix followed by the phone's last six digits. For serial 7 of
        // area 11 the phone is 13701100007, giving ACCF23100007. The picker rows are later matched
        // against this MAC.
        String mac = "ACCF23" + phone.substring(phone.length() - 6);
        HomeMainActivity a = openHomes("two", phone);
        list(a, R.id.home_list);
        // Creating a home opens its detail with the default name. Going back shows the list, which
        // must then hold exactly that one home.
        a.findViewById(R.id.btn_create_home).performClick();
        waitFor(() -> a.findViewById(R.id.home_detail_edt_name) != null
                && HomeManager.DEFAULT_HOME_NAME.equals(((EditText) a.findViewById(R.id.home_detail_edt_name)).getText().toString()));
        a.findViewById(R.id.title_bar_custom_btn_left).performClick();
        ListView homes = list(a, R.id.home_list);
        waitFor(() -> homes.getAdapter().getCount() == 1);
        // Item clicks here pass a null view; only the position is used.
        homes.performItemClick(null, 0, 0);

        waitFor(() -> a.findViewById(R.id.home_detail_edt_name) != null
                && HomeManager.DEFAULT_HOME_NAME.equals(((EditText) a.findViewById(R.id.home_detail_edt_name)).getText().toString()));
        ListView members = list(a, R.id.home_member_list);
        // A home of just its creator shows two member rows: the user, marked with the myself
        // string, and a last row that opens the invitation screen.
        assertEquals(2, members.getAdapter().getCount());
        assertNotNull(findText(a.getWindow().getDecorView(), a.getString(R.string.myself)));

        // devices: none yet; add the purifier from the devices in no home, then remove it
        a.findViewById(R.id.tv_device_list).performClick();
        list(a, R.id.host_devices_list);
        // The right title-bar button opens the picker of devices that belong to no home. In state
        // "two" that picker holds two devices.
        a.findViewById(R.id.title_bar_custom_btn_right).performClick();
        ListView pick = list(a, R.id.list_no_host_devices);
        waitFor(() -> pick.getAdapter().getCount() == 2);
        // Picks whichever of the two rows shows this user's MAC. If row 0 shows it the index is 0,
        // otherwise 1.
        int purifier = findText(pick.getAdapter().getView(0, null, pick), mac) != null ? 0 : 1;
        pick.performItemClick(null, purifier, 0);
        waitFor(HomeMainActivityTest::dialogShows);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> a.getString(R.string.toast_add_device_success).equals(ShadowToast.getTextOfLatestToast()));
        ListView host = list(a, R.id.host_devices_list);
        waitFor(() -> host.getAdapter().getCount() == 1);
        assertNotNull(findText(host.getAdapter().getView(0, null, host), mac));
        // The long-click listener is called directly, at position 0 with a null view, to open the
        // remove-device confirmation.
        host.getOnItemLongClickListener().onItemLongClick(host, null, 0, 0);
        waitFor(HomeMainActivityTest::dialogShows);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> host.getAdapter().getCount() == 0);

        // back to the detail; the new name is saved when it is left
        a.findViewById(R.id.title_bar_custom_btn_left).performClick();
        // Waits until the detail is back with no dialog left open before typing, so the text goes
        // into the detail's name field.
        waitFor(() -> a.findViewById(R.id.home_detail_edt_name) != null && !dialogShows()
                && HomeManager.DEFAULT_HOME_NAME.equals(((EditText) a.findViewById(R.id.home_detail_edt_name)).getText().toString()));
        ((EditText) a.findViewById(R.id.home_detail_edt_name)).setText("Our flat");
        // The new name is saved on leaving the detail, so success is checked on the server through
        // homes().
        a.findViewById(R.id.title_bar_custom_btn_left).performClick();
        waitFor(() -> homes().size() == 1 && "Our flat".equals(homes().get(0).getName()));

        // delete it from its detail screen
        ListView back = list(a, R.id.home_list);
        waitFor(() -> back.getAdapter().getCount() == 1);
        back.performItemClick(null, 0, 0);
        waitFor(() -> a.findViewById(R.id.tv_delete_home) != null);
        a.findViewById(R.id.tv_delete_home).performClick();
        waitFor(HomeMainActivityTest::dialogShows);
        // Confirming deletion must remove the home on the server and return to the list.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> homes().isEmpty());
        waitFor(() -> a.findViewById(R.id.home_list) != null);
    }

    @Test
    public void aHomeDeletedWhileItsDetailShowsSendsTheUserBackToTheList() throws Exception {
        String phone = newPhone(11);
        AppTestRunner.CLOUD.addUser(phone, "secret12", "Owner");
        String id = AppTestRunner.CLOUD.addHome(phone, "Gone soon");
        MainActivity main = profileTab("none", phone);
        main.findViewById(R.id.main_profile_main_home).performClick();
        ActivityController<HomeMainActivity> controller =
                Robolectric.buildActivity(HomeMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        HomeMainActivity a = controller.get();
        ListView homes = list(a, R.id.home_list);
        waitFor(() -> homes.getAdapter().getCount() == 1);
        homes.performItemClick(null, 0, 0);
        waitFor(() -> a.findViewById(R.id.home_detail_edt_name) != null
                && "Gone soon".equals(((EditText) a.findViewById(R.id.home_detail_edt_name)).getText().toString()));

        // Deletes the home directly through HomeManager while its detail is open, and counts only
        // a 200 response as success.
        final boolean[] deleted = {false};
        HomeManager.getInstance().delete(id, new RESTfulCallback() {
            public void onStart() { }
            public void onResponse(int s, Object r) { deleted[0] = s == 200; }
            public void onError(int s, String m) { }
        });
        waitFor(() -> deleted[0]);
        // Pausing and resuming the detail makes it check its home again. Finding the home gone, it
        // shows the removed toast and returns to the list.
        controller.pause().resume();
        waitFor(() -> a.getString(R.string.toast_home_has_removed).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> a.findViewById(R.id.home_list) != null && a.findViewById(R.id.home_detail_edt_name) == null);
    }

    @Test
    public void homeScreensRebuiltByARotationKeepTheirHome() throws Exception {
        String phone = newPhone(11);
        AppTestRunner.CLOUD.addUser(phone, "secret12", "Owner");
        String id = AppTestRunner.CLOUD.addHome(phone, "Kept home");
        ActivityController<HomeMainActivity> c = homesController("none", phone);
        ListView homes = list(c.get(), R.id.home_list);
        waitFor(() -> homes.getAdapter().getCount() == 1);
        homes.performItemClick(null, 0, 0);
        // Waits for both member rows before the first recreate, so the rebuilt detail must load
        // them again.
        waitFor(() -> list(c.get(), R.id.home_member_list).getAdapter().getCount() == 2);

        // detail: the home is fetched again and the user is marked among its members
        c.recreate();
        waitFor(() -> list(c.get(), R.id.home_member_list).getAdapter().getCount() == 2
                && findText(c.get().getWindow().getDecorView(), c.get().getString(R.string.myself)) != null);
        // invitation: a QR code is drawn for the home again
        list(c.get(), R.id.home_member_list).performItemClick(null, 1, 0);
        waitFor(() -> c.get().findViewById(R.id.iv_invite_qr_code) != null
                && ((ImageView) c.get().findViewById(R.id.iv_invite_qr_code)).getDrawable() != null);
        c.recreate();
        waitFor(() -> c.get().findViewById(R.id.iv_invite_qr_code) != null
                && ((ImageView) c.get().findViewById(R.id.iv_invite_qr_code)).getDrawable() != null);
        // devices: the home's devices are fetched again
        c.get().findViewById(R.id.title_bar_custom_btn_left).performClick();
        waitFor(() -> c.get().findViewById(R.id.tv_device_list) != null);
        c.get().findViewById(R.id.tv_device_list).performClick();
        list(c.get(), R.id.host_devices_list);
        waitFor(() -> !dialogShows());
        // Records the log size before recreating, so only requests made after it count. The
        // rebuilt device screen must ask again for this home's devices.
        int before = AppTestRunner.CLOUD.requests.size();
        c.recreate();
        waitFor(() -> AppTestRunner.CLOUD.requests.subList(before, AppTestRunner.CLOUD.requests.size())
                .contains("GET /v2/home/" + id + "/devices"));
        // the delete dialog: OK deletes the home
        c.get().findViewById(R.id.title_bar_custom_btn_left).performClick();
        waitFor(() -> c.get().findViewById(R.id.tv_delete_home) != null && !dialogShows());
        c.get().findViewById(R.id.tv_delete_home).performClick();
        waitFor(HomeMainActivityTest::dialogShows);
        // Recreates while the delete dialog shows. Its OK button is then pressed through the
        // rebuilt fragment, found by DeleteHomeDialogFragment.TAG.
        c.recreate();
        clickDialogButton(c.get(), DeleteHomeDialogFragment.TAG, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> homes().isEmpty());
    }

    @Test
    public void deviceScreensAndDialogsRebuiltByARotationKeepTheirHomeAndDevice() throws Exception {
        String phone = newPhone(11);
        String mac = "ACCF23" + phone.substring(phone.length() - 6);
        // Starts in state "two", so the picker later holds two devices, one of them showing this
        // user's MAC.
        ActivityController<HomeMainActivity> c = homesController("two", phone);
        list(c.get(), R.id.home_list);
        c.get().findViewById(R.id.btn_create_home).performClick();
        waitFor(() -> c.get().findViewById(R.id.home_detail_edt_name) != null
                && HomeManager.DEFAULT_HOME_NAME.equals(((EditText) c.get().findViewById(R.id.home_detail_edt_name)).getText().toString()));
        c.get().findViewById(R.id.tv_device_list).performClick();
        list(c.get(), R.id.host_devices_list);
        c.get().findViewById(R.id.title_bar_custom_btn_right).performClick();
        waitFor(() -> list(c.get(), R.id.list_no_host_devices).getAdapter().getCount() == 2);

        // the picker, then its add dialog, rebuilt: OK adds the picked purifier to the home
        c.recreate();
        ListView pick = list(c.get(), R.id.list_no_host_devices);
        waitFor(() -> pick.getAdapter().getCount() == 2 && !dialogShows());
        pick.performItemClick(null, findText(pick.getAdapter().getView(0, null, pick), mac) != null ? 0 : 1, 0);
        waitFor(HomeMainActivityTest::dialogShows);
        // The add dialog is rebuilt by recreating, and confirming it must still add the picked
        // purifier to the home.
        c.recreate();
        clickDialogButton(c.get(), AddHomeDeviceDialogFragment.TAG, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> c.get().getString(R.string.toast_add_device_success).equals(ShadowToast.getTextOfLatestToast()));
        ListView host = list(c.get(), R.id.host_devices_list);
        waitFor(() -> host.getAdapter().getCount() == 1);

        // the delete dialog rebuilt: OK removes that device
        host.getOnItemLongClickListener().onItemLongClick(host, null, 0, 0);
        waitFor(HomeMainActivityTest::dialogShows);
        c.recreate();
        // This dialog's fragment is found by its tag written out as a string literal.
        clickDialogButton(c.get(), "DeleteHomeDeviceDialogFragment", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list(c.get(), R.id.host_devices_list).getAdapter().getCount() == 0);
    }

    /** The QR code the owner's invitation screen draws, saved where the camera stand-in reads it. */
    private static File inviteQrCode(String ownerPhone) throws Exception {
        // Signs in as the owner, opens the first home, and clicks the last member row to reach the
        // invitation screen. It then saves the QR bitmap drawn there.
        HomeMainActivity a = openHomes("none", ownerPhone);
        ListView homes = list(a, R.id.home_list);
        waitFor(() -> homes.getAdapter().getCount() == 1);
        homes.performItemClick(null, 0, 0);
        ListView members = list(a, R.id.home_member_list);
        waitFor(() -> members.getAdapter().getCount() > 0);
        members.performItemClick(null, members.getAdapter().getCount() - 1, 0);
        waitFor(() -> a.findViewById(R.id.iv_invite_qr_code) != null
                && ((ImageView) a.findViewById(R.id.iv_invite_qr_code)).getDrawable() != null);
        // The QR is read back as the BitmapDrawable the invitation screen set on its image view.
        return save(((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_invite_qr_code)).getDrawable()).getBitmap());
    }

    private static File save(Bitmap qr) throws Exception {
        // Writes the bitmap to a temporary PNG file. PNG is lossless, so the 100 quality value
        // does not change the pixels.
        File file = File.createTempFile("scan", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The user starts the app and scans from the products tab; MainActivity gets the scanner's answer. */
    private static void scan(String phone, File image) throws Exception {
        // The scanner reads its image from this system property, so it is set before the app is
        // launched.
        System.setProperty("zxing.camera.image", image.getPath());
        MainActivity main = ProfileTestSupport.launch("none", phone);
        waitFor(() -> main.findViewById(R.id.products_title_bar) != null);
        // Clears earlier intents, so the next started intent is the one the scan button sends.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.products_title_bar).findViewById(R.id.title_bar_custom_btn_left).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The scanner finishes during setup with its result already set. That result is handed
        // back to MainActivity as if the user had returned from scanning.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void invitationQrCodeIsAcceptedOrDenied() throws Exception {
        // Three distinct users. The guest accepts one invitation; the other user denies a second
        // one and then retries it.
        String owner = newPhone(11), guest = newPhone(11), other = newPhone(11);
        AppTestRunner.CLOUD.addUser(owner, "secret12", "Owner");
        AppTestRunner.CLOUD.addHome(owner, "Shared home");
        File qr = inviteQrCode(owner);

        scan(guest, qr);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // homes() runs as the user the scan launched, so it now lists the guest's homes.
        waitFor(() -> homes().size() == 1);
        assertEquals("Shared home", homes().get(0).getName());

        // a second invitation, denied: "no" stands beside cancel, and the invitation is then spent
        qr = inviteQrCode(owner);
        scan(other, qr);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The invitation dialog has three buttons: cancel as the neutral button and no as the
        // negative one.
        assertEquals(dialog.getContext().getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals(dialog.getContext().getString(R.string.no), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        int before = AppTestRunner.CLOUD.requests.size();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Denying must send a request whose path ends with /user_deny.
        waitFor(() -> AppTestRunner.CLOUD.requests.subList(before, AppTestRunner.CLOUD.requests.size()).stream()
                .anyMatch(r -> r.endsWith("/user_deny")));
        assertTrue(homes().isEmpty());
        // the denied invitation cannot be accepted any more
        scan(other, qr);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Thread.sleep(300);
        assertTrue(homes().isEmpty());
    }

    @Test
    public void scannedTextThatIsNoInvitationIsShownAsItIs() throws Exception {
        // Scanned text that is no invitation is shown unchanged in a dialog.
        scan(newPhone(11), save(EncodingHandler.createQRCode("http://example.org/x", 300)));
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "http://example.org/x"));
    }

    @Test
    public void scannedInvitationWithItsTypeAloneIsIgnored() throws Exception {
        // JSON carrying only the invitation type, with no other field, must show no dialog at all.
        scan(newPhone(11), save(EncodingHandler.createQRCode("{\"Type\": \"HomeInvite\"}", 300)));
        assertFalse(dialogShows());
    }

    @Test
    public void anotherUsersHomeCannotBeDeleted() throws Exception {
        String owner = newPhone(11);
        AppTestRunner.CLOUD.addUser(owner, "secret12", "Owner");
        String id = AppTestRunner.CLOUD.addHome(owner, "Not yours");
        // Signs in a second user, so the delete below runs for someone who does not own the home.
        profileTab("none", newPhone(11));
        final int[] status = {0};
        HomeManager.getInstance().delete(id, new RESTfulCallback() {
            public void onStart() { }
            public void onResponse(int s, Object r) { status[0] = s; }
            // An error with status 0 is stored as -1, so the wait below still ends on that error.
            public void onError(int s, String m) { status[0] = s == 0 ? -1 : s; }
        });
        waitFor(() -> status[0] != 0);
        assertTrue(status[0] != 200);
        // Exactly one DELETE for this home reached the server, so the refusal came from the
        // server, and the request was sent only once.
        assertEquals(1, AppTestRunner.CLOUD.requests.stream().filter(r -> r.equals("DELETE /v2/home/" + id)).count());
    }
}
