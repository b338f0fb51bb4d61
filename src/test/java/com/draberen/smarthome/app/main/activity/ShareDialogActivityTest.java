/*
 * Tests device-share invitations as the invited user sees them. An owner, signed in through
 * PurifierFixture, shares a new purifier with the user's open id through the app's share call; one
 * device gets a second invite that is then revoked, and a second device is shared once. The app is
 * then launched as the invited user, whose share notices start ShareDialogActivity screens;
 * shareDialogs builds those and collects their dialogs, and dialogOf matches a dialog to a device
 * through the notice stored in the screen's intent. Denying one and accepting the other must leave
 * only the accepted device on the user's list, with no dialog for the revoked invite.
 */
package com.draberen.smarthome.app.main.activity;

import static com.draberen.smarthome.app.airpurifier.PurifierFixture.dps;
import static com.draberen.smarthome.AppStart.findText;
import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.draberen.smarthome.AppStart;
import com.draberen.smarthome.app.airpurifier.PurifierFixture;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.smartdevicev2.xlink.listener.XLinkListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.draberen.smarthome.hosts.AppTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.v5.model.EventNotify;
import cn.aldevia.sdk.v5.module.notify.EventNotifyHelper;
import retrofit2.Response;

@RunWith(AppTestRunner.class)
public class ShareDialogActivityTest {

    /** The signed-in owner shares the device with the user of this open id through the app's share call; returns the invite code. */
    private static String share(ChxDevice device, String openId) throws Exception {
        // The callback runs on another thread, so the code is passed back through an
        // AtomicReference; onError keeps nothing, so a failed share leaves it null.
        AtomicReference<String> code = new AtomicReference<>();
        ChxRestful.getInstance().shareDeviceByOpenId(device, openId, new RESTfulCallback<Response<DeviceApi.ShareDeviceResponse>>() {
            public void onStart() { }
            public void onResponse(int status, Response<DeviceApi.ShareDeviceResponse> r) {
                code.set(r.body().inviteCode);
            }
            public void onError(int errorCode, String errorInfo) { }
        });
        waitFor(() -> code.get() != null);
        return code.get();
    }

    /** The owner of a new purifier, signed in, shares it with the user of this open id; returns the purifier. */
    private static ChxDevice invite(String openId) throws Exception {
        // PurifierFixture.launch signs in an owner with a new purifier and opens its screen, whose
        // intent carries the purifier's MAC under "DEVICE_MAC_ADDR".
        String mac = PurifierFixture.launch().getIntent().getStringExtra("DEVICE_MAC_ADDR");
        ChxDevice device = ChxDeviceManager.getInstance().getDevice(mac);
        // The invite code is not needed here; the user receives the invite as a notice.
        share(device, openId);
        return device;
    }

    /** The share dialogs that the cloud's notices opened on the user's app (AppStart.launch starts those that came while it settled). */
    private static List<Dialog> shareDialogs() {
        Intent next;
        // Builds every activity the application started since the last call, failing if any is not
        // a share dialog screen; setup makes each one show its dialog.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertEquals(ShareDialogActivity.class.getName(), next.getComponent().getClassName());
            Robolectric.buildActivity(ShareDialogActivity.class, next).setup();
        }
        List<Dialog> found = new ArrayList<>();
        // Shown dialogs include ones since dismissed, so a denied dialog still counts, as the
        // final count of two relies on.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (activityOf(d) instanceof ShareDialogActivity) {
                found.add(d);
            }
        }
        return found;
    }

    /**
     * A dialog's context may be a wrapper such as a themed context; unwrapping base contexts
     * reaches the owning activity, or returns the last non-wrapper if there is none.
     */
    private static Context activityOf(Dialog d) {
        Context c = d.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    /** The share dialog of this device: the device id of the notice that opened it. */
    private static Dialog dialogOf(List<Dialog> dialogs, ChxDevice device) {
        for (Dialog d : dialogs) {
            // The notice that opened the screen is kept in its intent under INTENT_EVENT_VALUE;
            // its payload holds the shared device's id.
            EventNotify notice = (EventNotify) ((Activity) activityOf(d)).getIntent().getSerializableExtra(XLinkListener.EventConstant.INTENT_EVENT_VALUE);
            if (EventNotifyHelper.parseDeviceShareNotify(notice.payload).device_id == device.getDeviceId()) {
                return d;
            }
        }
        // Fails naming the MAC when no shown dialog was opened for this device.
        throw new AssertionError("no share dialog for " + device.getMacAddress());
    }

    private static void click(Dialog dialog, int text) {
        // Finds the button by its visible text in the dialog's view tree, so the check follows
        // what the user reads.
        findText(dialog.getWindow().getDecorView(), dialog.getContext().getString(text)).performClick();
    }

    @Test
    public void sharesReachTheUserDeniedStaysOutAcceptedJoinsRevokedNeverShows() throws Exception {
        // Seeds the invited user and returns the key that both the cloud lookup and
        // AppStart.launch use.
        String user = PurifierFixture.seed(dps());
        String openId = PurifierFixture.cloud().user(user).openId;
        ChxDevice denied = invite(openId);
        AtomicReference<Integer> revoked = new AtomicReference<>();
        // A second invite to the same device, revoked by its code; the status is recorded only to
        // know the revoke has finished.
        ChxRestful.getInstance().shareDeviceCancel(share(denied, openId), new RESTfulCallback<String>() {
            public void onStart() { }
            public void onResponse(int status, String body) {
                revoked.set(status);
            }
            public void onError(int errorCode, String errorInfo) { }
        });
        waitFor(() -> revoked.get() != null);
        ChxDevice accepted = invite(openId);

        // Launching as the invited user delivers the notices waiting on the cloud.
        AppStart.launch("one", user);
        // Two dialogs are expected, one per device with a live invite; since shareDialogs also
        // builds newly started screens, each poll can add dialogs.
        waitFor(() -> shareDialogs().size() >= 2);
        Dialog deny = dialogOf(shareDialogs(), denied), accept = dialogOf(shareDialogs(), accepted);
        click(deny, R.string.share_dialog_deny);
        // Denial is a cloud call, so the request is awaited before checking that the dialog
        // closed.
        waitFor(() -> PurifierFixture.cloud().requests.contains("POST /v2/share/device/deny"));
        assertFalse(deny.isShowing());

        click(accept, R.string.share_dialog_accept);
        // Accepting adds the device to the user's device list, which happens only after the cloud
        // answers.
        waitFor(() -> ChxDeviceManager.getInstance().getDevice(accepted.getMacAddress()) != null);
        assertNull(ChxDeviceManager.getInstance().getDevice(denied.getMacAddress()));
        // Still two dialogs: the revoked invite never opened one.
        assertEquals(2, shareDialogs().size());
    }
}
