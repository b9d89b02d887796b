/*
 * Implements the registration config as a value that only its nested Builder can create. The
 * Builder collects settings through chained with-methods. build runs checkData on the required
 * ones, then the private constructor copies every field into a new instance. Instances have no
 * setters, so their values are fixed once built. The Builder can keep being used, and later
 * with-calls do not affect configs already built.
 */
package com.pelmerex;

import android.content.Context;

public class GeoQRegisterConfigBuilder implements GeoQRegisterConfig {
    private String apiKey;
    private String notificationTitle;
    private String notificationDescription;
    private Context context;
    private ICallbackListener callbackListener;
    private String params;
    private boolean persistentNotification;

    /**
     * Private, so build is the only way to create an instance, and checkData always runs first.
     */
    private GeoQRegisterConfigBuilder(GeoQRegisterConfigBuilder.Builder builder) {
        this.apiKey = builder.apiKey;
        this.notificationTitle = builder.notificationTitle;
        this.notificationDescription = builder.notificationDescription;
        this.context = builder.context;
        this.callbackListener = builder.callbackListener;
        this.params = builder.params;
        this.persistentNotification = builder.persistentNotification;
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public ICallbackListener getCallbackListener() {
        return this.callbackListener;
    }

    public Context getContext() {
        return this.context;
    }

    public String getNotificationDescription() {
        return this.notificationDescription;
    }

    public String getNotificationTitle() {
        return this.notificationTitle;
    }

    public boolean getPersistentNotification() {
        return this.persistentNotification;
    }

    public String getTopNotificationParams() {
        return this.params;
    }

    public static class Builder implements GeoQRegisterConfig.Builder {
        private String apiKey;
        private String notificationTitle;
        private String notificationDescription;
        private Context context;
        private ICallbackListener callbackListener;
        private String params;
        /**
         * Defaults to true, so build succeeds without withPersistentNotification. params has no
         * default and is not checked, so getTopNotificationParams may return null.
         */
        private boolean persistentNotification = true;

        public Builder() {
        }

        /**
         * Checks fields in a fixed order and reports only the first null one. For example, with
         * apiKey set but no title and no context, the message names notificationTitle. Empty
         * strings pass; only null fails.
         */
        private void checkData() throws ConfigurationException {
            if (this.apiKey == null) {
                throw new ConfigurationException("apikey can not be null!");
            } else if (this.notificationTitle == null) {
                throw new ConfigurationException("notificationTitle can not be null!");
            } else if (this.notificationDescription == null) {
                throw new ConfigurationException("notificationDescription can not be null!");
            } else if (this.context == null) {
                throw new ConfigurationException("context can not be null!");
            } else if (this.callbackListener == null) {
                throw new ConfigurationException("A CallbackListener needs to be set to check init result!");
            }
        }

        /**
         * Throws before any instance is created when a required field is null.
         */
        public GeoQRegisterConfig build() throws ConfigurationException {
            this.checkData();
            return new GeoQRegisterConfigBuilder(this);
        }

        /**
         * Each with-method returns the same Builder, typed as the interface, so calls chain; a
         * repeated call overwrites the earlier value.
         */
        public GeoQRegisterConfig.Builder withApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public GeoQRegisterConfig.Builder withCallbackListener(CallbackListener callbackListener) {
            this.callbackListener = callbackListener;
            return this;
        }

        public GeoQRegisterConfig.Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public GeoQRegisterConfig.Builder withNotificationDescription(String notificationDescription) {
            this.notificationDescription = notificationDescription;
            return this;
        }

        public GeoQRegisterConfig.Builder withNotificationTitle(String notificationTitle) {
            this.notificationTitle = notificationTitle;
            return this;
        }

        public GeoQRegisterConfig.Builder withPersistentNotification(boolean persistentNotification) {
            this.persistentNotification = persistentNotification;
            return this;
        }

        public GeoQRegisterConfig.Builder withTopNotificationParams(String params) {
            this.params = params;
            return this;
        }
    }
}
