/*
 * Lets the user pick a car and a parking zone from two spinners, dial a duration on a price wheel,
 * and start, extend or stop a paid parking session. One PaymentModel holds the car, zone, tick
 * count, server time offset and paid end time. It is restored from shared preferences, saved state
 * or the arguments, and every update method reads it to refresh the wheel state, duration view,
 * spinner enablement and overlay. A wheel press sends a create or update request, whose response
 * opens a payment dialog; showPaymentView then fetches the payment page and hands it to the
 * listener. When the user comes back, onStart applies the stored create response, schedules an
 * alarm and runs a countdown until the session ends.
 */
package com.jalnero.gallabex.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.PaymentDialogListener;
import com.jalnero.gallabex.callbacks.PaymentFragmentListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.fragments.dialogs.PaymentDialogFragment;
import com.jalnero.gallabex.network.SharedRequestQueue;
import com.jalnero.gallabex.network.models.AppSettings;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.models.payment.CarEnclosure;
import com.jalnero.gallabex.network.models.payment.CarPayment;
import com.jalnero.gallabex.network.models.payment.PaymentModel;
import com.jalnero.gallabex.network.models.payment.PscsCreateResponse;
import com.jalnero.gallabex.network.models.payment.PscsListResponse;
import com.jalnero.gallabex.network.models.payment.Zone;
import com.jalnero.gallabex.network.models.payment.ZoneEnclosure;
import com.jalnero.gallabex.network.requests.CreatePaymentRequest;
import com.jalnero.gallabex.network.requests.GetPaymentInformationRequest;
import com.jalnero.gallabex.network.requests.GetZoneDataRequest;
import com.jalnero.gallabex.network.requests.PaymentRequest;
import com.jalnero.gallabex.network.requests.UpdatePaymentRequest;
import com.jalnero.gallabex.subclasses.BaseDialogFragment;
import com.jalnero.gallabex.subclasses.BaseFragment;
import com.jalnero.gallabex.subclasses.PaymentDurationView;
import com.jalnero.gallabex.subclasses.PriceWheel;
import com.jalnero.gallabex.utils.AlarmReceiver;
import com.jalnero.gallabex.utils.SharedPreferencesHelper;
import com.jalnero.gallabex.utils.Utils;

import java.util.Collections;

/**
 * Most requests pass this fragment as their error listener, and its onErrorResponse does nothing,
 * so those failures leave the screen unchanged.
 */
