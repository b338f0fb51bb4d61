/*
 * Device record used inside the manager that tracks cloud, local and cloud-session states, and
 * derives from them a combined state. Every state setter, including setIsOnline, recomputes the
 * derived cloud state and the final state under the object's lock. A bit-flag policy records which
 * connections were requested: bit 1 for local and bit 2 for cloud. For each operation it keeps at
 * most one listener: init creates it or reuses it and sets the current device tag, and release
 * clears it.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.v5.model.XDevice;

final class XLinkInnerDevice extends XDevice {

    /** 待打开连接*/
    public static final int SESSION_STATE_PENDING_OPEN = 0x01;
    /** 待关闭连接*/
    public static final int SESSOIN_STATE_PENDING_CLOSE = 0x02;

    /** 云端状态*/
    private XDevice.State mCloudState = XDevice.State.DISCONNECTED;
    /** 本地状态*/
    private XDevice.State mLocalState = XDevice.State.DISCONNECTED;
    /** 综合云端和本地状态得到的最终状态*/
    private XDevice.State mConnectedState = XDevice.State.DISCONNECTED;
    /** 单独云端会话状态*/
    private XDevice.State mCloudSessionState = XDevice.State.DISCONNECTED;

    /**
     * Transient, so Java serialization skips these listeners; they exist only while an operation
     * is in flight.
     */
    private transient CloudOpenSessionCallback mCloudOpenCallback;
    private transient CloudCloseSessionCallback mCloudCloseCallback;
    private transient GetTicketCloudCallback mTicketCallback;

    private transient PairDeviceCallback mPairingCallback;
    private transient LocalOpenSessionCallback mOpenCallback;
    private transient LocalCloseSessionCallback mCloseCallback;
    byte[] mTicketForPairing;

    /**
     * 连接策略，标识是否是需要连接（local、cloud），默认是不需要连接
     */
    private int mConnectPolicyState = 0;

    public XLinkInnerDevice(XDevice dev) {
        // Both merges read from the same source device, core-level first and then XDevice-level.
        mergeWithCoreDevice(dev);
        mergeXDevice(dev);
    }

    /**
     * 重写该方法设置设备是否在线时，要更新连接状态
     * @param online
     * @return
     */
    @Override
    public XLinkCoreDevice setIsOnline(boolean online) {
        super.setIsOnline(online);
        // Because cloud state depends on the online flag, going offline drops the cloud state to
        // DISCONNECTED even if the session state is still CONNECTED.
        updateConnectedState();
        return this;
    }

    void innerMergeXDevice(XDevice dev) {
        mergeXDevice(dev);
    }

    void initCloudOpenSessionCallback() {
        // An existing listener is reused, but its tag is always refreshed so a late result
        // resolves the device's current tag.
        if (mCloudOpenCallback == null) {
            mCloudOpenCallback = new CloudOpenSessionCallback();
        }
        mCloudOpenCallback.setDevTag(getDeviceTag());
    }

    void initCloudCloseSessionCallback() {
        if (mCloudCloseCallback == null) {
            mCloudCloseCallback = new CloudCloseSessionCallback();
        }
        mCloudCloseCallback.setDevTag(getDeviceTag());
    }

    void initGetTicketCloudCallback() {
        if (mTicketCallback == null) {
            mTicketCallback = new GetTicketCloudCallback();
        }
        mTicketCallback.setDevTag(getDeviceTag());
    }

    void initPairDeviceCallback() {
        if (mPairingCallback == null) {
            mPairingCallback = new PairDeviceCallback();
        }
        mPairingCallback.setDevTag(getDeviceTag());
    }

    void initLocalOpenSessionCallback() {
        if (mOpenCallback == null) {
            mOpenCallback = new LocalOpenSessionCallback();
        }
        mOpenCallback.setDevTag(getDeviceTag());
    }

    void initLocalCloseSessionCallback() {
        if (mCloseCallback == null) {
            mCloseCallback = new LocalCloseSessionCallback();
        }
        mCloseCallback.setDevTag(getDeviceTag());
    }

    void releaseCloudOpenSessionCallback() {
        // Only the field is cleared; a task that already holds the listener can still call it.
        mCloudOpenCallback = null;
    }

    void releaseCloudCloseSessionCallback() {
        mCloudCloseCallback = null;
    }

    void releaseGetTicketCloudCallback() {
        mTicketCallback = null;
    }

    void releasePairDeviceCallback() {
        mPairingCallback = null;
    }

    void releaseLocalOpenSessionCallback() {
        mOpenCallback = null;
    }

    void releaseLocalCloseSessionCallback() {
        mCloseCallback = null;
    }

    TaskListener getCloudOpenSessionCallback() {
        return mCloudOpenCallback;
    }

    TaskListener getCloudCloseSessionCallback() {
        return mCloudCloseCallback;
    }

    TaskListener getTicketCloudCallback() {
        return mTicketCallback;
    }

    TaskListener getPairDeviceCallback() {
        return mPairingCallback;
    }

    TaskListener getLocalOpenSessionCallback() {
        return mOpenCallback;
    }

    TaskListener getLocalCloseSessionCallback() {
        return mCloseCallback;
    }

    /**
     * 获取设备当前的连接策略状态
     * @return
     */
    int getConnectionFlags() {
        return mConnectPolicyState;
    }

    /**
     * 添加设备连接策略状态
     * @param flags
     */
    synchronized void addConnectionFlags(int flags) {
        // Bits are OR-ed in, e.g. policy 1 (local) plus flags 2 gives 3, so both connections are
        // requested.
        mConnectPolicyState |= flags;
    }

    /**
     * 移除设备连接策略状态
     * @param flags
     */
    synchronized void removeConnectionFlags(int flags) {
        // Clears only the given bits, e.g. policy 3 minus flags 1 leaves 2, so only cloud is
        // requested.
        mConnectPolicyState &= (~flags);
    }


    /**
     * 重置连接策略状态
     * @param flags
     */
    synchronized void setConnectionFlags(int flags) {
        // Replaces all bits at once; passing 0 withdraws both requests.
        mConnectPolicyState  = flags;
    }

    /**
     * 该设备是否请求了云端连接
     * @return true or false
     */
    boolean isRequestCloudConnection() {
        // Tests bit 2; with policy 3 both this and isRequestLocalConnection return true.
        return (mConnectPolicyState & 2) > 0;
    }

    /**
     * 该设备是否请求了局域网连接
     * @return true or false
     */
    boolean isRequestLocalConnection() {
        return (mConnectPolicyState & 1) > 0;
    }

    /**
     * 设置设备的云端会话状态
     * @param state
     */
    void setCloudSessionState(XDevice.State state) {
        // The raw session state is kept apart from mCloudState, which is recomputed from it and
        // the online flag.
        mCloudSessionState = state;
        updateConnectedState();
    }

    /**
     * 设置设备本地连接状态
     * @param state
     */
    void setLocalState(XDevice.State state) {
        mLocalState = state;

        updateConnectedState();
    }

    /**
     * 获取设备的云端状态
     * @return
     */
    XDevice.State getCloudState() {
        return mCloudState;
    }

    /**
     * 获取设备的本地状态
     * @return
     */
    XDevice.State getLocalState() {
        return mLocalState;
    }

    /**
     * 获取最终状态: 状态优先级 已连接 --|> 连接中 --| 未连接
     * @return
     */
    XDevice.State getFinalState() {
        return mConnectedState;
    }

    /**
     * 获取云端会话状态
     * @return
     */
    XDevice.State getCloudSessionState() {
        return mCloudSessionState;
    }

    /**
     * 云端会话是否打开连接
     * @return
     */
    boolean isCloudSessionOpened() {
        // Reads the raw session state, whereas isCloudConnected reads the derived state, which is
        // DISCONNECTED while the device is offline.
        return mCloudSessionState == XDevice.State.CONNECTED;
    }

    /**
     * 设备是否是云端已连接
     * @return
     */
    boolean isCloudConnected() {
        return mCloudState == XDevice.State.CONNECTED;
    }

    /**
     * 是否是局域网已连接
     * @return
     */
    boolean isLocalConnected() {
        return mLocalState == XDevice.State.CONNECTED;
    }


    /**
     * 是否是已连接
     * @return
     */
    boolean isConnected() {
        // True if either side is connected; no CONNECTING state counts.
        return isCloudConnected() || isLocalConnected();
    }

    /**
     * 获取状态说明
     * @return
     */
    String getStateDesc() {
        StringBuilder builder = new StringBuilder();
        return builder.append(" --> [LOCAL]=").append(mLocalState).append("|[CLOUD]=")
                .append(mCloudState).append("|[FINAL]=").append(getFinalState()).toString();
    }

    /**
     * 根据云端和本地状态更新最终状态
     */
    private synchronized void updateConnectedState() {
        if (isOnline()) {
            // While online the cloud state mirrors the session state exactly, CONNECTING included.
            mCloudState = mCloudSessionState;
        } else {
            mCloudState = XDevice.State.DISCONNECTED;
        }

        // CONNECTED on either side wins, then CONNECTING, e.g. local DISCONNECTED and cloud
        // CONNECTING gives CONNECTING, while local CONNECTED and cloud CONNECTING gives CONNECTED.
        if (mLocalState == XDevice.State.CONNECTED || mCloudState == XDevice.State.CONNECTED) {
            mConnectedState = XDevice.State.CONNECTED;
        } else if (mCloudState == XDevice.State.CONNECTING || mLocalState == XDevice.State.CONNECTING) {
            mConnectedState = XDevice.State.CONNECTING;
        } else {
            mConnectedState = XDevice.State.DISCONNECTED;
        }
    }

    /**
     * 获取外部设备对象持有者
     * @return
     */
    XDevice getDeviceHolder() {
        // The device is its own holder, so callers get this same object typed as XDevice.
        return this;
    }
}
