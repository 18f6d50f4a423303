/*
 * Exercises LoginActivity against the Backend: field checks and server messages on login, server
 * errors on registration, a Facebook sign-in whose result is built by hand, the offline banner,
 * the terms page and its back handling, the help popup, and the tutorial with its page indicator.
 * Each test starts from a freshly built LoginActivity with no stored login, and drives it by
 * clicks and by moving the main looper's clock with idle, since animations and popups only
 * progress as that clock runs. Answers from the server come later than the click, so steps that
 * depend on them wait with Backend.await or Backend.settle before asserting.
 */
package com.jalnero.gallabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.fragments.TutorialFragment;
import com.jalnero.gallabex.fragments.WebViewFragment;
import com.jalnero.gallabex.fragments.dialogs.ProgressDialogFragment;
import com.jalnero.gallabex.network.AccountRequestsTest;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.subclasses.TextInputLayoutKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Rebuilt for every test by setUp through the full create, start and resume sequence that
     * setup() runs.
     */
    private LoginActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Clears any stored login so each test begins with NetworkData holding no account; the
        // wrong-password step below relies on getOAuthData still being null afterwards.
        NetworkData.logout();
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Lets queued main-thread work run for one second of looper time before any test touches
        // the views.
        idle(1);
    }

    @After
    public void tearDown() {
        Backend.stopRequests();
    }

    /** Runs the main looper for that many seconds of its clock (animations, popups). */
    private static void idle(int seconds) {
        // idleFor advances the paused main looper's clock and runs every task due by then, so
        // delayed posts and animations finish without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private TextInputLayoutKey input(int id) {
        return mActivity.findViewById(id);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    /**
     * Any toast already shown in the test satisfies the condition at once, so callers use this
     * only while no toast has appeared yet, as the null checks before both calls show.
     */
    private void awaitToast() throws InterruptedException {
        Backend.await(() -> ShadowToast.getLatestToast() != null);
    }

    private void awaitMainScreen() throws InterruptedException {
        // Finishing is how a successful login leaves this screen; the activity it started next
        // must then be MainScreenActivity.
        Backend.await(mActivity::isFinishing);
        assertEquals(MainScreenActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInChecksTheFieldsShowsTheServerMessageAndOpensTheMap() throws Exception {
        // The nanoTime suffix keeps each e-mail unique on the shared backend; the later successful
        // login uses secret12, the password AccountRequestsTest.login is given for accounts that
        // register creates.
        String email = AccountRequestsTest.register("login" + System.nanoTime() + "@mail.example");
        input(R.id.username_text_input).setText(email);
        // The password is still empty, so the click must stop at the local mandatory-field check:
        // only the password field shows an error and no request, hence no toast, is made.
        click(R.id.login_button);
        // Lets any request that did go out finish, so the null-toast assertion below would catch
        // it.
        Backend.settle();
        assertEquals(mActivity.getString(R.string.field_mandatory), input(R.id.password_text_input).getError());
        assertNull(input(R.id.username_text_input).getError());
        assertNull(ShadowToast.getLatestToast());

        input(R.id.password_text_input).setText("wrong-password");
        click(R.id.login_button);
        // Commits the pending transaction of the progress dialog so it can be found by its tag
        // while the request is still in flight.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(mActivity.getSupportFragmentManager().findFragmentByTag("loading...") instanceof ProgressDialogFragment);
        awaitToast();
        // The server's own message is shown as the toast; trim allows surrounding whitespace in
        // the toast text.
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast().trim());
        // Once the refusal has arrived the progress dialog is gone and no OAuth data has been
        // stored.
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("loading..."));
        assertNull(NetworkData.getOAuthData());

        input(R.id.password_text_input).setText("secret12");
        click(R.id.login_button);
        awaitMainScreen();
        // The current user is filled in by the login with the account that was typed.
        assertEquals(email, NetworkData.getCurrentUser().getEmail());
    }

    @Test
    public void registerShowsTheServerErrorsOnTheFieldsThenTheNewAccountLogsIn() throws Exception {
        String taken = AccountRequestsTest.register("taken" + System.nanoTime() + "@mail.example");
        View registerView = mActivity.findViewById(R.id.register_view);
        input(R.id.username_text_input).setText(taken);
        // Pressing register with an e-mail already typed opens the registration form with that
        // e-mail copied into its own field.
        click(R.id.register_button);
        // Two seconds of looper time let the form's reveal run to its end, which the full alpha
        // then confirms.
        idle(2);
        assertEquals(View.VISIBLE, registerView.getVisibility());
        assertEquals(1f, registerView.getAlpha(), 0f);
        assertEquals(taken, input(R.id.email_text_input).getText().toString());
        assertEquals(mActivity.getString(R.string.field_email_address), input(R.id.email_text_input).getHint().toString());

        input(R.id.first_name_text_input).setText("Ion");
        input(R.id.last_name_text_input).setText("Pop");
        input(R.id.phone_number_text_input).setText("0711111111");
        input(R.id.register_password_text_input).setText("secret12");
        input(R.id.confirm_password_text_input).setText("other");
        // The confirmation differs and the terms box is unchecked; the terms check comes first and
        // answers with a toast without any request.
        click(R.id.sign_up_button);
        assertEquals(mActivity.getString(R.string.accept_terms), ShadowToast.getTextOfLatestToast());

        ((CheckBox) mActivity.findViewById(R.id.terms_checkbox)).setChecked(true);
        click(R.id.sign_up_button);
        // With the terms accepted the request goes out; the server rejects both the taken e-mail
        // and the mismatched confirmation, and each message lands on its own field while fields
        // without errors stay clear.
        Backend.await(() -> input(R.id.email_text_input).getError() != null);
        assertEquals("has already been taken", input(R.id.email_text_input).getError());
        assertEquals("doesn't match Password", input(R.id.confirm_password_text_input).getError());
        assertNull(input(R.id.first_name_text_input).getError());

        String email = "new" + System.nanoTime() + "@mail.example";
        input(R.id.email_text_input).setText(email);
        input(R.id.confirm_password_text_input).setText("secret12");
        click(R.id.sign_up_button);
        // A cleared e-mail error marks the successful registration; afterwards the form closes and
        // the new e-mail is carried into the login field, ready for the login that follows.
        Backend.await(() -> input(R.id.email_text_input).getError() == null);
        idle(2);
        assertEquals(View.GONE, registerView.getVisibility());
        assertEquals(email, input(R.id.username_text_input).getText().toString());
        click(R.id.login_button);
        awaitMainScreen();
        assertEquals(email, NetworkData.getCurrentUser().getEmail());
    }

    /** What the Facebook activity would hand back after a sign-in that gave this token. */
    private static Intent facebookAnswer(Intent started, String token) throws Exception {
        // The request the SDK packed into the started intent is read back so the built result can
        // carry it again.
        Parcelable request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-user",
                Arrays.asList("public_profile", "email"), null, null, null, null, null);
        // The parcel is filled in sequence and rewound to position zero, then read by the CREATOR
        // of the SDK's LoginClient.Result, so the result object is obtained without calling its
        // constructor.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("SUCCESS");
        parcel.writeParcelable(accessToken, 0);
        parcel.writeString(null);
        parcel.writeString(null);
        parcel.writeParcelable(request, 0);
        parcel.writeInt(-1);
        parcel.writeInt(-1);
        parcel.setDataPosition(0);
        // The class is loaded by name and its static CREATOR field read reflectively.
        Parcelable.Creator<?> creator = (Parcelable.Creator<?>) Class.forName("com.facebook.login.LoginClient$Result").getField("CREATOR").get(null);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) creator.createFromParcel(parcel));
    }

    @Test
    public void facebookLoginSendsTheTokenItGetsToTheServer() throws Exception {
        click(R.id.facebook_login_button);
        ShadowActivity.IntentForResult forResult = shadowOf(mActivity).getNextStartedActivityForResult();
        // The sign-in must be started for a result with the request code the SDK derives for
        // login.
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), forResult.requestCode);
        Intent started = forResult.intent;
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
        // A cancelled result must neither send a request nor show any message.
        shadowOf(mActivity).receiveResult(started, Activity.RESULT_CANCELED, null);
        Backend.settle();
        assertNull(ShadowToast.getLatestToast());

        click(R.id.facebook_login_button);
        started = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // A successful result carrying the token: the app forwards it, shows the server's refusal
        // as a toast and stays on the login screen.
        shadowOf(mActivity).receiveResult(started, Activity.RESULT_OK, facebookAnswer(started, "facebook-token"));
        awaitToast();
        // The stand-in backend cannot check Facebook tokens and refuses them all.
        assertEquals("The Facebook token could not be verified", ShadowToast.getTextOfLatestToast().trim());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void theBannerShowsWhileTheConnectionIsGone() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later in the test.
        android.net.NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // A null active network followed by the connectivity broadcast is how the lost connection
        // is simulated for the activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1);
        TextView banner = mActivity.findViewById(R.id.alert_error_text_view);
        assertEquals(mActivity.getString(R.string.alert_no_internet_connection), banner.getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1);
        // The banner view is removed from the layout, not just hidden, once the connection is
        // back.
        assertNull(mActivity.findViewById(R.id.alert_error_text_view));
    }

    /** The fragment over the forms, once its transaction and animation have run. */
    private Fragment currentFragment() {
        // Idling here lets callers check the fragment straight after a click or back press.
        idle(1);
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private String nextStartedActivity() {
        return shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void termsLinkShowsTheTermsPageWhoseBackWalksItsHistory() {
        click(R.id.register_button);
        idle(2);
        TextView terms = mActivity.findViewById(R.id.terms_and_conditions_textview);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertTrue(currentFragment() instanceof WebViewFragment);
        assertTrue(mActivity.getSupportActionBar().isShowing());
        WebView webView = mActivity.findViewById(R.id.terms_and_conditions_webview);
        String termsUrl = "https://www.gate-access.example/terms_and_conditions_mobile";
        assertEquals(termsUrl, shadowOf(webView).getLastLoadedUrl());

        // A support form link opens the app's own support screen.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.gate-access.example/supports/new"));
        // Returning true from shouldOverrideUrlLoading keeps the WebView from loading the support
        // URL itself.
        assertEquals(SupportActivity.class.getName(), nextStartedActivity());

        // Two history entries make the WebView able to go back once: the first back press calls
        // goBack and keeps the fragment, the second finds no history and closes the terms page.
        shadowOf(webView).pushEntryToHistory(termsUrl);
        shadowOf(webView).pushEntryToHistory("https://www.gate-access.example/privacy");
        mActivity.onBackPressed();
        assertTrue(currentFragment() instanceof WebViewFragment);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        mActivity.onBackPressed();
        // With the page closed, the action bar is hidden again and the registration form is back
        // on screen.
        assertNull(currentFragment());
        assertFalse(mActivity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.register_view).getVisibility());
    }

    @Test
    public void helpPopupOpensSupportForHelpAndForgottenPasswords() {
        // The popup closes after each entry is clicked, so it is reopened for each entry in turn;
        // both entries must start SupportActivity.
        for (int entry : new int[] {R.id.help_center, R.id.forgot_password}) {
            click(R.id.help_button);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(entry).performClick();
            assertFalse(popup.isShowing());
            assertEquals(SupportActivity.class.getName(), nextStartedActivity());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void infoButtonShowsTheTutorialWhoseIndicatorFollowsThePages() {
        click(R.id.info_button);
        assertTrue(currentFragment() instanceof TutorialFragment);
        idle(1);
        ViewPager pager = mActivity.findViewById(R.id.view_pager);
        // Five pages match the five dots that assertFilledDot checks.
        assertEquals(5, pager.getAdapter().getCount());
        View indicator = mActivity.findViewById(R.id.indicator);
        assertFilledDot(indicator, 0);
        pager.setCurrentItem(3);
        idle(1);
        assertFilledDot(indicator, 3);

        // Closing removes the tutorial fragment and shows the login form again.
        click(R.id.close_button);
        assertNull(currentFragment());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.login_view).getVisibility());
    }

    /** Only the dot of that page is filled: its centre pixel is painted, the others' are not. */
    private static void assertFilledDot(View indicator, int page) {
        // The indicator is drawn into its own bitmap of the same size so single pixels can be
        // read.
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        // Dots are taken to be 20dp apart and centred, so the row spans four spacings; with width
        // 300px and density 2 the spacing is 40 and the centres sit at x 70, 110, 150, 190 and
        // 230.
        float spacing = 20 * indicator.getResources().getDisplayMetrics().density;
        for (int i = 0; i < 5; i++) {
            int x = (int) ((indicator.getWidth() - 4 * spacing) / 2 + i * spacing);
            // Only the given page's dot may have a non-transparent centre pixel; every other dot
            // must be empty there.
            assertEquals(i == page, Color.alpha(bitmap.getPixel(x, indicator.getHeight() / 2)) > 0);
        }
    }
}
