package com.jalnero.gallabex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.CameraChangeListener;
import com.jalnero.gallabex.network.models.Parking;

/**
 * The main class that uses the {@code ClusterRenderer} class logic to group the locations of
 * {@code Parking} objects.
 */
public class ParkingsClusterRenderer extends DefaultClusterRenderer<Parking> implements GoogleMap.OnCameraChangeListener {

    /**
     * Anchor at the centre of the bitmap for both clusters and single parkings.
     */
    private final float PIN_ANCHOR_VALUE = 0.5f;
    private CameraChangeListener mCameraChangeListener;
    private FrameLayout mClusterViewLayout;
    private FrameLayout mParkingViewLayout;
    private Context mContext;

    public ParkingsClusterRenderer(Context context, GoogleMap map, ClusterManager<Parking> clusterManager, CameraChangeListener cameraListener) {
        super(context, map, clusterManager);
        mContext = context;
        mCameraChangeListener = cameraListener;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        // Two separate inflated layouts, so cluster and single-parking edits to the views do not
        // affect each other.
        mClusterViewLayout = (FrameLayout) layoutInflater.inflate(R.layout.pscs, null);
        mParkingViewLayout = (FrameLayout) layoutInflater.inflate(R.layout.pscs, null);
    }

    /**
     * Method responsible of setting {@code Marker}'s properties before rendering the
     * {@code GoogleMap}.
     * The marker image is built from a layout whose text and image depend on the
     * {@code Parking} type and its spaces. Thus, every object that has to be rendered will
     * result in a new {@code Bitmap} as a different image for {@code Marker}.
     *
     * @param parking       the {@code Parking} object for which a {@code MarkerOptions} object is
     *                      built
     * @param markerOptions the new built-on {@code MarkerOptions} object
     */
    @Override
    protected void onBeforeClusterItemRendered(Parking parking, MarkerOptions markerOptions) {

        // The same view is reused for every parking, so its settings must be reset after the
        // bitmap is taken.
        FrameLayout rootLayout = mParkingViewLayout;

        TextView markerTextView = (TextView) rootLayout.findViewById(R.id.pscs_title);
        ImageView imageView = (ImageView) rootLayout.findViewById(R.id.pscs_image);

        // default text view color on the top image view
        markerTextView.setTextColor(Color.parseColor("#ffffff"));

        // keep a copy of the layout params defined in xml to restore them after rendering
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) markerTextView
                .getLayoutParams();
        // Copy taken before the margin is changed, used to restore centred gravity after
        // rendering.
        FrameLayout.LayoutParams originalParams = new FrameLayout.LayoutParams(params);

        if (parking.type.equals("SecuredParking")) {

            // Free spaces win; red only when every space is occupied and the count is positive, so
            // zero total spaces shows gray "P".
            if (parking.free_spaces > 0) {
                markerTextView.setText(String.valueOf(parking.free_spaces));
                imageView.setImageResource(R.drawable.map_green_secured_parking);
            } else if (parking.occupied_spaces == parking.all_spaces && parking.all_spaces > 0) {
                markerTextView.setText("0");
                imageView.setImageResource(R.drawable.map_red_secured_parking);
            } else {
                markerTextView.setText("P");
                imageView.setImageResource(R.drawable.map_gray_secured_parking);
            }
            // This changes the params object the view already holds; the set call below applies
            // it.
            params.topMargin = (int) mContext.getResources().getDimension(R.dimen.secured_parking_padding);

        } else if (parking.type.equals("PaymentMachine")) {

            // Payment machines always show a euro sign regardless of space counts.
            markerTextView.setText("\u20ac");
            markerTextView.setTextColor(mContext.getResources().getColor(R.color.stuttgart_black));
            imageView.setImageResource(R.drawable.map_yellow_secured_parking);
            params.topMargin = (int) mContext.getResources().getDimension(R.dimen.secured_parking_padding);

        } else {
            if (parking.free_spaces > 0) {
                markerTextView.setText(String.valueOf(parking.free_spaces));
                imageView.setImageResource(R.drawable.map_green_parking);
            } else if (parking.occupied_spaces == parking.all_spaces && parking.all_spaces > 0) {
                markerTextView.setText("0");
                imageView.setImageResource(R.drawable.map_red_parking);
            } else {
                markerTextView.setText("P");
                imageView.setImageResource(R.drawable.map_gray_parking);
            }
            params.topMargin = (int) mContext.getResources().getDimension(R.dimen.normal_parking_padding);
        }

