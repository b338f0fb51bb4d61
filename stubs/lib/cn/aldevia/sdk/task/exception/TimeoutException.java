// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.task.exception;

public class TimeoutException extends Exception {
    public TimeoutException(String message) {
        super(message);
    }
}
