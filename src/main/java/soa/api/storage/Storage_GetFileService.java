/*
 * Fetches one stored file through a GET request and hands the parsed JSON reply to a callback
 * listener. NewInstance.getInputData() supplies an empty ParametersIn; the caller fills in path,
 * resource id and the optional scheduling, time zone, extra header and async settings, then calls
 * execute. A new Service wraps the work in a ConnectionRunnable and runs it on a single worker
 * thread for an AsyncCallbackListener, otherwise on the calling thread. The runnable builds the
 * URL from the authentication object, reads the reply with Gson into a SimplifiedMessage kept in a
 * ParametersOut, and calls the listener according to the response field. An error with code "1006"
 * leads to one fresh login and a single repeat of the request.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

/**
 * Serves only as a container for the service name, the NewInstance helpers and the ParametersIn
 * and ParametersOut types; it declares no methods.
 */
public interface Storage_GetFileService {
	
	/**
	 * Appended after the API name; the resource id, if any, follows it as one more path segment.
	 */
	public static final String SERVICE = "soa.api.storage.get-file";
	
	public static class NewInstance {
		
		/**
		 * Returns a different Service on each call. The factory is told the nested Service class
		 * name just before create(), and the cast to IService depends on that.
		 */
		public static IService getInstance() {
			
			IServiceFactory.ServiceFactory serviceFactory = IServiceFactory.ServiceFactory.getInstance();
			serviceFactory.setImplementationClassName(Service.class.getName());
			IService service = (IService)serviceFactory.create();
			
			return service;
		}
	
		/**
		 * The Service made here is used only to produce the empty ParametersIn, which is cast to
		 * this file's ParametersIn.
		 */
		public static ParametersIn getInputData() {
			IService service = getInstance();
			return (ParametersIn)service.getParemetersInInstance();
		}

		public static class Service implements IService {

			/**
			 * The branch depends on the listener class alone. With an AsyncCallbackListener the
			 * call returns before the request is sent, and with any other listener the caller
			 * waits for the whole exchange. The isAsync input flag has no effect on this choice.
			 */
			@Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
				
				try {
						
					ConnectionRunnable connectionRunnable = new ConnectionRunnable(auth, p_mapIn, listener);
					
					if(listener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(connectionRunnable);
						// After shutdown() the queued task still runs, and the single worker
						// thread then terminates.
						executor.shutdown();
					} else {
						connectionRunnable.execute();
					}
				} catch(Exception e) {
					// Catches errors from setting up or submitting the runnable, and on the
					// calling thread anything that escapes execute().
					listener.onError(new Error("-1","Connection error"));
				}				
			}
			
			/**
			 * Produces a fresh ParametersIn through the input factory; NewInstance.getInputData()
			 * depends on that class.
			 */
			@Override
			public IServiceParametersIn getParemetersInInstance() {

				IServiceParametersInFactory.ServiceParametersInFactory serviceParametersInFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				serviceParametersInFactory.setImplementationClassName(ParametersIn.class.getName());
				IServiceParametersIn serviceParametersIn = (IServiceParametersIn)serviceParametersInFactory.create();
				
				return serviceParametersIn;
			}
			
			/**
			 * Produces a fresh ParametersOut; execute() builds its own rather than going through
			 * this method.
			 */
			@Override
			public IServiceParametersOut getParemetersOutInstance() {

				IServiceParametersOutFactory.ServiceParametersOutFactory serviceParametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				serviceParametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
				IServiceParametersOut serviceParametersOut = (IServiceParametersOut)serviceParametersOutFactory.create();
	
				return serviceParametersOut;
			}
		

			/**
			 * Keeps the state of one request so it can run inline through execute() or on the
			 * executor through run().
			 */
			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_listener) {
					this.auth = p_auth;
					this.p_mapIn = p_mapIn;
					// Callbacks go through this SingleOutcomeListener wrapper instead of the
					// caller's listener.
					this.listener = new com.pelmerex.SingleOutcomeListener(p_listener);
				}
				
				/**
				 * The outcome comes from the reply's response field. The ParametersOut is passed
				 * to onSuccess and onWarning, while onError gets only a code and a message text.
				 */
				public void execute() {
					IServiceParametersOutFactory.ServiceParametersOutFactory serviceParametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					serviceParametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
					// Built ahead of the request so that the error branches can also record a
					// message in it.
					IServiceParametersOut serviceParametersOut = (IServiceParametersOut)serviceParametersOutFactory.create();
				
					try {
						// Given getURL() "U", getApi() "A" and resource id "9", the request goes
						// to "Ujson/exec/A/soa.api.storage.get-file/9"; the base URL is used
						// exactly as returned.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						ArrayList<Extra> p_extra = new ArrayList<Extra>();
						
						// The casts below expect this file's ParametersIn; another implementation
						// throws ClassCastException, which ends in the "-1" connection error.
						if(p_mapIn.getParametersNames() != null) {
							
							// A non-null path is passed as an Extra named "path" and is not part
							// of the URL.
							if ((((ParametersIn) p_mapIn).getPath() != null) && (((ParametersIn) p_mapIn).getPath().getClass().getName().equals("java.lang.String"))) {
								p_extra.add(new Extra("path", (((ParametersIn) p_mapIn).getPath()).toString()));
							}
							
							// A null resource id leaves the URL ending at the service name.
							if ((((ParametersIn) p_mapIn).getResourceId() != null)) {
								url+="/"+(((ParametersIn) p_mapIn).getResourceId()).toString();
							}
							
							
						}
						
						Gson gson = new Gson();
						// Issues the GET with the current token together with the input's async
						// flag, schedule, time zone and extra header.
						String p_strResponse = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(),p_mapIn.getScheduled() , p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), p_extra);
						
