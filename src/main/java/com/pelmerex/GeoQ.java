/*
 * Singleton front end that registers the device with the GeoQ SDK, starts tracking and wraps
 * helpers of GeoQSDK. registerDevice stores the register config and its context. It then runs
 * initializeSdk if both the foreground and the background permission have already been asked, and
 * otherwise opens the permission screen. initializeSdk selects the production environment for the
 * API key, tunes that configuration, builds an InternalConfig and calls initSdk. On success or
 * warning, it starts tracking if fine location is granted and then reports the device id to the
 * caller's listener. mContext and geoQRegisterConfig stay null until registerDevice runs, so any
 * method that uses them depends on that call.
 */
package com.pelmerex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.pelmerex.profiles.AccuracyTrackingProfile;
import com.pelmerex.util.ExtraBuilder;
import com.pelmerex.util.NetworkUtils;
import com.pelmerex.util.Utils;

import soa.api.profiler.UserProfile;
import soa.api.user.NetworkData;

/**
 * Class implement Singleton pattern.
 */
public class GeoQ {


    //region Properties
    private static String GEOQ_APIKEY = "";
    /**
     * Passed as the api of the InternalConfig. The API key, not this value, names the
     * configuration that initializeSdk tunes.
     */
    private static final String GEOQ_API = "soa.api.geoq";
    private Context mContext;
    /**
     * Given to the configuration as the battery level at which tracking stops.
     */
    private static final int MIN_BATTERY_LEVEL = 10;

    private static final int LOCATION_TYPE = Configuration.NETWORK_AND_GPS_LOCATION;

    public static String NotificationParams = "notificationParams";

    private String notificationDescription;
    private String notificationTitle;
    private String notificationParams;
    /**
     * Set by registerDevice. initializeSdk reads it without a null check, so it needs
     * registerDevice to have run first.
     */
    private GeoQRegisterConfig geoQRegisterConfig;
    //endregion Properties

    //region Singleton

    private static final GeoQ instance = new GeoQ();

    /**
     * Private constructor.
     */
    private GeoQ() {
    }

    /**
     *
     * @return instance
     */
    public static GeoQ getInstance(){
        return instance;
    }
    //endregion Singleton




    public static GeoQSDK getInstanceSDK(){
        return GeoQSDK.getInstance();
    }

    public static Configuration getSDKConfig()
    {
        Configuration c =  GeoQSDK.getInstance().getDefaultConfiguration();
        return c;
    }

    public static Configuration getSDKConfig(String api)
    {
        Configuration c =  GeoQSDK.getInstance().getConfiguration(api);
        return c;
    }




