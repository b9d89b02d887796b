package com.solnedex.arbrowser.general;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;

/*
 * FaceBookManager class that makes authentication and handles post actions to Faceboock. 
 * 
 * FaceBook user session(token) is saved. 
 */
class FaceBookManager {

/**
 * Preferences file and keys holding the saved token and expiry.
 */
private static final String KEY = "FacebookUserSession";
private static final String TOKEN = "access_token";
private static final String EXPIRES = "expires_in";
/**
 * Permissions requested at login.
 */
private static final String[] PERMS = { "publish_stream", "offline_access" };
private Context mContext;
private Facebook mFacebook;

    // Constructor
    public FaceBookManager( Context context, String AppID)
 {
	 	mContext = context;
	 	    	
	 	mFacebook = new Facebook(AppID);

	 	try {
	 		// Restore errors are ignored; the session stays invalid and the first action triggers
	 		// login.
	 		restore(mFacebook, mContext);
		} catch (Exception exc) {
		}  
 } 

    /*
	 * 
	 * Posts message to the user's facebook wall.
	 */
	private boolean PostOnUsersFaceBookWall(String title, String caption,
			String shareContent, String url) {
		try {

			Bundle params = new Bundle();

			params.putString("message", shareContent);
			params.putString("name", title);
			params.putString("description", caption);

			// The picture is added only when a URL is given; the other fields are added even if
			// null.
			if (url != null)
				params.putString("picture", url);

			// post on user's wall.
			(new FacebookAsyncConnector(params)).execute(new Void[0]);

			// True means the post task started, not that the post succeeded; the outcome is shown
			// by a toast.
			return true;
		} catch (Throwable t) {
			Toast.makeText(mContext, "Unable to post a message",
					Toast.LENGTH_LONG).show();
		}

		return false;
	}


	/*
	 * Do not want to save user session when logging out :). Function to clear
	 * facebook session preferences
	 */
	public static void clear(Context context) {

		// Mode 0 is MODE_PRIVATE; clearing removes both token and expiry.
		SharedPreferences session = context.getSharedPreferences(KEY, 0);
		SharedPreferences.Editor editor = session.edit();

		editor.clear();
		editor.commit();
	}

	/*
	 * Function will restore FaceBook user session on function call from previous session saved values.
	 * 
	 * Function will return true if session is restored successfully. 
	 */ 
	public static boolean restore(Facebook facebook, Context context) {

		SharedPreferences session = context.getSharedPreferences(KEY, 0);
		// A missing token reads as null and a missing expiry as 0; isSessionValid decides the
		// result.
		facebook.setAccessToken(session.getString(TOKEN, null));
		facebook.setAccessExpires(session.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}

	/*
	 * Function responsible for storing user session values and returns true if session is save successfully.
	 *
	 * Actually needed to call immediately after success on login.
	 */
	public static boolean save(Facebook facebook, Context context) {

		SharedPreferences session = context.getSharedPreferences(KEY, 0);
		SharedPreferences.Editor editor = session.edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();

	}

    /**
     * Function needed to make sure that User is logged into Facebook and then makes a post on user's wall
     */
	public void startFaceBookAction(String title, String caption,
			String shareContent, String url) {

		boolean loggedIn = mFacebook.isSessionValid();

		// When not logged in only login runs; the post is not sent afterwards, so the user must
		// trigger the action again.
		if (!loggedIn) {
			// start login request
			StartFacebookAuthorization();
		} else {
			// post on user's wall.
			PostOnUsersFaceBookWall(title, caption, shareContent, url);
		}

	}

	class FacebookAsyncConnector extends AsyncTask<Void, Void, String> {

		Bundle params;
		ProgressDialog progressDialog;

		public FacebookAsyncConnector(Bundle params) {
			this.params = params;
		}

		@Override
		protected String doInBackground(Void... params) {
			
			String result = null;
			
			try {
				
				// Up to two attempts while the request returns null; an IOException ends with
				// null.
				int i = 2;

				while (i > 0) {
						result = mFacebook.request("me/feed", this.params, "POST");
					
					
					if (result != null)
						break;
					
					i--;
				} 
			} catch (IOException e) {
				return null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			
			// Success only when the result is non-null, non-empty and not "false".
			if (result != null && !result.equals("")	&& !result.equals("false"))
				Toast.makeText(mContext,
						"You successfully shared :) !", Toast.LENGTH_LONG)
						.show();
			else Toast.makeText(mContext, "Unable to post a message",
						Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(mContext, "",
					"Posting message...", true, false);
		}

	}

	/*
	 * Function for starting Facebook authentication
	 */
    public void StartFacebookAuthorization () {

	    // mContext must be an Activity. FORCE_DIALOG_AUTH logs in through a dialog, and a
	    // successful login saves the session.
	    mFacebook.authorize((Activity)mContext, PERMS, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
            
            public void onComplete(Bundle values) {
                Toast.makeText(mContext, "Successful Login !  ", Toast.LENGTH_LONG).show();
            	
//  Easyly save user session for other future app actions such as post wall
            	save(mFacebook, mContext);
            }
            
            public void onFacebookError(FacebookError error) {
                Toast.makeText(mContext, "FaceBook Connection Error", Toast.LENGTH_LONG).show();
            }
            
            public void onError(DialogError e) {
                Toast.makeText(mContext, "FaceBook Error", Toast.LENGTH_LONG).show();
            }
            
            // Cancel is ignored; nothing is saved.
            public void onCancel() {
            }
        });
	    
    }
    
    

	
}
