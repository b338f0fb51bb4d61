// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.error;

import cn.aldevia.restful.XLinkRestfulError;
import cn.aldevia.sdk.core.XLinkCoreErrorCode;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.module.main.ProtocolException;
import cn.aldevia.sdk.v5.module.main.XLinkErrorCode;

public class XLinkErrorCodeHelper {
    /** The name of an error code (XLinkErrorCode value, including the cloud's ret codes). */
    public static String getErrorCodeDescStr(int code) {
        XLinkErrorCode c = XLinkErrorCode.fromValue(code);
        return c != null ? c.name() : "unknown error " + code;
    }

    /** Any task error as an XLinkCoreException, keeping the source throwable. */
    public static XLinkCoreException wrapXLinkCoreException(Throwable tr) {
        if (tr instanceof XLinkCoreException) return (XLinkCoreException) tr;
        if (tr instanceof ProtocolException) {
            ProtocolException pe = (ProtocolException) tr;
            XLinkCoreErrorCode code = XLinkCoreErrorCode.ERROR_API_UNKNOWN;
            for (XLinkCoreErrorCode c : XLinkCoreErrorCode.values()) {
                if (pe.getErrorCode() != null && c.name().equals(pe.getErrorCode().name())) code = c;
            }
            return new XLinkCoreException(pe.getMessage(), code, pe.getRetCode(), tr);
        }
        if (tr instanceof XLinkRestfulError.ErrorWrapper.Error) {
            XLinkRestfulError.ErrorWrapper.Error e = (XLinkRestfulError.ErrorWrapper.Error) tr;
            return new XLinkCoreException(e.getMessage(), XLinkCoreErrorCode.ERROR_API_UNKNOWN, e.code, tr);
        }
        return new XLinkCoreException(tr == null ? "unknown error" : String.valueOf(tr.getMessage()), XLinkCoreErrorCode.ERROR_API_UNKNOWN, -1, tr);
    }
}
