/*
 * Plugs a notification-based handler into the inherited scan receiver by building a fresh
 * NotificationBroadcastHandler from the context passed to createBroadcastHandler.
 */
package com.jalriren.tableup.receivers;

import android.content.Context;

import com.jalriren.tableup.broadcasts.AbstractBroadcastHandler;
import com.jalriren.tableup.broadcasts.NotificationBroadcastHandler;

/**
 * ScanBroadcastReceiver which handles notifications
 */
public class BackgroundScanBroadcastReceiver extends AbstractScanBroadcastReceiver {

    @Override
    protected AbstractBroadcastHandler createBroadcastHandler(Context context) {
        return new NotificationBroadcastHandler(context);
    }
}
