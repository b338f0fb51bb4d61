// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.task.exception;

public class InterruptTaskException extends Exception {
    public InterruptTaskException(String message) {
        super(message);
    }
}
