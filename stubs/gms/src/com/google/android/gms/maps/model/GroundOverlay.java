// Stand-in for Google Maps' com.google.android.gms.maps.model.GroundOverlay (Maps can't run here, see the README's stubs/ section):
// an image laid on the map, as it was added.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private final BitmapDescriptor mImage;
    private final LatLngBounds mBounds;

    /** Made by GoogleMap.addGroundOverlay. */
    public GroundOverlay(GroundOverlayOptions options) {
        mImage = options.getImage();
        mBounds = options.getBounds();
    }

    public LatLngBounds getBounds() {
        return mBounds;
    }

    /** Stand-in only: the image the overlay was added with. */
    public BitmapDescriptor getImage() {
        return mImage;
    }
}
