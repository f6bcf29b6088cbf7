// Stand-in for the Kontakt.io beacon SDK (not served here): a service that is given its configuration.
package com.kontakt.sdk.android.manager;

public interface ConfigurationAccessor<T> {
    T getConfiguration();

    void init(T configuration);
}
