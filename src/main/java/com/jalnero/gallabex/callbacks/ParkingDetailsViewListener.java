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
     * Asks for the places of a parking, sized from the zoom level and map width.
     */
    void downloadParkingPlaces(Parking parking, int zoomLevel, int mapWidth, boolean useZoom);
}
