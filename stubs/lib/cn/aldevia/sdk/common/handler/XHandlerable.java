// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.common.handler;

/** A message queue of the platform, made by the installed {@link XLinkHandlerHelper.HandlerHelperable}. */
public interface XHandlerable {
    void sendXMessageDelayed(XMessageable msg, int delayMs);

    void removeXMessages(int what);
}
