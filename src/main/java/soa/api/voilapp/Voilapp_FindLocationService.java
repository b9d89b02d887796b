/*
 * Sends a location string and a country code as named extras to the find-location endpoint and
 * reports the parsed JSON reply, whose data is a list of Place objects, to a callback listener. A
 * caller builds a ParametersIn with chained setters and calls execute, which obtains a Service
 * from NewInstance. Service runs a ConnectionRunnable either inline or on a one-thread executor
 * for an AsyncCallbackListener. The runnable performs the GET, parses the reply into
 * ParametersOut.SimplifiedMessage and routes it by its response field to onError, onWarning or
 * onSuccess. A 1006 error with a token leads to one re-login and one repeated request.
 */
package soa.api.voilapp;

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
import soa.api.place.Place;

public interface Voilapp_FindLocationService {
	/**
	 * Last path segment of the request URL that ConnectionRunnable.execute builds.
	 */
	final static String SERVICE = "soa.api.voilapp.find-location";

	/**
	 * i_location and i_countryCode travel as extras; isAsync, scheduled, timezone and extra are
	 * options for the transport call. Each setter returns this for chaining.
	 */
	public static class ParametersIn implements IServiceParametersIn {

		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		private String i_location = null;
		private String i_countryCode = null;
		/**
		 * Filled once by the static block and shared by all instances; it serves getParameterType
		 * and uses the same two keys as getParametersNames.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		static {
			m_hmTypes.put("i_location", "java.lang.String");
			m_hmTypes.put("i_countryCode", "java.lang.String");
		}

		/**
		 * The result is delivered only through the listener callbacks; the method itself returns
		 * nothing.
		 */
		public void execute(GeoQAuthenticate authenticate, ICallbackListener listener) {
			Voilapp_FindLocationService.NewInstance.getInstance().execute(authenticate, this, listener);
		}

		public String getCountryCode() {
			return i_countryCode;
		}

		public String getExtraHeader() {
			return extra;
		}

		public String getLocation() {
			return i_location;
		}

		/**
		 * Lookups need the i_ prefix: "i_location" maps to java.lang.String, while "location"
		 * gives null.
		 */
		public String getParameterType(String key) {
			return m_hmTypes != null ? m_hmTypes.get(key) : null;
		}

		/**
		 * Index 0 pairs i_location with java.lang.String and index 1 pairs i_countryCode with it;
		 * the two arrays must stay in step.
		 */
		public String[] getParametersNames() {
			return new String[] { "i_location", "i_countryCode" };
		}

		public String[] getParametersTypes() {
			return new String[] { "java.lang.String", "java.lang.String" };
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

		public ParametersIn setCountryCode(String countryCode) {
			i_countryCode = countryCode;
			return this;
		}

		public ParametersIn setLocation(String location) {
			i_location = location;
			return this;
		}

		/**
		 * Sets the flag sent to the transport call; the threading is decided separately by the
		 * listener type in Service.execute.
		 */
		public ParametersIn withAsynchronousExecution() {
			isAsync = true;
			return this;
		}

		public ParametersIn withExtra(String extraHeader) {
			extra = extraHeader;
			return this;
		}

		public ParametersIn withScheduleCron(String cron) {
			scheduled = cron;
			return this;
		}

		public ParametersIn withTimeZone(String timeZone) {
			timezone = timeZone;
			return this;

		}

	}

	/**
	 * getInputData returns an empty ParametersIn and getInstance a Service, both created through
	 * the pelmerex factories.
	 */
	public static class NewInstance {
		public static ParametersIn getInputData() {
			return (ParametersIn) getInstance().getParemetersInInstance();
		}

		public static IService getInstance() {
			// Naming this file's Service before create determines which class the factory builds.
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			factory.setImplementationClassName(Service.class.getName());
			return (IService) factory.create();
		}

		public static class Service implements IService {

