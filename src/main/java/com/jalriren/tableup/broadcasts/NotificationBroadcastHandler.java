package com.jalriren.tableup.broadcasts;

import android.content.Context;

// SHELL: to be written by its area.
public class NotificationBroadcastHandler extends AbstractBroadcastHandler {
    public NotificationBroadcastHandler(Context context) {
    }
}
