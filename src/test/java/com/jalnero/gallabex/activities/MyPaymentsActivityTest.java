package com.jalnero.gallabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.fragments.MyPaymentsFragment;
import com.jalnero.gallabex.fragments.PaidBookingsFragment;
import com.jalnero.gallabex.fragments.PdfPreviewWebViewFragment;
import com.jalnero.gallabex.network.models.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.Instant;

@RunWith(RobolectricTestRunner.class)
public class MyPaymentsActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Driver.logIn();
    }

    @After
    public void tearDown() {
        Backend.stopRequests();
    }

    @Test
    public void theSideMenuOpensMyPaymentsWithTheOnStreetTabOnlyWhenTheSettingsEnableIt() throws Exception {
        assertEquals(2, tabs(openMyPayments()));
        try {
            Driver.api("POST", "/test/app_settings", "{\"enable_on_street\": false}");
            AppSettings.refresh(null);
            Backend.await(() -> !AppSettings.getInstance().getEnableOnStreet());
            assertEquals(1, tabs(openMyPayments()));
        } finally {
            Driver.api("POST", "/test/app_settings", "{\"enable_on_street\": true}");
            AppSettings.refresh(null);
            Backend.await(() -> AppSettings.getInstance().getEnableOnStreet());
        }
    }

    @Test
    public void paidBookingsLoadPageByPageAsTheListScrolls() throws Exception {
        assertEmptyMessage(openMyPayments(), PaidBookingsFragment.class, R.string.bookings_list_empty);

        for (int i = 0; i < 11; i++) {
            int id = Driver.api("POST", "/api/car_driver/bookings", "{\"booking\": {\"parking_id\": 1, \"parking_type\": \"SecuredParking\", "
                    + "\"start_time\": \"" + Instant.now().plusSeconds(3600L * (i + 1)) + "\", \"end_time\": \"" + Instant.now().plusSeconds(3600L * (i + 2))
                    + "\"}}").getAsJsonObject().getAsJsonObject("booking").get("id").getAsInt();
            Driver.api("POST", "/test/bookings/" + id + "/paid", "{}");
        }
        ListView list = list(openMyPayments(), PaidBookingsFragment.class, 10);
        scrollToTheEnd(list, 11);
        TextView name = list.getChildAt(0).findViewById(R.id.parkingName);
        assertEquals("Central Garage", name.getText().toString());
    }

    @Test
    public void onStreetTransactionsLoadPageByPageAndShowZoneDatesPlateAndAmount() throws Exception {
        assertEmptyMessage(openMyPayments(), MyPaymentsFragment.class, R.string.order_pscs_transactions_list_empty);

        paidOrders(11);
        ListView list = list(openMyPayments(), MyPaymentsFragment.class, 10);
        View row = list.getChildAt(0);
        assertEquals("Zone 1 - Centre", text(row, R.id.parkingName));
        assertEquals("CJ01ABC", text(row, R.id.carLicensePlate));
        assertTrue(text(row, R.id.paymentCost).matches("\\d+[.,]\\d\\d RON"));
        assertTrue(text(row, R.id.humanDate).matches(".+ - .+"));
        scrollToTheEnd(list, 11);
    }

    @Test
    public void thePreviewButtonShowsTheInvoiceInPdfPreviewWebWiewActivity() throws Exception {
        String invoice = paidOrders(1);
        MyPaymentsActivity activity = openMyPayments();
        list(activity, MyPaymentsFragment.class, 1).getChildAt(0).findViewById(R.id.previewPdfButton).performClick();

        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        PdfPreviewWebWiewActivity preview = Robolectric.buildActivity(PdfPreviewWebWiewActivity.class, intent).setup().get();
        Fragment shown = preview.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(shown instanceof PdfPreviewWebViewFragment);
        WebView webView = shown.getView().findViewById(R.id.web_wiew);
        assertEquals("https://docs.google.com/viewer?url=" + Uri.encode(invoice), Shadows.shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theDownloadButtonEnqueuesTheInvoiceWithTheDownloadManager() throws Exception {
        String invoice = paidOrders(1);
        MyPaymentsActivity activity = openMyPayments();
        list(activity, MyPaymentsFragment.class, 1).getChildAt(0).findViewById(R.id.downloadPdfButton).performClick();

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, Shadows.shadowOf(manager).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(Shadows.shadowOf(manager).getRequest(0));
        assertEquals(Uri.parse(invoice), request.getUri());
        assertTrue(request.getTitle().toString().matches("Downloading pdf invoice-\\d+\\.pdf"));
    }

    private static MyPaymentsActivity openMyPayments() {
        return Driver.openFromSideMenu(R.id.menu_my_payments, MyPaymentsActivity.class);
    }

    private static int tabs(MyPaymentsActivity activity) {
        assertEquals(activity.getString(R.string.bookings), ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getPageTitle(0));
        return ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount();
    }

    /** Pays n on-street orders of a car in zone 1; answers the invoice URL of the last. */
    private static String paidOrders(int n) throws Exception {
        Driver.api("POST", "/api/cars", "{\"plate_number\": \"CJ01ABC\"}");
        int car = Driver.api("GET", "/api/car_driver/order_pscs/new?zone_id=-1", null).getAsJsonObject()
                .getAsJsonArray("cars").get(0).getAsJsonObject().getAsJsonObject("car").get("id").getAsInt();
        JsonObject paid = null;
        for (int i = 0; i < n; i++) {
            int id = Driver.api("POST", "/api/car_driver/order_pscs", "{\"zone_id\": 1, \"car_id\": " + car + ", \"start_time\": \""
                    + Instant.now() + "\", \"duration_minutes\": 60}").getAsJsonObject().get("id").getAsInt();
            paid = Driver.api("POST", "/test/orders/" + id + "/paid", "{}").getAsJsonObject();
        }
        JsonObject row = Driver.api("GET", "/api/car_driver/order_pscs_transactions?page=1", null).getAsJsonObject()
                .getAsJsonArray("order_pscs_transactions").get(0).getAsJsonObject();
        assertEquals(paid.get("id"), row.get("id"));
        return row.get("invoice_pdf_url").getAsString();
    }

    private static void assertEmptyMessage(MyPaymentsActivity activity, Class<? extends Fragment> type, int message) throws Exception {
        View page = page(activity, type);
        Backend.settle();
        TextView empty = page.findViewById(R.id.empty_list);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(message), empty.getText().toString());
        assertEquals(0, ((ListView) page.findViewById(R.id.listView)).getCount());
    }

    /** The page's list once it holds the rows of the first page. */
    private static ListView list(MyPaymentsActivity activity, Class<? extends Fragment> type, int rows) throws Exception {
        ListView list = page(activity, type).findViewById(R.id.listView);
        Backend.await(() -> list.getCount() == rows && list.getChildCount() > 0);
        assertEquals(View.GONE, page(activity, type).findViewById(R.id.empty_list).getVisibility());
        return list;
    }

    private static View page(MyPaymentsActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(type == PaidBookingsFragment.class ? 0 : 1);
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Scrolls to the last row; the next page then loads. */
    static void scrollToTheEnd(ListView list, int rows) throws Exception {
        assertTrue(list.getLastVisiblePosition() < list.getCount() - 1);
        list.setSelection(list.getCount() - 1);
        Backend.await(() -> list.getCount() == rows);
        assertEquals(rows, list.getCount());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
