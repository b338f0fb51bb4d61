/*
 * Drives the profile's message log end to end. start launches the app and writes unread error
 * entries into LogRepository, each aged by the given milliseconds. openLog switches to the Profile
 * tab, checks the title button's badge drawable, taps it and builds the LogActivity from the
 * intent the tap fired. The tests check the list's header and entry rows, the read state after
 * opening, the empty view, and that purifier faults set through the test cloud reach the log. Each
 * test calls LogRepository's init with the signed-in uid before it adds or reads entries.
 */
package com.draberen.smarthome.app.main.profile.log;

import static com.draberen.smarthome.app.main.profile.ProfileTestSupport.newPhone;
import static com.draberen.smarthome.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draberen.smarthome.AppStart;
import com.draberen.smarthome.app.main.MainActivity;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierConstantV2;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.LogRepository;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean.BaseLogItem;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean.DeviceErrLogItem;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean.LogItem;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LogActivityTest {

    /** The app started for a new user whose log holds these error entries (as XLinkListener writes them). */
    private static MainActivity start(long... ages) throws Exception {
        MainActivity main = (MainActivity) AppStart.launch("none", newPhone(12));
        String uid = ChxAccountManager.getInstance().getAccount().getUId();
        // Points the repository at this account before any add, since the entries below carry the
        // same uid.
        LogRepository.getInstance().init(RuntimeEnvironment.getApplication(), uid);
        for (long age : ages) {
            // The time is now minus age, so an age of 0 gives an entry made now and 30L *
            // 86400000L gives one thirty days old.
            DeviceErrLogItem item = new DeviceErrLogItem(uid, System.currentTimeMillis() - age, new int[]{1}, 100001);
            item.setContent("Purifier: error " + age);
            // Left unread so the badge test can see the new-message drawable and then see needRead
            // turn false once the log is opened.
            item.setRead(false);
            LogRepository.getInstance().add(item);
        }
        return main;
    }

    /** The Profile tab's title button: its "new" badge, and the log screen it opens. */
    private static LogActivity openLog(MainActivity main, int badge) throws Exception {
        main.findViewById(R.id.main_profile).performClick();
        waitFor(() -> main.findViewById(R.id.profile_title_bar) != null);
        View button = main.findViewById(R.id.profile_title_bar).findViewById(R.id.title_bar_custom_btn_right);
        // Drawables loaded from the same resource share a ConstantState, so comparing those checks
        // which badge image is set without needing the same Drawable instance.
        assertEquals(main.getDrawable(badge).getConstantState(), button.getBackground().getConstantState());
        // Drops activities started during launch, so the next read returns only the one the tap
        // started.
        shadowOf(main).clearNextStartedActivities();
        button.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records the start instead of running it, so the LogActivity is built and
        // taken through its lifecycle from the captured intent.
        return Robolectric.buildActivity(LogActivity.class, intent).setup().get();
    }

    @Test
    public void badgeOpensTheLogWithPeriodHeadersAndMarksAllRead() throws Exception {
        // Two entries, one now and one thirty days back, fall under different period headers.
        MainActivity main = start(0, 30L * 86400000L);
        LogActivity log = openLog(main, R.drawable.btn_message_new);
        RecyclerView list = (RecyclerView) log.findViewById(R.id.main_profile_log_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Two headers plus two entries give 4 rows, with header and entry alternating from
        // position 0.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(BaseLogItem.TYPE_HEADER, list.getAdapter().getItemViewType(0));
        assertEquals(BaseLogItem.TYPE_ITEM, list.getAdapter().getItemViewType(1));
        assertEquals(BaseLogItem.TYPE_HEADER, list.getAdapter().getItemViewType(2));
        // Opening the log has marked every entry read.
        assertFalse(LogRepository.getInstance().needRead());
    }

    /** Whether the log holds an entry whose text has this event's message. */
    private static boolean logged(AirPurifierConstantV2.DP_ERROR_EVENT event) {
        // The message is looked up by the enum's ordinal, so the array must stay in the enum's
        // declaration order.
        String message = AirPurifierConstantV2.CONS_ERROR_EVENT_ARRAY[event.ordinal()];
        return LogRepository.getInstance().getLogItemList().stream()
                .anyMatch(item -> item instanceof LogItem && ((LogItem) item).getContent().contains(message));
    }

    @Test
    public void aPurifierFaultRaisedAsAnotherClearsIsLogged() throws Exception {
        String phone = newPhone(12);
        AppStart.launch("two", phone);
        LogRepository.getInstance().init(RuntimeEnvironment.getApplication(), ChxAccountManager.getInstance().getAccount().getUId());
        // The address is a fixed prefix plus the phone's last six digits, and the waits below only
        // end if the app gets updates for a device with this address.
        String purifier = "ACCF23" + phone.substring(phone.length() - 6);
        // Raises the first fault by writing its value, as bytes, to data point 5.
        AppTestRunner.CLOUD.setDataPoint(purifier, 5, NumUtil.intToByteArray(AirPurifierConstantV2.DP_ERROR_EVENT.DEVICE_OPEN_COVER.value));
        waitFor(() -> logged(AirPurifierConstantV2.DP_ERROR_EVENT.DEVICE_OPEN_COVER));
        // Replaces the first fault with a second one, with no clear value written in between, and
        // waits until the second is logged too.
        AppTestRunner.CLOUD.setDataPoint(purifier, 5, NumUtil.intToByteArray(AirPurifierConstantV2.DP_ERROR_EVENT.DEVICE_DUMP.value));
        waitFor(() -> logged(AirPurifierConstantV2.DP_ERROR_EVENT.DEVICE_DUMP));
    }

    @Test
    public void emptyLogShowsNoBadgeAndTheEmptyView() throws Exception {
        // With no entries the badge is the no-new drawable, and the list is hidden behind the
        // empty view.
        LogActivity log = openLog(start(), R.drawable.btn_message_no_new);
        assertEquals(View.VISIBLE, log.findViewById(R.id.main_profile_log_empty_view).getVisibility());
        assertEquals(View.GONE, log.findViewById(R.id.main_profile_log_list).getVisibility());
    }
}
