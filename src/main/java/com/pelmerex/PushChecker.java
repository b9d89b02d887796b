package com.pelmerex;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import geoq.com.geoqsdk.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * Classe para avaliar se uma <b>Notification</b> está sendo recebida pelo Device ou não.
 * 
 */
public class PushChecker {
	/**
	 * Eagerly created single instance. The type, target and body fields below are shared by every
	 * call, so each launchNotification overwrites what the previous call left.
	 */
	private static PushChecker instance = new PushChecker();
	private String type = null;
	private String target = null;
	private String body = null;

	private PushChecker(){}

	public static PushChecker getInstance(){
		return instance;
	}

	/**
	 * Função que recebe um campo Bundle e verifica se a <b>Notification</b> recebida é do GeoQ.
	 * @param data
	 * @return boolean
	 */
	public boolean isGeoQNotification(Bundle data){
		try{
			// Bundle.getString gives null for a missing key. Any non-empty gType counts as a GeoQ
			// notification; its value is not checked.
			String type = data.getString("gType");
			if(type != null && (!type.equals(""))) return true;
		}catch(Exception e){}
		return false;
	}
	
	/**
	 * Função que recebe um JSONObject e verifica se a <b>Notification</b> recebida é do GeoQ.
	 * @param json
	 * @return boolean
	 */
	public boolean isGeoQNotification(JSONObject json){
		try{
			// org.json getString throws when gType is absent, and the catch turns that into false.
			// A present, non-empty value is the only true case.
			String type = json.getString("gType");
			if(type != null && (!type.equals(""))) return true;
		}catch(Exception e){}
		return false;
	}

	/**
	 * Função que recebe um campo Bundle e exibe a <b>Notification</b> se a mesma for do GeoQ.
	 * @param context
	 * @param data
	 * @return void
	 */
	@SuppressWarnings("deprecation")
	public void launchNotification(Context context,Bundle data){

		// Any exception in this method ends the call silently, and nothing reaches the caller.
		try{
			// These go into the shared fields. The text branch copies body before posting its
			// Runnable.
			type = data.getString("gType"); // gType
			target = data.getString("gTarget"); // gTarget
			Bundle bnd = data.getBundle("notification");
			// Body comes from the nested "notification" bundle. Without that bundle, body is
			// null.
			body = (bnd!=null) ? bnd.getString("body") : null; // body da notificação

			String gSourceVideo = data.getString("gSourceVideo");
			String gSourceImagePortrait = data.getString("gSourceImagePortrait");
			String gSourceImageLandscape = data.getString("gSourceImageLandscape");
			String gSourceAudio = data.getString("gSourceAudio");
			String gSource = data.getString("gSource");
			
			// && binds tighter than ||, so this passes when gType and gTarget are both non-empty,
			// or when gType is "text" even without a target. In both cases type is non-null below.
			if(type != null && (!type.equals("")) && target != null && (!target.equals("")) || "text".equals(type))
			{
				NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(R.drawable.ic_launcher, body, System.currentTimeMillis());
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				notification.ledARGB = 0xff00ff00;
				notification.ledOnMS = 300;
				notification.ledOffMS = 1000;
				notification.defaults  |= Notification.DEFAULT_SOUND;
				notification.defaults  |= Notification.DEFAULT_VIBRATE;

				Intent notificationIntent = null;

				if (type.equals("video"))
				{
					notificationIntent = new Intent(context, AndroidVideoPlayer.class);
					// The intent is started from the application context, which Android allows
					// only with FLAG_ACTIVITY_NEW_TASK. Every branch sets it.
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					notificationIntent.putExtra("gSourceVideo", gSourceVideo);
					notificationIntent.putExtra("gTarget", target);
				}
				else if (type.equals("image"))
				{           
					notificationIntent = new Intent(context, AndroidImage.class);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					notificationIntent.putExtra("gSourceImagePortrait", gSourceImagePortrait);
					notificationIntent.putExtra("gSourceImageLandscape", gSourceImageLandscape);
					notificationIntent.putExtra("gTarget", target);
				}
				else if (type.equals("audio"))
				{
					notificationIntent = new Intent(context, MediaPlayerActivity.class);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					notificationIntent.putExtra("gSourceAudio", gSourceAudio);
					notificationIntent.putExtra("gSourceImagePortrait", gSourceImagePortrait);
					notificationIntent.putExtra("gSourceImageLandscape", gSourceImageLandscape);
					notificationIntent.putExtra("gTarget", target);
				}
				else if (type.equals("web"))
				{
					notificationIntent = new Intent(context, AndroidWebView.class);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					notificationIntent.putExtra("gSource", gSource);
					notificationIntent.putExtra("gTarget", target);
				}
				else if (type.equals("text"))
				{
					// A Toast has to be shown on the UI thread, so it is posted to the main
					// activity. The Runnable uses a copy of body taken when it is posted.
					final String toastBody = body;
					Activity mainActivity = GeoQSDK.getInstance().getMainActivity();
					mainActivity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(GeoQSDK.getInstance().getMainActivity(), toastBody, Toast.LENGTH_LONG).show();
						}
					});
					// Text and any unknown gType return here, so startActivity below is reached
					// only by video, image, audio and web, where the intent is non-null.
					return;
				}
				else
					return;

