// Stand-in for the Kontakt.io beacon SDK (not served here): an action the beacon cloud attaches to a
// device (T), due when the user is at the action's proximity.
package com.kontakt.sdk.core.interfaces.model;

import com.kontakt.sdk.core.Proximity;

public interface IAction<T> {
    Proximity getProximity();
}
