/*
 * setParameters, or setIp and setPort, choose the target. open creates a socket on a free local
 * port and a thread that receives until that socket closes, passing each datagram through
 * onReceive to the callback. send uses the same socket, so the module's replies come back to that
 * port. close ends the receive thread by closing its socket.
 */
package com.draberen.smarthome.app.linkmodules.ic.hf.ap.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP to one module address; replies go to the callback from a receive thread.
 */
public class UdpUnicast implements INetworkTransmission {
    public interface Callback {
        void onReceived(byte[] data, int length);
    }

    private String ip;
    private int port;
    private DatagramSocket socket;
    private Callback callback;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setParameters(String host, int port) {
        setIp(host);
        setPort(port);
    }

    @Override
    public synchronized boolean open() {
        close();
        try {
            final DatagramSocket s = new DatagramSocket();
            // The thread holds s, not the field, so after a reopen the old thread stops on its own
            // closed socket.
            socket = s;
            new Thread("UdpUnicast") {
                @Override
                public void run() {
                    // One buffer serves every packet, so a callback must copy the bytes before
                    // returning; the next receive overwrites them.
                    byte[] buf = new byte[1024];
                    while (!s.isClosed()) {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        try {
                            s.receive(packet);
                            onReceive(packet.getData(), packet.getLength());
                        } catch (IOException e) {
                            // Closing the socket makes receive throw, which ends the thread; any
                            // other I/O error ends it as well.
                            return;
                        }
                    }
                }
            }.start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public synchronized void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    @Override
    public boolean send(String msg) {
        DatagramSocket s = socket;
        // Returns false instead of throwing when the socket is not open, no address is set, or the
        // message is null.
        if (s == null || ip == null || msg == null) {
            return false;
        }
        try {
            byte[] data = msg.getBytes("UTF-8");
            // getByName also accepts host names; the port is 0 unless set.
            s.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onReceive(byte[] dat, int size) {
        if (callback != null) {
            callback.onReceived(dat, size);
        }
    }
}
