/*
 * Forwards network state changes to a handler as message 102, debounced so that only the latest
 * state of a burst is delivered.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.handler.XHandlerable;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.common.handler.XMessageable;
import cn.aldevia.sdk.v5.listener.XLinkEnvironmentChangedListener;

class NetworkChangedListener implements XLinkEnvironmentChangedListener {


    XHandlerable handler;
    NetworkChangedListener(XHandlerable handler) {
        this.handler = handler;
    }

    @Override
    public void onNetworkChanged(int state) {
        if (this.handler != null) {
            // The new state is packed into a message with code 102 before the older pending
            // message is cancelled.
            XMessageable xMsg = XLinkHandlerHelper.getInstance().getMessageable(102, state);
            // Cancelling the pending 102 first means changes at 0 ms and 300 ms produce one
            // message, carrying the second state, at about 800 ms.
            handler.removeXMessages(102);
            // 延迟 500ms 发送，防止多次快速发送
            handler.sendXMessageDelayed(xMsg, 500);
        }
    }

}
