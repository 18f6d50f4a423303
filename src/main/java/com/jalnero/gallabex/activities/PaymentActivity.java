package com.jalnero.gallabex.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.PaymentFragmentListener;
import com.jalnero.gallabex.callbacks.PaymentViewListener;
import com.jalnero.gallabex.fragments.PaymentFragment;
import com.jalnero.gallabex.fragments.PaymentWebViewDialogFragment;
import com.jalnero.gallabex.subclasses.BaseActivity;

import java.util.Map;

/**
 * Pays for on-street parking: PaymentFragment in R.id.content, with the intent's extras
 * (PaymentFragment.getParams) as its arguments. The payment page replaces it on the back stack; a
 * successful payment returns to it, and its onStart then starts the session.
 */
public class PaymentActivity extends BaseActivity implements PaymentFragmentListener, PaymentViewListener {
    /**
     * Set by the payment page's success and read by PaymentFragment when it comes back on screen.
     * Reset for every new payment page.
     */
    private boolean mPaymentSucceed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            PaymentFragment fragment = new PaymentFragment();
            // The launching intent must carry the extras built by PaymentFragment.getParams.
            fragment.setArguments(getIntent().getExtras());
            showFragment(fragment, null, false, R.id.content);
        }
    }

    @Override
    public void showPaymentFragment(String paymentUrl, String method, String data, Map<String, String> headers) {
        // A new payment page: only its own success may start the session.
        mPaymentSucceed = false;
        showFragmentAnimated(PaymentWebViewDialogFragment.getInstance(paymentUrl, data, headers), null, true, R.id.content);
    }

    @Override
    public boolean isPaymentSucceed() {
        return mPaymentSucceed;
    }

    @Override
    public void onPaymentSucceed() {
        mPaymentSucceed = true;
        // The flag is set before back pops the payment page, so the returning PaymentFragment
        // already sees it in onStart.
        onBackPressed();
    }
}
