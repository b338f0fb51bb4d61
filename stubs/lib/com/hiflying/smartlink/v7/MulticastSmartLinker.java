// A small replacement of the HF SmartLink library (com.hiflying.smartlink), written from its callers:
// SSID and password go out as UDP multicast, each byte coded in the group address
// 239.<index>.<byte>.<check> (prefix and port are settings smartlink.group / smartlink.port); a module that
// joined answers "mac,ip" to the sender, which reports it and then completes, or times out.
package com.hiflying.smartlink.v7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class MulticastSmartLinker implements ISmartLinker {
    private static final MulticastSmartLinker INSTANCE = new MulticastSmartLinker();
    private static final long TIMEOUT = 60 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile OnSmartLinkListener listener;
    private volatile Thread worker;

    public static ISmartLinker getInstance() {
        return INSTANCE;
    }

    @Override
    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void start(Context context, String password, String ssid) throws Exception {
        stop();
        byte[] s = ssid.getBytes(StandardCharsets.UTF_8), p = password.getBytes(StandardCharsets.UTF_8);
        final byte[] payload = new byte[s.length + p.length + 2];
        payload[0] = (byte) s.length;
        System.arraycopy(s, 0, payload, 1, s.length);
        payload[s.length + 1] = (byte) p.length;
        System.arraycopy(p, 0, payload, s.length + 2, p.length);
        final String group = System.getProperty("smartlink.group", "239");
        final int port = Integer.getInteger("smartlink.port", 49999);
        final MulticastSocket socket = new MulticastSocket();
        socket.setSoTimeout(20);
        Thread t = new Thread("SmartLinker") {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + TIMEOUT;
                byte[] buf = new byte[128];
                try {
                    while (worker == this && System.currentTimeMillis() < end) {
                        for (int i = 0; i < payload.length && worker == this; i++) {
                            int b = payload[i] & 0xFF;
                            InetAddress to = InetAddress.getByName(group + "." + (i + 1) + "." + b + "." + ((i + b) & 0xFF));
                            socket.send(new DatagramPacket(new byte[i + 1], i + 1, to, port));
                            DatagramPacket reply = new DatagramPacket(buf, buf.length);
                            try {
                                socket.receive(reply);
                            } catch (SocketTimeoutException e) {
                                continue;
                            }
                            String[] mi = new String(buf, 0, reply.getLength(), StandardCharsets.UTF_8).trim().split(",");
                            final SmartLinkedModule module = new SmartLinkedModule(mi[0], mi.length > 1 ? mi[1] : reply.getAddress().getHostAddress());
                            post(l -> l.onLinked(module));
                            post(OnSmartLinkListener::onCompleted);
                            return;
                        }
                    }
                    if (worker == this) {
                        post(OnSmartLinkListener::onTimeOut);
                    }
                } catch (IOException e) {
                    if (worker == this) {
                        post(OnSmartLinkListener::onTimeOut);
                    }
                } finally {
                    socket.close();
                }
            }
        };
        worker = t;
        t.start();
    }

    @Override
    public synchronized void stop() {
        worker = null;
    }

    private interface Call {
        void on(OnSmartLinkListener l);
    }

    private void post(final Call call) {
        handler.post(() -> {
            OnSmartLinkListener l = listener;
            if (l != null) {
                call.on(l);
            }
        });
    }
}
