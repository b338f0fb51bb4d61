/*
 * Bluetooth helpers: a check of whether the adapter is on, and a system request to enable
 * Bluetooth or discoverability. The answer to that request comes back through the caller's
 * onActivityResult with the given request code. There are also two debug dumps. The GATT dump
 * walks services, then characteristics, then descriptors, writing each to the error log under the
 * given tag; the scan dump builds and returns a string instead of logging.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class BluetoothUtil {

    public static boolean isOpenBluetoothSwitch(Context context) {
        boolean openSwitch = false;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A device without Bluetooth has no adapter and reports the switch as off.
        BluetoothAdapter adapter = manager.getAdapter();
        if (adapter != null) {
            openSwitch = adapter.isEnabled();
        }

        return openSwitch;
    }

    public static void requestBluetoothSwitch(Activity context, int requestCode, boolean open) {
        // Passing false does not ask to turn Bluetooth off; it asks to make the device
        // discoverable.
        String action = open ? BluetoothAdapter.ACTION_REQUEST_ENABLE : BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE;
        Intent intent = new Intent(action);
        context.startActivityForResult(intent, requestCode);
    }

    public static void dumpSupportedGattService(String tag, BluetoothGatt gatt) {
        Log.e(tag, "===========dumpSupportedGattService=========");
        // Services are present only after discovery has completed on this connection, so an
        // earlier call logs just the header.
        List<BluetoothGattService> services = gatt.getServices();
        for (int i = 0; i < services.size(); i++) {
            BluetoothGattService server = services.get(i);
            Log.e(tag, "Service " + i + ":BluetoothGattService UUID=:" + server.getUuid());
            List<BluetoothGattCharacteristic> characts = server.getCharacteristics();
            for (int n = 0; n < characts.size(); n++) {
                BluetoothGattCharacteristic BGC = characts.get(n);
                Log.e(tag, " Char " + n + ":    BluetoothGattCharacteristic UUID=:" + BGC.getUuid());
                int charaProp = BGC.getProperties();
                Log.e(tag, "    charaProp: " + charaProp);
                StringBuilder sb = new StringBuilder();

                sb.append("    属性:");
                // Property bits get Chinese labels for read, write, notify and indicate. A value
                // of 18 (read 0x02 plus notify 0x10) prints " 可读 通知属性". Other bits, such as write
                // without response, get no label.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    sb.append(" 可读");
                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    sb.append(" 可写");
                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    sb.append(" 通知属性");
                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                    sb.append(" 标示");
                }
                Log.e(tag, sb.toString());

                for (int j = 0; j < BGC.getDescriptors().size(); j++) {
                    BluetoothGattDescriptor descriptor = BGC.getDescriptors().get(j);
                    Log.e(tag, "  Des " + j + " uuid: " + descriptor.getUuid().toString());
                    // Permissions print as the raw bit mask.
                    Log.e(tag, "  descriptor permission: " + descriptor.getPermissions());
                }
            }
        }
    }

    public static String dumpScanResultItem(String tag, ScanResult result) {
        StringBuilder dumpInfo = new StringBuilder();
        // Below Lollipop the ScanResult API does not exist, so the result is an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothDevice device = result.getDevice();
            dumpInfo.append("==== DumpScanResult Device ====\n");
            dumpInfo.append(String.format("Name: %s%n", device.getName()));
            dumpInfo.append(String.format("Address: %s%n", device.getAddress()));

            ScanRecord record = result.getScanRecord();
            dumpInfo.append("==== DumpScanResult Record ====\n");
            // Flags print in hex without padding, and -1 prints as 0xffffffff.
            dumpInfo.append(String.format("advertise flags: 0x%s%n", Integer.toHexString(record.getAdvertiseFlags())));
            dumpInfo.append(String.format("Tx power level: %s%n", record.getTxPowerLevel()));
            dumpInfo.append(String.format("Device Name:: %s%n", record.getDeviceName()));
            dumpInfo.append(String.format("Service UUIDs:: %s%n", record.getServiceUuids()));
            dumpInfo.append(String.format("Service Data:: %s%n", record.getServiceData()));
            dumpInfo.append(String.format("Bytes:: %s%n", NumUtil.bytesToHexString(record.getBytes())));
            dumpInfo.append(String.format("toString:: %s%n", record.toString()));
        }
        return dumpInfo.toString();
    }
}