				context.getApplicationContext().startActivity(notificationIntent);

			}	
		} catch(Exception e){}
	}

	/**
	 * Função que recebe um Map e exibe a <b>Notification</b> se a mesma for do GeoQ.
	 * @param context
	 * @param data
	 * @return void
	 */
	@SuppressWarnings("deprecation")
	public void launchNotification(Context context,Map<String,String> data){
		// Exceptions outside the inner try are swallowed without any output.
		try{
			type = data.get("gType"); // gType
			target = data.get("gTarget"); // gTarget
			// Unlike the Bundle form, body is a top-level key here and is always reassigned, to
			// null when absent.
			body = data.get("body"); // body da notificação

			String gSourceVideo = data.get("gSourceVideo");
			String gSourceImagePortrait = data.get("gSourceImagePortrait");
			String gSourceImageLandscape = data.get("gSourceImageLandscape");
			String gSourceAudio = data.get("gSourceAudio");
			String gSource = data.get("gSource");
			
			// Same gate as the Bundle form: non-empty gType and gTarget, or gType "text" alone.
			if(type != null && (!type.equals("")) && target != null && (!target.equals("")) || "text".equals(type))
			{
				try 
				{
					NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification(R.drawable.ic_launcher, body, System.currentTimeMillis());
					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					notification.ledARGB = 0xff00ff00;
					notification.ledOnMS = 300;
					notification.ledOffMS = 1000;
					notification.defaults  |= Notification.DEFAULT_SOUND;
					notification.defaults  |= Notification.DEFAULT_VIBRATE;

					Intent notificationIntent = null;

					// "video", "video:mov" and "video:mp4" all open the same player. Each branch
					// here starts its own activity.
					if (type.equals("video") || type.equals("video:mov") || type.equals("video:mp4"))
					{
						notificationIntent = new Intent(context, AndroidVideoPlayer.class);
						notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						notificationIntent.putExtra("gSourceVideo", gSourceVideo);
						notificationIntent.putExtra("gTarget", target);
						context.getApplicationContext().startActivity(notificationIntent);
					}
					else if (type.equals("video:youtube"))
					{
						notificationIntent = new Intent(context, YoutubePlayerActivity.class);
						notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						notificationIntent.putExtra("gSourceVideo", gSourceVideo);
						notificationIntent.putExtra("gTarget", target);
						// The player receives the SDK's current connection name under the
						// "youtube-apikey" extra.
						notificationIntent.putExtra("youtube-apikey", GeoQSDK.getInstance().getCurrentConnectionName());
						context.getApplicationContext().startActivity(notificationIntent);
					}
					else if (type.equals("image"))
					{
						notificationIntent = new Intent(context, AndroidImage.class);
						notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						notificationIntent.putExtra("gSourceImagePortrait", gSourceImagePortrait);
						notificationIntent.putExtra("gSourceImageLandscape", gSourceImageLandscape);
						notificationIntent.putExtra("gTarget", target);
						context.getApplicationContext().startActivity(notificationIntent);
					}
					else if (type.equals("audio"))
					{
						notificationIntent = new Intent(context, MediaPlayerActivity.class);
						notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						notificationIntent.putExtra("gSourceAudio", gSourceAudio);
						notificationIntent.putExtra("gSourceImagePortrait", gSourceImagePortrait);
						notificationIntent.putExtra("gSourceImageLandscape", gSourceImageLandscape);
						notificationIntent.putExtra("gTarget", target);
						context.getApplicationContext().startActivity(notificationIntent);
					}
					else if (type.equals("web"))
					{
						notificationIntent = new Intent(context, AndroidWebView.class);
						notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						notificationIntent.putExtra("gSource", gSource);
						notificationIntent.putExtra("gTarget", target);
						context.getApplicationContext().startActivity(notificationIntent);
					}
					else if (type.equals("text"))
					{
						// Same UI-thread posting as the Bundle form, with a copy of body.
						final String toastBody = body;
						Activity mainActivity = GeoQSDK.getInstance().getMainActivity();
						mainActivity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(GeoQSDK.getInstance().getMainActivity(), toastBody, Toast.LENGTH_LONG).show();
							}
						});
						return;
					}
					else
						return;

				} catch (Exception e) {
					// Errors while building or starting the intent are printed here and not
					// rethrown.
					e.printStackTrace();
				}

			}
			
		} catch(Exception e){}
	}
}
