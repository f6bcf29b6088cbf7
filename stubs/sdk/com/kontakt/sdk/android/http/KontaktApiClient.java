// Stand-in for the Kontakt.io beacon SDK's cloud client (the cloud is not to be had here): an
// in-memory cloud holding the actions its owner attached to each beacon (proximity UUID, major, minor).
package com.kontakt.sdk.android.http;

import com.kontakt.sdk.android.model.Device;
import com.kontakt.sdk.core.http.HttpResult;
import com.kontakt.sdk.core.interfaces.model.IAction;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class KontaktApiClient {
    private static final Map<String, Collection<IAction<Device>>> ACTIONS = new ConcurrentHashMap<String, Collection<IAction<Device>>>();

    public static KontaktApiClient newInstance() {
        return new KontaktApiClient();
    }

    /** What the cloud's owner does in its console: attaches actions to a beacon, replacing earlier ones. */
    public static void putActions(UUID proximityUUID, int major, int minor, Collection<IAction<Device>> actions) {
        ACTIONS.put(key(proximityUUID, major, minor), new ArrayList<IAction<Device>>(actions));
    }

    public HttpResult<Collection<IAction<Device>>> getActionsForDevice(UUID proximityUUID, int major, int minor) {
        Collection<IAction<Device>> actions = ACTIONS.get(key(proximityUUID, major, minor));
        if (actions == null) {
            return new HttpResult<Collection<IAction<Device>>>(null, HttpURLConnection.HTTP_NOT_FOUND);
        }
        return new HttpResult<Collection<IAction<Device>>>(new ArrayList<IAction<Device>>(actions), HttpURLConnection.HTTP_OK);
    }

    /** The in-memory cloud holds no connection, so there is nothing to release. */
    public void close() {
    }

    private static String key(UUID proximityUUID, int major, int minor) {
        return proximityUUID.toString().toUpperCase() + ":" + major + ":" + minor;
    }
}
