/*
 * Client for the remote "count-events" service: ParametersIn collects the optional category, event
 * and type filters, and Service sends them as headers in a GET to a URL built from the
 * authentication object. The JSON reply is parsed by Gson into a SimplifiedMessage inside
 * ParametersOut, and its response field decides whether the listener gets onSuccess, onWarning or
 * onError. On error code "1006" with a token present, it logs in again for the user's type and
 * retries once. Work runs on a one-shot background thread only when the listener is an
 * AsyncCallbackListener; otherwise it runs in the caller's thread.
 */
package soa.api.trackingevents;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Bean;

public interface TrackingEvent_CountEventsService {

	/**
	 * Last path segment of the request URL built in ConnectionRunnable.execute.
	 */
	static final String SERVICE = "soa.api.trackingevents.count-events";

	/**
	 * Result object handed to onSuccess or onWarning; on error paths it still gets a message, but
	 * the listener receives only an Error.
	 */
	public static class ParametersOut implements com.pelmerex.services.IServiceParametersOut {

		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage p_message) {
			message = p_message;
		}

		/**
		 * Gson target for the reply body; Gson fills the fields by JSON field name, and data
		 * carries the Count result.
		 */
		public static class SimplifiedMessage extends Bean {

			private String type = null;
			private soa.api.common.services.Authenticate authenticate = null;
			private soa.api.common.services.Count data = null;
			private String ticket = null;
			private soa.api.common.services.Paging paging = null;

			public soa.api.common.services.Authenticate getAuthenticate() {
				return authenticate;
			}

			public soa.api.common.services.Count getData() {
				return data;
			}

			public soa.api.common.services.Paging getPaging() {
				return paging;
			}

			public String getTicket() {
				return ticket;
			}

			public String getType() {
				return type;
			}

			public void setAuthenticate(soa.api.common.services.Authenticate p_authenticate) {
				authenticate = p_authenticate;
			}

			public void setData(soa.api.common.services.Count p_data) {
				data = p_data;
			}

			public void setPaging(soa.api.common.services.Paging p_paging) {
				paging = p_paging;
			}

			public void setTicket(String ticket) {
				this.ticket = ticket;
			}

