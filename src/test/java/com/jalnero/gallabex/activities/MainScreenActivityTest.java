/*
 * Checks that MainScreenActivity stays open only while an account is logged in, that a refused
 * token refresh drops the login so the next start goes back to LoginActivity, and that the title,
 * side menu lock and side menu entries work. setUp starts the Backend and clears any stored login,
 * so each test that needs an account first calls logInNewUser and only then start. The token is
 * revoked through a test endpoint reached directly with HttpURLConnection.
 */
package com.jalnero.gallabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.fragments.TutorialFragment;
import com.jalnero.gallabex.fragments.WebViewFragment;
import com.jalnero.gallabex.network.AccountRequestsTest;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.network.models.AccountModel;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.requests.GetUserDataRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActivityTest {

    /** Registers and logs in a new account through the app's requests; returns its e-mail. */
    static String logInNewUser() throws InterruptedException {
        // The nanoTime in the address gives every registered account a unique e-mail on the shared
        // backend.
        String email = AccountRequestsTest.register("driver" + System.nanoTime() + "@mail.example");
        assertTrue(AccountRequestsTest.login(email, "secret12") != null);
        return email;
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
        NetworkData.logout();
    }

    @After
    public void tearDown() {
        Backend.stopRequests();
    }

    /** The launcher, its map given the location permission the host grants. */
    private static MainScreenActivity start() {
        // The permission is granted before the activity is built so it is in place during all the
        // lifecycle calls setup() runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MainScreenActivity.class).setup().get();
    }

    private static void assertOpensTheLoginScreen(Activity activity) {
        // Without a login the launcher finishes itself and starts LoginActivity instead.
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherShowsTitleAndLocksTheSideMenu() throws Exception {
        logInNewUser();
        MainScreenActivity activity = start();
        TextView title = activity.findViewById(R.id.activity_title);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The lock is set before openDrawer so the check shows that an explicit open request still
        // leaves the menu locked closed.
        activity.lockSideMenu();
        activity.openDrawer();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        activity.unlockSideMenu();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theStartShowsTheLoginScreenUntilALoginAndAgainAfterARefusedRefresh() throws Exception {
        // No account is logged in yet, so the first start must send the user to the login screen.
        assertOpensTheLoginScreen(start());

        logInNewUser();
        MainScreenActivity activity = start();
        assertFalse(activity.isFinishing());
        // Logged in, the launcher stays and starts nothing else.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Revoking the tokens makes the next profile request fail: it answers a ServerError, and
        // afterwards both the OAuth data and the current user have been cleared, so the next start
        // goes to login again.
        post("https://www.citylot.example/test/tokens/revoke");
        AccountRequestsTest.Result<AccountModel> profile = new AccountRequestsTest.Result<>();
        // The Result collects the request's callback and await blocks until it has arrived.
        new GetUserDataRequest(profile, null).start();
        assertTrue(profile.await() instanceof ServerError);
        assertNull(NetworkData.getOAuthData());
        assertNull(NetworkData.getCurrentUser());
        assertOpensTheLoginScreen(start());
    }

    @Test
    public void sideMenuOpensSupportTutorialAndTerms() throws Exception {
        logInNewUser();
        MainScreenActivity activity = start();
        NavigationView menu = activity.findViewById(R.id.side_menu);

        menu.getMenu().performIdentifierAction(R.id.menu_support, 0);
        assertEquals(SupportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        menu.getMenu().performIdentifierAction(R.id.menu_tutorial, 0);
        // Pending transactions are run so the tutorial fragment is in the content container when
        // checked.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TutorialFragment);

        menu.getMenu().performIdentifierAction(R.id.menu_terms, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof WebViewFragment);
        WebView webView = activity.findViewById(R.id.terms_and_conditions_webview);
        assertEquals("https://www.gate-access.example/terms_and_conditions_mobile", shadowOf(webView).getLastLoadedUrl());
        // The tutorial and the terms page were each added to the back stack, giving two entries.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    private static void post(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // An empty JSON body is sent, and the endpoint must answer 204 with no content.
        connection.getOutputStream().write("{}".getBytes());
        assertEquals(204, connection.getResponseCode());
    }
}
