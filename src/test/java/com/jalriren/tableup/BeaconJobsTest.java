/*
 * Drives the background scan, beacon-logging and beacon-action services under Robolectric against
 * the API server that ApiServerRule starts for each test. A test queues a fake advertisement with
 * advertise, which puts a scan result into the shadow LE scanner, and may store a user with logIn.
 * It then runs BackgroundScanService through runScan, which idles the main looper so the service's
 * tasks and broadcast finish before the assertions. Results are read from the server's check-ins
 * and balances, the posted notifications, and the scan service's shared preferences, which hold
 * entries keyed by the beacon's minor as text. The last two tests cover BeaconService's log output
 * and ActionService's cached actions apart from the scan path.
 */
package com.jalriren.tableup;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.util.LruCache;
import android.util.SparseArray;

import com.fasterxml.jackson.databind.JsonNode;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.services.BackgroundScanService;
import com.jalriren.tableup.services.BeaconService;
import com.kontakt.sdk.android.device.BeaconDevice;
import com.kontakt.sdk.android.http.KontaktApiClient;
import com.kontakt.sdk.android.manager.ActionController;
import com.kontakt.sdk.android.manager.ActionManager;
import com.kontakt.sdk.android.manager.ActionService;
import com.kontakt.sdk.android.model.Device;
import com.kontakt.sdk.core.Proximity;
import com.kontakt.sdk.core.interfaces.model.IAction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check-in on a known beacon and its notification, the beacon log, beacon actions. */
@RunWith(RobolectricTestRunner.class)
public class BeaconJobsTest {
    /**
     * Advertisements carrying this UUID are the ones the scan service acts on. A random UUID
     * leaves no entry in its preferences, as unknownBeaconsCheckNothingIn shows.
     */
    private static final UUID GROUP_UUID = UUID.fromString("3B5E1F2A-7C44-4D0E-9A61-5F0C2B8D7E19");

