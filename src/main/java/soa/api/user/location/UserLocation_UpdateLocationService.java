/*
 * Sends one POST request that updates a location, using an optional resource id and extra,
 * longitude and latitude values, and reports the parsed reply to a callback listener. A caller
 * fills a ParametersIn and calls its execute. That call reaches Service.execute, which runs a
 * ConnectionRunnable either on its own single-thread executor or on the calling thread. The
 * runnable builds the URL and form fields, posts them, and parses the reply into a ParametersOut.
 * On an ERROR reply with code 1006 while a token is held, it logs in again once and repeats the
 * request with the new token.
 */
package soa.api.user.location;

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
import soa.api.common.services.ResourceId;

public interface UserLocation_UpdateLocationService {

	/**
	 * Service path segment placed after the API key in the request URL, and also used to name the
	 * service.
	 */
	public static final String SERVICE = "soa.api.user.location.update-location";

	public static class NewInstance {
		/**
		 * Sets the shared factory's implementation class to Service before create, so the returned
		 * IService runs this file's Service.
		 */
		public static IService getInstance() {
			IServiceFactory.ServiceFactory fact = IServiceFactory.ServiceFactory.getInstance();
			fact.setImplementationClassName(Service.class.getName());
			return fact.create();
		}
		/**
		 * The cast holds because Service.getParemetersInInstance sets the factory to ParametersIn.
		 */
		public static ParametersIn getInputData() {
			return (ParametersIn) getInstance().getParemetersInInstance();
		}
		public static class Service implements IService {
			public Service() {
			}
			/**
			 * An AsyncCallbackListener makes the request run on a new one-thread pool. shutdown
			 * right after submit lets the queued task finish and then ends the pool. Any other
			 * listener blocks the caller until every callback has fired.
			 */
			public void execute(GeoQAuthenticate auth, IServiceParametersIn parametersIn,
					ICallbackListener listener) {
				try {
					ConnectionRunnable connection = new ConnectionRunnable(auth, parametersIn, listener);
					// Run asynchronously?
					if (listener instanceof AsyncCallbackListener) {
						// Create a thread pool with 1 thread
						ExecutorService executor = Executors.newFixedThreadPool(1);
						// Pass the runnable to the executor
						executor.submit(connection);
						// Finish thread pool
						executor.shutdown();
					} else
						// Synchronous call
						connection.execute();
				} catch (Exception e) {
					// Reached only for exceptions thrown while setting up or submitting; this goes
					// to the unwrapped listener passed in.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}
			/**
			 * Configures and uses the same kind of shared factory as NewInstance.getInstance, but
			 * for the input type.
			 */
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory fact = IServiceParametersInFactory.ServiceParametersInFactory
						.getInstance();
				fact.setImplementationClassName(ParametersIn.class.getName());
				return fact.create();
			}
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory fact = IServiceParametersOutFactory.ServiceParametersOutFactory
						.getInstance();
				fact.setImplementationClassName(ParametersOut.class.getName());
				return fact.create();
			}
			/**
			 * Call signature
			 * 
			 * <ul>
			 * <li>url: [base_url]json/exec/[api_key]/soa.api.user.location.update-location[/resourceId]
			 * <li>method: POST
			 * </ul>
			 * 
			 * @param auth
			 *            {@link GeoQAuthenticate}
			 * @param parametersIn
			 *            {@link ParametersIn}
			 * @param listener
			 *            Callback {@link ICallbackListener} for user events
			 * 
			 */
			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn parametersIn = null;
				private ICallbackListener listener = null;
				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn parametersIn,
						ICallbackListener listener) {
					this.auth = auth;
					this.parametersIn = parametersIn;
					// Every callback from this runnable goes through SingleOutcomeListener rather
					// than straight to the caller's listener.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}
				/**
				 * The request and every callback happen here; run only calls this and adds a catch
				 * that swallows exceptions.
				 */
				public void execute() {
					IServiceParametersOutFactory.ServiceParametersOutFactory fact = IServiceParametersOutFactory.ServiceParametersOutFactory
							.getInstance();
					fact.setImplementationClassName(ParametersOut.class.getName());
					// Created before the request so that each error path can attach a message to
					// it before reporting.
					ParametersOut out = (ParametersOut) fact.create();
					try {
						// Base url
						StringBuilder sbUrl = new StringBuilder(auth.getURL()).append("json/exec/")
								.append(auth.getApi()).append("/" + SERVICE);
						// Form fields for the POST body. A field whose value is null is left out,
						// not sent empty.
						ArrayList<Extra> extras = new ArrayList<Extra>();
						// Parametros POST
						if (parametersIn != null && parametersIn.getParametersNames() != null) {
							// The class-name check compares against the type registered in
							// m_hmTypes. For these String getters that type is java.lang.String,
							// so any non-null value passes.
							if (((ParametersIn) parametersIn).getExtra() != null
									&& ((ParametersIn) parametersIn).getExtra().getClass().getName()
											.equals(((ParametersIn) parametersIn).getParameterType("i_extra")))
								extras.add(new Extra("extra", ((ParametersIn) parametersIn).getExtra()
										.toString()));
							if (((ParametersIn) parametersIn).getLongitude() != null
									&& ((ParametersIn) parametersIn).getLongitude().getClass().getName()
											.equals(((ParametersIn) parametersIn).getParameterType("i_longitude")))
								extras.add(new Extra("longitude", ((ParametersIn) parametersIn).getLongitude()
										.toString()));
							if (((ParametersIn) parametersIn).getLatitude() != null
									&& ((ParametersIn) parametersIn).getLatitude().getClass().getName()
											.equals(((ParametersIn) parametersIn).getParameterType("i_latitude")))
								extras.add(new Extra("latitude", ((ParametersIn) parametersIn).getLatitude()
										.toString()));
							// The resource id is added to the path, not posted. For id "42" the
							// URL becomes
							// [base_url]json/exec/[api_key]/soa.api.user.location.update-location/42.
							if (((ParametersIn) parametersIn).getResourceId() != null)
								sbUrl.append("/" + ((ParametersIn) parametersIn).getResourceId().toString());
						}
						// Cria o GSON
						Gson gson = new Gson();
						// If parametersIn is null, the dereferences in these arguments throw, and
						// the outer catch reports "-1" "Connection error".
						String response = Utility.getInstance().retrievePostString(
								sbUrl.toString(),
								auth.getToken(),
								parametersIn.isAsync(),
								parametersIn.getScheduled(),
								parametersIn.getTimeZone(),
								parametersIn.getExtraHeader(),
								extras);
						// A null response skips parsing and goes to the generic ERROR path at the
						// end.
						if (response != null) {
							try {
								// Gson fills SimplifiedMessage by field name. The message is
								// stored on out before any branch, so every outcome, including the
								// later retry, carries a message.
								ParametersOut.SimplifiedMessage error = gson.fromJson(response,
										ParametersOut.SimplifiedMessage.class);
								out.setMessage(error);
								// Invalid Token?
								if ("ERROR".equals(error.getResponse()) && "1006".equals(error.getMessageCode())
										&& auth.getToken() != null) {
									// Picks the login call that matches the user type. A type
									// outside these four cases logs in with nothing, and the retry
									// still runs with whatever token auth holds.
									switch (auth.getUserType()) {
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: // device
											auth.getLogin().loginAsDevice();
											break;
										case GeoQAuthenticate.APPLICATION_USER_AUTH: // application
											auth.getLogin().loginAsApplication();
											break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH: // user
											auth.getLogin().loginAsUser();
											break;
										case GeoQAuthenticate.ANONYMOUS_AUTH: // anonymous
											auth.getLogin().loginAsAnonymous();
											break;
									}
									// Repeats the same URL and form fields with the refreshed
									// token. This happens only once, because the retried reply is
									// not checked for 1006 again.
									response = Utility.getInstance().retrievePostString(
											sbUrl.toString(),
											auth.getToken(),
											parametersIn.isAsync(),
											parametersIn.getScheduled(),
											parametersIn.getTimeZone(),
											parametersIn.getExtraHeader(),
											extras);
									if (response != null) {
										try {
											ParametersOut.SimplifiedMessage error1 = gson.fromJson(response,
													ParametersOut.SimplifiedMessage.class);
											out.setMessage(error1);
											// Same mapping as the first reply: ERROR and any
											// unknown response go to onError, WARNING to
											// onWarning, OK to onSuccess.
											if ("ERROR".equals(error1.getResponse())) {
												listener.onError(new com.pelmerex.Error(error1
														.getMessageCode(), error1.getMessage()));
											} else
												if ("WARNING".equals(error1.getResponse())) {
													listener.onWarning(out);
												} else
													if ("OK".equals(error1.getResponse())) {
														listener.onSuccess(out);
													} else {
														listener.onError(new com.pelmerex.Error(error1.getMessageCode(), error1.getMessage()));
													}
										} catch (Exception e) {
											// A retried reply that cannot be parsed is replaced by
											// a local message set to "ERROR". Its code comes from
											// that fresh object, which this file does not set.
											ParametersOut.SimplifiedMessage error1 = new ParametersOut.SimplifiedMessage();
											error1.setMessage("ERROR");
											out.setMessage(error1);
											listener.onError(new com.pelmerex.Error(error1
												.getMessageCode(), error1.getMessage()));
										}
									} else {
										// The retry returned no response, so it gets the same
										// generic ERROR treatment.
										ParametersOut.SimplifiedMessage error4 = new ParametersOut.SimplifiedMessage();
										error4.setMessage("ERROR");
										out.setMessage(error4);
										listener.onError(new com.pelmerex.Error(error4.getMessageCode(), error4.getMessage()));
									}
								} else
									if ("ERROR".equals(error.getResponse())) {
										// A plain ERROR, or a 1006 sent without a token, is passed
										// on unchanged and never retried.
										listener
												.onError(new com.pelmerex.Error(error.getMessageCode(), error.getMessage()));
									} else
										if ("WARNING".equals(error.getResponse())) {
											listener.onWarning(out);
										} else
											if ("OK".equals(error.getResponse())) {
												listener.onSuccess(out);
											} else {
												// A response string that matches none of the three
												// known values is treated as an error.
												listener.onError(new com.pelmerex.Error(error.getMessageCode(), error.getMessage()));
											}
							} catch (Exception e) {
								// A failure here, for example from the listener itself, falls back
								// to the fixed "-1" error.
								try {
									ParametersOut.SimplifiedMessage error2 = new ParametersOut.SimplifiedMessage();
									error2.setMessage("ERROR");
									out.setMessage(error2);
									listener.onError(new com.pelmerex.Error(error2.getMessageCode(), error2.getMessage()));
								} catch (Exception e2) {
									listener.onError(new com.pelmerex.Error("-1", "Connection error"));
								}
							}
						} else {
							// Erro generico retornado
							ParametersOut.SimplifiedMessage error3 = new ParametersOut.SimplifiedMessage();
							// The error passed to the listener takes its code and text from this
							// fresh message.
							error3.setMessage("ERROR");
							out.setMessage(error3);
							listener.onError(new com.pelmerex.Error(error3.getMessageCode(), error3.getMessage()));
						}
					} catch (Exception e2) {
						// Catches failures while building the URL or posting, including a null
						// parametersIn or auth.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
				/**
				 * Catches exceptions from execute so the executor thread ends quietly, since
				 * execute already reports its own errors.
				 */
				public void run() {
					try {
						execute();
					} catch (Exception e) {
						// silent
					}
				}
			}
		}
	}

	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Static registry of declared types, shared by all instances, that getParameterType reads
		 * during the type check.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		static {
			m_hmTypes.put("i_extra", "java.lang.String");
			m_hmTypes.put("i_longitude", "java.lang.String");
			m_hmTypes.put("i_latitude", "java.lang.String");
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}
		/**
		 * The next four fields are request options passed to the posting utility, not form fields.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		// >>IN
		private String i_extra = null;
		/**
		 * Posted as the "longitude" form field if it is non-null.
		 */
		private String i_longitude = null;
		private String i_latitude = null;
		private String i_resourceId = null;

