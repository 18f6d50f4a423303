/*
 * Exercises the launcher's parkings map under Robolectric. Before each test, setUp starts the
 * backend, grants fine location and logs in a freshly registered user. It then refreshes the app
 * settings until they report the seed's map centre, and launches MainScreenActivity. launch takes
 * the GoogleMap from the map fragment's callback and runs the clock until the first markers
 * arrive. Tests then move the camera, click markers, simulate location fixes and press views, and
 * wait for each outcome with passTime, which advances main-looper time in small steps.
 * HostGeocoder answers address searches from a static map that a test fills in.
 */
package com.jalnero.gallabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalnero.gallabex.network.AccountRequestsTest.login;
import static com.jalnero.gallabex.network.AccountRequestsTest.register;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.activities.MainScreenActivity;
import com.jalnero.gallabex.activities.ParkingSuggestionsActivity;
import com.jalnero.gallabex.network.AccountRequestsTest;
import com.jalnero.gallabex.network.models.AppSettings;
import com.jalnero.gallabex.network.models.CarPlace;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.requests.FindMyCarRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The parkings map as the launcher shows it, on the stand-in map and backend, logged in as a new
 * user. Positions are those of stubs/server/seed.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainMapFragmentTest.HostGeocoder.class)
public class MainMapFragmentTest {
    /**
     * Markers are matched against these seed coordinates within 1e-5 degrees, so they must match
     * the seed's positions to that precision.
     */
    private static final LatLng SEED_CENTRE = new LatLng(46.7712, 23.5897);
    private static final LatLng CENTRAL_GARAGE = new LatLng(46.7705, 23.589);
    private static final LatLng CITY_HALL = new LatLng(46.7685, 23.5875);
    private static final LatLng PAY_POINT_EROILOR = new LatLng(46.7695, 23.592);

    /**
     * Kept so that a test can pause, stop and destroy the activity and launch it again.
     */
    private ActivityController<MainScreenActivity> mController;
    private MainScreenActivity mActivity;
    /**
     * Set by launch from onMapReady and replaced on each relaunch.
     */
    private GoogleMap mMap;