    /**
     * Returns false only when both fixes carry the same time. A null resource_loc or any different
     * time returns true; for example, times 1000 and 1000 give false, while 1000 and 2000 give
     * true. Comparing the decimal strings gives the same result as comparing the long values. A
     * null actual_location throws, which is caught, logged and turned into false.
     */
    private boolean isValidLocationDownloadTest(Location resource_loc, Location actual_location) {
        boolean toReturn = false;
        try {
            if (resource_loc != null) {
                String rl_ts = String.valueOf(resource_loc.getTime());
                String al_ts = String.valueOf(actual_location.getTime());
                if (rl_ts.equals(al_ts)) {
                    return false;
                } else {
                    return true;
                }
            }
            else
            {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Log","GeoQ isValidLocationDownloadTest: error "+e.getMessage());
        }
        return toReturn;
    }


    //region
    public boolean readPhonePermGranted = false;

    public static final int LOCATION_REQUEST = 2;




    /**
     * Opens the PermissionsUtils activity. The flag is added because Android requires a new task
     * when an activity is started from a non-Activity context.
     */
    private void requestPermission() {
        try {
            // When mContext is not an Activity, the permission screen is started in a new task.
            Intent wizard = new Intent(mContext, PermissionsUtils.class);
            if (!(mContext instanceof Activity)) {
                wizard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Failures are printed and swallowed, so registerDevice returns normally even if the
            // screen cannot open.
            mContext.startActivity(wizard);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mContext is cast to Activity. With any other context the cast throws, the error is printed
     * and no screen opens. The extra is passed as the string "true".
     */
    private void requestStatePhonePermision() {
        try {
            Intent wizard = new Intent((Activity)mContext, PermissionsUtils.class);
            wizard.putExtra("paramPhoneState", "true");
            ((Activity)mContext).startActivity(wizard);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @return whether the fine location permission is granted
     */
    private boolean checkForegroundPermission() {
        // Only ACCESS_FINE_LOCATION counts here; a coarse-only grant returns false.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
    /**
     * Verify whether the foreground and background permissions have been asked.
     */
    private boolean checkPermission() {

        // Checks the stored flags saying each permission was asked, not whether it was granted. A
        // user who was asked and refused still gets true, and then initializeSdk runs.
        if (Utils.getAskedForegroundPermissions(mContext) && Utils.getAskedBackgroundPermissions(mContext)) {
            return true;
        } else {

            return false;
        }
    }

    /**
     * Starts the tracker if the foreground location permission is granted
     */
    private void startStrackingIfPermissionsOk() {
        // Reached from the SDK callbacks. Any exception from starting the tracker is printed so
        // that the callback still goes on to notify the user listener.
        try {
            if (checkForegroundPermission()) {
                startTracking();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Configures the SDK and initializes it with the register configuration.
     */
    protected void initializeSdk() {


        // GEOQ_APIKEY is static and is overwritten on each initialization. It serves both as the
        // configuration name for the environment calls and as the key in the InternalConfig.
        GEOQ_APIKEY = geoQRegisterConfig.getApiKey();
        notificationDescription = geoQRegisterConfig.getNotificationDescription();
        notificationTitle = geoQRegisterConfig.getNotificationTitle();
        notificationParams = geoQRegisterConfig.getTopNotificationParams();
        // One outcome: a listener whose onError throws is not told again by the outer catch.
        ICallbackListener userListener = new SingleOutcomeListener(geoQRegisterConfig.getCallbackListener());
        try
        {
            //region
            GeoQSDK.getInstance().setProductionEnvironment(GEOQ_APIKEY);
            // Replaces the defaults of the Configuration class: the checking time becomes 60000
            // instead of -1, the profile becomes AccuracyTrackingProfile instead of
            // RoughTrackingProfile, and the battery stop level becomes 10 instead of 0.
            GeoQSDK.getInstance().getConfiguration(GEOQ_APIKEY)
                                    .setCheckingTime(60000)
                                    .setTrackingProfile(new AccuracyTrackingProfile())
                                    .setBatteryLevelToStopTracking(MIN_BATTERY_LEVEL)
                                    .setLocationType(LOCATION_TYPE);

                try
                {
                    // An Activity keeps the data in its own preferences, any other context in the
                    // application's default ones. On a ConfigurationException initSdk is not
                    // called and the user listener gets the error.
                    InternalConfig internalConfig = new InternalConfigBuilder.Builder()
                            .withApi(GEOQ_API)
                            .withApiKey(GEOQ_APIKEY)
                            .withLocalDatabase(new LocalDatabaseWithSharedPreferences(mContext instanceof Activity
                                    ? ((Activity) mContext).getPreferences(Context.MODE_PRIVATE)
                                    : PreferenceManager.getDefaultSharedPreferences(mContext)))
                            .withDeviceManufacturerAndModel(Build.MANUFACTURER + " " + Build.MODEL)
                            .withUniqueDeviceId(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID))
                            .withDeviceVersion(Build.VERSION.RELEASE)
                            .withContext(mContext)
                            .withNotificationToken(null)
                            .withCallbackListener(new CallbackListener() {
                                @Override
                                public void onError(Error error) {
                                    userListener.onError(error);
                                }

                                // A warning is handled exactly like success: tracking starts if
                                // fine location is granted, and the caller hears onSuccess.
                                @Override
                                public void onWarning(Object data) {
                                    startStrackingIfPermissionsOk();

                                    // getDevideId returns a fixed text message instead of an id
                                    // when the configuration lookup fails.
                                    userListener.onSuccess(GeoQ.this.getDevideId());
                                }

                                @Override
                                public void onSuccess(Object data) {
                                    startStrackingIfPermissionsOk();

                                    userListener.onSuccess(GeoQ.this.getDevideId());
                                }
                            })
                            .build();

                    // Whatever the SDK reports back through the callback above decides whether
                    // tracking starts.
                    GeoQSDK.getInstance().initSdk(internalConfig);
                }
                catch (ConfigurationException ex)
                {
                    ex.printStackTrace();
                    // Configuration errors reach the caller with code "-1" and the exception
                    // message.
                    userListener.onError(new Error("-1", ex.getMessage()));
                }
        }catch (Exception ex)
        {
            ex.printStackTrace();
            // Any other exception during setup, including a null register config field, is
            // reported the same way.
            userListener.onError(new Error("-1", ex.getMessage()));
        }
    }
    //endregion

    /**
     * Permite registrar al listener con otro listener
     * @param listener
     */
    public void addListener(IGeoQSDKEventListener listener)
    {
        GeoQSDK.getInstance().listeners.add(listener);
    }



    /**
     * Esto permite configurar si se debe poner como notificaión persistente el servicio de GeoQ
     * @return
     */
    protected boolean getPersistentNotification()
    {
        // Defaults to true when no register config is set or when reading the flag throws.
        boolean toReturn = true;

        try
        {
            if(geoQRegisterConfig!=null) {
                toReturn = geoQRegisterConfig.getPersistentNotification();
            }
        }
        catch(Exception e)
        {
            Log.d("GeoQ","Error getting bool persistentNotification "+e.getMessage());
        }

        return toReturn;
    }


    /**
     * Builds the top notification from the title, description and params that initializeSdk
     * stored, with the action set to open the app. mContext is cast to Activity, so a non-Activity
     * context ends in a printed exception and no service starts.
     */
    protected void startTracking() {
        Log.d("GeoQ", "llegamos al startTracking");
        try {
            TopNotification topNotifObject = new TopNotificationBuilder.Builder()
                    .setTopNotificationTitle(notificationTitle)
                    .setTopNotificationContent(notificationDescription)
                    .setTopNotificationAction(TopNotificationAction.OPEN_APP)
                    .setTopNotificationParams(notificationParams)
                    .build();

            GeoQSDK.getInstance().startTrackingService((Activity) mContext, topNotifObject);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //region Utilities
    public String getAdvertisingID(Context context) {

        // Returns an empty string instead of null when the SDK has no advertising id.
        String advertiseId = "";

        if(GeoQSDK.getInstance().getAdvertisingId() != null)
        {
            advertiseId = GeoQSDK.getInstance().getAdvertisingId();
        }

        return advertiseId;
    }

    /**
     *
     * @return devideId
     */
    public String getDevideId(){

        // Fallback text returned when the configuration lookup or the read throws. A configuration
        // whose device id is null returns null.
        String devideId = "Error, no se ha podido obtener el ID del dipositivo";


        try
        {
            Configuration c =  GeoQSDK.getInstance().getConfiguration(GeoQSDK.getInstance().getCurrentConnectionName());

            devideId = c.getDeviceId();
        }
        catch (Exception e)
        {

        }

        return devideId;
    }

    /**
     *
     * @return locationsFromDisk
     */
    public String getLocationsFromDisk(){

        // Fallback text returned when getSentLocations throws.
        String locationsFromDisk = "Error, no se ha podido obtener las localizaciobes";


        try
        {
            locationsFromDisk = GeoQSDK.getInstance().getSentLocations();
        }
        catch (Exception e)
        {

        }

        return locationsFromDisk;
    }

    /**
     * @return getNetworkResources into a NetworkData response
     */
    public NetworkData getNetworkResources() {
        return GeoQSDK.getInstance().getNetworkResources();
    }

    /**
     * Collects cell and link data for the given fix; in this code the result is only logged. The
     * service state is stored in GeoQSDK.currentServiceState before the permission check.
     * getAllCellInfo needs fine location, so without it the method returns before touching any
     * cell data.
     */
    public void getTraza(Location location) {
        //region Network
        GeoQSDK.getInstance().getConfiguration(GeoQSDK.getInstance().getCurrentConnectionName()).getLocalDatabase().retrieveLocation("last_location");

        TelephonyManager tm;
        tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            GeoQSDK.currentServiceState = tm.getServiceState().getState();
        } catch (Exception e) {
            // Without READ_PHONE_STATE or a service state, the last known state stays.
        }

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        // NetworkUtils decides which cell to use. When it returns null, no network data is built
        // at all.
        CellInfo cell = NetworkUtils.selectCell(tm.getAllCellInfo());


        if(cell != null)
        {
            ExtraBuilder.Builder networkData = (ExtraBuilder.Builder) new ExtraBuilder.Builder()
                    .add("network_state", NetworkUtils.getState(GeoQSDK.currentServiceState))
                    .add("network_type", NetworkUtils.getNetworkType(cell))
                    .add("network_lan", NetworkUtils.getNetworkLan(mContext))
                    .add("network_operatorName", NetworkUtils.getOperatorName(mContext))
                    .add("network_cellID", NetworkUtils.getCellID(cell))
                    .add("network_spn", NetworkUtils.getSPN(mContext))
                    .add("network_mcc", NetworkUtils.getMCC(cell))
                    .add("network_mnc", NetworkUtils.getMNC(cell))
                    .add("network_csiRsrp", NetworkUtils.getCsiRsrp(cell))
                    .add("network_csiRsrq", NetworkUtils.getCsiRsrq(cell))
                    .add("network_csiSinr", NetworkUtils.getCsiSinr(cell))
                    .add("network_rssnr", NetworkUtils.getRssnr(cell))
                    .add("network_dbm", NetworkUtils.getDbm(cell))
                    .add("network_frequency", NetworkUtils.getFrequency(cell))
                    .add("network_frequencyNR_NSA", NetworkUtils.getFrequencyNR_NSA())
                    .add("network_lacOrTac", NetworkUtils.getLacOrTac(cell))
                    .add("network_rsrp",GeoQSDK.getInstance().getRSrp(cell))
                    .add("network_rsrq",GeoQSDK.getInstance().getRSrq(cell))
                    .add("network_rssi", NetworkUtils.getRssi(cell))
                    .add("network_ssSinr", NetworkUtils.getSsSinr(cell))
                    .add("network_linkDownSpeed", NetworkUtils.getLinkDownSpeed(mContext))
                    .add("network_linkUpSpeed", NetworkUtils.getLinkUpSpeed(mContext));

            try {
                NetworkData download_data = GeoQSDK.getInstance().getConfiguration(GeoQSDK.getInstance().getCurrentConnectionName()).getLocalDatabase().retrieveNetworkData("networkData");
                // Latency and download speed are added only when stored network data exists and is
                // active.
                if (download_data != null && download_data.getIsActive()) {
                    networkData.add("network_latency", NetworkUtils.getLatency(download_data.getPing()));
                    Location last_dl_loc = GeoQSDK.getInstance().getConfiguration(GeoQSDK.getInstance().getCurrentConnectionName()).getLocalDatabase().retrieveLocation(GeoQSDK.last_location_download_test);
                    // && binds tighter than ||. Speed is therefore added when there is no earlier
                    // test location, or when the fix time differs and download_data.isOutOfBuffer
                    // accepts the two fixes.
                    if (last_dl_loc == null ||
                            isValidLocationDownloadTest(last_dl_loc, location)
                                    &&
                                    download_data.isOutOfBuffer(last_dl_loc, location)) {
                        networkData.add("network_downloadSpeed", NetworkUtils.getNetworkSpeed(download_data.getResource()));
                        // The current fix becomes the reference for the next call's check.
                        GeoQSDK.getInstance().getConfiguration(GeoQSDK.getInstance().getCurrentConnectionName()).getLocalDatabase().saveLocation(location, GeoQSDK.last_location_download_test);
                    }
                }
            } catch (Exception ex) {
            }

            // Any exception in the download block is swallowed, so the log shows the fields added
            // before it failed.
            Log.d("GEOQ", "NETWORK_DATA:   " + networkData.toString());
        }
        //endregion
    }




    /**
     * @return the userProfile.
     */
    public UserProfile getUserProfile() {

        return GeoQSDK.getInstance().getUserProfile();
    }

    public void legalPermissions() {

        GeoQSDK.getInstance().checkUserLegalUpdate();
    }


    /**
     * Registers the device with the given configuration, asking for the permissions first if they have not been asked.
     * @param geoQRegisterConfig
     */
    public void registerDevice(GeoQRegisterConfig geoQRegisterConfig) {

        // Both values are stored before the check because checkPermission and requestPermission
        // read mContext.
        this.geoQRegisterConfig = geoQRegisterConfig;
        this.mContext = geoQRegisterConfig.getContext();

        if (checkPermission()) {

            initializeSdk();

        } else {
            // The SDK is not initialized on this path.
            requestPermission();
        }
    }

    public void setNotificationToken(String fcmToken) {
        // Delegates to setNotificationToken2 without any check of the token.
        GeoQSDK.getInstance().setNotificationToken2(fcmToken);
    }


    /**
     * Retrieves a metadata in a background thread.
     * @param key
     * @param extraResponseCallback
     */
    public void getUserPermission(String key, final CallbackListener extraResponseCallback) {
        // Runs on a new thread, so the callback is invoked from that thread. If getExtra throws,
        // the exception is only printed and the callback is not told.
        Runnable listener = new Runnable() {
            public void run() {
                try {
                    GeoQSDK.getInstance().getExtra(key, extraResponseCallback);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(listener).start();

    }

    /**
     * Saves a metadata in a background thread.
     * @param key
     * @param value
     * @param extraResponseCallback
     */
    public void setUserPermission(String key, boolean value,final CallbackListener extraResponseCallback) {

        // Same threading as getUserPermission. An exception from updateExtra is printed and never
        // reaches the callback.
        Runnable listener = new Runnable() {
            public void run() {
                try {
                    GeoQSDK.getInstance().updateExtra(key, value, extraResponseCallback);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(listener).start();
    }

    public void updateExtraData(String key, final CallbackListener extraResponseCallback) {
        // Same threading as the two methods above; an exception from sendExtra is printed only.
        Runnable listener = new Runnable() {
            public void run() {
                try {
                    GeoQSDK.getInstance().sendExtra(key, extraResponseCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(listener).start();
    }

    public void updateTopNotification(TopNotification topNotification) {
        GeoQSDK.getInstance().updateTopNotification(topNotification);
    }
}