        // Margin must be applied before the view is drawn to a bitmap below.
        markerTextView.setLayoutParams(params);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromView(rootLayout))).anchor(PIN_ANCHOR_VALUE, PIN_ANCHOR_VALUE);
        originalParams.gravity = Gravity.CENTER;
        // Restores centred placement for the next parking drawn with this shared view.
        markerTextView.setLayoutParams(originalParams);
    }

    /**
     * Setup the generic cluster markers ( i.e. the ones showed on the first zoom-in of the map ).
     * Title and image addition is based on the total available spaces counted from all markers
     * within a cluster.
     *
     * @param parkings      a collection of {@code Parking} objects hold together based on their
     *                      position
     * @param markerOptions the {@code MarkerOptions} object that the method will alter
     *                      for the correspondent {@code Parking} object
     */
    @Override
    protected void onBeforeClusterRendered(Cluster<Parking> parkings, MarkerOptions markerOptions) {
        FrameLayout rootLayout = mClusterViewLayout;

        TextView markerTextView = (TextView) rootLayout.findViewById(R.id.pscs_title);
        ImageView imageView = (ImageView) rootLayout.findViewById(R.id.pscs_image);

        // keep a copy of the layout params defined in xml to restore them after rendering
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView
                .getLayoutParams();
        FrameLayout.LayoutParams originalParams = new FrameLayout.LayoutParams(params);

        // Cluster icons are resized to a fixed size before drawing, then reset below.
        params.width = (int) mContext.getResources().getDimension(R.dimen.cluster_image_size);
        params.height = (int) mContext.getResources().getDimension(R.dimen.cluster_image_size);
        imageView.setLayoutParams(params);

        // Totals over all parkings in the cluster; for example 3 and 0 free across two parkings
        // gives green "3".
        int allFreeSpaces = 0, allOccupiedSpaces = 0, allUnknownSpaces = 0;

        for (Parking parking : parkings.getItems()) {
            allFreeSpaces += parking.free_spaces;
            allOccupiedSpaces += parking.occupied_spaces;
            allUnknownSpaces += parking.unknown_spaces;
        }

        if (allFreeSpaces > 0) {
            markerTextView.setText(String.valueOf(allFreeSpaces));
            imageView.setImageResource(R.drawable.map_green_cluster);
        } else if (allOccupiedSpaces > 0 && allUnknownSpaces == 0) {
            markerTextView.setText("0");
            imageView.setImageResource(R.drawable.map_red_cluster);
        } else {
            markerTextView.setText("P");
            imageView.setImageResource(R.drawable.map_gray_cluster);
        }

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromView(rootLayout)))
                .anchor(PIN_ANCHOR_VALUE, PIN_ANCHOR_VALUE);
        originalParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(originalParams);
    }

    /**
     * Custom logic for showing cluster markers as clusters based on their size.
     *
     * @param cluster cluster representation ({@code Cluster}) on the current map
     * @return a boolean value representing the fact that a cluster will be rendered on the map
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster<Parking> cluster) {
        // Only groups of two or more become clusters; a single parking is drawn with its own icon.
        return cluster.getSize() > 1;
    }

    /**
     * Draw the layout received as a {@code Bitmap} that will be later sent within a {@code MarkerOptions}
     * object to the main render engine.
     *
     * @param view view object that will be rendered to the map
     * @return {@code Bitmap} representation of the received view
     */
    private Bitmap getBitmapFromView(View view) {

        view.setDrawingCacheEnabled(true);
        // Unspecified measure specs let the view take its natural wrap size, as it has no parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);

        // Copied because the drawing cache is destroyed just after.
        Bitmap viewBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();

        return viewBitmap;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Forwards every camera change to the listener given at construction.
        mCameraChangeListener.cameraChanged(cameraPosition);
    }
}
