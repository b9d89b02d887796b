/*
 * Sends a delete-file request for one stored resource and reports the parsed JSON reply to a
 * callback listener. A caller gets a ParametersIn from NewInstance.getInputData(), sets a path and
 * resource id plus optional schedule, time zone, extra header and async flag, then calls execute.
 * That builds a fresh Service, which runs a ConnectionRunnable on its own worker thread or on the
 * caller's thread. The runnable posts to a URL built from the authentication object and parses the
 * reply with Gson into a SimplifiedMessage held by a ParametersOut. It picks onError, onWarning or
 * onSuccess from the response field, and on error code "1006" it logs in again and repeats the
 * request once.
 */
package soa.api.storage;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.Error;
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
import soa.api.common.services.ResourceId;

/**
 * Declares no methods of its own; it groups the service name, the factory entry points and the
 * input and output types under one name.
 */
public interface Storage_DeleteFileService {
	
	/**
	 * Last fixed path segment of the request URL, placed after the API name and before the
	 * optional resource id.
	 */
	public static final String SERVICE = "soa.api.storage.delete-file";
	
	public static class NewInstance {
		
		/**
		 * Each call yields a separate Service. The implementation class name is set on the shared
		 * factory just before create(), and the cast to IService relies on that order.
		 */
		public static IService getInstance() {
			
			IServiceFactory.ServiceFactory serviceFactory = IServiceFactory.ServiceFactory.getInstance();
			serviceFactory.setImplementationClassName(Service.class.getName());
			IService service = (IService)serviceFactory.create();
			
			return service;
		}
	
		/**
		 * Creates a Service only to call its getParemetersInInstance(), then casts the empty input
		 * object it returns to ParametersIn.
		 */
		public static ParametersIn getInputData() {
			IService service = getInstance();
			return (ParametersIn)service.getParemetersInInstance();
		}

		public static class Service implements IService {

			/**
			 * The thread is chosen only by the listener's type. An AsyncCallbackListener gets the
			 * work on a one-thread executor and this method returns at once, while any other
			 * listener blocks the caller until the request and its callbacks are done. The input's
			 * isAsync flag is not consulted here; it is only forwarded with the request.
			 */
			@Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
				
				try {
						
					ConnectionRunnable connectionRunnable = new ConnectionRunnable(auth, p_mapIn, listener);
					
					if(listener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(connectionRunnable);
						// shutdown() lets the submitted task finish and then lets the worker
						// thread end, so no executor outlives the request.
						executor.shutdown();
					} else {
						connectionRunnable.execute();
					}
				} catch(Exception e) {
					// Catches failures in creating or submitting the runnable and, on the caller's
					// thread, any exception that escapes execute().
					listener.onError(new Error("-1","Connection error"));
				}				
			}
			
			/**
			 * Builds an empty ParametersIn through the input factory; getInputData() casts the
			 * result to that class.
			 */
			@Override
			public IServiceParametersIn getParemetersInInstance() {

				IServiceParametersInFactory.ServiceParametersInFactory serviceParametersInFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				serviceParametersInFactory.setImplementationClassName(ParametersIn.class.getName());
				IServiceParametersIn serviceParametersIn = (IServiceParametersIn)serviceParametersInFactory.create();
				
				return serviceParametersIn;
			}
			
			/**
			 * Builds an empty ParametersOut the same way; execute() makes its own instance rather
			 * than calling this method.
			 */
			@Override
			public IServiceParametersOut getParemetersOutInstance() {

				IServiceParametersOutFactory.ServiceParametersOutFactory serviceParametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				serviceParametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
				IServiceParametersOut serviceParametersOut = (IServiceParametersOut)serviceParametersOutFactory.create();
	
				return serviceParametersOut;
			}
		

			/**
			 * Holds one request's authentication, input and listener, so the same work can run
			 * directly through execute() or on a worker thread through run().
			 */
			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_listener) {
					this.auth = p_auth;
					this.p_mapIn = p_mapIn;
					// Every callback below goes through this SingleOutcomeListener wrapper, not
					// through the listener the caller passed.
					this.listener = new com.pelmerex.SingleOutcomeListener(p_listener);
				}
				
