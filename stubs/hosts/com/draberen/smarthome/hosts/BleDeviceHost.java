// Stand-in of the BLE devices the humidifier screens reach, for the tests: the JT-HT-V1 thermo-hygrometer and the
// BLE-H330 humidifier module. Each advertises through Robolectric's Bluetooth shadows (the scan finds it by name)
// and answers the GATT writes the app makes with a notification, as the device would. A humidifier made from a
// WifiModuleHost hands the network frames it is given on to that module. A thermo-hygrometer placed near a humidifier
// of the CloudHost answers that humidifier too, which pairs with it when the app asks (data point 37).
package com.draberen.smarthome.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.robolectric.shadows.ShadowBluetoothGatt;

public final class BleDeviceHost {
    public static final String JT_HT_NAME = "JT-HT-V1", H330_NAME = "BLE-H330";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** Every value the app wrote to the device, in order. */
    public final List<byte[]> writes = new CopyOnWriteArrayList<>();
    private final Function<byte[], byte[]> answer;
    /** The write's acknowledgement comes from another thread a moment later, as from the Bluetooth stack. */
    private volatile boolean writeAckLater;

    /** Switches the phone's Bluetooth on (the screens ask the user to when it is off). */
    public static void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A thermo-hygrometer: the 0xFF command makes it report temperature and humidity (tenths) and battery. */
    public static BleDeviceHost jtht(String address, int tenthsC, int tenthsRh, int battery) {
        return new BleDeviceHost(address, JT_HT_NAME, "7F860111-C72A-40AE-A444-0CB644238512",
                "7F860112-C72A-40AE-A444-0CB644238512", "7F860113-C72A-40AE-A444-0CB644238512",
                w -> w.length == 1 && w[0] == (byte) 0xFF ? new byte[]{(byte) (tenthsC >> 8), (byte) tenthsC,
                        (byte) (tenthsRh >> 8), (byte) tenthsRh, (byte) battery} : null);
    }

    /** Puts this thermo-hygrometer in BLE range of the cloud's humidifier with this MAC as well. */
    public BleDeviceHost near(CloudHost cloud, String humidifierMac) {
        cloud.device(humidifierMac).sensorsInRange.put(device.getAddress(), answer);
        return this;
    }

    /** A humidifier module: answers the AT frames with their type byte; mode query 0 = normal, MAC query its MAC. */
    public static BleDeviceHost h330(String address, byte[] mac) {
        return h330(address, mac, w -> { });
    }

    /** The humidifier's BLE side of this Wi-Fi module: its MAC, the network frames handed on to the module. */
    public static BleDeviceHost h330(String address, WifiModuleHost module) {
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(module.mac.substring(2 * i, 2 * i + 2), 16);
        }
        BleDeviceHost host = h330(address, mac, w -> module.onFrame(w));
        host.writeAckLater = true;
        return host;
    }

    private static BleDeviceHost h330(String address, byte[] mac, Consumer<byte[]> frames) {
        String uuid = "0000ffa1-0000-1000-8000-00805f9b34fb";
        return new BleDeviceHost(address, H330_NAME, "0000ffa0-0000-1000-8000-00805f9b34fb", uuid, uuid, w -> {
            if (w[0] == 0x40) {
                byte[] r = Arrays.copyOf(new byte[]{0x40, 0x06}, 8);
                System.arraycopy(mac, 0, r, 2, 6);
                return r;
            }
            frames.accept(w);
            return new byte[]{w[0], 0x01, 0x00};
        });
    }

    private BleDeviceHost(String address, String name, String service, String notifyUuid, String writeUuid,
                          Function<byte[], byte[]> answer) {
        this.answer = answer;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(gatt -> connect(gatt, service, notifyUuid, writeUuid));
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        byte[] adv = new byte[n.length + 2];
        adv[0] = (byte) (n.length + 1);
        adv[1] = 0x09;
        System.arraycopy(n, 0, adv, 2, n.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -55, SystemClock.elapsedRealtimeNanos());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    private void connect(BluetoothGatt gatt, String serviceUuid, String notifyUuid, String writeUuid) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int props = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ;
        int perms = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(notifyUuid), props, perms);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        if (!notifyUuid.equals(writeUuid)) {
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(writeUuid), props, perms));
        }
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] written = c.getValue().clone();
                if (writeAckLater) {
                    new Thread(() -> {
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException ignored) {
                        }
                        app.onCharacteristicWrite(g, c, status);
                    }).start();
                } else {
                    app.onCharacteristicWrite(g, c, status);
                }
                writes.add(written);
                byte[] reply = answer.apply(written);
                if (reply != null) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        notify.setValue(reply);
                        app.onCharacteristicChanged(g, notify);
                    });
                }
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(device.getAddress()));
    }
}
