/*
 * Pushes target Wi-Fi settings to an H3xx device over UDP on an AsyncTask background thread.
 * doInBackground walks H3xxBLEATCommand.LinkModuleWifiAT in order. It builds each command with
 * getATCommandByIndex from the constructor's SSID, password, 5 GHz flag and target MAC, then sends
 * it with up to five tries. The first command that never gets a reply stops the sequence. Status
 * text goes to publishProgress, and the Boolean result reaches onPostExecute.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.ble.H3xxBLEATCommand;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SendH3xxATCommandTask extends AsyncTask {

    protected String mDeviceMacAddress;
    private boolean mIsObserver = false;

    private static final String TAG = SendH3xxATCommandTask.class.getSimpleName();
    private Context mContext;
    private byte[] receiveInfo;
    private String mTargetSSID;
    private String mTargetPWD;
    private String mTargetMac;
    private boolean mTargetIs5G;

    public SendH3xxATCommandTask(Context context, String deviceMac, String SSID, String pwd, String targetMac, boolean is5G) {
        mContext = context;
        mDeviceMacAddress = deviceMac;
        mTargetSSID = SSID;
        mTargetPWD = pwd;
        mTargetMac = targetMac;
        mTargetIs5G = is5G;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // Returns a boxed Boolean that is true only if every command got a reply.
        return sendATCommandOneByOne();
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        mIsObserver = false;
    }

    private boolean sendATCommandOneByOne() {
        boolean isSuccess = false;

        // Each byte is a command index for getATCommandByIndex. An index it does not handle throws
        // IllegalStateException, which nothing here catches.
        for (byte command : H3xxBLEATCommand.LinkModuleWifiAT) {
            isSuccess = sendCommandToH3xx(command);
            if (!isSuccess) {
                break;
            }
            // Waits one second after each answered command, including the last one.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the interruption stays visible, then reports
                // failure.
                Thread.currentThread().interrupt();
                return false;
            }
        }

        // An empty command list returns false, because isSuccess starts as false.
        return isSuccess;
    }

    /**
     * Host and port come from system properties, read once when the class loads, with these
     * defaults as fallback.
     */
    private static final String SEND_IP = System.getProperty("smarthome.module.ip", "192.168.1.1");
    private static final int RECEIVE_PORT = Integer.getInteger("smarthome.module.port", 48899);
    /**
     * A reply longer than this buffer is cut off by receive.
     */
    private static final int DATA_LEN = 64;

    private boolean sendCommandToH3xx(byte command) {
        boolean isSuccess = false;
        DatagramSocket sendSocket = null;
        int errorCount = 0;
        // Each pass is one try with a fresh socket, closed in finally. errorCount rises at the
        // start of a try, so the check above ends the loop after the fifth failure.
        while (true) {
            if (errorCount == 5) {
                isSuccess = false;
                break;
            }
            try {
                errorCount++;
                InetAddress tIp = InetAddress.getByName(SEND_IP);

                sendSocket = new DatagramSocket();
                // 填写需要发送的指令
                byte[] sendMessage = getATCommandByIndex(command);

                // Index 2 carries the password, so its bytes are masked in the progress text and
                // the log.
                String shownMessage = command == 2 ? "******" : NumUtil.bytesToHexString(sendMessage);
                publishProgress("发送: " + shownMessage);
                Log.e(TAG, "Send: " + shownMessage);
                DatagramPacket sendPacket = new DatagramPacket(sendMessage,
                        sendMessage.length, tIp, RECEIVE_PORT);
                // 发送packet
                sendSocket.send(sendPacket);
                // 超时时间
                sendSocket.setSoTimeout(10 * 1000);
                // The 10 s timeout is set after sending and applies to the receive below. A silent
                // device raises SocketTimeoutException, an IOException, which counts as a failed
                // try.
                byte[] receiveByte = new byte[DATA_LEN];
                DatagramPacket receivePacket = new DatagramPacket(receiveByte, receiveByte.length);
                // 接收响应
                sendSocket.receive(receivePacket);
                publishProgress("接收: " + new String(receivePacket.getData(), 0, receivePacket.getLength()));
                Log.e(TAG, "Send: " + new String(receivePacket.getData(), 0, receivePacket.getLength()));

                // Any reply counts as success, since its content is never checked.
                isSuccess = true;
                break;
            } catch (IOException e) {
                publishProgress("发送异常: " + e.getMessage() + "; tIP:" + SEND_IP + "; selfIP:"
                        + NetUtil.getIPAddress(mContext));
                Log.e(TAG, "Send Exception targetIp:" + SEND_IP + "; selfIp:" + NetUtil.getIPAddress(mContext));
                Log.e(TAG, "Send command IOException:" + Log.getStackTraceString(e));
                try {
                    // The back-off grows with each failure: 3, 4, 5, 6 and 7 s after tries one to
                    // five. If every try times out, one command takes about 75 s, which is 5×10 s
                    // of waiting plus 25 s of sleeping.
                    Thread.sleep((1000 * errorCount + 2000));
                } catch (InterruptedException ee) {
                    Thread.currentThread().interrupt();
                    return false;
                }
                isSuccess = false;
            } finally {
                if (sendSocket != null) {
                    sendSocket.close();
                }
            }
        }

        return isSuccess;
    }


    private byte[] getATCommandByIndex(int index) {
        byte[] sendMessage;
        switch (index) {
            case 1:
                sendMessage = H3xxBLEATCommand.buildTLVCommand((byte) 0x01, H3xxBLEATCommand.buildTLVSsid(mTargetSSID));
                break;
            case 2:
                sendMessage = H3xxBLEATCommand.buildTLVCommand((byte) 0x02, mTargetPWD);
                break;
            case 3:
                // TextUtils.isEmpty is true for both null and "", so either one selects the
                // no-password variant.
                sendMessage = TextUtils.isEmpty(mTargetPWD) ? H3xxBLEATCommand.AT3_NO_PWD_BYTES : H3xxBLEATCommand.AT3_PWD_BYTES;
                break;
            case 4:
                sendMessage = mTargetIs5G ? H3xxBLEATCommand.AT4_BYTES_5G : H3xxBLEATCommand.AT4_BYTES_24G;
                break;
            case 8:
                sendMessage = H3xxBLEATCommand.buildTLVCommand((byte)0x08, H3xxBLEATCommand.buildBSSID(mTargetMac));
                break;
            default:
                // Only IOException is caught in sendCommandToH3xx, so this escapes its retry loop.
                // Its finally block still closes the socket already opened.
                throw new IllegalStateException("Command index is error:" + index);
        }
        return sendMessage;
    }
}
