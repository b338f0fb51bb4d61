/*
 * Runs one UDP server on port 10000 that receives device datagrams and passes parsed results to
 * registered listeners. Each datagram with the XLink header is parsed into an XLinkPacket, and
 * types 2, 6 and 7 are parsed again from its payload into a typed action. The action and the
 * sender's address go into a pooled holder, which is posted as message 272 to a handler on its own
 * looper. HandleUdpDataAction then calls every listener and returns the holder to the pool.
 * Results are only dispatched between start and stop, because the receive path drops them while
 * the handler is null. Outgoing unicast and broadcast messages go through the same server.
 */
package cn.aldevia.sdk.core.java.xlinkpro;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.handler.XHandlerable;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.common.handler.XMessageable;
import cn.aldevia.sdk.common.handler.XMsgHandleAction;
import cn.aldevia.sdk.common.socket.UdpDataListener;
import cn.aldevia.sdk.common.socket.UdpServer;
import cn.aldevia.sdk.core.java.model.ModelActionManager;
import cn.aldevia.sdk.core.java.model.ParseAction;
import cn.aldevia.sdk.core.java.model.XLinkPacket;
import cn.aldevia.sdk.core.java.model.local.TlvDeviceNotify;
import cn.aldevia.sdk.core.java.model.local.TlvSendSubKeyResult;
import cn.aldevia.sdk.core.java.model.local.TlvSubCodeState;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;

import java.net.DatagramPacket;
import java.nio.BufferUnderflowException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK和设备的协议数据交互
 */
public enum XLinkUdpServerManager {

    /**
     * The single enum constant is the shared instance, and the private constructor runs once when
     * the enum is initialized.
     */
    INSTANCE;

    private static final String TAG = "XLinkUdpServerManager";

    public static final int UDP_SERVER_PORT = 10000;
    public static final String ANY_LOCAL_ADDRESS = "255.255.255.255";
    /**
     * Broadcasts target the same port this server listens on.
     */
    public static final int UDP_BROADCAST_TO_DEVICE_PORT = UDP_SERVER_PORT;

    /**
     * The same listener object is added in start and removed in stop, so it can be detached from
     * the server.
     */
    private final ServerUdpDataHandler mUDPDataHandler;
    private final Set<XLinkUdpPacketListener> mUdpDataListeners;
    /**
     * Pool of reusable holders, filled by the handler thread after dispatch and drained by the
     * receive path, so each access locks the queue itself.
     */
    private final Queue<UdpDataHolder> mDataQueuces;
    /**
     * Created once with its port already set; start and stop reuse this same server object.
     */
    private UdpServer mServer;
    AtomicInteger mMsgId;
    private XHandlerable mHandler;

    private XLinkUdpServerManager() {
        mUDPDataHandler = new ServerUdpDataHandler();
        mUdpDataListeners = new HashSet<>();
        mDataQueuces = new LinkedList<>();
        mServer = UdpServer.newServer().setPort(UDP_SERVER_PORT);
        mMsgId = new AtomicInteger(1);

    }

    public static XLinkUdpServerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {

        // After stop the handler is null, so a later start builds a new independent looper and
        // handler.
        if (mHandler == null) {
            mHandler = XLinkHandlerHelper.getInstance().getHandlerable(XLinkHandlerHelper.getInstance().newIndependentLooperable());
            mHandler.setXHandleMsgAction(new HandleUdpDataAction());
            XLinkHandlerHelper.getInstance().prepareLooperable(mHandler, mHandler.getXLooper());
        }

        mServer.addUdpDataListener(mUDPDataHandler);
        mServer.start();
    }

    public synchronized void stop() {
        mServer.removeUdpDataListener(mUDPDataHandler);
        mServer.stop();

        synchronized (mUdpDataListeners) {
            mUdpDataListeners.clear();
        }

        if (mHandler != null) {
            mHandler.releaseXHandler();
            mHandler = null;
        }
    }

    /**
     * getAndIncrement returns the current value and then advances it. When the returned id reaches
     * Short.MAX_VALUE (32767), the counter is reset, so the ids run 1..32767, then 0, 1, and so
     * on. The cast is lossless because id never exceeds 32767 here.
     */
    public short getNewMsgId() {
        int id = mMsgId.getAndIncrement();
        if (id >= Short.MAX_VALUE) {
            mMsgId.set(0);
        }
        return (short) id;
    }

    /**
     * Null is rejected. The HashSet also rejects a listener already present, and in both cases
     * false is returned.
     */
    public boolean addUdpDataListener(XLinkUdpPacketListener listener) {
        boolean result = false;
        if (listener != null) {
            synchronized (mUdpDataListeners) {
                result = mUdpDataListeners.add(listener);
            }
        }

        return result;
    }

