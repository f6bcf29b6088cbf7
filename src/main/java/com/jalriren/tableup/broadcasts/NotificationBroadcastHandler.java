/*
 * Posts a check-in notification naming the restaurant each time the base handler reports a beacon
 * appearing.
 */
package com.jalriren.tableup.broadcasts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Tells the user of a check-in with a notification
 */
public class NotificationBroadcastHandler extends AbstractBroadcastHandler {
    private static final String CHANNEL_ID = "check_ins";
    /**
     * With one fixed id, each new check-in replaces the previous notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;

    public NotificationBroadcastHandler(Context context) {
        super(context);
    }

    @Override
    protected void onBeaconAppeared(String restaurantName) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. Creating a channel with an id that
        // already exists makes no second channel, so repeating this for each beacon is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Check-ins", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // setAutoCancel makes the notification go away once the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(restaurantName)
                .setContentText("You checked in at " + restaurantName + ".")
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
