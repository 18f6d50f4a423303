package ro.gallabex.accessbox.sdk;

/**
 * Thrown when a setting the SDK needs (host or token) was never set.
 */
public class UndefinedConfigException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public UndefinedConfigException(String message) {
        super(message);
    }
}
