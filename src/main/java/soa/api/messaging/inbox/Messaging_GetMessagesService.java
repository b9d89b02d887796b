/*
 * Calls the remote get-messages service through Utility.retrieveGetString and reports the parsed
 * reply, whose data field is a list of strings, to a callback listener. A ParametersIn carries the
 * optional resource id and the async, schedule, time zone and extra-header options, and its
 * execute goes through NewInstance.getInstance() to a factory-built Service. Service runs a
 * ConnectionRunnable either on a new one-thread executor, for an AsyncCallbackListener, or inline.
 * The runnable builds the URL, parses the reply and picks onSuccess, onWarning or onError from the
 * response value, logging in again and retrying once on code 1006.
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface Messaging_GetMessagesService {
	/**
	 * Service path segment; the request URL puts it after the API name and may add a resource id
	 * after it.
	 */
	public static final String SERVICE = "soa.api.messaging.inbox.get-messages";

	/**
	 * This object is passed to onSuccess and onWarning, and on failure it holds a locally made
	 * message in place of the server's.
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
		 * Gson maps the reply JSON onto these fields and Bean's; data is parsed as a JSON array of
		 * strings, unlike the single-string form in the get-message service.
		 */
		public static class SimplifiedMessage extends Bean
		{
			private String type = null, ticket = null; private List<String> data = null;
			private Authenticate authenticate = null;
			private Paging paging = null;
			
			public Authenticate getAuthenticate() {
				return authenticate;
			}
			public List<String> getData() {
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
			public void setData(List<String> data) {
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
		 * One static table is shared by all instances and answers getParameterType.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		private String i_resourceId = null;
		static
		{ // Input parameter types
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}
		/**
		 * Dispatches through a newly created Service; the listener passed in decides whether the
		 * work runs inline or on another thread.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}
		public String getExtraHeader() {
			return extra;
		}
		/**
		 * Only i_resourceId has an entry, so every other name returns null.
		 */
		public String getParameterType(String p_strParameterName)
		{ // Get parameter type 
			if (m_hmTypes != null) return m_hmTypes.get(p_strParameterName);
			return null;
		}
		/**
		 * This never returns null, so only a null resource id keeps the id segment out of the URL.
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
		 * The setter returns this so calls can be chained, for example
		 * setResourceId("42").withTimeZone(tz).execute(auth, listener).
		 */
		public ParametersIn setResourceId(String resourceId) {
			this.i_resourceId = resourceId;
			return this;
		}
  		/**
  		 * This sets only the flag handed to retrieveGetString; the local threading choice is made
  		 * from the listener's type.
  		 */
  		public ParametersIn withAsynchronousExecution()
  		{ // Set as asynchrounous call
  			isAsync = true;
  			return this;
  		}
		public ParametersIn withExtra(String theExtra) {
			this.extra = theExtra;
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
		 * The input object comes from the Service's factory method, cast to this file's
		 * ParametersIn.
		 */
		public static ParametersIn getInputData() {
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
		/**
		 * The factory is told which class to build before create, so the cast to IService gets
		 * this file's Service.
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
				 * Outcomes go to a wrapper around the caller's listener, not to the listener
				 * itself.
				 */
				public ConnectionRunnable(GeoQAuthenticate p_auth, IServiceParametersIn p_p_mapIn, ICallbackListener p_listener)
				{
					auth = p_auth; p_mapIn = p_p_mapIn; listener = new com.pelmerex.SingleOutcomeListener(p_listener);
				}
				public void execute()
				{ 
					// The output object is made first so that even the failure paths can attach a
					// message to it.
					IServiceParametersOutFactory.ServiceParametersOutFactory strFactoryOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();				
					strFactoryOut.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut p_mapOut = strFactoryOut.create(); 
			        try 
			        { // Create url to execute service
						ArrayList<Extra> extra = new ArrayList<Extra>();
			        	// For resource id "42" the path is base URL + "json/exec/" + API +
			        	// "/soa.api.messaging.inbox.get-messages/42".
			        	String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
			        	if (p_mapIn.getParametersNames() != null && ((ParametersIn)p_mapIn).getResourceId() != null) 
			        		url += "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
			       		// auth.getToken() is read separately for each request, so the retry below
			       		// sends whatever token the new login left.
			       		Gson gson = new Gson(); String strResponse = Utility.getInstance().retrieveGetString(url, auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(),extra);
						// A null reply gets no retry; it becomes an "ERROR" message and an onError
						// call.
						if (strResponse == null) { // Send error
							ParametersOut.SimplifiedMessage smsg = new ParametersOut.SimplifiedMessage(); smsg.setMessage("ERROR"); ((ParametersOut)p_mapOut).setMessage(smsg); listener.onError(new com.pelmerex.Error(smsg.getMessageCode(),smsg.getMessage())); return;}
						try
						{ // Simplify response
							// Gson returns null for an empty body, and the getResponse call below
							// then throws into the e1 catch.
							ParametersOut.SimplifiedMessage smsg = gson.fromJson(strResponse, ParametersOut.SimplifiedMessage.class); 
							((ParametersOut)p_mapOut).setMessage(smsg);
							if ("ERROR".equals(smsg.getResponse()))
							{ // Error in message sent
								// The retry requires both the code "1006" and an existing token;
								// without either, the server's error goes to onError.
								if (!"1006".equals(smsg.getMessageCode()) || auth.getToken() == null) 
									listener.onError(new com.pelmerex.Error(smsg.getMessageCode(),smsg.getMessage())); 
								else  
								{ // Re-authenticate and retry
									// The login method is chosen from the stored user type; an
									// unmatched type logs in to nothing and still retries.
									int autTpe = auth.getUserType(); 
									switch(autTpe)
									{ // Log in again with the same authentication type
										case GeoQAuthenticate.ANONYMOUS_AUTH: auth.getLogin().loginAsAnonymous(); break;
										case GeoQAuthenticate.APPLICATION_USER_AUTH: auth.getLogin().loginAsApplication(); break;
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: auth.getLogin().loginAsDevice(); break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH: auth.getLogin().loginAsUser(); break;
									}
									// This second request is never repeated, so any error in its
									// reply goes to onError.
									strResponse = Utility.getInstance().retrieveGetString(url, auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(),extra);
									if (strResponse == null) { // This very rare but need to handle the case
										ParametersOut.SimplifiedMessage smsg2 = new ParametersOut.SimplifiedMessage(); smsg2.setMessage("ERROR"); ((ParametersOut)p_mapOut).setMessage(smsg2); listener.onError(new com.pelmerex.Error(smsg2.getMessageCode(),smsg2.getMessage())); return;
									} else {
										try
										{ // Try to pass message
											ParametersOut.SimplifiedMessage smsg2 = gson.fromJson(strResponse, ParametersOut.SimplifiedMessage.class);
											((ParametersOut)p_mapOut).setMessage(smsg2);
											// The values are checked in the order "ERROR",
											// "WARNING", "OK"; a null or unknown response ends in
											// onError.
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
								// These are the same checks as after the retry, applied to the
								// first reply.
								if ("WARNING".equals(smsg.getResponse())) listener.onWarning(p_mapOut); else 
									if ("OK".equals(smsg.getResponse())) listener.onSuccess(p_mapOut);
									else
										listener.onError(new com.pelmerex.Error(smsg.getMessageCode(), smsg.getMessage()));
							}
						}
						catch(Exception e1){ // Send error
							// Exceptions from the listener's onSuccess or onWarning also land here,
							// and no onError is passed on after that outcome.
							ParametersOut.SimplifiedMessage smsg = new ParametersOut.SimplifiedMessage(); smsg.setMessage("ERROR"); ((ParametersOut)p_mapOut).setMessage(smsg); listener.onError(new com.pelmerex.Error(smsg.getMessageCode(),smsg.getMessage())); return;
						}
					}
			        catch (Exception e)
			        { // Send connection error
			        	// Failures before the first reply is parsed, such as a null auth or a
			        	// throw from retrieveGetString, are reported as code "-1".
			        	listener.onError(new com.pelmerex.Error("-1","Connection error")); 
			        }
				}
				@Override
				public void run() {
					// Exceptions that escape execute on the executor thread are swallowed, so
					// nothing reaches the listener.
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
					// An AsyncCallbackListener gets its own one-thread pool, shut down right after
					// submit so that its thread exits once the task ends; any other listener runs
					// on the calling thread.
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
				// This mirrors getParemetersOutInstance: the class name is set before create so
				// that the factory builds ParametersIn.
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
