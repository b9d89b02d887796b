package com.pelmerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.ServiceState;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.pelmerex.push.UpdateLegalActivity;
import com.pelmerex.services.IService;
import com.pelmerex.services.IServiceParametersIn;
import com.pelmerex.util.ExtraBuilder;
import com.pelmerex.util.NetworkUtils;
import com.pelmerex.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import soa.api.common.Extra;
import soa.api.profiler.UserProfile;
import soa.api.user.Account;
import soa.api.user.NetworkData;
import soa.api.user.User_CreateAnonymousService;
import soa.api.user.User_InfoService;
import soa.api.user.User_NetworkResourceService;
import soa.api.user.User_UpdateService;
import soa.api.user.User_UserProfileService;

/**
 * The SDK's central singleton: it keeps one Configuration for each connection (api key), logs in,
 * registers this device with the server and starts the tracking service.
 */
public class GeoQSDK implements ControllerListener {

    /**
     * Locations whose accuracy (in metres) is this value or worse are not sent.
     */
    public static String mAccuracyMaxValue = "100";
    /**
     * Local database key of the location where the download speed was last measured.
     */
    public static String last_location_download_test = "last_location_download_test";
    /**
     * A new location is sent only after a move of more than this many metres.
     */
    public static float min_distance_new_location = 50;
    public static int currentServiceState = ServiceState.STATE_IN_SERVICE;

    static final String DEFAULT_CONNECTION = "default";
    static final String REFRESH_TOKEN_KEY = "refreshToken";
    static final String SENT_LOCATIONS = "sentLocations";
    static final String LAST_LOCATION = "last_location";
    /**
     * The server's address; the system property points the SDK at another server.
     */
    static final String ENVIRONMENT_PROPERTY = "geoq.environment";

    private static final GeoQSDK instance = new GeoQSDK();

    Context mContext;
    Collection<IGeoQSDKEventListener> listeners = new CopyOnWriteArrayList<>();

    private final Map<String, Configuration> configurations = new LinkedHashMap<>();
    private String currentConnectionName = DEFAULT_CONNECTION;
    private Activity mainActivity;
    private volatile String advertisingId;

    private GeoQSDK() {
    }

    public static GeoQSDK getInstance() {
        return instance;
    }

    //region Configurations
    public Configuration getDefaultConfiguration() {
        Configuration config = getConfiguration(currentConnectionName);
        return config != null ? config : createConfiguration(currentConnectionName, productionEnvironment());
    }

    public synchronized Configuration getConfiguration(String name) {
        return configurations.get(name);
    }

    public synchronized Set<String> getConfigKeys() {
        return configurations.keySet();
    }

    public String getCurrentConnectionName() {
        return currentConnectionName;
    }

