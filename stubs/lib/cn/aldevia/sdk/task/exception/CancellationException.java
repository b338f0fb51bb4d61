// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.task.exception;

public class CancellationException extends Exception {
    public CancellationException(String message) {
        super(message);
    }
}
