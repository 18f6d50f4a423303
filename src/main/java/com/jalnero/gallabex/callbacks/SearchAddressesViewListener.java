/*
 * Callbacks from an address search view: search start and end, showing loading and hiding it with
 * a LatLng, opening the side menu, and going to payment.
 */
package com.jalnero.gallabex.callbacks;

import com.google.android.gms.maps.model.LatLng;

public interface SearchAddressesViewListener {
    void searchStarted();

    void searchFinished();

    void showLoading();

    void hideLoading(LatLng latLng);

    void openSideMenu();

    void goToPayment();
}
