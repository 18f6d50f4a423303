package com.jalnero.gallabex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.android.volley.Request;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.activities.CreateBookingActivity;
import com.jalnero.gallabex.activities.MainScreenActivity;
import com.jalnero.gallabex.activities.ParkingSuggestionsActivity;
import com.jalnero.gallabex.activities.PaymentActivity;
import com.jalnero.gallabex.activities.ScanActivity;
import com.jalnero.gallabex.callbacks.CameraChangeListener;
import com.jalnero.gallabex.callbacks.FindMyCarViewListener;
import com.jalnero.gallabex.callbacks.ParkingDetailsViewListener;
import com.jalnero.gallabex.callbacks.SearchAddressesViewListener;
import com.jalnero.gallabex.callbacks.SideMenuListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.SharedRequestQueue;
import com.jalnero.gallabex.network.models.AppSettings;
import com.jalnero.gallabex.network.models.CarPlace;
import com.jalnero.gallabex.network.models.Parking;
import com.jalnero.gallabex.network.models.ParkingPlace;
import com.jalnero.gallabex.network.models.ParkingsArray;
import com.jalnero.gallabex.network.models.Point;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.requests.FindMyCarRequest;
import com.jalnero.gallabex.network.requests.ParkingPlaceRequest;
import com.jalnero.gallabex.network.requests.ParkingRequest;
import com.jalnero.gallabex.network.requests.ParkingsRequest;
import com.jalnero.gallabex.subclasses.BaseFragment;
import com.jalnero.gallabex.subclasses.FindMyCarView;
import com.jalnero.gallabex.subclasses.MapTouchListener;
import com.jalnero.gallabex.subclasses.ParkingDetailsView;
import com.jalnero.gallabex.subclasses.ParkingSupportMapFragment;
import com.jalnero.gallabex.subclasses.SearchAddressesView;
import com.jalnero.gallabex.utils.CustomParkingClusteringAlgorithm;
import com.jalnero.gallabex.utils.ParkingInfoRenderer;
import com.jalnero.gallabex.utils.ParkingsClusterRenderer;
import com.jalnero.gallabex.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Map screen that shows parkings as clusters and switches between overlays (parking details, find
 * my car, address search) through mState. Views are bound in onCreateView and the map becomes
 * usable only after onMapReady sets mIsMapLoaded.
 */
