/*
 * A subclass implements onReceived. open creates a broadcast socket whose receive timeout equals
 * the reply window. send starts a thread that broadcasts the message, collects replies until the
 * window ends or a receive times out, and posts the list to the main thread. The list is delivered
 * only if the socket used is still the current one, so close or a new open discards replies to
 * earlier sends.
 */
package com.draberen.smarthome.app.linkmodules.ic.hf.ap.net;

import android.os.Handler;
import android.os.Looper;

import com.draberen.smarthome.app.linkmodules.ic.hf.ap.util.Utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Broadcasts one message to the module port and hands every reply gathered within the reply
 * window to onReceived on the main thread (an empty list when nobody answered).
 */
public abstract class UdpBroadcast {
    private static final int REPLY_WINDOW = 1500;
    private DatagramSocket socket;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public synchronized boolean open() {
        // Closes any earlier socket first, which also ends a send thread still waiting on it.
        close();
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setSoTimeout(REPLY_WINDOW);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public void send(final String msg) {
        // Read once so the thread keeps using this socket even if open or close replaces the
        // field.
        final DatagramSocket s = socket;
        if (s == null) {
            return;
        }
        new Thread("UdpBroadcast") {
            @Override
            public void run() {
                final List<DatagramPacket> packets = new ArrayList<>();
                try {
                    byte[] data = msg.getBytes("UTF-8");
                    s.send(new DatagramPacket(data, data.length,
                            InetAddress.getByName(Utils.broadcastIp()), Utils.getUdpPort(null)));
                    // The window is checked between receives, and each receive has its own 1500 ms
                    // timeout; example: replies at 200 and 700 ms are kept, then a receive with
                    // nothing arriving times out near 2200 ms and ends the loop.
                    long end = System.currentTimeMillis() + REPLY_WINDOW;
                    while (System.currentTimeMillis() < end) {
                        byte[] buf = new byte[1024];
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        try {
                            s.receive(packet);
                        } catch (SocketTimeoutException e) {
                            break;
                        }
                        // A new buffer is made per packet, and the copy trims it to the received
                        // length so getData() holds only the reply.
                        packet.setData(Arrays.copyOf(buf, packet.getLength()));
                        packets.add(packet);
                    }
                } catch (IOException e) {
                    // A closed socket means close or open ran in the meantime, so nothing is
                    // posted; other I/O errors still deliver what was collected, possibly an empty
                    // list.
                    if (s.isClosed()) {
                        return;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread, where the field is compared, so replies to a
                        // replaced socket are dropped.
                        if (s == socket) {
                            onReceived(packets);
                        }
                    }
                });
            }
        }.start();
    }

    public abstract void onReceived(List<DatagramPacket> packets);
}
