package com.jalnero.gallabex.activities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.network.models.RegisterUser;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.requests.LoginRequest;
import com.jalnero.gallabex.network.requests.RegisterRequest;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A new driver registered and logged in through the app's own requests; calls to the stand-in
 * backend that set up a test's data; the launcher's side menu.
 */
final class Driver {

    private Driver() {
    }

    static void logIn() throws Exception {
        String email = "driver" + System.nanoTime() + "@mail.example";
        AtomicReference<Object> result = new AtomicReference<>();
        new RegisterRequest(new RegisterUser("Ana", "Pop", email, "secret12", "secret12", "0712345678"), listener(result), null).start();
        Backend.await(() -> result.get() != null);
        result.set(null);
        new LoginRequest(email, "secret12", listener(result), null).start();
        Backend.await(() -> result.get() != null);
        assertNotNull(NetworkData.getOAuthData());
    }

    private static <T> VolleyListener<T> listener(final AtomicReference<Object> result) {
        return new VolleyListener<T>() {
            @Override
            public void onResponse(T response) {
                result.set("done");
            }

            @Override
            public void onErrorResponse(ServerError error) {
                result.set("error");
            }
        };
    }

    /** A call to the backend as the logged-in driver (or a test-only call). */
    static JsonElement api(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.citylot.example" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (NetworkData.getOAuthData() != null) {
            connection.setRequestProperty("Authorization", "Bearer " + NetworkData.getOAuthData().getToken());
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(UTF_8));
        }
        assertTrue(path + " answered " + connection.getResponseCode(), connection.getResponseCode() < 300);
        return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), UTF_8));
    }

    /** Picks an entry of the launcher's side menu and starts the activity it opens. */
    static <A extends Activity> A openFromSideMenu(int itemId, Class<A> type) {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(itemId, 0);
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
