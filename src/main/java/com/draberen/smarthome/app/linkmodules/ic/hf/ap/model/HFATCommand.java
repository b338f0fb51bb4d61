/*
 * Sits on top of a UdpUnicast: each received datagram is decoded as UTF-8 and posted to the
 * listener on the main thread, except the assist reply that enterCMDMode is waiting for.
 * enterCMDMode blocks its calling thread for up to ENTER_CMD_TIMEOUT ms on a lock shared with the
 * receive callback, so calling it on the main thread would freeze the UI that long. send passes
 * the command text through unchanged.
 */
package com.draberen.smarthome.app.linkmodules.ic.hf.ap.model;

import android.os.Handler;
import android.os.Looper;

import com.draberen.smarthome.app.linkmodules.ic.hf.ap.net.UdpUnicast;
import com.draberen.smarthome.app.linkmodules.ic.hf.ap.util.Utils;

import java.nio.charset.StandardCharsets;

/**
 * AT commands to an HF module over UDP. Command mode is entered with the assist message, whose
 * "ip,mac,mid" reply is acknowledged with "+ok". Results reach the listener on the main thread.
 */
public class HFATCommand {
    private static final int ENTER_CMD_TIMEOUT = 1500;
    private final UdpUnicast udpUnicast;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private ATCommandListener listener;
    private boolean waitingAssist;
    private String assistReply;

    public HFATCommand(UdpUnicast udpUnicast) {
        this.udpUnicast = udpUnicast;
        // This takes the transport's single callback slot; setting another callback on the same
        // UdpUnicast would stop replies from reaching this class.
        udpUnicast.setCallback(new UdpUnicast.Callback() {
            @Override
            public void onReceived(byte[] data, int length) {
                final String reply = new String(data, 0, length, StandardCharsets.UTF_8);
                synchronized (lock) {
                    // Replies starting with '+' are AT answers; while waiting, any other text is
                    // taken as the assist reply and is not forwarded to the listener.
                    if (waitingAssist && !reply.startsWith("+")) {
                        assistReply = reply;
                        lock.notifyAll();
                        return;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResponse(reply);
                        }
                    }
                });
            }
        });
    }

    public void setListener(ATCommandListener listener) {
        this.listener = listener;
    }

    public void enterCMDMode() {
        boolean success = false;
        synchronized (lock) {
            waitingAssist = true;
            assistReply = null;
            if (udpUnicast.send(Utils.getCMDScanModules(null))) {
                try {
                    // wait releases the lock so the receive thread can store assistReply and
                    // notify; a timeout or an early wake-up just ends the wait with whatever was
                    // stored.
                    lock.wait(ENTER_CMD_TIMEOUT);
                } catch (InterruptedException ignored) {
                }
            }
            waitingAssist = false;
            // Success needs a reply, that reply decoding as ip,mac,mid, and the '+ok'
            // acknowledgment actually being sent; if the first send fails, there is no wait and
            // the result is false.
            success = assistReply != null && Utils.decodeModule(assistReply) != null && udpUnicast.send("+ok");
        }
        // Copied into a final local for the posted Runnable.
        final boolean result = success;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEnterCMDMode(result);
                }
            }
        });
    }

    public void send(String cmd) {
        udpUnicast.send(cmd);
    }
}
