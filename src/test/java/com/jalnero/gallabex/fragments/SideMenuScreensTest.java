/*
 * Drives MainScreenActivity under Robolectric through its side-menu screens for cars, cards and
 * access logs, against a local backend that each test starts and signs a fresh user into. Server
 * state is seeded and checked through the test's own http() calls, which carry the same bearer
 * token the app uses. open() builds the activity on first use and picks a drawer entry by its
 * title. find, click, tap and swipe walk the live view tree and then pump the main looper. await
 * polls a condition while pumping the looper and sleeping, because list loads and server replies
 * only show up after that.
 */
package com.jalnero.gallabex.fragments;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.activities.MainScreenActivity;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.subclasses.SwipeableView;
import com.jalnero.gallabex.subclasses.TextInputLayoutKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static com.jalnero.gallabex.network.AccountRequestsTest.login;
import static com.jalnero.gallabex.network.AccountRequestsTest.register;

/** The side menu's screens, opened from MainScreenActivity's drawer, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuScreensTest {

    /**
     * Null until the first open() in a test; JUnit creates a new instance per test, so each test
     * builds its own activity.
     */
    private MainScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        // Must come before register and login, which go through the backend.
        Backend.start();
        // The nanoTime suffix gives every run a new address, so registration never collides and
        // each test starts with empty car and card lists; login answers null on failure, so setup
        // itself fails then.
        assertNotNull(login(register("side" + System.nanoTime() + "@mail.example"), "secret12"));
    }

    @After
    public void tearDown() {
        Backend.stopRequests();
    }

    @Test
    public void myCarsListsAddsAndShowsFieldErrors() throws Exception {
        open(R.string.drawer_my_cars);
        assertEquals("My cars", text(R.id.activity_title));
        // The list loads asynchronously, so the empty message is awaited rather than asserted at
        // once.
        await(() -> find("You have no cars yet. Add one with the + button.") != null);

        click("+ Add");
        TextInputLayoutKey input = activity.findViewById(R.id.new_item_text_input);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.getEditText().setText("b 123 xyz");
        // Submits the way the keyboard's Done key would, not through the button used later.
        input.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Typed in lower case, the plate is expected back upper-cased in the list, and the input
        // then hides.
        await(() -> find("B 123 XYZ") != null);
        assertEquals(View.GONE, input.getVisibility());

        click("+ Add");
        input.getEditText().setText("B 123 XYZ");
        click("Done");
        // The duplicate is refused by the server, so its field error reaches the input only after
        // a round trip.
        await(() -> input.getError() != null);
        assertEquals("has already been taken", input.getError().toString());
    }

    @Test
    public void myCarsTapSetsTheDefaultCar() throws Exception {
        // Seeded through the API before the screen opens, so the first load already lists both.
        addCar("AA 11 AAA");
        addCar("BB 22 BBB");
        open(R.string.drawer_my_cars);
        await(() -> find("BB 22 BBB") != null);
        // The first car added is shown selected, as the default, without any tap.
        assertTrue(find("AA 11 AAA").isSelected());

        // Real down and up events are sent here instead of performClick, so the row's own touch
        // handling runs.
        tap(find("BB 22 BBB"));
        await(() -> find("BB 22 BBB").isSelected());
        assertFalse(find("AA 11 AAA").isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.default_item_notification).getVisibility());
        assertEquals("Default car set", text(R.id.default_item_notification));

        // Tapping the car that is already default gives a toast at once, with no wait for a reply.
        tap(find("BB 22 BBB"));
        assertEquals("This car is already your default car", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCarsSwipedDeleteCanBeUndoneElseIsSentAfterTheDelay() throws Exception {
        addCar("CC 33 CCC");
        open(R.string.drawer_my_cars);
        await(() -> find("CC 33 CCC") != null);
        SwipeableView row = row("CC 33 CCC");

        // A swipe leaves the row partly open, showing its delete action.
        swipe(row);
        assertEquals(SwipeableView.STATE_OPEN_PARTIALLY, row.getCurrentState());
        row.findViewById(R.id.swipe_delete).performClick();
        idle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.swipe_undo).getVisibility());
        row.findViewById(R.id.swipe_undo).performClick();
        // Three seconds of looper time pass before the undo is judged, yet the car stays on the
        // server.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Backend.settle();
        assertEquals(SwipeableView.STATE_CLOSED, row.getCurrentState());
        assertTrue(cars().contains("CC 33 CCC"));

        swipe(row);
        row.findViewById(R.id.swipe_delete).performClick();
        // Right after the delete click nothing has been sent, since the delete is held back for a
        // delay.
        Backend.settle();
        assertTrue(cars().contains("CC 33 CCC"));
        // Two seconds of looper time are enough for the held-back delete to go out and the list to
        // empty.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        await(() -> find("You have no cars yet. Add one with the + button.") != null);
        assertEquals("[]", cars());
    }

    @Test
    public void myCardsAddOpensThePayPageAndReloadsTheListAfterSuccess() throws Exception {
        open(R.string.drawer_credit_card);
        assertEquals("My cards", text(R.id.activity_title));
        await(() -> find("You have no cards yet. Add one with the + button.") != null);

        click("+ Add");
        // The add button opens the payment dialog in a web view; it appears only after its flow is
        // fetched.
        await(() -> current() instanceof PaymentWebViewDialogFragmentV4);
        WebView web = activity.findViewById(R.id.web_wiew);
        String payUrl = shadowOf(web).getLastLoadedUrl();
        // The page load carries the logged-in user's bearer token as an Authorization header.
        assertEquals("Bearer " + NetworkData.getOAuthData().getToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        // The test fetches the pay page itself to confirm the card is still unpaid.
        assertTrue(http("GET", payUrl, null).contains("Status: unpaid"));

        // The test's own call completes the flow; the page would then send the browser to the return URL.
        paid(payUrl, "Work");
        // The client is called directly with the return URL; its success parameter, Card%20added,
        // is expected as the toast "Card added".
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.citylot.example/payment_response_messages?success=Card%20added");
        await(() -> find("Work") != null);
        assertTrue(current() instanceof MyCardsFragment);
        assertEquals("Card added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCardsRenameKeepsTheDefaultMarker() throws Exception {
        addCard("Home");
        addCard("Work");
        open(R.string.drawer_credit_card);
        await(() -> find("Work") != null);

        // The edit icon opens the input prefilled with the card's current description.
        row("Work").findViewById(R.id.edit_icon).performClick();
        idle();
        TextInputLayoutKey input = activity.findViewById(R.id.new_item_text_input);
        assertEquals("Work", input.getEditText().getText().toString());
        input.getEditText().setText("Office");
        click("Done");
        await(() -> find("Office") != null);
        // The first card added stays the default after the rename, and the renamed card stays
        // unselected.
        assertTrue(row("Home").isSelected());
        assertFalse(row("Office").isSelected());
        assertEquals(View.GONE, input.getVisibility());
    }

    @Test
    public void myCardsTapSetsTheDefaultCard() throws Exception {
        addCard("Home");
        addCard("Work");
        open(R.string.drawer_credit_card);
        await(() -> find("Work") != null);

        // The tap goes to the row's base view, the part that slides when swiped.
        tap(row("Work").findViewById(R.id.base_view));
        await(() -> row("Work").isSelected());
        assertFalse(row("Home").isSelected());
        assertEquals("Default card set", text(R.id.default_item_notification));

        tap(row("Work").findViewById(R.id.base_view));
        assertEquals("This card is already your default card", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCardsSwipedDeleteIsSentAfterTheDelay() throws Exception {
        addCard("Old");
        open(R.string.drawer_credit_card);
        await(() -> find("Old") != null);

        swipe(row("Old"));
        row("Old").findViewById(R.id.swipe_delete).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        await(() -> find("You have no cards yet. Add one with the + button.") != null);
        // The cards API answering an empty JSON array confirms the delete reached the server.
        assertEquals("[]", http("GET", "https://www.carpark-service.example/api/car_driver/cards", null));
    }

    @Test
    public void myAccessLogsShowTheEmptyMessageThenPageAsTheListScrolls() throws Exception {
        open(R.string.drawer_my_access_logs);
        assertEquals("My access logs", text(R.id.activity_title));
        Backend.settle();
        // A brand-new user has no logs, so the empty message shows after the first load settles.
        assertNotNull(find("You have no access logs yet"));

        StringBuilder logs = new StringBuilder();
        // Builds 12 entries whose seconds run from 10 to 21; a comma goes before every entry but
        // the one at i = 10.
        for (int i = 10; i < 22; i++) {
            logs.append(i > 10 ? "," : "").append("{\"box_log\":{\"secured_parking_id\":1,\"equipment_id\":1101,\"response\":\"00000000\",")
                    .append("\"created_at\":\"2026-01-15T10:20:").append(i).append("\"}}");
        }
        http("POST", "https://www.citylot.example/api/box_logs", "{\"box_logs\":[" + logs + "]}");
        // Leaving and reopening the screen makes it load again with the posted logs.
        activity.onBackPressed();
        open(R.string.drawer_my_access_logs);
        ListView list = activity.findViewById(R.id.listView);
        // The first page holds 10 of the 12 entries.
        await(() -> list.getCount() == 10);
        assertNull(find("You have no access logs yet"));
        View first = list.getChildAt(0);
        // The first row holds the entry with seconds 21, so the list runs newest first; each
        // expected text must be visible inside that row.
        for (String shown : new String[] {"Central Garage", "Entry barrier", "in", "2026-01-15 10:20:21", "Opened"}) {
            assertNotNull(shown, find(first, shown));
        }

        // Selecting the last loaded row makes the list fetch the next page, bringing the count to
        // 12.
        list.setSelection(9);
        await(() -> list.getCount() == 12);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list).getVisibility());

        // Rapid page requests: each cancels the one still pending, so a page is listed once.
        MyAccessLogsFragment fragment = (MyAccessLogsFragment) current();
        fragment.fetchMyAccessLogs(2);
        fragment.fetchMyAccessLogs(2);
        Backend.settle();
        // Page 2 holds 2 entries, so being listed once more gives 12 + 2 = 14, where listing it
        // twice would give 16.
        assertEquals(14, list.getCount());
    }

    private static void addCar(String plate) throws Exception {
        // Adds the car straight through the API, skipping the screen.
        http("POST", "https://www.citylot.example/api/cars", "{\"plate_number\":\"" + plate + "\"}");
    }

    private static String cars() throws Exception {
        // Answers the raw JSON body; tests compare it whole or search it for a plate.
        return http("GET", "https://www.citylot.example/api/cars", null);
    }

    /** Adds a card as the add-card flow does, completed by the test's own call. */
    private static void addCard(String description) throws Exception {
        String flow = http("GET", "https://www.carpark-service.example/api/car_driver/cards/new", null);
        // The regex keeps only the pay_url value from the JSON reply, and paid() then completes
        // that flow.
        paid(flow.replaceAll(".*\"pay_url\":\"([^\"]+)\".*", "$1"), description);
    }

    private static void paid(String payUrl, String description) throws Exception {
        // The flow id is the pay URL's last path segment, so a URL ending in /abc posts to the
        // test endpoint for abc.
        http("POST", "https://www.citylot.example/test/cards/" + payUrl.substring(payUrl.lastIndexOf('/') + 1) + "/paid",
                "{\"description\":\"" + description + "\"}");
    }

    /** A call of the test's own to the stand-in backend, as the logged-in user; answers the body. */
    private static String http(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // The token comes from the login done in setUp, so this needs a signed-in user.
        connection.setRequestProperty("Authorization", "Bearer " + NetworkData.getOAuthData().getToken());
        if (body != null) {
            // Output must be enabled before the body stream can be written, and only when there is
            // a body.
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status of 300 or more fails the test before the body is read.
        assertTrue(connection.getResponseCode() < 300);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private Fragment current() {
        // The fragment now in the activity's content container, which is how screen changes are
        // seen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private SwipeableView row(String text) {
        // Only rows currently laid out as children are searched, so a row scrolled off screen is
        // not found.
        ViewGroup list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return (SwipeableView) list.getChildAt(i);
            }
        }
        // Failing here names the missing text instead of leaving a null for the caller.
        throw new AssertionError("no row " + text);
    }

    private static void tap(View base) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // Down and up land on the same point, 10,10 in the view's own coordinates, 50 ms apart, so
        // it counts as a tap and not a drag.
        base.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        base.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Lets the handlers the tap posted run before the caller checks the result.
        idle();
    }

    /** Drags the row's base view to the left, past the action view's width. */
    private static void swipe(SwipeableView row) throws InterruptedException {
        View base = row.findViewById(R.id.base_view);
        long t = SystemClock.uptimeMillis();
        // Down at x 300, move to x 50 and up there: a 250-pixel drag to the left.
        base.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        base.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 10, 0));
        base.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 10, 0));
        idle();
    }

    private void open(int title) throws InterruptedException {
        // The activity is built once per test; later calls reuse it and only reopen the drawer.
        if (activity == null) {
            // the map on the launcher needs the location permission, which the host grants
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        }
        // Opened without the slide, which needs frames drawn.
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Searching only inside the side menu keeps the match from landing on the same words
        // elsewhere, such as the screen title.
        click(activity.findViewById(R.id.side_menu), activity.getString(title));
    }

    private static void idle() throws InterruptedException {
        // Twenty steps of 10 ms give 200 ms of looper time, advanced in small steps so delayed
        // tasks run in order.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms looper time plus a 10 ms real sleep, about 5 seconds of real
        // time at most.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Checked once more, so a condition still false after the last round fails the test.
        assertTrue(condition.getAsBoolean());
    }

    private String text(int id) {
        // The id must name a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View find(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // Hidden views and all their children are skipped, so only what the user could see is
        // matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly; a partial match does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Searches depth-first and answers the first match in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the shown text's first clickable view, itself or a parent. */
    private void click(String text) throws InterruptedException {
        click(activity.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) throws InterruptedException {
        View view = find(root, text);
        assertNotNull(text, view);
        // Climbs to the nearest clickable view, since the matched text is often a label inside a
        // clickable row or button.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }
}
