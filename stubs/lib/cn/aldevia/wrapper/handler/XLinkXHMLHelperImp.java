// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.wrapper.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.aldevia.sdk.common.handler.XHandlerable;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.common.handler.XMessageable;

import java.util.function.Consumer;

/** Android handlers for the SDK: each handler runs on its own HandlerThread. */
public class XLinkXHMLHelperImp implements XLinkHandlerHelper.HandlerHelperable {
    private static final XLinkXHMLHelperImp sInstance = new XLinkXHMLHelperImp();

    public static XLinkXHMLHelperImp getInstance() {
        return sInstance;
    }

    @Override
    public XHandlerable newHandlerable(Consumer<XMessageable> action) {
        HandlerThread thread = new HandlerThread("xlink-handler");
        thread.start();
        Handler handler = new Handler(thread.getLooper(), m -> {
            action.accept((XMessageable) m.obj);
            return true;
        });
        return new XHandlerable() {
            @Override
            public void sendXMessageDelayed(XMessageable msg, int delayMs) {
                handler.sendMessageDelayed(Message.obtain(handler, msg.what, msg), delayMs);
            }

            @Override
            public void removeXMessages(int what) {
                handler.removeMessages(what);
            }
        };
    }
}
