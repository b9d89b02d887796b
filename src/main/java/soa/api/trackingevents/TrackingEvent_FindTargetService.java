/*
 * Defines the find-target call for tracking events. A caller fills a ParametersIn with optional
 * string filters, and its execute hands it to a new Service. The Service runs a ConnectionRunnable
 * either on a one-thread pool or on the caller's thread, depending on the listener's type. The
 * runnable builds the request URL and a list of query extras, fetches the response text, and
 * parses it with Gson into a SimplifiedMessage held by a ParametersOut. It then reports onSuccess,
 * onWarning or onError from the response field, and an error code 1006 with a token present leads
 * to one re-login and one repeated request.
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

public interface TrackingEvent_FindTargetService {
	/**
	 * Appended as the final path segment of every request URL built in execute.
	 */
	public static final String SERVICE = "soa.api.trackingevents.find-target";
	
	public static class NewInstance {
		/**
		 * The cast holds because getParemetersInInstance names ParametersIn as the class to
		 * create.
		 */
		public static ParametersIn getInputData() {
			return (ParametersIn) getInstance().getParemetersInInstance();
		}
		
		/**
		 * Names Service as the implementation class before create is called, so the returned
		 * IService is this file's Service.
		 */
		public static IService getInstance() {
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			factory.setImplementationClassName( Service.class.getName() );
			return factory.create();
		}
		
		public static class Service implements IService {
			/**
			 * The listener's type picks the thread. An AsyncCallbackListener gets a one-thread
			 * pool; any other listener runs execute on the calling thread, so its callbacks fire
			 * before this method returns. The input's isAsync flag plays no part in this choice
			 * and is only forwarded to the request.
			 */
			public void execute(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_listener) {
				try {
					ConnectionRunnable run = new ConnectionRunnable(p_auth, p_mapIn, p_listener);
					if(p_listener instanceof AsyncCallbackListener) {
						// Calling shutdown right after submit still lets the queued task run. It
						// only stops the pool from taking more work, so the pool's thread ends
						// after this one request.
						ExecutorService exe = Executors.newFixedThreadPool(1);
						exe.submit( run );
						exe.shutdown();
					}
					else
						run.execute();
				} catch (Exception e) {
					// Reached if building or submitting the runnable throws. It reports to the
					// caller's listener directly, not through the wrapper made in the constructor.
					p_listener.onError( new com.pelmerex.Error("-1", "Connection error") );
				}
			}
			
			/**
			 * Carries one request's authentication, input and listener; the same execute serves
			 * both the pooled run and the direct call.
			 */
			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;			
				private ICallbackListener listener = null;
				public ConnectionRunnable(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_listener) {
					this.auth = p_auth;
					this.p_mapIn = p_mapIn;
					// Every callback below goes through this wrapper around the caller's listener
					// rather than to p_listener itself.
					this.listener = new com.pelmerex.SingleOutcomeListener(p_listener);
				}
				/**
				 * Anything escaping execute on the pool thread is dropped here, so the caller
				 * hears only what execute itself reported.
				 */
				public void run() {
					try {
						execute();
					} catch (Exception e) { }
				}
				
				public void execute() {
					// A fresh ParametersOut per run. Its message is set before any callback, so a
					// listener given m_mapOut reads the parsed result from it.
					IServiceParametersOutFactory.ServiceParametersOutFactory factoryOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factoryOut.setImplementationClassName( ParametersOut.class.getName() );
					IServiceParametersOut m_mapOut = factoryOut.create();
					try {
						// For a base URL B and api A this gives B +
						// "json/exec/A/soa.api.trackingevents.find-target"; B must end with its
						// own separator, because none is added before "json".
						String fURL = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						ArrayList<Extra> parameters = new ArrayList<Extra>();
					 	// --START--
					 	if(p_mapIn.getParametersNames() != null) {
					 		// p_mapIn must be this file's ParametersIn, or the cast throws and the
					 		// outer catch reports -1 Connection error. Each getter returns String,
					 		// so the class-name test passes for any non-null value. Only fields
					 		// that were set become extras, in the order items, target, category,
					 		// event, type; setting only target and type yields two Extras.
					 		if(((ParametersIn)p_mapIn).getItems() != null && ((ParametersIn)p_mapIn).getItems().getClass().getName().equals( "java.lang.String" )) parameters.add( new Extra("items", ((ParametersIn)p_mapIn).getItems().toString()) );
							if(((ParametersIn)p_mapIn).getTarget() != null && ((ParametersIn)p_mapIn).getTarget().getClass().getName().equals( "java.lang.String" )) parameters.add( new Extra("target", ((ParametersIn)p_mapIn).getTarget().toString()) );
							if(((ParametersIn)p_mapIn).getCategory() != null && ((ParametersIn)p_mapIn).getCategory().getClass().getName().equals( "java.lang.String" )) parameters.add( new Extra("category", ((ParametersIn)p_mapIn).getCategory().toString()) );
							if(((ParametersIn)p_mapIn).getEvent() != null && ((ParametersIn)p_mapIn).getEvent().getClass().getName().equals( "java.lang.String" )) parameters.add( new Extra("event", ((ParametersIn)p_mapIn).getEvent().toString()) );
							if(((ParametersIn)p_mapIn).getType() != null && ((ParametersIn)p_mapIn).getType().getClass().getName().equals( "java.lang.String" )) parameters.add( new Extra("type", ((ParametersIn)p_mapIn).getType().toString()) );
						}
						// --END--
						Gson gson = new Gson();
						// Sends the extras with the current token and the input's async, schedule,
						// time zone and extra-header values; a null result counts as a failed
						// call.
						String jsonSend = Utility.getInstance().retrieveGetString( fURL, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), parameters );
						if(jsonSend == null) {
							ParametersOut.SimplifiedMessage conn = new ParametersOut.SimplifiedMessage();
							// Only the message text is set; the code passed to onError is whatever
							// the new bean holds.
							conn.setMessage( "ERROR" );
							((ParametersOut)m_mapOut).setMessage( conn );
							try {
								listener.onError(new com.pelmerex.Error(conn.getMessageCode(), conn.getMessage()));
							} catch (Exception eA) {
								listener.onError(new com.pelmerex.Error("-1", "Connection error"));
							}
							// Returning here keeps the parse step from running on a null body.
							return;
						}
						
						try {
							// Gson fills fields by their names, including those inherited from
							// Bean, which supplies getResponse, getMessageCode and getMessage.
							ParametersOut.SimplifiedMessage conn  = gson.fromJson(jsonSend, ParametersOut.SimplifiedMessage.class);
							((ParametersOut)m_mapOut).setMessage( conn );
							// The literal is on the left, so a null response matches none of the
							// three values and ends in the final onError.
							if("ERROR".equals( conn.getResponse() ) ) {
								// Only code 1006 with a token present is retried; other codes, or
								// a missing token, go straight to onError. The retry happens once:
								// an ERROR in the second reply, 1006 included, is reported, not
								// retried.
								if("1006".equals( conn.getMessageCode() ) && auth.getToken() != null) {
									// expired session: log in again with the same user type and retry once
									switch (auth.getUserType()) {
										// A user type that matches none of these cases skips the
										// login, but the request below is still repeated with the
										// unchanged token.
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
										
									// auth.getToken() is read again, so the token from the login
									// above is sent; the URL and extras are reused as built.
									String jsonSend2 = Utility.getInstance().retrieveGetString( fURL, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), parameters );
									if(jsonSend2 == null) {
										ParametersOut.SimplifiedMessage connE = new ParametersOut.SimplifiedMessage();
										connE.setMessage( "ERROR" );
										((ParametersOut)m_mapOut).setMessage( connE );
										listener.onError(new com.pelmerex.Error(connE.getMessageCode(), connE.getMessage()));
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
										// An unparsable retry body, or a callback that throws,
										// ends here as a plain ERROR.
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
							// Reached on unparsable JSON or a null conn. It is also reached when a
							// listener callback in the try block throws, and then no onError follows
							// the earlier callback.
							try {
								ParametersOut.SimplifiedMessage conn = new ParametersOut.SimplifiedMessage();
								conn.setMessage( "ERROR" );
								((ParametersOut)m_mapOut).setMessage( conn );
								listener.onError(new com.pelmerex.Error(conn.getMessageCode(), conn.getMessage()));
							} catch (Exception e2) {
								// Last fallback if building or reporting the ERROR message itself
								// throws.
								listener.onError(new com.pelmerex.Error("-1", "Connection error"));
							}
						}
					} catch (Exception e) {
						// Catches failures before any request is made, such as a failed
						// ParametersIn cast or a null auth.
						listener.onError( new com.pelmerex.Error("-1", "Connection error") );
					}
				}
			}
			
			/**
			 * Names ParametersIn as the class to create, which is what lets getInputData cast the
			 * result.
			 */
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
	 * Holds the request options and the five string filters, each null until set. Setters and
	 * with-methods return this, so calls chain up to execute.
	 */
	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Static and shared by every instance; maps each field name to its type name and is filled
		 * once in the block below.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		
		static {
			// --START--
			m_hmTypes.put("i_items" , "java.lang.String");
			m_hmTypes.put("i_target" , "java.lang.String");
			m_hmTypes.put("i_category" , "java.lang.String");
			m_hmTypes.put("i_event" , "java.lang.String");
			m_hmTypes.put("i_type" , "java.lang.String");
			// --END--
		}
		
		/**
		 * In the same order as getParametersTypes, so index i in both arrays describes one
		 * parameter.
		 */
		public String[] getParametersNames() {
			return new String[] {"i_items","i_target","i_category","i_event","i_type"};
		}
		
		public String[] getParametersTypes() {
			return new String[] {"java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String"};
		}
		
		/**
		 * Returns null for any name not in the map, for example "items" without the i_ prefix.
		 */
		public String getParameterType(String parameter) {
			if(m_hmTypes != null) return m_hmTypes.get( parameter );
			return null;
		}
		
		/**
		 * Runs on a new Service with this object as input. The listener's type, not isAsync,
		 * decides the thread.
		 */
		public void execute(GeoQAuthenticate p_auth, ICallbackListener p_listener) {
			NewInstance.getInstance().execute(p_auth, this, p_listener);
		}
		public boolean isAsync() { return isAsync; }
		
		public String getScheduled() { return scheduled; }
		public String getTimeZone() { return timezone; }
		public String getExtraHeader() { return extra; }
		
		/**
		 * Sets only the flag forwarded to the request; no method clears it once it is set.
		 */
		public ParametersIn withAsynchronousExecution() { this.isAsync = true; return this; }
		public ParametersIn withScheduleCron(String p_scheduled) { this.scheduled = p_scheduled; return this; }
		public ParametersIn withTimeZone(String p_timezone) { this.timezone = p_timezone; return this; }
		public ParametersIn withExtra(String p_extra) { this.extra = p_extra; return this; }
		
		
		// --START--
		/* items */
		private String i_items = null;		
		
		public String getItems() { return i_items; }
	    public ParametersIn setItems( String p_items ) { this.i_items = p_items; return this; }			
		/* target */
		private String i_target = null;		
		
		public String getTarget() { return i_target; }
	    public ParametersIn setTarget( String p_target ) { this.i_target = p_target; return this; }			
		/* category */
		private String i_category = null;		
		
		public String getCategory() { return i_category; }
	    public ParametersIn setCategory( String p_category ) { this.i_category = p_category; return this; }			
		/* event */
		private String i_event = null;		
		
		public String getEvent() { return i_event; }
	    public ParametersIn setEvent( String p_event ) { this.i_event = p_event; return this; }			
		/* type */
		private String i_type = null;		
		
		public String getType() { return i_type; }
	    public ParametersIn setType( String p_type ) { this.i_type = p_type; return this; }			
		// --END-- 
	}
	
	/**
	 * Holds the single parsed message, null until execute sets it, and is what onSuccess and
	 * onWarning receive.
	 */
	public static class ParametersOut implements IServiceParametersOut {
		private SimplifiedMessage message = null;
		public SimplifiedMessage getMessage() { return message; }
		public void setMessage( SimplifiedMessage p_message ) { this.message = p_message; }
		
		/**
		 * Gson target for the response body: data is a list of TrackingEvent, alongside type,
		 * authenticate, ticket and paging.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			// --START--
			private java.util.List<soa.api.trackingevents.TrackingEvent> data = null;
			
			public  Authenticate getAuthenticate() { return authenticate; }
			public java.util.List<soa.api.trackingevents.TrackingEvent> getData() { return data; }
			public  Paging getPaging() { return paging; }
			public  String getTicket() { return ticket; }
			public  String getType() { return type; }
			public void setAuthenticate( Authenticate p_authenticate ) { this.authenticate = p_authenticate; }
			public void setData( java.util.List<soa.api.trackingevents.TrackingEvent> p_data ) { this.data = p_data; }
			public void setPaging( Paging p_paging ) { this.paging = p_paging; }
			public void setTicket( String p_ticket ) { this.ticket = p_ticket; }
			public void setType( String p_type ) { this.type = p_type; }			
			// --END--			
			private String ticket = null;
			private Paging paging = null;
		}
	}
}
