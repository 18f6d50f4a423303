/*
 * Callback that receives a Google Maps CameraPosition when the camera changes.
 */
package com.jalnero.gallabex.callbacks;

import com.google.android.gms.maps.model.CameraPosition;

public interface CameraChangeListener {

    void cameraChanged(CameraPosition cameraPosition);
}
