/*
 * Builds every backend URL by appending paths and query strings to one base URL, and offers the
 * payment return address Base64-encoded. Each method returns a fresh string, and several reuse
 * getBookingsUrl or getPaymentUrl so related endpoints share one prefix.
 */
package com.jalnero.gallabex.constants;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * URLs of the app's backend. Every endpoint lives under BASE_URL; the payment pages send the
 * browser back to RETURN_URL, which the payment web views catch by its payment_response_messages part.
 */
public class NetworkConstants {

    private static final String BASE_URL = "https://www.citylot.example/api/";
    private static final String RETURN_URL = "https://www.citylot.example/payment_response_messages";

    /**
     * Appends a parameter with ? when the URL has none yet and with & otherwise; for example, a
     * page URL from getOrderPscsTransactionsUrl already holds ? and gets &. A null or empty param
     * returns the URL unchanged.
     */
    public static String addParam(String url, String param) {
        if (param == null || param.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + param;
    }

    /**
     * NO_WRAP keeps the encoded value on a single line, with no line breaks that would split it
     * inside a URL or form field.
     */
    public static String getReturnUrlEncoded() {
        return Base64.encodeToString(RETURN_URL.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    public static String getAppSettingsUrl() {
        return BASE_URL + "app_settings";
    }

    public static String getParkingsUrl() {
        return BASE_URL + "parkings";
    }

    public static String getParkingUrl(int parkingId) {
        return BASE_URL + "parkings/" + parkingId;
    }

    public static String getParkingPlacesUrl(int parkingId, int levelId) {
        return BASE_URL + "parkings/" + parkingId + "/levels/" + levelId;
    }

    /**
     * Creation uses the same path as the bookings list.
     */
    public static String getCreateBookingUrl() {
        return getBookingsUrl();
    }

    public static String getConfirmBookingUrl(int bookingId) {
        return getBookingsUrl() + "/" + bookingId + "/confirm";
    }

    public static String getBookingsUrl() {
        return BASE_URL + "car_driver/bookings";
    }

    public static String getPaidBookingsUrl() {
        return getBookingsUrl() + "/paid";
    }

    public static String getPaymentDataUrl(int zoneId) {
        return getPaymentUrl() + "/new?zone_id=" + zoneId;
    }

    public static String getZoneDataUrl(int zoneId) {
        return BASE_URL + "zones/" + zoneId;
    }

    public static String getPaymentUrl() {
        return BASE_URL + "car_driver/order_pscs";
    }

    public static String getUpdatePaymentUrl(int paymentId) {
        return getPaymentUrl() + "/" + paymentId;
    }

    /**
     * The page number is placed in the query as given, with no range check.
     */
    public static String getOrderPscsTransactionsUrl(int page) {
        return BASE_URL + "car_driver/order_pscs_transactions?page=" + page;
    }

    public static String getCarsUrl() {
        return BASE_URL + "cars";
    }

    /**
     * The plate is URI-encoded so that spaces or slashes in it stay within one path segment.
     */
    public static String getDeleteCarUrl(String plate) {
        return getCarsUrl() + "/" + android.net.Uri.encode(plate);
    }

    public static String getDetailsCardUrl(int cardId) {
        return BASE_URL + "car_driver/cards/" + cardId;
    }

    public static String getAddCardUrl() {
        return BASE_URL + "car_driver/cards/new";
    }

    public static String getMyAccessLogsUrl(int page) {
        return BASE_URL + "car_driver/access_logs?page=" + page;
    }
}
