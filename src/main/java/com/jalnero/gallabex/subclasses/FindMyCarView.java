/*
 * Overlay for saving, finding and deleting the parked car's position on a map, with all map and
 * server work delegated to a FindMyCarViewListener that must be set before any network or marker
 * method runs. The control button's text doubles as the state: the confirm title lets a click save
 * the dropped marker, the done title lets it delete the saved place, and any other title makes
 * clicks do nothing. Opening shows the view at once, while closing plays exit animations, and only
 * the end of the top bar's animation hides the view, sets closed and notifies the listener. Server
 * replies arrive through VolleyListener callbacks that update the stored CarPlace and the button
 * title.
 */
package com.jalnero.gallabex.subclasses;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.FindMyCarViewListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.models.CarPlace;
import com.jalnero.gallabex.network.models.CarPlacePosition;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.utils.Utils;

import java.net.HttpURLConnection;

public class FindMyCarView extends FrameLayout implements View.OnClickListener, Animation.AnimationListener{
    /**
     * Level and parking ids are -1 when unset, and closing resets both.
     */
    private int mCurrentLevelId = -1;
    private int mLastParkingId = -1;
    /**
     * Becomes true only when the close animation ends, not when closing starts.
     */
    private boolean closed = true;
    private FindMyCarViewListener mListener;
    private Button mFindCarControlButton;
    private LinearLayout mFindCarTopLayout;
    private ImageView mFindMyCarLiftedPin;
    private Marker mMyCarMarker;
    private CarPlace mCarPlace;

    /**
     * Snippet set on the dropped car marker to identify it among other markers on the map.
     */
    public static final String FIND_MY_CAR_PIN_SNIPPET = "my_car_snippet";

    public FindMyCarView(Context context) {
        super(context);
        init();
    }

