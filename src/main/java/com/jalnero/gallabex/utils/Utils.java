/*
 * Static helpers that the app's screens call directly; the class keeps no state of its own.
 * Toasts, including the resource-id overloads, go through the application context from
 * CustomApplication, so they need no activity. The touch and validation helpers walk a view tree
 * recursively. The date and price helpers read the default locale on every call, so a locale
 * change shows up on the next call.
 */
package com.jalnero.gallabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jalnero.gallabex.CustomApplication;
import com.jalnero.gallabex.callbacks.ValidatedObject;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: toasts, keyboard, validation, dates, prices and intents.
 */
public class Utils {

    /**
     * Resolves the string resource through the application context, then shares showToast with the
     * String overload.
     */
    public static void showShortToast(int message) {
        showToast(CustomApplication.getContext().getString(message), Toast.LENGTH_SHORT);
    }

    public static void showShortToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int message) {
        showToast(CustomApplication.getContext().getString(message), Toast.LENGTH_LONG);
    }

    public static void showLongToast(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    private static void showToast(String message, int duration) {
        // A null message is dropped silently instead of showing an empty toast.
        if (message != null) {
            Toast.makeText(CustomApplication.getContext(), message, duration).show();
        }
    }

    /**
     * Makes the view and its children neither clickable nor focusable, so touches pass through it.
     */
    public static void disableViewTouches(View view) {
        view.setClickable(false);
        view.setFocusable(false);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses depth-first, so nested groups at any depth lose their touches too; each
            // group is changed before its children.
            for (int i = 0; i < group.getChildCount(); i++) {
                disableViewTouches(group.getChildAt(i));
            }
        }
    }

    public static void hideKeyboard(Context context, View view) {
        // Either argument may be null, in which case nothing happens; the window token comes from
        // the view, so any view in the same window works.
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        if (context != null && view != null) {
            // Focus is requested before showSoftInput so that the keyboard targets this view.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Checks every ValidatedObject under the view, so each invalid field shows its error.
     */
    public static boolean validateView(View view) {
        boolean valid = true;
        if (view instanceof ValidatedObject) {
            // A view that is both a ValidatedObject and a ViewGroup is checked itself first and
            // then through its children.
            valid = ((ValidatedObject) view).isValid();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Using &= rather than && keeps validating the remaining children after one fails;
                // with children returning false and then true, both run and the result is false.
                valid &= validateView(group.getChildAt(i));
            }
        }
        return valid;
    }

    /**
     * The device clock minus the server clock, so now minus the offset is the server's time.
     */
    public static long getServerTimeOffset(long deviceTime, long serverTime) {
        // For example, a device clock of 1000500 ms and a server clock of 1000000 ms give an
        // offset of 500.
        return deviceTime - serverTime;
    }

    public static Locale getCurrentLocale() {
        return Locale.getDefault();
    }

    public static String getTimeWithFormat(Date date, String format) {
        // A null date gives null. A new SimpleDateFormat is built on each call, so no formatter
        // instance is shared between threads.
        return date == null ? null : new SimpleDateFormat(format, getCurrentLocale()).format(date);
    }

    public static String getDateFormattedShort(Date date) {
        // Unlike getTimeWithFormat, this method and getTimeFormattedShort have no null check, so
        // callers pass a non-null date.
        return DateFormat.getDateInstance(DateFormat.SHORT, getCurrentLocale()).format(date);
    }

    public static String getTimeFormattedShort(Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, getCurrentLocale()).format(date);
    }

    public static String formattedDateTime(Date date) {
        // Maps null to an empty string rather than null, so formattedDateTimeInterval with two
        // null dates gives " - ". The month abbreviation follows the default locale.
        return date == null ? "" : getTimeWithFormat(date, "dd MMM yyyy, HH:mm");
    }

    public static String formattedDateTimeInterval(Date start, Date end) {
        return formattedDateTime(start) + " - " + formattedDateTime(end);
    }

    public static String formatDateRange(Context context, long start, long end) {
        // start and end are epoch milliseconds; FORMAT_SHOW_TIME adds the time of day to the
        // system's range text.
        return DateUtils.formatDateRange(context, start, end, DateUtils.FORMAT_SHOW_TIME);
    }

    public static String getFormattedPrice(double price, String currency) {
        NumberFormat format = NumberFormat.getNumberInstance(getCurrentLocale());
        // Fixing both the minimum and the maximum at 2 digits rounds or pads every price to two
        // decimals. For example, 1234.5 with "EUR" under Locale.US gives "1,234.50 EUR"; a null
        // currency leaves just the number.
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(price) + (currency == null ? "" : " " + currency);
    }

    public static String getFormattedPriceLong(double price, String currency, String unit) {
        // Appends the unit after a slash, for example "1,234.50 EUR/h"; a null unit adds nothing.
        return getFormattedPrice(price, currency) + (unit == null ? "" : "/" + unit);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider counts as enabled; a missing LocationManager
        // counts as disabled.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void enableLocationServices(Activity activity) {
        if (activity != null) {
            // Only opens the system location settings; nothing reports what the user chose there,
            // so isLocationEnabled has to be asked again.
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * Asks before leaving the app for the intent's target.
     */
    public static void openExternalIntent(final Activity activity, String title, String message, final Intent intent) {
        // With no activity there is nothing to host the dialog, so the call does nothing.
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity and intent are final so this listener can capture them. The
                        // negative button's null listener only dismisses the dialog.
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
