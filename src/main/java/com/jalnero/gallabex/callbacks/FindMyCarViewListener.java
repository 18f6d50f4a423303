/*
 * Callbacks that a find-my-car screen uses to reach its host. They cover adding a marker to the
 * map, showing or hiding the find-my-car button, dropping a car pin and signalling that the screen
 * closed. They also save, fetch or delete the car location, each reporting a CarPlace or a
 * ServerError through a VolleyListener, and download a parking's places.
 */
package com.jalnero.gallabex.callbacks;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalnero.gallabex.network.models.CarPlace;
import com.jalnero.gallabex.network.models.Parking;

public interface FindMyCarViewListener {
    Marker addMarkerToMap(LatLng location, BitmapDescriptor icon, boolean animate);

    void showFindMyCarButton();

    void hideFindMyCarButton();

    void dropCarPin();

    void findMyCarClosed();

    void deleteCarLocation(VolleyListener<CarPlace> listener);

    void getCarLocation(VolleyListener<CarPlace> listener);

    void saveCarLocation(VolleyListener<CarPlace> listener);

    void downloadParkingPlaces(Parking parking, int levelId, int parkingId, boolean loadImage);
}
