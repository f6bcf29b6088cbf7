// Stand-in for the Kontakt.io beacon SDK (not served here): how a caller reports beacons to
// ActionService, by posting its messages to the service's handler.
package com.kontakt.sdk.android.manager;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.kontakt.sdk.android.device.BeaconDevice;
import com.kontakt.sdk.android.model.Device;
import com.kontakt.sdk.core.interfaces.model.IAction;

import java.util.ArrayList;
import java.util.List;

public class ActionController {
    private final Handler handler;

    public ActionController(Handler handler) {
        this.handler = handler;
    }

    /** Groups actions by their proximity's ordinal. */
    public static SparseArray<List<IAction<Device>>> createActionsArray(List<IAction<Device>> actions) {
        SparseArray<List<IAction<Device>>> array = new SparseArray<List<IAction<Device>>>();
        for (IAction<Device> action : actions) {
            int key = action.getProximity().ordinal();
            if (array.get(key) == null) {
                array.put(key, new ArrayList<IAction<Device>>());
            }
            array.get(key).add(action);
        }
        return array;
    }

    /** Reports a beacon seen: its actions are fetched once, or those of its proximity found. */
    public void requestActions(BeaconDevice beaconDevice) {
        Message.obtain(handler, ActionService.MESSAGE_REQUEST_ACTIONS, beaconDevice).sendToTarget();
    }

    /** Reports the beacon's current proximity: its actions are found if the proximity changed. */
    public void notifyIfActionsFound(BeaconDevice beaconDevice) {
        Message.obtain(handler, ActionService.MESSAGE_NOTIFY_IF_ACTIONS_FOUND, beaconDevice.hashCode(), 0,
                beaconDevice.getProximity()).sendToTarget();
    }

    /** Ends the work: the service releases its cache and fetches and stops. */
    public void finishWork() {
        handler.sendEmptyMessage(ActionService.MESSAGE_WORK_FINISHED);
    }
}
