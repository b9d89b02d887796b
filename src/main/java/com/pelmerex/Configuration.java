package com.pelmerex;

import com.pelmerex.profiles.RoughTrackingProfile;
import com.pelmerex.profiles.TrackingProfile;

/**
 * Configuration class.
 * Also it have the default values.
 * Functionality builder.
 */
public class Configuration
{
    //region Properties
    public static final int NETWORK_AND_GPS_LOCATION = 0;
    /**
     * Location type codes accepted by setLocationType. The default locationType is
     * NETWORK_AND_GPS_LOCATION (0), and setLocationType stores any other int without checking it.
     */
    public static final int NETWORK_ONLY_LOCATION = 1;
    public static final int GPS_ONLY_LOCATION = 2;
    /**
     * This constant is not read in this class; showServiceAsNotification starts as false through
     * its own initializer.
     */
    public static final boolean SERVICE_AS_NOTIFICATION = false;


    /**
     * Every new Configuration starts with a RoughTrackingProfile; GeoQ.initializeSdk replaces it
     * with an AccuracyTrackingProfile.
     */
    private TrackingProfile trackingProfile = new RoughTrackingProfile();
    private boolean asynchronousMode = false;
    private String baseURL = null;
    /**
     * Unlike the other strings, environment has a non-null default, so getEnvironment returns a
     * value even if setEnvironment is never called.
     */
    private String environment = "http://services.geoq.es";
    private String api = null;
    private String apikey = null;
    private String secretkey = null;
    private String refreshToken = null;
    private String user = null;
    private String password = null;
    private String deviceId = null;
    private String token = null;
    /**
     * -1 means no checking time has been set. GeoQ.initializeSdk sets 60000.
     */
    private int checkingTime = -1;
    private ILocalDatabase localDatabase = null;
    private String uniqueDeviceId = null;
    private boolean showServiceAsNotification = false;
    private NotificationConfiguration notificationConfiguration = null;
    private String notificationToken = null;
    private int locationType = NETWORK_AND_GPS_LOCATION;
    /**
     * 0 until set. GeoQ.initializeSdk sets it to GeoQ.MIN_BATTERY_LEVEL (10).
     */
    private int batteryLevelToStop = 0;
    private TopNotification notifConfig = null;

    /**
     * setToken forwards the token to auth only when auth is already set. Call setAuth before
     * setToken, because a later setAuth does not receive the earlier token.
     */
    private GeoQAuthenticate auth = null;
    //endregion Properties

    //region Getters
    /**
     * Returns api.
     * @return api
     */
    public String getApi()
    {
        return api;
    }

    /**
     * Returns apikey.
     *
     * @return apikey
     */
    public String getApikey()
    {
        return apikey;
    }

    /**
     * Authentication Object.
     *
     * @return auth
     */
    public GeoQAuthenticate getAuth()
    {
        return auth;
    }

    /**
     * Returns baseURL.
     *
     * @return baseURL
     */
    public String getBaseURL()
    {
        return baseURL;
    }

    /**
     * Returns batteryLevelToStop.
     *
     * @return batteryLevelToStop
     */
    public int getBatteryLevelToStopTracking()
    {
        return batteryLevelToStop;
    }

    /**
     * Returns checkingTime.
     *
     * @return checkingTime
     */
    public int getCheckingTime()
    {
        return checkingTime;
    }

    /**
     * Returns deviceId.
     *
     * @return deviceId
     */
    public String getDeviceId()
    {
        return deviceId;
    }

    /**
     * Returns environment.
     *
     * @return environment
     */
    public String getEnvironment()
    {
        return environment;
    }

    /**
     * Returns the local Database.
     *
     * @return localDatabase
     */
    public ILocalDatabase getLocalDatabase()
    {
        return localDatabase;
    }

    /**
     * Returns the location type.
     *
     * @return locationType
     */
    public int getLocationType()
    {
        return locationType;
    }

    /**
     * @return topNotification
     */
    public TopNotification getNotifConfig() {
        return notifConfig;
    }

    /**
     * Returns the notificationConfiguration.
     *
     * @return notificationConfiguration
     */
    public NotificationConfiguration getNotificationConfiguration()
    {
        return notificationConfiguration;
    }

    /**
     * Returns the notificationToken.
     *
     * @return notificationToken
     */
    public String getNotificationToken()
    {
        return notificationToken;
    }

