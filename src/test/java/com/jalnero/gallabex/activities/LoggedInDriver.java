package com.jalnero.gallabex.activities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.network.AccountRequestsTest;
import com.jalnero.gallabex.network.NetworkData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;

/**
 * Base of the tests of a logged-in driver: the stand-in backend, a new driver registered and logged
 * in through the app's own requests, calls that set up a test's data, the side menu, paged lists.
 */
abstract class LoggedInDriver {

    @Before
    public void logIn() throws Exception {
        Backend.start();
        // Each run registers a fresh e-mail built from System.nanoTime(), so it never collides
        // with an account left by an earlier test. The login answers null when it fails.
        assertNotNull(AccountRequestsTest.login(AccountRequestsTest.register("driver" + System.nanoTime() + "@mail.example"), "secret12"));
    }

    @After
    public void stopRequests() {
        Backend.stopRequests();
    }

    /** A call to the backend as the logged-in driver (or a test-only call), answered as JSON. */
    static JsonElement api(String method, String path, String body) throws Exception {
        // Paths are relative to the backend host. The "/test/..." paths only set up a test's data.
        return JsonParser.parseString(call(method, "https://www.citylot.example" + path, body));
    }

    /** A booking of a parking, its times in seconds from now; answers its id. */
    static int book(int parkingId, long from, long to) throws Exception {
        // Times are ISO-8601 strings from Instant.toString(), counted from the moment of the call.
        // For example, from 3600 and to 7200 book the hour that starts an hour from now.
        return api("POST", "/api/car_driver/bookings", "{\"booking\": {\"parking_id\": " + parkingId + ", \"parking_type\": \"SecuredParking\", "
                + "\"start_time\": \"" + Instant.now().plusSeconds(from) + "\", \"end_time\": \"" + Instant.now().plusSeconds(to)
                + "\"}}").getAsJsonObject().getAsJsonObject("booking").get("id").getAsInt();
    }

    /** A page of the backend as the logged-in driver sees it. */
    static String page(String url) throws Exception {
        return call("GET", url, null);
    }

    private static String call(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        // Before any login there is no token, and the call goes out without an Authorization
        // header.
        if (NetworkData.getOAuthData() != null) {
            connection.setRequestProperty("Authorization", "Bearer " + NetworkData.getOAuthData().getToken());
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(UTF_8));
        }
        // getResponseCode() sends the request. Any code of 300 or more fails here, with the URL
        // and code, before getInputStream() would throw on an error answer.
        assertTrue(url + " answered " + connection.getResponseCode(), connection.getResponseCode() < 300);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** Picks an entry of the launcher's side menu and starts the activity it opens. */
    static <A extends Activity> A openFromSideMenu(int itemId, Class<A> type) {
        // The launcher's map needs the location permission before it is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(itemId, 0);
        // The menu entry only records the start; the activity is then built from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Once the list's first answer is in, a page with no rows shows its message. */
    static void assertEmptyMessage(View page, int message) throws Exception {
        Backend.settle();
        TextView empty = page.findViewById(R.id.empty_list);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(page.getContext().getString(message), empty.getText().toString());
        assertEquals(0, ((ListView) page.findViewById(R.id.listView)).getCount());
    }

    /** Scrolls a paged list to its last row, and waits for the next page to bring it to rows. */
    static void scrollToTheEnd(ListView list, int rows) throws Exception {
        // The last row must not be visible yet, or setting the selection would not ask for another
        // page.
        assertTrue(list.getLastVisiblePosition() < list.getCount() - 1);
        list.setSelection(list.getCount() - 1);
        Backend.await(() -> list.getCount() == rows);
        assertEquals(rows, list.getCount());
    }

    /**
     * The parent is either an Activity or a View; anything else fails the cast.
     */
    static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
