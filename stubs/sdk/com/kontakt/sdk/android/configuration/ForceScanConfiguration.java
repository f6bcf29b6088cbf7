// Stand-in for the Kontakt.io beacon SDK (not served here): when a stalled scan is restarted. The
// platform scanner the stand-in uses does not stall, so DEFAULT is kept only as the chosen value.
package com.kontakt.sdk.android.configuration;

public final class ForceScanConfiguration {
    public static final ForceScanConfiguration DEFAULT = new ForceScanConfiguration();

    private ForceScanConfiguration() {
    }
}
