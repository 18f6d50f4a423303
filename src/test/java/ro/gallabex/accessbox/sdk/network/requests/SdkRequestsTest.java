/*
 * Runs the SDK's request classes against a local backend and checks that each reply parses into
 * its model. The test registers a friend and an owner, logs in as the owner, books a key for
 * parking 2 and only then builds the web request manager. The order matters because the owned
 * parkings, the invitation and the commands all depend on that key. Result both listens for each
 * request and waits for its answer, and tearDown clears the login state.
 */
package ro.gallabex.accessbox.sdk.network.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.activities.AccessBoxActivitiesTest;
import com.jalnero.gallabex.network.AccountRequestsTest;
import com.jalnero.gallabex.network.NetworkData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import ro.gallabex.accessbox.sdk.WebRequestManager;
import ro.gallabex.accessbox.sdk.models.AccessCommand;
import ro.gallabex.accessbox.sdk.models.BluetoothCommands;
import ro.gallabex.accessbox.sdk.models.BluetoothResponse;
import ro.gallabex.accessbox.sdk.models.ModuleInfo;
import ro.gallabex.accessbox.sdk.models.OwnedParkings;
import ro.gallabex.accessbox.sdk.models.SmartKey;
import ro.gallabex.accessbox.sdk.models.SmartKeyRoot;
import ro.gallabex.accessbox.sdk.utils.SharedGsonParser;

/**
 * The SDK's request classes that no screen calls, each against the stand-in backend, logged in as
 * a user holding a key for the gate parking (2).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRequestsTest {

    /** Collects what a request delivers. */
    static class Result<T> implements Response.Listener<T>, Response.ErrorListener {
        /**
         * Holds either the parsed response or the VolleyError and stays null until one arrives, so
         * a Result serves exactly one request.
         */
        Object value;

        @Override
        public void onResponse(T response) {
            value = response;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            value = error;
        }

        /**
         * Queues the request and waits until a listener has filled value; an error also ends the
         * wait.
         */
        @SuppressWarnings("unchecked")
        T send(Request<T> request) throws InterruptedException {
            SharedRequestQueue.getInstance().addToRequestQueue(request);
            Backend.await(() -> value != null);
            // The cast is unchecked, so a delivered VolleyError only fails as a ClassCastException
            // where the caller uses the result.
            return (T) value;
        }
    }

    @Test
    public void ownedParkingsInvitationsCommandsAndModuleInfoParseIntoTheirModels() throws Exception {
        Backend.start();
        // The friend is registered first because an invitation is accepted only for a registered
        // email; nanoTime keeps the addresses unique between runs.
        String friend = AccountRequestsTest.register("friend" + System.nanoTime() + "@mail.example");
        assertNotNull(AccountRequestsTest.login(AccountRequestsTest.register("owner" + System.nanoTime() + "@mail.example"), "secret12"));
        JsonObject key = AccessBoxActivitiesTest.bookGateKey();
        // Built only for what its constructor does; the instance is not kept.
        new WebRequestManager("https://api.portal.example/", NetworkData.getOAuthData().getToken());

        Result<OwnedParkings> owned = new Result<>();
        // The owner holds the gate key, so the gate parking is expected first among the owned
        // parkings.
        assertEquals("Iulius Park Gate", owned.send(new OwnedParkingsRequest(owned, owned)).getParkings().get(0).getParking().getName());

        SmartKey invitation = new SmartKey();
        invitation.setEmail(friend);
        invitation.setSecuredParkingId(2);
        invitation.setStartTime(new Date());
        // 3600000 ms is one hour, which gives an end after the start.
        invitation.setEndTime(new Date(System.currentTimeMillis() + 3600000));
        SmartKeyRoot root = new SmartKeyRoot();
        root.setSmartKey(invitation);
        Result<SmartKeyRoot> invited = new Result<>();
        SmartKey shared = invited.send(new AccessInvitationRequest(invited, SharedGsonParser.getInstance().toJson(root), invited)).getSmartKey();
        assertEquals(SmartKey.SHORT_ACCESS, shared.getType());
        // Compared in whole seconds because the milliseconds may not survive the round trip; 5123
        // ms and 5000 ms both become 5.
        assertEquals(invitation.getEndTime().getTime() / 1000, shared.getEndTime().getTime() / 1000);

        Result<AccessCommand> command = new Result<>();
        // The command fetched by key id must equal the one the booking already returned.
        assertEquals(key.get("access_command").getAsString(),
                command.send(new AccessCommandRequest(key.get("id").getAsInt(), command, command)).getAccessCommand());

        Result<BluetoothCommands> battery = new Result<>();
        assertNotNull(battery.send(new BatteryCommandRequest(2, battery, battery)).getBatteryCommand());
        Result<BluetoothResponse> level = new Result<>();
        // Byte 3 of the reply is the status and 00 means OK; byte 4, 0x55, is 85, which gives the
        // expected message.
        assertEquals("Battery at 85%", level.send(new BatteryResponseRequest(2, "0102030055", level, level)).getMessage());

        Result<BluetoothCommands> setTime = new Result<>();
        assertNotNull(setTime.send(new SetTimeCommandRequest(2, "2026-12-13T10:00:00", "Europe/Bucharest", setTime, setTime)).getSetTimeCommand());
        Result<BluetoothResponse> timeSet = new Result<>();
        // A four-byte reply whose status byte is 00 counts as success.
        SetTimeResponseRequest setTimeResponse = new SetTimeResponseRequest(2, "01020300", timeSet, timeSet);
        assertTrue(setTimeResponse.getUrl().contains("/set_time_response?"));
        assertTrue(timeSet.send(setTimeResponse).isSuccess());

        Result<BluetoothCommands> fKey = new Result<>();
        assertNotNull(fKey.send(new SetFKeyCommandRequest(2, fKey, fKey)).getSetFkeyCommand());

        Result<ModuleInfo> module = new Result<>();
        ModuleInfo gate = module.send(new GetModuleInfoRequest("C4:7C:8D:6A:02:01", module, module));
        assertEquals("Gate", gate.getModuleName());
        assertTrue(gate.getAllowIn());

        // a module info whose allowances were never set parcels them as not allowed
        Parcel parcel = Parcel.obtain();
        new ModuleInfo().writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the written data and not at its end.
        parcel.setDataPosition(0);
        assertFalse(ModuleInfo.CREATOR.createFromParcel(parcel).getAllowOut());
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, even a failing one, so no later test inherits requests
        // or a logged-in user.
        Backend.stopRequests();
        NetworkData.setCustomerOauth(null);
        NetworkData.setAccountModel(null);
    }
}
