/*
 * Wraps one OwnedParking in an outer object, and OwnedParkings holds a list of these wrappers.
 */
package ro.gallabex.accessbox.sdk.models;

public class OwnedParkingRoot {

    private OwnedParking parking;

    public OwnedParkingRoot() {
        // empty constructor
    }

    public OwnedParking getParking() {
        return parking;
    }

    public void setParking(OwnedParking parking) {
        this.parking = parking;
    }
}
