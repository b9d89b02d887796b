/*
 * Defines the info call, which fetches one tracking event by its resource id. A caller fills
 * ParametersIn, and its execute hands it to a new Service, whose ConnectionRunnable appends the id
 * to the request URL and fetches the response. Gson parses the response into a SimplifiedMessage
 * held by a ParametersOut, and the runnable reports onSuccess, onWarning or onError from the
 * response field. The listener's type picks a one-thread pool or the calling thread, and an error
 * code 1006 with a token present leads to one re-login and one repeated request.
 */
package soa.api.trackingevents;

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

public interface TrackingEvent_InfoService {
	/**
	 * Becomes the last fixed path segment of the request URL; the resource id, when set, follows
	 * it.
	 */
	public static final String SERVICE = "soa.api.trackingevents.info";
	
	public static class NewInstance {
		public static ParametersIn getInputData() {
			return (ParametersIn) getInstance().getParemetersInInstance();
		}
		
		/**
		 * Names Service as the class to build before create is called.
		 */
		public static IService getInstance() {
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			factory.setImplementationClassName( Service.class.getName() );
			return factory.create();
		}
		
		public static class Service implements IService {
			/**
			 * An AsyncCallbackListener gets its own one-thread pool; any other listener runs the
			 * request on the calling thread, whatever isAsync says.
			 */
			public void execute(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_listener) {
				try {
					ConnectionRunnable run = new ConnectionRunnable(p_auth, p_mapIn, p_listener);
					if(p_listener instanceof AsyncCallbackListener) {
						ExecutorService exe = Executors.newFixedThreadPool(1);
						exe.submit( run );
						// The already submitted task still runs; shutdown only lets the pool's
						// thread end after it.
						exe.shutdown();
					}
					else
						run.execute();
				} catch (Exception e) {
					// Reports to the caller's listener directly, bypassing the wrapper built in
					// the constructor.
					p_listener.onError( new com.pelmerex.Error("-1", "Connection error") );
				}
			}
			
			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;			
				private ICallbackListener listener = null;
				public ConnectionRunnable(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_listener) {
					this.auth = p_auth;
					this.p_mapIn = p_mapIn;
					// All later callbacks go through this wrapper around the caller's listener.
					this.listener = new com.pelmerex.SingleOutcomeListener(p_listener);
				}
				/**
				 * Exceptions escaping execute on the pool thread are dropped silently.
				 */
				public void run() {
					try {
						execute();
					} catch (Exception e) { }
				}
				
