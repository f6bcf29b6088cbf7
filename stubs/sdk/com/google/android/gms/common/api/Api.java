// Stand-in for Play services (its client needs the Play services app): an API a client is built for.
package com.google.android.gms.common.api;

public final class Api {
}
