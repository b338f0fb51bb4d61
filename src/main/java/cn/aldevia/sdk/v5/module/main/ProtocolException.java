/*
 * Carries a protocol-layer failure as an XLinkErrorCode, plus an optional numeric return code and
 * source throwable, set by the four constructors and read through the getters or the public
 * fields. It extends Throwable directly, so it is a checked exception, and catch (Exception e)
 * does not catch it.
 */
package cn.aldevia.sdk.v5.module.main;

/**
 *
 * 协议层的异常
 */
public class ProtocolException extends Throwable {

    /**
     * Kept apart from the standard cause: super(message) sets none, so getCause() returns null and
     * stack traces do not show this throwable.
     */
    public Throwable srcThrowable;     /** 抛出异常的cause */

    public XLinkErrorCode errorCode;

    /**
     * Stays -1 when a constructor without a retCode argument is used.
     */
    public int retCode = -1;

    public ProtocolException(String message, XLinkErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ProtocolException(String message, XLinkErrorCode errorCode, int retCode){
        super(message);
        this.retCode = retCode;
        this.errorCode = errorCode;
    }

    public ProtocolException(String message, XLinkErrorCode errorCode, int retCode, Throwable srcThrowable) {
        super(message);
        this.errorCode = errorCode;
        this.retCode = retCode;
        this.srcThrowable = srcThrowable;
    }

    public ProtocolException(String message, XLinkErrorCode errorCode, Throwable srcThrowable) {
        super(message);
        this.errorCode = errorCode;
        this.srcThrowable = srcThrowable;
    }

    public XLinkErrorCode getErrorCode() {
        return errorCode;
    }

    public int getRetCode(){
        return retCode;
    }

    public Throwable getSrcThrowable() {
        return srcThrowable;
    }

    @Override
    public String toString() {
        return "ProtocolException{" +
                "srcThrowable=" + srcThrowable +
                ", errorCode=" + errorCode +
                ", retCode=" + retCode +
                '}';
    }
}
