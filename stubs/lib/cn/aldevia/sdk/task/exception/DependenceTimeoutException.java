// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.task.exception;

public class DependenceTimeoutException extends Exception {
    public DependenceTimeoutException(String message) {
        super(message);
    }
}
