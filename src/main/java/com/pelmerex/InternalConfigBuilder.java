/*
 * Collects SDK settings through a chained Builder and turns them into a read-only InternalConfig.
 * Each with-method overwrites one Builder field and returns the Builder. build() runs checkData()
 * and only then copies every field into a new InternalConfigBuilder through its private
 * constructor. Seven values must be non-null, and at least one of the callback listener or the
 * GeoQ activity must be set; the notification token is optional. The built object has only
 * getters, so its values are fixed once build() returns.
 */
package com.pelmerex;

import android.content.Context;

public class InternalConfigBuilder implements InternalConfig {
  private String api;
  private String apiKey;
  private String uniqueDeviceId;
  private String deviceManufacturerAndModel;
  private String deviceVersion;
  private String notificationToken;
  private Context context;
  private ILocalDatabase localDatabase;
  private ICallbackListener callbackListener;
  private IGeoQActivity geoQActivity;

  /**
   * Private so instances come only from Builder.build(), after validation; later calls on the same
   * Builder do not change an object already built.
   */
  private InternalConfigBuilder(Builder builder) {
    api = builder.api;
    apiKey = builder.apiKey;
    uniqueDeviceId = builder.uniqueDeviceId;
    deviceManufacturerAndModel = builder.deviceManufacturerAndModel;
    deviceVersion = builder.deviceVersion;
    notificationToken = builder.notificationToken;
    context = builder.context;
    localDatabase = builder.localDatabase;
    callbackListener = builder.callbackListener;
    geoQActivity = builder.geoQActivity;
  }

  /**
   * Null when the config was built with only a callback listener.
   */
  @Override public IGeoQActivity geoGeoQActivity() { return geoQActivity; }

  @Override public String getApi() {
    return api;
  }

  @Override public String getApiKey() {
    return apiKey;
  }

  /**
   * Null when only a GeoQ activity was set; checkResponseType() guarantees that this and
   * geoGeoQActivity() are not both null.
   */
  @Override public ICallbackListener getCallbackListener() {
    return callbackListener;
  }

  @Override public Context getContext() {
    return context;
  }

  @Override public String getDeviceManufacturerAndModel() {
    return deviceManufacturerAndModel;
  }

  @Override public String getDeviceVersion() {
    return deviceVersion;
  }

  @Override public ILocalDatabase getLocalDatabase() {
    return localDatabase;
  }

  /**
   * May be null, since checkData() never checks this field.
   */
  @Override public String getNotificationToken() {
    return notificationToken;
  }

  @Override public String getUniqueDeviceId() {
    return uniqueDeviceId;
  }

  /**
   * The with-methods accept null without complaint; a null is rejected only when build() runs, and
   * only for the fields checkData() covers.
   */
  public static class Builder implements InternalConfig.Builder {
    private String api;
    private String apiKey;
    private String uniqueDeviceId;
    private String deviceManufacturerAndModel;
    private String deviceVersion;
    private String notificationToken;
    private Context context;
    private ILocalDatabase localDatabase;
    private ICallbackListener callbackListener;
    private IGeoQActivity geoQActivity;

    /**
     * Checks run in this order and stop at the first null, so a Builder missing both api and
     * context reports only the api. Only null is rejected; an empty string passes.
     */
    private void checkData() throws ConfigurationException {
      if (api == null) {
        throw new ConfigurationException("api can not be null!");
      }
      if (apiKey == null) {
        throw new ConfigurationException("apikey can not be null!");
      }
      if (uniqueDeviceId == null) {
        throw new ConfigurationException("uniqueDeviceId can not be null!");
      }
      if (deviceManufacturerAndModel == null) {
        throw new ConfigurationException("deviceManufacturerAndModel can not be null!");
      }
      if (deviceVersion == null) {
        throw new ConfigurationException("deviceVersion can not be null!");
      }
      if (context == null) {
        throw new ConfigurationException("context can not be null!");
      }
      if (localDatabase == null) {
        throw new ConfigurationException("localDatabase can not be null!");
      }
      checkResponseType();
    }

    private void checkResponseType() throws ConfigurationException {
      // Either receiver is enough, and both may be set.
      if (callbackListener == null && geoQActivity == null) {
        throw new ConfigurationException("A CallbackListener or GeoQActivity needs " +
            "to be set to check init result!");
      }
    }

    /**
     * May be called repeatedly; each call validates the current fields and returns a new object.
     */
    public InternalConfig build() throws ConfigurationException {
      checkData();
      return new InternalConfigBuilder(this);
    }

    public InternalConfig.Builder withApi(String api) {
      this.api = api;

      return this;
    }

    public InternalConfig.Builder withApiKey(String apiKey) {
      this.apiKey = apiKey;

      return this;
    }

    /**
     * Takes a CallbackListener but stores it in the ICallbackListener field, which is what
     * checkResponseType() tests and the getter returns.
     */
    public InternalConfig.Builder withCallbackListener(CallbackListener callbackListener) {
      this.callbackListener = callbackListener;

      return this;
    }

    public InternalConfig.Builder withContext(Context context) {
      this.context = context;

      return this;
    }

    public InternalConfig.Builder withDeviceManufacturerAndModel(String deviceManufacturerAndModel) {
      this.deviceManufacturerAndModel = deviceManufacturerAndModel;

      return this;
    }

    public InternalConfig.Builder withDeviceVersion(String deviceVersion) {
      this.deviceVersion = deviceVersion;

      return this;
    }

    public InternalConfig.Builder withGeoQActivity(IGeoQActivity geoQActivity) {
      this.geoQActivity = geoQActivity;

      return this;
    }

    public InternalConfig.Builder withLocalDatabase(ILocalDatabase localDatabase) {
      this.localDatabase = localDatabase;

      return this;
    }

    public InternalConfig.Builder withNotificationToken(String notificationToken) {
      this.notificationToken = notificationToken;

      return this;
    }

    public InternalConfig.Builder withUniqueDeviceId(String uniqueDeviceId) {
      this.uniqueDeviceId = uniqueDeviceId;

      return this;
    }
  }
}
