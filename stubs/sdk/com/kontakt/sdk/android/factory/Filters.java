// Stand-in for the Kontakt.io beacon SDK (not served here): filters over advertising frames.
package com.kontakt.sdk.android.factory;

public final class Filters {
    private Filters() {
    }

    /** A filter written by the app: apply returns true for frames it lets through. */
    public abstract static class CustomFilter {
        public abstract Boolean apply(AdvertisingPackage advertisingPackage);
    }
}
