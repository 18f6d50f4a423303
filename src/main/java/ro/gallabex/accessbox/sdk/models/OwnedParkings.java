package ro.gallabex.accessbox.sdk.models;

import java.util.ArrayList;

/**
 * Holds the list of OwnedParkingRoot wrappers. The list stays null until setParkings is called,
 * and the setter keeps the caller's list object itself.
 */
public class OwnedParkings {

    private ArrayList<OwnedParkingRoot> parkings;

    public OwnedParkings() {
        // empty constructor
    }

    public ArrayList<OwnedParkingRoot> getParkings() {
        return parkings;
    }

    public void setParkings(ArrayList<OwnedParkingRoot> parkings) {
        this.parkings = parkings;
    }
}
