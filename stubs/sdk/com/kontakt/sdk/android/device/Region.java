// Stand-in for the Kontakt.io beacon SDK (not served here): the region a monitored beacon belongs to.
// The app sets no region, so the manager monitors every beacon in EVERYWHERE.
package com.kontakt.sdk.android.device;

public final class Region {
    public static final Region EVERYWHERE = new Region();

    private Region() {
    }
}
