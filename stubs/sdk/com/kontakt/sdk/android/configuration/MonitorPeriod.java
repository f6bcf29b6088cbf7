// Stand-in for the Kontakt.io beacon SDK (not served here): how long a monitoring scan runs. The
// stand-in's scan runs without pause while monitoring, so MINIMAL is kept only as the chosen value.
package com.kontakt.sdk.android.configuration;

public final class MonitorPeriod {
    public static final MonitorPeriod MINIMAL = new MonitorPeriod();

    private MonitorPeriod() {
    }
}
