// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (Maps can't run here,
// see the README's stubs/ section): only the updates the app makes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Works at any time here; Google Maps throws until Maps is initialized.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
