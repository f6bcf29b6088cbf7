// Stand-in for the Kontakt.io beacon SDK (not served here): a cloud answer, its value (absent unless
// the request succeeded) and its HTTP status.
package com.kontakt.sdk.core.http;

import java.util.NoSuchElementException;

public class HttpResult<T> {
    private final T value;
    private final int statusCode;

    public HttpResult(T value, int statusCode) {
        this.value = value;
        this.statusCode = statusCode;
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value, HTTP status " + statusCode);
        }
        return value;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
