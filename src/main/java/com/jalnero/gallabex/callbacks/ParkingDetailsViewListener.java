package com.jalnero.gallabex.callbacks;

import com.jalnero.gallabex.network.models.Parking;

/**
 * Host actions for the parking details screen.
 */
public interface ParkingDetailsViewListener {

    void parkingDetailsFinished();

    void goToPayment();

    void openMapsApplication();

    /**
     * Asks for the places of a parking on one level (-1 for its default level), loading the
     * level's image when loadImage is set.
     */
    void downloadParkingPlaces(Parking parking, int levelId, int parkingId, boolean loadImage);
}
