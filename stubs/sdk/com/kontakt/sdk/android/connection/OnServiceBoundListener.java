// Stand-in for the Kontakt.io beacon SDK (not served here): told when BeaconManager.connect is done.
package com.kontakt.sdk.android.connection;

import android.os.RemoteException;

public interface OnServiceBoundListener {
    void onServiceBound() throws RemoteException;
}
