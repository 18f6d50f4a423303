/*
 * Runs the scan screen and the send-data screen end to end against the backend, with a new account
 * logged in before each test and logged out after it. bookGateKey gives the user a smart key
 * through the call helper, which sends each request with the token that login left in NetworkData.
 * advertise queues scan results and serve hooks up the GATT service. The intent returned by
 * openFromScan is what SendDataActivity is built from. reply then pushes the box's answer onto the
 * newest connection and runs the main looper, so each assertion reads the updated screen.
 */
package com.jalnero.gallabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.adapters.BluetoothKeysAdapter;
import com.jalnero.gallabex.network.AccountRequestsTest;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ro.gallabex.accessbox.sdk.AccessBoxManager;
import ro.gallabex.accessbox.sdk.models.BoxLogsRoot;
import ro.gallabex.accessbox.sdk.models.SmartKey;
import ro.gallabex.accessbox.sdk.utils.HexStringUtils;

/**
 * The access-box jobs through ScanActivity and SendDataActivity, against the stand-in backend.
 * The box is played by the test through Robolectric's Bluetooth shadows: it advertises (scan
 * results), serves the serial GATT service, reads the command written to it and answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessBoxActivitiesTest {

    /** The box of seed parking 2 (Iulius Park Gate, free to book) and a box of parking 1. */
    private static final String GATE = "C4:7C:8D:6A:02:01";
    /**
     * No booking in these tests gives a key for this box, so in the scan list its row stays
     * unmatched and its name is null.
     */
    private static final String OTHER_BOX = "C4:7C:8D:6A:01:01";

    /**
     * Enabled in setUp and used by advertise and by the scan assertions through its LE scanner
     * shadow; one test turns it off to reach the enable request.
     */
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Application application = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so the scan and send screens find fine location
        // permission already held.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The nanoTime in the address gives every test its own account, so register never meets an
        // address an earlier test took on the same backend.
        String email = AccountRequestsTest.register("boxes" + System.nanoTime() + "@mail.example");
        // call() reads its bearer token from NetworkData.getOAuthData(), which this login is
        // expected to fill.
        assertNotNull(AccountRequestsTest.login(email, "secret12"));
    }

    /** Logs out: the login is kept in static fields that outlive the test. */
    @After
    public void tearDown() {
        Backend.stopRequests();
        // Both the oauth data and the account model are reset, so the next test's setUp starts
        // with no user.
        NetworkData.setCustomerOauth(null);
        NetworkData.setAccountModel(null);
    }

    @Test
    public void smartKeysInRangeListTheFoundBoxesMatchedToValidKeys() throws Exception {
        // The key is kept so the matched row's access command can be compared with the one the
        // backend issued.
        JsonObject key = bookGateKey();
        BluetoothDevice gate = advertise(GATE, "Gate box");
        BluetoothDevice other = advertise(OTHER_BOX, null);

        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        BluetoothKeysAdapter rows = rows(activity);
        // Key syncing runs in the background, so rows appear later; this waits until both scanned
        // boxes are listed.
        Backend.await(() -> rows.getCount() == 2);
        // The box matched to a key is expected first, carrying the parking's name from the key
        // rather than the device name, the scanned device and the key's access command.
        SmartKey matched = rows.data.get(0);
        assertEquals("Iulius Park Gate", matched.getName());
        assertEquals(gate, matched.getBluetoothDevice());
        assertEquals(key.get("access_command").getAsString(), matched.getAccessCommand());
        assertNull(rows.data.get(1).getName());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list).getVisibility());
        // Building row 0 fresh with null convertView and parent shows the Open button is visible
        // for a box that has a key.
        View row = rows.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.actionButton).getVisibility());

        // Both boxes advertising again stay one row each.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            // Each callback gets both boxes again in reverse order and with another signal
            // strength (-70 and -60), so the adapter must recognise them by device rather than by
            // result.
            callback.onScanResult(0, new ScanResult(other, null, -70, 0));
            callback.onScanResult(0, new ScanResult(gate, null, -60, 0));
        }
        // Runs what the callbacks posted to the main thread before the rows are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows.getCount());
    }

    @Test
    public void aSyncFailingAfterTheScreenClosedIsNotShown() throws Exception {
        // Expiring the token makes the key sync that ScanActivity starts fail.
        call("POST", "/test/tokens/expire", "{}");
        // The screen is stopped and destroyed without ever resuming, so the failure comes back
        // only after it is gone; settle lets that request finish before the toast is checked.
        Robolectric.buildActivity(ScanActivity.class).create().start().stop().destroy();
        Backend.settle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void offlineTheStoredKeysMatchAndBluetoothOffAsksToTurnItOn() throws Exception {
        bookGateKey();
        advertise(GATE, "Gate box");
        BluetoothKeysAdapter online = rows(Robolectric.buildActivity(ScanActivity.class).setup().get());
        // The online scan syncs the key and stores it on the device, which the offline screen
        // below depends on.
        Backend.await(() -> online.getCount() == 1);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ScanActivity offline = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Read at once, with no await: offline, the match has to come from the stored keys without
        // any request.
        assertEquals("Iulius Park Gate", rows(offline).data.get(0).getName());

        shadowOf(adapter).setEnabled(false);
        ScanActivity bluetoothOff = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // With Bluetooth off the screen asks the system to enable it and shows the empty-list text
        // instead of rows.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(bluetoothOff).getNextStartedActivity().getAction());
        TextView empty = bluetoothOff.findViewById(R.id.empty_list);
        assertEquals(bluetoothOff.getString(R.string.in_range_parkings_list_empty), empty.getText().toString());
    }

    @Test
    public void openingAGateSendsTheKeyCommandAndShowsTheBoxReply() throws Exception {
        JsonObject key = bookGateKey();
        BluetoothDevice gate = advertise(GATE, "Gate box");
        // Served before the screen connects, so the interceptor is in place for the first and
        // every later connection.
        BluetoothGattCharacteristic serial = serve(gate);
        Intent open = openFromScan();
        // The command passed on is the key's access command with "10" put in front.
        assertEquals("10" + key.get("access_command").getAsString(), open.getStringExtra("command_extra"));

        ActivityController<SendDataActivity> controller = Robolectric.buildActivity(SendDataActivity.class, open).setup();
        SendDataActivity activity = controller.get();
        TextView status = activity.findViewById(R.id.status_message);
        View reopen = activity.findViewById(R.id.reopen_button);
        assertEquals(activity.getString(R.string.smart_access_box_connect), status.getText().toString());
        // The bytes written to the box, read back as hex, are exactly the command extra.
        assertEquals(open.getStringExtra("command_extra"), HexStringUtils.bytesToHexString(shadowOf(lastGatt(gate)).getLatestWrittenBytes()));

        // The status text asserted after each reply is what the screen shows for that answer.
        reply(gate, serial, "01020300");
        assertEquals("The gate was opened", status.getText().toString());
        // coming back to the screen opens nothing again
        controller.pause().resume();
        assertEquals(1, shadowOf(gate).getBluetoothGatts().size());
        assertEquals("The gate was opened", status.getText().toString());
        assertEquals(1, SharedPreferencesHelper.getGson("deviceKeysForWidget", com.jalnero.gallabex.models.DeviceKeys.class)
                .getDeviceKeys().get(0).getOpenedCounter());

        // Each reopen makes a new GATT connection, which lastGatt and reply pick up.
        reopen.performClick();
        reply(gate, serial, "010203AB");
        assertEquals("IN CMD not allowed", status.getText().toString());

        reopen.performClick();
        // Dropping the connection before any reply arrives shows the connect failure text.
        shadowOf(lastGatt(gate)).notifyDisconnection(GATE);
        assertEquals("Couldn't connect. Please try again.", status.getText().toString());

        reopen.performClick();
        // Ten seconds of looper time with no answer end the attempt: the out-of-range notice
        // shows, reopen is offered again and the connection is closed.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.bluetooth_notice_out_of_range), status.getText().toString());
        assertEquals(View.VISIBLE, reopen.getVisibility());
        assertTrue(shadowOf(lastGatt(gate)).isClosed());
    }

    @Test
    public void aPauseWhileLookingForTheNamelessBoxScansAgainOnResume() throws Exception {
        bookGateKey();
        // A null name means the box can't be recognised by name, so SendDataActivity has to scan
        // for it.
        advertise(GATE, null);
        ActivityController<SendDataActivity> controller = Robolectric.buildActivity(SendDataActivity.class, openFromScan()).setup();
        controller.pause();
        ShadowLooper.idleMainLooper();
        // Pausing during that scan must not finish the screen.
        assertFalse(controller.get().isFinishing());
        controller.resume();
        // After resume exactly one scan callback is registered, so the scan was started again and
        // no earlier one is left behind.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void boxLogsArePostedAndKeptWhenPostingFails() throws Exception {
        bookGateKey();
        BluetoothDevice gate = advertise(GATE, "Gate box");
        BluetoothGattCharacteristic serial = serve(gate);
        // A last known location is set so the box log carries point attributes.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.77);
        here.setLongitude(23.62);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Intent open = openFromScan();
        // Read before the token expires, so the same user can log in again further down.
        String email = NetworkData.getCurrentUser().getEmail();

        // With the token expired, posting the first log fails and the log is kept on the device.
        call("POST", "/test/tokens/expire", "{}");
        Robolectric.buildActivity(SendDataActivity.class, open).setup();
        reply(gate, serial, "01020300");
        Backend.await(() -> SharedPreferencesHelper.getStringForKey("boxLogsArray") != null);
        BoxLogsRoot kept = SharedPreferencesHelper.getGson("boxLogsArray", BoxLogsRoot.class);
        // The kept log is marked offline and holds the reply's decrypted text and the location.
        assertTrue(kept.getBoxLogs().get(0).getBoxLog().isOffline());
        assertEquals("The gate was opened", kept.getBoxLogs().get(0).getBoxLog().getResponseDecrypted());
        assertNotNull(kept.getBoxLogs().get(0).getBoxLog().getPointAttributes());

        assertNotNull(AccountRequestsTest.login(email, "secret12"));
        // The open intent is reused; after the new login the second opening posts both logs, the
        // stored one and the new one.
        Robolectric.buildActivity(SendDataActivity.class, open).setup();
        reply(gate, serial, "010203AF");
        // The stored array is removed only once posting succeeds, and the backend then lists two
        // access logs.
        Backend.await(() -> SharedPreferencesHelper.getStringForKey("boxLogsArray") == null);
        assertEquals(2, call("GET", "/api/car_driver/access_logs", null).getAsJsonArray("access_logs").size());
    }

    /** Books the free gate parking from three minutes on and confirms it: the user gets its smart
     * key, valid now because keys open five minutes early. */
    public static JsonObject bookGateKey() throws Exception {
        Instant now = Instant.now();
        // Starts 180 seconds from now and ends 7200 seconds from now, two hours.
        JsonObject booking = call("POST", "/api/car_driver/bookings", "{\"booking\":{\"parking_id\":2,\"parking_type\":\"SecuredParking\","
                + "\"start_time\":\"" + now.plusSeconds(180) + "\",\"end_time\":\"" + now.plusSeconds(7200) + "\"}}");
        // Confirms by the id the create call returned; the booking only becomes a key after this.
        call("PUT", "/api/car_driver/bookings/" + booking.getAsJsonObject("booking").get("id").getAsInt() + "/confirm", "{}");
        // Each test's user is new, so this is its only key and index 0 picks it.
        return call("GET", "/api/car_driver/smart_keys", null).getAsJsonArray("smart_keys").get(0)
                .getAsJsonObject().getAsJsonObject("smart_key");
    }

    /** The test's own call to the backend, with the logged-in user's token. */
    public static JsonObject call(String method, String path, String body) throws Exception {
        // The path is appended to one fixed API base address.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.portal.example" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + NetworkData.getOAuthData().getToken());
        // A null body means no output stream is opened, so GET calls send nothing.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status of 300 or more fails the test here, before the body is read.
        assertTrue(connection.getResponseCode() < 300);
        try (InputStream in = connection.getInputStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // An empty body turns into an empty JsonObject, so calls such as confirm still return
            // an object; a body that isn't a JSON object makes getAsJsonObject throw.
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    /** A box in range: its advertisement is what the next scans report. */
    private BluetoothDevice advertise(String address, String name) {
        BluetoothDevice box = adapter.getRemoteDevice(address);
        shadowOf(box).setName(name);
        // Each call adds one more result, at -60, to what the scanner shadow reports on later
        // scans.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(box, null, -60, 0));
        return box;
    }

    /** The box's GATT side: the serial service, connecting whenever the app connects. */
    private static BluetoothGattCharacteristic serve(BluetoothDevice box) {
        // The UUIDs come from AccessBoxManager, so the app finds the service and characteristic it
        // looks for.
        BluetoothGattService service = new BluetoothGattService(AccessBoxManager.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(AccessBoxManager.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The client configuration descriptor gives the app something to write when it turns
        // notifications on.
        serial.addDescriptor(new BluetoothGattDescriptor(AccessBoxManager.CLIENT_CONFIGURATION_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(serial);
        // Runs on every connection the app makes, so each new GATT gets the service, allows
        // notifications on the characteristic and reports itself connected.
        shadowOf(box).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(serial);
            shadowOf(gatt).notifyConnection(box.getAddress());
        });
        return serial;
    }

    /** The box answers the command written to it with a notification. */
    private static void reply(BluetoothDevice box, BluetoothGattCharacteristic serial, String hex) {
        BluetoothGatt gatt = lastGatt(box);
        // The hex answer is set as the characteristic's value, then handed straight to the app's
        // own GATT callback.
        serial.setValue(HexStringUtils.hexStringToBytes(hex));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, serial);
        // Runs what the callback posted, so the status text is updated before it is asserted.
        ShadowLooper.idleMainLooper();
    }

    private static BluetoothGatt lastGatt(BluetoothDevice box) {
        List<BluetoothGatt> gatts = shadowOf(box).getBluetoothGatts();
        // The most recent connection is the last in the list; with no connection yet, get(-1)
        // throws.
        return gatts.get(gatts.size() - 1);
    }

    /** Scans with the synced keys, lets the scan run out and clicks Open on the gate's row. */
    private static Intent openFromScan() throws Exception {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        BluetoothKeysAdapter rows = rows(activity);
        // Waits for the synced key to match; the tests using this helper advertise only the gate,
        // so row 0 is the gate's row.
        Backend.await(() -> rows.getCount() > 0);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        rows.getView(0, null, null).findViewById(R.id.actionButton).performClick();
        // The intent ScanActivity started when Open was clicked, later passed to SendDataActivity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static BluetoothKeysAdapter rows(ScanActivity activity) {
        // The list's adapter is cast to BluetoothKeysAdapter so the tests can read its rows and
        // data.
        return (BluetoothKeysAdapter) ((ListView) activity.findViewById(R.id.listView)).getAdapter();
    }
}
