/*
 * Checks the helpers the pairing wizard relies on, with no screens involved: whether an access
 * point's SSID and BSSID belong to a product type, how a device MAC is derived from an AP, how a
 * router BSSID becomes bytes, and which module replies decode to a Module.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draberen.smarthome.app.linkmodules.ic.hf.ap.model.Module;
import com.draberen.smarthome.app.linkmodules.ic.hf.ap.util.Utils;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.LinkModuleUtils;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.ble.H3xxBLEATCommand;

import org.junit.Test;

/** The rules the pairing wizard rests on: which access points belong to a product type, and the module's replies. */
public class LinkModuleRulesTest {

    @Test
    public void deviceAccessPointsArePickedByProductType() {
        // Type 1 needs the SSID to carry the BSSID without colons, compared regardless of case;
        // type 2 takes humidifier SSIDs; the home network matches neither type.
        assertTrue(LinkModuleUtils.isCHXDevice("CHANGHUXI_ACCF23B10011", "AC:CF:23:B1:00:11", 1));
        assertTrue(LinkModuleUtils.isCHXDevice("changhuxi_accf23b10011", "ac:cf:23:b1:00:11", 1));
        assertFalse(LinkModuleUtils.isCHXDevice("CHANGHUXI_ACCF23B10011", "AC:CF:23:B1:00:12", 1));
        assertFalse(LinkModuleUtils.isCHXDevice("CHANGHUXI_H330_0011", "AC:CF:24:B1:00:12", 1));
        assertTrue(LinkModuleUtils.isCHXDevice("CHANGHUXI_H330_0011", "AC:CF:24:B1:00:12", 2));
        assertTrue(LinkModuleUtils.isCHXDevice("H330_WIFI_AP", "AC:CF:24:B1:00:12", 2));
        assertFalse(LinkModuleUtils.isCHXDevice("CHANGHUXI_ACCF23B10011", "AC:CF:23:B1:00:11", 2));
        assertFalse(LinkModuleUtils.isCHXDevice("HomeNet", "11:22:33:44:55:66", 2));
        // The humidifier's MAC is one below its AP's BSSID; the purifier's is the BSSID itself.
        assertEquals("ACCF24B10011", LinkModuleUtils.getDeviceAPMac("CHANGHUXI_H330_0011", "ac:cf:24:b1:00:12"));
        assertEquals("ACCF24B100FF", LinkModuleUtils.getDeviceAPMac("CHANGHUXI_H330_0000", "ac:cf:24:b1:00:00"));
        assertEquals("ACCF23B10011", LinkModuleUtils.getDeviceAPMac("CHANGHUXI_ACCF23B10011", "ac:cf:23:b1:00:11"));
    }

    @Test
    public void bssidFrameTakesTheRouterBssidWithOrWithoutColons() {
        // Colons are optional and hex case does not matter: "a6" and "A6" both give the byte 0xA6.
        byte[] bssid = {0x11, 0x22, 0x33, 0x44, 0x55, (byte) 0xA6};
        assertArrayEquals(bssid, H3xxBLEATCommand.buildBSSID("1122334455A6"));
        assertArrayEquals(bssid, H3xxBLEATCommand.buildBSSID("11:22:33:44:55:a6"));
    }

    @Test
    public void onlyAnAssistReplyNamesAModule() {
        // The reply is decoded only with three comma-separated fields and a full 12-digit MAC,
        // which comes out in upper case with the CRLF dropped; every other reply gives null.
        Module module = Utils.decodeModule("10.10.100.254,accf23b10011,HF-LPB120\r\n");
        assertEquals("10.10.100.254", module.getIp());
        assertEquals("10.10.100.254,ACCF23B10011,HF-LPB120", module.toString());
        assertNull(Utils.decodeModule("+ok"));
        assertNull(Utils.decodeModule("+ERR=-2"));
        assertNull(Utils.decodeModule("10.10.100.254,ACCF23B1,HF-LPB120"));
        assertNull(Utils.decodeModule("HF-A11ASSISTHREAD"));
    }
}
