package com.draberen.smarthome.app.main.activity;

import static com.draberen.smarthome.app.airpurifier.PurifierFixture.dps;
import static com.draberen.smarthome.AppStart.findText;
import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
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

import java.util.concurrent.atomic.AtomicReference;

import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.v5.model.EventNotify;
import retrofit2.Response;

@RunWith(AppTestRunner.class)
public class ShareDialogActivityTest {

    /** The owner of a new purifier invites anyone to it through the app's share call; returns {mac, device id, invite code}. */
    private static String[] invite() throws Exception {
        String mac = PurifierFixture.launch().getIntent().getStringExtra("DEVICE_MAC_ADDR");
        ChxDevice device = ChxDeviceManager.getInstance().getDevice(mac);
        AtomicReference<String> code = new AtomicReference<>();
        ChxRestful.getInstance().shareDeviceByOpenId(device, null, new RESTfulCallback<Response<DeviceApi.ShareDeviceResponse>>() {
            public void onStart() { }
            public void onResponse(int status, Response<DeviceApi.ShareDeviceResponse> r) {
                code.set(r.body().inviteCode);
            }
            public void onError(int errorCode, String errorInfo) { }
        });
        waitFor(() -> code.get() != null);
        return new String[]{device.getMacAddress(), String.valueOf(device.getDeviceId()), code.get()};
    }

    /**
     * The cloud's share push as the SDK hands it to the app's listener (a new one on this test's
     * Application: the SDK keeps the first listener of the process); the app opens ShareDialogActivity.
     */
    private static Dialog receive(String[] share) throws Exception {
        byte[] payload = ("{\"type\":0,\"device_id\":" + share[1] + ",\"invite_code\":\"" + share[2] + "\"}").getBytes("UTF-8");
        new XLinkListener(RuntimeEnvironment.getApplication()).onEventNotify(new EventNotify(3, payload));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(ShareDialogActivity.class, intent).setup();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deniedShareStaysOutAcceptedShareJoinsTheDeviceList() throws Exception {
        String[] denied = invite();
        String[] accepted = invite();
        AppStart.launch("one", PurifierFixture.seed(dps()));
        Dialog dialog = receive(denied);
        findText(dialog.getWindow().getDecorView(), dialog.getContext().getString(R.string.share_dialog_deny)).performClick();
        waitFor(() -> PurifierFixture.cloud().requests.contains("POST /v2/share/device/deny"));
        assertFalse(dialog.isShowing());

        dialog = receive(accepted);
        findText(dialog.getWindow().getDecorView(), dialog.getContext().getString(R.string.share_dialog_accept)).performClick();
        waitFor(() -> ChxDeviceManager.getInstance().getDevice(accepted[0]) != null);
        assertNull(ChxDeviceManager.getInstance().getDevice(denied[0]));
    }
}
