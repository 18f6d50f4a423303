// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory (Maps can't run here, see the README's stubs/ section):
// only the factories the app and android-maps-utils 0.4.3 call.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Works at any time here; Google Maps throws until Maps is initialized.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }
}
