/*
 * Receives fused location updates from Google Play services and sends each accepted fix to the
 * server through the update-location service. The constructor registers this object as the
 * listener right away, using a high-accuracy request whose interval and minimum distance come from
 * Utility. onLocationChanged filters fixes by validity, accuracy and distance from the last
 * accepted fix, then sendFusedLocation builds the extra data and sends it with the default
 * configuration's auth and device id. After a successful send, keepSentLocation stores the fix in
 * the local database as the last location and adds it to the map of sent locations, keyed by the
 * fix time. stopLocationUpdates removes the registration.
 */
package com.pelmerex;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.pelmerex.util.ExtraBuilder;

import java.util.HashMap;
import java.util.Map;

import soa.api.user.location.UserLocation_UpdateLocationService;

public class FusedLocationTracker implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener
{
    GoogleApiClient googleApiClient;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Time of the last accepted fix, taken from the fix itself. It stays -1 until the first fix is
     * accepted.
     */
    private long lastFusedUpdateTimestamp = -1;
    /**
     * Last accepted fix. While it is null, the first valid and accurate fix passes without any
     * distance check.
     */
    private Location lastFusedLocation = null;
    private Location lastFusedGeohashLocation = null;
    private final Context context;

    /**
     * Updates are requested inside the constructor, so callbacks can begin as soon as the object
     * exists. The same context is used later to read and write the map of sent locations.
     */
    public FusedLocationTracker(Context context) {
        this.context = context;
        initFusedLocationListeners();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("GeoQ", "onConnected - isConnected ...............: " + googleApiClient.isConnected());
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("GeoQ","Connection failed: "+connectionResult.toString());
    }

	//Here when a new location is detected
    @Override
    public void onLocationChanged(Location location)
    {
            Log.d("GeoQ","Firing onLocationChanged..............................................");

            //Comprobamos que sea valida
            try {
                // A location is sent when it is valid, accurate enough and far enough from the last
                // one sent. Any exception is printed and swallowed, so this listener callback never
                // throws.
                if (Utility.validLocation(location) && Utility.accuracyOk(location)
                        && (lastFusedLocation == null || checkRealChangeFusedLocation(lastFusedLocation, location))) {
                    lastFusedLocation = location;
                    lastFusedUpdateTimestamp = location.getTime();
                    sendFusedLocation(location, 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    private synchronized void initFusedLocationListeners() {
        try {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            // The provider already drops updates closer together than
            // Utility.getLocationMinDistance(). onLocationChanged then applies a second filter
            // against GeoQSDK.min_distance_new_location.
            LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, Utility.getLocationUpdateTime())
                    .setMinUpdateDistanceMeters(Utility.getLocationMinDistance())
                    .build();
            // Callbacks are delivered on the main looper, so onLocationChanged and the start of
            // each send run on the main thread.
            mFusedLocationClient.requestLocationUpdates(request, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without location permission the request is only logged. mFusedLocationClient is
            // still assigned, so stopLocationUpdates can still be called.
            Log.d("GeoQ", "No location permission: " + e.getMessage());
        }
    }

    /**
     * Stops the location updates that this tracker asked for.
     */
    public synchronized void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(this);
    }

    /**
     * Returns true only when the new fix is strictly farther than the threshold. With a threshold
     * of 50, a distance of 50.0 m gives false and 50.1 m gives true. A null new fix gives false.
     * lastFL must be non-null, which the caller checks.
     */
    private boolean checkRealChangeFusedLocation(Location lastFL, Location newFL) {
        if(newFL!= null) {
            if (lastFL.distanceTo(newFL) > GeoQSDK.min_distance_new_location) {
                Log.d("GeoQ", "checkRealChangeFusedLocation .........return true..............");
                return true;
            }
        }
        Log.d("GeoQ","checkRealChangeFusedLocation .........return false..............");
        return false;
    }

    /**
     * dwt appears only in the log line. The fix time is kept in timestamp and later becomes the
     * key in the sent map.
     */
    public void sendFusedLocation(Location location , int dwt)
    {
        float velocidad = location.getSpeed();
        double altitud = location.getAltitude();
        float accuracy = location.getAccuracy();
        float bearing = location.getBearing();
        String provider = location.getProvider();
        long timestamp = location.getTime();

        Log.d("GeoQ","sendFusedLocation ...."+location.getLatitude()+"..."+location.getLongitude()+".....dwt:"+dwt);
        // This is the date of sending, not the time of the fix, and it goes into the extra as
        // "date".
        String timeStamp = GeoQSDK.getInstance().getCurrentDate();

        // The same config is captured by the callback, which uses its local database once the send
        // succeeds.
        Configuration config = GeoQSDK.getInstance().getDefaultConfiguration();
        String extra = new ExtraBuilder.Builder()
                .add("speed", String.valueOf(velocidad))
                .add("altitude", String.valueOf(altitud))
                .add("accuracy", String.valueOf(accuracy))
                .add("bearing", String.valueOf(bearing))
                .add("provider", provider)
                .add("date", timeStamp)
                .toString();
        // The request and what follows it run on a thread of their own.
        UserLocation_UpdateLocationService.NewInstance.getInstance().execute(config.getAuth(),
                UserLocation_UpdateLocationService.NewInstance.getInputData()
                        .setResourceId(config.getDeviceId())
                        .setLatitude(String.valueOf(location.getLatitude()))
                        .setLongitude(String.valueOf(location.getLongitude()))
                        .setExtra(extra),
                new AsyncCallbackListener() {
                    @Override
                    public void onSuccess(Object response) {
                        // Only fixes that were sent successfully are stored. On error the fix is
                        // logged and dropped, and nothing here retries it.
                        keepSentLocation(config.getLocalDatabase(), location, timestamp);
                    }

                    @Override
                    public void onError(Error error) {
                        Log.d("GeoQ", "sendFusedLocation error " + error.getCode() + ": " + error.getMessage());
                    }
                });
    }

    /**
     * Keeps the sent location in the local database, as the last location and among the sent ones.
     */
    private synchronized void keepSentLocation(ILocalDatabase database, Location location, long timestamp) {
        // Synchronized because the read-modify-write of the sent map can be reached from request
        // threads. A null map from readMap is replaced by a new one. A second fix with the same
        // time overwrites the earlier entry.
        database.saveLocation(location, GeoQSDK.LAST_LOCATION);
        Map<String, com.pelmerex.Location> sent = database.readMap(context, GeoQSDK.SENT_LOCATIONS);
        if (sent == null) {
            sent = new HashMap<>();
        }
        sent.put(String.valueOf(timestamp), LocalDatabaseWithSharedPreferences.parseLoc(location));
        database.saveMap(context, GeoQSDK.SENT_LOCATIONS, sent);
    }
}
