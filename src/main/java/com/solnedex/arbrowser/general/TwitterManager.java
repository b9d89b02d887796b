/*
 * Posts a status text to Twitter, logging in through OAuth in the browser when no token is saved.
 * setTwitterAppCredentials is called first, then startTwitterPost(text). With a saved token and
 * secret, it builds a twitter4j client and posts through AsyncTwittSender. Without one, askAuth
 * fetches a request token in the background and opens the authorization page. The callback intent
 * must then reach processAuthorizationCallback, which exchanges the verifier for an access token,
 * stores it and posts the pending text. consumer, provider and text are static, so they are shared
 * by all instances across the login round trip.
 */
package com.solnedex.arbrowser.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

class TwitterManager{

	private String ConsumerKEY=null;
	private String ConsumerSECRET=null;
	private String CallBackURL=null;

	/**
	 * The preferences file name is this prefix plus the consumer key, so each key keeps its own
	 * saved token.
	 */
	private static final String TWITTER_PREFERENCES_NAME="twitter_pref";
	
	private static CommonsHttpOAuthConsumer consumer=null;
	private static OAuthProvider provider=null;

	/**
	 * Pending status text, written by startTwitterPost and read after login in
	 * processAuthorizationCallback. A later call on any instance replaces it.
	 */
	private static String text;
	private AccessToken accesToken;
	private Twitter twitter;
	
	private Context mContext;
	
	public TwitterManager(Context context){
		
		mContext=context;
	}
	
	///////////////////////pravate functions//////////////////////////////////////
	//////ask for login request
	private void askAuth(){
		 
		try{
			
			// A new consumer and provider are made for each login attempt.
			// processAuthorizationCallback must use this same pair because the request token is
			// held in them.
			consumer=new CommonsHttpOAuthConsumer(ConsumerKEY, ConsumerSECRET);
			provider= new DefaultOAuthProvider(
							"https://api.twitter.com/oauth/request_token",
							"https://api.twitter.com/oauth/access_token",
							"https://api.twitter.com/oauth/authorize");
			
			
            // The network call runs in doInBackground, and the browser is opened from
            // onPostExecute on the UI thread. A null URL means the failure was only logged, and
            // nothing is shown to the user.
            new AsyncTask<Void, Void, String>(){
            	@Override
            	protected String doInBackground(Void... params) {
            		try{
            			return provider.retrieveRequestToken(consumer,CallBackURL);
            		}catch (Exception e) {
            			Log.e("Acme", "Error : " + e.getMessage());
            			return null;
            		}
            	}
            	@Override
            	protected void onPostExecute(String url) {
            		if (url == null){
            			return;
            		}
            		try{
            			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            		}catch (Exception e) {
            			Log.e("Acme", "Error : " + e.getMessage());
            		}
            	}
            }.execute();

        }
        catch (Exception e) {
        
            Log.e("Acme", "Error : " + e.getMessage());
        
        }
	}
	
	
	//////check for the saved twitter login
	private boolean checkForSavedLogin(){
		
		// Also caches the token in accesToken, which startTwitterPost uses to build the client.
		accesToken=getAccessToken();
		
		if (accesToken!=null){
			
			return true;
		}
		
		return false;
	}

	//////get saved access token
	private AccessToken getAccessToken(){
		
		SharedPreferences preferences= mContext.getSharedPreferences(TWITTER_PREFERENCES_NAME+ConsumerKEY, Context.MODE_PRIVATE);
		
		// Missing keys default to "", so a token counts only when both parts are non-empty.
		String accessTokenToken=preferences.getString("accessTokenToken","");
		String accessTokenSecret=preferences.getString("accessTokenSecret","");
		
		if (accessTokenToken != null && accessTokenSecret !=null
				&& !"".equals(accessTokenSecret) && !"".equals(accessTokenToken)) {
		
			return new AccessToken(accessTokenToken, accessTokenSecret);
		}
		
		return null;	
	}
	

	/////store access token for further uses
	private void storeAccessToken(AccessToken accessToken) {
		
		SharedPreferences preferences = mContext.getSharedPreferences(TWITTER_PREFERENCES_NAME+ConsumerKEY,
											   Context.MODE_PRIVATE);
	    
		SharedPreferences.Editor editor = preferences.edit();
	    
		editor.putString("accessTokenToken",accessToken.getToken());
	    editor.putString("accessTokenSecret",accessToken.getTokenSecret());
	    
	    // commit writes synchronously. Here it runs from onPostExecute on the UI thread.
	    editor.commit();
	}


	//// class handling the status update
	private class AsyncTwittSender extends AsyncTask<Void, Void,Boolean>{

		private Twitter twitter;
		private String text;
		
		/**
		 * The progress dialog appears when the sender is constructed, before execute, and cannot
		 * be cancelled. onPostExecute dismisses it.
		 */
		private ProgressDialog m_ProgressDialog = ProgressDialog.show(mContext,"",
				                                                      "Posting...", true,false);

