// Stand-in for the Kontakt.io beacon SDK (not served here): the kind of device cloud actions belong
// to (used as IAction's type argument).
package com.kontakt.sdk.android.model;

public class Device {
}
