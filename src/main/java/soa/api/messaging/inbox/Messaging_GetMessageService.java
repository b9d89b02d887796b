/*
 * Fetches one result from the remote get-message service through Utility.retrieveGetString and
 * reports it to a callback listener. A caller fills a ParametersIn (resource id, async flag, cron
 * schedule, time zone, extra header) and calls its execute, which reaches a factory-built Service
 * through NewInstance.getInstance(). Service wraps the work in a ConnectionRunnable and runs it on
 * a one-thread executor when the listener is an AsyncCallbackListener, or on the caller's thread
 * otherwise. The runnable builds the URL, parses the JSON reply into
 * ParametersOut.SimplifiedMessage and calls onSuccess, onWarning or onError by its response field.
 * When the server answers with code 1006, it logs in once more and retries a single time.
 */
package soa.api.messaging.inbox;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;
import com.pelmerex.Utility;
import com.pelmerex.services.IService;
import com.pelmerex.services.IServiceFactory;
import com.pelmerex.services.IServiceParametersIn;
import com.pelmerex.services.IServiceParametersInFactory;
import com.pelmerex.services.IServiceParametersOut;
import com.pelmerex.services.IServiceParametersOutFactory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface Messaging_GetMessageService 
{
	/**
	 * Last path segment of the request URL, placed after the API name and before the optional
	 * resource id.
	 */
	public static final String SERVICE = "soa.api.messaging.inbox.get-message";

	/**
	 * Result holder handed to onSuccess and onWarning; its message is replaced by a locally built
	 * one when the reply is missing or cannot be parsed.
	 */
	public static class ParametersOut implements IServiceParametersOut 
	{
		private SimplifiedMessage message = null;
		public SimplifiedMessage getMessage() {
			return message;
		}
		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson fills this from the reply JSON; the response and messageCode values that the
		 * dispatch reads come from the inherited Bean, and data here is a single string.
		 */
		public static class SimplifiedMessage extends Bean
		{
			private String type = null, data = null, ticket = null;
			private Authenticate authenticate = null;
			private Paging paging = null;
			
			public Authenticate getAuthenticate() {
				return authenticate;
			}
			public String getData() {
				return data;
			}
			public Paging getPaging() {
				return paging;
			}
			public String getTicket() {
				return ticket;
			}
			public String getType() {
				return type;
			}
			public void setAuthenticate(Authenticate authenticate) {
				this.authenticate = authenticate;
			}
			public void setData(String data) {
				this.data = data;
			}
			public void setPaging(Paging paging) {
				this.paging = paging;
			}
			public void setTicket(String ticket) {
				this.ticket = ticket;
			}
			public void setType(String type) {
				this.type = type;
			}
		}	
	}
	public static class ParametersIn implements IServiceParametersIn
	{
		private boolean isAsync = false; private String scheduled = null, timezone = null, extra = null;
		/**
		 * Static, so one name-to-type table is shared by every instance; the static block fills it
		 * before any instance exists.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		private String i_resourceId = null;
		static
		{ // Input parameter types
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}
		/**
		 * Runs the service with this object as its input; the listener's type decides the thread,
		 * as shown in Service.execute.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}
		public String getExtraHeader() {
			return extra;
		}
		/**
		 * Looks the name up in the shared table, so any name other than i_resourceId gives null.
		 */
		public String getParameterType(String p_strParameterName)
		{ // Get parameter type 
			if (m_hmTypes != null) return m_hmTypes.get(p_strParameterName);
			return null;
		}
		/**
		 * Always returns a non-null array, so the names check in ConnectionRunnable.execute only
		 * ever depends on the resource id.
		 */
		public String[] getParametersNames(){
			return new String[]{"i_resourceId", };
		}
		public String[] getParametersTypes(){
			return new String[]{"java.lang.String", };
		}
		public String getResourceId() {
			return i_resourceId;
		}
		public String getScheduled() {
			return scheduled;
		}
		public String getTimeZone() {
			return timezone;
		}
		public boolean isAsync() {
			return isAsync;
		}
		/**
		 * Each setter returns this so calls can be chained; a null id leaves the URL without a
		 * resource segment.
		 */
		public ParametersIn setResourceId(String resourceId) {
			this.i_resourceId = resourceId;
			return this;
		}
  		/**
  		 * This flag is only passed to retrieveGetString; whether the call runs on another local
  		 * thread depends on the listener type instead.
  		 */
  		public ParametersIn withAsynchronousExecution()
  		{ // Set as asynchrounous call
  			isAsync = true;
  			return this;
  		}
		public ParametersIn withExtra(String theExtra) {
			extra = theExtra;
			return this;
		}
		public ParametersIn withScheduleCron(String theCron)
  		{ // Set schedule cron expression
  			scheduled = theCron;
  			return this;
  		}
  		public ParametersIn withTimeZone(String theServerTimeZone)
  		{ // Set server time zone
  			timezone = theServerTimeZone;
  			return this;
  		}
	}
	public static class NewInstance
	{
		/**
		 * Asks a fresh Service for its input object, so the result is whatever class the
		 * parameters-in factory builds for ParametersIn.
		 */
		public static ParametersIn getInputData() {
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
		/**
		 * The class name is set on the factory before create so that the object it returns is this
		 * file's Service.
		 */
		public static IService getInstance() 
		{
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();  
			factory.setImplementationClassName (Service.class.getName ());
			return (IService)factory.create();
		}
		public static class Service implements IService
		{
			public class ConnectionRunnable implements Runnable 
			{ // Connection runnable
				private IServiceParametersIn p_mapIn = null; private ICallbackListener listener = null; private GeoQAuthenticate auth = null;
				/**
				 * The caller's listener is wrapped, and every outcome below goes through the
				 * wrapper rather than the raw listener.
				 */
				public ConnectionRunnable(GeoQAuthenticate p_auth, IServiceParametersIn p_p_mapIn, ICallbackListener p_listener)
				{
					auth = p_auth; p_mapIn = p_p_mapIn; listener = new com.pelmerex.SingleOutcomeListener(p_listener);
				}
				public void execute()
				{ 
					// The output object is built before the request so that every branch,
					// including the failures, can attach a message to it.
					IServiceParametersOutFactory.ServiceParametersOutFactory strFactoryOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();				
					strFactoryOut.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut p_mapOut = strFactoryOut.create(); 
			        try 
			        { // Create url to execute service
						ArrayList<Extra> extra = new ArrayList<Extra>();
			        	// The URL is formed as base URL + "json/exec/" + API + "/" + SERVICE; with
			        	// resource id "42" it ends in "inbox.get-message/42".
			        	String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
			        	if (p_mapIn.getParametersNames() != null && ((ParametersIn)p_mapIn).getResourceId() != null) 
			        		url += "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
			       		// The token is read here and read again for the retry, so a login in
			       		// between changes the token that the second request sends.
			       		Gson gson = new Gson(); String strResponse = Utility.getInstance().retrieveGetString(url, auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(),extra);
						// A null reply is turned into a local message whose text is "ERROR" and
						// passed to onError without any retry.
						if (strResponse == null) { // Send error
							ParametersOut.SimplifiedMessage smsg = new ParametersOut.SimplifiedMessage(); smsg.setMessage("ERROR"); ((ParametersOut)p_mapOut).setMessage(smsg); listener.onError(new com.pelmerex.Error(smsg.getMessageCode(),smsg.getMessage())); return;}
						try
						{ // Simplify response
							// An empty reply makes Gson return null, so the getResponse call just
							// below throws and the code ends in the catch further down.
							ParametersOut.SimplifiedMessage smsg = gson.fromJson(strResponse, ParametersOut.SimplifiedMessage.class); 
							((ParametersOut)p_mapOut).setMessage(smsg);
							if ("ERROR".equals(smsg.getResponse()))
							{ // Error in message sent
								// The retry happens only when the code is exactly "1006" and a
								// token already exists; any other error code, or no token, goes
								// straight to onError.
								if (!"1006".equals(smsg.getMessageCode()) || auth.getToken() == null) 
									listener.onError(new com.pelmerex.Error(smsg.getMessageCode(),smsg.getMessage())); 
								else 
								{ // Re-authenticate and retry
									// A user type that matches no case skips the login, but the
									// request is still sent again with the old token.
									int autTpe = auth.getUserType(); 
									switch(autTpe)
									{ // Log in again with the same authentication type
										case GeoQAuthenticate.ANONYMOUS_AUTH: auth.getLogin().loginAsAnonymous(); break;
										case GeoQAuthenticate.APPLICATION_USER_AUTH: auth.getLogin().loginAsApplication(); break;
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: auth.getLogin().loginAsDevice(); break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH: auth.getLogin().loginAsUser(); break;
									}
									// This is the only retry: an error on the second reply, 1006
									// included, goes to onError.
									strResponse = Utility.getInstance().retrieveGetString(url, auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), extra);
									if (strResponse == null) { // This very rare but need to handle the case
										ParametersOut.SimplifiedMessage smsg2 = new ParametersOut.SimplifiedMessage(); smsg2.setMessage("ERROR"); ((ParametersOut)p_mapOut).setMessage(smsg2); listener.onError(new com.pelmerex.Error(smsg2.getMessageCode(),smsg2.getMessage()));
										return;
									} else {
										try
										{ // Try to pass message
											ParametersOut.SimplifiedMessage smsg2 = gson.fromJson(strResponse, ParametersOut.SimplifiedMessage.class);
											((ParametersOut)p_mapOut).setMessage(smsg2);
											// A "WARNING" response calls onWarning and "OK" calls
											// onSuccess; any other value, null included, counts as
											// an error with the server's code and message.
											if ("ERROR".equals(smsg2.getResponse())) listener.onError(new com.pelmerex.Error(smsg2.getMessageCode(),smsg2.getMessage())); 
											else
												if ("WARNING".equals(smsg2.getResponse())) listener.onWarning(p_mapOut); else 
													if ("OK".equals(smsg2.getResponse())) listener.onSuccess(p_mapOut);
													else
														listener.onError(new com.pelmerex.Error(smsg2.getMessageCode(), smsg2.getMessage()));
										}
										catch(Exception e0)
										{ // Send error
											ParametersOut.SimplifiedMessage smsg2 = new ParametersOut.SimplifiedMessage(); smsg2.setMessage("ERROR"); ((ParametersOut)p_mapOut).setMessage(smsg2); listener.onError(new com.pelmerex.Error(smsg2.getMessageCode(),smsg2.getMessage())); return;
										}
									}
								}
							}
							else
							{ // No errors detected in message sent
								// This follows the same order as the retry branch: a missing or
								// unknown response value ends in onError.
								if ("WARNING".equals(smsg.getResponse())) listener.onWarning(p_mapOut); else 
									if ("OK".equals(smsg.getResponse())) listener.onSuccess(p_mapOut);
									else
										listener.onError(new com.pelmerex.Error(smsg.getMessageCode(), smsg.getMessage()));
							}
						}
						catch(Exception e1){ // Send error
							// This also catches exceptions thrown by the listener's onSuccess or
							// onWarning, which get no onError after their outcome.
							ParametersOut.SimplifiedMessage smsg = new ParametersOut.SimplifiedMessage(); smsg.setMessage("ERROR"); ((ParametersOut)p_mapOut).setMessage(smsg); listener.onError(new com.pelmerex.Error(smsg.getMessageCode(),smsg.getMessage())); return;
						}
					}
			        catch (Exception e)
			        { // Send connection error
			        	// This outer catch covers failures while building the URL or fetching the
			        	// first reply, and it reports code "-1".
			        	listener.onError(new com.pelmerex.Error("-1","Connection error")); 
			        }
				}
				@Override
				public void run() {
					// Any exception that escapes execute on the executor thread is dropped here,
					// so the listener gets no call for it.
					try {
						execute();
					} catch (Exception e) {
					}
				}
			} // Connection runnable
			@Override
			public void execute(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_listener) {
				try {
					ConnectionRunnable r = new ConnectionRunnable(p_auth,p_mapIn, p_listener);
					// An async listener gets a new single-thread pool for each call; shutdown
					// after submit still lets the queued task run, and then the pool's thread
					// ends.
					if (p_listener instanceof AsyncCallbackListener) {
				      ExecutorService executor = Executors.newFixedThreadPool(1);
				      executor.submit(r); executor.shutdown();
				    }
				    else r.execute();					
				}
				catch(Exception e) {
					p_listener.onError(new com.pelmerex.Error("-1","Connection error")); 
				}
			}
			@Override
			public IServiceParametersIn getParemetersInInstance() {
				// The class name is set on the factory before create, in the same order as the
				// output factory, so the input object is this file's ParametersIn.
				IServiceParametersInFactory.ServiceParametersInFactory strFactoryIn = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();				
				strFactoryIn.setImplementationClassName(ParametersIn.class.getName());
				return strFactoryIn.create();
			}
			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory strFactoryOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();    				
				strFactoryOut.setImplementationClassName(ParametersOut.class.getName());
				return strFactoryOut.create();
			} 
		} // Service
	}
}
