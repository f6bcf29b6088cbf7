// Stand-in for the Kontakt.io beacon SDK (not served here): one iBeacon as the scanner last saw it.
// Equal (and hashed alike) by proximity UUID, major and minor, so it is the same beacon across scans.
package com.kontakt.sdk.android.device;

import com.kontakt.sdk.core.Proximity;

import java.util.UUID;

public class BeaconDevice {
    private final String name;
    private final UUID proximityUUID;
    private final int major;
    private final int minor;
    private final Proximity proximity;

    public BeaconDevice(String name, UUID proximityUUID, int major, int minor, Proximity proximity) {
        this.name = name;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.proximity = proximity;
    }

    public String getName() {
        return name;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public Proximity getProximity() {
        return proximity;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BeaconDevice)) {
            return false;
        }
        BeaconDevice other = (BeaconDevice) o;
        return proximityUUID.equals(other.proximityUUID) && major == other.major && minor == other.minor;
    }

    @Override
    public int hashCode() {
        return (proximityUUID.hashCode() * 31 + major) * 31 + minor;
    }
}