				/**
				 * "OK" goes to onSuccess, "WARNING" to onWarning, and "ERROR" or any other value
				 * to onError. Success and warning receive the ParametersOut holding the parsed
				 * message, while errors receive only a code and a text.
				 */
				public void execute() {
					IServiceParametersOutFactory.ServiceParametersOutFactory serviceParametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					serviceParametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
					// The output object is created before the request so that every branch,
					// failures included, can store its message in it.
					IServiceParametersOut serviceParametersOut = (IServiceParametersOut)serviceParametersOutFactory.create();
				
					try {
						// With getURL() "U", getApi() "A" and resource id "7", the URL becomes
						// "Ujson/exec/A/soa.api.storage.delete-file/7"; no slash is inserted
						// between the base URL and "json".
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						ArrayList<Extra> p_extra = new ArrayList<Extra>();
						
						// The casts assume the input is this service's ParametersIn; any other
						// IServiceParametersIn would throw ClassCastException, which the outer
						// catch reports as a connection error.
						if(p_mapIn != null && p_mapIn.getParametersNames() != null) {
							
							// The path is sent as an Extra named "path" rather than in the URL,
							// and it is left out when null.
							if ((((ParametersIn) p_mapIn).getPath() != null) && (((ParametersIn) p_mapIn).getPath().getClass().getName().equals("java.lang.String"))) {
								p_extra.add(new Extra("path", (((ParametersIn) p_mapIn).getPath()).toString()));
							}
							
							// The resource id becomes one more path segment; when it is null the
							// URL ends at the service name.
							if ((((ParametersIn) p_mapIn).getResourceId() != null)) {
								url+="/"+(((ParametersIn) p_mapIn).getResourceId()).toString();
							}
							
							
						}
						
						Gson gson = new Gson();
						// Posts with the current token and the input's async flag, schedule, time
						// zone and extra header.
						String p_strResponse = Utility.getInstance().retrievePostString(url, auth.getToken(), this.p_mapIn.isAsync(),this.p_mapIn.getScheduled() , this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), p_extra);
						
						// No code is set on this fresh message, so the error carries whatever
						// getMessageCode() returns by default, with the text "ERROR".
						if(p_strResponse==null) {
							ParametersOut.SimplifiedMessage l_error = new ParametersOut.SimplifiedMessage();
							l_error.setMessage("ERROR");
							((ParametersOut)serviceParametersOut).setMessage(l_error);
							listener.onError(new Error(l_error.getMessageCode(), l_error.getMessage()));
							return;
							
						}
						try {
							// A body that Gson cannot parse, or one that parses to null, makes
							// this block throw and ends in the catch below.
							ParametersOut.SimplifiedMessage l_msg = gson.fromJson(p_strResponse, ParametersOut.SimplifiedMessage.class);
						
							((ParametersOut)serviceParametersOut).setMessage(l_msg);
						
							if ("ERROR".equals(l_msg.getResponse())){
							
								// Only code "1006" with a token present leads to a new login and
								// one repeat of the request; any other code, or a null token, goes
								// straight to onError.
								if ("1006".equals(l_msg.getMessageCode())) {
									if (auth.getToken() != null) {
										// The login method follows the user type. A type matching
										// none of the four cases skips the login, but the request
										// is still repeated.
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
										// Same URL and extras as the first request, but
										// auth.getToken() is read again, so whatever token the
										// login left in auth is used.
										p_strResponse = Utility.getInstance().retrievePostString(url, auth.getToken(), this.p_mapIn.isAsync(),this.p_mapIn.getScheduled() , this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), p_extra);
										// A null body on the retry is reported as an error, as
										// on the first request.
										if(p_strResponse==null) {
											ParametersOut.SimplifiedMessage l_error = new ParametersOut.SimplifiedMessage();
											l_error.setMessage("ERROR");
											((ParametersOut)serviceParametersOut).setMessage(l_error);
											listener.onError(new Error(l_error.getMessageCode(), l_error.getMessage()));
											return;
										}
										try {
											l_msg = gson.fromJson(p_strResponse, ParametersOut.SimplifiedMessage.class);
										
											((ParametersOut)serviceParametersOut).setMessage(l_msg);
										
											// The repeat's reply is judged without any further
											// retry, so a second "1006" goes to onError.
											if ("ERROR".equals(l_msg.getResponse())){
												listener.onError(new Error(l_msg.getMessageCode(), l_msg.getMessage()));
											} else if ("WARNING".equals(l_msg.getResponse())) {
												listener.onWarning(serviceParametersOut);
											} else if ("OK".equals(l_msg.getResponse())) {
												listener.onSuccess(serviceParametersOut);
											} else {
												listener.onError(new Error(l_msg.getMessageCode(), l_msg.getMessage()));
											}
										} catch(Exception e) {
											ParametersOut.SimplifiedMessage l_error = new ParametersOut.SimplifiedMessage();
											l_error.setMessage("ERROR");
											((ParametersOut)serviceParametersOut).setMessage(l_error);
											listener.onError(new Error(l_error.getMessageCode(), l_error.getMessage()));
										}
									} else {
										listener.onError(new Error(l_msg.getMessageCode(), l_msg.getMessage()));
									}
								
								} else {
									listener.onError(new Error(l_msg.getMessageCode(), l_msg.getMessage()));
								}
							} else if ("WARNING".equals(l_msg.getResponse())) {
								listener.onWarning(serviceParametersOut);
							} else if ("OK".equals(l_msg.getResponse())) {
								listener.onSuccess(serviceParametersOut);
							} else {
								listener.onError(new Error(l_msg.getMessageCode(), l_msg.getMessage()));
							}
						
						} catch(Exception e) {
							// Reached on a parse failure, on a null parse result, or when a
							// listener callback or the login in this block throws.
							ParametersOut.SimplifiedMessage l_error = new ParametersOut.SimplifiedMessage();
							l_error.setMessage("ERROR");
							((ParametersOut)serviceParametersOut).setMessage(l_error);
							listener.onError(new Error(l_error.getMessageCode(), l_error.getMessage()));
						}
						
					} catch(Exception e) {
						// Covers failures in building the URL, reading the parameters or the first
						// request, all reported with code "-1".
						listener.onError(new Error("-1","Connection error"));
					}
					
				}
				


				/**
				 * Runs on the worker thread. Anything that escapes execute() is dropped here, so
				 * an asynchronous caller hears only what execute() itself reports.
				 */
				@Override
				public void run() {
					try {
						execute();
					} catch(Exception e) {
						//Nothing to do now.
					}
					
				}
			}
		}
	}
	


	/**
	 * Mutable input for one call; every setter returns this so settings can be chained before
	 * execute().
	 */
	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Maps each parameter name to a Java type name; getParameterType returns null for any name
		 * not listed.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		static { 
			
			
				m_hmTypes.put("i_path", "java.lang.String");
		
			
				m_hmTypes.put("i_resourceId", "java.lang.String");
		
			
		}

		/**
		 * Defaults to no async flag, schedule, time zone or extra header;
		 * withAsynchronousExecution can only set the flag to true.
		 */
		private boolean isAsync=false;
		private String scheduled=null;
		private String timezone=null;
		private String extra=null;
		/**
		 * Both optional; the runnable sends the path as an extra and appends the resource id to
		 * the URL.
		 */
		private String i_path =null;
		private String i_resourceId =null;
		
		
		public ParametersIn setPath(String p_i_path) {
			i_path	 = p_i_path;
			return this;
		}
		
		public String getPath() {
			return i_path	;
		}
		public ParametersIn setResourceId(String p_i_resourceId) {
			i_resourceId	 = p_i_resourceId;
			return this;
		}
		
		public String getResourceId() {
			return i_resourceId	;
		}
		
		
		public ParametersIn() {
		}
		
		/**
		*  Executes the service.		 
		*
		*  @param auth object that contains the user's authentication data
		*  @param listener An implementation of the object that will process the callbacks
		*/
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			// A new Service is created on each call and receives this very object; on a worker
			// thread its fields are read only when the request is built.
			IService service = NewInstance.getInstance();
			service.execute(auth, this, listener);		
		}
		
		/**
		*  Enables the mode to schedule a service execution.
		*  The cronExpression parameter is the typical cron expression format.
		*  ┌───────────── minute (0 - 59)
		*  │ ┌───────────── hour (0 - 23)
		*  │ │ ┌───────────── day of month (1 - 31)
		*  │ │ │ ┌───────────── month (1 - 12)
		*  │ │ │ │ ┌───────────── day of week (0 - 6)
		*  │ │ │ │ │
		*  │ │ │ │ │ 
		*  * * * * *
		*
		*  @param scheduled String object that represents the cron expression to schedule the service. The default value is null.
		*  @return ParametersIn Returns the current ParametersIn in order to facilitate operations like: <i>input.withAsynchronousExecution().execute();</i>
		*/
		public ParametersIn withScheduleCron(String scheduled) {
			this.scheduled = scheduled;
			return this;
		}
		
		/**
		*  Schedule service execution in specific time zone.
		*
		*  @param timezone String object that represents the time zone id. The default value is null..
		*  @return ParametersIn Returns the current ParametersIn in order to facilitate operations like:<i>input.withScheduleCron(“* * * * *”).withAsynchronousExecution().execute();</i>
		*/
		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			return this;
		}
		
		/**
		*  Enables the asynchronous mode of execution.
		*
		*  @return ParametersIn Returns the current ParametersIn in order to facilitate operations like: <i>input.withAsynchronousExecution().execute();</i>
		*/
		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}
		
		/**
		 * The value is returned by getExtraHeader() and forwarded with every request.
		 */
		public ParametersIn withExtra(String p_extra) {
			extra = p_extra;
			return this;
		}
		
		
		@Override
		public boolean isAsync() { 		
			return isAsync;
		}
		
		@Override
		public String getExtraHeader() {
			return extra;
		}
		
		@Override
		public String getParameterType(String p_strName) {
			if (m_hmTypes != null) {
				return m_hmTypes.get(p_strName);
			} else {
				return null;
			}
		}

		@Override
		public String getScheduled() {
			return scheduled;
		}

		@Override
		public String getTimeZone() {
			return timezone;
		}

		@Override
		public String[] getParametersNames() {
			String[] p_arrResult = {
				
				"i_path"
				,
				"i_resourceId"
				
			};
			
			return p_arrResult;
		}

		@Override
		public String[] getParametersTypes() {
			String[] p_arrResult = {
			
				"java.lang.String"
				,
				"java.lang.String"
				
			};
			
			return p_arrResult;
		}
	
	}	

	/**
	 * Handed to onSuccess and onWarning. After a failure it holds a message whose text is "ERROR"
	 * instead of a parsed reply.
	 */
	public static class ParametersOut implements IServiceParametersOut {
		
		private SimplifiedMessage message = null;		
				
		public void setMessage(SimplifiedMessage message) { this.message = message; }
		
		public SimplifiedMessage getMessage() { return message; }
		
		/**
		 * Target type for Gson. The response, code and message read in execute() are not declared
		 * here, so they come from Bean or its supertypes. Here data is a list of ResourceId
		 * entries.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			private List<ResourceId> data = null;
			private String ticket = null;
			private Paging paging = null;
				
			public Authenticate getAuthenticate() { return authenticate; }
			public List<ResourceId> getData() { return data; }
			public Paging getPaging() { return paging; }
			public String getTicket() { return ticket; }
			public String getType() { return type; }
				
			public void setAuthenticate(Authenticate authenticate) { this.authenticate = authenticate; }
			public void setData(List<ResourceId> data) { this.data = data; }
			public void setPaging(Paging paging) { this.paging = paging; }
			public void setTicket(String ticket) { this.ticket = ticket; }
			public void setType(String type) { this.type = type; }
		}		
	}	
}