    /**
     * Each test gets its own server state, so counts such as checkIns.size() start from the seeded
     * data rather than from what an earlier test wrote.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * The same application that the services and User.save use, so the preferences and
     * notifications read here are the ones the code under test wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** An iBeacon advertisement as the radio hands it to the platform scanner. */
    private static void advertise(UUID uuid, int major, int minor) {
        // The buffer is 27 bytes: a 6-byte header, the UUID as two 8-byte halves, major and minor
        // as 2-byte shorts, and one trailing byte. Major and minor are cast to short, so a value
        // above 65535 would keep only its low 16 bits.
        byte[] adv = ByteBuffer.allocate(27).put(new byte[]{26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59).array();
        // Enabling the adapter here means a later scan finds Bluetooth on.
        // beaconServiceLogsBeaconsOnceBluetoothIsOn turns it off again afterwards to reach the
        // disabled path.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The device address ends in the last digit of minor, so minor 101 gives 00:11:22:33:44:51
        // and 999 gives 00:11:22:33:44:59. The two advertisements in unknownBeaconsCheckNothingIn
        // therefore come from different devices. The RSSI of -65 and timestamp 0 are fixed.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:5" + minor % 10), ScanRecord.parseFromBytes(adv), -65, 0L));
    }

    /**
     * Stores a verified user with id 1 as the current user. points() and the check-in assertions
     * look for this id in the server state, and without it the scan service records nothing (see
     * noCheckInWithoutUser).
     */
    private void logIn() {
        User user = new User();
        user.setUserId("1");
        user.setUsername("ann@example.com");
        user.setFirstname("Ann");
        user.setPhoneNumberVerified(true);
        user.save(app);
    }

    /** Starts the scan service as MainActivity does and lets its tasks and broadcast run. */
    private ServiceController<BackgroundScanService> runScan() {
        // create() then startCommand(0, 1) follows the platform lifecycle with flags 0 and start
        // id 1. The returned controller lets a caller destroy the service between runs.
        ServiceController<BackgroundScanService> scan = Robolectric.buildService(BackgroundScanService.class).create().startCommand(0, 1);
        // Idling delivers the posted results of the inline AsyncTasks and the broadcast. Without
        // it the assertions would run before any check-in was made.
        shadowOf(getMainLooper()).idle();
        return scan;
    }

    private List<Notification> notifications() {
        // Every notification posted through the shadow NotificationManager so far in this test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Reads user 1's points at one restaurant from the server's balances. A missing balance row
     * counts as 0, so a first check-in at a restaurant without a row would still compare against
     * 0.
     */
    private int points(int restaurantId) {
        for (JsonNode b : api.server.state().where("balances", "userId", "1")) {
            if (b.get("restaurantId").asInt() == restaurantId) return b.get("points").asInt();
        }
        return 0;
    }

    @Test
    public void scanStoppedBeforeTheBeaconListArrivesEndsQuietly() {
        ServiceController<BackgroundScanService> scan = Robolectric.buildService(BackgroundScanService.class).create();
        // Calling onStartCommand without idling leaves the beacon-list fetch's result pending on
        // the main looper. Destroying first and idling afterwards delivers that result to a
        // destroyed service. The test only requires that no exception escapes.
        scan.get().onStartCommand(new Intent(), 0, 1);
        scan.destroy();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void knownBeaconChecksInOnceAndNotifiesRestaurant() {
        logIn();
        // Read before the scan, so the +10 check below holds whatever balance the seeded data
        // starts with.
        int before = points(1);
        // Major 1, minor 101 is a beacon the server ties to restaurant 1. That restaurant's name
        // becomes the notification title checked below.
        advertise(GROUP_UUID, 1, 101);
        runScan();

        JsonNode checkIns = api.server.state().list("checkIns");
        assertEquals(1, checkIns.size());
        assertEquals("1", checkIns.get(0).get("userId").asText());
        assertEquals(1, checkIns.get(0).get("restaurantId").asInt());
        // One check-in adds exactly 10 points to that restaurant's balance.
        assertEquals(before + 10, points(1));
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("Brass Anchor Taphouse", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void sameBeaconSameDayChecksInOnceAndAgainNextDay() {
        logIn();
        int before = points(2);
        advertise(GROUP_UUID, 2, 201);
        // Two scans on the same day. The preference entry written by the first keeps the second
        // from checking in again.
        runScan().destroy();
        runScan().destroy();
        assertEquals(1, api.server.state().list("checkIns").size());

        // the next day: the stored date has passed
        app.getSharedPreferences(BackgroundScanService.PREFS_NAME, Context.MODE_PRIVATE).edit().putLong("201", System.currentTimeMillis() - 1).apply();
        // This scan checks in again. Yet the balance assertion below expects only one +10 since
        // the start of the test, so the second check-in must earn no further points.
        runScan();
        assertEquals(2, api.server.state().list("checkIns").size());
        assertEquals(before + 10, points(2));
    }

    @Test
    public void noCheckInWithoutUser() {
        advertise(GROUP_UUID, 1, 102);
        runScan().destroy();
        // Without a user the service stores nothing for minor 102. That is why the later scan
        // after logIn can still check in.
        assertFalse(app.getSharedPreferences(BackgroundScanService.PREFS_NAME, Context.MODE_PRIVATE).contains("102"));
        assertEquals(0, api.server.state().list("checkIns").size());

        logIn();
        // Same advertisement, now with a user. The earlier run left no preference entry, so this
        // one checks in.
        runScan();
        assertEquals(1, api.server.state().list("checkIns").size());
    }

    @Test
    public void unknownBeaconsCheckNothingIn() {
        logIn();
        // A snapshot of every balance as JSON text, compared whole at the end to show nothing
        // changed.
        String balances = api.server.state().list("balances").toString();
        // A random UUID that reuses minor 101, showing that the UUID alone decides whether a frame
        // is kept.
        advertise(UUID.randomUUID(), 1, 101);
        advertise(GROUP_UUID, 1, 999);
        runScan();
        // a foreign UUID is ignored; the group UUID's frame went to the server, which knows no beacon 999
        assertFalse(app.getSharedPreferences(BackgroundScanService.PREFS_NAME, Context.MODE_PRIVATE).contains("101"));
        assertTrue(app.getSharedPreferences(BackgroundScanService.PREFS_NAME, Context.MODE_PRIVATE).contains("999"));
        assertEquals(0, api.server.state().list("checkIns").size());
        assertEquals(balances, api.server.state().list("balances").toString());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void beaconServiceLogsBeaconsOnceBluetoothIsOn() {
        advertise(GROUP_UUID, 1, 101);
        // Bluetooth is switched off after the advertisement is queued. The first start must
        // therefore log nothing even though a scan result exists.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ServiceController<BeaconService> service = Robolectric.buildService(BeaconService.class).create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag("MainActivity").isEmpty());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A second start command, with id 2, after enabling Bluetooth. The test expects the
        // service to scan now and log both major and minor under the MainActivity tag, using the
        // exact em-dash messages below.
        service.startCommand(0, 2);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) logged.add(item.msg);
        assertTrue(logged.contains("Beacon detected major — 1"));
        assertTrue(logged.contains("Beacon detected minor — 101"));
    }

    @Test
    public void actionServiceNotifiesCachedActionsOnProximityChange() throws Exception {
        // Two actions that differ only in proximity. Each lambda implements the interface's single
        // method by returning its proximity.
        IAction<Device> near = () -> Proximity.NEAR, far = () -> Proximity.FAR;
        // Makes the API client hold both actions for beacon 1/101 of the group UUID, so
        // requestActions has something to fetch.
        KontaktApiClient.putActions(GROUP_UUID, 1, 101, Arrays.asList(near, far));
        ServiceController<ActionService> controller = Robolectric.buildService(ActionService.class).create();
        // Binding returns the ServiceBinder, whose getServiceInstance gives the running
        // ActionService. init below is called before getController, the order this test relies on.
        ActionService service = ((ActionService.ServiceBinder) controller.get().onBind(null)).getServiceInstance();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Capacity 10, each Integer key holding a SparseArray of action lists. The test checks at
        // the end that finishWork empties it.
        LruCache<Integer, SparseArray<List<IAction<Device>>>> cache = new LruCache<>(10);
        // found::add receives each list of actions the controller reports, in the order reported.
        List<List<IAction<Device>>> found = new ArrayList<>();
        service.init(new ActionManager.Configuration(cache, executor, found::add));

        ActionController actions = service.getController();
        BeaconDevice nearBeacon = new BeaconDevice(null, GROUP_UUID, 1, 101, Proximity.NEAR);
        // After the request, idling delivers main-thread results. The empty task submitted to the
        // single-thread executor and awaited with get() can only run after work queued earlier on
        // that executor. The fetched actions are therefore in place before the notify calls.
        actions.requestActions(nearBeacon);
        shadowOf(getMainLooper()).idle();
        executor.submit(() -> { }).get();
        // NEAR twice, then FAR. The expected result holds one NEAR list and one FAR list: a
        // repeated proximity is reported once, and a change reports the actions for the new
        // proximity.
        actions.notifyIfActionsFound(nearBeacon);
        actions.notifyIfActionsFound(nearBeacon);
        actions.notifyIfActionsFound(new BeaconDevice(null, GROUP_UUID, 1, 101, Proximity.FAR));
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(Arrays.asList(near), Arrays.asList(far)), found);

        // After finishWork and an idle, the service has stopped itself, shut down the executor it
        // was given and emptied the cache.
        actions.finishWork();
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(executor.isShutdown());
        assertEquals(0, cache.size());
    }
}
