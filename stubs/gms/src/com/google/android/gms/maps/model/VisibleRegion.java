// Stand-in for Google Maps' com.google.android.gms.maps.model.VisibleRegion (Maps can't run here, see the README's stubs/ section):
// only the bounds of what the camera shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
