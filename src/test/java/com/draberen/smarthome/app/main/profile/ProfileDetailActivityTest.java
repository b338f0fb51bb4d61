/*
 * Checks that tapping the signed-in header on the Profile tab opens the detail screen showing the
 * name Tester. It also checks that confirming the quit button of the detail screen's sign-out
 * dialog finishes that screen, clears the account and access token, and brings back the signed-out
 * header on the Profile tab.
 */
package com.draberen.smarthome.app.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draberen.smarthome.AppStart;
import com.draberen.smarthome.app.main.MainActivity;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;

import cn.aldevia.sdk.v5.manager.XLinkUserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Profile header to the detail screen, and sign-out from there. */
@RunWith(AppTestRunner.class)
public class ProfileDetailActivityTest {

    @After
    public void tearDown() {
        // Signs out through the shared ChxRestful instance after every test, so a session left by
        // this test is not carried into the next one.
        ChxRestful.getInstance().logout();
    }

    @Test
    public void profileDetailAndSignOut() throws Exception {
        String phone = "13950000021";
        MainActivity main = (MainActivity) AppStart.launch("none", phone);
        main.findViewById(R.id.main_profile).performClick();
        // The signed-in header is added only once the tab has loaded, so the test polls for it
        // before clicking.
        AppStart.waitFor(() -> main.findViewById(R.id.main_profile_main_userInfo_has_log_in) != null);
        main.findViewById(R.id.main_profile_main_userInfo_has_log_in).performClick();
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        // Builds the detail screen from the exact intent the header click started, so any extras
        // that intent carries reach it.
        ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class, started).setup().get();
        assertEquals("Tester", ((TextView) detail.findViewById(R.id.profile_detail_name)).getText().toString());

        detail.findViewById(R.id.profile_detail_logout).performClick();
        // The sign-out dialog's quit button is located by its text inside the latest dialog's view
        // tree.
        TextView quit = (TextView) AppStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.quit));
        quit.performClick();
        assertTrue(detail.isFinishing());
        assertNull(ChxAccountManager.getInstance().getAccount());
        assertTrue(TextUtils.isEmpty(XLinkUserManager.getInstance().getAccessToken()));
        // Switches to the mall tab and back, so the Profile tab is shown anew after sign-out and
        // must show the signed-out header.
        main.findViewById(R.id.main_mall).performClick();
        main.findViewById(R.id.main_profile).performClick();
        AppStart.waitFor(() -> main.findViewById(R.id.main_profile_main_userInfo_not_log_in).isShown());
    }
}
