/*
 * Gives GeoQSDK.initSdk the values it needs to register the device: the API and key, the device's
 * identity strings, the notification token, the local database and where to report the outcome.
 * The values are filled through the nested Builder's chained with-methods, and its build step can
 * refuse them with ConfigurationException.
 */
package com.pelmerex;

import android.content.Context;

/**
 * What GeoQSDK.initSdk needs to register this device: the api and key, the device's values, the
 * local database, and where to report the result.
 */
public interface InternalConfig {

    IGeoQActivity geoGeoQActivity();

    String getApi();

    String getApiKey();

    ICallbackListener getCallbackListener();

    Context getContext();

    String getDeviceManufacturerAndModel();

    String getDeviceVersion();

    ILocalDatabase getLocalDatabase();

    String getNotificationToken();

    String getUniqueDeviceId();

    interface Builder {

        InternalConfig build() throws ConfigurationException;

        Builder withApi(String api);

        Builder withApiKey(String apiKey);

        Builder withCallbackListener(CallbackListener callbackListener);

        Builder withContext(Context context);

        Builder withDeviceManufacturerAndModel(String deviceManufacturerAndModel);

        Builder withDeviceVersion(String deviceVersion);

        Builder withGeoQActivity(IGeoQActivity geoQActivity);

        Builder withLocalDatabase(ILocalDatabase localDatabase);

        Builder withNotificationToken(String notificationToken);

        Builder withUniqueDeviceId(String uniqueDeviceId);
    }
}
