/*
 * When its broadcast arrives, builds a vibrating notification with the app title and the
 * session-expiry text from string resources, then posts it; tapping it opens PaymentActivity on
 * top of that activity's parent stack.
 */
package com.jalnero.gallabex.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.activities.PaymentActivity;

/**
 * Receiver that shows a notification when a parking session is about to expire.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 1001;
    /**
     * Together with NOTIFICATION_ID this tag identifies the notification, so a repeat alarm
     * replaces the shown one instead of adding another.
     */
    private static final String NOTIFICATION_TAG = "com.jalnero.gallabex";

    @Override
    public void onReceive(Context context, Intent intent) {

        //<editor-fold desc="Notification configuration">
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(context.getString(R.string.app_title));
        builder.setContentText(context.getString(R.string.parking_session_will_expire));
        // Removes the notification once the user taps it.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        //</editor-fold>

        //<editor-fold desc="Behaviour on clicking notification">
        Intent resultIntent = new Intent(context, PaymentActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parents declared for PaymentActivity so Back leads to them instead of leaving
        // the app.
        stackBuilder.addParentStack(PaymentActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses an existing matching pending intent and
        // refreshes its extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.build());
        //</editor-fold>
    }
}
