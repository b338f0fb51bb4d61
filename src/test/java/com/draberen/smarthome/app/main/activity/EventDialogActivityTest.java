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
import com.draberen.smarthome.app.main.account.LoginRegisterActivity;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.xlink.listener.XLinkListener;

import cn.aldevia.sdk.v5.manager.XLinkUserManager;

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
        ChxRestful.getInstance().logout();
    }

    @Test
    public void job8_forcedSignOut() throws Exception {
        String phone = "13950000031";
        AppStart.launch("none", phone);
        // the SDK is set up once per sandbox (once per process on a phone): its listener must hold this test's Application
        XLinkUserManager.getInstance().setUserManagerListener(new XLinkListener(RuntimeEnvironment.getApplication()));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppTestRunner.CLOUD.expireTokens(phone);
        // what the SDK calls when the cloud refuses the expired token
        XLinkUserManager.getInstance().onReauthorization();
        Intent event = AccountJobsTest.waitForStarted(EventDialogActivity.class);
        assertNull(ChxAccountManager.getInstance().getAccount());

        EventDialogActivity dialog = Robolectric.buildActivity(EventDialogActivity.class, event).setup().get();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(phone));
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginRegisterActivity.class.getName(),
                Shadows.shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }
}
