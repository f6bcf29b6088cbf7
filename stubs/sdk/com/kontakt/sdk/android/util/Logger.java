// Stand-in for the Kontakt.io beacon SDK (not served here): its debug log.
package com.kontakt.sdk.android.util;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String... parts) {
        StringBuilder message = new StringBuilder();
        for (String part : parts) {
            message.append(part);
        }
        Log.d("KontaktSDK", message.toString());
    }
}
