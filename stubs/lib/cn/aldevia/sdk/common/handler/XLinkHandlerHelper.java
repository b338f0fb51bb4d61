// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.common.handler;

import java.util.function.Consumer;

/** Platform-neutral entry to message handlers; the platform wrapper installs the real maker. */
public class XLinkHandlerHelper {
    private static final XLinkHandlerHelper sInstance = new XLinkHandlerHelper();
    private HandlerHelperable helper;

    public interface HandlerHelperable {
        XHandlerable newHandlerable(Consumer<XMessageable> action);
    }

    public static XLinkHandlerHelper getInstance() {
        return sInstance;
    }

    public void setHandlerHelperable(HandlerHelperable helper) {
        this.helper = helper;
    }

    public XHandlerable getHandlerable(Consumer<XMessageable> action) {
        return helper == null ? null : helper.newHandlerable(action);
    }

    public XMessageable getMessageable(int what, Object obj) {
        return new XMessageable(what, obj);
    }
}
