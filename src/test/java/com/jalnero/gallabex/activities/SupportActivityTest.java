/*
 * Drives the support screen end to end under Robolectric, with the backend started before the test
 * and its requests stopped after it. The single test logs in a new user and waits for the category
 * spinner to fill. It then checks the prefilled contact fields and walks the form through four
 * steps: local validation, a preview, a send the server rejects, and a send that succeeds. The
 * helpers read the shown fragment only after the main looper has idled, and a send waits until
 * some toast appears.
 */
package com.jalnero.gallabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.fragments.supportFragments.SupportFragment;
import com.jalnero.gallabex.fragments.supportFragments.SupportPreviewFragment;
import com.jalnero.gallabex.models.SupportTicket;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.subclasses.TextInputLayoutKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {
    private SupportActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stopRequests();
    }

    private Fragment currentFragment() {
        // Idling one second of main-looper time lets fragment transactions posted by a menu click
        // or a server response run; without it the lookup could still return the previous
        // fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private TextInputLayoutKey input(int id) {
        return mActivity.findViewById(id);
    }

    private void preview() {
        shadowOf(mActivity).clickMenuItem(R.id.action_preview);
    }

    private void send() throws InterruptedException {
        assertTrue(currentFragment() instanceof SupportPreviewFragment);
        mActivity.findViewById(R.id.sendPreview).performClick();
        // Any toast counts as the end of the request, whether it failed or succeeded, which is why
        // the toasts are reset before the second send.
        Backend.await(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void aProblemIsCheckedPreviewedAndSentAndTheServerErrorsReturnToTheForm() throws Exception {
        String email = MainScreenActivityTest.logInNewUser();
        mActivity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        Spinner categories = mActivity.findViewById(R.id.issue_category);
        Backend.await(() -> categories.getCount() > 0);
        // The spinner must hold exactly four categories once the server's list has arrived.
        assertEquals(4, categories.getCount());
        assertEquals(email, input(R.id.edit_text_email).getText().toString());
        assertEquals(NetworkData.getCurrentUser().getPhone(), input(R.id.phone_number).getText().toString());

        input(R.id.edit_text_email).setText("not-an-email");
        preview();
        assertTrue(currentFragment() instanceof SupportFragment);
        // A malformed email and an empty description both get field_mandatory and the form stays
        // shown; the phone, still prefilled from the user, gets no error.
        assertEquals(mActivity.getString(R.string.field_mandatory), input(R.id.edit_text_email).getError());
        assertEquals(mActivity.getString(R.string.field_mandatory), input(R.id.description).getError());
        assertNull(input(R.id.phone_number).getError());

        // Blank for the server, though not empty for the form.
        input(R.id.edit_text_email).setText(email);
        input(R.id.phone_number).setText("   ");
        input(R.id.description).setText("The gate does not open");
        categories.setSelection(1);
        preview();
        assertTrue(currentFragment() instanceof SupportPreviewFragment);
        // Category position 1 shows as "Gate or access problem" in the preview title.
        assertEquals("Gate or access problem", ((TextView) mActivity.findViewById(R.id.title)).getText().toString());
        send();
        // The server's rejection returns to the form, puts its message on the phone field and
        // keeps the typed description.
        assertTrue(currentFragment() instanceof SupportFragment);
        assertEquals("can't be blank", input(R.id.phone_number).getError());
        assertEquals("The gate does not open", input(R.id.description).getText().toString());

        // Clears the first send's toast so that the next send's wait only ends on a new one.
        ShadowToast.reset();
        input(R.id.phone_number).setText("0711111111");
        preview();
        // The preview fragment gets the ticket as the "ticket" parcelable argument; its JSON
        // "problem" text carries the app version with a space on each side.
        SupportTicket ticket = currentFragment().getArguments().getParcelable("ticket");
        assertTrue(ticket.toJson().getString("problem").contains(" app_version=1.0 "));
        send();
        assertEquals(mActivity.getString(R.string.ticket_sent), ShadowToast.getTextOfLatestToast());
        // A successful send shows ticket_sent and finishes the activity.
        assertTrue(mActivity.isFinishing());
    }
}
