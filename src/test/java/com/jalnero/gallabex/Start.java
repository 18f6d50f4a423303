package com.jalnero.gallabex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnero.gallabex.activities.MainScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric, its host (not a test): starts the stand-in backend, creates
 * the application from the manifest and launches the launcher activity (MainScreenActivity, which
 * opens LoginActivity when no one is logged in). On the login screen it logs in with the backend's
 * demo account (seed.json) through the form, as a person would, and shows the map screen that
 * follows. For each screen it prints the texts and saves a screenshot in target/; at the end it
 * prints the requests the backend answered. The backend stops with the JVM. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The backend must be up before the first screen sends requests.
        Backend.start();
        // The host grants the location permission the manifest asks for, as a device's user would
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() runs create, start and resume. follow then opens LoginActivity if
        // MainScreenActivity launched it.
        Activity activity = follow(Robolectric.buildActivity(MainScreenActivity.class).setup().get());
        show(activity, "target/screenshot-login.png");

        ((TextInputLayout) activity.findViewById(R.id.username_text_input)).getEditText().setText("demo@citylot.example");
        ((TextInputLayout) activity.findViewById(R.id.password_text_input)).getEditText().setText("demo1234");
        activity.findViewById(R.id.login_button).performClick();
        // Returns once the login activity is finishing, or after the wait in Backend.await runs
        // out.
        Backend.await(((Activity) activity)::isFinishing);
        show(follow(activity), "target/screenshot.png");

        System.out.println("== requests answered by the stand-in backend (target/backend.log) ==");
        // Reads the log the backend process wrote through its redirected output.
        System.out.println(new String(Files.readAllBytes(Paths.get("target/backend.log"))));
    }

    /** Launches the activity that the given one started, if it did. */
    private static Activity follow(Activity activity) throws Exception {
        // getNextStartedActivity consumes the intent, so only the first launch is followed.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return activity;
        }
        // The original intent is passed so its extras reach the new activity.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    private static void show(Activity activity, String screenshot) throws Exception {
        // Lets three seconds pass on the main looper's clock, as they would on a device.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        printTexts(root);
        // Fixed 480×800 size. Measure and layout must run before draw, or the views have no size.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot saved to " + screenshot);
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
