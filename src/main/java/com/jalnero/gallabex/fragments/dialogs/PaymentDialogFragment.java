/*
 * Shows a summary of a pending parking payment for a zone and a car, and passes the payment
 * response on when the user presses pay. getInstance packs the payment response, zone and car into
 * the fragment arguments as parcelables. onCreate unpacks them, so they survive the fragment being
 * recreated, and onCreateView renders the zone name, plate, day, time range and price. The pay
 * click hands the response to a listener resolved in onAttach, the parent fragment first and then
 * the activity, and closes the dialog.
 */
package com.jalnero.gallabex.fragments.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.PaymentDialogListener;
import com.jalnero.gallabex.network.models.payment.CarPayment;
import com.jalnero.gallabex.network.models.payment.PscsCreateResponse;
import com.jalnero.gallabex.network.models.payment.Zone;
import com.jalnero.gallabex.subclasses.BaseDialogFragment;
import com.jalnero.gallabex.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PaymentDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private static final String PAYMENT_PARAM = "payment";
    private static final String PARAM_ZONE = "zone";
    private static final String PARAM_CAR = "car";
    /**
     * Read back from the arguments in each onCreate, so this holds the same object data after
     * recreation.
     */
    private PscsCreateResponse mPscsCreateResponse;
    private PaymentDialogListener mListener;
    private Zone mZone;
    private CarPayment mCar;

    public PaymentDialogFragment() {
    }

    public static PaymentDialogFragment getInstance(PscsCreateResponse pscsCreateResponse, Zone zone, CarPayment car) {
        PaymentDialogFragment fragment = new PaymentDialogFragment();
        Bundle argument = new Bundle();
        argument.putParcelable(PAYMENT_PARAM, pscsCreateResponse);
        argument.putParcelable(PARAM_ZONE, zone);
        argument.putParcelable(PARAM_CAR, car);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPscsCreateResponse = getArguments().getParcelable(PAYMENT_PARAM);
        mZone = getArguments().getParcelable(PARAM_ZONE);
        mCar = getArguments().getParcelable(PARAM_CAR);
        // setStyle is called in onCreate because it has to run before the dialog is created.
        // STYLE_NO_TITLE drops the title bar.
        setStyle(STYLE_NO_TITLE, R.style.WhiteBackgroundDialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A parent fragment that implements the listener is preferred; otherwise the cast of the
        // activity throws if the activity does not implement it.
        if (getParentFragment() instanceof PaymentDialogListener) {
            mListener = (PaymentDialogListener) getParentFragment();
        } else {
            mListener = (PaymentDialogListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set dialog width
        if (getDialog() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = getDialog().getWindow();
            layoutParams.copyFrom(window.getAttributes());
            // Five sixths of the screen width, e.g. 1080 px gives 900 px; the height wraps the
            // content.
            layoutParams.width = getResources().getDisplayMetrics().widthPixels * 5 / 6;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_finalize_fragment_layout, container, false);
        view.findViewById(R.id.pay_button).setOnClickListener(this);
        view.findViewById(R.id.close_button).setOnClickListener(this);

        TextView nameView = (TextView) view.findViewById(R.id.parking_name);
        nameView.setText(mZone.getName());
        TextView addressView = (TextView) view.findViewById(R.id.parking_address);
        // A zone has no address to show here, so the address line is hidden instead of being left
        // blank.
        addressView.setVisibility(View.GONE);

        TextView carNumberView = (TextView) view.findViewById(R.id.car_number);
        carNumberView.setText(mCar.getPlateNumber());

        TextView dateView = (TextView) view.findViewById(R.id.parking_date);

        // The pattern gives a short weekday, a two-digit day and a short month in the app's
        // locale, e.g. Tue 05 Mar.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EE dd MMM", Utils.getCurrentLocale());
        Calendar startTimeCalendar = Calendar.getInstance();
        startTimeCalendar.setTime(mPscsCreateResponse.startTime);
        dateView.setText(getString(R.string.date_today_param, simpleDateFormat.format(startTimeCalendar.getTime())));
        TextView hoursView = (TextView) view.findViewById(R.id.parking_hours);
        // The range ends durationMinutes after the start, converted to milliseconds; for example,
        // 90 minutes adds 5,400,000 ms.
        long startTimeInMillis = startTimeCalendar.getTimeInMillis();
        hoursView.setText(
                Utils.formatDateRange(getActivity(), startTimeInMillis, startTimeInMillis + mPscsCreateResponse.durationMinutes * 60 * 1000));


        TextView costView = (TextView) view.findViewById(R.id.payment_cost);

        // The price is formatted on its own first so that the same string can be found again
        // inside the full localized text.
        String strPrice = Utils.getFormattedPrice(mPscsCreateResponse.payAmount, mZone.getCurrency());
        String completePriceStr = getString(R.string.booking_price_param, strPrice);
        Spannable wordtoSpan = new SpannableString(
                completePriceStr);

        // Highlight the price inside the full cost text
        int priceIndex = completePriceStr.indexOf(strPrice);
        // indexOf returns -1 when the localized template does not contain the formatted price
        // verbatim, and then the text is shown with no colour. If the price starts at index 7 and
        // is 6 characters long, characters 7 to 12 are coloured.
        if(priceIndex >= 0) {
            wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary_dark)),
                    priceIndex, priceIndex + strPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        costView.setText(wordtoSpan);


        return view;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pay_button) {
            // The listener receives the payment response itself before the dialog closes; the
            // close button only dismisses.
            mListener.showPaymentView(mPscsCreateResponse);
            dismissAllowingStateLoss();
        } else if (view.getId() == R.id.close_button) {
            dismissAllowingStateLoss();
        }
    }
}
