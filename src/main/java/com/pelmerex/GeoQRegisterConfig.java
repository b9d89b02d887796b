/*
 * Read-only registration settings, with a nested builder contract whose build step validates them
 * and can throw ConfigurationException.
 */
package com.pelmerex;

import android.content.Context;

public interface GeoQRegisterConfig {
    String getApiKey();
    ICallbackListener getCallbackListener();
    Context getContext();
    String getNotificationDescription();
    String getNotificationTitle();
    boolean getPersistentNotification();
    String getTopNotificationParams();

    interface Builder {
        Builder withApiKey(String apiKey);
        /**
         * Takes a CallbackListener while the getter returns ICallbackListener, so implementations
         * store it under the wider type.
         */
        Builder withCallbackListener(CallbackListener callbackListener);
        Builder withContext(Context context);
        Builder withNotificationDescription(String notificationDescription);
        Builder withNotificationTitle(String notificationTitle);
        Builder withPersistentNotification(boolean persistentNotification);
        Builder withTopNotificationParams(String params);

        GeoQRegisterConfig build() throws ConfigurationException;
    }
}
