/*
 * Callback that takes a BookingRoot and is asked to show a payment view.
 */
package com.jalnero.gallabex.callbacks;

import com.jalnero.gallabex.models.BookingRoot;

public interface BookingPaymentDialogListener {

    void showPaymentView(BookingRoot bookingRoot);
}
