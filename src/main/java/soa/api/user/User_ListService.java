/*
 * Sends the user list request to the remote server and delivers the parsed reply to a callback. A
 * caller sets items, offset and accounts plus optional async, schedule, time zone and extra-header
 * values on a ParametersIn, then calls execute, which gets a Service from NewInstance. Service
 * runs a ConnectionRunnable inline, or on a one-thread executor for an AsyncCallbackListener. The
 * runnable turns set parameters into named extras on a GET and parses the JSON into
 * ParametersOut.SimplifiedMessage. On error code 1006 it logs in again and repeats the request
 * once, and each path ends in onSuccess, onWarning or onError.
 */
package soa.api.user;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface User_ListService {

	/**
	 * Final segment of the request path; the runnable joins auth's base URL, "json/exec/", the API
	 * name, a slash and this value.
	 */
	public final static String SERVICE = "soa.api.user.list"; 
	
	/**
	 * Chainable input holder: every setter and with-method returns this.
	 */
	public static class ParametersIn implements IServiceParametersIn {

		/**
		 * Maps each input field name to its declared type; names missing here make
		 * getParameterType return null.
		 */
		private static java.util.HashMap<String, String> m_hmTypes = new java.util.HashMap<String, String>(); 
		
		static { 
			m_hmTypes.put("i_items", "java.lang.String");
			m_hmTypes.put("i_offset", "java.lang.String");
			m_hmTypes.put("i_accounts", "java.lang.String");
		}
		 
		/**
		 * Options forwarded as they are to the GET call; false or null means unset.
		 */
		private boolean isAsync = false; 
		private String scheduled = null; 
		private String timezone = null; 		
		private String extra = null; 		
		
	
		/**
		 * Sent only when non-null, each under its name without the i_ prefix, so i_accounts goes
		 * out as accounts.
		 */
		private java.lang.String i_items = null;
		private java.lang.String i_offset = null;
		private java.lang.String i_accounts = null;
		

		
		/**
		 * Builds a new Service and runs this request on it; blocking depends on the callback
		 * passed.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener callback) {
			NewInstance.getInstance().execute(auth, this, callback);
		}

		
		public java.lang.String getAccounts() {
		return i_accounts;
		}

		@Override
		public String getExtraHeader() {
			return extra;
		}
		
		public java.lang.String getItems() {
		return i_items;
		}

		public java.lang.String getOffset() {
		return i_offset;
		}

		
		@Override
		public String getParameterType(String paramName) {
			if (m_hmTypes != null)
				return m_hmTypes.get(paramName);
			else
				return null;
		}

		
		@Override
		public String[] getParametersNames() {			
			return (new String[] {"i_items", "i_offset", "i_accounts"});
		}
		
		
		@Override
		public String[] getParametersTypes() {
			return (new String[] {"java.lang.String", "java.lang.String", "java.lang.String"});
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
		public boolean isAsync() {		
			return isAsync;
		}

		public ParametersIn setAccounts(java.lang.String i_accounts) {
			this.i_accounts = i_accounts; 
			return this;
		}

		public ParametersIn setItems(java.lang.String i_items) {
			this.i_items = i_items; 
			return this;
		}

		public ParametersIn setOffset(java.lang.String i_offset) {
			this.i_offset = i_offset; 
			return this;
		}

		
		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}
		
		public ParametersIn withExtra(String extra) {
			this.extra = extra;
			return this;
		}
		
		public ParametersIn withScheduleCron(String cron) {
			this.scheduled = cron;
			return this;
		}
		
		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			return this;
		}
		
	}
		
	/**
	 * Passed to onSuccess and onWarning; its message is the parsed reply, or a local message with
	 * text ERROR when no usable reply exists.
	 */
	public static class ParametersOut implements IServiceParametersOut {				
	
		private SimplifiedMessage message = null;
		
		
		public SimplifiedMessage getMessage() {
		return message;
		}

		
		public void setMessage(SimplifiedMessage message) {
		this.message = message;
		}

		/**
		 * Deserialization target for the reply; response, message code and message text come from
		 * Bean.
		 */
		public static class SimplifiedMessage extends Bean {
	
			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * Accounts in the reply, with paging holding its paging block.
			 */
			private java.util.List<soa.api.user.Account> data = null; 
			private String ticket = null;
			private Paging paging = null;
			
			
			public Authenticate getAuthenticate() {
			return authenticate;
			}

			
			public java.util.List<soa.api.user.Account> getData() {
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

			
			public void setData(java.util.List<soa.api.user.Account> data) {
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
	
	public class NewInstance {
		
		public static ParametersIn getInputData() {
			
			// Cast is valid because getParemetersInInstance sets ParametersIn as the factory's
			// class.
			return (ParametersIn) getInstance().getParemetersInInstance();
			
		}
		
		public static IService getInstance() {
			
			// The factory instance is reconfigured on each call, so setting the class name and
			// create must stay together.
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
		    factory.setImplementationClassName(Service.class.getName());
		    return factory.create();

		}
		
		public static class Service implements IService {

			/**
			 * Setup failures before the request starts are reported as -1, Connection error.
			 */
			@Override
			public void execute(
					GeoQAuthenticate auth
					, IServiceParametersIn p_mapIn
					, ICallbackListener callback) {
			
				try {
									
					ConnectionRunnable conn = new ConnectionRunnable(auth, p_mapIn, callback);
					// With an async callback the work goes to a one-thread pool that is shut down
					// right after submit; the queued task still finishes and this method returns
					// at once. Otherwise the request completes on the calling thread.
					if (callback instanceof AsyncCallbackListener) {			        
					    ExecutorService es = Executors.newFixedThreadPool(1);
					    es.submit(conn);
					    es.shutdown();
					}
					else
						conn.execute();					    

				}
				catch (Exception ex) {
					callback.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
				
			}
			
			public class ConnectionRunnable implements Runnable {

				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener callback = null;				
				
				public ConnectionRunnable(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_callback) 
				{
					this.auth = p_auth;
					this.p_mapIn = p_mapIn;
					// All outcomes below pass through this wrapper instead of the caller's
					// listener.
					this.callback = new com.pelmerex.SingleOutcomeListener(p_callback);
				}

				
				public void execute()
				{
					
					// New output per request, handed to onSuccess or onWarning after its message
					// is set.
					IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				    factory.setImplementationClassName(ParametersOut.class.getName());
				    IServiceParametersOut mapOut = factory.create();
					
					String encoded = null;
					
					try {
						
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						ArrayList<Extra> extra = new ArrayList<Extra>();
						
						// Casting assumes this file's ParametersIn; another type throws
						// ClassCastException, which becomes -1, Connection error via the outer
						// catch.
						if (p_mapIn.getParametersNames() != null) {
						
								if (((ParametersIn) p_mapIn).getItems() != null && ((ParametersIn) p_mapIn).getItems().getClass().getName().equals("java.lang.String"))
									extra.add(new Extra("items", ((ParametersIn) p_mapIn).getItems().toString()));

								if (((ParametersIn) p_mapIn).getOffset() != null && ((ParametersIn) p_mapIn).getOffset().getClass().getName().equals("java.lang.String"))
									extra.add(new Extra("offset", ((ParametersIn) p_mapIn).getOffset().toString()));

								if (((ParametersIn) p_mapIn).getAccounts() != null && ((ParametersIn) p_mapIn).getAccounts().getClass().getName().equals("java.lang.String"))
									extra.add(new Extra("accounts", ((ParametersIn) p_mapIn).getAccounts().toString()));

						}
							
						Gson gson = new Gson();
						// A null body is reported as ERROR without retrying.
						encoded = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), extra);
						if (encoded == null) {
							ParametersOut.SimplifiedMessage msg = new ParametersOut.SimplifiedMessage();
							msg.setMessage("ERROR");
							((ParametersOut) mapOut).setMessage(msg);
							callback.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
						}
						else {
							
							try
							{
								
								// OK leads to onSuccess, WARNING to onWarning; any other status,
								// or none, to onError with the reply's code and text.
								ParametersOut.SimplifiedMessage msg = gson.fromJson(encoded, ParametersOut.SimplifiedMessage.class);
								((ParametersOut) mapOut).setMessage(msg);
								
								if ("ERROR".equals(msg.getResponse())) {
									
									// On error 1006 log in again with the current user type and retry once
									if ("1006".equals(msg.getMessageCode()) && auth.getToken() != null) {
									
										// Logs in the same way as the current user type; for an
										// unlisted type no login happens but the request is still
										// sent again.
										switch (auth.getUserType()) {
											case GeoQAuthenticate.APPLICATION_USER_AUTH: { auth.getLogin().loginAsApplication(); break; }
											case GeoQAuthenticate.REGISTERED_USER_AUTH: { auth.getLogin().loginAsUser(); break; }
											case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: { auth.getLogin().loginAsDevice(); break; }
											case GeoQAuthenticate.ANONYMOUS_AUTH: { auth.getLogin().loginAsAnonymous(); break; }
											default : break;
										}
										
										// The token is fetched again so this second request uses
										// the one from the login above; URL, options and extras
										// are unchanged.
										encoded = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), extra);
										if (encoded == null) {
											msg = new ParametersOut.SimplifiedMessage();
											msg.setMessage("ERROR");
											((ParametersOut) mapOut).setMessage(msg);
											callback.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
											return;
										}
										
										try {
											
											msg = gson.fromJson(encoded, ParametersOut.SimplifiedMessage.class);
											((ParametersOut) mapOut).setMessage(msg);
											// Same dispatch as for the first reply, without a
											// further retry, capping the request count at two.
											if ("ERROR".equals(msg.getResponse()))
												callback.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));											
											else if ("WARNING".equals(msg.getResponse()))
												callback.onWarning(mapOut);
											else if ("OK".equals(msg.getResponse()))
												callback.onSuccess(mapOut);
											else
												callback.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
											
										}
										catch (Exception ex) {											
											msg = new ParametersOut.SimplifiedMessage();
											msg.setMessage("ERROR");
											((ParametersOut) mapOut).setMessage(msg);
											callback.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));											
										}
										
											
									}
									else											
										callback.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
									
									return;
								}
								else if ("WARNING".equals(msg.getResponse()))
									callback.onWarning(mapOut);
								else if ("OK".equals(msg.getResponse()))
									callback.onSuccess(mapOut);
								else
									callback.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
								
							}
							catch (Exception ex) {
								
								// Catches failures in parsing or checking the message, and
								// exceptions from onSuccess or onWarning handlers, turning each
								// into onError with a local ERROR message.
								ParametersOut.SimplifiedMessage msg = new ParametersOut.SimplifiedMessage();
								msg.setMessage("ERROR");
								((ParametersOut) mapOut).setMessage(msg);
								callback.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
								
							}
							
						}
					}
					catch (Exception ex) {
						// Covers failures outside reply handling, such as reading auth or the GET
						// call throwing.
						callback.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}

				@Override
				public void run() {
				
					// Anything escaping execute is dropped, so an async run ends without reporting
					// it.
					try { execute(); } catch (Exception ex) {};
					
				}
				
			}

			/**
			 * Supplies a new ParametersIn through the shared factory, the type getInputData casts
			 * to.
			 */
			@Override						
			public IServiceParametersIn getParemetersInInstance() {
				
				IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
			    factory.setImplementationClassName(ParametersIn.class.getName());
			    return factory.create();
			    
			}

			@Override					
			public IServiceParametersOut getParemetersOutInstance() {
				
				// Output counterpart; the runnable builds its ParametersOut directly with the same
				// factory steps.
				IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
			    factory.setImplementationClassName(ParametersOut.class.getName());
			    return factory.create();
			    
			}
			
		}
		
	}
	
}
