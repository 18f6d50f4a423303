/*
 * Tests MyPaymentsActivity, opened from the launcher's side menu as the driver LoggedInDriver logs
 * in: tabs that follow the served enable_on_street setting, paged loading of paid bookings and of
 * on-street transactions, and the invoice preview and download buttons. Test data is made with api
 * calls, including test endpoints that mark bookings and orders paid. The setting is switched on
 * before each test and restored in a finally block by the one test that turns it off. Rows arrive
 * after the screen opens, so the helpers wait for them before reading any row.
 */
package com.jalnero.gallabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.fragments.MyPaymentsFragment;
import com.jalnero.gallabex.fragments.PaidBookingsFragment;
import com.jalnero.gallabex.fragments.PdfPreviewWebViewFragment;
import com.jalnero.gallabex.network.models.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.Instant;

@RunWith(RobolectricTestRunner.class)
public class MyPaymentsActivityTest extends LoggedInDriver {

    @Before
    public void enableOnStreet() throws Exception {
        // Each test starts with the on-street tab enabled, whatever state a previous test left on
        // the backend.
        onStreet(true);
    }

    @Test
    public void theSideMenuOpensMyPaymentsWithTheOnStreetTabOnlyWhenTheSettingsEnableIt() throws Exception {
        // Enabled, the screen has two tabs; disabled, only the bookings tab remains.
        assertEquals(2, tabs(openMyPayments()));
        try {
            onStreet(false);
            assertEquals(1, tabs(openMyPayments()));
        } finally {
            // Restored even when an assertion above fails, so later tests still find the setting
            // on.
            onStreet(true);
        }
    }

    /** The served settings, as AppSettings reads them again. */
    private static void onStreet(boolean enabled) throws Exception {
        api("POST", "/test/app_settings", "{\"enable_on_street\": " + enabled + "}");
        // refresh is called again on each check until AppSettings reports the new value, since a
        // single refresh may not have finished when the condition is read.
        Backend.await(() -> {
            AppSettings.refresh(null);
            return AppSettings.getInstance().getEnableOnStreet() == enabled;
        });
    }

    @Test
    public void paidBookingsLoadPageByPageAsTheListScrolls() throws Exception {
        assertEmptyMessage(page(openMyPayments(), PaidBookingsFragment.class), R.string.bookings_list_empty);

        // Eleven paid bookings are one more than the first page's ten rows, so reaching the last
        // row must fetch a second page; each lasts an hour and they follow one another, for i = 0
        // from 3600 to 7200 seconds from now, for i = 1 from 7200 to 10800.
        for (int i = 0; i < 11; i++) {
            api("POST", "/test/bookings/" + book(1, 3600L * (i + 1), 3600L * (i + 2)) + "/paid", "{}");
        }
        ListView list = list(openMyPayments(), PaidBookingsFragment.class, 10);
        scrollToTheEnd(list, 11);
        // Every booking was made for parking 1, so the first row shows its name.
        assertEquals("Central Garage", text(list.getChildAt(0), R.id.parkingName));
    }

    @Test
    public void onStreetTransactionsLoadPageByPageAndShowZoneDatesPlateAndAmount() throws Exception {
        assertEmptyMessage(page(openMyPayments(), MyPaymentsFragment.class), R.string.order_pscs_transactions_list_empty);

        // Eleven paid orders against a first page of ten rows, as with the bookings.
        paidOrders(11);
        ListView list = list(openMyPayments(), MyPaymentsFragment.class, 10);
        View row = list.getChildAt(0);
        assertEquals("Zone 1 - Centre", text(row, R.id.parkingName));
        assertEquals("CJ01ABC", text(row, R.id.carLicensePlate));
        // The amount has two decimals with either separator, whatever the locale's formatting.
        assertTrue(text(row, R.id.paymentCost).matches("\\d+[.,]\\d\\d RON"));
        assertTrue(text(row, R.id.humanDate).matches(".+ - .+"));
        scrollToTheEnd(list, 11);
    }

