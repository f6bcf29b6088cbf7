/*
 * Sends intents from BackgroundScanService to a hook by their EXTRA_INFO code, and subclasses
 * decide what each hook does. Only the beacon-appeared code is acted on.
 */
package com.jalriren.tableup.broadcasts;

import android.content.Context;
import android.content.Intent;

import com.jalriren.tableup.services.BackgroundScanService;

/**
 * Acts on a BackgroundScanService broadcast according to its info code
 */
public abstract class AbstractBroadcastHandler {
    protected final Context context;

    protected AbstractBroadcastHandler(Context context) {
        this.context = context;
    }

    public void handle(Intent intent) {
        // A missing info extra reads as -1, which falls to default and does nothing.
        switch (intent.getIntExtra(BackgroundScanService.EXTRA_INFO, -1)) {
            case BackgroundScanService.INFO_BEACON_APPEARED:
                // The EXTRA_BEACON string is passed on as the restaurant name.
                onBeaconAppeared(intent.getStringExtra(BackgroundScanService.EXTRA_BEACON));
                break;
            default:
                break;
        }
    }

    protected abstract void onBeaconAppeared(String restaurantName);
}
