// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback (Maps can't run here,
// see the README's stubs/ section): only the members the app and android-maps-utils 0.4.3 call.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
