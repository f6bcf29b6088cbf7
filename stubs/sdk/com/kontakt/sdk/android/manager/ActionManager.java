// Stand-in for the Kontakt.io beacon SDK (not served here): the configuration ActionService works with.
package com.kontakt.sdk.android.manager;

import android.util.LruCache;
import android.util.SparseArray;

import com.kontakt.sdk.android.model.Device;
import com.kontakt.sdk.core.interfaces.model.IAction;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ActionManager {
    private ActionManager() {
    }

    /** Told of the actions due for a beacon at the user's proximity. */
    public interface ActionNotifier {
        void onActionsFound(List<IAction<Device>> actions);
    }

    public static final class Configuration {
        /** Used until init: a small cache and one fetch thread, and actions found go nowhere. */
        public static final Configuration NULL_CONFIGURATION = new Configuration(
                new LruCache<Integer, SparseArray<List<IAction<Device>>>>(1), Executors.newSingleThreadExecutor(),
                new ActionNotifier() {
                    @Override
                    public void onActionsFound(List<IAction<Device>> actions) {
                    }
                });

        /** Per beacon hash, its actions keyed by Proximity.ordinal(). */
        public final LruCache<Integer, SparseArray<List<IAction<Device>>>> actionsCache;
        public final ExecutorService requestExecutor;
        public final ActionNotifier actionNotifier;

        public Configuration(LruCache<Integer, SparseArray<List<IAction<Device>>>> actionsCache,
                             ExecutorService requestExecutor, ActionNotifier actionNotifier) {
            this.actionsCache = actionsCache;
            this.requestExecutor = requestExecutor;
            this.actionNotifier = actionNotifier;
        }
    }
}
