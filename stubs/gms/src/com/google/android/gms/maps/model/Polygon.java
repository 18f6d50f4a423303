// Stand-in for Google Maps' com.google.android.gms.maps.model.Polygon (Maps can't run here, see the README's stubs/ section):
// a polygon on the map, as it was added.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<LatLng> mPoints;
    private final int mStrokeColor;
    private final int mFillColor;

    /** Made by GoogleMap.addPolygon. */
    public Polygon(PolygonOptions options) {
        mPoints = new ArrayList<>(options.getPoints());
        mStrokeColor = options.getStrokeColor();
        mFillColor = options.getFillColor();
    }

    /**
     * This is the polygon's own list, not the copy Google Maps returns.
     */
    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public int getFillColor() {
        return mFillColor;
    }
}
