/*
 * Drives PaymentActivity: choosing the zone and car, turning the price wheel with synthetic touch
 * events to set duration and cost, paying through the payment dialog and the web pay page, and the
 * session that follows with its reminder alarm, notification, extension, stop and its return after
 * a new login. Each test registers a new driver with logIn, opens the activity with an intent as
 * the map or side menu would send it, and open waits until the zone list has been filled. A
 * payment passes the pay page by marking the order paid through a test endpoint and then handing
 * the page's return URL to its WebViewClient. The session end is read from the scheduled reminder
 * alarm, which is set the notification minutes from AppSettings before the end.
 */
package com.jalnero.gallabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.fragments.PaymentFragment;
import com.jalnero.gallabex.fragments.PaymentWebViewDialogFragment;
import com.jalnero.gallabex.network.AccountRequestsTest;
import com.jalnero.gallabex.network.models.AppSettings;
import com.jalnero.gallabex.network.models.CarPlate;
import com.jalnero.gallabex.network.models.payment.CarEnclosure;
import com.jalnero.gallabex.network.models.payment.ZoneEnclosure;
import com.jalnero.gallabex.network.requests.NewCarRequest;
import com.jalnero.gallabex.utils.SharedPreferencesHelper;
import com.jalnero.gallabex.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    /**
     * Kept so a test can log the same driver in again.
     */
    private String mEmail;
    /**
     * Set on every logIn, with or without a car; the plate is compared with the dialog's car and
     * the selected car.
     */
    private String mPlate;
    /**
     * The expected session end, set by startSession through endTime.
     */
    private Calendar mEnd;
    /**
     * Kept so tests can pause, stop or destroy the activity after opening it.
     */
    private ActivityController<PaymentActivity> mController;

    @Before
    public void setUp() throws Exception {
        // A spinner reports its selection on layout, as on a device: none while its list is empty.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Backend.start();
    }

    @After
    public void tearDown() {
        // Cleared so the real spinner selection does not carry over to other test classes run in
        // the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        Backend.stopRequests();
    }

    /** Registers and logs in a new driver, with one car when withCar is set. */
    private void logIn(boolean withCar) throws Exception {
        mEmail = AccountRequestsTest.register("payer" + System.nanoTime() + "@mail.example");
        assertNotNull(AccountRequestsTest.login(mEmail, "secret12"));
        // nanoTime modulo 100000 gives up to five digits, so a value ending in 12345 gives the
        // plate CJ12345.
        mPlate = "CJ" + System.nanoTime() % 100000;
        if (withCar) {
            CarPlate car = new CarPlate();
            car.setPlateNumber(mPlate);
            AccountRequestsTest.Result<CarPlate> added = new AccountRequestsTest.Result<>();
            new NewCarRequest(car, added, null).start();
            // await returns the car on success; a ServerError or other answer fails the check.
            assertTrue(added.await() instanceof CarPlate);
        }
    }

    /** The map's card and search payment buttons: PaymentFragment.getParams(-1, zoneId). */
    private static Intent fromTheMap(int zoneId) {
        return new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtras(PaymentFragment.getParams(-1, zoneId));
    }

    private PaymentActivity open(Intent intent) throws Exception {
        mController = Robolectric.buildActivity(PaymentActivity.class, intent).setup();
        PaymentActivity activity = mController.get();
        Spinner zones = activity.findViewById(R.id.parking_zone_spinner);
        // The zone spinner holds more than one entry once zones have arrived; settle then lets the
        // remaining requests, such as the cars, finish.
        Backend.await(() -> zones.getCount() > 1);
        Backend.settle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(PaymentActivity activity, int id) {
        // The decor view covers every view in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String middle(PaymentActivity activity) {
        // The first child of inner_view is the wheel's middle label, whose text the tests use to
        // tell the state: pay, stop, add more time or spin to set.
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.inner_view)).getChildAt(0)).getText().toString();
    }

    private static Fragment content(PaymentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static void touch(View view, int action, double angle, float radius) {
        long now = SystemClock.uptimeMillis();
        // A point at the given angle and distance from the view's centre; angle 0 lies to the
        // right, and as y grows downward, larger angles move clockwise on screen.
        float x = (float) (view.getWidth() / 2f + radius * Math.cos(angle));
        float y = (float) (view.getHeight() / 2f + radius * Math.sin(angle));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Turns the wheel by steps of 25 degrees (one tick each), clockwise when positive. */
    private static void spin(PaymentActivity activity, int steps) {
        View wheel = activity.findViewById(R.id.price_wheel_view);
        // Touches stay at 0.4 of the width from the centre, on the ring rather than the middle.
        float radius = wheel.getWidth() * 0.4f;
        double angle = 0;
        touch(wheel, MotionEvent.ACTION_DOWN, angle, radius);
        for (int i = 0; i < Math.abs(steps); i++) {
            // Each step adds 25 degrees; three steps set 15 minutes in the wheel test, while
            // further round the steps are longer, 25 adding 210 minutes to a session and 30
            // setting 360.
            angle += Math.signum(steps) * Math.toRadians(25);
            touch(wheel, MotionEvent.ACTION_MOVE, angle, radius);
        }
        touch(wheel, MotionEvent.ACTION_UP, angle, radius);
        // Runs the UI updates the touches posted.
        ShadowLooper.idleMainLooper();
    }

    private static void pressMiddle(PaymentActivity activity) throws Exception {
        View wheel = activity.findViewById(R.id.price_wheel_view);
        // A touch at radius 0 lands on the centre and counts as a press of the middle.
        touch(wheel, MotionEvent.ACTION_DOWN, 0, 0);
        touch(wheel, MotionEvent.ACTION_UP, 0, 0);
        Backend.settle();
    }

    /** Spins, presses the middle, checks the payment dialog and presses its pay button; returns the pay page. */
    private WebView openPayPage(PaymentActivity activity, int steps, String zoneName) throws Exception {
        spin(activity, steps);
        pressMiddle(activity);
        Fragment payment = content(activity);
        // The payment dialog is added under PaymentFragment's child fragment manager only once the
        // server has answered.
        Backend.await(() -> payment.getChildFragmentManager().findFragmentByTag("paymentDialog") != null);
        DialogFragment dialog = (DialogFragment) payment.getChildFragmentManager().findFragmentByTag("paymentDialog");
        // The root view gives access to all the dialog's views through the pay button's window.
        View view = dialog.getDialog().findViewById(R.id.pay_button).getRootView();
        assertEquals(zoneName, text(view, R.id.parking_name));
        assertEquals(mPlate, text(view, R.id.car_number));
        assertTrue(text(view, R.id.parking_date).length() > 0);
        assertTrue(text(view, R.id.parking_hours).length() > 0);
        assertTrue(text(view, R.id.payment_cost).contains("RON"));
        view.findViewById(R.id.pay_button).performClick();
        Backend.await(() -> content(activity) instanceof PaymentWebViewDialogFragment);
        WebView web = activity.findViewById(R.id.web_wiew);
        // The pay page is loaded as data with a base URL and first shows the order as unpaid;
        // mixed content must be refused.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Status: unpaid"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        return web;
    }

    /** The test's own call marks the order paid (when paid is set); then the page reaches the return URL. */
    private static void returnFromPayPage(WebView web, boolean paid, String result) throws Exception {
        if (paid) {
            String payUrl = shadowOf(web).getLastLoadDataWithBaseURL().baseUrl;
            // The base URL is the order's billing address; the same path under test plus paid
            // marks the order paid, and the endpoint must answer 200.
            HttpURLConnection connection = (HttpURLConnection) new URL(payUrl.replace("/billing/orders/", "/test/orders/") + "/paid").openConnection();
            connection.setRequestMethod("POST");
            assertEquals(200, connection.getResponseCode());
        }
        // Passing the return URL to shouldOverrideUrlLoading stands for the page's redirect; its
        // query reports success or an error, and settle waits for what the app does next.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.citylot.example/payment_response_messages?" + result);
        Backend.settle();
    }

    /** The end of a session that starts now (to the minute) and lasts the given minutes. The app
     * takes the minute of its clock corrected by the server's (to the second): no minute starts meanwhile. */
    private static String endTime(Calendar end, int minutes) throws InterruptedException {
        // Waits, in 200 ms sleeps, while the second is below 2 or above 50, so the minute cannot
        // change before the app computes its own end.
        while (Calendar.getInstance().get(Calendar.SECOND) < 2 || Calendar.getInstance().get(Calendar.SECOND) > 50) {
            Thread.sleep(200);
        }
        end.setTimeInMillis(System.currentTimeMillis());
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        // Seconds and milliseconds are cut before adding; at 10:17:34 with 15 minutes the end is
        // 10:32:00.
        end.add(Calendar.MINUTE, minutes);
        return Utils.getTimeFormattedShort(end.getTime());
    }

    /** From the map with zone 1: pays 6 hours (some of them are never free) and starts the session. */
    private PaymentActivity startSession() throws Exception {
        logIn(true);
        PaymentActivity activity = open(fromTheMap(1));
        mEnd = Calendar.getInstance();
        // 360 minutes, the six hours that 30 wheel ticks set.
        endTime(mEnd, 360);
        returnFromPayPage(openPayPage(activity, 30, "Zone 1 - Centre"), true, "success=Paid");
        return activity;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The end of the session the reminder is set for. */
    private static long sessionEnd() {
        // The alarm fires the notification minutes before the end, so they are added back: an
        // alarm at 15:50 with 10 minutes gives 16:00.
        return alarms().getNextScheduledAlarm().triggerAtTime + AppSettings.getInstance().getParkingNotificationTime() * 60000L;
    }

    @Test
    public void fromTheMapTheParkingsZoneIsSelectedAndAnotherZoneFetchesItsHours() throws Exception {
        logIn(true);
        PaymentActivity activity = open(fromTheMap(1));
        Spinner zones = activity.findViewById(R.id.parking_zone_spinner);
        Spinner cars = activity.findViewById(R.id.car_spinner);
        // The zone passed by the map is selected and the driver's only car is chosen; with a car,
        // the black overlay is hidden.
        assertEquals(1, ((ZoneEnclosure) zones.getSelectedItem()).getZone().getId());
        assertEquals(mPlate, ((CarEnclosure) cars.getSelectedItem()).getCar().getPlateNumber());
        assertEquals(View.GONE, activity.findViewById(R.id.black_overlay).getVisibility());

        // Another zone's hours are not loaded until it is selected; selecting it fetches six
        // entries.
        ZoneEnclosure other = (ZoneEnclosure) zones.getItemAtPosition(2);
        assertNull(other.getZone().getSchedulerHours());
        zones.setSelection(2);
        Backend.await(() -> other.getZone().getSchedulerHours() != null);
        assertEquals(6, other.getZone().getSchedulerHours().size());
    }

    @Test
    public void fromTheDrawerNoZoneIsSelectedAndWithoutACarTheUserIsToldToAddOne() throws Exception {
        logIn(false);
        // the map on the launcher needs the location permission, which the host grants
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(R.id.menu_payment, 0);
        // The side menu's payment entry must start PaymentActivity, whose intent is then used to
        // open it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());

        PaymentActivity activity = open(started);
        // With no car the user is told to add one, no zone is preselected and the overlay covers
        // the form.
        assertEquals(activity.getString(R.string.add_car_first), ShadowToast.getTextOfLatestToast());
        Spinner zones = activity.findViewById(R.id.parking_zone_spinner);
        assertEquals(activity.getString(R.string.select_parking_zone), zones.getSelectedItem().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.black_overlay).getVisibility());
    }

    /** Zone 1's price for each hour of the week (Monday 0:00 is hour 0), as the stand-in's seed gives it. */
    private static double zoneOnePrice(Calendar time) {
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so adding 5 modulo 7 gives Monday 0 and
        // Sunday 6; Tuesday 14:00 becomes 1 × 24 + 14 = 38.
        int hour = (time.get(Calendar.DAY_OF_WEEK) + 5) % 7 * 24 + time.get(Calendar.HOUR_OF_DAY);
        // Hour 8 of Monday to Friday (hours below 120) costs 6, Sunday 0:00 to 2:59 (hours 144 to
        // 146) is free, and all other hours cost 4; Tuesday 8:00, hour 32, costs 6.
        return hour % 24 == 8 && hour < 120 ? 6 : hour >= 144 && hour <= 146 ? 0 : 4;
    }

    @Test
    public void theWheelSetsDurationEndTimeAndCostAndRefusesMoreThanTheMaximumPrice() throws Exception {
        logIn(true);
        // Settings are refreshed so getMaxPrice below reads the served value.
        AppSettings.refresh(null);
        PaymentActivity activity = open(fromTheMap(1));
        Calendar end = Calendar.getInstance();
        String endTime = endTime(end, 15);
        spin(activity, 3);
        assertEquals("0 h", text(activity, R.id.duration_hours));
        assertEquals("15 min", text(activity, R.id.duration_minutes));
        assertEquals(endTime, text(activity, R.id.end_time));
        // each of the 15 minutes before the end, at the zone's price for that minute
        double cost = 0;
        // Walks back one minute at a time from the end until reaching now, adding a sixtieth of
        // that minute's hourly price; fifteen minutes at 4 each give 1.00.
        for (Calendar minute = (Calendar) end.clone(); minute.after(Calendar.getInstance()); ) {
            minute.add(Calendar.MINUTE, -1);
            cost += zoneOnePrice(minute) / 60;
        }
        // The expected cost is formatted with Locale.US and two decimals before comparing.
        assertEquals(String.format(Locale.US, "%.2f", cost), text(activity, R.id.price_text_view));
        assertEquals(activity.getString(R.string.wheel_pay), middle(activity));

        // Sixty more ticks push past the maximum price: a toast refuses it, and the shown price
        // stays at or below the maximum and within 7 of it.
        spin(activity, 60);
        assertEquals(activity.getString(R.string.maximum_cost_param), ShadowToast.getTextOfLatestToast());
        double maximum = AppSettings.getInstance().getMaxPrice();
        double refused = Double.parseDouble(text(activity, R.id.price_text_view));
        assertTrue(refused <= maximum && refused > maximum - 7);
    }

    @Test
    public void payingOpensThePayPageAndOnlyAPaidOrderStartsTheSession() throws Exception {
        PaymentActivity activity = startSession();
        // After the paid order the wheel is back, it offers to stop the session, the car can no
        // longer be changed, and the alarm's end and the shown end match the expected end.
        assertTrue(content(activity) instanceof PaymentFragment);
        assertEquals(activity.getString(R.string.session_started), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.wheel_stop), middle(activity));
        assertFalse(activity.findViewById(R.id.car_spinner).isEnabled());
        assertEquals(mEnd.getTimeInMillis(), sessionEnd());
        assertEquals(Utils.getTimeFormattedShort(mEnd.getTime()), text(activity, R.id.end_time));
    }

    @Test
    public void inALanguageWithItsOwnDigitsTheOrderStillReachesThePayPage() throws Exception {
        logIn(true);
        Locale locale = Locale.getDefault();
        // Arabic formats numbers with its own digits; the default locale is restored in finally so
        // later tests are not affected.
        Locale.setDefault(new Locale("ar"));
        try {
            openPayPage(open(fromTheMap(1)), 4, "Zone 1 - Centre");
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void leavingBeforeThePayPageArrivesOpensNothing() throws Exception {
        logIn(true);
        PaymentActivity activity = open(fromTheMap(1));
        spin(activity, 4);
        pressMiddle(activity);
        Fragment payment = content(activity);
        Backend.await(() -> payment.getChildFragmentManager().findFragmentByTag("paymentDialog") != null);
        ((DialogFragment) payment.getChildFragmentManager().findFragmentByTag("paymentDialog")).getDialog()
                .findViewById(R.id.pay_button).performClick();
        // The activity is destroyed after pay is pressed but before the pay page arrives; once
        // settled, no web view must have been added.
        mController.pause().stop().destroy();
        Backend.settle();
        assertNull(activity.findViewById(R.id.web_wiew));
    }

    @Test
    public void extendingAfterAFailedPageAndStoppingTheSession() throws Exception {
        PaymentActivity activity = startSession();
        // The 25 ticks paid below add 210 minutes to the current end.
        long end = sessionEnd() + 210 * 60000;

        // 25 ticks: three and a half hours, longer than any free time of the zone
        returnFromPayPage(openPayPage(activity, 25, "Zone 1 - Centre"), false, "error=Declined");
        // The error text from the return URL is shown as a toast, and the wheel then offers to add
        // more time.
        assertEquals("Declined", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.wheel_add_more_time), middle(activity));

        // the 25 ticks are still set
        returnFromPayPage(openPayPage(activity, 0, "Zone 1 - Centre"), true, "success=Paid");
        // A paid extension moves both the alarm's end and the shown end by the 210 minutes.
        assertEquals(activity.getString(R.string.session_time_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(end, sessionEnd());
        assertEquals(Utils.getTimeFormattedShort(new Date(end)), text(activity, R.id.end_time));

        pressMiddle(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.are_you_sure), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Confirming the stop resets the wheel, enables the car spinner again, cancels the alarm
        // and clears the stored payment.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.wheel_spin_to_set), middle(activity));
        assertTrue(activity.findViewById(R.id.car_spinner).isEnabled());
        assertNull(alarms().getNextScheduledAlarm());
        assertNull(SharedPreferencesHelper.getPaymentModel());
    }

    @Test
    public void theReminderShowsANotificationThatOpensThePayment() throws Exception {
        startSession();
        // The activity is moved to the background before the reminder fires.
        mController.pause().stop();
        // Sending the alarm's PendingIntent stands for the alarm going off.
        alarms().getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.parking_session_will_expire),
                notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's intents form a stack that begins at the launcher and ends at
        // PaymentActivity.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainScreenActivity.class.getName(), intents[0].getComponent().getClassName());
        assertEquals(PaymentActivity.class.getName(), intents[intents.length - 1].getComponent().getClassName());

        PaymentActivity reopened = open(intents[intents.length - 1]);
        // Opened from the notification, the screen shows the running session with its stop label.
        assertEquals(reopened.getString(R.string.wheel_stop), middle(reopened));
    }

    @Test
    public void aRunningSessionComesBackAfterANewLogin() throws Exception {
        PaymentActivity activity = startSession();
        String end = text(activity, R.id.end_time);
        // Local preferences are wiped, so the session shown after the new login must come from the
        // server.
        SharedPreferencesHelper.clear();

        assertNotNull(AccountRequestsTest.login(mEmail, "secret12"));
        PaymentActivity again = open(new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class));
        assertEquals(again.getString(R.string.wheel_stop), middle(again));
        assertEquals(end, text(again, R.id.end_time));
        assertEquals(mPlate, ((CarEnclosure) ((Spinner) again.findViewById(R.id.car_spinner)).getSelectedItem()).getCar().getPlateNumber());
    }
}
