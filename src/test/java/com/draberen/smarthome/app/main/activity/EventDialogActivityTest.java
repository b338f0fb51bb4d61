/*
 * Tests two ways the cloud ends the user's session: an expired token reported through the SDK's
 * reauthorization callback, and the same account signing in from another client. In both the app
 * drops its account and starts EventDialogActivity, whose dialog names the phone number. In the
 * first case the dialog's confirm button leads back to the sign-in chooser. The SDK's user
 * listener is re-pointed to the current Application first, and the started-activity queue is
 * cleared so waitForStarted sees only the event screen.
 */
package com.draberen.smarthome.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.draberen.smarthome.AppStart;
import com.draberen.smarthome.app.main.account.AccountJobsTest;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.app.main.account.LoginRegisterActivity;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.xlink.listener.XLinkListener;

import cn.aldevia.sdk.v5.manager.XLinkUserManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The cloud ends the session: the app signs out and tells the user, who can sign in again. */
@RunWith(AppTestRunner.class)
public class EventDialogActivityTest {

    @After
    public void tearDown() {
        // Each test leaves a signed-in or half-signed-out session; logging out resets it for the
        // next test.
        ChxRestful.getInstance().logout();
    }

    @Test
    public void forcedSignOut() throws Exception {
        String phone = "13950000031";
        // The "none" launch signs in the seeded user for this phone.
        AppStart.launch("none", phone);
        // the SDK is set up once per sandbox (once per process on a phone): its listener must hold this test's Application
        XLinkUserManager.getInstance().setUserManagerListener(new XLinkListener(RuntimeEnvironment.getApplication()));
        // Clearing drops the activities the launch started, so the waiting below finds only the
        // event screen.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The cloud now refuses this phone's tokens.
        AppTestRunner.CLOUD.expireTokens(phone);
        // what the SDK calls when the cloud refuses the expired token
        XLinkUserManager.getInstance().onReauthorization();
        // The listener reacts off the main thread, so the start is polled for; by then the account
        // is already cleared.
        Intent event = AccountJobsTest.waitForStarted(EventDialogActivity.class);
        assertNull(ChxAccountManager.getInstance().getAccount());

        EventDialogActivity dialog = Robolectric.buildActivity(EventDialogActivity.class, event).setup().get();
        // The event screen shows its message as an AlertDialog; the latest shown dialog is that
        // one.
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(phone));
        // The positive button starts the sign-in chooser and closes the event screen; idling the
        // looper runs any posted work first.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginRegisterActivity.class.getName(),
                Shadows.shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void signInOnAnotherPhoneSignsThisOneOut() throws Exception {
        String phone = "13950000032";
        AppStart.launch("none", phone);
        XLinkUserManager.getInstance().setUserManagerListener(new XLinkListener(RuntimeEnvironment.getApplication()));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the other phone signs in: the account server's token, then the cloud's sign-in with it
        JsonObject token = post("oauth/token?grant_type=password&username=" + phone + "&password=secret12", "");
        // Then signs in to the cloud with that open id and token, which makes the cloud end this
        // phone's session.
        post("v2/user_auth_third", "{\"open_id\":\"" + token.get("openid").getAsString()
                + "\",\"access_token\":\"" + token.get("access_token").getAsString() + "\"}");
        Intent event = AccountJobsTest.waitForStarted(EventDialogActivity.class);
        assertNull(ChxAccountManager.getInstance().getAccount());
        Robolectric.buildActivity(EventDialogActivity.class, event).setup();
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The message is the kick-off text with the phone number put into it.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.event_logout_kick_off, phone), message);
    }

    private static JsonObject post(String path, String body) throws Exception {
        // Sends a raw HTTP POST to the cloud's base URL plus the path, outside the app's own
        // client.
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.CLOUD.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Reads the reply as one JSON object; an HTTP error status makes getInputStream throw,
        // failing the test.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
    }
}
