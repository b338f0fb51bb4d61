package com.draberen.smarthome.app.airpurifier.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.draberen.smarthome.app.airpurifier.PurifierFixture;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.lib.smartdevicev2.util.EventReceiverBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AirPurifierEventReceiverActivityTest {

    @Test
    public void faultEventOpensThePopupWithTheDecodedMask() throws Exception {
        String mac = PurifierFixture.launch().getIntent().getStringExtra("DEVICE_MAC_ADDR");
        ChxDevice device = ChxDeviceManager.getInstance().getDevice(mac);
        Application app = RuntimeEnvironment.getApplication();
        EventReceiverBaseActivity.startDeviceEventActivity(app, device.getMacAddress(), Config.AIR_PURIFIER_A3XX, 0b101);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(AirPurifierEventReceiverActivity.class.getName(), target.activityInfo.name);

        AirPurifierEventReceiverActivity popup = Robolectric.buildActivity(AirPurifierEventReceiverActivity.class, intent).setup().get();
        String text = ShadowToast.getTextOfLatestToast();
        assertTrue(text, text.contains(device.getDeviceName()) && text.contains("\n 滤芯寿命耗尽-下\n 倾倒"));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void maskDecodesEachBitInOrderAndShowsUnknownValues() {
        assertEquals("/开盖/上滤芯寿命快到期", AirPurifierEventReceiverActivity.convertToString(0x8008, "/"));
        assertEquals("/Event: 65536", AirPurifierEventReceiverActivity.convertToString(0x10000, "/"));
    }
}
