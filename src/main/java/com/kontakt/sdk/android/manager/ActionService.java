/*
 * Bound Android service that fetches actions for beacons from the HTTP API, caches them by beacon
 * hash and proximity, and hands matching actions to the notifier held in the configuration. Work
 * arrives as messages on the handler wrapped by getController: request actions for a beacon,
 * report actions when a beacon's proximity changes, or finish. requestActions puts an empty
 * placeholder in the LRU cache and starts a fetch on the configured executor, which later replaces
 * it with actions grouped by proximity ordinal. The finish message clears the cache and proximity
 * state, shuts the executor down, resets the configuration and stops the service.
 */
package com.kontakt.sdk.android.manager;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.LruCache;
import android.util.SparseArray;

import com.kontakt.sdk.android.device.BeaconDevice;
import com.kontakt.sdk.android.http.KontaktApiClient;
import com.kontakt.sdk.android.manager.ActionManager.Configuration;
import com.kontakt.sdk.android.model.Device;
import com.kontakt.sdk.android.util.Logger;
import com.kontakt.sdk.core.Proximity;
import com.kontakt.sdk.core.http.HttpResult;
import com.kontakt.sdk.core.interfaces.model.IAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public class ActionService extends Service implements ConfigurationAccessor<ActionManager.Configuration> {
    public static final String TAG = "ActionService";

    public static final int MESSAGE_REQUEST_ACTIONS = 1;
    public static final int MESSAGE_NOTIFY_IF_ACTIONS_FOUND = 3;
    public static final int MESSAGE_WORK_FINISHED = 4;

    /**
     * Last proximity reported per device hash. It is static, so all service instances share it
     * until cleanUp clears it.
     */
    private static final SparseArray<Proximity> HASH_PROXIMITY_ARRAY = new SparseArray<Proximity>();

    private IBinder binder;
    /**
     * Volatile because fetch runnables read configuration on executor threads while init or
     * cleanUp may replace it on another thread.
     */
    private volatile Configuration configuration = Configuration.NULL_CONFIGURATION;
    private Handler messagingHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        this.binder = new ServiceBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.binder = null;
        this.messagingHandler = null;
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void init(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Returns the controller used to access this service
     *
     * @return {@link ActionController} used to access this service
     */
    public ActionController getController() {
        // Each call makes a new controller, but all wrap the same lazily created handler.
        return new ActionController(getMessagingHandler());
    }

    void notifyIfActionFound(int deviceHash, Proximity proximity) {
        Proximity lastProximity = HASH_PROXIMITY_ARRAY.get(deviceHash);
        // First sighting gives null and so always differs; NEAR followed by NEAR is skipped, while
        // NEAR followed by FAR looks up the FAR actions.
        if (lastProximity != proximity) {
            List<IAction<Device>> possibleActions = getCachedActionsForProximity(deviceHash, proximity);
            if (!possibleActions.isEmpty()) {
                Logger.d(TAG + ": notifying " + possibleActions.size() + " actions for proximity " + proximity.name());
                onActionsFound(possibleActions);
            }
            // Stored even when no actions were found, so actions loaded later for this same
            // proximity are not reported until the proximity changes.
            HASH_PROXIMITY_ARRAY.put(deviceHash, proximity);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    void requestActions(BeaconDevice beaconDevice) {
        // The beacon's hashCode keys both the cache and the proximity array, so beacons with equal
        // hashes share entries.
        final int hash = beaconDevice.hashCode();
        final LruCache<Integer, SparseArray<List<IAction<Device>>>> actionsCache = configuration.actionsCache;

        SparseArray<List<IAction<Device>>> proximityActionsForBeacon = actionsCache.get(hash);
        if (proximityActionsForBeacon == null) {
            // The placeholder stops repeated requests from starting more fetches while one runs;
            // they find an empty array and report nothing. If the fetch fails, the placeholder
            // stays until the cache evicts it, so no retry happens.
            actionsCache.put(hash, new SparseArray<List<IAction<Device>>>(0));
            loadActionsForBeacon(beaconDevice);
        } else {
            // Indexed by proximity ordinal, matching how getCachedActionsForProximity reads the
            // array.
            List<IAction<Device>> possibleActions = proximityActionsForBeacon.get(beaconDevice.getProximity().ordinal());
            if (possibleActions != null && !possibleActions.isEmpty()) {
                onActionsFound(possibleActions);
            }
        }
    }

    /**
     * Created on first use; after onDestroy or cleanUp set it to null, the next call builds a new
     * handler.
     */
    Handler getMessagingHandler() {
        if (messagingHandler == null) {
            messagingHandler = new MessagingHandler(ActionService.this);
        }
        return messagingHandler;
    }

    /**
     * Prepares service to be terminated
     * This method is called just before going to the Stopped state
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void cleanUp() {
        HASH_PROXIMITY_ARRAY.clear();
        // Trimming to size 0 evicts every cached entry.
        configuration.actionsCache.trimToSize(0);
        // Fetches started after this point end in the RejectedExecutionException branch of
        // loadActionsForBeacon.
        configuration.requestExecutor.shutdownNow();
        messagingHandler = null;
        configuration = Configuration.NULL_CONFIGURATION;
    }

    private List<IAction<Device>> getCachedActionsForProximity(int deviceHash, Proximity proximity) {
        SparseArray<List<IAction<Device>>> actionsForProximities = getCachedActions(deviceHash);
        if (actionsForProximities == null) {
            return Collections.emptyList();
        }
        // Null here covers both the empty placeholder and a proximity with no actions.
        if (actionsForProximities.get(proximity.ordinal()) == null) {
            return Collections.emptyList();
        }
        return actionsForProximities.get(proximity.ordinal());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private SparseArray<List<IAction<Device>>> getCachedActions(int deviceHash) {
        return configuration.actionsCache.get(deviceHash);
    }

    private void loadActionsForBeacon(BeaconDevice beaconDevice) {
        final UUID proximityUUID = beaconDevice.getProximityUUID();
        final int major = beaconDevice.getMajor();
        final int minor = beaconDevice.getMinor();
        final int hashCode = beaconDevice.hashCode();
        Logger.d(TAG + ": Loading actions for beacon " + proximityUUID + ", major: " + major + ", minor: " + minor);

        ExecutorService requestExecutor = configuration.requestExecutor;
        try {
            requestExecutor.execute(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
                public void run() {
                    // A new client is made for each request and closed in the finally block.
                    KontaktApiClient apiClient = KontaktApiClient.newInstance();
                    try {
                        HttpResult<Collection<IAction<Device>>> result = apiClient.getActionsForDevice(proximityUUID, major, minor);
                        if (result.isPresent()) {
                            final List<IAction<Device>> actions = Collections.unmodifiableList(new ArrayList<IAction<Device>>(result.get()));
                            // Replaces the placeholder with actions split by proximity;
                            // configuration is read when the task runs, so after cleanUp the
                            // result goes into the reset configuration's cache.
                            configuration.actionsCache.put(hashCode, ActionController.createActionsArray(actions));
                        } else {
                            Logger.d(TAG, ": Action Result for beacon device", "(Proximity UUID : ", proximityUUID.toString(),
                                    ", major: " + major, ", minor: " + minor, ") - actions not found, Http Status: " + result.getStatusCode());
                        }
                    } catch (Exception e) {
                        // Failures are only logged and the placeholder stays in the cache.
                        Logger.d(TAG, ": exception thrown during fetching actions. " + e);
                    } finally {
                        apiClient.close();
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            Logger.d(TAG + ": Actions not fetched. Request executor is shut down.");
        }
    }

    private void onActionsFound(List<IAction<Device>> actions) {
        configuration.actionNotifier.onActionsFound(actions);
    }

    /**
     * Internal Service Handler, responsible for proximity changes and actions requests
     */
    static private class MessagingHandler extends Handler {
        private ActionService service;

        public MessagingHandler(ActionService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            // For the notify message, arg1 carries the device hash and obj the Proximity; for a
            // request, obj is the BeaconDevice.
            switch (msg.what) {
                case MESSAGE_REQUEST_ACTIONS:
                    service.requestActions((BeaconDevice) msg.obj);
                    break;
                case MESSAGE_NOTIFY_IF_ACTIONS_FOUND:
                    service.notifyIfActionFound(msg.arg1, (Proximity) msg.obj);
                    break;
                case MESSAGE_WORK_FINISHED:
                    // State is cleared before stopSelf so pending fetches and cached actions do
                    // not outlive the service.
                    service.cleanUp();
                    service.stopSelf();
                    break;
                default:
                    // Any other code, including 2, throws.
                    throw new IllegalStateException("Unsupported message code");
            }
        }
    }

    /**
     * Lets clients bound in the same process reach the service instance directly.
     */
    public class ServiceBinder extends Binder {
        public ActionService getServiceInstance() {
            return ActionService.this;
        }
    }
}