						if(p_strResponse==null) {
							ParametersOut.SimplifiedMessage l_error = new ParametersOut.SimplifiedMessage();
							l_error.setMessage("ERROR");
							((ParametersOut)serviceParametersOut).setMessage(l_error);
							// The code in this error is the default of a new SimplifiedMessage,
							// since none is set; the text is "ERROR".
							listener.onError(new Error(l_error.getMessageCode(), l_error.getMessage()));
							return;
							
						}
						try {
							// If Gson fails, or returns null for the body, the next lines throw
							// into the catch at the end of this block.
							ParametersOut.SimplifiedMessage l_msg = gson.fromJson(p_strResponse, ParametersOut.SimplifiedMessage.class);
						
							((ParametersOut)serviceParametersOut).setMessage(l_msg);
						
							// Responses other than "ERROR", "WARNING" or "OK", or a missing one, go to
							// onError.
							if ("ERROR".equals(l_msg.getResponse())){
							
								// Only code "1006" combined with a non-null token triggers the
								// login and repeat; otherwise the error is passed on unchanged.
								if ("1006".equals(l_msg.getMessageCode())) {
									if (auth.getToken() != null) {
										// The login call follows the user type. For a type outside
										// these four no login happens, yet the repeat below still
										// runs.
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
										// Reuses the URL and extras but fetches auth.getToken()
										// anew, so the repeat carries the token the login put in
										// place.
										p_strResponse = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(),p_mapIn.getScheduled() , p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), p_extra);
										// A null retry body is reported to the listener as
										// "ERROR".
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
										
											// No second retry exists, so a repeated "1006" here is
											// passed to onError.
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
							// Reached on a parse failure, a null parse result, or an exception
							// thrown by a login or a listener callback inside this block.
							ParametersOut.SimplifiedMessage l_error = new ParametersOut.SimplifiedMessage();
							l_error.setMessage("ERROR");
							((ParametersOut)serviceParametersOut).setMessage(l_error);
							listener.onError(new Error(l_error.getMessageCode(), l_error.getMessage()));
						}
						
					} catch(Exception e) {
						// Failures in building the URL, casting the input or the first GET are
						// reported with code "-1".
						listener.onError(new Error("-1","Connection error"));
					}
					
				}
				


				/**
				 * The executor's entry point. Exceptions that escape execute() are discarded,
				 * leaving the listener with only what execute() already reported.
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
	 * Holds the settings for one call; setters return this so they can be chained ahead of
	 * execute().
	 */
	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Keyed by parameter name with the Java type name as value; any other name yields null
		 * from getParameterType.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		static { 
			
			
				m_hmTypes.put("i_path", "java.lang.String");
		
			
				m_hmTypes.put("i_resourceId", "java.lang.String");
		
			
		}

		/**
		 * Everything starts unset or false, and withAsynchronousExecution has no counterpart to
		 * turn the flag off.
		 */
		private boolean isAsync=false;
		private String scheduled=null;
		private String timezone=null;
		private String extra=null;
		/**
		 * Both optional: the path goes out as an extra, and the resource id as a URL segment.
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
			// The input object itself, not a copy, goes to a newly created Service; an
			// asynchronous run reads its fields later, on the worker thread.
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
		 * Whatever is stored here is returned by getExtraHeader() and sent with each request.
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
	 * Passed to onSuccess and onWarning; after a failure its message has the text "ERROR" instead
	 * of server data.
	 */
	public static class ParametersOut implements IServiceParametersOut {
		
		private SimplifiedMessage message = null;		
				
		public void setMessage(SimplifiedMessage message) { this.message = message; }
		
		public SimplifiedMessage getMessage() { return message; }
		
		/**
		 * Gson maps the reply onto this class. getResponse, getMessageCode and getMessage used in
		 * execute() are not declared here and are inherited through Bean. The data field is read
		 * as a single Node.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			private Node data = null;
			private String ticket = null;
			private Paging paging = null;
				
			public Authenticate getAuthenticate() { return authenticate; }
			public Node getData() { return data; }
			public Paging getPaging() { return paging; }
			public String getTicket() { return ticket; }
			public String getType() { return type; }
				
			public void setAuthenticate(Authenticate authenticate) { this.authenticate = authenticate; }
			public void setData(Node data) { this.data = data; }
			public void setPaging(Paging paging) { this.paging = paging; }
			public void setTicket(String ticket) { this.ticket = ticket; }
			public void setType(String type) { this.type = type; }
		}		
	}	
}
