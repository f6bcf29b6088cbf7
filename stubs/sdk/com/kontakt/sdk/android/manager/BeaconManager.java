// Stand-in for the Kontakt.io beacon SDK (not served here): monitors iBeacons through the platform's
// Bluetooth LE scanner and tells the registered listeners what it sees.
package com.kontakt.sdk.android.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.RemoteException;

import com.kontakt.sdk.android.configuration.BeaconActivityCheckConfiguration;
import com.kontakt.sdk.android.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.configuration.MonitorPeriod;
import com.kontakt.sdk.android.connection.OnServiceBoundListener;
import com.kontakt.sdk.android.device.BeaconDevice;
import com.kontakt.sdk.android.device.Region;
import com.kontakt.sdk.android.util.Logger;
import com.kontakt.sdk.core.Proximity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BeaconManager {

    public interface MonitoringListener {
        void onMonitorStart();

        void onMonitorStop();

        void onBeaconsUpdated(Region region, List<BeaconDevice> beacons);

        /**
         * This stub never calls this method or onRegionAbandoned; the Kontakt.io SDK calls it when
         * the first beacon of a monitored region is seen.
         */
        void onRegionEntered(Region region);

        void onRegionAbandoned(Region region);

        void onBeaconAppeared(Region region, BeaconDevice beaconDevice);
    }

    private static final int APPLE_COMPANY_ID = 0x004C;

    private final List<MonitoringListener> listeners = new ArrayList<MonitoringListener>();
    private final Map<BeaconDevice, BeaconDevice> beacons = new LinkedHashMap<BeaconDevice, BeaconDevice>();
    private int scanMode = ScanSettings.SCAN_MODE_LOW_POWER;
    private MonitorPeriod monitorPeriod;
    private ForceScanConfiguration forceScanConfiguration;
    private BeaconActivityCheckConfiguration activityCheckConfiguration;
    private boolean connected;
    private boolean monitoring;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onFrame(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.d("BeaconManager: scan failed, error " + errorCode);
        }
    };

    private BeaconManager() {
    }

    public static BeaconManager newInstance(Context context) {
        // This stub ignores the context. In the Kontakt.io SDK the manager uses it to bind the
        // scanning service that connect waits for.
        return new BeaconManager();
    }

    public void setMonitorPeriod(MonitorPeriod monitorPeriod) {
        // This stub stores the value but never reads it, so its scan runs without pause. In the
        // Kontakt.io SDK the monitor period sets how long each scan and its pause last.
        this.monitorPeriod = monitorPeriod;
    }

    public void setForceScanConfiguration(ForceScanConfiguration forceScanConfiguration) {
        this.forceScanConfiguration = forceScanConfiguration;
    }

    public void setBeaconActivityCheckConfiguration(BeaconActivityCheckConfiguration configuration) {
        this.activityCheckConfiguration = configuration;
    }

    /** One of ScanSettings' SCAN_MODE_ values, used for the platform scan. */
    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public void registerMonitoringListener(MonitoringListener listener) {
        listeners.add(listener);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isConnected() {
        return connected;
    }

    /** The scan runs in this process, so there is no service to bind: connecting is immediate. */
    public void connect(OnServiceBoundListener listener) throws RemoteException {
        connected = true;
        listener.onServiceBound();
    }

    public void startMonitoring() throws RemoteException {
        if (!connected) {
            throw new RemoteException("BeaconManager is not connected");
        }
        BluetoothLeScanner scanner = scanner();
        if (monitoring || scanner == null) {
            Logger.d("BeaconManager: monitoring not started, " + (monitoring ? "already monitoring" : "Bluetooth is off"));
            return;
        }
        monitoring = true;
        for (MonitoringListener listener : new ArrayList<MonitoringListener>(listeners)) {
            listener.onMonitorStart();
        }
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(scanMode).build(), scanCallback);
    }

    public void stopMonitoring() {
        if (!monitoring) {
            return;
        }
        monitoring = false;
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        beacons.clear();
        for (MonitoringListener listener : new ArrayList<MonitoringListener>(listeners)) {
            listener.onMonitorStop();
        }
    }

    public void disconnect() {
        stopMonitoring();
        connected = false;
    }

    private static BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    private void onFrame(ScanResult result) {
        BeaconDevice device = toBeaconDevice(result);
        if (!monitoring || device == null) {
            return;
        }
        boolean appeared = beacons.put(device, device) == null;
        List<BeaconDevice> current = new ArrayList<BeaconDevice>(beacons.values());
        for (MonitoringListener listener : new ArrayList<MonitoringListener>(listeners)) {
            if (appeared) {
                listener.onBeaconAppeared(Region.EVERYWHERE, device);
            }
            listener.onBeaconsUpdated(Region.EVERYWHERE, current);
        }
    }

    /** Reads an iBeacon frame: Apple data of type 0x02, length 0x15: UUID, major, minor, tx power. */
    private static BeaconDevice toBeaconDevice(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        ByteBuffer frame = ByteBuffer.wrap(data, 2, 21);
        UUID proximityUUID = new UUID(frame.getLong(), frame.getLong());
        int major = frame.getShort() & 0xFFFF;
        int minor = frame.getShort() & 0xFFFF;
        int txPower = frame.get();
        return new BeaconDevice(record.getDeviceName(), proximityUUID, major, minor, proximity(txPower, result.getRssi()));
    }

    /** Distance from the path loss between the 1 m power (tx) and the received power (RSSI). */
    private static Proximity proximity(int txPower, int rssi) {
        if (rssi == 0 || txPower == 0) {
            return Proximity.UNKNOWN;
        }
        double metres = Math.pow(10, (txPower - rssi) / 20.0);
        return metres < 0.5 ? Proximity.IMMEDIATE : metres < 3 ? Proximity.NEAR : Proximity.FAR;
    }
}
