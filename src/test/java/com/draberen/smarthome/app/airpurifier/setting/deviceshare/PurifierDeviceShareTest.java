/*
 * Walks the device-sharing flow from the purifier's main screen: the settings, the hidden share
 * row, share by phone, then the friend screen. The tests check number validation, the share call
 * and its error toasts, and revoking a share against the fixture's cloud. Screens are chained by
 * taking each screen's next started intent and building that activity. Toasts are reset before
 * each action, so the latest toast belongs to that action.
 */
package com.draberen.smarthome.app.airpurifier.setting.deviceshare;

import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.smarthome.app.airpurifier.PurifierFixture;
import com.draberen.smarthome.app.airpurifier.PurifierMainActivity;
import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.app.airpurifier.setting.main.PurifierSettingMainActivity;
import com.draberen.smarthome.hosts.CloudHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.draberen.smarthome.hosts.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

import smartisan.widget.SmartisanComboTitleBar;

@RunWith(AppTestRunner.class)
public class PurifierDeviceShareTest {

    /**
     * Fails at once when the started screen is not of the expected type. If nothing was started,
     * the intent is null and this throws a NullPointerException.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Settings, three taps on the title to show the hidden "device share" row, the row, then "share by phone". */
    private PurifierSettingDeviceSharePhone openPhoneScreen() throws Exception {
        PurifierMainActivity main = PurifierFixture.launch();
        ((SmartisanComboTitleBar) main.findViewById(R.id.main_title_bar_root)).getRightButtonList().get(1).performClick();
        PurifierSettingMainActivity settings = next(main, PurifierSettingMainActivity.class);
        View title = settings.findViewById(R.id.setting_main_title);
        for (int i = 0; i < 3; i++) {
            title.performClick();
        }
        settings.findViewById(R.id.setting_main_deviceShare).performClick();
        PurifierSettingDeviceShare list = next(settings, PurifierSettingDeviceShare.class);
        list.findViewById(R.id.setting_deviceShare_shareTo_phone).performClick();
        return next(list, PurifierSettingDeviceSharePhone.class);
    }

    /**
     * Returns null when the share button starts no screen, which is how a number refused by
     * validation shows. The toast reset means the toast read afterwards comes from this attempt.
     */
    private static PurifierSettingDeviceShareFriend typeAndGo(PurifierSettingDeviceSharePhone phone, String number) {
        ShadowToast.reset();
        ((EditText) phone.findViewById(R.id.setting_deviceShare_phone_edt)).setText(number);
        phone.findViewById(R.id.setting_deviceShare_phone_btn_share).performClick();
        Intent intent = shadowOf(phone).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(PurifierSettingDeviceShareFriend.class, intent).setup().get();
    }

    /**
     * The share result comes back later, so this waits for a toast and returns its text.
     */
    private static String share(PurifierSettingDeviceShareFriend friend) throws Exception {
        ShadowToast.reset();
        friend.findViewById(R.id.setting_deviceShare_friend_btn_share).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shareByPhoneShowsTheRecordAndRevokesIt() throws Exception {
        CloudHost cloud = PurifierFixture.cloud();
        cloud.addUser("13700001111", "secret1", "Friend");
        PurifierSettingDeviceSharePhone phone = openPhoneScreen();
        // The number is typed with a country prefix and spaces. The friend screen must show it as
        // the bare "13700001111" that the cloud user was added under.
        PurifierSettingDeviceShareFriend friend = typeAndGo(phone, "+86 137 0000 1111");
        assertEquals("13700001111", ((TextView) friend.findViewById(R.id.setting_deviceShare_friend_describe)).getText().toString());
        assertEquals(friend.getString(R.string.toast_share_device_success), share(friend));

        // Reopens the share list with the mac that the friend screen received, so it lists that
        // device's shares.
        Intent again = new Intent(friend, PurifierSettingDeviceShare.class).putExtra(PurifierSettingDeviceShare.DEVICE_SHARE_MAC,
                friend.getIntent().getStringExtra(PurifierSettingDeviceShare.DEVICE_SHARE_MAC));
        PurifierSettingDeviceShare list = Robolectric.buildActivity(PurifierSettingDeviceShare.class, again).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.setting_deviceShare_list);
        // Waits until the list holds exactly the one share just made.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        PurifierSettingDeviceShareDetail detail = next(list, PurifierSettingDeviceShareDetail.class);
        // The detail screen's cancel button revokes the share and closes the screen. The cloud
        // must then have seen a DELETE request.
        detail.findViewById(R.id.setting_deviceShare_detail_btn_cancel).performClick();
        waitFor(detail::isFinishing);
        assertTrue(cloud.requests.stream().anyMatch(r -> r.startsWith("DELETE /v2/share/device/")));
    }

    @Test
    public void phoneNumberIsCheckedBeforeSharing() throws Exception {
        PurifierSettingDeviceSharePhone phone = openPhoneScreen();
        assertNull(typeAndGo(phone, ""));
        assertEquals(phone.getString(R.string.invalid_phone_number_empty), ShadowToast.getTextOfLatestToast());
        assertNull(typeAndGo(phone, "12345"));
        assertEquals(phone.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast());
        phone.findViewById(R.id.setting_deviceShare_phone_btn).performClick();
        Intent pick = shadowOf(phone).getNextStartedActivity();
        // The contact button opens a pick on the phone-number contacts, not a plain contact pick.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
    }

    @Test
    public void shareErrorsAreShown() throws Exception {
        PurifierSettingDeviceSharePhone phone = openPhoneScreen();
        // This number was never added to the cloud, so looking up its user fails.
        PurifierSettingDeviceShareFriend unknown = typeAndGo(phone, "13600009999");
        assertEquals(unknown.getString(R.string.toast_failure_query_open_id), share(unknown));
        PurifierFixture.cloud().addUser("13600008888", "secret1", "Twice");
        PurifierSettingDeviceShareFriend twice = typeAndGo(phone, "13600008888");
        // Makes the share endpoint fail with status 400 and the given error code. The finally
        // block allows it again so that later tests are not affected.
        PurifierFixture.cloud().refuse("/v2/share/device", 400, 4001033);
        try {
            String failure = share(twice);
            // The failure text is formatted with a detail argument. Formatting it with "" and
            // trimming gives the fixed prefix that the shown toast must start with.
            assertTrue(failure, failure.startsWith(twice.getString(R.string.toast_share_device_failure, "").trim()));
        } finally {
            PurifierFixture.cloud().allow("/v2/share/device");
        }
    }
}
