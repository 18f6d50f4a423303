package ro.gallabex.accessbox.sdk.models;

/**
 * A fresh access command (hex) for one smart key.
 */
public class AccessCommand {

    /**
     * Gson fills this field from the key access_command.
     */
    private String accessCommand;

    public String getAccessCommand() {
        return accessCommand;
    }
}
