/*
 * A FrameLayout that inflates a parking details panel, fills it from a Parking model and the
 * user's location, and passes button presses to a ParkingDetailsViewListener. The host must call
 * setParkingDetailsListener and setLastParking before any click or refresh, because both read
 * mListener and mLastParking without null checks. openParkingDetails shows the bars with slide-in
 * animations and starts a loop that asks the listener every two seconds to download places for the
 * current level, using the level ids stored by updateLevels. closeParkingDetails stops that loop
 * and plays exit animations; when the top-bar animation ends, the view hides itself and notifies
 * the listener.
 */
package com.jalnero.gallabex.subclasses;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.ParkingDetailsViewListener;
import com.jalnero.gallabex.network.models.AppSettings;
import com.jalnero.gallabex.network.models.Level;
import com.jalnero.gallabex.network.models.Parking;
import com.jalnero.gallabex.network.models.ParkingPlace;
import com.jalnero.gallabex.utils.Utils;

import java.text.DecimalFormat;

public class ParkingDetailsView extends FrameLayout implements View.OnClickListener, Animation.AnimationListener {

	private ImageButton mGoToMapsButton;
	private LinearLayout mTopBarLayout;
	private LinearLayout mBottomBarLayout;

	private ParkingDetailsViewListener mListener;

	private TextView mParkingNameTextView;
	private TextView mMainAddressTextView;
	private TextView mSecondaryAddressTextView;
	private TextView mParkingSpacesTextView;
	private TextView mDistanceTextView;
	private TextView mParkingLevelTextView;
	private TextView mParkingPriceTextView;
	private ImageButton mLeftArrow;
	private ImageButton mRightArrow;
	private LinearLayout mPSCSLoadingView;

	private View mFreeSpacesBar;
	private View mOccupiedSpacesBar;
	private View mUnknownSpacesBar;

	private Parking mLastParking;

