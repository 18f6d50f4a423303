package com.jalnero.gallabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.PaymentViewListener;
import com.jalnero.gallabex.fragments.CreateBookingFragment;
import com.jalnero.gallabex.subclasses.BaseActivity;
import com.jalnero.gallabex.utils.Utils;

/**
 * Books the secured parking whose id comes in the int extra "secured_parking"; the payment web
 * view, shown in the same container, reports here when a booking has been paid.
 */
public class CreateBookingActivity extends BaseActivity implements PaymentViewListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Only on a first start: after recreation the fragment manager restores the booking
        // screen, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            showFragment(CreateBookingFragment.getInstance(), null, false, R.id.content);
        }
    }

    /**
     * Ends as a free booking does once confirmed: the payment view closes, the bookings open.
     */
    @Override
    public void onPaymentSucceed() {
        mSafeTransactionsHandler.onBackPressed();
        Intent intent = new Intent(this, BookingsActivity.class);
        // If a BookingsActivity is already in the task, CLEAR_TOP finishes everything above it, so
        // back does not return to the booking form.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Utils.showLongToast(R.string.booking_created_message);
    }
}