    @Test
    public void thePreviewButtonShowsTheInvoiceInPdfPreviewWebWiewActivity() throws Exception {
        String invoice = paidOrders(1);
        MyPaymentsActivity activity = openMyPayments();
        // The preview button of the first row starts an activity; that activity is then built from
        // the very intent it started.
        list(activity, MyPaymentsFragment.class, 1).getChildAt(0).findViewById(R.id.previewPdfButton).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        PdfPreviewWebWiewActivity preview = Robolectric.buildActivity(PdfPreviewWebWiewActivity.class, intent).setup().get();
        Fragment shown = preview.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(shown instanceof PdfPreviewWebViewFragment);
        WebView webView = shown.getView().findViewById(R.id.web_wiew);
        // The invoice URL is passed, encoded, as a query parameter to the viewer URL the web view
        // loads.
        assertEquals("https://docs.google.com/viewer?url=" + Uri.encode(invoice), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theDownloadButtonEnqueuesTheInvoiceWithTheDownloadManager() throws Exception {
        String invoice = paidOrders(1);
        MyPaymentsActivity activity = openMyPayments();
        list(activity, MyPaymentsFragment.class, 1).getChildAt(0).findViewById(R.id.downloadPdfButton).performClick();

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is enqueued, for the invoice's own URL and with a title naming a
        // numbered PDF.
        assertEquals(1, shadowOf(manager).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals(Uri.parse(invoice), request.getUri());
        assertTrue(request.getTitle().toString().matches("Downloading pdf invoice-\\d+\\.pdf"));
    }

    private static MyPaymentsActivity openMyPayments() {
        return openFromSideMenu(R.id.menu_my_payments, MyPaymentsActivity.class);
    }

    private static int tabs(MyPaymentsActivity activity) {
        // The first page is titled bookings in either setting, so the tab count alone tells
        // whether the on-street tab was added.
        assertEquals(activity.getString(R.string.bookings), ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getPageTitle(0));
        return ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount();
    }

    /** Pays n on-street orders of a car in zone 1; answers the invoice URL of the newest. */
    private static String paidOrders(int n) throws Exception {
        // A car is added, then taken as the first car listed by the new-order endpoint, to get its
        // id.
        api("POST", "/api/cars", "{\"plate_number\": \"CJ01ABC\"}");
        int car = api("GET", "/api/car_driver/order_pscs/new?zone_id=-1", null).getAsJsonObject()
                .getAsJsonArray("cars").get(0).getAsJsonObject().getAsJsonObject("car").get("id").getAsInt();
        for (int i = 0; i < n; i++) {
            // Each order in zone 1 starts now and lasts 60 minutes, and the test endpoint then
            // marks it paid.
            int id = api("POST", "/api/car_driver/order_pscs", "{\"zone_id\": 1, \"car_id\": " + car + ", \"start_time\": \""
                    + Instant.now() + "\", \"duration_minutes\": 60}").getAsJsonObject().get("id").getAsInt();
            api("POST", "/test/orders/" + id + "/paid", "{}");
        }
        // The first row of the first transactions page supplies the invoice URL the tests compare
        // against.
        JsonObject row = api("GET", "/api/car_driver/order_pscs_transactions?page=1", null).getAsJsonObject()
                .getAsJsonArray("order_pscs_transactions").get(0).getAsJsonObject();
        return row.get("invoice_pdf_url").getAsString();
    }

    /** The page's list once it holds the rows of the first page. */
    private static ListView list(MyPaymentsActivity activity, Class<? extends Fragment> type, int rows) throws Exception {
        ListView list = page(activity, type).findViewById(R.id.listView);
        // Both the row count and the laid-out children are waited for, so getChildAt(0) has a row
        // to return.
        Backend.await(() -> list.getCount() == rows && list.getChildCount() > 0);
        return list;
    }

    private static View page(MyPaymentsActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(type == PaidBookingsFragment.class ? 0 : 1);
                return fragment.getView();
            }
        }
        // Fails the test when no fragment of the requested type is attached.
        throw new AssertionError("no " + type.getSimpleName());
    }
}