	/**
	 * Level ids stay -1 until updateLevels runs; the arrow clicks and the refresh loop send
	 * whatever value is stored here.
	 */
	private int mLeftLevelId = -1;
	private int mRightLevelId = -1;
	private int mCurrentLevelId = -1;
	/**
	 * Delay in milliseconds between one refresh request and the next.
	 */
	private final int AUTO_REFRESH_TIME = 2000;
	/**
	 * A Handler built with no arguments uses the looper of the thread that constructs the view, so
	 * the refresh runnable runs on that thread.
	 */
	private final Handler mMessagesHandler = new Handler();
	/**
	 * Each run requests places for the current level and then reposts itself, so the loop keeps
	 * going until removeMessages clears the pending post.
	 */
	private final Runnable mAutoRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			// Passes false as the last argument, while the arrow clicks pass true for the same
			// call.
			mListener.downloadParkingPlaces(mLastParking, mCurrentLevelId,
					mLastParking.id, false);
			postMessages();

		}
	};

	public ParkingDetailsView(Context context) {
		super(context);
		init();
	}

	public ParkingDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ParkingDetailsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(21)
	public ParkingDetailsView(Context context, AttributeSet attrs,
							  int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		// attachToRoot is true, so the inflated children become children of this view and
		// findViewById can reach them directly.
		LayoutInflater.from(getContext()).inflate(R.layout.parking_details_view,
				this, true);
		mGoToMapsButton = (ImageButton) findViewById(R.id.go_to_maps_button);
		mGoToMapsButton.setOnClickListener(this);
		findViewById(R.id.pscs_back_button).setOnClickListener(this);
		ImageButton paymentButton = ((ImageButton)findViewById(R.id.card_button));
		paymentButton.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the space the payment button takes in the layout; its
		// click listener stays registered.
		if(!AppSettings.getInstance().getUsePayment()){
			paymentButton.setVisibility(View.INVISIBLE);
		}

		mTopBarLayout = (LinearLayout) findViewById(R.id.pscs_details_top_bar);
		mBottomBarLayout = (LinearLayout) findViewById(R.id.pscs_bottom_bar);
		mFreeSpacesBar = findViewById(R.id.free_spaces_bar);
		mOccupiedSpacesBar = findViewById(R.id.occupied_spaces_bar);
		mUnknownSpacesBar = findViewById(R.id.unknown_spaces_bar);
		mPSCSLoadingView = (LinearLayout) findViewById(R.id.pscs_loading_view);
		Utils.disableViewTouches(mPSCSLoadingView);

		mParkingNameTextView = (TextView) findViewById(R.id.pscs_parking_name);
		mMainAddressTextView = (TextView) findViewById(R.id.main_address_text_view);
		mSecondaryAddressTextView = (TextView) findViewById(R.id.secondary_address_text_view);
		mParkingSpacesTextView = (TextView) findViewById(R.id.free_spaces_view);
		mDistanceTextView = (TextView) findViewById(R.id.distance_text_view);
		mParkingLevelTextView = (TextView) findViewById(R.id.parking_level);
		mParkingPriceTextView = (TextView) findViewById(R.id.price_text_view);
		mLeftArrow = (ImageButton) findViewById(R.id.left_level_arrow);
		mLeftArrow.setOnClickListener(this);
		mRightArrow = (ImageButton) findViewById(R.id.right_level_arrow);
		mRightArrow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.go_to_maps_button:
				mListener.openMapsApplication();
				break;
			case R.id.left_level_arrow:
				// Requests the level stored in mLeftLevelId with the flag true; this dereferences
				// mLastParking, so a click before setLastParking throws.
				mListener.downloadParkingPlaces(mLastParking, mLeftLevelId,
						mLastParking.id, true);
				break;
			case R.id.right_level_arrow:
				mListener.downloadParkingPlaces(mLastParking, mRightLevelId,
						mLastParking.id, true);
				break;
			case R.id.pscs_back_button:
				closeParkingDetails();
				break;
			case R.id.card_button:
				mListener.goToPayment();
				break;
		}
	}

	public void setParkingDetailsListener(ParkingDetailsViewListener listener) {
		mListener = listener;
	}

	public void setLastParking(Parking parking) {
		mLastParking = parking;
	}

	/**
	 * The arguments arrive in the order left, current, right, but they are stored in a different
	 * order, so callers must keep to the parameter order.
	 */
	public void updateLevels(int leftLevelId, int currentLevelId,
							 int rightLevelId) {
		mLeftLevelId = leftLevelId;
		mRightLevelId = rightLevelId;
		mCurrentLevelId = currentLevelId;
	}

	/**
	 * state is a View visibility constant such as View.VISIBLE or View.GONE, and it is passed
	 * straight to setVisibility.
	 */
	public void setLoadingViewToState(int state) {
		mPSCSLoadingView.setVisibility(state);
	}

	public void postMessages() {
		// Removing before posting keeps at most one refresh pending, so repeated calls restart the
		// two-second countdown instead of stacking runnables.
		mMessagesHandler.removeCallbacks(mAutoRefreshRunnable);
		mMessagesHandler.postDelayed(mAutoRefreshRunnable, AUTO_REFRESH_TIME);
	}

	public void removeMessages() {
		mMessagesHandler.removeCallbacks(mAutoRefreshRunnable);
	}

	public void openParkingDetails(Parking parking, Location userLocation) {
		mTopBarLayout.setVisibility(View.VISIBLE);
		mBottomBarLayout.setVisibility(View.VISIBLE);
		// The bars and the view are made visible first; setAnimation attaches each animation so
		// that it plays when the view is next drawn.
		setVisibility(View.VISIBLE);
		Animation topSlideInAnimation = AnimationUtils.loadAnimation(
				getContext(), R.anim.slide_in_top);
		mTopBarLayout.setAnimation(topSlideInAnimation);

		Animation bottomSlideInAnimation = AnimationUtils.loadAnimation(
				getContext(), R.anim.slide_in_bottom);
		mBottomBarLayout.setAnimation(bottomSlideInAnimation);

		Animation scaleToAppear = AnimationUtils.loadAnimation(getContext(),
				R.anim.scale_to_appear);
		mGoToMapsButton.setAnimation(scaleToAppear);

		mParkingNameTextView.setText(parking.parkingName);
		com.jalnero.gallabex.network.models.Location location = parking.location;
		if (location.street == null) {
			mMainAddressTextView.setText(getContext().getString(
					R.string.unknown_address));
		} else {
			mMainAddressTextView.setText(location.street);
		}

		mSecondaryAddressTextView.setText(location.city + ", "
				+ location.country);
		// The + operator works left to right, so free and unknown spaces are added as numbers
		// before the text is joined: with 5 free, 3 unknown and 20 in all, the text begins with 8,
		// then "/" and 20.
		mParkingSpacesTextView.setText(parking.free_spaces
				+ parking.unknown_spaces + "/" + parking.all_spaces);

		if (userLocation != null) {
			float[] results = new float[1];
			// distanceBetween writes the distance in metres into results[0]; the array needs only
			// one slot because bearings are not asked for.
			Location.distanceBetween(userLocation.getLatitude(),
					userLocation.getLongitude(), parking.location.point.latitude,
					parking.location.point.longitude, results);

			// Below 999 the truncated metres are shown, so 512.7 m gives 512 plus the metre unit;
			// from 999 up, the value is divided by 1000 and formatted with at most one decimal, so
			// 1534 m gives 1.5 plus the kilometre unit.
			if ((int) results[0] < 999) {
				mDistanceTextView.setText((int) results[0]
						+ getContext().getString(
						R.string.distance_measurement_unit_m));
			} else {
				mDistanceTextView.setText(new DecimalFormat("##.#").format(results[0] / 1000)
						+ getContext().getString(
						R.string.distance_measurement_unit_km));
			}

		} else {
			mDistanceTextView.setText(getContext().getString(
					R.string.unknown_distance));
		}

		// changing the widths of the colour bars
		LinearLayout.LayoutParams freeParams = (LinearLayout.LayoutParams) mFreeSpacesBar
				.getLayoutParams();
		// Layout weights split the space of the bar row in proportion to the counts: 5 free, 12
		// occupied and 3 unknown give shares of 25%, 60% and 15%.
		freeParams.weight = parking.free_spaces;
		// setLayoutParams has to be called again so that the changed weight triggers a new layout.
		mFreeSpacesBar.setLayoutParams(freeParams);

		LinearLayout.LayoutParams occupiedParams = (LinearLayout.LayoutParams) mOccupiedSpacesBar
				.getLayoutParams();
		occupiedParams.weight = parking.occupied_spaces;
		mOccupiedSpacesBar.setLayoutParams(occupiedParams);

		LinearLayout.LayoutParams unknownParams = (LinearLayout.LayoutParams) mUnknownSpacesBar
				.getLayoutParams();
		unknownParams.weight = parking.unknown_spaces;
		mUnknownSpacesBar.setLayoutParams(unknownParams);

		mFreeSpacesBar.invalidate();
		mOccupiedSpacesBar.invalidate();
		mUnknownSpacesBar.invalidate();

		// Starts or restarts the two-second refresh loop each time the panel opens.
		postMessages();
	}

	@SuppressLint("StringFormatMatches")
	public void updateParkingDetails(ParkingPlace parkingPlace,
									 boolean justArrows) {
		// When justArrows is false, the level name and price are refreshed; when it is true, the
		// view is shown but both bars are hidden.
		if (!justArrows) {
			mParkingLevelTextView.setText(parkingPlace.level.levelName);
			mParkingPriceTextView
					.setText(Utils.getFormattedPriceLong(
							parkingPlace.generalPrice(),
							parkingPlace.getCurrency(),
							parkingPlace.generalPriceUnit()));
		} else {
			setVisibility(VISIBLE);
			mTopBarLayout.setVisibility(GONE);
			mBottomBarLayout.setVisibility(GONE);

		}
		Level level = parkingPlace.level;
		// Each arrow is shown only when its neighbouring level id is positive; this method never
		// hides an arrow, so hideArrows is what resets them.
		if (level.previousLevel.levelId > 0) {
			mLeftArrow.setVisibility(View.VISIBLE);
		}

		if (level.nextLevel.levelId > 0) {
			mRightArrow.setVisibility(View.VISIBLE);
		}
	}

	public void closeParkingDetails() {
		// Stops the refresh loop first so that no download is requested while the panel animates
		// out.
		removeMessages();
		Animation scaleToDisappear = AnimationUtils.loadAnimation(getContext(),
				R.anim.scale_to_disappear);
		mGoToMapsButton.startAnimation(scaleToDisappear);
		Animation topSlideOutAnimation = AnimationUtils.loadAnimation(
				getContext(), R.anim.slide_out_top);
		// Only the top slide-out animation has the listener, so the view hides and
		// parkingDetailsFinished fires once, when that animation ends.
		topSlideOutAnimation.setAnimationListener(this);
		mTopBarLayout.startAnimation(topSlideOutAnimation);

		Animation bottomSlideOutAnimation = AnimationUtils.loadAnimation(
				getContext(), R.anim.slide_out_bottom);
		mBottomBarLayout.startAnimation(bottomSlideOutAnimation);
	}

	public void hideArrows() {
		mLeftArrow.setVisibility(View.GONE);
		mRightArrow.setVisibility(View.GONE);

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hides the whole view after the exit animation and tells the listener that the panel has
		// closed.
		setVisibility(View.GONE);
		mListener.parkingDetailsFinished();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	public LinearLayout getLoadingView() {
		return mPSCSLoadingView;
	}
}
