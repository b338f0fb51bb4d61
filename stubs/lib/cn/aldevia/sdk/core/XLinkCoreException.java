// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core;

public class XLinkCoreException extends Exception {
    private final XLinkCoreErrorCode errorCode;
    private final int retCode;
    private final Throwable srcThrowable;

    public XLinkCoreException(String message, XLinkCoreErrorCode errorCode) {
        this(message, errorCode, -1, null);
    }

    public XLinkCoreException(String message, XLinkCoreErrorCode errorCode, int retCode, Throwable srcThrowable) {
        super(message);
        this.errorCode = errorCode;
        this.retCode = retCode;
        this.srcThrowable = srcThrowable;
    }

    public XLinkCoreErrorCode getErrorCode() {
        return errorCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public Throwable getSrcThrowable() {
        return srcThrowable;
    }

    public String getErrorDescStr() {
        return errorCode + (retCode != -1 ? "(" + retCode + ")" : "") + ": " + getMessage();
    }

    @Override
    public String toString() {
        return "XLinkCoreException{" + getErrorDescStr() + "}";
    }
}
