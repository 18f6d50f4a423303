// Stand-in for Google Maps' com.google.android.gms.maps.model.CameraPosition (Maps can't run here, see the README's stubs/ section):
// the camera's target and zoom (this stand-in has no tilt or bearing).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
