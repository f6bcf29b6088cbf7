/*
 * Runs a sticky background service that checks the user in at a restaurant when a known beacon
 * comes into range. onStartCommand configures a BeaconManager with this service as its monitoring
 * listener and starts LongRunningGetBeacons, which fetches the group's beacon list into the
 * beacons field and, on success, calls startMonitoring. onBeaconAppeared compares each detected
 * device's UUID with that list and throttles check-ins per minor value through SharedPreferences.
 * It then launches RestaurantCheckIn, whose result goes out as an ordered broadcast carrying the
 * restaurant name. Bound clients talk to the service through a Messenger whose only working
 * command stops monitoring.
 */
package com.jalriren.tableup.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.kontakt.sdk.android.configuration.BeaconActivityCheckConfiguration;
import com.kontakt.sdk.android.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.connection.OnServiceBoundListener;
import com.kontakt.sdk.android.device.BeaconDevice;
import com.kontakt.sdk.android.device.Region;
import com.kontakt.sdk.android.factory.AdvertisingPackage;
import com.kontakt.sdk.android.factory.Filters;
import com.kontakt.sdk.android.manager.BeaconManager;
import com.jalriren.tableup.R;
import com.jalriren.tableup.models.Beacon;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.BeaconResponseWrapper;
import com.jalriren.tableup.models.wrappers.BeaconsWrapper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class BackgroundScanService extends Service implements BeaconManager.MonitoringListener {
    /**
     * Action string of the ordered broadcast: the class's full name followed by ".BROADCAST".
     */
    public static final String BROADCAST = String.format("%s.%s", BackgroundScanService.class.getName(), "BROADCAST");

    public static final String EXTRA_BEACON = "extra_new_beacon";

    public static final String EXTRA_INFO = "extra_info";
    /**
     * Codes placed under EXTRA_INFO; within this service only INFO_BEACON_APPEARED is ever sent.
     */
    public static final int INFO_BEACON_APPEARED = 0x90;
    public static final int INFO_REGION_ABANDONED = 0x79;
    public static final int INFO_REGION_ENTERED = 0x64;
    public static final int INFO_SCAN_STARTED = 0xA9;
    public static final int INFO_SCAN_STOPPED = 0xC4;

    public static final String EXTRA_REGION = "extra_region";

    /**
     * Read-only list of the five INFO_ codes; wrapping Arrays.asList in unmodifiableList makes add
     * or set calls throw.
     */
    public static final List<Integer> INFO_LIST = Collections.unmodifiableList(Arrays.asList(
            INFO_BEACON_APPEARED, INFO_REGION_ABANDONED, INFO_REGION_ENTERED, INFO_SCAN_STARTED, INFO_SCAN_STOPPED
    ));

    private static final double ACCEPT_DISTANCE = 1.5;

    private BeaconManager beaconManager;
    /**
     * Filled from the background thread by LongRunningGetBeacons and read by onBeaconAppeared; it
     * stays null until a fetch succeeds, so no beacon triggers a check-in before then.
     */
    private List<Beacon> beacons;
    /**
     * Preferences file that stores, per beacon minor value, the earliest time in milliseconds at
     * which the next check-in is allowed.
     */
    public static final String PREFS_NAME = "TableUpUserFile";


    /**
     * Refers to the service itself; it is handed to RestaurantCheckIn so the current user can be
     * looked up.
     */
    private Context context = this;


    /**
     * Builds the Intent for BROADCAST; EXTRA_BEACON carries the restaurant name rather than beacon
     * data, and it is null if setRestaurantName was never called.
     */
    private static class BroadcastBuilder {
        private int info;
        private String restaurantName;

        public BroadcastBuilder setInfo(int info) {
            this.info = info;
            return this;
        }

        Intent build() {
            Intent intent = new Intent(BROADCAST);
            intent.putExtra(EXTRA_BEACON, this.restaurantName);
            intent.putExtra(EXTRA_INFO, info);
            return intent;
        }

        public String getRestaurantName() {
            return restaurantName;
        }

        public BroadcastBuilder setRestaurantName(String restaurantName) {
            this.restaurantName = restaurantName;
            return this;
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A new manager is created on every start command, replacing whatever manager the field
        // held before.
        this.beaconManager = BeaconManager.newInstance(this);


        beaconManager.setScanMode(1);
        beaconManager.setBeaconActivityCheckConfiguration(BeaconActivityCheckConfiguration.DEFAULT);
        beaconManager.setForceScanConfiguration(ForceScanConfiguration.DEFAULT);

        // Registers this service so that onBeaconAppeared and the other MonitoringListener
        // callbacks fire once monitoring starts.
        beaconManager.registerMonitoringListener(this);


        // Get Beacons
        new LongRunningGetBeacons().execute();

        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onStartCommand again and refetches the beacon list.
        return Service.START_STICKY;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding clients receive the Messenger's binder, so every Message they send is handled by
        // ServiceHandler.
        return serviceMessenger.getBinder();
    }

    @Override
    public void onBeaconAppeared(Region region, BeaconDevice beaconDevice) {
        // Until LongRunningGetBeacons has stored a list, detections are ignored.
        if (this.beacons != null) {

            for (Beacon b : this.beacons) {
                // Matching uses the UUID alone, compared case-insensitively by uppercasing both
                // sides; major and minor play no part, so one fetched beacon can match many
                // devices that share its UUID.
                if (beaconDevice.getProximityUUID().toString().toUpperCase().equals(b.getUuid().toUpperCase())) {

                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();

                    Integer minorInt = beaconDevice.getMinor();
                    // The stored value is the next allowed check-in time, keyed by the detected
                    // device's minor as a string; -1 means nothing has been stored yet.
                    Long lastCheckIn = settings.getLong(minorInt.toString(), -1);

                    if (lastCheckIn > 0) {
                        Date checkInDate = new Date(lastCheckIn);
                        Date nowDate = new Date();
                        // Example: a check-in at 10:00 on day 1 stores 10:00 on day 2, so the same
                        // minor seen at 09:00 on day 2 is skipped, while a sighting at 10:01 on
                        // day 2 checks in again.
                        if (checkInDate.before(nowDate)) {
                            // Without a signed-in user that has an id, the timestamp is left
                            // untouched, so the next appearance tries again.
                            if (User.getCurrentUser(this) != null && User.getCurrentUser(this).getUserId() != null) {
                                // reset the date so they can check in tomorrow
                                Date currentDate = new Date();
                                Calendar c = Calendar.getInstance();
                                c.setTime(currentDate);
                                c.add(Calendar.DATE, 1);
                                currentDate = c.getTime();
                                // The timestamp is written before the network call, so this minor
                                // stays throttled for a day even if the check-in request then
                                // fails.
                                editor.putLong(minorInt.toString(), currentDate.getTime());
                                editor.apply();

                                // call to reward checkin
                                new RestaurantCheckIn(beaconDevice, region, context).execute();
                            }
                        }
                    } else {
                        // First sighting of this minor: the same steps as above, with no waiting
                        // period.
                        if (User.getCurrentUser(this) != null && User.getCurrentUser(this).getUserId() != null) {
                                // reset the date so they can check in tomorrow
                                Date currentDate = new Date();
                                Calendar c = Calendar.getInstance();
                                c.setTime(currentDate);
                                c.add(Calendar.DATE, 1);
                                currentDate = c.getTime();
                                editor.putLong(minorInt.toString(), currentDate.getTime());
                                editor.apply();

                                // call to reward checkin
                                new RestaurantCheckIn(beaconDevice, region, context).execute();
                            }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null manager is what LongRunningGetBeacons.onPostExecute checks to avoid starting
        // monitoring on a destroyed service.
        if (this.beaconManager != null) {
            this.beaconManager.disconnect();
            this.beaconManager = null;
        }
    }

    @Override
    public void onMonitorStart() {}

    @Override
    public void onMonitorStop() {}

    @Override
    public void onBeaconsUpdated(Region region, List<BeaconDevice> beaconDevices) {}

    @Override
    public void onRegionAbandoned(Region region) {}

    @Override
    public void onRegionEntered(Region region) {}

    private void startMonitoring() {
        try {
            // When already connected, the method returns without calling startMonitoring;
            // otherwise monitoring begins only inside the connection callback.
            if (!beaconManager.isConnected()) {
                this.beaconManager.connect(new OnServiceBoundListener() {
                    @Override
                    public void onServiceBound() throws RemoteException {
                        beaconManager.startMonitoring();
                    }
                });
            } else {
                return;
            }

        } catch (RemoteException e) {
            // A RemoteException from connect is rethrown unchecked, so it propagates out of
            // onPostExecute on the main thread.
            throw new IllegalStateException(e);
        }
    }

    private void stopMonitoring() {
        beaconManager.stopMonitoring();
    }

    private void sendScanBroadcast(final Intent intent) {
        // Ordered delivery with no required permission: receivers get the intent one at a time by
        // priority and may abort it.
        sendOrderedBroadcast(intent, null);
    }

    private final Messenger serviceMessenger = new Messenger(new ServiceHandler());

    private class ServiceHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            final int what = msg.what;
            // Message code 25 stops monitoring, code 16 is accepted with no effect, and any other
            // code throws IllegalArgumentException.
            switch (what) {
                case 25:
                    stopMonitoring();
                    break;
                case 16:
                    // start requests are accepted but ignored
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported message Id: " + what);
            }
        }
    }


    /**
     * Passes an advertising package when its minor equals the minor value of any beacon in the
     * given list; an empty list passes nothing.
     */
    private class RestaurantBeaconFilter extends Filters.CustomFilter {

        private List<Beacon> beacons;

        RestaurantBeaconFilter(final List<Beacon> beacons) {
            this.beacons = beacons;
        }

        @Override
        public Boolean apply(final AdvertisingPackage advertisingPackage) {
            Boolean pass = false;
            for (Beacon b : this.beacons) {
                if (b.getMinorValue() == advertisingPackage.getMinor()) {
                    pass = true;
                }
            }

            return pass;
        }
    }


    private class LongRunningGetBeacons extends AsyncTask<Void, Void, Boolean> {

        LongRunningGetBeacons() { }

        @Override
        protected Boolean doInBackground(Void ... voids) {

            Map<String, String> vars = new HashMap<String, String>();

            // The endpoint is built from the base-URL and prefix string resources, and groupId is
            // its only query parameter.
            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) +  "/rewardCheckInMobileAPI/getBeacons";

            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            builder.queryParam("groupId", getString(R.string.group_id));

            // The Jackson converter lets the JSON body be read into BeaconsWrapper; vars is empty
            // because the URL is already fully built and has no template variables.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            try {
                BeaconsWrapper response = restTemplate.getForObject(builder.build().toUriString(), BeaconsWrapper.class, vars);
                if (response != null) {
                    beacons = response.getBeacons();
                    return true;
                }
                return false;
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected void onPostExecute(Boolean result) {
            // The service may have been destroyed, and its manager released, meanwhile.
            if (result && beaconManager != null) {
                startMonitoring();
            }
        }
    }

    private class RestaurantCheckIn extends AsyncTask<Void, Void, Boolean> {
        private BeaconDevice beacon;
        private Region region;
        private Context context;
        private Restaurant restaurant;

        RestaurantCheckIn(final BeaconDevice beacon, final Region region, final Context context) {
            super();
            this.beacon = beacon;
            this.region = region;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void ... voids) {

            Map<String, String> vars = new HashMap<String, String>();

            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) +  "/rewardCheckInMobileAPI/saveRewardCheckIn";

            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            builder.queryParam("groupId", getString(R.string.group_id));
            // The current user is looked up again here, on the background thread, after
            // onBeaconAppeared checked that one was signed in before starting this task.
            builder.queryParam("userId", User.getCurrentUser(this.context).getUserId());
            builder.queryParam("majorValue", this.beacon.getMajor());
            builder.queryParam("minorValue", this.beacon.getMinor());
            // The UUID is sent uppercased, the same form used for the comparison in
            // onBeaconAppeared.
            builder.queryParam("uuid", this.beacon.getProximityUUID().toString().toUpperCase());


            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            try {
                BeaconResponseWrapper response = restTemplate.getForObject(builder.build().toUriString(), BeaconResponseWrapper.class, vars);
                if (response != null) {
                    this.restaurant = response.getRestaurant();
                    return true;
                }
                return false;
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected void onPostExecute(Boolean result) {
            // A broadcast goes out only when the server returned a restaurant with a name;
            // otherwise the check-in produces nothing visible, while its throttle timestamp stays
            // set.
            if (result && this.restaurant != null && this.restaurant.getName() != null) {
                sendScanBroadcast(
                        new BroadcastBuilder()
                                .setInfo(INFO_BEACON_APPEARED)
                                .setRestaurantName(this.restaurant.getName())
                                .build()
                );
            }
        }
    }

}