				public void execute() {
					IServiceParametersOutFactory.ServiceParametersOutFactory factoryOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factoryOut.setImplementationClassName( ParametersOut.class.getName() );
					// The message is set on this object before any callback, so success and
					// warning listeners read the result from it.
					IServiceParametersOut m_mapOut = factoryOut.create();
					try {
						// For base B and api A this yields B +
						// "json/exec/A/soa.api.trackingevents.info".
						String fURL = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						ArrayList<Extra> parameters = new ArrayList<Extra>();
					 	// --START--
					 	if(p_mapIn.getParametersNames() != null) {
					 		// The id becomes a path segment, not a query extra, so parameters
					 		// stays empty. Id 42 gives ".../soa.api.trackingevents.info/42", and a
					 		// null id leaves the URL ending at the service name. A
					 		// non-ParametersIn input fails the cast and is reported as -1
					 		// Connection error.
					 		if(((ParametersIn)p_mapIn).getResourceId() != null) fURL += "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
						}
						// --END--
						Gson gson = new Gson();
						// A null result is treated as a failed call and reported as ERROR below.
						String jsonSend = Utility.getInstance().retrieveGetString( fURL, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), parameters );
						if(jsonSend == null) {
							ParametersOut.SimplifiedMessage conn = new ParametersOut.SimplifiedMessage();
							conn.setMessage( "ERROR" );
							((ParametersOut)m_mapOut).setMessage( conn );
							try {
								listener.onError(new com.pelmerex.Error(conn.getMessageCode(), conn.getMessage()));
							} catch (Exception eA) {
								listener.onError(new com.pelmerex.Error("-1", "Connection error"));
							}
							return;
						}
						
						try {
							ParametersOut.SimplifiedMessage conn  = gson.fromJson(jsonSend, ParametersOut.SimplifiedMessage.class);
							((ParametersOut)m_mapOut).setMessage( conn );
							// A null or unknown response falls through to the final onError.
							if("ERROR".equals( conn.getResponse() ) ) {
								// Retries only for code 1006 with a token present, and only once;
								// a second ERROR, 1006 included, goes to onError. An unmatched
								// user type skips the login but still repeats the request.
								if("1006".equals( conn.getMessageCode() ) && auth.getToken() != null) {
									// expired session: log in again with the same user type and retry once
									switch (auth.getUserType()) {
										case GeoQAuthenticate.APPLICATION_USER_AUTH:
											auth.getLogin().loginAsApplication();
											break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH:
											auth.getLogin().loginAsUser();
											break;
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
											auth.getLogin().loginAsDevice();
											break;
										case GeoQAuthenticate.ANONYMOUS_AUTH:
											auth.getLogin().loginAsAnonymous();
											break;
									}
										
									// The token is read again after the login; fURL still carries
									// the appended id.
									String jsonSend2 = Utility.getInstance().retrieveGetString( fURL, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), parameters );
									if(jsonSend2 == null) {
										ParametersOut.SimplifiedMessage connN = new ParametersOut.SimplifiedMessage();
										connN.setMessage( "ERROR" );
										((ParametersOut)m_mapOut).setMessage( connN );
										listener.onError(new com.pelmerex.Error(connN.getMessageCode(), connN.getMessage()));
										return;
									}
									try {
										ParametersOut.SimplifiedMessage conn2  = gson.fromJson(jsonSend2, ParametersOut.SimplifiedMessage.class);
										((ParametersOut)m_mapOut).setMessage( conn2 );
										if("ERROR".equals( conn2.getResponse() ) )
											listener.onError(new com.pelmerex.Error(conn2.getMessageCode(), conn2.getMessage()));
										else if( "WARNING".equals( conn2.getResponse() ) )
											listener.onWarning( m_mapOut );
										else if( "OK".equals( conn2.getResponse() ) )
											listener.onSuccess( m_mapOut );
										else
											listener.onError(new com.pelmerex.Error(conn2.getMessageCode(), conn2.getMessage()));
									} catch (Exception eJ) {
										// Catches an unparsable retry body or a callback that
										// throws.
										ParametersOut.SimplifiedMessage connR = new ParametersOut.SimplifiedMessage();
										connR.setMessage( "ERROR" );
										((ParametersOut)m_mapOut).setMessage( connR );
										listener.onError(new com.pelmerex.Error(connR.getMessageCode(), connR.getMessage()));
									}
								}
								else
									listener.onError(new com.pelmerex.Error(conn.getMessageCode(), conn.getMessage()));
							} else if( "WARNING".equals( conn.getResponse() ) )
								listener.onWarning( m_mapOut );
							else if( "OK".equals( conn.getResponse() ) )
								listener.onSuccess( m_mapOut );
							else
								listener.onError(new com.pelmerex.Error(conn.getMessageCode(), conn.getMessage()));
						} catch (Exception e) {
							try {
								ParametersOut.SimplifiedMessage conn = new ParametersOut.SimplifiedMessage();
								conn.setMessage( "ERROR" );
								((ParametersOut)m_mapOut).setMessage( conn );
								listener.onError(new com.pelmerex.Error(conn.getMessageCode(), conn.getMessage()));
							} catch (Exception e2) {
								listener.onError(new com.pelmerex.Error("-1", "Connection error"));
							}
						}
					} catch (Exception e) {
						// Catches failures before any request is made, such as the ParametersIn
						// cast or a null auth.
						listener.onError( new com.pelmerex.Error("-1", "Connection error") );
					}
				}
			}
			
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory factoryIn = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				factoryIn.setImplementationClassName( ParametersIn.class.getName() );
				return factoryIn.create();
			}
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory factoryOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				factoryOut.setImplementationClassName( ParametersOut.class.getName() );
				return factoryOut.create();
			}
			
		}
	}
	
	/**
	 * Carries the request options and the single resource id, null until set; setters return this
	 * for chaining.
	 */
	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Static and shared by every instance; filled once with the one name-to-type entry.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		
		static {
			// --START--
			m_hmTypes.put("i_resourceId" , "java.lang.String");
			// --END--
		}
		
		/**
		 * One entry, in the same order as getParametersTypes.
		 */
		public String[] getParametersNames() {
			return new String[] {"i_resourceId"};
		}
		
		public String[] getParametersTypes() {
			return new String[] {"java.lang.String"};
		}
		
		/**
		 * Unknown names give null, for example "resourceId" without the i_ prefix.
		 */
		public String getParameterType(String parameter) {
			if(m_hmTypes != null) return m_hmTypes.get( parameter );
			return null;
		}
		
		/**
		 * Runs on a new Service with this object as input.
		 */
		public void execute(GeoQAuthenticate p_auth, ICallbackListener p_listener) {
			NewInstance.getInstance().execute(p_auth, this, p_listener);
		}
		public boolean isAsync() { return isAsync; }
		
		public String getScheduled() { return scheduled; }
		public String getTimeZone() { return timezone; }
		public String getExtraHeader() { return extra; }
		
		/**
		 * Only sets the forwarded flag; it cannot be turned off again.
		 */
		public ParametersIn withAsynchronousExecution() { this.isAsync = true; return this; }
		public ParametersIn withScheduleCron(String p_scheduled) { this.scheduled = p_scheduled; return this; }
		public ParametersIn withTimeZone(String p_timezone) { this.timezone = p_timezone; return this; }
		public ParametersIn withExtra(String p_extra) { this.extra = p_extra; return this; }
		
		
		// --START--
		/* resourceId */
		private String i_resourceId = null;		
		
		public String getResourceId() { return i_resourceId; }
	    public ParametersIn setResourceId( String p_resourceId ) { this.i_resourceId = p_resourceId; return this; }			
		// --END-- 
	}
	
	/**
	 * Holds the parsed message, null until execute sets it.
	 */
	public static class ParametersOut implements IServiceParametersOut {
		private SimplifiedMessage message = null;
		public SimplifiedMessage getMessage() { return message; }
		public void setMessage( SimplifiedMessage p_message ) { this.message = p_message; }
		
		/**
		 * Unlike the find-target reply, data here is a single TrackingEvent, so Gson expects a
		 * JSON object, not an array.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			// --START--
			private soa.api.trackingevents.TrackingEvent data = null;
			
			public  Authenticate getAuthenticate() { return authenticate; }
			public soa.api.trackingevents.TrackingEvent getData() { return data; }
			public  Paging getPaging() { return paging; }
			public  String getTicket() { return ticket; }
			public  String getType() { return type; }
			public void setAuthenticate( Authenticate p_authenticate ) { this.authenticate = p_authenticate; }
			public void setData( soa.api.trackingevents.TrackingEvent p_data ) { this.data = p_data; }
			public void setPaging( Paging p_paging ) { this.paging = p_paging; }
			public void setTicket( String p_ticket ) { this.ticket = p_ticket; }
			public void setType( String p_type ) { this.type = p_type; }			
			// --END--			
			private String ticket = null;
			private Paging paging = null;
		}
	}
}
