package com.pelmerex;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;

public class FusedLocationTracker implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener
{
    GoogleApiClient googleApiClient;
    private FusedLocationProviderClient mFusedLocationClient;
    private long lastFusedUpdateTimestamp = -1;
    private Location lastFusedLocation = null;
    private Location lastFusedGeohashLocation = null;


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
                // Only locations that pass validLocation reach accuracyOk. Any exception from
                // either call is printed and swallowed, so this listener callback never throws.
                if (Utility.validLocation(location)) {
                    Utility.accuracyOk(location);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    private synchronized void initFusedLocationListeners() {


    }

    /**
     * lastFL must not be null. Returns true only when the distance is strictly greater than
     * GeoQSDK.min_distance_new_location. A null newFL, or a move of exactly that distance, returns
     * false.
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
     * location must not be null. dwt appears only in the log line.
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
        String timeStamp = GeoQSDK.getInstance().getCurrentDate();
    }
}