    public FindMyCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FindMyCarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FindMyCarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.find_my_car_view, this, true);

        mFindCarTopLayout = (LinearLayout) findViewById(R.id.find_my_car_top_bar);
        mFindCarControlButton = (Button) findViewById(R.id.find_my_car_control_button);
        mFindCarControlButton.setOnClickListener(this);
        findViewById(R.id.find_car_back_button).setOnClickListener(this);
        mFindMyCarLiftedPin = (ImageView) findViewById(R.id.car_position_pin);
    }

    public void setFindMyCarViewListener(FindMyCarViewListener listener){
        mListener = listener;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.find_car_back_button : {
                closeFindMyCarView();
                break;
            }

            case R.id.find_my_car_control_button : {
                // The button text is compared with string resources, so the finding or deleting
                // titles make this click a no-op.
                if (getContext().getString(R.string.confirm_parking_title).equals(mFindCarControlButton.getText()))
                    saveCarLocation();
                else if (getContext().getString(R.string.done_parking_title).equals(mFindCarControlButton.getText()))
                    deleteCarLocation();
                break;
            }
        }
    }

    public void openFindMyCarView(){
        // Cleared first so that replies arriving while the overlay is open treat it as open.
        closed = false;
        setVisibility(VISIBLE);
        Animation topBarAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        mFindCarTopLayout.setAnimation(topBarAnimation);

        Animation buttonAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_to_appear);
        mFindCarControlButton.setAnimation(buttonAnimation);
    }

    public void closeFindMyCarView(){
        mLastParkingId = -1;
        mCurrentLevelId = -1;

        Animation topBarAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        // Only the top bar's animation has this view as its listener, so onAnimationEnd runs once
        // per close.
        topBarAnimation.setAnimationListener(this);
        mFindCarTopLayout.startAnimation(topBarAnimation);
        Animation buttonAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_to_disappear);
        mFindCarControlButton.startAnimation(buttonAnimation);
    }

    public void setControlButtonTitle(String title){
        mFindCarControlButton.setText(title);
    }

    public void setMarkerStateVisibility(int visibility){
        mFindMyCarLiftedPin.setVisibility(visibility);
    }

    //FIND MY CAR NEEDED METHODS AND VALUES
    public Marker getMyCarMarker() {
        return mMyCarMarker;
    }

    public void setMyCarMarker(Marker marker) {
        // A non-null marker replaces the reference without removing the old one from the map; null
        // removes the current marker from the map and forgets it.
        if (marker != null)
            this.mMyCarMarker = marker;
        else if (this.mMyCarMarker != null){
            this.mMyCarMarker.remove();
            this.mMyCarMarker = null;
        }
    }

    public Marker addMyCarMarker(LatLng latLng, boolean center){
        // The previous pin is removed so that only one car marker is on the map.
        if (mMyCarMarker != null){
            mMyCarMarker.remove();
        }
        mMyCarMarker = mListener.addMarkerToMap(latLng, BitmapDescriptorFactory.fromResource(R.drawable.find_my_car_pin_dropped), center);
        mMyCarMarker.setSnippet(FIND_MY_CAR_PIN_SNIPPET);
        // When the overlay is closed and a place is already saved, the entry button is hidden.
        if (this.isClosed() && (this.getMyCarPlace() != null))
            mListener.hideFindMyCarButton();

        return mMyCarMarker;
    }

    public int getCurentLevelId() {
        return mCurrentLevelId;
    }

    public void setCurrentLevelId(int currentLevelId) {
        this.mCurrentLevelId = currentLevelId;
    }

    public int getCurrentParkingId() {
        return mLastParkingId;
    }

    public void setCurrentParkingId(int lastParkingId) {
        this.mLastParkingId = lastParkingId;
    }

    public CarPlace getMyCarPlace() {
        return mCarPlace;
    }

    public void getCarLocation(final boolean centerMarker){
        setControlButtonTitle(getContext().getString(R.string.finding_car_location));
        VolleyListener<CarPlace> volleyListener = new VolleyListener<CarPlace>() {
            @Override
            public void onErrorResponse(final ServerError volleyError) {
                // Only a 404, meaning no saved place, switches to the confirm title: when the
                // overlay is open the pin is dropped for placing, and when closed the entry button
                // is shown. Other errors leave the finding title.
                if (volleyError != null && volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    setControlButtonTitle(getContext().getString(R.string.confirm_parking_title));
                    if (!isClosed()) {
                        mListener.dropCarPin();
                    }
                    else
                        mListener.showFindMyCarButton();
                }
            }

            @Override
            public void onResponse(CarPlace response) {
                mCarPlace = response;
                setControlButtonTitle(getContext().getString(R.string.done_parking_title));
                CarPlacePosition carPlacePosition = response.getCarPlacePosition();
                // A place without a CarPlacePosition is shown as a marker at its coordinates; one
                // with a position makes the listener load the parking places for its level and
                // place id instead.
                if (carPlacePosition == null){
                    addMyCarMarker(mCarPlace.getLatLngPosition(), centerMarker);
                }
                else {
                    mListener.downloadParkingPlaces(null, response.getLevelId(), carPlacePosition.getPlaceId(), true);
                }
            }
        };
        mListener.getCarLocation(volleyListener);
    }

    public void getCarLocation(){
        this.getCarLocation(true);
    }

    private void saveCarLocation(){
        Marker car = this.getMyCarMarker();
        // Saving needs a dropped marker; without one, only a toast is shown.
        if (car != null) {
            VolleyListener<CarPlace> volleyListener = new VolleyListener<CarPlace>() {
                @Override
                public void onErrorResponse(ServerError volleyError) {

                }

                @Override
                public void onResponse(CarPlace response) {
                    // On success the place is kept, the title becomes done so the next click
                    // deletes it, and the overlay closes.
                    mCarPlace = response;
                    setControlButtonTitle(getContext().getString(R.string.done_parking_title));
                    closeFindMyCarView();
                    Utils.showLongToast(R.string.car_location_saved);
                }
            };
            mListener.saveCarLocation(volleyListener);
        } else {
            Utils.showShortToast(R.string.car_location_not_found);
        }
    }

    private void deleteCarLocation(){
        // The deleting title makes clicks a no-op until the reply arrives.
        mFindCarControlButton.setText(getContext().getString(R.string.deleting_car_location));
        VolleyListener<CarPlace> volleyListener = new VolleyListener<CarPlace>() {
            @Override
            public void onErrorResponse(ServerError volleyError) {
                // The location is still saved: done is offered again.
                setControlButtonTitle(getContext().getString(R.string.done_parking_title));
            }

            @Override
            public void onResponse(CarPlace response) {
                // With no place stored, addMyCarMarker no longer hides the entry button.
                mCarPlace = null;
                closeFindMyCarView();
            }
        };
        mListener.deleteCarLocation(volleyListener);
    }

    /**
     * Convenience method to handle the map up action
     */
    public void handleMapUpAction() {
        // Acts only while visible and in the confirm state: lifting the finger hides the
        // lifted-pin image and asks the listener to drop the pin.
        if (this.getVisibility() == View.VISIBLE
                && getContext().getString(R.string.confirm_parking_title).equals(mFindCarControlButton.getText())) {
            setMarkerStateVisibility(View.GONE);
            mListener.dropCarPin();
        }
    }

        /**
     * Convenience method to handle the map down action
     */
    public void handleMapDownAction() {
        // On touch down in the confirm state, the lifted-pin image replaces the dropped marker,
        // which is removed from the map.
        if (this.getVisibility() == View.VISIBLE
                && getContext().getString(R.string.confirm_parking_title).equals(mFindCarControlButton.getText())) {
            setMarkerStateVisibility(View.VISIBLE);
            setMyCarMarker(null);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hidden here rather than in closeFindMyCarView so that the exit animation can play out.
        setVisibility(GONE);
        closed = true;
        mListener.findMyCarClosed();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
