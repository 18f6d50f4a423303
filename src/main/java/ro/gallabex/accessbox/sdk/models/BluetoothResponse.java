package ro.gallabex.accessbox.sdk.models;

/**
 * The server's reading of a box reply: whether the box did it, and a message.
 */
public class BluetoothResponse {

    /**
     * A missing success key reads as false.
     */
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