public class PaymentFragment extends BaseFragment implements
        VolleyListener<PscsListResponse>, AdapterView.OnItemSelectedListener,
        PriceWheel.PriceWheelListener, PaymentDialogListener,
        BaseDialogFragment.DialogInterface {

    /**
     * Idle time after which mResetRunnable zeroes the chosen ticks; startCancelHandler turns it
     * into 5 * 1000 = 5000 ms.
     */
    private static final int RESET_WHEEL_TIME_SECONDS   = 5;
    /**
     * Bundle key under which the parcelled model is saved and restored, taking priority over the
     * model read from preferences.
     */
    private static final String CURRENT_PAYMENT         = "current_payment";
    /**
     * Used both as an argument key from getParams and as a key read back from saved state in
     * onCreate.
     */
    private static final String ZONE_PARAM              = "zoneId";
    private static final String CAR_PARAM               = "carId";
    private static final String PAYMENT_DIALOG_TAG      = "paymentDialog";
    /**
     * Preferences key for the JSON of the last create response. It is written just before the
     * payment page opens and consumed once by onStart.
     */
    private static final String PAYMENT_RESPONSE        = "payment_response";

    /**
     * Both adapters are created in onCreate, before any view exists, so onCreateView can attach
     * them to the spinners.
     */
    private ArrayAdapter<CarEnclosure> mCarsAdapter;
    private ArrayAdapter<ZoneEnclosure> mZonesAdapter;
    private Spinner mCarsSpinner;
    private Spinner mZonesSpinner;
    private PriceWheel mPriceWheel;
    /**
     * Covers the wheel unless both the selected zone and the selected car have an id above zero.
     */
    private View mOverlayView;
    /**
     * Null whenever no countdown runs; onStart only builds a new one when this is null.
     */
    private ParkingCountDownTimer mCountDownTimer;

    /**
     * The state every update method reads. getCurrentPayment creates it lazily, so callers going
     * through that method never see null.
     */
    private PaymentModel mCurrentPayment;
    private PaymentDurationView mPaymentDurationView;
    private PaymentFragmentListener mListener;

    /**
     * Cached so isPaymentAllowed avoids a lookup by tag. It is set when the dialog is shown and
     * cleared when that same dialog is dismissed.
     */
    private PaymentDialogFragment mPaymentDialogFragment;

    /**
     * Handler for the delayed tick reset; startCancelHandler posts to it, and onStop and the wheel
     * callbacks remove the pending runnable.
     */
    private final Handler mResetTimerHandler = new Handler();
    private final Runnable mResetRunnable = new Runnable() {
        @Override
        public void run() {
            // The model may be null if the fragment never created it. A reset clears only the
            // chosen ticks, not the paid session, and then redraws the view and wheel.
            if (mCurrentPayment != null) {
                mCurrentPayment.setNumberOfTicks(0);
                updatePaymentDurationView(false);
                updatePriceWheel();
            }
        }
    };

    /**
     * Builds the argument bundle read in onCreate; an id of 0 means nothing is preselected there.
     */
    public static Bundle getParams(int selectedCarId, int selectedZoneId) {
        Bundle bundle = new Bundle();
        bundle.putInt(CAR_PARAM, selectedCarId);
        bundle.putInt(ZONE_PARAM, selectedZoneId);
        return bundle;
    }

    /***
     * Gets the instance of fragment with the selected car and zone id
     *
     * @param selectedCarId the selected car id
     * @param selectedZoneId the selected zone id
     *
     * @return a PaymentFragment instance with params
     */

    public static PaymentFragment getInstance(int selectedCarId, int selectedZoneId) {
        PaymentFragment paymentFragment = new PaymentFragment();
        paymentFragment.setArguments(getParams(selectedCarId, selectedZoneId));
        return paymentFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A parent fragment that implements the listener wins. Otherwise the activity is cast,
        // which throws ClassCastException if it does not implement PaymentFragmentListener.
        if (getParentFragment() instanceof PaymentFragmentListener) {
            mListener = (PaymentFragmentListener) getParentFragment();
        } else {
            mListener = (PaymentFragmentListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulled so the payment page callback in showPaymentView skips opening the page after the
        // fragment is detached.
        mListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model kept in preferences while a session was paid is the starting point; saved
        // instance state replaces it below when present.
        mCurrentPayment = SharedPreferencesHelper.getPaymentModel();
        int selectedCarId = 0, selectedZoneId = 0;

        if (savedInstanceState == null) {
            if (getArguments() != null) {
                selectedCarId = getArguments().getInt(CAR_PARAM);
                selectedZoneId = getArguments().getInt(ZONE_PARAM);
            }
        } else {
            if (savedInstanceState.containsKey(CURRENT_PAYMENT)) {
                mCurrentPayment = savedInstanceState.getParcelable(CURRENT_PAYMENT);
            }
            selectedCarId = savedInstanceState.getInt(CAR_PARAM);
            selectedZoneId = savedInstanceState.getInt(ZONE_PARAM);
        }

        // Only a bare id is known here. updateSelectedSpinnerItem later swaps in the adapter
        // object with the same id; for example, car id 7 becomes the listed car whose id is 7 once
        // the list arrives.
        if (mCurrentPayment == null && (selectedCarId > 0 || selectedZoneId > 0)) {
            mCurrentPayment = new PaymentModel();
            if (selectedCarId > 0) {
                CarEnclosure carEnclosure = new CarEnclosure(selectedCarId);
                mCurrentPayment.setCar(carEnclosure.getCar());
            }
            if (selectedZoneId > 0) {
                ZoneEnclosure zoneEnclosure = new ZoneEnclosure(selectedZoneId, "");
                mCurrentPayment.setCurrentZone(zoneEnclosure.getZone());
            }
        }

         //initialize the list adapters
        mCarsAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout_item);
        mCarsAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        mZonesAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout_item);
        mZonesAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        // Called for its side effect: it makes sure a model exists. Since no spinner exists yet, a
        // newly created model stays empty.
        getCurrentPayment();

        //add the default cars and zones
        addDefaultValues();

        //start the request to update car params and zone params
        GetPaymentInformationRequest request = new GetPaymentInformationRequest(
                (mCurrentPayment != null && mCurrentPayment.getCurrentZone() != null)
                        ? mCurrentPayment.getCurrentZone().getId() : -1,
                this, this);
        // The zone id (or -1 when no zone is known) goes with the list request; onResponse fills
        // both adapters.
        startLocalRequest(request.withLoadingForced());
    }

    @Override
    public void onStart() {
        super.onStart();
        //if the payment was success fully created we have to fire a notification now and add the end session time
        if (mListener.isPaymentSucceed()) {
            String response = SharedPreferencesHelper.getStringForKey(PAYMENT_RESPONSE);
            if (response != null) {
                //set back to null so will not set again the notification
                SharedPreferencesHelper.setStringValue(PAYMENT_RESPONSE, null);
                PscsCreateResponse createResponse = new Gson().fromJson(response, PscsCreateResponse.class);
                if (createResponse != null) {
                    // Any running countdown is dropped so the block below rebuilds it from the new
                    // end time.
                    finishCountDownTimer();
                    // No paid end time yet means a new session; otherwise the existing session was
                    // extended.
                    if (getCurrentPayment().getPaidEndTime() == null)
                        Utils.showShortToast(getString(R.string.session_started));
                    else
                        Utils.showShortToast(getString(R.string.session_time_changed));
                    // The end time must be set before fireNotification, which computes the alarm
                    // from getTotalEndTime.
                    getCurrentPayment().setEndTime(createResponse);
                    fireNotification();
                }
            }
        }
        //if countdown is not created and we have an end time, we must restart the countdown
        if (mCountDownTimer == null && getCurrentPayment() != null
                && mCurrentPayment.getPaidEndTime() != null) {
            // Time left = paid end minus local now plus server offset. For example, an end
            // 1,800,000 ms after local now with offset 0 gives a 30-minute countdown.
            long timeLeft = mCurrentPayment.getPaidEndTime().getTime() - System.currentTimeMillis()
                    + mCurrentPayment.getServerTimeOffset();
            if (timeLeft > 0) {
                mCountDownTimer = new ParkingCountDownTimer(timeLeft);
                mCountDownTimer.start();
            } else {
                // The session ended while the fragment was stopped, so the paid data and the
                // stored model are cleared.
                Utils.showShortToast(R.string.session_expired);
                clearEndTime();
            }
        }
        // Restarts the 5 s reset if ticks were left chosen, since onStop removed the pending
        // runnable.
        startCancelHandler();
        updatePriceWheel();
        updatePaymentDurationView(false);

        //check if we have to request the car and zone items
        if (getLoadingCount() == 0
                && (mCarsAdapter.getCount() == 0 || mZonesAdapter.getCount() <= 1)) {

            GetPaymentInformationRequest request = new GetPaymentInformationRequest(
                    (mCurrentPayment != null && mCurrentPayment.getCurrentZone() != null)
                     ? mCurrentPayment.getCurrentZone().getId() : -1,
                    this, this);
            startLocalRequest(request.withLoadingForced());
        }
    }

    /**
     * Saving null in place of the stored model keeps a finished session from being restored by the
     * next onCreate.
     */
    private void clearEndTime() {
        getCurrentPayment().resetPaidData();
        SharedPreferencesHelper.savePaymentModel(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.payment_fragment_layout, container, false);

        mPriceWheel = (PriceWheel) rootView.findViewById(R.id.price_wheel_view);
        mPriceWheel.setListener(this);
        mCarsSpinner = (Spinner) rootView.findViewById(R.id.car_spinner);
        mZonesSpinner = (Spinner) rootView.findViewById(R.id.parking_zone_spinner);
        mCarsSpinner.setAdapter(mCarsAdapter);
        mZonesSpinner.setAdapter(mZonesAdapter);
        mOverlayView = rootView.findViewById(R.id.black_overlay);
        mPaymentDurationView = (PaymentDurationView) rootView.findViewById(R.id.payment_duration_view);

        // The spinners are set from the model before their selection listeners are attached.
        updateSelectedSpinnerItem();
        updatePaymentDurationView(false);
        updatePriceWheel();

        mCarsSpinner.setOnItemSelectedListener(this);
        mZonesSpinner.setOnItemSelectedListener(this);
        return rootView;
    }

    private void updateSpinners() {
        // Car and zone are locked while a payment is active, so they cannot change during a paid
        // session.
        if (mCarsSpinner != null)
            mCarsSpinner.setEnabled(!getCurrentPayment().isPaymentActive());
        if (mZonesSpinner != null)
            mZonesSpinner.setEnabled(!getCurrentPayment().isPaymentActive());
    }

    private void updatePaymentDurationView(boolean updateOnlyTime) {
        if (mPaymentDurationView != null && mCurrentPayment != null) {
            if (updateOnlyTime)
                mPaymentDurationView.updateTimeValues(mCurrentPayment);
            else
                mPaymentDurationView.updateAllValues(mCurrentPayment);
        }
    }

    private void updateOverlayVisibility() {
        if (mOverlayView != null) {
            // A missing spinner counts as satisfied. A placeholder zone shows the overlay whatever
            // car is chosen, and the car is only checked once the zone passed.
            boolean paramsVisible = true;
            if (mZonesSpinner != null) {
                Object selectedItem = mZonesSpinner.getSelectedItem();
                paramsVisible = selectedItem instanceof ZoneEnclosure
                        && ((ZoneEnclosure) selectedItem).getZone().getId() > 0;
            }
            if (mCarsSpinner != null && paramsVisible) {
                Object selectedItem = mCarsSpinner.getSelectedItem();
                paramsVisible = selectedItem instanceof CarEnclosure
                        && ((CarEnclosure) selectedItem).getCar().getId() > 0;
            }
            mOverlayView.setVisibility(paramsVisible ? View.GONE : View.VISIBLE);
        }
    }

    private void updateSelectedSpinnerItem() {
        //update car spinner based on the default car item
        if (mCarsSpinner != null) {
            // Items are matched by id, and the model then takes the adapter's object, so it holds
            // the full listed data. If no id matches, the selection stays as it was.
            if (getCurrentPayment().getCar() != null)
                for (int i = 0; i < mCarsAdapter.getCount(); i++) {
                    CarPayment car = mCarsAdapter.getItem(i).getCar();
                    if (car.getId() == mCurrentPayment.getCar().getId()) {
                        mCurrentPayment.setCar(car);
                        mCarsSpinner.setSelection(i);
                        break;
                    }
                }
            else
                mCarsSpinner.setSelection(0);
        }

        //update zone spinner based on default zone item
        if (mZonesSpinner != null) {
            if (getCurrentPayment().getCurrentZone() != null)
                for (int i = 0; i < mZonesAdapter.getCount(); i++) {
                    Zone zone = mZonesAdapter.getItem(i).getZone();
                    if (zone.getId() == mCurrentPayment.getCurrentZone().getId()) {
                        mCurrentPayment.setCurrentZone(zone);
                        mZonesSpinner.setSelection(i);
                        break;
                    }
                }
            else
                mZonesSpinner.setSelection(0);
        }
        updateOverlayVisibility();
    }

    @Override
    public void onErrorResponse(ServerError serverError) {

    }

    @Override
    public void onStop() {
        // The model is persisted only while a paid end time exists, so an unpaid selection does
        // not outlive the fragment.
        super.onStop();
        if (mCurrentPayment != null && mCurrentPayment.getPaidEndTime() != null)
            SharedPreferencesHelper.savePaymentModel(mCurrentPayment);
        // The countdown and reset are stopped here; onStart rebuilds the countdown from the saved
        // end time.
        finishCountDownTimer();
        mResetTimerHandler.removeCallbacks(mResetRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mCurrentPayment != null)
            outState.putParcelable(CURRENT_PAYMENT, mCurrentPayment);
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds the "select parking zone" placeholder. Both callers run it on an empty zone adapter, so
     * the placeholder is always at position 0; the cars adapter gets no placeholder.
     */
    private void addDefaultValues() {
        //add select zone item
        ZoneEnclosure zone = new ZoneEnclosure();

        Zone item = new Zone();
        item.setName(getString(R.string.select_parking_zone));

        zone.setZone(item);
        mZonesAdapter.add(zone);
    }

    @Override
    public void onResponse(PscsListResponse pscsListResponse) {
        //update cars and zones spinner
        if (pscsListResponse != null) {
            // A car or zone the model already has is kept; only a missing one is filled, using the
            // first car marked default or the first zone marked selected.
            if (getCurrentPayment().getCar() == null) {
                //update current car
                for (int i = 0; i < pscsListResponse.getCars().size(); i++) {
                    CarEnclosure car = pscsListResponse.getCars().get(i);
                    if (car.getCar().isDefault()) {
                        mCurrentPayment.setCar(car.getCar());
                        break;
                    }
                }
            }

            if (getCurrentPayment().getCurrentZone() == null) {
                //update current zone item
                for (int i = 0; i < pscsListResponse.getZones().size(); i++) {
                    ZoneEnclosure zone = pscsListResponse.getZones().get(i);
                    if (zone.getZone().isSelected()) {
                        mCurrentPayment.setCurrentZone(zone.getZone());
                        break;
                    }
                }
            }

            // Sets the server offset from the list; zone details can later replace it with one
            // computed from that zone's current time.
            mCurrentPayment.setServerTimeOffset(pscsListResponse.getServerOffset());

            // Both adapters are rebuilt, and the placeholder is added again before the listed
            // zones.
            mCarsAdapter.clear();
            mZonesAdapter.clear();

            addDefaultValues();

            mCarsAdapter.addAll(pscsListResponse.getCars());
            mCarsAdapter.notifyDataSetChanged();

            mZonesAdapter.addAll(pscsListResponse.getZones());
            mZonesAdapter.notifyDataSetChanged();

            // With an empty car list no car can ever be selected, so the overlay stays and the
            // user is told to add a car.
            if (mCarsAdapter.getCount() <= 0)
                Utils.showLongToast(R.string.add_car_first);

            // Runs after the adapters are filled, so the model's ids can be matched to listed
            // items.
            updateSelectedSpinnerItem();
        }
    }

    private VolleyListener<Zone> getZoneDetailsListener() {
        return new VolleyListener<Zone>() {
            @Override
            public void onResponse(Zone zone) {
                // The zone name must still match, because the user may have picked another zone
                // while the request ran.
                if (zone != null && getCurrentPayment() != null
                        && getCurrentPayment().getCurrentZone() != null
                        && TextUtils.equals(getCurrentPayment().getCurrentZone().getName(), zone.getName())) {
                    // Stored on the model's zone object. A later selection of the same adapter
                    // item then finds the hours set and skips a new request.
                    getCurrentPayment().getCurrentZone().setSchedulerHours(zone.getSchedulerHours());
                    if (zone.getCurrentTime() != null)
                        getCurrentPayment().setServerTimeOffset(Utils.getServerTimeOffset(System.currentTimeMillis(), zone.getCurrentTime().getTime()));
                    updatePaymentDurationView(false);
                }
            }

            @Override
            public void onErrorResponse(ServerError serverError) {

            }
        };
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        PaymentModel currentPayment = getCurrentPayment();
        if (adapterView.getId() == R.id.car_spinner) {
            currentPayment.setCar(mCarsAdapter.getItem(i).getCar());
        } else if (adapterView.getId() == R.id.parking_zone_spinner) {
            Zone zone = mZonesAdapter.getItem(i).getZone();
            // The placeholder is ignored only while it is the sole item, so its first selection
            // report cannot overwrite a restored zone. Once the list is loaded, choosing the
            // placeholder does replace the zone.
            if (zone.getId() > 0 || mZonesAdapter.getCount() > 1) {
                currentPayment.setCurrentZone(zone);

                //if we have the zone selected, we must get hours from the internet each time
                if (zone.getSchedulerHours() == null && zone.getId() > 0) {
                    // Older zone detail requests are cancelled by tag, so only the latest zone's
                    // response is expected.
                    SharedRequestQueue.cancelAllRequestsContainingTag(GetZoneDataRequest.class.getCanonicalName());
                    GetZoneDataRequest request = new GetZoneDataRequest(zone.getId(), getZoneDetailsListener(), this);
                    startLocalRequest(request.withLoadingForced().withTag(GetZoneDataRequest.class.getCanonicalName()));
                } else if (zone.getId() > 0 && zone.getCurrentTime() != null) {
                    getCurrentPayment().setServerTimeOffset(Utils.getServerTimeOffset(System.currentTimeMillis(), zone.getCurrentTime().getTime()));
                }
            }
        }
        updatePaymentDurationView(false);
        updateOverlayVisibility();
    }

    /**
     * Never returns null. A new model copies the spinner selection only when a zone with an id
     * above zero and a car are both selected.
     */
    private PaymentModel getCurrentPayment() {
        if (mCurrentPayment == null) {
            mCurrentPayment = new PaymentModel();
            if (mZonesSpinner != null && mCarsSpinner != null) {
                ZoneEnclosure zoneEnclosure = (ZoneEnclosure) mZonesSpinner.getSelectedItem();
                CarEnclosure carEnclosure = (CarEnclosure) mCarsSpinner.getSelectedItem();
                if (zoneEnclosure != null && zoneEnclosure.getZone().getId() > 0
                        && carEnclosure != null) {
                    mCurrentPayment.setCar(carEnclosure.getCar());
                    mCurrentPayment.setCurrentZone(zoneEnclosure.getZone());
                }
            }
        }
        return mCurrentPayment;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Ends with updateSpinners, which runs even when the wheel view does not exist.
     */
    private void updatePriceWheel() {
        if (mPriceWheel != null) {
            PaymentModel currentPayment = getCurrentPayment();
            // Wheel state comes from two facts. STATE_STOP and STATE_ADD_MORE are for an active
            // session with zero or some added ticks. STATE_PAY is for ticks chosen without a
            // session while the wheel is still. STATE_START covers everything else.
            if (currentPayment.isPaymentActive()) {
                if (currentPayment.getNumberOfTicks() == 0)
                    mPriceWheel.setCurrentState(PriceWheel.STATE_STOP);
                else
                    mPriceWheel.setCurrentState(PriceWheel.STATE_ADD_MORE);
            } else {
                if (currentPayment.getNumberOfTicks() != 0 && !mPriceWheel.isRotating()) {
                    mPriceWheel.setCurrentState(PriceWheel.STATE_PAY);
                } else {
                    mPriceWheel.setCurrentState(PriceWheel.STATE_START);
                }
            }
        }
        updateSpinners();
    }

    @Override
    public void onMiddleButtonClicked() {

        // Presses are ignored while the wheel spins or the payment dialog is visible.
        if (!mPriceWheel.isRotating() && isPaymentAllowed()) {
            if (getCurrentPayment().isPaymentActive()) {
                if (mCurrentPayment.getNumberOfTicks() == 0) {
                    // An active session with no added ticks means stop. After confirmation it
                    // cancels the countdown, clears the paid data, and removes the alarm and
                    // notifications.
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.are_you_sure))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finishCountDownTimer();
                                    clearEndTime();
                                    updatePaymentDurationView(false);
                                    updatePriceWheel();
                                    cancelNotification();
                                }
                            }).setNegativeButton(android.R.string.no, null)
                            .create();
                    dialog.show();
                } else {
                    //stop cancellation task
                    mResetTimerHandler.removeCallbacks(mResetRunnable);
                    // New end = now + spin minutes * 60,000 + paid milliseconds; for example, 30
                    // spin minutes and 900,000 paid ms give now + 2,700,000 ms.
                    long calculatedEndTime = System.currentTimeMillis()
                            + mCurrentPayment.getCurrentSpinMinutes() * 60 * 1000
                            + mCurrentPayment.getPaidTimeMilliseconds();
                    UpdatePaymentRequest request = new UpdatePaymentRequest(calculatedEndTime, mCurrentPayment, getCreateRequestResponse(), this);
                    startLocalRequest(request.withLoadingForced());
                }
            } else if (getCurrentPayment().getNumberOfTicks() > 0) {
                PaymentModel currentPayment = getCurrentPayment();
                mResetTimerHandler.removeCallbacks(mResetRunnable);
                // A create request goes out only when the chosen ticks cost something; a zero cost
                // just shows a toast.
                if (currentPayment.getCost() > 0) {
                    CreatePaymentRequest request = new CreatePaymentRequest(currentPayment, getCreateRequestResponse(), this);
                    startLocalRequest(request.withLoadingForced());
                } else {
                    Utils.showShortToast(R.string.no_payment_needed);
                }
            }
        }
    }

    private boolean isPaymentAllowed() {
        // After recreation the cached field is null, so the dialog shown before is found by its
        // tag.
        if (mPaymentDialogFragment == null)
            mPaymentDialogFragment = (PaymentDialogFragment) getChildFragmentManager().findFragmentByTag(PAYMENT_DIALOG_TAG);
        return mPaymentDialogFragment == null || !mPaymentDialogFragment.isVisible();
    }

    private VolleyListener<PscsCreateResponse> getCreateRequestResponse() {
        return new VolleyListener<PscsCreateResponse>() {
            @Override
            public void onResponse(final PscsCreateResponse response) {

                // A second dialog is not opened while one is already visible.
                if (isPaymentAllowed()) {
                    PaymentModel currentPayment = getCurrentPayment();
                    mPaymentDialogFragment = PaymentDialogFragment.getInstance(response, currentPayment.getCurrentZone(), currentPayment.getCar());
                    showDialogFragment(mPaymentDialogFragment, PAYMENT_DIALOG_TAG, getChildFragmentManager());
                }
            }

            @Override
            public void onErrorResponse(ServerError serverError) {
                // A failed create or update restarts the 5 s reset, which was removed when the
                // request was sent.
                startCancelHandler();
            }
        };
    }

    @Override
    public void onRotationStarted() {
        // Rotating cancels the pending reset, so ticks chosen earlier are kept while the user
        // keeps turning.
        mResetTimerHandler.removeCallbacks(mResetRunnable);
        updatePriceWheel();
        updatePaymentDurationView(false);
    }

    @Override
    public void onRotationFinished() {
        updatePriceWheel();
        // The reset restarts only when no request is loading, so ticks are not zeroed during a
        // payment request.
        if (getLoadingCount() <= 0) {
            startCancelHandler();
        }
    }

    @Override
    public void onRotated(float ticks) {
        PaymentModel currentPayment = getCurrentPayment();
        // Fractional wheel movement is truncated per call; for example, 3 ticks plus 0.7 gives
        // (int) 3.7 = 3.
        currentPayment.setNumberOfTicks((int) (currentPayment.getNumberOfTicks() + ticks));
        updatePaymentDurationView(false);
    }

    private void startCancelHandler() {
        // Nothing is scheduled with zero ticks. A pending reset is removed first, so at most one
        // is queued.
        if (mCurrentPayment != null && mCurrentPayment.getNumberOfTicks() > 0) {
            mResetTimerHandler.removeCallbacks(mResetRunnable);
            mResetTimerHandler.postDelayed(mResetRunnable, (RESET_WHEEL_TIME_SECONDS * 1000));
        }
    }

    @Override
    public void showPaymentView(final PscsCreateResponse response) {
        if (response != null) {
            // Fetches the HTML at the response's pay URL; the listener receives both the URL and
            // that HTML.
            new PaymentRequest(response.payUrl, new VolleyListener<String>() {
                @Override
                public void onResponse(String htmlData) {
                    // The response is stored before the payment screen opens, so onStart can apply
                    // it when the user comes back. The screen opens only while this fragment is
                    // attached.
                    SharedPreferencesHelper.setStringValue(PAYMENT_RESPONSE, new Gson().toJson(response));
                    if (mCurrentPayment != null && mListener != null)
                        mListener.showPaymentFragment(response.payUrl, "GET", htmlData, Collections.<String, String>emptyMap());
                }

                @Override
                public void onErrorResponse(ServerError serverError) {
                    // If the page cannot be loaded, the wheel reset timer is restarted.
                    startCancelHandler();
                }
            }, this).withLoadingForced().start();
        }
    }

    /**
     * Drives the remaining-time display: each 250 ms tick refreshes only the time values, and the
     * finish clears the session the same way an expired session is cleared in onStart.
     */
    private class ParkingCountDownTimer extends CountDownTimer {

        private static final int TICK_DURATION = 250;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         */

        public ParkingCountDownTimer(long millisInFuture) {
            // The interval is fixed at TICK_DURATION, so onTick runs about four times a second.
            super(millisInFuture, TICK_DURATION);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updatePaymentDurationView(true);
        }

        @Override
        public void onFinish() {
            clearEndTime();
            updatePaymentDurationView(false);
            updatePriceWheel();
            Utils.showLongToast(getString(R.string.session_expired));
        }
    }

    private void finishCountDownTimer() {
        // Set to null so onStart knows it must build a new countdown.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Fires the notification
     */
    public void fireNotification() {
        // Any earlier alarm is cancelled first. The same request code and intent with
        // FLAG_UPDATE_CURRENT reuse one PendingIntent, so only one alarm exists.
        Context context = getActivity().getApplicationContext();
        cancelNotification();

        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (getCurrentPayment() != null) {
            // Alarm time = total end minus the notification lead in minutes; for example, an end
            // at 12:00 with a 10-minute setting fires at 11:50.
            long timestamp = getCurrentPayment().getTotalEndTime().getTimeInMillis() - AppSettings.getInstance().getParkingNotificationTime() * 60 * 1000;
            // From KitKat on, set may be deferred by the system, so setExact is used there to fire
            // on time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
            }
        }
    }

    /**
     * Cancels the current set notification
     */
    public void cancelNotification() {
        // Builds a PendingIntent with the same context, request code and receiver, so it matches
        // the alarm set by fireNotification and cancel removes it.
        Context context = getActivity().getApplicationContext();

        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app is showing, not only the parking one.
        notificationManager.cancelAll();
    }

    @Override
    public void onDialogCreated(BaseDialogFragment dialogFragment) {

    }

    @Override
    public void onDialogDismissed(BaseDialogFragment dialogFragment) {
        // The cached reference is dropped only for the payment dialog, so isPaymentAllowed looks
        // it up afresh next time.
        if (mPaymentDialogFragment == dialogFragment) {
            mPaymentDialogFragment = null;
        }
        updatePaymentDurationView(false);
        // The reset was removed when the request was sent, so closing the dialog restarts the 5 s
        // reset of the chosen ticks.
        startCancelHandler();
    }
}
