package com.solnedex.arbrowser.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

/**
 * 
 * This is POI action manager
 * 
 * Do not have to deal with this class directly to perform POI action. Action manager will call to a
 *
 * various action specific functions internally when user prompt action by clicking on specific action.
 *
 * All this manager needs is to define actions launcher functions(i.e. FaceBook, Twitter, Mail, Phone call actions).
 * 
 *
 */

class ActionManager {

	/**
	 * Used to start activities and show dialogs and toasts; the Facebook login casts it to
	 * Activity, so it must be one for that action.
	 */
	private Context mContext;
	
	
	private InternetConnectionFunctions connectionFunctions;
	
	// Twitter
	private TwitterManager myTwitterManager;
	
	// Facebook
	private String FaceBookAppID = null;
	/**
	 * Only holds the latest instance; a new FaceBookManager is built on every Facebook action.
	 */
	@SuppressWarnings("unused")
	private FaceBookManager faceBookManager;
	
	// is tablet display?
	private boolean isTablet;
	
	
	 /** 
	 * @param context 
	 * @param istablet 
	 */
	public ActionManager(Context context, boolean istablet) {
		mContext = context;
		// Used only by the picture loader below.
		connectionFunctions = new InternetConnectionFunctions(mContext);
		myTwitterManager = new TwitterManager(mContext);
		isTablet = istablet;
	}

	
	 /**
	 * Passes the Twitter authorization callback on to the Twitter manager.
	 * @param intent Twitter authorization callback intent
	 */
	public void processAuthorizationCallback(Intent intent)
	{
	  myTwitterManager.processAuthorizationCallback(intent);
	}
	
	
	
	 /**  
     * Set FaceBook authentication for plug-in usage
     * @param string FaceBook App ID
     */

	public void setFaceBookappId(String FaceBookAppID) {
		this.FaceBookAppID = FaceBookAppID;
	}

	
	
	 /**  
     * Set Twitter authentication for plug-in usage
     * @param string Twitter consumer key
     * @param string Twitter consumer secret 
     * @param string Twitter accesstoken
     * @param string Twitter accesstokensecret
     */

	public void setTwitterAppCredentials(String consumer_key, String consumer_secret , String twitter_accesstoken, String twitter_accesstokensecret)
	{
		myTwitterManager.setTwitterAppCredentials( consumer_key,  consumer_secret ,  twitter_accesstoken,  twitter_accesstokensecret);
	}
	
	 /**
     * This will initiate audio streaming and starts streaming dialog popup
     * 
     * @param string Audio file URL or local file path
     * @param int POI ID
	 * @param Handler (used to communicate from audio play exception thread to main UI tread)
     */
	public void startAudioActionDialog(String audioURL, int POI_ID,
			Handler handler) {
		// isTablet is passed to every dialog this class opens.
		AudioStreamingPlayerDialog audioDialog = new AudioStreamingPlayerDialog(
				mContext, audioURL, POI_ID, handler, isTablet);
		audioDialog.show();
	}

