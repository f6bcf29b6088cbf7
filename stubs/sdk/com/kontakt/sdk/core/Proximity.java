// Stand-in for the Kontakt.io beacon SDK (not served here): how near a beacon is.
package com.kontakt.sdk.core;

public enum Proximity {
    IMMEDIATE, NEAR, FAR, UNKNOWN
}
