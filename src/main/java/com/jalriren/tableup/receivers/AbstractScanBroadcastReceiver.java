package com.jalriren.tableup.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalriren.tableup.broadcasts.AbstractBroadcastHandler;

// SHELL: to be written by its area.
public abstract class AbstractScanBroadcastReceiver extends BroadcastReceiver {
    protected abstract AbstractBroadcastHandler createBroadcastHandler(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