public class MainMapFragment extends BaseFragment implements View.OnClickListener,
        MapTouchListener, CameraChangeListener, ParkingDetailsViewListener, FindMyCarViewListener,
        SearchAddressesViewListener, Animation.AnimationListener {
    // Keys
    public static final String PARKING_ID_KEY = "parking_id";

    /**
     * The screen states. Only one applies at a time, and updateState decides which transitions are
     * honoured.
     */
    private static final int GET_PSCS_STATE = 0;
    private static final int GET_PARKING_DETAILS_STATE = 1;
    private static final int FIND_MY_CAR_STATE = 2;
    private static final int SEARCH_ADDRESSES_STATE = 3;
    private static final int ADDRESS_FOUND_STATE = 4;

    /**
     * mLastState holds the state to return to when the parking details view closes. It is
     * ADDRESS_FOUND_STATE only when the details were opened from an address result, and otherwise
     * GET_PSCS_STATE.
     */
    private int mState = GET_PSCS_STATE;
    private int mLastState = GET_PSCS_STATE;

    /**
     * Delay in milliseconds after the finger leaves the map before the find my car view is told
     * that the map has settled. A new touch cancels it.
     */
    private static final int SETTLE_TIME = 550;

    // The id of the activity to get result from
    public static final int GET_SUGGESTIONS_CODE = 1;

    // Map parameters
    private static final int CAMERA_ZOOM_DEFAULT_LEVEL = 16;
    /**
     * Zooming out below this level while the parking details view is open closes that view (see
     * cameraChanged).
     */
    private static final int PARKING_DETAILS_CLOSE_ZOOM_LEVEL = 16;
    /**
     * Debounce delay in milliseconds. Each camera move restarts it, so parkings download only once
     * the camera has rested this long.
     */
    private final int mRefreshMapTime = 1000;
    /**
     * Periodic refresh interval in milliseconds. The runnable reposts itself, so the refresh
     * repeats every 60 seconds until removeMessages runs.
     */
    private final int mAutoRefreshTime = 60000;
    public static final String PARKING_POSITION_KEY = "parking_position_key";

    // Handler
    private final Handler mMessagesHandler = new Handler ();
    /**
     * Anchor for pin markers: horizontal centre, bottom edge. The tip of the pin sits on the
     * coordinate.
     */
    private final float PIN_ANCHOR_VALUE_X = 0.5f;
    private final float PIN_ANCHOR_VALUE_Y = 1.0f;
    /**
     * Zoom level to restore when the details or find my car overlays close. openParkingDetailsView
     * saves it from the camera.
     */
    private float mZoomLevel = CAMERA_ZOOM_DEFAULT_LEVEL;
    /**
     * Zoom used by the my location button while the details view is open. It is updated from the
     * zoomLevel of the downloaded parking place.
     */
    private float mParkingLevelZoomValue = CAMERA_ZOOM_DEFAULT_LEVEL;

    // Google map
    private GoogleMap mGoogleMap;
    /**
     * Created in onMapReady, so it is null until the map has loaded.
     */
    private ClusterManager<Parking> mClusterManager;

    /**
     * The last list of parkings from the server. It stays empty until the first download succeeds,
     * and onActivityResult and the close handlers iterate or re-add it.
     */
    private ArrayList<Parking> mResultParkings = new ArrayList<>();

    // Map buttons
    private ImageButton mMyLocationButton;
    /**
     * These buttons are hidden together with the scale animation when an overlay opens and shown
     * again when it closes.
     */
    private ImageButton mScanButton;
    private ImageButton mFindMyCarButton;
    private ImageButton mSuggestionsButton;

    // Find My Car view
    private FindMyCarView mFindMyCarView;
    /**
     * Set when the find my car view opens at the user's location. The next camera change drops the
     * car pin at the screen centre and then clears this flag.
     */
    private boolean mDropPinOnCameraChange = false;

    // Search addresses view
    private SearchAddressesView mSearchAddressesView;

    // Animations
    private Animation mScaleToAppearAnimation;
    /**
     * Its listener is this fragment. The same animation object runs on four views, so
     * onAnimationEnd can fire more than once per hide.
     */
    private Animation mScaleToDisappearAnimation;

    // Parking details view
    private ParkingDetailsView mParkingDetailsView;

    // Parking info renderer
    private ParkingInfoRenderer mParkingInfoRenderer;

    // Last parking
    private Parking mLastParking;

    // Settle map timer
    private Timer mTimer;

    // Side menu listener
    private SideMenuListener sideMenuListener;

    // Fragments
    private ParkingSupportMapFragment mMapFragment;

    /**
     * One-shot refresh posted after camera moves. Only the latest posting survives, because
     * cameraChanged removes earlier ones.
     */
    private final Runnable mRefreshMapRunnable = new Runnable() {
        @Override
        public void run() {
            // Download parkings and display them on the map
            downloadPSCS();
        }
    };

    /**
     * Self-rescheduling refresh. It removes any pending copy of itself before reposting, so at
     * most one periodic callback is ever queued.
     */
    private final Runnable mAutoRefreshMapRunnable = new Runnable() {
        @Override
        public void run() {
            // Download parkings and display them on the map
            downloadPSCS();
            // Without this removal, a copy already queued by postMessages would add a second
            // periodic chain.
            mMessagesHandler.removeCallbacks(mAutoRefreshMapRunnable);

            // Auto refresh PSCS
            mMessagesHandler.postDelayed(mAutoRefreshMapRunnable, mAutoRefreshTime);
        }
    };

    /**
     * Guards onStart against touching mGoogleMap before onMapReady has run.
     */
    private boolean mIsMapLoaded = false;

    /**
     * Adds the map fragment only on first creation. After recreation the child fragment manager
     * has already restored it and it is looked up by its container id, which avoids a duplicate
     * map.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {
            mMapFragment = new ParkingSupportMapFragment();
            addInnerFragment(R.id.map_fragment_container, mMapFragment, false);
        } else {
            mMapFragment = (ParkingSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_container);
        }

        // Set up the google map
        setUpMap();

        // Load scale to appear animation
        mScaleToAppearAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.scale_to_appear);
        // Only the disappear animation has a listener. Hiding views is finished in onAnimationEnd,
        // while showing them sets visibility up front.
        mScaleToDisappearAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.scale_to_disappear);
        mScaleToDisappearAnimation.setAnimationListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.map_fragment, container, false);

        // Connect the map buttons to the views and their corresponding listeners
        mMyLocationButton = (ImageButton) view.findViewById(R.id.go_to_my_location_button);
        mMyLocationButton.setOnClickListener(this);

        mFindMyCarButton = (ImageButton) view.findViewById(R.id.find_my_car_button);
        mFindMyCarButton.setOnClickListener(this);

        mSuggestionsButton = (ImageButton) view.findViewById(R.id.parking_suggestions_button);
        mSuggestionsButton.setOnClickListener(this);

        // Connect the parking details view to the view
        mParkingDetailsView = (ParkingDetailsView) view.findViewById(R.id.parking_details_view);
        mParkingDetailsView.setParkingDetailsListener(this);

        // Set up the find my car view
        mFindMyCarView = (FindMyCarView) view.findViewById(R.id.find_my_car_view);
        mFindMyCarView.setFindMyCarViewListener(this);

        // Set up the search addresses view
        mSearchAddressesView = (SearchAddressesView) view.findViewById(R.id.search_addresses_view);
        mSearchAddressesView.setSearchAddressesViewListener(this);

        mScanButton = (ImageButton) view.findViewById(R.id.go_to_scan_page_button);
        mScanButton.setOnClickListener(this);

        return view;
    }

    /**
     * The hosting activity must implement SideMenuListener, or this cast throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sideMenuListener = (SideMenuListener) activity;
    }

    /**
     * Resumes only the work that belongs to the current state: map refresh in the list state,
     * details polling in the details state. The my location layer is re-synced because location
     * services may have changed while the fragment was stopped.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (mIsMapLoaded) {
            if (mState == GET_PSCS_STATE)
                postMessages();

            if (mState == GET_PARKING_DETAILS_STATE)
                mParkingDetailsView.postMessages();

            mGoogleMap.setMyLocationEnabled(Utils.isLocationEnabled(getActivity()));
        }
    }

    /**
     * Everything resumed in onStart is stopped here, together with any in-flight requests, so no
     * callbacks reach the map while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();

        cancelLocalRequests();
        removeMessages();
        mParkingDetailsView.removeMessages();
        // The settle timer's task needs the activity, so it must not outlive the fragment
        if (mTimer != null)
            mTimer.cancel();
    }

    /**
     * Handles the parking chosen in the suggestions screen. If it is among the parkings already
     * downloaded it is shown at once. Otherwise it is fetched by id first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GET_SUGGESTIONS_CODE && resultCode == Activity.RESULT_OK) {
            // 0 is the default when the extra is missing. The lookup then matches only a parking
            // whose id is 0.
            int parkingId = data.getIntExtra(PARKING_ID_KEY, 0);
            Parking suggestedParking = null;

            // A linear scan. With duplicate ids, the last match wins.
            for (Parking parking : mResultParkings)
                if (parking.id == parkingId)
                    suggestedParking = parking;

            if (suggestedParking == null) {
                VolleyListener<Parking> listener = new VolleyListener<Parking>() {
                    @Override
                    public void onResponse(Parking responseParking) {
                        // Open parking details view
                        showSuggestedParking(responseParking);

                        mLastParking = responseParking;
                    }

                    @Override
                    public void onErrorResponse(ServerError serverError) {
                    }
                };

                // Tagged as a parking details request so that clearParkingPinsAndStopRefresh also
                // cancels it.
                ParkingRequest parkingRequest = new ParkingRequest(parkingId, listener, null);
                parkingRequest.setTag(ParkingPlaceRequest.GET_PARKING_DETAILS_TAG);

                startLocalRequest(parkingRequest);
            } else {
                // Open parking details view
                showSuggestedParking(suggestedParking);

                mLastParking = suggestedParking;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_my_location_button:

                // If the parking details view is opened, center on parking location
                if (mState == GET_PARKING_DETAILS_STATE) {
                    // In the details state the button recentres on the open parking at its place
                    // zoom, not on the user.
                    zoomInOnPosition(mLastParking.getPosition(), (int) mParkingLevelZoomValue);
                    break;
                }

                Location userPosition = getUserLocation();

                // Center camera on user location
                if (userPosition != null) {
                    // Turns the icon blue at once. cameraChanged keeps the colour in line with the
                    // distance afterwards.
                    mMyLocationButton.setImageResource(R.drawable.my_location_button_blue);
                    zoomInOnPosition(new LatLng(userPosition.getLatitude(), userPosition.getLongitude()), (int) mZoomLevel);
                } else // Open dialog to enable location services if necessary
                    Utils.enableLocationServices(getActivity());
                break;
            case R.id.go_to_scan_page_button:
                Intent startScanIntent = new Intent(getActivity(), ScanActivity.class);
                startActivity(startScanIntent);
                break;
            case R.id.parking_suggestions_button:
                // If we have the user location show the activity to get parking suggestions
                // otherwise open dialog to enable location services
                if (getUserLocation() != null) {
                    Intent suggestionsIntent = new Intent(getActivity(), ParkingSuggestionsActivity.class);
                    // Reorder-to-front reuses an existing suggestions activity instead of stacking
                    // another one.
                    suggestionsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    suggestionsIntent.putExtra("user_position_key", getUserLocation());
                    startActivityForResult(suggestionsIntent, GET_SUGGESTIONS_CODE);
                } else {
                    Utils.enableLocationServices(getActivity());
                }
                break;
            case R.id.find_my_car_button:
                openFindMyCarView();
                break;
            default:
                break;
        }
    }

    @Override
    public void openSideMenu() {
        ((MainScreenActivity) getActivity()).openDrawer();
    }

    @Override
    public void goToPayment() {
        Intent intent = new Intent(getActivity(), PaymentActivity.class);

        // The zone is passed only when a parking with a zone was selected. Otherwise the payment
        // screen opens without parameters.
        if (mLastParking != null && mLastParking.zone != null)
            intent.putExtras(PaymentFragment.getParams(-1, mLastParking.zone.getId()));

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);
    }

    /**
     * The side menu stays locked while the address search is active.
     */
    @Override
    public void searchStarted() {
        sideMenuListener.lockSideMenu();

        updateState(SEARCH_ADDRESSES_STATE);
    }

    @Override
    public void searchFinished() {
        sideMenuListener.unlockSideMenu();

        updateState(GET_PSCS_STATE);
    }

    @Override
    public void showLoading() {
        showLoading(true, -1);
    }

    /**
     * A null position means the address search found nothing: the search closes with a toast and
     * the state is left unchanged. A found position moves the camera there and enters
     * ADDRESS_FOUND_STATE.
     */
    @Override
    public void hideLoading(LatLng position) {
        hideLoading(true, -1);

        if (position != null) {
            zoomInOnPosition(position, (int) mZoomLevel);
            mSearchAddressesView.close(false);

            updateState(ADDRESS_FOUND_STATE);
        } else {
            mSearchAddressesView.close(true);

            Utils.showShortToast(R.string.no_result_found);
        }
    }

    /**
     * Return the user position if location services are enabled else return null
     * @return the user's location
     */
    private Location getUserLocation() {
        // Returns null both when the my location layer is off and when it has no fix yet.
        return mGoogleMap.isMyLocationEnabled() ? mGoogleMap.getMyLocation() : null;
    }

    /**
     * Returns true when back closed one overlay. The close callbacks of each view are expected to
     * restore the state.
     */
    @Override
    public boolean handleBackLocally() {
        boolean handled = true;

        // Check if find my car view is opened
        if (mState == FIND_MY_CAR_STATE) {
            mFindMyCarView.closeFindMyCarView();
        }
        // Check if parking details view is opened
        else if (mState == GET_PARKING_DETAILS_STATE) {
            mParkingDetailsView.closeParkingDetails();
        }
        // Check if search addresses view is opened
        else if (mState == SEARCH_ADDRESSES_STATE || mState == ADDRESS_FOUND_STATE) {
            mSearchAddressesView.close(true);
        }
        else
            handled = false;

        return handled;
    }

    /**
     * Remove the messages for the handler
     */
    private void removeMessages() {
        // Removing both runnables ensures that no refresh is queued after this returns.
        mMessagesHandler.removeCallbacks(mRefreshMapRunnable);
        mMessagesHandler.removeCallbacks(mAutoRefreshMapRunnable);
    }

    /**
     * Post messages to the handler
     */
    private void postMessages() {
        removeMessages();
        mMessagesHandler.postDelayed(mRefreshMapRunnable, mRefreshMapTime);
        mMessagesHandler.postDelayed(mAutoRefreshMapRunnable, mAutoRefreshTime);
    }

    /**
     * Update the state Flag. Called to control what functionalities are available.
     * @param newState the new state flag value
     */
    private void updateState(int newState) {
        // Move to the parking details state only from the get pscs state
        if (newState == GET_PARKING_DETAILS_STATE && mState == GET_PSCS_STATE)
            mState = GET_PARKING_DETAILS_STATE;

        // Save the last state (used to go back to this state from the parking details state)
        // before setting the new state
        if (newState == GET_PARKING_DETAILS_STATE && mState == ADDRESS_FOUND_STATE) {
            // Remembers the address result so that closing the details returns to it instead of
            // the plain map.
            mLastState = ADDRESS_FOUND_STATE;
            mState = GET_PARKING_DETAILS_STATE;
        }

        // Reset to the last state when transitioning from the get parking details state
        if (newState == GET_PSCS_STATE) {
            // Consumes the saved state, so a second return goes to GET_PSCS_STATE.
            if (mLastState != GET_PSCS_STATE) {
                mState = mLastState;
                mLastState = GET_PSCS_STATE;
            } else
                mState = GET_PSCS_STATE;
        }

        if (newState == FIND_MY_CAR_STATE)
            mState = FIND_MY_CAR_STATE;

        if (newState == SEARCH_ADDRESSES_STATE)
            mState = SEARCH_ADDRESSES_STATE;

        if (newState == ADDRESS_FOUND_STATE)
            mState = ADDRESS_FOUND_STATE;
    }

    /**
     * Set up the map using Google play services
     */
    private void setUpMap() {
        // Get a handle to the google map
        OnMapReadyCallback mapCallback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // Everything from here on depends on the map, so the fragment's map features start
                // here.
                mGoogleMap = map;

                // One parking place renderer for the session: it keeps the level image that the
                // details refresh draws again
                mParkingInfoRenderer = new ParkingInfoRenderer(getActivity(), mGoogleMap);

                // Enable my-location layer
                mGoogleMap.setMyLocationEnabled(true);

                // Set up map settings
                mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                mGoogleMap.getUiSettings().setCompassEnabled(true);
                mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

                // Set up padding around the map
                int horizontalPadding = (int) getResources().getDimension(R.dimen.map_side_padding);
                int verticalPadding = (int) getResources().getDimension(R.dimen.map_top_padding);
                // The bottom padding is 0. The top and side padding keep the logo, compass and
                // camera centre clear of the overlaid controls.
                mGoogleMap.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);

                // Create latitude and longitude literal from AppSettings
                LatLng mapCenterPosition = new LatLng(AppSettings.getInstance().getMapCenterLatitude(),
                        AppSettings.getInstance().getMapCenterLongitude());

                // Center the map to the specified destination
                zoomInOnPosition(mapCenterPosition, CAMERA_ZOOM_DEFAULT_LEVEL);

                // Listen to the location of the user on the map and center the camera the first time
                // the location changes
                mGoogleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    // Centres on the user only on the first fix, then unregisters so that later
                    // fixes do not pull the camera away from where the user panned.
                    @Override
                    public void onMyLocationChange(Location location) {
                        // Create latitude and longitude literal from user location
                        LatLng latLngLocation = new LatLng(location.getLatitude(), location.getLongitude());

                        // Animate the camera to the user location
                        zoomInOnPosition(latLngLocation, CAMERA_ZOOM_DEFAULT_LEVEL);

                        // Cancel location change listening
                        mGoogleMap.setOnMyLocationChangeListener(null);
                    }
                });

                // Create the marker manager to handle the clicks on both car and parking markers
                MarkerManager markerManager = new MarkerManager(mGoogleMap) {
                    // Recognises the car marker by its snippet. It opens the find my car view only
                    // when the view is closed, then still delegates so that the cluster manager's
                    // collection handles the click.
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Check if the marker snippet is for the My car marker
                        if (marker.getSnippet() != null && marker.getSnippet().equals("my_car_snippet"))
                            if (mFindMyCarView.isClosed())
                                openFindMyCarView();

                        return super.onMarkerClick(marker);
                    }
                };

                // Create the cluster manager with the marker manager
                mClusterManager = new ClusterManager<>
                        (getActivity().getApplicationContext(), mGoogleMap, markerManager);

                // Set up the cluster renderer and clustering algorithm
                mClusterManager.setRenderer(new ParkingsClusterRenderer(getActivity().getApplicationContext(),
                        mGoogleMap, mClusterManager, MainMapFragment.this));
                // Items added later go through this algorithm, so it has to be set before the
                // first addItems.
                mClusterManager.setAlgorithm(new CustomParkingClusteringAlgorithm<Parking>());

                // Set a listener to handle parking clicks
                mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<Parking>() {
                    // Secured parkings open booking, except while finding the car, where they open
                    // details like any other parking. Payment machine items do nothing. Returning
                    // true suppresses the default info window and camera move.
                    @Override
                    public boolean onClusterItemClick(Parking parking) {
                        if (parking.type.equals("SecuredParking")
                                && mState != MainMapFragment.FIND_MY_CAR_STATE)
                            launchCreateBookingActivity(parking.id);
                        else if (!parking.type.equals("PaymentMachine")) {
                            mLastParking = parking;
                            openParkingDetailsView(parking);
                        }

                        return true;
                    }
                });

                // Set a listener to handle parking cluster clicks
                mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<Parking>() {
                    @Override
                    public boolean onClusterClick(Cluster<Parking> cluster) {
                        // Zooms two levels in, truncated from the current zoom. For example, 14.7
                        // gives 16.
                        zoomInOnPosition(cluster.getPosition(), (int)mGoogleMap.getCameraPosition().zoom + 2);
                        return true;
                    }
                });

                // Point the map's listeners at the listeners implemented by the cluster manager
                mGoogleMap.setOnMarkerClickListener(mClusterManager);
                mGoogleMap.setOnCameraChangeListener(mClusterManager);

                // Set before postMessages so that onStart, if it runs later, can restart the
                // refresh.
                mIsMapLoaded = true;

                // Start repeating the refresh map runnable now that the map is set up
                postMessages();
            }
        };

        mMapFragment.getMapAsync(mapCallback);
    }

    /**
     * Add a marker to the map at a given position
     * @param position the position of the marker
     * @param icon the icon of the marker
     * @param focusMarker set to true to navigate to the given position
     * @return the added marker
     */
    @Override
    public Marker addMarkerToMap(LatLng position, BitmapDescriptor icon, boolean focusMarker) {
        // Note that this marker is not part of the cluster manager. mGoogleMap.clear() removes it,
        // so callers re-add the car marker after clearing.
        Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                .position(position)
                .icon(icon)
                .anchor(PIN_ANCHOR_VALUE_X, PIN_ANCHOR_VALUE_Y));

        // Focus marker
        if (focusMarker)
            zoomInOnPosition(position, CAMERA_ZOOM_DEFAULT_LEVEL);

        return marker;
    }

    /**
     * Runs on every camera move. It restarts the debounced refresh only in the states that show
     * parkings, so parkings are never reloaded under an open overlay.
     */
    @Override
    public void cameraChanged(CameraPosition cameraPosition) {
        if (mState == GET_PSCS_STATE || mState == ADDRESS_FOUND_STATE) {
            mMessagesHandler.removeCallbacks(mRefreshMapRunnable);
            mMessagesHandler.postDelayed(mRefreshMapRunnable, mRefreshMapTime);
        }

        // A pending drop from openFindMyCarView. The marker is reset first so the pin is placed
        // again at the new centre instead of being kept.
        if (mDropPinOnCameraChange && !mFindMyCarView.isClosed()) {
            // Set car place to null to make sure update car location pin
            mFindMyCarView.setMyCarMarker(null);

            // Drop car pin
            dropCarPin();

            mDropPinOnCameraChange = false;
        }

        // Close parking details when zoomed out below the parking details zoom level
        if (mState == GET_PARKING_DETAILS_STATE) {
            // For example, with the close level at 16, zooming out to 15.9 closes the details
            // view.
            if (cameraPosition.zoom < PARKING_DETAILS_CLOSE_ZOOM_LEVEL)
                mParkingDetailsView.closeParkingDetails();
        }

        if (getUserLocation() != null) {
            Location cameraLocation = new Location("");
            cameraLocation.setLatitude(cameraPosition.target.latitude);
            cameraLocation.setLongitude(cameraPosition.target.longitude);

            // The button turns blue when the camera centre is within 50 metres of the user.
            if (cameraLocation.distanceTo(getUserLocation()) > 50)
                mMyLocationButton.setImageResource(R.drawable.my_location_button);
            else
                mMyLocationButton.setImageResource(R.drawable.my_location_button_blue);
        }
    }


    /**
     * A touch on the map dismisses an open address search and cancels any pending settle timer, so
     * handleMapUpAction fires only after the final touch.
     */
    @Override
    public void onMapActionDown() {
        if (mState == SEARCH_ADDRESSES_STATE)
            mSearchAddressesView.close(true);

        mFindMyCarView.handleMapDownAction();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    @Override
    public void onMapActionUp() {
        runSettleMapTimer();
    }

    /**
     * Places the car pin at the midpoint of the visible bounds. Plain averaging of longitudes does
     * not account for a view that crosses the antimeridian.
     */
    @Override
    public void dropCarPin() {
        LatLngBounds screenBounds = mGoogleMap.
                getProjection().getVisibleRegion().latLngBounds;

        LatLng north_east = screenBounds.northeast;
        LatLng south_west = screenBounds.southwest;

        // For example, corners at (10,20) and (12,24) give the point (11,22).
        LatLng position = new LatLng ((north_east.latitude + south_west.latitude)/2,
                (north_east.longitude + south_west.longitude)/2);

        mFindMyCarView.addMyCarMarker(position, false);
    }


    @Override
    public void getCarLocation(VolleyListener<CarPlace> listener) {
        // The HTTP method selects the request kind: GET loads the car place, POST saves it and
        // DELETE deletes it. The position, level id and parking id are needed only for saving,
        // and -1 means "not given".
        FindMyCarRequest request = new FindMyCarRequest(Request.Method.GET,
                null, -1, -1, listener, this);
        startLocalRequest(request);
    }

    @Override
    public void deleteCarLocation(VolleyListener<CarPlace> listener) {
        FindMyCarRequest request = new FindMyCarRequest(Request.Method.DELETE,
                null, -1, -1, listener, this);
        startLocalRequest(request);
    }

    @Override
    public void saveCarLocation(VolleyListener<CarPlace> listener) {
        // Save car location
        FindMyCarRequest request = new FindMyCarRequest(Request.Method.POST,
                mFindMyCarView.getMyCarMarker().getPosition(), mFindMyCarView.getCurentLevelId(),
                mFindMyCarView.getCurrentParkingId(), listener, null);
        startLocalRequest(request);

        // Hide arrows
        mParkingDetailsView.hideArrows();
    }

    /**
     * Creates a payment machine parking information using the given position parameters.
     * @param latitude        The payment machine latitude
     * @param longitude    The payment machine longitude
     * @return                    A parking information that contains the location's position
     */
    private Parking createPaymentMachineParking(double latitude, double longitude) {
        Parking parking;
        com.jalnero.gallabex.network.models.Location location;
        Point point;

        parking = new Parking();
        location = new com.jalnero.gallabex.network.models.Location();
        point = new Point();

        point.latitude = latitude;
        point.longitude = longitude;

        location.point = point;

        parking.type = "PaymentMachine";
        parking.all_spaces = 1;
        parking.location = location;

        return parking;
    }

    /**
     * Download parkings and display them on the map
     */
    private void downloadPSCS() {
        SharedRequestQueue.cancelAllRequestsContainingTag(ParkingsRequest.REFRESH_MAP_REQUEST_TAG);

        VolleyListener<ParkingsArray> listener = new VolleyListener<ParkingsArray>() {
            @Override
            public void onResponse(ParkingsArray parkingsArray) {
                // Clear the map before adding the parkings again
                mGoogleMap.clear();

                // Re-add the my car pin if it is opened
                if (mState == FIND_MY_CAR_STATE && mFindMyCarView.getMyCarMarker() != null) {
                    mFindMyCarView.addMyCarMarker(mFindMyCarView.getMyCarMarker().getPosition(), false);
                }

                mResultParkings = parkingsArray.getItems();

                // clearItems, addItems, cluster in this order. Without cluster() the new items are
                // not drawn.
                mClusterManager.clearItems();
                mClusterManager.addItems(mResultParkings);
                mClusterManager.cluster();

                // Check if my car place is not null
                CarPlace carPlace = mFindMyCarView.getMyCarPlace();

                // Once the car place is known it is redrawn. Otherwise a fetch of the car location
                // is started.
                if (carPlace != null)
                    mFindMyCarView.addMyCarMarker(carPlace.getLatLngPosition(), false);
                else
                    mFindMyCarView.getCarLocation(false);
            }

            @Override
            public void onErrorResponse(ServerError serverError) {
            }
        };

        // The bounds come from the projection at request time, so a later camera move triggers a
        // new request through the debounce.
        LatLngBounds screenBounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
        ParkingsRequest parkingsRequest = new ParkingsRequest(screenBounds, listener, null);
        parkingsRequest.setTag(ParkingsRequest.REFRESH_MAP_REQUEST_TAG);

        startLocalRequest(parkingsRequest);
    }

    @Override
    public void downloadParkingPlaces(Parking parking, int levelId, int parkingId, boolean loadImage) {
        clearParkingPinsAndStopRefresh();
        mParkingDetailsView.hideArrows();

        if (loadImage)
            mParkingDetailsView.setLoadingViewToState(View.VISIBLE);

        VolleyListener<ParkingPlace> listener = new VolleyListener<ParkingPlace>() {
            @Override
            public void onResponse(ParkingPlace parkingPlace) {
                // Render the parking place image first
                mParkingInfoRenderer.drawBackgroundImage(parkingPlace, loadImage,
                        mParkingDetailsView.getLoadingView());

                // Set current level id
                mFindMyCarView.setCurrentLevelId(parkingPlace.level.levelId);

                // Hide the loading view depending on the map type and image loading
                if (mGoogleMap.getMapType() != GoogleMap.MAP_TYPE_NONE || !loadImage)
                    mParkingDetailsView.setLoadingViewToState(View.GONE);

                // Check if the array list returned from the server contains spaces
                if (parkingPlace.parkingSpaces != null && parkingPlace.parkingSpaces.size() > 0)
                    mParkingInfoRenderer.drawParkingSpots(parkingPlace.parkingSpaces);
                else if (parkingPlace.usePolygon()) // Draw polygon
                    mParkingInfoRenderer.drawPolygon(parkingPlace.getPolygon());
                else // Draw pin
                    mParkingInfoRenderer.drawPin(new LatLng(parkingPlace.latitude, parkingPlace.longitude),
                            R.drawable.logo_pin);

                // Expects both neighbouring levels to be present, because their ids are read
                // without null checks.
                mParkingDetailsView.updateLevels(parkingPlace.level.previousLevel.levelId,
                        parkingPlace.level.levelId, parkingPlace.level.nextLevel.levelId);

                // Update the parking details if we are in the parking details state
                if (mState == GET_PARKING_DETAILS_STATE) {
                    mParkingDetailsView.updateParkingDetails(parkingPlace, false);
                    mParkingLevelZoomValue = parkingPlace.zoomLevel;
                }
            }

            @Override
            public void onErrorResponse(ServerError serverError) {
                mParkingDetailsView.setLoadingViewToState(View.GONE);
            }
        };

        ParkingPlaceRequest parkingPlaceRequest;

        // In the details state the Parking object supplies the id. In the find my car state the
        // explicit parkingId does, because the Parking may be null there.
        if (mState == GET_PARKING_DETAILS_STATE)
            parkingPlaceRequest = new ParkingPlaceRequest(parking.id, levelId, listener, null);
        else
            parkingPlaceRequest = new ParkingPlaceRequest(parkingId, levelId, listener, this);

        parkingPlaceRequest.setTag(ParkingPlaceRequest.GET_PARKING_DETAILS_TAG);
        startLocalRequest(parkingPlaceRequest);
    }

    /**
     * Animates the camera centered around a given position
     * @param position the centering position
     * @param zoomLevel the zooming level
     */
    private void zoomInOnPosition(LatLng position, int zoomLevel) {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoomLevel));
    }

    @Override
    public void openMapsApplication() {
        Location userLocation = getUserLocation();

        if (userLocation != null) {
            Point destinationPoint = mLastParking.location.point;
            // Locale.ENGLISH keeps the decimal point in the coordinates. Locales that use a comma
            // would break the query.
            String maps = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                    userLocation.getLatitude(), userLocation.getLongitude(),
                    destinationPoint.latitude, destinationPoint.longitude);

            // Create the intent
            Intent startOpenMapsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(maps));
            startOpenMapsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Open intent
            Utils.openExternalIntent(getActivity(), getString(R.string.go_to_maps_title),
                    getString(R.string.open_maps_message), startOpenMapsIntent);
        } else
            Utils.enableLocationServices(getActivity());
    }

    @Override
    public void hideFindMyCarButton() {
        mFindMyCarButton.setVisibility(View.GONE);
    }

    @Override
    public void showFindMyCarButton() {
        mFindMyCarButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the scan button and the parking suggestion button
     */
    private void hideViews() {
        sideMenuListener.lockSideMenu();

        mScanButton.startAnimation(mScaleToDisappearAnimation);
        mSuggestionsButton.startAnimation(mScaleToDisappearAnimation);
        mFindMyCarButton.startAnimation(mScaleToDisappearAnimation);
        mSearchAddressesView.startAnimation(mScaleToDisappearAnimation);
    }

    /**
     * Show the scan button and the parking suggestion button
     */
    private void showViews() {
        updateState(GET_PSCS_STATE);

        sideMenuListener.unlockSideMenu();

        mScanButton.setVisibility(View.VISIBLE);
        mSuggestionsButton.setVisibility(View.VISIBLE);
        if (mFindMyCarView.getMyCarPlace() == null){
            showFindMyCarButton();
            mFindMyCarButton.startAnimation(mScaleToAppearAnimation);
        }
        mSearchAddressesView.setVisibility(View.VISIBLE);

        mScanButton.startAnimation(mScaleToAppearAnimation);
        mSuggestionsButton.startAnimation(mScaleToAppearAnimation);
        mSearchAddressesView.startAnimation(mScaleToAppearAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hide the buttons once the disappear animation has ended
        mScanButton.setVisibility(View.GONE);
        mSuggestionsButton.setVisibility(View.GONE);
        hideFindMyCarButton();
        mSearchAddressesView.setVisibility(View.GONE);

        // Open parking details if in the parking details state
        if (mState == GET_PARKING_DETAILS_STATE)
            mParkingDetailsView.openParkingDetails(mLastParking, getUserLocation());

        // Open find my car view if in the find my car state
        else if (mState == FIND_MY_CAR_STATE) {
            mFindMyCarView.openFindMyCarView();
            mFindMyCarView.getCarLocation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Restores the parking map after the find my car view closes. The timing of the second clear()
     * relative to the re-added items matters, and the car marker is added again last.
     */
    @Override
    public void findMyCarClosed() {
        mGoogleMap.clear();
        mClusterManager.clearItems();
        mClusterManager.cluster();
        mClusterManager.addItems(mResultParkings);
        mClusterManager.cluster();

        showViews();

        mParkingDetailsView.setVisibility(View.GONE);

        // Set google map to standard view and center the camera to the set zoom level
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(mZoomLevel));

        mGoogleMap.clear();

        if (mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_NONE)
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Start repeating the download pscs request
        mMessagesHandler.postDelayed(mAutoRefreshMapRunnable, mAutoRefreshTime);
        // Posts without removing any callbacks queued earlier.
        mMessagesHandler.postDelayed(mRefreshMapRunnable, mRefreshMapTime);

        // Check if my car place is not null
        CarPlace carPlace = mFindMyCarView.getMyCarPlace();

        if (carPlace != null)
            mFindMyCarView.addMyCarMarker(carPlace.getLatLngPosition(), false);
    }

    /**
     * Puts the cluster items back and restarts the refresh. showViews then steps the state back,
     * to the address result if the details were opened from one.
     */
    @Override
    public void parkingDetailsFinished() {
        // Clear google map and show the parking markers again
        mGoogleMap.clear();
        mClusterManager.addItems(mResultParkings);
        mClusterManager.cluster();

        // Set google map to standard view and center the camera to the set zoom level
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(mZoomLevel));

        if (mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_NONE)
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Start repeating the download pscs request
        postMessages();

        showViews();
    }

    /**
     * An alpha of exactly 0 also removes the search view from layout. Any other value shows it.
     */
    public void setSearchViewAlpha(float alpha) {
        mSearchAddressesView.setAlpha(alpha);

        if (alpha == 0)
            mSearchAddressesView.setVisibility(View.GONE);
        else
            mSearchAddressesView.setVisibility(View.VISIBLE);
    }

    /**
     * A java.util.Timer thread runs the task, so the work is moved to the UI thread. getActivity()
     * is null once the fragment is detached, so onStop cancels the timer.
     */
    private void runSettleMapTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFindMyCarView.handleMapUpAction();
                    }
                });
            }
        }, SETTLE_TIME);
    }

    /**
     * Launch create booking activity for a secured parking (outside FIND_MY_CAR_STATE) or open
     * parking details view otherwise
     * @param suggestedParking the suggested parking
     */
    private void showSuggestedParking(Parking suggestedParking) {
        if (suggestedParking.type.equals("SecuredParking")
                && mState != MainMapFragment.FIND_MY_CAR_STATE)
            launchCreateBookingActivity(suggestedParking.id);
        else
            openParkingDetailsView(suggestedParking);
    }

    /**
     * Open parking details view and hide the rest of the views before downloading the parking
     * place
     * @param parking the parking information
     */
    private void openParkingDetailsView(Parking parking) {
        updateState(GET_PARKING_DETAILS_STATE);

        mParkingDetailsView.setLastParking(parking);
        mFindMyCarView.setCurrentParkingId(parking.id);

        if (mState == GET_PARKING_DETAILS_STATE) {
            hideViews();

            // Save the current zoom level
            mZoomLevel = mGoogleMap.getCameraPosition().zoom;

            // Level -1 requests the default level. Parking id 0 is unused here because the details
            // state takes its id from the Parking.
            downloadParkingPlaces(parking, -1, 0, true);
        } else if (mState == FIND_MY_CAR_STATE)
            downloadParkingPlaces(null, -1, parking.id, true);
    }

    /**
     * Launch the create booking activity
     * @param parkingId the parking id
     */
    private void launchCreateBookingActivity(int parkingId) {
        Intent secureIntent = new Intent(getActivity(), CreateBookingActivity.class);
        secureIntent.putExtra("secured_parking", parkingId);
        secureIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(secureIntent);
    }

    /**
     * Open find my car view|get car location and clear the parking markers from the map
     */
    private void openFindMyCarView() {
        // Enters the state before hideViews, because onAnimationEnd opens the view for the current
        // state.
        updateState(FIND_MY_CAR_STATE);

        clearParkingPinsAndStopRefresh();

        Location userLocation = getUserLocation();

        // Update location and drop pin on a new camera change at the user position
        if (userLocation != null) {
            // The pin is dropped after the zoom finishes moving the camera, not now, so it lands
            // at the user's position.
            mDropPinOnCameraChange = true;
            zoomInOnPosition(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), (int) mZoomLevel);
        }
        else // Open dialog to enable location services
            Utils.enableLocationServices(getActivity());

        hideViews();
    }

    /**
     * Clear the parking markers from the map and stop any parking or parking details request
     */
    private void clearParkingPinsAndStopRefresh() {
        // Clear map from parking markers
        mClusterManager.clearItems();
        mClusterManager.cluster();

        removeMessages();

        SharedRequestQueue.cancelAllRequestsContainingTag(ParkingsRequest.REFRESH_MAP_REQUEST_TAG);
        SharedRequestQueue.cancelAllRequestsContainingTag(ParkingPlaceRequest.GET_PARKING_DETAILS_TAG);
    }
}