    /** The host's geocoding: the addresses a test puts in the book. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Keyed by the exact location string that the search passes to getFromLocationName.
         */
        static final Map<String, Address> BOOK = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            Address address = BOOK.get(locationName);
            // Returns at most one address whatever maxResults is, and an empty list for any
            // unbooked name, which is how a search for "Nowhere 1" ends with no result.
            return address == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The nanoTime suffix gives every test its own account, so registering never collides with
        // an account made earlier on the same backend.
        assertNotNull(login(register("map" + System.nanoTime() + "@mail.example"), "secret12"));
        AppSettings.refresh(null);
        // Exact double comparison: the map is launched only once the refreshed settings carry the
        // seed's centre latitude, so the camera's first target can be asserted.
        Backend.await(() -> AppSettings.getInstance().getMapCenterLatitude() == SEED_CENTRE.latitude);
        launch();
    }

    @After
    public void tearDown() {
        Backend.stopRequests();
    }

    private void launch() throws InterruptedException {
        mController = Robolectric.buildActivity(MainScreenActivity.class).setup();
        mActivity = mController.get();
        // The callback needs an effectively final holder to write into, and Backend.await polls
        // that holder until the map has been delivered.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        mapFragment().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map.set(googleMap);
            }
        });
        Backend.await(() -> map.get() != null);
        mMap = map.get();
        // the first refresh of the parkings comes a second after the map is ready
        passTime(() -> !mMap.getMarkers().isEmpty());
    }

    private SupportMapFragment mapFragment() {
        // The map fragment is a child of the fragment in R.id.content, so it has to be found
        // through that fragment's child manager.
        return (SupportMapFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.content)
                .getChildFragmentManager().findFragmentById(R.id.map_fragment_container);
    }

    /** Lets the clock run in 10 ms steps (the map's refreshes and animations need it) until the condition holds. */
    private static void passTime(BooleanSupplier condition) throws InterruptedException {
        // At most 600 steps of 10 ms, so 6 s of main-looper time; the 2 ms real sleep per step
        // gives work on other threads, such as backend responses, time to land.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        // Fails the test if the condition is still false after the last step.
        assertTrue(condition.getAsBoolean());
    }

    private Marker markerAt(LatLng position) {
        for (Marker marker : mMap.getMarkers()) {
            // Returns the first marker within 1e-5 degrees in both axes, or null when none is
            // drawn there, for example when the position lies outside the visible area.
            if (Math.abs(marker.getPosition().latitude - position.latitude) < 1e-5
                    && Math.abs(marker.getPosition().longitude - position.longitude) < 1e-5) {
                return marker;
            }
        }
        return null;
    }

    private Marker carMarker() {
        for (Marker marker : mMap.getMarkers()) {
            // The car pin is the only marker recognised by this snippet text, whatever its
            // position.
            if ("my_car_snippet".equals(marker.getSnippet())) {
                return marker;
            }
        }
        return null;
    }

    private void userAt(LatLng position) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        // Stamped with the current time so the fix reads as fresh.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Waits until the map itself reports a my-location, not just until the fix was sent.
        passTime(() -> mMap.getMyLocation() != null);
    }

    private void moveMapTo(LatLng position, float zoom) throws InterruptedException {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
        // Only works for positions where the seed has a parking, since it waits for a marker
        // exactly there.
        passTime(() -> markerAt(position) != null);
    }

    private <T extends View> T view(int id) {
        // Unchecked cast: a wrong target type fails with ClassCastException where the result is
        // used.
        return (T) mActivity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps City Hall Underground (a normal parking, levels -1 and -2) and waits for its details. */
    private void openCityHallDetails() throws InterruptedException {
        moveMapTo(CITY_HALL, 16);
        mMap.clickMarker(markerAt(CITY_HALL));
        // Waits for both the bottom bar and at least one ground overlay, the floor image of the
        // shown level.
        passTime(() -> view(R.id.pscs_bottom_bar).isShown() && !mMap.getGroundOverlays().isEmpty());
    }

    private static int centreColour(Marker marker, int x, int y) {
        // Reads one pixel of the marker's icon bitmap; the tests that call this run in NATIVE
        // graphics mode so the drawn icon has real colours.
        return marker.getIcon().getBitmap().getPixel(x, y);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void browseParkingsClusteredAndColouredAndZoomIntoACluster() throws Exception {
        assertEquals(SEED_CENTRE, mMap.getCameraPosition().target);
        // The launch view is the seed centre at zoom 16.
        assertEquals(16, mMap.getCameraPosition().zoom, 0);
        // the visible part of the seed's Cluj-Napoca: a secured garage with free spaces and a pay point
        assertEquals(2, mMap.getMarkers().size());
        // Pixel (2,2) carries the marker's colour: green for the secured garage with free spaces,
        // yellow for the pay point.
        assertEquals(Color.parseColor("#2E7D32"), centreColour(markerAt(CENTRAL_GARAGE), 2, 2));
        assertEquals(Color.parseColor("#FBC02D"), centreColour(markerAt(PAY_POINT_EROILOR), 2, 2));

        // zooming out asks again once the camera has rested a second: the five Cluj parkings make one cluster
        mMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        // At zoom 13 the Cluj parkings collapse into a single cluster marker, whose colour is read
        // at pixel (24,4).
        passTime(() -> mMap.getMarkers().size() == 1);
        Marker cluster = mMap.getMarkers().get(0);
        assertEquals(Color.parseColor("#2E7D32"), centreColour(cluster, 24, 4));

        // Tapping the cluster moves the camera straight onto it at zoom 15, with no clock needed.
        mMap.clickMarker(cluster);
        assertEquals(15, mMap.getCameraPosition().zoom, 0);
        assertEquals(cluster.getPosition(), mMap.getCameraPosition().target);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void centreOnMyLocation() throws Exception {
        // City Hall lies outside the launch view, so its marker only appears once the fix
        // recentres the map.
        assertNull(markerAt(CITY_HALL));
        userAt(CITY_HALL);
        // the first fix centres the map on the user and brings the parkings around it
        passTime(() -> CITY_HALL.equals(mMap.getCameraPosition().target));
        passTime(() -> markerAt(CITY_HALL) != null);

        // Moving away and pressing the button must bring the camera back to the user's fix at City
        // Hall.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTRAL_GARAGE, 17));
        view(R.id.go_to_my_location_button).performClick();
        assertEquals(CITY_HALL, mMap.getCameraPosition().target);
    }

    @Test
    public void parkingDetailsLevelsRefreshAndBack() throws Exception {
        openCityHallDetails();
        assertEquals("City Hall Underground", text(R.id.pscs_parking_name));
        assertEquals("Str. Motilor 3", text(R.id.main_address_text_view));
        assertEquals("Cluj-Napoca, Romania", text(R.id.secondary_address_text_view));
        // No location fix has been simulated in this test, so the distance is unknown.
        assertEquals(mActivity.getString(R.string.unknown_distance), text(R.id.distance_text_view));
        assertEquals("-1", text(R.id.parking_level));
        // Showing details switches the map to MAP_TYPE_NONE and draws six markers for level -1.
        assertEquals(GoogleMap.MAP_TYPE_NONE, mMap.getMapType());
        assertEquals(6, mMap.getMarkers().size());
        // The left arrow is hidden on the first level, -1, and appears once level -2 is shown.
        assertFalse(view(R.id.left_level_arrow).isShown());

        view(R.id.right_level_arrow).performClick();
        passTime(() -> "-2".equals(text(R.id.parking_level)) && !mMap.getGroundOverlays().isEmpty());
        assertTrue(view(R.id.left_level_arrow).isShown());

        // the refresh every 2 s draws the level again over its floor image
        Marker space = mMap.getMarkers().get(0);
        // The marker captured before the refresh must disappear and six must be back, so the level
        // really was redrawn rather than left as it was.
        passTime(() -> !mMap.getMarkers().contains(space) && mMap.getMarkers().size() == 6);
        // Still one floor image after the redraw, so overlays do not pile up.
        assertEquals(1, mMap.getGroundOverlays().size());

        // Back closes the details, restores MAP_TYPE_NORMAL and brings the parking markers back.
        mActivity.onBackPressed();
        passTime(() -> !view(R.id.parking_details_view).isShown());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, mMap.getMapType());
        passTime(() -> markerAt(CITY_HALL) != null);
    }

    @Test
    public void detailsRecentreOnTheParkingAndCloseWhenZoomedOut() throws Exception {
        userAt(CENTRAL_GARAGE);
        openCityHallDetails();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(PAY_POINT_EROILOR, 18));
        view(R.id.go_to_my_location_button).performClick();
        // With details open, the button centres on the shown parking at zoom 19, not on the user
        // at Central Garage.
        assertEquals(CITY_HALL, mMap.getCameraPosition().target);
        assertEquals(19, mMap.getCameraPosition().zoom, 0);

        // Zooming just below 16 closes the details.
        mMap.moveCamera(CameraUpdateFactory.zoomTo(15.9f));
        passTime(() -> !view(R.id.parking_details_view).isShown());
    }

    @Test
    public void navigateToTheParkingInGoogleMaps() throws Exception {
        userAt(CENTRAL_GARAGE);
        openCityHallDetails();
        view(R.id.go_to_maps_button).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The Google Maps button first asks for confirmation; only the positive button starts
        // navigation.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // %f prints six decimals and Locale.ENGLISH keeps the dot separator, e.g.
        // saddr=46.770500,23.589000 for the user at Central Garage and daddr for City Hall.
        assertEquals(String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                CENTRAL_GARAGE.latitude, CENTRAL_GARAGE.longitude, CITY_HALL.latitude, CITY_HALL.longitude),
                intent.getDataString());
    }

    @Test
    public void searchAnAddressAndTheSearchBarButtons() throws Exception {
        Address museum = new Address(Locale.ENGLISH);
        museum.setLatitude(46.7712);
        museum.setLongitude(23.586);
        // The search below must pass exactly this string for the shadow geocoder to find the
        // museum.
        HostGeocoder.BOOK.put("Piata Muzeului, Cluj", museum);
        DrawerLayout drawer = view(R.id.drawer_layout);
        EditText field = view(R.id.search_address_edit_text);

        field.requestFocus();
        // Focusing the search field locks the drawer closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        field.setText("Piata Muzeului, Cluj");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        passTime(() -> new LatLng(46.7712, 23.586).equals(mMap.getCameraPosition().target));
        // A found address moves the camera onto it and leaves the typed text in place.
        assertEquals("Piata Muzeului, Cluj", field.getText().toString());

        mActivity.onBackPressed();
        field.requestFocus();
        field.setText("Nowhere 1");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        passTime(() -> mActivity.getString(R.string.no_result_found).equals(ShadowToast.getTextOfLatestToast()));
        // An address with no result shows no_result_found, clears the field and unlocks the drawer
        // again.
        assertEquals("", field.getText().toString());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

        view(R.id.search_menu_button).performClick();
        // the drawer slides as the screen is drawn
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        passTime(() -> {
            mActivity.getWindow().getDecorView().draw(screen);
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        view(R.id.search_payment_button).performClick();
        // The payment button in the open drawer starts PaymentActivity.
        assertEquals("com.jalnero.gallabex.activities.PaymentActivity",
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void findMyCarSaveReadBackAfterARestartAndDelete() throws Exception {
        userAt(CITY_HALL);
        view(R.id.find_my_car_button).performClick();
        // nothing saved yet: the server's 404 drops the pin at the centre, where the user is
        passTime(() -> carMarker() != null && mActivity.getString(R.string.confirm_parking_title).equals(text(R.id.find_my_car_control_button)));
        // Only latitude is compared, within 1e-4 degrees, to the user's position at City Hall.
        assertEquals(CITY_HALL.latitude, carMarker().getPosition().latitude, 1e-4);

        // dragging the map lifts the pin; it drops at the new centre once the finger has been up a moment
        View mapView = mapFragment().getView();
        // A finger down on the map removes the car marker and shows the separate pin view instead.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertNull(carMarker());
        assertTrue(view(R.id.car_position_pin).isShown());
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(PAY_POINT_EROILOR, 16));
        // The camera is moved while the finger is down; lifting it 10 ms later lets the pin drop
        // at the new centre after a short wait.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        passTime(() -> carMarker() != null && !view(R.id.car_position_pin).isShown());
        LatLng pin = carMarker().getPosition();
        // The dropped pin's longitude must match Pay Point Eroilor, the new centre.
        assertEquals(PAY_POINT_EROILOR.longitude, pin.longitude, 1e-4);
        view(R.id.find_my_car_control_button).performClick();
        passTime(() -> mActivity.getString(R.string.car_location_saved).equals(ShadowToast.getTextOfLatestToast()));
        // Confirming saves the place, shows car_location_saved and then hides the find-my-car
        // panel.
        passTime(() -> !view(R.id.find_my_car_view).isShown());

        mController.pause().stop().destroy();
        // launch replaces the controller, activity and map, so the saved pin below has to come
        // back from the server.
        launch();
        passTime(() -> carMarker() != null);
        assertEquals(pin.latitude, carMarker().getPosition().latitude, 1e-5);
        assertEquals(pin.longitude, carMarker().getPosition().longitude, 1e-5);
        // With a saved car shown, the find-my-car button stays hidden.
        assertFalse(view(R.id.find_my_car_button).isShown());

        mMap.clickMarker(carMarker());
        // Tapping the car marker reopens the panel with the done title; pressing it again deletes
        // the saved place.
        passTime(() -> mActivity.getString(R.string.done_parking_title).equals(text(R.id.find_my_car_control_button))
                && view(R.id.find_my_car_view).isShown());
        view(R.id.find_my_car_control_button).performClick();
        passTime(() -> !view(R.id.find_my_car_view).isShown());
        AccountRequestsTest.Result<CarPlace> none = new AccountRequestsTest.Result<>();
        new FindMyCarRequest(0, null, -1, -1, none, null).start();
        // A direct request answers 404 with a ServerError, showing the server no longer holds a
        // car place for this user.
        assertEquals(404, ((ServerError) none.await()).networkResponse.statusCode);
    }

    @Test
    public void parkingSuggestionsForMyPositionShowThePickedParking() throws Exception {
        userAt(CITY_HALL);
        view(R.id.parking_suggestions_button).performClick();
        // Captures the intent the main screen started for a result, so it can be handed to the
        // suggestions screen and answered back.
        Intent request = shadowOf(mActivity).getNextStartedActivityForResult().intent;

        ParkingSuggestionsActivity suggestions = Robolectric.buildActivity(ParkingSuggestionsActivity.class, request).setup().get();
        ListView list = (ListView) suggestions.findViewById(R.id.listView);
        Backend.await(() -> list.getAdapter().getCount() > 0);
        // the nearest first, payment machines left out
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("City Hall Underground", ((TextView) first.findViewById(R.id.parkingName)).getText().toString());
        // With the user at City Hall, the first suggestion is City Hall itself at "0 m".
        assertEquals("0 m", ((TextView) first.findViewById(R.id.distance)).getText().toString());
        list.performItemClick(first, 0, 0);
        assertTrue(suggestions.isFinishing());

        // Feeds the suggestions screen's result code and intent back into the main screen, which
        // then opens the picked parking's details.
        shadowOf(mActivity).receiveResult(request, shadowOf(suggestions).getResultCode(), shadowOf(suggestions).getResultIntent());
        passTime(() -> view(R.id.pscs_bottom_bar).isShown());
        assertEquals("City Hall Underground", text(R.id.pscs_parking_name));
    }

    @Test
    public void findMyCarAndASuggestionBeforeTheFirstParkingsArrive() throws Exception {
        userAt(CITY_HALL);
        // A second activity is built right after the fix, skipping launch's wait for markers, so
        // the buttons are pressed before any parkings have been drawn.
        mActivity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        view(R.id.find_my_car_button).performClick();
        passTime(() -> view(R.id.find_my_car_view).isShown());
        view(R.id.find_car_back_button).performClick();
        passTime(() -> !view(R.id.find_my_car_view).isShown());

        view(R.id.parking_suggestions_button).performClick();
        Intent request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // A result carrying parking id 5 opens City Hall Underground's details even without
        // markers on this map.
        shadowOf(mActivity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(MainMapFragment.PARKING_ID_KEY, 5));
        passTime(() -> view(R.id.pscs_bottom_bar).isShown());
        assertEquals("City Hall Underground", text(R.id.pscs_parking_name));
    }

    @Test
    public void scanButtonAndSecuredParkingOpenTheirScreens() throws Exception {
        view(R.id.go_to_scan_page_button).performClick();
        assertEquals("com.jalnero.gallabex.activities.ScanActivity",
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

        mMap.clickMarker(markerAt(CENTRAL_GARAGE));
        Intent booking = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.jalnero.gallabex.activities.CreateBookingActivity", booking.getComponent().getClassName());
        // Tapping a secured parking starts CreateBookingActivity with secured_parking set to 1,
        // instead of opening its details.
        assertEquals(1, booking.getIntExtra("secured_parking", 0));
    }
}