	/**
	 * 
	 * This will initiate an email action via any of the available and
	 * supported email clients on the current device.
	 * 
     * @param string Receiver email address to Prefill 
     * @param string Email subject to Prefill (can be null)
     * @param string Email text body to Prefill (can be null)   		 
	 */
	public void startEmailAction(String ReceiverAddr, String subject, String text) {

		// Any failure here, such as no app to handle the intent, is swallowed with no feedback.
		try {
			
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);    
			emailIntent.setType("plain/text");
			// add email address if not null
			if (ReceiverAddr != null)
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { ReceiverAddr, "" });
			// add subject if not null
			if (subject != null)
			   emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			// add body text if not null
			if (text != null)
			   emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			// The chooser lets the user pick among installed mail apps.
			mContext.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

		} catch (Exception e) {
		}

	}
	

	/**
	 *  
	 * This will post a new wall post for current users FaceBook account.
	 *
	 * In case when users app authentication is not done yet, you will get a 
	 *
	 * FaceBook login dialog as well.
	 * 
	 * Make sure that you set valid FaceBook app ID via setFaceBookappId before 
	 *
	 *	use this function. 
	 * 
     * @param string FaceBook post title
     * @param string FaceBook post description
     * @param string FaceBook post message 
     * @param string FaceBook post picture URL
     *  
	 */
	public void startFaceBookAction(String title, String caption, String message,
			String picURL) {
		
		// Without an app ID only a toast is shown; each new manager restores the saved session
		// from preferences.
		if (FaceBookAppID != null)
			(faceBookManager = new FaceBookManager(mContext, FaceBookAppID)).startFaceBookAction(
					title, caption, message, picURL);
		else
			Toast.makeText(mContext, "No valid FaceBook app ID !",
					Toast.LENGTH_LONG).show();
	}
	
	/**
	 *  
	 * This will open new external map application and switch to google map
	 *    with navigation from current user location to current selected POI
	 * 
	 * Note that user uses Google Maps internally, so an active PS connection 
	 *    is needed for this action.
	 * 
	 * 
	 * @param location of current selected POI
	 * @param location of current user location
     *  
	 */

	public void startMapDirectionsAction( final POI poi, Location UserLocation) {
		
		if (UserLocation != null){
		     // Coordinates go in as plain doubles, e.g. saddr=52.5,13.4&daddr=52.52,13.41.
		     String uri = "http://maps.google.com/maps?saddr="+
		                  UserLocation.getLatitude() +
		                  ","+UserLocation.getLongitude()+
				          "&daddr="+
				          poi.getLatitude() +
				          ","+poi.getLongitude();
			
			Intent directionsIntent = new Intent( android.content.Intent.ACTION_VIEW,
					Uri.parse(uri));
			
			directionsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			// add navigation using Google Maps
			directionsIntent.setClassName("com.google.android.apps.maps",
					"com.google.android.maps.MapsActivity");
			
			
			// The explicit class name means the intent resolves only if that Maps activity is
			// installed.
			mContext.startActivity(directionsIntent);

		}else
			Toast.makeText(mContext, "Your current location not availble !",
					Toast.LENGTH_SHORT).show();
	}
	
	
	 /**
	 *  
	 * This will prompt a phone call to the number given in parameter
	 * 
	 * Note that phone call action needs SIM card with active phone 
	 *   	  	 connection to perform any real world action here.
	 * 
     * @param string Callee phone number
     *  
	 */

	public void startPhoneCallAction(String phoneNumber) {
		// A null number gives "tel:null". ACTION_CALL dials directly and needs the CALL_PHONE
		// permission; any failure is reported to the user with a toast.
		String call = "tel:" + phoneNumber;
		try {
			Intent callIntent = new Intent(android.content.Intent.ACTION_CALL);
			callIntent.setData(Uri.parse(call));
			mContext.startActivity(callIntent);
		} catch (Throwable t) {
			Toast.makeText(mContext, "Unable to start phone call!",
					Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * 
	 * This will initiate picture loading and starts image viewer dialog popup
	 *
	 * once a remote image is loaded successfully.
	 * 
	 * Your device need also active internet connection to load a remote picture.
	 * 
     * @param string Image file URL or local file path
     * @param int POI ID
	 * @param Handler (used to communicate from image loading thread to main UI tread)
     */
	public void startPictureViewActionDialog(String imageURL, int POI_ID,
			Handler handler) {
		
		// The image loads off the UI thread; the handler gets message 0 if loading fails.
		new getPictureFromWeb(imageURL, POI_ID, handler).execute(new Void[0]);
	}

	
	/**	
	 * 
	 * This will prompt SMS app to send a text message to the sms number given in parameter
	 * 
	 * @param string Receivers sms phone number
	 * 
	 */
	public void startSmsAction(String smsNumber) {
		// ACTION_VIEW with an sms: URI opens the messaging app with the number filled in; errors
		// are ignored.
		String sms = "sms:" + smsNumber;
		try {
			Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
			smsIntent.setData(Uri.parse(sms));
			mContext.startActivity(smsIntent);
		} catch (Throwable t) {
		}

	}
	
	 /**  
	 *    It will post a twit to Twitter as current logged in Twitter account
	 *
     * You will need to login once from action list by selecting Twitter action.
     * 
     * 
     * @param string Twit message body
     */
	 public void startTwitterAction(String twitText)
	 {
		 // Null or empty text is rejected before it reaches the Twitter manager.
		 if (twitText == null || twitText.equals(""))
		     Toast.makeText(mContext, "Not valid Twitt text!", Toast.LENGTH_LONG).show();
		 else
			 myTwitterManager.startTwitterPost(twitText);		 
	 }

	
	/**
	 * 
	 * This will initiate video streaming and starts streaming dialog popup
	 * 
	 * @param string Video file URL 
	 * @param Handler (used to communicate from video play exception thread to main UI tread)
	 * @param int POI ID
	 * 
	 */
	public void startVideoActionDialog(String videoURL, Handler handler, int POI_ID) {

		 // The argument order differs from the audio dialog: the handler comes before POI_ID.
		 VideoStreamingPlayerTopDialog videoDialog = new VideoStreamingPlayerTopDialog(mContext, videoURL, handler, POI_ID, isTablet);
		 videoDialog.show();
	}

	 /**
	 *  
	 * This will open the given URL in an external browser.
	 * 
	 * @param string Web page URL
	 *  
	 */

	public void startWebAction(String url) {

		try {
			Uri uriUrl = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mContext.startActivity(intent);
		} catch (Exception e) {
			// Unlike the other actions, this failure is logged.
			Log.e("AR Browser", "Failed to invoke web", e);
		}

	}

	 /*
	 * Helper class to retrieve Image image from web.
	 */	
	protected class getPictureFromWeb extends
			AsyncTask<Void, Void, Bitmap> {
	
		protected String url;
		/**
		 * Holds the POI ID; it is passed on to the picture dialog.
		 */
		protected int index;
		protected Handler handler;
		protected ProgressDialog progressDialog;
	
		public getPictureFromWeb(String url, int index, Handler h) {
			this.url = url;
			this.index = index;
			this.handler = h;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
		
			Bitmap b = null;

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half width and height, e.g. 1024x768 becomes 512x384, a quarter of the
			// memory.
			options.inSampleSize = 2;
			// retry while the image comes back empty
			int retries = 5;
			// Up to five attempts while LoadImage returns null; an exception stops retrying at
			// once and returns null.
			while (retries > 0) {
				try {

					b = connectionFunctions.LoadImage(url, options);

					if (b == null)
						retries--;
					else
						break;

				} catch (Exception e) {
					break;
				}
			}

			return b;

		}

		@Override
		protected void onPostExecute(Bitmap b) {

			// Created in onPreExecute on the UI thread, so it is always set here.
			progressDialog.dismiss();

			// picture decoded before
			if (b != null)
				(new PictureActionShowDialog(mContext, b, index, handler,isTablet)).show();
			else {
				// Message 0 tells the caller's handler that loading failed.
				handler.sendEmptyMessage(0);
				Toast.makeText(mContext, "Unable to load picture..!",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// Indeterminate and not cancelable (last argument false), so it blocks until the load
			// ends.
			progressDialog = ProgressDialog.show(mContext, "",
					"Loading image...", true, false);
		}
	}

}
