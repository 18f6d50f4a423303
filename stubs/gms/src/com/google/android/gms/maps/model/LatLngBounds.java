// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLngBounds (Maps can't run here, see the README's stubs/ section):
// a latitude/longitude box; when southwest's longitude is east of northeast's it crosses 180°.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Unchecked here; Google Maps throws IllegalArgumentException when northeast lies south of
     * southwest.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        boolean longitudeInside = southwest.longitude <= northeast.longitude
                ? southwest.longitude <= point.longitude && point.longitude <= northeast.longitude
                : southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude && longitudeInside;
    }
}
