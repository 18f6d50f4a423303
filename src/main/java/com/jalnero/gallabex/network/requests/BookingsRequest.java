/*
 * Requests one page of bookings as a BookingsRoot, optionally narrowed by a type filter. The URL
 * is built before the base constructor runs: first the bookings URL, then a type parameter when
 * the filter is non-empty, then the page parameter.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.models.BookingsRoot;
import com.jalnero.gallabex.network.JsonRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BookingsRequest extends JsonRequest<BookingsRoot> {

    public static final String ACTUAL = "actual";
    public static final String FUTURE = "future";
    public static final String PAST = "past";

    /**
     * Filter values that filterParam accepts; the list is read-only and the check is
     * case-sensitive, so "Future" does not match.
     */
    public static final List<String> TYPES = Collections.unmodifiableList(
            Arrays.asList(ACTUAL, FUTURE, PAST));

    public BookingsRequest(String bookingFilter, int page,
                                  VolleyListener<BookingsRoot> responseListener,
                                  LoadingListener loadingListener) {

        super(Request.Method.GET, buildUrl(bookingFilter, page),
                null, responseListener, loadingListener,
                new TypeToken<BookingsRoot>() {}.getType());
    }

    private static String buildUrl(final String bookingFilter, final int page) {
        String url = NetworkConstants.getBookingsUrl();
        // A null or empty filter adds no type parameter. Example: filter "future" with page 2
        // gives addParam(addParam(bookingsUrl, "type=future"), "page=2").
        if (bookingFilter != null && bookingFilter.length() > 0) {
            url = NetworkConstants.addParam(url, filterParam(bookingFilter));
        }
        return NetworkConstants.addParam(url, pageParam(page));
    }

    private static String filterParam(final String bookingFilter) {
        String result = "";
        // A non-empty value outside TYPES yields an empty string, and that empty string is still
        // passed to addParam.
        if (TYPES.contains(bookingFilter)) {
            result = String.format("type=%s", bookingFilter);
        }
        return result;
    }

    private static String pageParam(final int page) {
        // Locale.ENGLISH keeps the page number in ASCII digits whatever the device locale.
        return String.format(Locale.ENGLISH, "page=%d", page);
    }
}
