package com.jalnero.gallabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.activities.MainScreenActivity;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.network.models.CarPlate;
import com.jalnero.gallabex.network.requests.NewCarRequest;
import com.jalnero.gallabex.subclasses.SwipeableView;
import com.jalnero.gallabex.subclasses.TextInputLayoutKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.jalnero.gallabex.network.AccountRequestsTest.Result;
import static com.jalnero.gallabex.network.AccountRequestsTest.login;
import static com.jalnero.gallabex.network.AccountRequestsTest.register;

/** The side menu's screens, opened from MainScreenActivity's drawer, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuScreensTest {

    private MainScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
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
        await(() -> find("You have no cars yet. Add one with the + button.") != null);

        click("+ Add");
        TextInputLayoutKey input = activity.findViewById(R.id.new_item_text_input);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.getEditText().setText("b 123 xyz");
        input.getEditText().onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        await(() -> find("B 123 XYZ") != null);
        assertEquals(View.GONE, input.getVisibility());

        click("+ Add");
        input.getEditText().setText("B 123 XYZ");
        click("Done");
        await(() -> input.getError() != null);
        assertEquals("has already been taken", input.getError().toString());
    }

    private void open(int title) throws InterruptedException {
        activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // Opened without the slide, which needs frames drawn.
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        click(activity.getString(title));
        idle();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View find(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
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
        View view = find(text);
        if (view == null) dump(activity.getWindow().getDecorView(), "");
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static void dump(View v, String indent) {
        System.out.println(indent + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
