// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (Maps can't run here, see the README's stubs/ section):
// the image of a marker or ground overlay, a bitmap or a drawable resource.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;
    private final int mResourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }

    /** Stand-in only: the bitmap given to BitmapDescriptorFactory.fromBitmap, else null. */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** Stand-in only: the resource given to BitmapDescriptorFactory.fromResource, else 0. */
    public int getResourceId() {
        return mResourceId;
    }
}
