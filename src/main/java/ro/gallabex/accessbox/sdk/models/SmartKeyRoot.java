/*
 * Wraps one SmartKey in an outer object. The constructor leaves smartKey null until setSmartKey is
 * called.
 */
package ro.gallabex.accessbox.sdk.models;

public class SmartKeyRoot {


    private SmartKey smartKey;

    @SuppressWarnings("unused")
    public SmartKeyRoot() {
        // empty constructor
    }

    public SmartKey getSmartKey() {
        return smartKey;
    }

    public void setSmartKey(SmartKey smartKey) {
        this.smartKey = smartKey;
    }
}
