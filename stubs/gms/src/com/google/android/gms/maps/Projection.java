// Stand-in for Google Maps' com.google.android.gms.maps.Projection (Maps can't run here, see
// the README's stubs/ section): a snapshot of the visible region that GoogleMap computes from its camera
// and view size, so android-maps-utils can read it from its render thread.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion mVisibleRegion;

    Projection(VisibleRegion visibleRegion) {
        mVisibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }
}
