/*
 * Host callbacks that open a payment fragment for a URL, method, body and headers, and report
 * whether payment succeeded.
 */
package com.jalnero.gallabex.callbacks;

import java.util.Map;

public interface PaymentFragmentListener {
    void showPaymentFragment(String paymentUrl, String method, String data, Map<String, String> headers);

    boolean isPaymentSucceed();
}