    /**
     * Returns the password.
     *
     * @return password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Returns the refreshToken.
     *
     * @return refreshToken
     */
    public String getRefreshToken()
    {
        return refreshToken;
    }

    /**
     * Returns the secretKey.
     *
     * @return secretKey
     */
    public String getSecretkey()
    {
        return secretkey;
    }

    /**
     * Returns token.
     *
     * @return token
     */
    public String getToken()
    {
        return token;
    }

    /**
     * Returns the trackingProfile.
     *
     * @return trackingProfile
     */
    public TrackingProfile getTrackingProfile()
    {
        return trackingProfile;
    }

    public String getUniqueDeviceId() {
        return uniqueDeviceId;
    }

    /**
     * Returns the user.
     *
     * @return user
     */
    public String getUser()
    {
        return user;
    }

    /**
     * Returns TRUE if is asynchronousMode.
     * Returns FALSE if is synchronousMode.
     *
     * @return asynchronousMode
     */
    public boolean isAsynchronousMode()
    {
        return asynchronousMode;
    }

    /**
     * Returns TRUE if there is Notification service.
     *
     * @return showServiceAsNotification
     */
    public boolean isShowServiceAsNotification()
    {
        return showServiceAsNotification;
    }
    //endregion Getters

    //region Setters

    public Configuration setApi(String api)
    {
        this.api = api;
        // Setters return this so calls can be chained, as GeoQ.initializeSdk does. They store the
        // argument as given, null included.
        return this;
    }

    public Configuration setApikey(String apikey)
    {
        this.apikey = apikey;
        return this;
    }

    public Configuration setAsynchronousMode(boolean asynchronousMode)
    {
        this.asynchronousMode = asynchronousMode;
        return this;
    }

    public Configuration setAuth(GeoQAuthenticate auth)
    {
        this.auth = auth;
        return this;
    }

    public Configuration setBaseURL(String baseURL)
    {
        this.baseURL = baseURL;
        return this;
    }

    public Configuration setBatteryLevelToStopTracking(int batteryLevelToStop)
    {
        this.batteryLevelToStop = batteryLevelToStop;
        return this;
    }

    public Configuration setCheckingTime(int checkingTime)
    {
        this.checkingTime = checkingTime;
        return this;
    }

    public Configuration setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
        return this;
    }

    public Configuration setEnvironment(String environment)
    {
        this.environment = environment;
        return this;
    }

    public Configuration setLocalDatabase(ILocalDatabase localDatabase)
    {
        this.localDatabase = localDatabase;
        return this;
    }

    public Configuration setLocationType(int locationType)
    {
        this.locationType = locationType;
        return this;
    }

    /**
     * Unlike the other setters, this one returns void, so it cannot be used in a chain.
     */
    public void setNotifConfig(TopNotification notifConfig) {
        this.notifConfig = notifConfig;
    }

    public Configuration setNotificationToken(String notificationToken)
    {
        this.notificationToken = notificationToken;
        return this;
    }

    public Configuration setPassword(String password)
    {
        this.password = password;
        return this;
    }

    public Configuration setRefreshToken(String refreshToken)
    {
        this.refreshToken = refreshToken;
        return this;
    }

    public Configuration setSecretkey(String secretkey)
    {
        this.secretkey = secretkey;
        return this;
    }

    /**
     * Sets the flag and returns a new notification configuration.
     * @param showServiceAsNotification
     */
    public NotificationConfiguration setShowServiceAsNotification(boolean showServiceAsNotification)
    {
        // Every call replaces notificationConfiguration with a new instance, even when the flag is
        // false, and anything set on the previous instance is lost. The method returns that new
        // instance rather than this, so a setter chain ends here.
        this.showServiceAsNotification = showServiceAsNotification;
        notificationConfiguration = new NotificationConfiguration();

        return notificationConfiguration;
    }

    /**
     * Sets the token, also on the authentication object if there is one.
     * @param token
     */
    public Configuration setToken(String token)
    {
        this.token = token;
        if(auth != null)
            auth.setToken(token);

        return this;
    }

    public Configuration setTrackingProfile(TrackingProfile trackingProfile)
    {
        this.trackingProfile = trackingProfile;
        return this;
    }

    public Configuration setUniqueDeviceId(String uniqueDeviceId) {
        this.uniqueDeviceId = uniqueDeviceId;
        return this;
    }

    public Configuration setUser(String user)
    {
        this.user = user;
        return this;
    }
    //endregion Setters
}