			public void setType(String p_type) {
				type = p_type;
			}
		}
	}

	public static class ParametersIn implements com.pelmerex.services.IServiceParametersIn {

		/**
		 * Maps each input parameter name to its type name, matching the arrays from
		 * getParametersNames and getParametersTypes; getParameterType returns null for any other
		 * name.
		 */
		private static java.util.HashMap<String, String> m_hmTypes = new java.util.HashMap<String, String>();
		private String i_category = null;
		private String i_event = null;
		private String i_type = null;

		static {
			m_hmTypes.put("i_category", "java.lang.String");
			m_hmTypes.put("i_event", "java.lang.String");
			m_hmTypes.put("i_type", "java.lang.String");
		}

		/**
		 * Passed through to retrieveGetString as a request flag; it does not decide threading,
		 * which depends only on the listener type in Service.execute.
		 */
		private boolean isAsync = false;

		private String scheduled = null;

		private String timezone = null;

		private String extra = null;

		/**
		 * Creates a fresh Service through the factory and runs this input with it.
		 */
		public void execute(com.pelmerex.GeoQAuthenticate p_auth, com.pelmerex.ICallbackListener p_listener) {
			NewInstance.getInstance().execute(p_auth, this, p_listener);
		}

		public String getCategory() {
			return i_category;
		}

		public String getEvent() {
			return i_event;
		}

		public String getExtraHeader() {
			return extra;
		}

		public String getParameterType(String name) {
			return m_hmTypes != null ? m_hmTypes.get(name) : null;
		}

		public String[] getParametersNames() {
			return new String[] {
				"i_category",
				"i_event",
				"i_type"
			};
		}

		public String[] getParametersTypes() {
			return new String[] {
				"java.lang.String",
				"java.lang.String",
				"java.lang.String"
			};
		}

		public String getScheduled() {
			return scheduled;
		}

		public String getTimeZone() {
			return timezone;
		}

		public String getType() {
			return i_type;
		}

		public boolean isAsync() {
			return isAsync;
		}

		public ParametersIn setCategory(String p_category) {
			i_category = p_category;
			return this;
		}

		public ParametersIn setEvent(String p_event) {
			i_event = p_event;
			return this;
		}

		public ParametersIn setType(String p_type) {
			i_type = p_type;
			return this;
		}

		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}

		public ParametersIn withExtra(String p_extra) {
			extra = p_extra;
			return this;
		}

		public ParametersIn withScheduleCron(String p_scheduled) {
			scheduled = p_scheduled;
			return this;
		}

		public ParametersIn withTimeZone(String p_timezone) {
			timezone = p_timezone;
			return this;
		}
	}

	public static class NewInstance {

		public static ParametersIn getInputData() {
			return (ParametersIn) getInstance().getParemetersInInstance();
		}

		/**
		 * Sets the factory's implementation class name to Service before calling create();
		 * getInputData relies on this to get a ParametersIn from getParemetersInInstance and casts
		 * it.
		 */
		public static com.pelmerex.services.IService getInstance() {
			com.pelmerex.services.IServiceFactory.ServiceFactory ret = com.pelmerex.services.IServiceFactory.ServiceFactory.getInstance();
			ret.setImplementationClassName(Service.class.getName());
			return ret.create();
		}

		public static class Service implements com.pelmerex.services.IService {

			public class ConnectionRunnable implements Runnable {

				private com.pelmerex.GeoQAuthenticate auth = null;

				private com.pelmerex.services.IServiceParametersIn p_mapIn = null;

				private com.pelmerex.ICallbackListener listener = null;

				public ConnectionRunnable(com.pelmerex.GeoQAuthenticate p_auth, com.pelmerex.services.IServiceParametersIn p_in, com.pelmerex.ICallbackListener p_listener) {
					auth = p_auth;
					p_mapIn = p_in;
					// All callbacks go through this SingleOutcomeListener wrapper, not the
					// listener as given.
					listener = new com.pelmerex.SingleOutcomeListener(p_listener);
				}

				public void execute() 
				{
					com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory factory = com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factory.setImplementationClassName(ParametersOut.class.getName());
					// Created first so every outcome path below can attach a message to it.
					com.pelmerex.services.IServiceParametersOut map = factory.create();

					try 
					{
						// For example, if getURL() is "base/" and getApi() is "v1", the URL
						// becomes "base/json/exec/v1/soa.api.trackingevents.count-events".
						String ss = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;

						// incluir header
						ArrayList<Extra> headers = new ArrayList<Extra>();

						// Only non-null filters become headers, so an input with no filters sends
						// an empty header list; p_mapIn is cast to ParametersIn throughout.
						if (p_mapIn.getParametersNames() != null) 
						{
							if ((((ParametersIn)p_mapIn).getCategory() != null) && (((ParametersIn)p_mapIn).getCategory().getClass().getName().equals("java.lang.String"))) 
							{
								headers.add(new Extra("category", ((ParametersIn)p_mapIn).getCategory().toString()));
							}

							if ((((ParametersIn)p_mapIn).getEvent() != null) && (((ParametersIn)p_mapIn).getEvent().getClass().getName().equals("java.lang.String"))) 
							{
								headers.add(new Extra("event", ((ParametersIn)p_mapIn).getEvent().toString()));
							}

							if ((((ParametersIn)p_mapIn).getType() != null) && (((ParametersIn)p_mapIn).getType().getClass().getName().equals("java.lang.String"))) 
							{
								headers.add(new Extra("type", ((ParametersIn)p_mapIn).getType().toString()));
							}
						}

						Gson gson = new Gson();

						// Sends the token, the async flag, schedule, time zone, extra header and
						// filter headers; a null result goes to the else branch, which reports an
						// error.
						String r = com.pelmerex.Utility.getInstance().retrieveGetString(ss, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), headers);

						if (r != null) 
						{
							try 
							{
								ParametersOut.SimplifiedMessage message = gson.fromJson(r, ParametersOut.SimplifiedMessage.class);
								((ParametersOut) map).setMessage(message);

								// The response field picks the callback: "ERROR", "WARNING" or
								// "OK", and any other value, including null, is treated as an
								// error.
								if ("ERROR".equals(message.getResponse())) 
								{
									// Only code "1006" with a non-null token triggers the
									// login-and-retry path; every other error goes straight to
									// onError.
									if (("1006".equals(message.getMessageCode())) && (auth.getToken() != null)) 
									{
										// Logs in again using the login method for the current
										// user type; an unknown type skips login but still
										// retries.
										switch (auth.getUserType()) 
										{
											case com.pelmerex.GeoQAuthenticate.APPLICATION_USER_AUTH:
												auth.getLogin().loginAsApplication();
												break;
											case com.pelmerex.GeoQAuthenticate.REGISTERED_USER_AUTH:
												auth.getLogin().loginAsUser();
												break;
											case com.pelmerex.GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
												auth.getLogin().loginAsDevice();
												break;
											case com.pelmerex.GeoQAuthenticate.ANONYMOUS_AUTH:
												auth.getLogin().loginAsAnonymous();
												break;
											default:
										}

										// Reads the token again after the login call and retries
										// exactly once; the retry's outcome is reported with no
										// further retry.
										r = com.pelmerex.Utility.getInstance().retrieveGetString(ss, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), headers);

										if (r == null) {
											message = new ParametersOut.SimplifiedMessage();
											message.setMessage("ERROR");
											((ParametersOut) map).setMessage(message);
											listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
											return;
										}

										try 
										{
											message = gson.fromJson(r, ParametersOut.SimplifiedMessage.class);
											((ParametersOut) map).setMessage(message);

											if ("ERROR".equals(message.getResponse())) 
											{
												listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
											} 
											else if ("WARNING".equals(message.getResponse())) 
											{
												listener.onWarning(map);
											} 
											else if ("OK".equals(message.getResponse())) 
											{
												listener.onSuccess(map);
											} else {
												listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
											}
										} 
										catch (Exception ex) 
										{
											// A retry reply that cannot be parsed is reported as
											// an error with a message set to "ERROR".
											message = new ParametersOut.SimplifiedMessage();
											message.setMessage("ERROR");
											((ParametersOut) map).setMessage(message);
											listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
										}
									} 
									else 
									{
										listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
									}
								} 
								else if ("WARNING".equals(message.getResponse())) 
								{
									listener.onWarning(map);
								} 
								else if ("OK".equals(message.getResponse())) 
								{
									listener.onSuccess(map);
								} else {
									listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
								}
							} 
							catch (Exception ex) 
							{
								ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
								message.setMessage("ERROR");
								((ParametersOut) map).setMessage(message);
								listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
							}
						} 
						else 
						{
							ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
							message.setMessage("ERROR");
							((ParametersOut) map).setMessage(message);
							listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
						}
					} 
					catch (Exception ex) {
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}

				@Override
				public void run() {
					// Exceptions leaving execute on the worker thread are discarded, so nothing
					// reports them to the caller.
					try {
						execute();
					} catch (Exception ex) {
					}
				}
			}

			/**
			 * With an AsyncCallbackListener the call returns at once and the result arrives later
			 * on a new single-thread pool; shutdown() still lets that task finish and then lets
			 * the thread end. Any other listener is called back before this method returns.
			 */
			public void execute(com.pelmerex.GeoQAuthenticate p_auth, com.pelmerex.services.IServiceParametersIn p_mapIn, com.pelmerex.ICallbackListener p_listener) {
				try {
					ConnectionRunnable connectionRunnable = new ConnectionRunnable(p_auth, p_mapIn, p_listener);
					if (p_listener instanceof com.pelmerex.AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(connectionRunnable);
						executor.shutdown();
					} else {
						connectionRunnable.execute();
					}
				} catch (Exception e) {
					// This catch reports through p_listener directly, not through the wrapper
					// created in ConnectionRunnable.
					p_listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			/**
			 * Sets the factory's implementation class name to ParametersIn before calling
			 * create().
			 */
			public com.pelmerex.services.IServiceParametersIn getParemetersInInstance() {
				com.pelmerex.services.IServiceParametersInFactory.ServiceParametersInFactory ret = com.pelmerex.services.IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				ret.setImplementationClassName(ParametersIn.class.getName());
				return ret.create();
			}

			/**
			 * Sets the factory's implementation class name to ParametersOut before calling
			 * create(), the same way execute builds its result object.
			 */
			public com.pelmerex.services.IServiceParametersOut getParemetersOutInstance() {
				com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory ret = com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				ret.setImplementationClassName(ParametersOut.class.getName());
				return ret.create();
			}
		}
	}
}
