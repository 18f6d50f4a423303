/*
 * Callback that is given a PscsCreateResponse and is asked to show a payment view.
 */
package com.jalnero.gallabex.callbacks;

import com.jalnero.gallabex.network.models.payment.PscsCreateResponse;

public interface PaymentDialogListener {

    void showPaymentView(PscsCreateResponse response);
}
