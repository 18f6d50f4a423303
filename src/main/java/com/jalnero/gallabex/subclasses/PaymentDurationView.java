/*
 * Shows the cost, currency, end date, end time and total duration of a PaymentModel.
 * updateAllValues sets the cost and currency and then hands over to updateTimeValues, which sets
 * the duration and the end date and time. init calls it with null, so the view starts at zero cost
 * and the current time. One Date object is kept and changed in place on every update.
 */
package com.jalnero.gallabex.subclasses;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.network.models.payment.PaymentModel;
import com.jalnero.gallabex.utils.Utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class PaymentDurationView extends FrameLayout {

	private TextView mEndDateTextView;
	private TextView mEndTimeTextView;
	private TextView mDurationMinutesTextView;
	private TextView mDurationHoursTextView;
	private TextView mCostTextView;
	private TextView mCurrencyTextView;
	private Date mDate;
	/**
	 * Two-decimal pattern; init switches rounding to HALF_UP, so an exact 0.125 shows as 0.13, not
	 * the 0.12 that DecimalFormat's default HALF_EVEN gives.
	 */
	private DecimalFormat mPriceFormat = new DecimalFormat(PRICE_FORMATTER);

	private static final String PRICE_FORMATTER = "0.00";
	private static final RoundingMode PRICE_ROUNDING_MODE = RoundingMode.HALF_UP;

	public PaymentDurationView(Context context) {
		super(context);
		init();
	}

	public PaymentDurationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PaymentDurationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(21)
	public PaymentDurationView(Context context, AttributeSet attrs,
								  int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.payment_time_cost_view,
				this, true);

		mDate = Calendar.getInstance().getTime();
		mPriceFormat.setRoundingMode(PRICE_ROUNDING_MODE);

		mCurrencyTextView = (TextView) findViewById(R.id.currency);
		mCostTextView = (TextView) findViewById(R.id.price_text_view);
		mEndDateTextView = (TextView) findViewById(R.id.end_date);
		mEndTimeTextView = (TextView) findViewById(R.id.end_time);
		mDurationHoursTextView = (TextView) findViewById(R.id.duration_hours);
		mDurationMinutesTextView = (TextView) findViewById(R.id.duration_minutes);
		findViewById(R.id.left_circle).bringToFront();

		updateAllValues(null);

	}

	public void updateTimeValues(PaymentModel paymentModel) {

		// A null model leaves the duration at zero and sets the end time to now.
		int totalDurationInMinutes = 0;
		if (paymentModel != null) {
			mDate.setTime(paymentModel.getTotalEndTime().getTimeInMillis());
			totalDurationInMinutes = paymentModel.getEntireDurationInMinutes();
		}else {
			mDate.setTime(System.currentTimeMillis());
		}

		// Minutes split by integer division and remainder: 135 minutes shows 2 hours and 15
		// minutes.
		mDurationHoursTextView.setText(getContext().getString(R.string.duration_hour_param, String.valueOf(totalDurationInMinutes / 60)));
		mDurationMinutesTextView.setText(getContext().getString(R.string.duration_minutes_param, String.valueOf(totalDurationInMinutes % 60)));

		mEndDateTextView.setText(Utils.getDateFormattedShort(mDate));
		mEndTimeTextView.setText(Utils.getTimeFormattedShort(mDate));
	}

	public void updateAllValues(PaymentModel paymentModel) {
		double finalCost = 0;
		if(paymentModel != null){
			finalCost = paymentModel.getCost();
			// The currency text changes only when the model has a zone; otherwise the text from
			// earlier stays.
			if(paymentModel.getCurrentZone() != null){
				mCurrencyTextView.setText(paymentModel.getCurrentZone().getCurrency());
			}
		}

		// A null model or zero cost shows as 0.00.
		mCostTextView.setText(mPriceFormat.format(finalCost));

		updateTimeValues(paymentModel);

	}
}