    /**
     * Connection and read timeout in milliseconds; -1 keeps the connection's default, as here.
     */
    public int getTimeout() {
        return -1;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    /**
     * The advertising id that Play services gave while the SDK initialized; null when they could
     * not answer.
     */
    public String getAdvertisingId() {
        return advertisingId;
    }

    private static String productionEnvironment() {
        return System.getProperty(ENVIRONMENT_PROPERTY, new Configuration().getEnvironment());
    }

    private synchronized Configuration createConfiguration(String name, String environment) {
        Configuration config = configurations.get(name);
        if (config == null) {
            config = new Configuration();
            configurations.put(name, config);
        }
        config.setEnvironment(environment).setBaseURL(environment + "/1.0/");
        currentConnectionName = name;
        return config;
    }

    private Configuration configurationOrDefault(String name) {
        Configuration config = getConfiguration(name);
        return config != null ? config : createConfiguration(name, productionEnvironment());
    }
    //endregion Configurations

    //region ControllerListener
    @Override
    public GeoQSDK askUserIfWantToBeTrackForFirstTime(Activity activity, String title, String positiveButton, String negativeButton) {
        mainActivity = activity;
        if (Utils.requestingLocationUpdates(activity)) {
            startTrackingService(activity, getDefaultConfiguration().getNotifConfig());
            return this;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setPositiveButton(positiveButton, (dialog, which) -> {
                    Utils.setRequestingLocationUpdates(activity, true);
                    startTrackingService(activity, getDefaultConfiguration().getNotifConfig());
                })
                .setNegativeButton(negativeButton, (dialog, which) -> Utils.setRequestingLocationUpdates(activity, false))
                .show();
        return this;
    }

    @Override
    public GeoQSDK checkGeoQNotification(Activity activity) {
        mainActivity = activity;
        if (activity.getIntent() != null && PushChecker.getInstance().isGeoQNotification(activity.getIntent().getExtras())) {
            PushChecker.getInstance().launchNotification(activity, activity.getIntent().getExtras());
        }
        return this;
    }

    /**
     * When location is off, asks the user (title, message, button) to switch it on in the settings.
     */
    @Override
    public GeoQSDK checkGeolocationActive(Activity activity, String title, String message, String button, boolean cancelable) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(button, (dialog, which) ->
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .show();
        }
        return this;
    }

    /**
     * Logs in anonymously with the api and its key on the current connection.
     */
    @Override
    public GeoQSDK initialize(String api, String apikey, ICallbackListener callbackListener) {
        return initialize(currentConnectionName, api, apikey, callbackListener);
    }

    @Override
    public GeoQSDK initialize(String name, String api, String apikey, ICallbackListener callbackListener) {
        configurationOrDefault(name).setApi(api).setApikey(apikey);
        currentConnectionName = name;
        login(name, LoginRunnable.LOGIN_AS_ANONYMOUS, callbackListener);
        return this;
    }

    @Override
    public void loginAsApplication(String applicationSecret, ICallbackListener callbackListener) {
        loginAsApplication(currentConnectionName, applicationSecret, callbackListener);
    }

    @Override
    public void loginAsApplication(String name, String applicationSecret, ICallbackListener callbackListener) {
        configurationOrDefault(name).setSecretkey(applicationSecret);
        login(name, LoginRunnable.LOGIN_AS_APPLICATION, callbackListener);
    }

    @Override
    public void loginAsDevice(String refreshToken, ICallbackListener callbackListener) {
        loginAsDevice(currentConnectionName, refreshToken, callbackListener);
    }

    @Override
    public void loginAsDevice(String name, String refreshToken, ICallbackListener callbackListener) {
        configurationOrDefault(name).setRefreshToken(refreshToken);
        login(name, LoginRunnable.LOGIN_AS_DEVICE, callbackListener);
    }

    @Override
    public void loginAsUser(String user, String password, ICallbackListener callbackListener) {
        loginAsUser(currentConnectionName, user, password, callbackListener);
    }

    @Override
    public void loginAsUser(String name, String user, String password, ICallbackListener callbackListener) {
        configurationOrDefault(name).setUser(user).setPassword(password);
        login(name, LoginRunnable.LOGIN_AS_USER, callbackListener);
    }

    /**
     * In asynchronous mode the login runs on a thread of its own, else on the caller's.
     */
    private void login(String name, int loginType, ICallbackListener listener) {
        LoginRunnable login = new LoginRunnable(name, loginType, listener);
        if (getConfiguration(name).isAsynchronousMode()) {
            new Thread(login).start();
        } else {
            login.run();
        }
    }

    @Override
    public GeoQSDK setAsynchronousMode() {
        return setAsynchronousMode(currentConnectionName);
    }

    @Override
    public GeoQSDK setAsynchronousMode(String name) {
        configurationOrDefault(name).setAsynchronousMode(true);
        return this;
    }

    @Override
    public GeoQSDK setSynchronousMode() {
        return setSynchronousMode(currentConnectionName);
    }

    @Override
    public GeoQSDK setSynchronousMode(String name) {
        configurationOrDefault(name).setAsynchronousMode(false);
        return this;
    }

    @Override
    public GeoQSDK setDevelopmentEnvironment() {
        return setDevelopmentEnvironment(currentConnectionName);
    }

    @Override
    public GeoQSDK setDevelopmentEnvironment(String name) {
        createConfiguration(name, System.getProperty(ENVIRONMENT_PROPERTY + ".development", productionEnvironment()));
        return this;
    }

    @Override
    public GeoQSDK setProductionEnvironment() {
        return setProductionEnvironment(currentConnectionName);
    }

    @Override
    public GeoQSDK setProductionEnvironment(String name) {
        createConfiguration(name, productionEnvironment());
        return this;
    }

    /**
     * Starts the tracking service in the foreground, showing the top notification.
     */
    @Override
    public GeoQSDK startTrackingService(Activity activity, TopNotification topNotification) {
        mainActivity = activity;
        mContext = activity.getApplicationContext();
        getDefaultConfiguration().setNotifConfig(topNotification);
        ContextCompat.startForegroundService(activity, new Intent(activity, GeoQTrackingService.class));
        return this;
    }
    //endregion ControllerListener

    //region Device registration
    /**
     * Registers this device on a thread of its own: the advertising id is read, then an anonymous
     * login with the api and key, the creation of the device's user (once: its refresh token is kept
     * in the local database), then the device's login. The callback listener gets the device id, or
     * the server's error.
     */
    public void initSdk(InternalConfig internalConfig) {
        mContext = internalConfig.getContext();
        if (mContext instanceof Activity) {
            mainActivity = (Activity) mContext;
        }
        String name = internalConfig.getApiKey();
        Configuration config = configurationOrDefault(name)
                .setApi(internalConfig.getApi())
                .setApikey(internalConfig.getApiKey())
                .setLocalDatabase(internalConfig.getLocalDatabase())
                .setUniqueDeviceId(internalConfig.getUniqueDeviceId())
                .setNotificationToken(internalConfig.getNotificationToken());
        currentConnectionName = name;
        new Thread(() -> {
            try {
                advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
            } catch (Exception e) {
                // Play services can't answer: the id stays as it was
            }
            Error error = registerDevice(name, config, internalConfig);
            if (error != null) {
                internalConfig.getCallbackListener().onError(error);
            } else {
                internalConfig.getCallbackListener().onSuccess(config.getDeviceId());
            }
        }).start();
    }

    private Error registerDevice(String name, Configuration config, InternalConfig internalConfig) {
        ILocalDatabase database = internalConfig.getLocalDatabase();
        try {
            String refreshToken = database.readData(REFRESH_TOKEN_KEY);
            if (refreshToken == null) {
                new LoginRunnable(name, LoginRunnable.LOGIN_AS_ANONYMOUS, null).loginAsAnonymous();
                Reply reply = call(User_CreateAnonymousService.NewInstance.getInstance(),
                        User_CreateAnonymousService.NewInstance.getInputData()
                                .setDeviceId(internalConfig.getUniqueDeviceId())
                                .setDevice(internalConfig.getDeviceManufacturerAndModel())
                                .setPlatform("android")
                                .setVersion(internalConfig.getDeviceVersion())
                                .setNotificationsToken(internalConfig.getNotificationToken()));
                if (reply.error != null) {
                    return reply.error;
                }
                // A device already registered gets a warning whose ticket logs it in.
                User_CreateAnonymousService.ParametersOut.SimplifiedMessage message =
                        ((User_CreateAnonymousService.ParametersOut) reply.out).getMessage();
                refreshToken = reply.warning ? message.getTicket() : message.getData().getRefreshToken();
                database.saveData(REFRESH_TOKEN_KEY, refreshToken);
            }
            config.setRefreshToken(refreshToken);
            new LoginRunnable(name, LoginRunnable.LOGIN_AS_DEVICE, null).loginAsDevice();
            return null;
        } catch (Exception e) {
            return new Error("-1", e.getMessage());
        }
    }
    //endregion Device registration

    //region Device data
    /**
     * The locations sent from this device, as JSON keyed by their time.
     */
    public String getSentLocations() {
        Map<String, Location> sent = getDefaultConfiguration().getLocalDatabase().readMap(mContext, SENT_LOCATIONS);
        return new Gson().toJson(sent != null ? sent : new HashMap<String, Location>());
    }

    /**
     * Asks the server which resource to measure the network with; the answer is kept in the local
     * database, which is read when the server can't be asked.
     */
    public NetworkData getNetworkResources() {
        Configuration config = getDefaultConfiguration();
        Reply reply = call(User_NetworkResourceService.NewInstance.getInstance(),
                User_NetworkResourceService.NewInstance.getInputData().setResourceId(config.getDeviceId()));
        if (reply.out != null) {
            NetworkData networkData = ((User_NetworkResourceService.ParametersOut) reply.out).getMessage().getData();
            config.getLocalDatabase().saveDataNetwork(networkData, "networkData");
        }
        return config.getLocalDatabase().retrieveNetworkData("networkData");
    }

    public String getRSrp(CellInfo cell) {
        return NetworkUtils.getRsrp(cell);
    }

    public String getRSrq(CellInfo cell) {
        return NetworkUtils.getRsrq(cell);
    }

    /**
     * Asks the server for this device's profile; the answer is kept in the local database, which is
     * read when the server can't be asked.
     */
    public UserProfile getUserProfile() {
        Configuration config = getDefaultConfiguration();
        Reply reply = call(User_UserProfileService.NewInstance.getInstance(),
                User_UserProfileService.NewInstance.getInputData().setResourceId(config.getDeviceId()));
        if (reply.out != null) {
            UserProfile profile = ((User_UserProfileService.ParametersOut) reply.out).getMessage().getData();
            config.getLocalDatabase().saveUserProfile(profile, "userProfile");
        }
        return config.getLocalDatabase().retrieveUserProfile("userProfile");
    }

    /**
     * Opens the legal text when the user's "userLegalUpdate" extra names one to accept; the server
     * is asked on a thread of its own.
     */
    public void checkUserLegalUpdate() {
        new Thread(() -> getExtra("userLegalUpdate", new CallbackListener() {
            @Override
            public void onSuccess(Object url) {
                if (url != null && !url.toString().isEmpty()) {
                    Intent intent = new Intent(mContext, UpdateLegalActivity.class)
                            .putExtra("userLegalUpdate", url.toString())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onError(Error error) {
            }
        })).start();
    }

    /**
     * Keeps the push token and sends it to the server for this device.
     */
    public void setNotificationToken2(String token) {
        Configuration config = getDefaultConfiguration().setNotificationToken(token);
        if (config.getAuth() != null) {
            call(User_UpdateService.NewInstance.getInstance(),
                    User_UpdateService.NewInstance.getInputData().setResourceId(config.getDeviceId()).setNotificationsToken(token));
        }
    }

    /**
     * Answers the value of this device's extra named key, or null when it has none.
     */
    public void getExtra(String key, ICallbackListener listener) {
        Configuration config = getDefaultConfiguration();
        Reply reply = call(User_InfoService.NewInstance.getInstance(),
                User_InfoService.NewInstance.getInputData().setResourceId(config.getDeviceId()));
        if (reply.error != null) {
            listener.onError(reply.error);
            return;
        }
        Account account = ((User_InfoService.ParametersOut) reply.out).getMessage().getData();
        String value = null;
        if (account != null && account.getExtra() != null) {
            for (Extra extra : account.getExtra()) {
                if (key.equals(extra.getName())) {
                    value = extra.getValue();
                }
            }
        }
        listener.onSuccess(value);
    }

    public void updateExtra(String key, boolean value, ICallbackListener listener) {
        sendExtra(new ExtraBuilder.Builder().add(key, String.valueOf(value)).toString(), listener);
    }

    /**
     * Sends extra data (a JSON list of name and value pairs) to be merged into this device's extras.
     */
    public void sendExtra(String extra, ICallbackListener listener) {
        Configuration config = getDefaultConfiguration();
        Reply reply = call(User_UpdateService.NewInstance.getInstance(),
                User_UpdateService.NewInstance.getInputData().setResourceId(config.getDeviceId()).setExtra(extra));
        if (reply.error != null) {
            listener.onError(reply.error);
        } else {
            listener.onSuccess(reply.out);
        }
    }

    /**
     * Shows the given notification in place of the tracking service's one.
     */
    public void updateTopNotification(TopNotification topNotification) {
        getDefaultConfiguration().setNotifConfig(topNotification);
        if (mContext != null && topNotification != null && topNotification.showTopNotification()) {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(GeoQTrackingService.NOTIFICATION_ID, GeoQTrackingService.buildNotification(mContext, topNotification));
        }
    }

    /**
     * The current date and time in UTC, as "yyyy-MM-dd HH:mm:ss".
     */
    public String getCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
    //endregion Device data

    /**
     * Runs a service call on this thread with the current connection's login.
     */
    private Reply call(IService service, IServiceParametersIn parametersIn) {
        Reply reply = new Reply();
        service.execute(getDefaultConfiguration().getAuth(), parametersIn, reply);
        return reply;
    }

    private static final class Reply extends CallbackListener {
        private Object out;
        private boolean warning;
        private Error error;

        @Override
        public void onSuccess(Object response) {
            out = response;
        }

        @Override
        public void onWarning(Object response) {
            out = response;
            warning = true;
        }

        @Override
        public void onError(Error error) {
            this.error = error;
        }
    }
}