		// METHODS
		public ParametersIn setExtra(String i_extra) {
			// Posted as the form field "extra". This is separate from withExtra, whose value is
			// sent as an extra header.
			this.i_extra = i_extra;
			return this;
		}
		public ParametersIn setLongitude(String i_longitude) {
			this.i_longitude = i_longitude;
			return this;
		}
		public ParametersIn setLatitude(String i_latitude) {
			this.i_latitude = i_latitude;
			return this;
		}
		public ParametersIn setResourceId(String i_resourceId) {
			this.i_resourceId = i_resourceId;
			return this;
		}
		/**
		 * Only sets the flag passed to retrievePostString. Running on another thread depends on
		 * the listener type.
		 */
		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}
		/**
		 * Passed to the utility as getExtraHeader.
		 */
		public ParametersIn withExtra(String extra) {
			this.extra = extra;
			return this;
		}
		public ParametersIn withScheduleCron(String scheduled) {
			this.scheduled = scheduled;
			return this;
		}
		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			return this;
		}
		/**
		 * Gets a new Service from the factory and hands this object to it, so the listener rules
		 * of Service.execute apply.
		 */
		public void execute(GeoQAuthenticate geoq, ICallbackListener listener) {
			NewInstance.getInstance().execute(geoq, this, listener);
		}
		public String getExtra() {
			return this.i_extra;
		}
		public String getLongitude() {
			return this.i_longitude;
		}
		public String getLatitude() {
			return this.i_latitude;
		}
		public String getResourceId() {
			return this.i_resourceId;
		}
		public boolean isAsync() {
			return isAsync;
		}
		public String getScheduled() {
			return scheduled;
		}
		public String getTimeZone() {
			return timezone;
		}
		public String getExtraHeader() {
			return extra;
		}
		/**
		 * Names and getParametersTypes are parallel arrays and must stay in the same order.
		 */
		public String[] getParametersNames() {
			return new String[] {
					"i_extra",
					"i_longitude",
					"i_latitude",
					"i_resourceId",
			};
		}
		public String[] getParametersTypes() {
			return new String[] {
					"java.lang.String",
					"java.lang.String",
					"java.lang.String",
					"java.lang.String",
			};
		}
		/**
		 * Returns null for a name that is not registered, which makes the type check in execute
		 * fail for that field.
		 */
		public String getParameterType(String parameterName) {
			if (m_hmTypes != null)
				return m_hmTypes.get(parameterName);
			else
				return null;
		}
	}

	public static class ParametersOut implements IServiceParametersOut {
		/**
		 * Null until execute sets it. Every outcome that reaches a listener sets it first.
		 */
		private SimplifiedMessage message = null;
		public ParametersOut() {
		}
		public SimplifiedMessage getMessage() {
			return message;
		}
		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}
		/**
		 * Field names must match the JSON keys for Gson to fill them. getResponse, getMessageCode
		 * and getMessage, which execute uses, are inherited from Bean.
		 */
		public static class SimplifiedMessage extends Bean {
			// message
			private String type = null;
			private Authenticate authenticate = null;
			private java.util.List<ResourceId> data = null;
			private String ticket = null;
			private Paging paging = null;
			public SimplifiedMessage() {
			}
			public Authenticate getAuthenticate() {
				return authenticate;
			}
			public java.util.List<ResourceId> getData() {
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
			public void setData(java.util.List<ResourceId> data) {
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
}