	   public AsyncTwittSender(Twitter twitter,String text) {
	    	
		   this.twitter=twitter;
		   this.text=text;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    	
	        super.onPreExecute();
	    }
	    @Override
	    protected Boolean doInBackground(Void... params) {
	    	
	    	try {
	        // Any TwitterException maps to FALSE, which onPostExecute reports as a failed post.
	        StatusUpdate statussUpdate =new StatusUpdate(text);
	        twitter.updateStatus(statussUpdate);
	        }catch (TwitterException e) {
	        
	        	return Boolean.FALSE;
	    	}	    	
	        return Boolean.TRUE;
	    }
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	
	    	   m_ProgressDialog.dismiss();
	    	   
	            if(result.booleanValue()){
	                
	            	Toast.makeText(mContext,"Succsesfully posted",Toast.LENGTH_LONG).show();
	            
	            }else{
	                
	            	Toast.makeText(mContext,"Failed to post, twitt already exist!",Toast.LENGTH_LONG).show();
	            
	            }
	    }
	}
		
	///////////////////////public functions//////////////////////////////////////

	//////if login is requested by the user
	public void processAuthorizationCallback(Intent intent ){
	
		// Get the oauth_verifier
	    if (intent==null || intent.getData() ==null){
	    	
		 return;
	    }
	
	    Uri uri = intent.getData();
	    

	    // If this is a call from Twitter on successful authorization
	    if( uri != null && uri.toString().startsWith(CallBackURL)){
	    
	       final String oauthVerifier = uri.getQueryParameter ("oauth_verifier");

	       new AsyncTask<Void, Void, Boolean>(){
	    	   @Override
	    	   protected Boolean doInBackground(Void... params) {
	    		   // retrieveAccessToken needs the consumer and provider set up by askAuth. On
	    		   // success the consumer holds the access token and secret. Any exception becomes
	    		   // FALSE.
	    		   try{
	    			   // Retrieve access token
	    			   provider.retrieveAccessToken (consumer, oauthVerifier);
	    			   return Boolean.TRUE;
	    		   }catch(Exception e){
	    			   return Boolean.FALSE;
	    		   }
	    	   }
	    	   @Override
	    	   protected void onPostExecute(Boolean ok) {
	    		   if (!ok.booleanValue()){
	    			   Toast.makeText(mContext,"Twitter login failed !",Toast.LENGTH_LONG).show();
	    			   return;
	    		   }
	    		   // Stores the token so the next startTwitterPost skips the browser, then posts
	    		   // the static pending text with a fresh client.
	    		   try{
	    			   // Generate the new access token
	    			   AccessToken accessToken = new AccessToken(consumer.getToken(), consumer.getTokenSecret ());

	    			   // Store the access token for future use
	    			   storeAccessToken (accessToken);

	    			   // Create a new Twitter helper instance
	    			   twitter = new TwitterFactory().getInstance();
	    			   twitter.setOAuthConsumer(ConsumerKEY, ConsumerSECRET);

	    			   twitter.setOAuthAccessToken(accessToken);

	    			   // Create a new async sender class and send the status update
	    			   AsyncTwittSender sndr = new AsyncTwittSender(twitter,text);
	    			   sndr.execute ();
	    		   }catch(Exception e){
	    			   // Any failure while setting up the client is reported with a message.
	    			   Toast.makeText(mContext,"Twitter login failed !",Toast.LENGTH_LONG).show();
	    		   }
	    	   }
	       }.execute();
	   }
	}
	
	
	//////this function should be called first to initialized the class
	public void setTwitterAppCredentials(String consumerKEY,String consumerSECRET,
										 String hostScheme,String host){
		this.ConsumerKEY=consumerKEY;
		this.ConsumerSECRET=consumerSECRET;
		
		StringBuilder str=null;
		
	    if (hostScheme != null){
	    	
	        str = new StringBuilder(hostScheme);
	    }
	    
	    str.append("://");
	    
	    if  (host!= null){
	    	
	    	str.append(host);
	    }
	    
	    CallBackURL=str.toString();
	}
	
	//////Start post in twitter
	public void startTwitterPost(String text){
		
		// Without credentials, neither login nor posting can start, so the call stops with a
		// message.
		if (ConsumerKEY ==null || ConsumerSECRET==null || CallBackURL==null){
			  
			Toast.makeText(mContext,"Not valid twitter credentials !",Toast.LENGTH_LONG).show();
			return;
		}
		
		this.text=text;
		
		boolean isLogined=false;
		
		try{
			
			// Any exception while reading the saved token counts as not logged in, which falls
			// back to browser login.
			isLogined=checkForSavedLogin();
		
		}catch(Exception e){
			isLogined=false;
		}
		
		if (!isLogined){
			
			askAuth();
		}else{
			// Saved-token path: the client is configured with the app credentials and the cached
			// token, then posting starts at once.
			twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(ConsumerKEY, ConsumerSECRET);
			
			twitter.setOAuthAccessToken(accesToken);
				
		    AsyncTwittSender sndr = new AsyncTwittSender(twitter,text);
		    sndr.execute ();
		}
	}
}
