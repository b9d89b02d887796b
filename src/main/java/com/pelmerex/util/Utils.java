/*
 * Keeps a few boolean flags in the app's default shared preferences and formats location text for
 * display. Each getter reads a fixed key and returns false until the matching setter has stored a
 * value, so a getter and its setter must use the same key string, spelling included. Setters use
 * apply(), which updates the in-memory preferences at once and writes to disk in the background.
 * The location helpers build a coordinate string, or a title carrying the current date and time
 * from a string resource.
 */
package com.pelmerex.util;

import android.content.Context;
import android.location.Location;

import androidx.preference.PreferenceManager;

import geoq.com.geoqsdk.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Class to keep some utility function.
 */
public class Utils {

    public static boolean getAskedBackgroundPermissions(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("bg_permissions_asked", false);
    }

    public static boolean getAskedForegroundPermissions(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("fg_permissions_asked", false);
    }

    public static boolean getAskedPhonePermissions(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("phone_permissions_asked", false);
    }

    /**
     * A null location gives "Unknown location"; otherwise the doubles print in Java's default
     * form, for example "(52.52, 13.405)".
     */
    public static String getLocationText(Location location) {
        return location == null ? "Unknown location" :
                "(" + location.getLatitude() + ", " + location.getLongitude() + ")";
    }

    /**
     * Formats the current time with the default locale's date-time style and inserts it into the
     * location_updated resource string.
     */
    public static String getLocationTitle(Context context) {
        return context.getString(R.string.location_updated,
                DateFormat.getDateTimeInstance().format(new Date()));
    }

    public static boolean requestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("requesting_locaction_updates", false);
    }

    public static void setAskedBackgroundPermissions(Context context, boolean isAsked) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("bg_permissions_asked", isAsked)
                .apply();
    }

    public static void setAskedPhonePermissions(Context context, boolean isAsked) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("phone_permissions_asked", isAsked)
                .apply();
    }

    public static void setaskedForegroundpermissions(Context context, boolean isAsked) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("fg_permissions_asked", isAsked)
                .apply();
    }

    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("requesting_locaction_updates", requestingLocationUpdates)
                .apply();
    }
}