    public boolean removeUdpDataListener(XLinkUdpPacketListener listener) {
        boolean result = false;
        if (listener != null) {
            synchronized (mUdpDataListeners) {
                result = mUdpDataListeners.remove(listener);
            }
        }

        return result;
    }

    public boolean sendUdpMessage(String ip, int port, byte[] data) {
        return mServer.sendMsg(ip, port, data);
    }

    public boolean sendBroadcastUdpMessage(byte[] data) {
        return sendUdpMessage(ANY_LOCAL_ADDRESS, UDP_BROADCAST_TO_DEVICE_PORT, data);
    }

    /**
     * Types 1 through 7 pass, but only 2, 6 and 7 get an action below; the others end with a null
     * action and are dropped.
     */
    private boolean isValidPacketType(int packetType) {
        if (packetType == 1
                || packetType == 2
                || packetType == 3
                || packetType == 4
                || packetType == 5
                || packetType == 6
                || packetType == 7) {

            return true;
        } else {
            return false;
        }

    }

    /**
     * 解析udp数据并分发到注册的监听器
     */
    private class ServerUdpDataHandler implements UdpDataListener {

        @Override
        public void onRevData(DatagramPacket datagramPacket) {
            int port = datagramPacket.getPort();
            String ip = StringUtil.bytesToIp((datagramPacket.getAddress().getAddress()));
            // getData returns the packet's whole buffer, not a copy trimmed to getLength().
            byte[] rawData = datagramPacket.getData();

            // A quick header check discards foreign datagrams before any parsing.
            if (!ProtocolConstant.isXLinkHeaderPacket(rawData)) {
                return;
            }

            try {
                XLinkPacket xLinkPacket = ModelActionManager.parseBytes(XLinkPacket.class, rawData);
                if (xLinkPacket == null) {
                    return;
                }

                // The type is read as a short from the payload, and the same payload is then
                // parsed again by the matching TLV class.
                int packetType = ByteUtil.byteToShort(xLinkPacket.payload);
                if (!isValidPacketType(packetType)) {// 非可接受的type
                    return;
                }

                ParseAction action = null;
                switch (packetType) {

                    case 2:
                        action = ModelActionManager.parseBytes(TlvDeviceNotify.class, xLinkPacket.payload);
                        break;
                    case 6:
                        action = ModelActionManager.parseBytes(TlvSendSubKeyResult.class, xLinkPacket.payload);
                        break;
                    case 7:
                        action = ModelActionManager.parseBytes(TlvSubCodeState.class, xLinkPacket.payload);
                        break;
                }

                if (action == null) {
                    return;
                }

                UdpDataHolder holder;
                // A pooled holder is reused when one is available; otherwise a new one is
                // allocated.
                synchronized (mDataQueuces) {
                    holder = mDataQueuces.poll();
                    if (holder == null) {
                        holder = new UdpDataHolder();
                    }
                    holder.ip = ip;
                    holder.port = port;
                    holder.packetType = (short) packetType;

                    holder.action = action;

                    // The handler is copied to a local so that a concurrent stop nulling mHandler
                    // cannot cause a null dereference between the check and the send.
                    XHandlerable handler = mHandler;
                    if (handler != null) {
                        // Code 272 carries the holder as the message object, and handleMessage
                        // casts it back.
                        XMessageable msg = XLinkHandlerHelper.getInstance().getMessageable(272, holder);
                        handler.sendXMessage(msg);
                    }
                }

            } catch (BufferUnderflowException e) {
                // Underflow means the datagram was shorter than the model expected. The raw buffer
                // is logged as hex and the packet is dropped.
                e.printStackTrace();
                XLog.d(TAG, "rev data but parse error and abandoned: " + ByteUtil.bytesToHex(rawData));
                // 解析失败直接抛弃
            }
        }
    }

    /**
     * 分发udp包
     */
    private class HandleUdpDataAction implements XMsgHandleAction {

        @Override
        public boolean handleMessage(XHandlerable handler, XMessageable xMessageable) {
            UdpDataHolder holder = (UdpDataHolder) xMessageable.getObj();

            // Listeners run while the set's lock is held, so add and remove calls from other
            // threads wait until dispatch finishes.
            synchronized (mUdpDataListeners) {
                for (XLinkUdpPacketListener listener : mUdpDataListeners) {
                    listener.handleUdpData(holder.packetType, holder.ip, holder.port, holder.action);
                }
            }

            // The holder is only returned to the pool after all listeners have received its
            // fields.
            synchronized (mDataQueuces) {
                mDataQueuces.add(holder);
            }
            return false;
        }
    }

    private static class UdpDataHolder {
        public String ip;
        public int port;
        public short packetType;
        public Object action;
    }


}
