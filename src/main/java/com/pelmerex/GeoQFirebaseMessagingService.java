/*
 * Receives push messages and device-token updates from Firebase Cloud Messaging. onNewToken saves
 * each new token into private SharedPreferences, and the static getToken_2 reads it back,
 * returning "empty" before any token is saved. onMessageReceived acts only on data messages that
 * PushChecker accepts. It merges the optional notification part with known data keys into a flat
 * map and hands that map to PushChecker.launchNotification.
 */
package com.pelmerex;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GeoQFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Works with any Context because it reads the same preferences file and key that onNewToken
     * writes.
     */
    public static String getToken_2(Context _context){

        SharedPreferences tkPrefs = _context.getSharedPreferences("_", Context.MODE_PRIVATE);
        return tkPrefs.getString("fb", "empty");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with an empty data payload are ignored, even if they carry a notification part.
        if (remoteMessage.getData().size() > 0) {
            try {

                Map<String, String> data = remoteMessage.getData();
                // The data map is wrapped as a JSONObject so PushChecker can inspect it as JSON.
                JSONObject dataJSON = new JSONObject(data);
                if ( PushChecker.getInstance().isGeoQNotification(dataJSON) )
                {
                    // A data-only push has no notification part.
                    RemoteMessage.Notification noti = remoteMessage.getNotification();
                    String body = noti != null ? noti.getBody() : null;
                    String title = noti != null ? noti.getTitle() : null;
                    String sound = noti != null ? noti.getSound() : null;
                    String type = remoteMessage.getData().get("gType");
                    String sourceVideo = remoteMessage.getData().get("gSourceVideo");
                    String sourceImagePortrait = remoteMessage.getData().get("gSourceImagePortrait");
                    String sourceImageLandscape = remoteMessage.getData().get("gSourceImageLandscape");
                    String sourceAudio = remoteMessage.getData().get("gSourceAudio");
                    String source = remoteMessage.getData().get("gSource");
                    String target = remoteMessage.getData().get("gTarget");

                    // The gBody data key fills the body only when the notification part gives
                    // none, so a notification body takes precedence.
                    if (body == null) body = remoteMessage.getData().get("gBody");

                    // Only non-null values are put in the map, so the receiver can test keys with
                    // containsKey. Notification fields use plain keys (body, title, sound), and
                    // data fields keep their g-prefixed names.
                    Map<String, String> bundleBodyMap = new HashMap<>();
                    if (body != null) bundleBodyMap.put("body", body);
                    if (title != null) bundleBodyMap.put("title", title);
                    if (sound != null) bundleBodyMap.put("sound", sound);
                    if (type != null) bundleBodyMap.put("gType", type);
                    if (sourceVideo != null) bundleBodyMap.put("gSourceVideo", sourceVideo);
                    if (sourceImagePortrait != null) bundleBodyMap.put("gSourceImagePortrait", sourceImagePortrait);
                    if (sourceImageLandscape != null) bundleBodyMap.put("gSourceImageLandscape", sourceImageLandscape);
                    if (sourceAudio != null) bundleBodyMap.put("gSourceAudio", sourceAudio);
                    if (source != null) bundleBodyMap.put("gSource", source);
                    if (target != null) bundleBodyMap.put("gTarget", target);

                    if (PushChecker.getInstance().isGeoQNotification(dataJSON)) {
                        PushChecker.getInstance().launchNotification(getApplicationContext(), bundleBodyMap);
                    }

                }
            } catch (Exception e ) {
                // Any exception while reading the message or launching the notification is printed
                // and the message is dropped.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            SharedPreferences tkPrefs = getSharedPreferences("_", Context.MODE_PRIVATE);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so getToken_2 sees the new token right after.
            tkPrefs.edit().putString("fb", token).apply();
        } catch (Exception e ) {}
    }
}