			public void execute(GeoQAuthenticate authenticate, IServiceParametersIn in, ICallbackListener listener) {
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(authenticate, in, listener);
					// For an async listener a new single-thread pool runs the task, and shutdown
					// lets it finish before the thread stops; otherwise the request completes on
					// the caller's thread before this method returns.
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else
						runnable.execute();
				} catch (Exception e) {
					// Catches failures in creating or submitting the runnable and reports them to
					// the unwrapped listener with code -1.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory sif = IServiceParametersInFactory.ServiceParametersInFactory
						.getInstance();
				sif.setImplementationClassName(ParametersIn.class.getName());
				return (IServiceParametersIn) sif.create();
			}

			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory sif = IServiceParametersOutFactory.ServiceParametersOutFactory
						.getInstance();
				sif.setImplementationClassName(ParametersOut.class.getName());
				return (IServiceParametersOut) sif.create();
			}

			/**
			 * One instance handles one request; auth, params and the wrapped listener are fixed at
			 * construction.
			 */
			public class ConnectionRunnable implements Runnable {

				private GeoQAuthenticate auth = null;
				private IServiceParametersIn params = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn params, ICallbackListener listener) {
					this.auth = auth;
					this.params = params;
					// All outcomes in execute are delivered through this wrapper.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}

				public void execute() {
					IServiceParametersOutFactory.ServiceParametersOutFactory sifo = IServiceParametersOutFactory.ServiceParametersOutFactory
							.getInstance();
					sifo.setImplementationClassName(ParametersOut.class.getName());
					// This ParametersOut is what onSuccess and onWarning receive; each parsed
					// reply or built error replaces its message.
					IServiceParametersOut out = (IServiceParametersOut) sifo.create();

					try {

						// getURL must end with a separator because none is inserted: "U/" and api
						// "v1" yield U/json/exec/v1/soa.api.voilapp.find-location.
						String urlStr = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						ArrayList<Extra> extras = new ArrayList<Extra>();
						if (params.getParametersNames() != null) {

							// The cast requires this file's ParametersIn, otherwise the outer
							// catch reports a connection error. Only null values are left out,
							// since any non-null String matches the class name; the extras are
							// named location and countryCode, in that order, so a caller setting
							// only countryCode sends a single extra.
							if (((ParametersIn) params).getLocation() != null
									&& ((ParametersIn) params).getLocation().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("location", ((ParametersIn) params).getLocation().toString()));
							if (((ParametersIn) params).getCountryCode() != null
									&& ((ParametersIn) params).getCountryCode().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("countryCode", ((ParametersIn) params).getCountryCode().toString()));
						}
						Gson gson = new Gson();
						// GET with the token, scheduling options and extras; a null return counts
						// as a failed request.
						String responseString = Utility.getInstance().retrieveGetString(urlStr.toString(), auth.getToken(), params.isAsync(), params.getScheduled(),
								params.getTimeZone(), params.getExtraHeader(), extras);
						if (responseString == null) {
							// The built error carries only the text ERROR, so its code is the
							// default held by a new SimplifiedMessage.
							ParametersOut.SimplifiedMessage errorMessage = new ParametersOut.SimplifiedMessage();
							errorMessage.setMessage("ERROR");
							((ParametersOut) out).setMessage(errorMessage);
							listener.onError(new com.pelmerex.Error(errorMessage.getMessageCode(), errorMessage.getMessage()));
							return;
						}
						// Callbacks run inside this try. If one throws, the listener gets no onError
						// after its success or warning.
						try {
							// A reply that is not valid JSON throws here and becomes a generic
							// ERROR in the catch below.
							ParametersOut.SimplifiedMessage message = gson.fromJson(responseString, ParametersOut.SimplifiedMessage.class);
							((ParametersOut) out).setMessage(message);

							// A status that is not ERROR, WARNING or OK, or no status at all,
							// goes to onError.
							if ("ERROR".equals(message.getResponse())) {
								// 1006: token rejected, log in again with the same user type and retry once
								if ("1006".equals(message.getMessageCode()) && auth.getToken() != null) {
									// An unknown user type performs no login, yet the request is
									// still sent again below.
									switch (auth.getUserType()) {
									case GeoQAuthenticate.ANONYMOUS_AUTH:
										auth.getLogin().loginAsAnonymous();
										break;
									case GeoQAuthenticate.APPLICATION_USER_AUTH:
										auth.getLogin().loginAsApplication();
										break;
									case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
										auth.getLogin().loginAsDevice();
										break;
									case GeoQAuthenticate.REGISTERED_USER_AUTH:
										auth.getLogin().loginAsUser();
										break;
									default:
										break;
									}

									// The token is fetched from auth again, so a token replaced by
									// the login above is the one sent; URL and extras are
									// unchanged.
									String responseString2 = Utility.getInstance().retrieveGetString(urlStr.toString(), auth.getToken(), params.isAsync(), params.getScheduled(),
											params.getTimeZone(), params.getExtraHeader(), extras);
									// If the retry yields null, it is reported as an error, as
									// on the first attempt.
									if (responseString2 == null) {
										ParametersOut.SimplifiedMessage errorMessage = new ParametersOut.SimplifiedMessage();
										errorMessage.setMessage("ERROR");
										((ParametersOut) out).setMessage(errorMessage);
										listener.onError(new com.pelmerex.Error(errorMessage.getMessageCode(), errorMessage.getMessage()));
										return;
									}
									try {
										// Routed like the first reply, but a repeated 1006 now
										// goes straight to onError without another attempt.
										ParametersOut.SimplifiedMessage message2 = gson.fromJson(responseString2, ParametersOut.SimplifiedMessage.class);
										((ParametersOut) out).setMessage(message2);
										if ("ERROR".equals(message2.getResponse()))
											listener.onError(new com.pelmerex.Error(message2.getMessageCode(), message2.getMessage()));
										else if ("WARNING".equals(message2.getResponse()))
											listener.onWarning(out);
										else if ("OK".equals(message2.getResponse()))
											listener.onSuccess(out);
										else
											listener.onError(new com.pelmerex.Error(message2.getMessageCode(), message2.getMessage()));
									} catch (Exception e) {
										ParametersOut.SimplifiedMessage errorMessage = new ParametersOut.SimplifiedMessage();
										errorMessage.setMessage("ERROR");
										((ParametersOut) out).setMessage(errorMessage);
										listener.onError(new com.pelmerex.Error(errorMessage.getMessageCode(), errorMessage.getMessage()));
									}
								} else
									listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
							} else if ("WARNING".equals(message.getResponse()))
								listener.onWarning(out);
							else if ("OK".equals(message.getResponse()))
								listener.onSuccess(out);
							else
								listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));

						} catch (Exception e) {
							// Unparseable first replies end here with the same generic ERROR as a
							// null reply.
							ParametersOut.SimplifiedMessage errorMessage = new ParametersOut.SimplifiedMessage();
							errorMessage.setMessage("ERROR");
							((ParametersOut) out).setMessage(errorMessage);
							listener.onError(new com.pelmerex.Error(errorMessage.getMessageCode(), errorMessage.getMessage()));
						}

					} catch (Exception e) {
						// Failures before parsing, such as a wrong params type or an exception
						// from the first GET, are reported with code -1.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
						return;
					}
				}

				/**
				 * Used by the executor thread; execute handles its own errors, and anything left
				 * over is discarded.
				 */
				public void run() {
					try {
						execute();
					} catch (Exception e) {

					}
				}

			}

		}

	}

	/**
	 * Carries the parsed reply to the listener through getMessage.
	 */
	public static class ParametersOut implements IServiceParametersOut {
		/**
		 * Gson maps JSON keys to these fields by name; data is a list of Place here, and the
		 * response, message code and message text used for routing are inherited from Bean.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			private List<Place> data = null;
			private String ticket = null;
			private Paging paging = null;

			public Authenticate getAuthenticate() {
				return authenticate;
			}

			public List<Place> getData() {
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

			public void setData(List<Place> data) {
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

		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

	}

}
