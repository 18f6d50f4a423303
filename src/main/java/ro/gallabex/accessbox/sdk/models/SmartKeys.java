/*
 * Holds a list of smart key entries and the time they were requested, exposed only through getters
 * and setters.
 */
package ro.gallabex.accessbox.sdk.models;

import java.util.ArrayList;
import java.util.Date;

public class SmartKeys {

    private ArrayList<SmartKeyRoot> smartKeys;
    private Date requestedAt;

    /**
     * The list starts empty, so the getter returns an empty list rather than null until the setter
     * replaces it.
     */
    public SmartKeys() {
        smartKeys = new ArrayList<>();
    }

    public ArrayList<SmartKeyRoot> getSmartKeys() {
        return smartKeys;
    }

    public void setSmartKeys(ArrayList<SmartKeyRoot> smartKeys) {
        this.smartKeys = smartKeys;
    }

    public Date getRequestedAt() {
        return requestedAt;
    }

    public void setRequestedAt(Date requestedAt) {
        this.requestedAt = requestedAt;
    }
}
