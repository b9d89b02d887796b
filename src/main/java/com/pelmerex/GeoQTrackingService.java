/*
 * Runs location tracking as a sticky foreground service. Each start command re-posts the top
 * notification built from the SDK's default configuration, and creates a FusedLocationTracker only
 * on the first start. onDestroy stops that tracker's location updates. Binding is not offered, so
 * onBind returns null. buildNotification is static and takes any Context; on Android O and later
 * it registers the low-importance channel before building.
 */
package com.pelmerex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import geoq.com.geoqsdk.R;

/**
 * The SDK's tracking: a foreground service that shows the top notification and sends the
 * locations that FusedLocationTracker receives.
 */
public class GeoQTrackingService extends Service {

    static final int NOTIFICATION_ID = 4711;
    static final String CHANNEL_ID = "geoq_tracking";

    private FusedLocationTracker tracker;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start, not only the first, so a later start re-posts the notification
        // with the configuration current at that moment; reusing NOTIFICATION_ID replaces the
        // shown notification instead of adding another.
        startForeground(NOTIFICATION_ID, buildNotification(this, GeoQSDK.getInstance().getDefaultConfiguration().getNotifConfig()));
        // Repeated starts keep the one tracker, which lives until onDestroy.
        if (tracker == null) {
            tracker = new FusedLocationTracker(this);
        }
        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // tracker is still null if the service is destroyed before any start command.
        if (tracker != null) {
            tracker.stopLocationUpdates();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The top notification; a tap opens the app with the notification's params.
     */
    static Notification buildNotification(Context context, TopNotification topNotification) {
        // Channels exist only from API 26, and registering CHANNEL_ID again does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "GeoQ", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setOngoing(GeoQ.getInstance().getPersistentNotification());
        // With no TopNotification the notification shows only its icon and ongoing flag, with no
        // text and no tap action.
        if (topNotification != null) {
            builder.setContentTitle(topNotification.getTopNotificationTitle())
                    .setContentText(topNotification.getTopNotificationContent());
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (topNotification.getTopNotificationAction() == TopNotificationAction.OPEN_APP && open != null) {
                open.putExtra(GeoQ.NotificationParams, topNotification.getTopNotificationParams());
                // Request code 0 with FLAG_UPDATE_CURRENT makes each build overwrite the extras of
                // the one pending intent.
                builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
        return builder.build();
    }
}
