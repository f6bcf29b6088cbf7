/*
 * Runs a sticky service that monitors nearby beacons and only logs what it sees. onCreate builds
 * the BeaconManager with the minimal monitor period and a listener that logs the name, major and
 * minor of each updated or newly appeared device. onStartCommand connects and starts monitoring
 * when the device has a Bluetooth adapter that is turned on. onDestroy stops monitoring and
 * releases the manager.
 */
package com.jalriren.tableup.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.kontakt.sdk.android.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.configuration.MonitorPeriod;
import com.kontakt.sdk.android.connection.OnServiceBoundListener;
import com.kontakt.sdk.android.device.BeaconDevice;
import com.kontakt.sdk.android.device.Region;
import com.kontakt.sdk.android.manager.BeaconManager;

import java.util.List;

public class BeaconService extends Service {

    private BeaconManager beaconManager;
    IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        beaconManager = BeaconManager.newInstance(this);
        beaconManager.setMonitorPeriod(MonitorPeriod.MINIMAL);
        beaconManager.setForceScanConfiguration(ForceScanConfiguration.DEFAULT);
        beaconManager.registerMonitoringListener(new BeaconManager.MonitoringListener() {
            @Override
            public void onMonitorStart() {}

            @Override
            public void onMonitorStop() {}

            @Override
            public void onBeaconsUpdated(Region region, List<BeaconDevice> list) {

                for (BeaconDevice beaconDevice : list) {
                    Log.i("MainActivity", "Beacon detected name — " + beaconDevice.getName());
                    Log.i("MainActivity", "Beacon detected major — " + beaconDevice.getMajor());
                    Log.i("MainActivity", "Beacon detected minor — " + beaconDevice.getMinor());
                }
            }

            @Override
            public void onRegionEntered(Region region) {}

            @Override
            public void onRegionAbandoned(Region region) {}

            @Override
            public void onBeaconAppeared(Region region, BeaconDevice beaconDevice) {
                Log.i("MainActivity", "Beacon detected name — " + beaconDevice.getName());
                Log.i("MainActivity", "Beacon detected major — " + beaconDevice.getMajor());
                Log.i("MainActivity", "Beacon detected minor — " + beaconDevice.getMinor());
            }

        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);
        // The adapter check comes first because a device without Bluetooth has no default adapter;
        // when Bluetooth is off nothing connects, and the service stays idle until the next start
        // command.
        if (BluetoothAdapter.getDefaultAdapter()!=null && beaconManager.isBluetoothEnabled()) {
            connect();
        }
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Monitoring is stopped and the connection released before super.onDestroy; afterwards the
        // manager is null.
        beaconManager.stopMonitoring();
        beaconManager.disconnect();
        beaconManager = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is driven only by onCreate and its start
        // commands.
        return null;
    }

    public class LocalBinder extends Binder {
        public BeaconService getServerInstance() {
            return BeaconService.this;
        }
    }

    private void connect(){
        try {
            // startMonitoring must wait for the bound callback; a RemoteException there is only
            // printed, while one from connect itself is rethrown unchecked.
            beaconManager.connect(new OnServiceBoundListener() {
                @Override
                public void onServiceBound() {
                    try {
                        beaconManager.startMonitoring();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
