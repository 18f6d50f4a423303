// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (Maps can't run here, see
// the README's stubs/ section): a new target and/or zoom that GoogleMap applies to its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final Float mZoom;

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    /** The camera after this update; what is not given stays as it was. */
    CameraPosition applyTo(CameraPosition camera) {
        return new CameraPosition(mTarget != null ? mTarget : camera.target, mZoom != null ? mZoom : camera.zoom);
    }
}
