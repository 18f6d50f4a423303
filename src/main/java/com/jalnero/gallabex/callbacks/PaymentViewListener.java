/*
 * Single callback with no arguments that reports a successful payment.
 */
package com.jalnero.gallabex.callbacks;

public interface PaymentViewListener {

    void onPaymentSucceed();
}
