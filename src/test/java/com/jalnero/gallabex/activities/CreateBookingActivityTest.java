/*
 * Drives the booking screen for two seed parkings, a paid one with two levels and a free one:
 * shown details and switching levels, the rules of the date and time pickers, a free booking
 * confirmed directly, a paid one through the payment web view, and a parking the server doesn't
 * return. open starts the screen with the parking id as its extra and waits until the details have
 * loaded. create clicks create and returns the summary dialog's view. assertListed follows the
 * BookingsActivity intent that was started and checks its first row.
 */
package com.jalnero.gallabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.google.android.gms.maps.SupportMapFragment;
import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.fragments.CreateBookingFragment;
import com.jalnero.gallabex.fragments.PaymentWebViewDialogFragmentV4;
import com.jalnero.gallabex.fragments.dialogs.CreateBookingDialogFragment;
import com.jalnero.gallabex.subclasses.TimePickerDialogFixedNougatSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CreateBookingActivityTest extends LoggedInDriver {

    private static final int CENTRAL_GARAGE = 1;   // 5 RON an hour, two levels
    private static final int IULIUS_PARK_GATE = 2; // free

    @Test
    public void aSecuredParkingShowsItsDetailsOnTheSmallMapAndCreatesABookingWithItsSummary() throws Exception {
        CreateBookingActivity activity = open(CENTRAL_GARAGE);
        assertEquals("Central Garage", activity.getTitle().toString());
        assertEquals("Str. Memorandumului 10 - P-1", text(activity, R.id.main_address_text_view));
        assertEquals("Cluj-Napoca, Romania", text(activity, R.id.secondary_address_text_view));
        assertEquals("5.00 RON/hour", text(activity, R.id.price_text_view));
        // Checks which drawable resource the garage image was created from.
        assertEquals(R.drawable.booking_garage_blue, shadowOf(((ImageView) activity.findViewById(R.id.booking_garage)).getDrawable()).getCreatedFromResId());
        SupportMapFragment map = (SupportMapFragment) fragment(activity).getChildFragmentManager().findFragmentById(R.id.map_fragment_container);
        map.getMapAsync(googleMap -> assertEquals(6, googleMap.getMarkers().size()));
        Backend.settle();

        // The right arrow moves to the next level; once on the last one, P-2, only the left arrow
        // is shown.
        activity.findViewById(R.id.right_level_arrow).performClick();
        Backend.await(() -> text(activity, R.id.main_address_text_view).endsWith("P-2"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.left_level_arrow).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.right_level_arrow).getVisibility());

        // The summary is for level P-2, but its street is shown without the level suffix.
        View summary = create(activity);
        assertEquals("Central Garage", text(summary, R.id.parking_name));
        assertEquals("Str. Memorandumului 10", text(summary, R.id.parking_street));
        assertEquals("Cluj-Napoca, Romania", text(summary, R.id.parking_address));
        assertEquals(activity.getString(R.string.booking_price_param, "5.00 RON"), text(summary, R.id.payment_cost));
        assertEquals(activity.getString(R.string.pay), text(summary, R.id.pay_button));
    }

    @Test
    public void thePickersMoveInHalfHoursRefuseTimesTooFarInThePastAndKeepTheStartBeforeTheEnd() throws Exception {
        // The rules are checked around noon local time, away from midnight, whatever the clock says.
        TimeZone zone = TimeZone.getDefault();
        // Minutes since midnight UTC; the zone offset below puts local time at 12:00. At 15:20 UTC
        // this is 920, giving an offset of 720 - 920 = -200 minutes, and 15:20 minus 3:20 is
        // 12:00.
        long utcMinutes = System.currentTimeMillis() / 60000 % (24 * 60);
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 60 - utcMinutes) * 60000, "noon"));
        try {
            checkThePickers();
        } finally {
            // The previous zone is restored even when a check fails, so later tests run in the
            // usual zone.
            TimeZone.setDefault(zone);
        }
    }

    private void checkThePickers() throws Exception {
        CreateBookingActivity activity = open(CENTRAL_GARAGE);
        // The minute spinner moves in half hours, so step 1 shows as :30.
        pickTime(activity, R.id.time_from_textview, 10, 1);
        assertEquals("10:30", text(activity, R.id.time_from_textview));

        // The end moves to yesterday 23:30, less than 24 hours ago.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Once the end date is moved to yesterday, the end (yesterday 23:30) comes before the
        // start (today 10:30), so the start is pulled to the same date at 22:30, one hour earlier.
        pickTime(activity, R.id.time_until_textview, 23, 1);
        pickDate(activity, R.id.date_until_textview, yesterday);
        assertEquals("23:30", text(activity, R.id.time_until_textview));
        assertEquals(text(activity, R.id.date_until_textview), text(activity, R.id.date_from_textview));
        assertEquals("22:30", text(activity, R.id.time_from_textview));

        // Yesterday 00:00 is 36 hours before today's noon, more than the 24 allowed, so a toast
        // refuses it and the end stays at 23:30.
        pickTime(activity, R.id.time_until_textview, 0, 0);
        assertEquals(activity.getString(R.string.validate_end_time, 24), ShadowToast.getTextOfLatestToast());
        assertEquals("23:30", text(activity, R.id.time_until_textview));
        // The start's date is already yesterday, so 00:00 is refused the same way.
        pickTime(activity, R.id.time_from_textview, 0, 0);
        assertEquals(activity.getString(R.string.validate_start_time, 24), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFreeBookingIsConfirmedAndListedInBookingsActivity() throws Exception {
        CreateBookingActivity activity = open(IULIUS_PARK_GATE);
        View summary = create(activity);
        // For a free parking the summary's button books at once instead of paying.
        assertEquals(activity.getString(R.string.book_now_button), text(summary, R.id.pay_button));
        summary.findViewById(R.id.pay_button).performClick();
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.booking_created_message), ShadowToast.getTextOfLatestToast());
        assertListed(activity, "Iulius Park Gate", activity.getString(R.string.free_text));
    }

    @Test
    public void aPaidBookingStaysUnpaidOnTheStandInPageAndEndsAsAFreeOneOnceATestMarksItPaid() throws Exception {
        CreateBookingActivity activity = open(CENTRAL_GARAGE);
        // For a paid parking the pay button swaps the screen's content for the payment web view.
        create(activity).findViewById(R.id.pay_button).performClick();
        Backend.settle();
        Fragment payment = fragment(activity);
        assertTrue(payment instanceof PaymentWebViewDialogFragmentV4);
        WebView webView = payment.getView().findViewById(R.id.web_wiew);
        String payUrl = shadowOf(webView).getLastLoadedUrl();
        // The page address ends in the booking's id, which the test reads back below.
        assertTrue(payUrl, payUrl.matches("https://www.citylot.example/billing/bookings/\\d+"));
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization").startsWith("Bearer "));
        assertTrue(page(payUrl).contains("Status: unpaid"));
        // The user's bookings list stays empty while the payment is unpaid.
        assertEquals(0, api("GET", "/api/car_driver/bookings?page=1", null).getAsJsonObject().getAsJsonArray("bookings").size());

        api("POST", "/test/bookings/" + payUrl.substring(payUrl.lastIndexOf('/') + 1) + "/paid", "{}");
        // The return address is Base64-decoded from its constant with the default flags.
        String returnUrl = new String(android.util.Base64.decode(NetworkConstants.getReturnUrlEncoded(), 0));
        // Returning true means the web view client handles the return address itself; with
        // success=Paid it closes the payment view and reports the booking.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, returnUrl + "?success=Paid"));
        Backend.settle();
        // The content is the booking form again, and the booking is listed with its price.
        assertTrue(fragment(activity) instanceof CreateBookingFragment);
        assertEquals(activity.getString(R.string.booking_created_message), ShadowToast.getTextOfLatestToast());
        assertListed(activity, "Central Garage", "5.00 RON");
    }

    @Test
    public void withoutTheParkingsDetailsCreateAndNavigateDoNothing() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.77);
        here.setLongitude(23.6);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Location and permission are set, so only the missing parking details can make the
        // buttons do nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // a parking the server doesn't know: its details never arrive
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateBookingActivity.class).putExtra("secured_parking", 999);
        CreateBookingActivity activity = Robolectric.buildActivity(CreateBookingActivity.class, intent).setup().get();
        Backend.settle();
        activity.findViewById(R.id.create_booking_button).performClick();
        activity.findViewById(R.id.go_to_maps_button).performClick();
        Backend.settle();
        // Neither click shows the summary dialog or starts an activity such as a maps app.
        assertNull(dialog(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Opens the booking screen as the map does for a tapped secured parking. */
    private static CreateBookingActivity open(int parkingId) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateBookingActivity.class)
                .putExtra("secured_parking", parkingId).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        CreateBookingActivity activity = Robolectric.buildActivity(CreateBookingActivity.class, intent).setup().get();
        // The screen is ready once the address is filled in and the loading view is gone.
        Backend.await(() -> text(activity, R.id.main_address_text_view).length() > 0
                && activity.findViewById(R.id.pscs_loading_view).getVisibility() == View.GONE);
        return activity;
    }

    /** Sends the booking and answers the summary dialog's view. */
    private static View create(CreateBookingActivity activity) throws Exception {
        activity.findViewById(R.id.create_booking_button).performClick();
        Backend.await(() -> dialog(activity) != null);
        // getRootView from a view inside the dialog gives the dialog's whole view, so every
        // summary field can be found from it.
        return dialog(activity).findViewById(R.id.payment_cost).getRootView();
    }

    private static Dialog dialog(CreateBookingActivity activity) {
        // The summary dialog belongs to the content fragment's child manager; null when it isn't
        // showing.
        for (Fragment f : fragment(activity).getChildFragmentManager().getFragments()) {
            if (f instanceof CreateBookingDialogFragment) {
                return ((CreateBookingDialogFragment) f).getDialog();
            }
        }
        return null;
    }

    private static Fragment fragment(CreateBookingActivity activity) {
        // Either the booking form or, while paying, the payment web view fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static void pickTime(CreateBookingActivity activity, int view, int hour, int minuteStep) {
        activity.findViewById(view).performClick();
        TimePickerDialogFixedNougatSpinner picker = (TimePickerDialogFixedNougatSpinner) ShadowDialog.getLatestDialog();
        // The time picker's id is looked up by name in the system package's resources.
        TimePicker timePicker = picker.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
        timePicker.setHour(hour);
        // A spinner step, not minutes: 1 shows as :30.
        timePicker.setMinute(minuteStep);
        // Only the positive button commits the choice; the looper then runs the screen's updates.
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pickDate(CreateBookingActivity activity, int view, Calendar date) {
        activity.findViewById(view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at zero, as DatePickerDialog expects, so they go in unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** BookingsActivity was started, and its first tab lists the booking. */
    private static void assertListed(CreateBookingActivity activity, String name, String price) throws Exception {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookingsActivity.class.getName(), started.getComponent().getClassName());
        // The list is opened with clear-top, so it replaces the screens above an earlier
        // BookingsActivity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        BookingsActivity bookings = Robolectric.buildActivity(BookingsActivity.class, started).setup().get();
        ListView list = BookingsActivityTest.list(bookings, "");
        // The user is new, so exactly one row shows once the list has loaded.
        Backend.await(() -> list.getChildCount() == 1);
        assertEquals(name, text(list.getChildAt(0), R.id.parkingName));
        assertEquals(price, text(list.getChildAt(0), R.id.paymentCost));
    }
}
