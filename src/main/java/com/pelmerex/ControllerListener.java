package com.pelmerex;

import android.app.Activity;

/**
 * ControllerListener interface
 * This interface have the funcionality of the GeoQ SDK
 */
public interface ControllerListener
{
    //region Declaring methods
    /**
     * Asks the user whether the app may track the device.
     * @param topBarConfiguration
     * @param title
     * @param positiveButton
     *      For TRUE.
     * @param negativeButton
     *      For FALSE.
     * @return GeoQSDK
     */
    GeoQSDK askUserIfWantToBeTrackForFirstTime(Activity topBarConfiguration, String title, String positiveButton, String negativeButton);

    /**
     * @param paramActivity
     * @return GeoQSDK
     */
    GeoQSDK checkGeoQNotification(Activity paramActivity);

    /**
     * @param api
     * @param queuesOfLastLocationDownloadRate1
     * @param queues1
     * @param lastSentPackage
     * @param queues2
     * @return GeoQSDK
     */
    GeoQSDK checkGeolocationActive(Activity api, String queuesOfLastLocationDownloadRate1, String queues1, String lastSentPackage, boolean queues2);

    /**
     * Initializes the SDK and catches the events with {@link ICallbackListener}.
     * @param api
     * @param activityContext
     * @param callbackListener
     * @return GeoQSDK
     */
    GeoQSDK initialize(String api, String activityContext, ICallbackListener callbackListener);

    /**
     * Initializes the SDK and catches the events with {@link ICallbackListener}.
     * @param api
     * @param activityContext
     * @param deviceManufacturerAndModel
     * @param callbackListener
     * @return GeoQSDK
     */
    GeoQSDK initialize(String api, String activityContext, String deviceManufacturerAndModel, ICallbackListener callbackListener);

    /**
     * Logs in as application and catches the events with {@link ICallbackListener}.
     * @param applicationSecret
     * @param callbackListener
     */
    void loginAsApplication(String applicationSecret, ICallbackListener callbackListener);

    /**
     * Logs in as application and catches the events with {@link ICallbackListener}.
     * @param api
     * @param applicationSecret
     * @param callbackListener
     */
    void loginAsApplication(String api, String applicationSecret, ICallbackListener callbackListener);

    /**
     * Logs in as device and catches the events with {@link ICallbackListener}.
     * @param deviceId
     * @param callbackListener
     */
    void loginAsDevice(String deviceId, ICallbackListener callbackListener);

    /**
     * Logs in as device and catches the events with {@link ICallbackListener}.
     * @param api
     * @param deviceId
     * @param callbackListener
     */
    void loginAsDevice(String api, String deviceId, ICallbackListener callbackListener);

    /**
     * Logs in as user and catches the events with {@link ICallbackListener}.
     * @param user
     * @param password
     * @param callbackListener
     */
    void loginAsUser(String user, String password, ICallbackListener callbackListener);

    /**
     * Logs in as user and catches the events with {@link ICallbackListener}.
     * @param api
     * @param user
     * @param password
     * @param callbackListener
     */
    void loginAsUser(String api, String user, String password, ICallbackListener callbackListener);

    /**
     * Some methods set the Configuration within the use mode.
     * @return GeoQSDK
     */
    GeoQSDK setAsynchronousMode();

    /**
     * Some methods set the Configuration within the use mode.
     * @return GeoQSDK
     */
    GeoQSDK setAsynchronousMode(String api);

    /**
     * Some methods set the Configuration within the use mode.
     * @return GeoQSDK
     */
    GeoQSDK setDevelopmentEnvironment();

    /**
     * Some methods set the Configuration within the use mode.
     * @return GeoQSDK
     */
    GeoQSDK setDevelopmentEnvironment(String api);

    /**
     * Some methods set the Configuration within the use mode.
     * @return GeoQSDK
     */
    GeoQSDK setProductionEnvironment();

    /**
     * Some methods set the Configuration within the use mode.
     * @return GeoQSDK
     */
    GeoQSDK setProductionEnvironment(String api);

    /**
     * Some methods set the Configuration within the use mode.
     * @return GeoQSDK
     */
    GeoQSDK setSynchronousMode();

    /**
     * Some methods set the Configuration within the use mode.
     * @return GeoQSDK
     */
    GeoQSDK setSynchronousMode(String api);

    /**
     * This method start the tracking background service.
     * @param activityContext
     * @param topNotification
     * @return GeoQSDK
     */
    GeoQSDK startTrackingService(Activity activityContext, TopNotification topNotification);

    //endregion Declaring methods
}
