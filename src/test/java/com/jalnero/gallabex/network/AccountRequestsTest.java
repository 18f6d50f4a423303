/*
 * Tests the account requests (register, login, profile fetch and update) against a backend started
 * before each test. Each request reports to a Result, which records the callback's outcome and
 * lets the test wait for it. register and login are public static helpers that other tests reuse
 * to set up a signed-in user; a successful login leaves the token and the current user in
 * NetworkData, which later requests read. expireTokens calls a test endpoint that makes the server
 * reject the current token, so the refresh path can be checked.
 */
package com.jalnero.gallabex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.models.AccountModel;
import com.jalnero.gallabex.network.models.LoginResponse;
import com.jalnero.gallabex.network.models.RegisterUser;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.models.ServerErrorResponse;
import com.jalnero.gallabex.network.models.UpdateAccountResponse;
import com.jalnero.gallabex.network.requests.GetUserDataRequest;
import com.jalnero.gallabex.network.requests.LoginRequest;
import com.jalnero.gallabex.network.requests.RegisterRequest;
import com.jalnero.gallabex.network.requests.UpdateUserDataRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    /** Collects what a request delivers. */
    public static class Result<T> implements VolleyListener<T> {
        /**
         * Null means nothing has been delivered yet; the atomic reference lets await read a value
         * set by a callback on another thread, and it holds Object so both responses and errors
         * fit.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onResponse(T response) {
            // A null response is stored as the marker "empty", since null would look like no reply
            // yet and await would never stop.
            value.set(response == null ? "empty" : response);
        }

        @Override
        public void onErrorResponse(ServerError error) {
            // A null error is stored as "error" for the same reason.
            value.set(error == null ? "error" : error);
        }

        public Object await() throws InterruptedException {
            // Polls until either callback has stored something.
            Backend.await(() -> value.get() != null);
            return value.get();
        }
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stopRequests();
    }

    public static String register(String email) throws InterruptedException {
        Result<Void> registered = new Result<>();
        // Password and confirmation match here, so the server accepts it.
        new RegisterRequest(new RegisterUser("Ana", "Pop", email, "secret12", "secret12", "0712345678"), registered, null).start();
        // A successful registration delivers a null Void response, recorded as "empty".
        assertEquals("empty", registered.await());
        return email;
    }

    public static LoginResponse login(String email, String password) throws InterruptedException {
        Result<LoginResponse> login = new Result<>();
        new LoginRequest(email, password, login, null).start();
        Object result = login.await();
        // An error reply comes back as null, so callers can assert a failed login with assertNull.
        return result instanceof LoginResponse ? (LoginResponse) result : null;
    }

    @Test
    public void registerLogInAndRefreshTheTokenOn401() throws Exception {
        String email = register("driver" + System.nanoTime() + "@mail.example");

        assertNull(login(email, "wrong-password"));
        // A failed login leaves no token stored.
        assertNull(NetworkData.getOAuthData());

        LoginResponse response = login(email, "secret12");
        assertNotNull(response);
        assertEquals(email, NetworkData.getCurrentUser().getEmail());
        String firstToken = NetworkData.getOAuthData().getToken();

        // With the token expired, the profile request first gets a 401; it still succeeds and the
        // stored token changes, which shows it was refreshed and the request retried.
        expireTokens();
        Result<AccountModel> profile = new Result<>();
        new GetUserDataRequest(profile, null).start();
        assertTrue(profile.await() instanceof AccountModel);
        assertNotEquals(firstToken, NetworkData.getOAuthData().getToken());
    }

    @Test
    public void registerShowsTheServerFieldErrors() throws Exception {
        String email = register("taken" + System.nanoTime() + "@mail.example");
        Result<Void> again = new Result<>();
        // The reused address and the mismatched confirmation make the server reject two fields at
        // once.
        new RegisterRequest(new RegisterUser("Ana", "Pop", email, "secret12", "other", "0712345678"), again, null).start();
        ServerError error = (ServerError) again.await();
        assertTrue(error.getServerErrorResponse().getErrorsAsMap().containsKey("email"));
        assertTrue(error.getServerErrorResponse().getErrorsAsMap().containsKey("password_confirmation"));

        // a field whose messages hold a nested item is left out, the others are kept
        ServerErrorResponse nested = new GsonBuilder().registerTypeAdapter(ServerErrorResponse.class, ServerErrorResponse.ERROR_DESERIALIZER)
                .create().fromJson("{\"email\": [{\"code\": 1}], \"phone\": [\"is invalid\"]}", ServerErrorResponse.class);
        assertFalse(nested.getErrorsAsMap().containsKey("email"));
        assertTrue(nested.getErrorsAsMap().containsKey("phone"));
    }

    @Test
    public void profileUpdatesAndReloadsTheStoredAccount() throws Exception {
        String email = register("profile" + System.nanoTime() + "@mail.example");
        assertNotNull(login(email, "secret12"));
        Result<UpdateAccountResponse> refused = new Result<>();
        // An address without the at sign is refused, and the stored phone stays as it was.
        new UpdateUserDataRequest(account(email.replace("@", "")), refused, null).start();
        assertTrue(((ServerError) refused.await()).getServerErrorResponse().getErrorsAsMap().containsKey("email"));
        assertEquals("0712345678", NetworkData.getCurrentUser().getPhone());

        Result<UpdateAccountResponse> updated = new Result<>();
        new UpdateUserDataRequest(account(email), updated, null).start();
        assertTrue(updated.await() instanceof UpdateAccountResponse);
        // A successful update replaces the stored account's phone.
        assertEquals("0799999999", NetworkData.getCurrentUser().getPhone());

        // Clearing the stored account shows the next fetch reloads it from the server with the
        // updated phone.
        NetworkData.setAccountModel(null);
        Result<AccountModel> profile = new Result<>();
        new GetUserDataRequest(profile, null).start();
        assertTrue(profile.await() instanceof AccountModel);
        assertEquals("0799999999", NetworkData.getCurrentUser().getPhone());
        assertEquals(email, NetworkData.getCurrentUser().getEmail());
    }

    private static AccountModel account(String email) {
        // Builds the account from JSON with Gson, always with the phone 0799999999.
        return new Gson().fromJson("{\"first_name\":\"Ana\",\"last_name\":\"Pop\",\"email\":\"" + email + "\",\"phone\":\"0799999999\"}", AccountModel.class);
    }

    /** The test's own call: makes every access token expire on the server. */
    static void expireTokens() throws Exception {
        // Sent without an Authorization header; only a status of exactly 200 counts as success.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.citylot.example/test/tokens/expire").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write("{}".getBytes());
        assertEquals(200, connection.getResponseCode());
    }
}
