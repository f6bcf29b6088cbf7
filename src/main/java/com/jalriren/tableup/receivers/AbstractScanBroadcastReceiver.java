package com.jalriren.tableup.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalriren.tableup.broadcasts.AbstractBroadcastHandler;

/**
 * Receives BackgroundScanService's broadcast and hands it to the handler a subclass creates
 */
public abstract class AbstractScanBroadcastReceiver extends BroadcastReceiver {
    protected abstract AbstractBroadcastHandler createBroadcastHandler(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        createBroadcastHandler(context).handle(intent);
    }
}
