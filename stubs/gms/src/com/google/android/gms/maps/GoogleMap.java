// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (Maps can't run here, see the
// README's stubs/ section). It draws nothing: it keeps what is put on it (markers, polygons,
// ground overlays, camera, map type, padding, my-location state, listeners), computes its
// projection from the camera and its view's size (Web Mercator, 256 dp tiles), tells the
// camera-change listener after each camera move, and takes the my-location fixes from the host's
// LocationManager. Only the members the app and android-maps-utils 0.4.3 call, plus a few marked
// "stand-in only" that let a test see the map and tap a marker.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Calls from any thread are accepted here; Google Maps throws IllegalStateException when its map
 * is read or changed off the main thread.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    private static final int TILE_SIZE_DP = 256;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polygon> mPolygons = new ArrayList<>();
    private final List<GroundOverlay> mGroundOverlays = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mMapType = MAP_TYPE_NORMAL;
    private int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
    private boolean mMyLocationEnabled;
    private Location mMyLocation;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mMyLocation = location;
            if (mOnMyLocationChangeListener != null) {
                mOnMyLocationChangeListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(View view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        mPolygons.add(polygon);
        return polygon;
    }

    /**
     * No check here: Google Maps throws IllegalArgumentException when the options lack an image or
     * a position.
     */
    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options);
        mGroundOverlays.add(overlay);
        return overlay;
    }

    public void clear() {
        mMarkers.clear();
        mPolygons.clear();
        mGroundOverlays.clear();
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition camera = update.applyTo(mCameraPosition);
        final CameraPosition position = new CameraPosition(camera.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom)));
        mCameraPosition = position;
        // As on a device, the listener hears of the move later, on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    /** There is nothing to animate: the camera goes straight to the end of the move. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The padded part of the view around the camera target, in Web Mercator at the camera zoom. */
    public Projection getProjection() {
        double worldSize = TILE_SIZE_DP * mView.getResources().getDisplayMetrics().density
                * Math.pow(2, mCameraPosition.zoom);
        double halfWidth = Math.max(0, mView.getWidth() - mPaddingLeft - mPaddingRight) / 2.0;
        double halfHeight = Math.max(0, mView.getHeight() - mPaddingTop - mPaddingBottom) / 2.0;
        LatLng target = mCameraPosition.target;
        double x = (target.longitude / 360 + 0.5) * worldSize;
        double sin = Math.sin(Math.toRadians(target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        LatLng southwest = new LatLng(latitudeAt(Math.min(worldSize, y + halfHeight) / worldSize),
                longitudeAt((x - halfWidth) / worldSize));
        LatLng northeast = new LatLng(latitudeAt(Math.max(0, y - halfHeight) / worldSize),
                longitudeAt((x + halfWidth) / worldSize));
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    private static double latitudeAt(double y) {
        return 90 - Math.toDegrees(2 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)));
    }

    private static double longitudeAt(double x) {
        return (x - 0.5) * 360;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    /** As on a device, this needs a location permission; the fixes come from every enabled provider. */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = mView.getContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!enabled) {
            manager.removeUpdates(mLocationListener);
        } else if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        } else if (!mMyLocationEnabled) {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 1000, 0, mLocationListener, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (mMyLocation == null || last.getTime() > mMyLocation.getTime())) {
                    mMyLocation = last;
                }
            }
        }
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /** The last fix of the my-location layer, null while it is off or has none. */
    public Location getMyLocation() {
        return mMyLocationEnabled ? mMyLocation : null;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    /** Stand-in only: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(mMarkers));
    }

    /** Stand-in only: the polygons on the map. */
    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(new ArrayList<>(mPolygons));
    }

    /** Stand-in only: the ground overlays on the map. */
    public List<GroundOverlay> getGroundOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(mGroundOverlays));
    }

    /**
     * Stand-in only: a tap on a marker. The click listener has it first; when it does not consume
     * it, the camera moves to the marker, as on a device.
     */
    public void clickMarker(Marker marker) {
        if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
            moveCamera(new CameraUpdate(marker.getPosition(), null));
        }
    }

    /** Stops the my-location updates when the map's fragment goes. */
    void onDestroy() {
        ((LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
    }
}
