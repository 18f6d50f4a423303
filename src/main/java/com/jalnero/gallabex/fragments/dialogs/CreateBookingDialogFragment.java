/*
 * Shows a confirmation dialog for a booking and its parking place, then either hands the booking
 * on for payment or confirms it with the server. getInstance stores both objects in static fields,
 * and onCreateView reads them to fill in the name, address, times and price. The pay button goes
 * through confirmBookingRequest. If the booking requires payment, the listener found in onAttach
 * takes over and the dialog closes. Otherwise a ConfirmBookingRequest runs, and its callback opens
 * the bookings screen on success or shows a toast on error.
 */
package com.jalnero.gallabex.fragments.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.activities.BookingsActivity;
import com.jalnero.gallabex.callbacks.BookingPaymentDialogListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.models.Booking;
import com.jalnero.gallabex.models.BookingRoot;
import com.jalnero.gallabex.network.models.ParkingPlace;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.requests.ConfirmBookingRequest;
import com.jalnero.gallabex.subclasses.BaseDialogFragment;
import com.jalnero.gallabex.subclasses.STextView;
import com.jalnero.gallabex.utils.Utils;

public class CreateBookingDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private STextView payButtonView;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private BookingPaymentDialogListener mListener;
    private static BookingRoot mBookingRootResponse;
    private static ParkingPlace mSecuredParking;

    /**
     * The booking and parking place are kept in static fields, not fragment arguments. Every
     * instance shares the last values passed here. A fragment recreated by the system after
     * process death finds them null and closes.
     */
    public static CreateBookingDialogFragment getInstance(BookingRoot returnBooking, ParkingPlace parkingSpaceHelpers) {
        CreateBookingDialogFragment fragment = new CreateBookingDialogFragment();
        mBookingRootResponse = returnBooking;
        mSecuredParking = parkingSpaceHelpers;
        return fragment;
    }

    public CreateBookingDialogFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set dialog width
        if (getDialog() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = getDialog().getWindow();
            layoutParams.copyFrom(window.getAttributes());
            // Integer math truncates toward zero, so a 1000 px wide screen gives a dialog 833 px
            // wide.
            layoutParams.width = getResources().getDisplayMetrics().widthPixels * 5 / 6;
            // The height follows the content.
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A parent fragment that implements the listener takes precedence; otherwise the activity
        // is cast, which throws ClassCastException if it does not implement it.
        if (getParentFragment() instanceof BookingPaymentDialogListener) {
            mListener = (BookingPaymentDialogListener) getParentFragment();
        } else {
            mListener = (BookingPaymentDialogListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This covers the static fields never being set, or being lost when the process was
        // killed: the dialog closes and no view is built.
        if (mBookingRootResponse == null || mSecuredParking == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(R.layout.booking_finalize_fragment_layout, container, false);
        view.findViewById(R.id.pay_button).setOnClickListener(this);
        view.findViewById(R.id.close_button).setOnClickListener(this);

        TextView nameView = (TextView) view.findViewById(R.id.parking_name);
        // A place without a location throws here.
        nameView.setText(mSecuredParking.parkingName);

        TextView streetView = (TextView) view.findViewById(R.id.parking_street);
        streetView.setText(mSecuredParking.location.getStreet());

        TextView addressView = (TextView) view.findViewById(R.id.parking_address);
        addressView.setText(mSecuredParking.location.getCity() + ", " + mSecuredParking.location.getCountry());

        Booking booking = mBookingRootResponse.getBooking();

        TextView startTimeView = (TextView) view.findViewById(R.id.booking_start_time);
        startTimeView.setText(Utils.formattedDateTime(booking.getStartTime()));

        TextView endTimeView = (TextView) view.findViewById(R.id.booking_end_time);
        endTimeView.setText(Utils.formattedDateTime(booking.getEndTime()));

        TextView costView = (TextView) view.findViewById(R.id.payment_cost);
        costView.setText(getString(R.string.booking_price_param, Utils.getFormattedPrice(booking.getPrice(), booking.getCurrency())));

        payButtonView = (STextView) view.findViewById(R.id.pay_button);
        // The same getRequiresPayment flag that picks this label decides, in
        // confirmBookingRequest, whether a click opens payment or confirms directly.
        payButtonView.setText(mBookingRootResponse.getBooking().getRequiresPayment() ?
                getString(R.string.pay) : getString(R.string.book_now_button));

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pay_button) {
            confirmBookingRequest();
        } else if (view.getId() == R.id.close_button) {
            dismissAllowingStateLoss();
        }
    }

    private void confirmBookingRequest() {
        // A paid booking is not confirmed here: the whole BookingRoot goes to the listener's
        // payment view, and this dialog closes.
        if (mBookingRootResponse.getBooking().getRequiresPayment()) {
            mListener.showPaymentView(mBookingRootResponse);
            dismissAllowingStateLoss();
        } else {
            // A free booking is confirmed straight away. The Z in the date pattern writes the time
            // zone as a numeric offset such as +0100.
            startLocalRequest(new ConfirmBookingRequest(mBookingRootResponse.getBooking(), getConfirmBookingRequestResponse(), this).withLoadingForced().withDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"));
        }
    }

    /**
     * Builds the callback for the confirm request. An error only shows a toast and leaves the
     * dialog open, so the user can press pay again or close it.
     */
    private VolleyListener<Booking> getConfirmBookingRequestResponse() {
        return new VolleyListener<Booking>() {
            @Override
            public void onErrorResponse(ServerError serverError) {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.booking_problem), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Booking bookingResponse) {
                // On success the dialog closes first. The bookings screen then starts with
                // CLEAR_TOP, which brings an existing BookingsActivity in the task to the front
                // and finishes the activities above it.
                dismissAllowingStateLoss();
                Intent intent = new Intent(getActivity(), BookingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.booking_created_message), Toast.LENGTH_LONG).show();
            }
        };
    }

}
