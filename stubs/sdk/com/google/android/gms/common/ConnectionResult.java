// Stand-in for Play services (its client needs the Play services app): why a connection failed. The
// stand-in's client reads the platform's location service and never fails to connect.
package com.google.android.gms.common;

public class ConnectionResult {
}
