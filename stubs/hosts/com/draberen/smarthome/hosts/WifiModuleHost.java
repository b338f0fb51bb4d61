// Stand-in of a device's Wi-Fi module in AP mode, for the tests and the start: one UDP socket on 127.0.0.1.
// A purifier module (HF style) answers the assist broadcast with "ip,mac,mid", enters command mode on "+ok" and
// answers AT commands with "+ok" / "+ERR"; a humidifier takes type-length-value frames and acks each one. Once given
// the home network (AT+WSSSID / AT+WSKEY then AT+Z, or frames 0x01 / 0x02 then 0x08) it joins it when the SSID and
// password are right, which makes the device known to the cloud stand-in (found by the phone's LAN scan).
package com.draberen.smarthome.hosts;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WifiModuleHost {
    private final CloudHost cloud;
    private final DatagramSocket socket;
    private final boolean hf;
    public final String productId, mac, name;
    private final String homeSsid, homePassword;
    /** Every message received, text for the purifier module, hex for the humidifier. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** Once a message starting with this arrives, the module answers nothing more. */
    public volatile String muteFrom;
    private volatile boolean muted, cmdMode, joined;
    private String ssid = "", key = "";

    private WifiModuleHost(CloudHost cloud, boolean hf, String productId, String mac, String name,
                           String homeSsid, String homePassword, int port) throws IOException {
        this.cloud = cloud;
        this.hf = hf;
        this.productId = productId;
        this.mac = mac.replace(":", "").toUpperCase();
        this.name = name;
        this.homeSsid = homeSsid;
        this.homePassword = homePassword;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", port));
        Thread t = new Thread(this::serve, "wifi-module-host");
        t.setDaemon(true);
        t.start();
    }

    /** hf: purifier module (text AT commands), else humidifier (frames). port 0 picks a free one. */
    public static WifiModuleHost start(CloudHost cloud, boolean hf, String productId, String mac, String name,
                                       String homeSsid, String homePassword, int port) throws IOException {
        return new WifiModuleHost(cloud, hf, productId, mac, name, homeSsid, homePassword, port);
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Points the app's module address, broadcast address and module port here. */
    public WifiModuleHost pointAppAt() {
        System.setProperty("smarthome.module.ip", "127.0.0.1");
        System.setProperty("smarthome.module.broadcast", "127.0.0.1");
        System.setProperty("smarthome.module.port", String.valueOf(port()));
        return this;
    }

    public boolean joined() {
        return joined;
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                byte[] data = Arrays.copyOf(buf, p.getLength());
                String reply = hf ? onText(new String(data, StandardCharsets.UTF_8)) : onFrame(data);
                if (reply != null && !muted) {
                    byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private String onText(String msg) {
        received.add(msg);
        if (muteFrom != null && msg.startsWith(muteFrom)) {
            muted = true;
        }
        if (msg.equals("HF-A11ASSISTHREAD")) {
            return "127.0.0.1," + mac + ",HF-LPB120";
        }
        if (msg.equals("+ok")) {
            cmdMode = true;
            return null;
        }
        if (!cmdMode || !msg.startsWith("AT+")) {
            return null;
        }
        String cmd = msg.trim();
        if (cmd.equals("AT+Z")) {
            cmdMode = false;
            join(ssid, key);
            return null;
        }
        if (cmd.equals("AT+Q")) {
            cmdMode = false;
        } else if (cmd.startsWith("AT+WSSSID=")) {
            ssid = cmd.substring(10);
        } else if (cmd.startsWith("AT+WSKEY=")) {
            String[] parts = cmd.substring(9).split(",", 3);
            key = parts.length == 3 ? parts[2] : "";
        } else if (cmd.equals("AT+VER")) {
            return "+ok=1.0\r\n\r\n";
        } else if (!cmd.equals("AT+") && !cmd.equals("AT+WMODE=STA")) {
            return "+ERR=-2\r\n\r\n";
        }
        return "+ok\r\n\r\n";
    }

    /** One type-length-value frame from the phone (over UDP or, from the BLE stand-in, over GATT). */
    public synchronized String onFrame(byte[] frame) {
        StringBuilder hex = new StringBuilder();
        for (byte b : frame) {
            hex.append(String.format("%02X", b));
        }
        received.add(hex.toString());
        if (frame.length < 2) {
            return null;
        }
        int len = Math.min(frame[1] & 0xFF, frame.length - 2);
        String value = new String(frame, 2, len, StandardCharsets.UTF_8);
        switch (frame[0]) {
            case 0x01: ssid = value; break;
            case 0x06: ssid += value; break;
            case 0x02: key = value; break;
            case 0x07: key += value; break;
            case 0x03: if (frame.length > 2 && frame[2] == 0x00) key = ""; break;
            case 0x08: join(ssid, key); break;
            default: break;
        }
        return "OK";
    }

    private void join(String ssid, String key) {
        if (!ssid.equals(homeSsid) || !key.equals(homePassword == null ? "" : homePassword)) {
            return;
        }
        joined = true;
        CloudHost.Device d = cloud.device(mac);
        if (d == null) {
            cloud.addDevice(null, productId, mac, name, null);
        } else {
            d.nearby = true;
        }
    }
}
