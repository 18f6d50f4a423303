// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (Maps can't run here, see the README's stubs/ section):
// a marker kept in its map's list of markers until it is removed.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> mMapMarkers;
    private LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private float mAnchorU;
    private float mAnchorV;
    private String mSnippet;

    /** Made by GoogleMap.addMarker, which passes its own list of markers. */
    public Marker(MarkerOptions options, Collection<Marker> mapMarkers) {
        mMapMarkers = mapMarkers;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mAnchorU = options.getAnchorU();
        mAnchorV = options.getAnchorV();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public void setAnchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }

    /** Stand-in only: the icon the marker was added with. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
