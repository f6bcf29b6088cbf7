// Stand-in for the Kontakt.io beacon SDK (not served here): how beacons that stop advertising are
// checked for. The stand-in keeps each seen beacon until monitoring stops, so DEFAULT is kept only as
// the chosen value.
package com.kontakt.sdk.android.configuration;

public final class BeaconActivityCheckConfiguration {
    public static final BeaconActivityCheckConfiguration DEFAULT = new BeaconActivityCheckConfiguration();

    private BeaconActivityCheckConfiguration() {
    }
}
