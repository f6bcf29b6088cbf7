// Stand-in for the Kontakt.io beacon SDK (not served here): the values of one advertising frame that a
// Filters.CustomFilter judges.
package com.kontakt.sdk.android.factory;

public class AdvertisingPackage {
    private final int minor;

    public AdvertisingPackage(int minor) {
        this.minor = minor;
    }

    public int getMinor() {
        return minor;
    }
}
