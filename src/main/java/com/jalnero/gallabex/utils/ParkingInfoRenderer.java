package com.jalnero.gallabex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.network.SharedRequestQueue;
import com.jalnero.gallabex.network.models.BackgroundLevelImage;
import com.jalnero.gallabex.network.models.ParkingPlace;
import com.jalnero.gallabex.network.models.ParkingSpace;
import com.jalnero.gallabex.network.models.ParkingSpaceJSON;
import com.jalnero.gallabex.network.models.Point;

import java.util.ArrayList;

/**
 * Class that takes care of all decisions to show information about a parking when the map
 * is zoomed.
 */
public class ParkingInfoRenderer {

    /* Fields */
    private final Context mContext;
    /**
     * All drawing goes to this map; drawing calls must happen on the thread that owns it.
     */
    private final GoogleMap mGoogleMap;
    private GroundOverlayOptions mMapOverlay;

    /**
     * Anchor at horizontal centre and bottom edge, so a pin's tip touches its position.
     */
    private final float PIN_ANCHOR_VALUE_X = 0.5f;
    private final float PIN_ANCHOR_VALUE_Y = 1.0f;

    private Polygon mPolygon;

    public ParkingInfoRenderer(Context context, GoogleMap googleMap) {
        mContext = context;
        mGoogleMap = googleMap;

    }

    public void drawPolygon(ArrayList<Point> coordinates) {

        // Both colours use alpha 80 of 255, about a third opaque, so the map stays visible
        // beneath.
        PolygonOptions options = new PolygonOptions()
                .strokeColor(Color.argb(80, 135, 80, 250))
                .fillColor(Color.argb(80, 135, 206, 250));

        // Points are added in list order, which sets the polygon's edge order.
        for (Point point : coordinates) {
            options.add(new LatLng(point.latitude, point.longitude));
        }

        mPolygon = mGoogleMap.addPolygon(options);
    }

    public void drawParkingSpots(ArrayList<ParkingSpaceJSON> spots) {

        for (int i = 0; i < spots.size(); i++) {
            ParkingSpace space = spots.get(i).parkingSpace;
            MarkerOptions option = new MarkerOptions().position(new LatLng(space.latitude, space.longitude));
            // Null occupancy means unknown and is shown gray, apart from free green and occupied
            // red.
            if (space.occupied == null) {
                option.icon(BitmapDescriptorFactory.fromResource(R.drawable.gray_dot_pscs));
            } else if (space.occupied == false) {
                option.icon(BitmapDescriptorFactory.fromResource(R.drawable.green_dot_pscs));
            } else {
                option.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_dot_pscs));
            }

            Marker marker = mGoogleMap.addMarker(option);
            // Dot centred on the spot position rather than hanging above it.
            marker.setAnchor(0.5f, 0.5f);
        }
    }

    /**
     * Loads the parking level image as a ground overlay when requested, otherwise re-adds
     * a previously loaded overlay.
     * Additionally, when the image is requested the map will zoom in on parking's position.
     *
     * @param parking         the displayed {@code ParkingPlace} within the {@code GoogleMap}
     * @param hasImageToBeSet whether the level image should be loaded and the map zoomed in
     * @param loadingView     the view hidden once the image overlay has been drawn
     */
    public void drawBackgroundImage(ParkingPlace parking, boolean hasImageToBeSet, final LinearLayout loadingView) {
        // The image is fetched only when asked for and a URL exists; otherwise only the cached
        // overlay can be shown.
        if (parking.level.image.url != null && hasImageToBeSet) {

            // set the global UI of the map, so that besides the background image,
            // there is no other visual interference.
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);

            // retrieve the Parking image from the server side using the volley Singleton
            BackgroundLevelImage backgroundImage = parking.level.image;
            // Corners are paired as south-west and north-east, the order LatLngBounds expects.
            LatLng upperRight = new LatLng(backgroundImage.topRightCorner.latitude, backgroundImage.topRightCorner.longitude);
            LatLng lowerLeft = new LatLng(backgroundImage.bottomLeftCorner.latitude, backgroundImage.bottomLeftCorner.longitude);
            final LatLngBounds bounds = new LatLngBounds(lowerLeft, upperRight);
            ImageRequest imageRequest = new ImageRequest(backgroundImage.url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    // The overlay is kept so a later call without a request can redraw it after
                    // the map is cleared.
                    mMapOverlay = new GroundOverlayOptions()
                            .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .positionFromBounds(bounds);
                    mGoogleMap.addGroundOverlay(mMapOverlay);

                    // Once the overlay has been drawn, the loading view should disappear
                    loadingView.setVisibility(View.GONE);
                }
            }, 0, 0, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Without the image the loading view goes as well.
                    loadingView.setVisibility(View.GONE);
                }
            });
            // The request completes asynchronously, after the clear below, so the new overlay is
            // not wiped by it.
            SharedRequestQueue.getRequestQueue().add(imageRequest);
        }

        // clean all the old data that the map might contain in order to add the new
        mGoogleMap.clear();

        // update the ground overlay if it has been previously set during the session
        if (!hasImageToBeSet && mMapOverlay != null) {
            // Re-adds the overlay removed by the clear just above.
            mGoogleMap.addGroundOverlay(mMapOverlay);
        }

        // focus the map UI on the desired parking
        if (hasImageToBeSet) {
            // The zoom uses the parking's own zoom level and only follows a fresh image request.
            zoomInOnPosition(new LatLng(parking.latitude, parking.longitude), parking.zoomLevel);
        }
    }

    /**
     * Zoom into a geographical position with a predefined {@code zoomLevel} value.
     *
     * @param position  the desired position to center the {@code GoogleMap} UI
     * @param zoomLevel the zoom value that the parent UI should hold
     */
    public void zoomInOnPosition(LatLng position, int zoomLevel) {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoomLevel));
    }

    /**
     * Configure a {@code Marker} with specific geographical position and {@code Drawable}
     * resource and apply it on the parent map.
     *
     * @param position the {@code Marker} position
     * @param resource the {@code Marker} icon {@code Drawable} resource
     */
    public void drawPin(LatLng position, int resource) {
        mGoogleMap.addMarker(new MarkerOptions()
                .position(position)
                .icon(BitmapDescriptorFactory.fromResource(resource)));
    }
}
