package ro.gallabex.accessbox.sdk.models;

/**
 * A secured parking the user manages; its id is the one the box command URLs take.
 */
public class OwnedParking {

    /**
     * A missing id stays 0.
     */
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
