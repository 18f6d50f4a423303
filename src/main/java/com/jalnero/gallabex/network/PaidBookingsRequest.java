/*
 * Builds a GET request for one page of paid bookings, appending the page number to the
 * paid-bookings URL and parsing the reply into BookingsRoot.
 */
package com.jalnero.gallabex.network;

import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.models.BookingsRoot;

import java.util.Locale;

public class PaidBookingsRequest extends JsonRequest<BookingsRoot> {

    public PaidBookingsRequest(int page, VolleyListener<BookingsRoot> listener, LoadingListener loadingListener) {
        super(Method.GET, buildUrl(page), null, listener, loadingListener, new TypeToken<BookingsRoot>() {}.getType());
    }

    private static String buildUrl(int page) {
        String url = NetworkConstants.getPaidBookingsUrl();

        return NetworkConstants.addParam(url, pageParam(page));
    }

    private static String pageParam(int page) {
        // An English locale keeps the digits ASCII; page 3 gives "page=3".
        return String.format(Locale.ENGLISH, "page=%d", page);
    }
}
