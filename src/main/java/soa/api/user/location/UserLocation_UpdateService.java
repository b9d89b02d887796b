/*
 * Sends a location update as a POST to a URL built from the authentication object and the service
 * name, and reports the parsed reply to a callback listener. ParametersIn holds the caller's
 * values, and its execute gets a Service from the factory. The Service runs a ConnectionRunnable
 * on a one-thread executor when the listener is an AsyncCallbackListener, and on the calling
 * thread otherwise. The runnable turns the inputs into Extra pairs, posts them, decodes the JSON
 * into a SimplifiedMessage held in ParametersOut, and picks onSuccess, onWarning or onError from
 * its response field. On ERROR code 1006 with a token present, it logs in again with the same user
 * type and retries once.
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
import soa.api.common.services.Bean;

public interface UserLocation_UpdateService {

	/**
	 * Forms the end of the request path: a base URL B and api A give
	 * Bjson/exec/A/soa.api.user.location.update.
	 */
	public static final String SERVICE = "soa.api.user.location.update";

	public class NewInstance {

		/**
		 * The implementation class name is set on the factory before create is called, so the
		 * factory builds this file's Service.
		 */
		public static IService getInstance() {
			IServiceFactory.ServiceFactory serviceFactory = IServiceFactory.ServiceFactory.getInstance();
			serviceFactory.setImplementationClassName(Service.class.getName());
			return serviceFactory.create();
		}

		/**
		 * The cast holds because Service.getParemetersInInstance sets ParametersIn as the
		 * implementation class before creating the object.
		 */
		public static ParametersIn getInputData() { return (ParametersIn)getInstance().getParemetersInInstance(); }

		public static class Service implements IService {

			public Service () {}

			@Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn pmIn, ICallbackListener listener) {

				try {

					Runnable p_conn = new ConnectionRunnable(auth, pmIn, listener);

					// Only an AsyncCallbackListener moves the work to another thread; any other
					// listener gets its callback before execute returns.
					if (listener instanceof AsyncCallbackListener) {

						// A new single-thread pool is made for each call, and shutdown after
						// submit still lets the queued task run to the end.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(p_conn);
						executor.shutdown();

					} else {

						((ConnectionRunnable)p_conn).execute();

					}
				} catch (Exception e) {

					// Covers failures while building or submitting the runnable; exceptions inside
					// a task on the executor are dropped by run instead.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));

				}

			}

			public IServiceParametersIn getParemetersInInstance () {

				IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				factory.setImplementationClassName(ParametersIn.class.getName());

				return factory.create();
			}

			public IServiceParametersOut getParemetersOutInstance () {

				IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				factory.setImplementationClassName(ParametersOut.class.getName());

				return factory.create();
			}

			public class ConnectionRunnable implements Runnable {

				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable (GeoQAuthenticate auth, IServiceParametersIn pmIn, ICallbackListener listener) {
					super();
					this.auth = auth;
					this.p_mapIn = pmIn;
					// The caller's listener is wrapped, so every callback made in execute goes
					// through the wrapper rather than to the caller directly.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}

				@Override
				public void run() {

					// Any exception that leaves execute is dropped here, since execute already
					// reports its own failures through onError.
					try {

						execute();

					} catch (Exception ex) {

					}

				}

				public void execute() {

					// A fresh ParametersOut is made on each run, and its message is set before any
					// callback that passes it on.
					ParametersOut pmOut = (ParametersOut) NewInstance.Service.this.getParemetersOutInstance();

					try {

						String url = "";
						url = auth.getURL() + "json/exec/"+auth.getApi()+"/"+SERVICE;

						ArrayList<Extra> extra = new ArrayList<Extra>();

						// A null pmIn skips the extras, but the post step still calls
						// pmIn.isAsync(), so that case ends in the -1 Connection error below.
						if (p_mapIn != null && p_mapIn.getParametersNames() != null) {

							// A field is sent only when it is non-null; an empty string is still
							// sent. The casts need a ParametersIn, and any other
							// IServiceParametersIn throws here, which ends in the -1 error.
							if (((ParametersIn)p_mapIn).getExtra() != null && ((ParametersIn)p_mapIn).getExtra().getClass().getName().equals("java.lang.String"))
								extra.add(new Extra("extra", ((ParametersIn)p_mapIn).getExtra().toString()));

							if (((ParametersIn)p_mapIn).getLongitude() != null && ((ParametersIn)p_mapIn).getLongitude().getClass().getName().equals("java.lang.String"))
								extra.add(new Extra("longitude", ((ParametersIn)p_mapIn).getLongitude().toString()));

							if (((ParametersIn)p_mapIn).getApikey() != null && ((ParametersIn)p_mapIn).getApikey().getClass().getName().equals("java.lang.String"))
								extra.add(new Extra("apikey", ((ParametersIn)p_mapIn).getApikey().toString()));

							if (((ParametersIn)p_mapIn).getTimestamp() != null && ((ParametersIn)p_mapIn).getTimestamp().getClass().getName().equals("java.lang.String"))
								extra.add(new Extra("timestamp", ((ParametersIn)p_mapIn).getTimestamp().toString()));

							if (((ParametersIn)p_mapIn).getDeviceId() != null && ((ParametersIn)p_mapIn).getDeviceId().getClass().getName().equals("java.lang.String"))
								extra.add(new Extra("deviceId", ((ParametersIn)p_mapIn).getDeviceId().toString()));

							if (((ParametersIn)p_mapIn).getLatitude() != null && ((ParametersIn)p_mapIn).getLatitude().getClass().getName().equals("java.lang.String"))
								extra.add(new Extra("latitude", ((ParametersIn)p_mapIn).getLatitude().toString()));

							// The resource id goes into the path, not the extras: "42" makes the
							// URL end in soa.api.user.location.update/42, with no encoding
							// applied.
							if (((ParametersIn)p_mapIn).getResourceId() != null)
								url += "/" + ((ParametersIn)p_mapIn).getResourceId().toString();

						}

						Gson gson = new Gson();
						// The token, async flag, cron schedule, time zone and extra header travel
						// as request options; the Extra list carries the form fields.
						String jsonResponse = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),extra);
						if (jsonResponse != null) {
							try {
								// A parse failure, a null message or an exception thrown by a
								// listener inside this try all reach the catch that reports a
								// generic ERROR.
								ParametersOut.SimplifiedMessage message = gson.fromJson(jsonResponse, ParametersOut.SimplifiedMessage.class);
								pmOut.setMessage(message);

								// A response value other than ERROR, WARNING or OK goes to
								// onError.
								if ("ERROR".equals(message.getResponse())) {

									// A retry happens only for code 1006 when a token was sent;
									// any other ERROR goes straight to onError.
									if ("1006".equals(message.getMessageCode()) && auth.getToken() != null) {

										// log in again with the same user type and retry once

										switch (auth.getUserType()) {
											case GeoQAuthenticate.APPLICATION_USER_AUTH: {
												auth.getLogin().loginAsApplication();
											} break;
											case GeoQAuthenticate.REGISTERED_USER_AUTH: {
												auth.getLogin().loginAsUser();
											} break;
											case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: {
												auth.getLogin().loginAsDevice();
											} break;
											case GeoQAuthenticate.ANONYMOUS_AUTH: {
												auth.getLogin().loginAsAnonymous();
											} break;
										}

										// The token is read again after the login, so the retry
										// carries the new one. No further retry follows, so a
										// second 1006 goes to onError.
										jsonResponse = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),extra);
										if (jsonResponse != null) {
											try {
												message = gson.fromJson(jsonResponse, ParametersOut.SimplifiedMessage.class);
												pmOut.setMessage(message);

												if ("ERROR".equals(message.getResponse())) {

													listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));

												} else if ("WARNING".equals(message.getResponse())) {

													listener.onWarning(pmOut);

												} else if ("OK".equals(message.getResponse())) {

													listener.onSuccess(pmOut);

												} else {
													listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
												}
											} catch (Exception ex) {
												ParametersOut.SimplifiedMessage errorMessage = new ParametersOut.SimplifiedMessage();
												errorMessage.setMessage("ERROR");
												pmOut.setMessage(errorMessage);
												listener.onError(new com.pelmerex.Error(errorMessage.getMessageCode(), errorMessage.getMessage()));
											}
										} else {
											// A null reply on the retry is reported like a parse
											// failure.
											ParametersOut.SimplifiedMessage errorMessage = new ParametersOut.SimplifiedMessage();
											errorMessage.setMessage("ERROR");
											pmOut.setMessage(errorMessage);
											listener.onError(new com.pelmerex.Error(errorMessage.getMessageCode(), errorMessage.getMessage()));
										}

									} else {

										// ERROR replies that are not a 1006 with a token are
										// passed on with the server's code and text.
										listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));

									}

								} else if ("WARNING".equals(message.getResponse())) {

									listener.onWarning(pmOut);

								} else if ("OK".equals(message.getResponse())) {

									listener.onSuccess(pmOut);

								} else {
									listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
								}
							} catch (Exception ex) {
								ParametersOut.SimplifiedMessage errorMessage = new ParametersOut.SimplifiedMessage();
								errorMessage.setMessage("ERROR");
								pmOut.setMessage(errorMessage);
								// Reads back the message just stored, so the listener sees the
								// same object that pmOut holds.
								listener.onError(new com.pelmerex.Error(((ParametersOut.SimplifiedMessage)pmOut.getMessage()).getMessageCode(), ((ParametersOut.SimplifiedMessage)pmOut.getMessage()).getMessage()));
							}
						}  else {

							ParametersOut.SimplifiedMessage errorMessage = new ParametersOut.SimplifiedMessage();
							errorMessage.setMessage("ERROR");
							pmOut.setMessage(errorMessage);
							listener.onError(new com.pelmerex.Error(((ParametersOut.SimplifiedMessage)pmOut.getMessage()).getMessageCode(), ((ParametersOut.SimplifiedMessage)pmOut.getMessage()).getMessage()));

						}

					} catch (Exception ex) {

						// Failures while building the URL or posting the request are all reported
						// under code -1.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));

					}

				}

			}

		}

	}

	public static class ParametersIn implements IServiceParametersIn  {

		/**
		 * Static map shared by every instance, from parameter name to type name; getParameterType
		 * returns null for a name it does not hold.
		 */
		private static HashMap<String,String> m_hmTypes = new HashMap<String, String>();

		/**
		 * These four fields are request options passed to the post call, not form fields; extra
		 * here is a header value and is separate from i_extra.
		 */
		private boolean isAsync = false;
		
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;

		static {
			m_hmTypes.put("i_extra", "java.lang.String" );
			m_hmTypes.put("i_longitude", "java.lang.String" );
			m_hmTypes.put("i_apikey", "java.lang.String" );
			m_hmTypes.put("i_timestamp", "java.lang.String" );
			m_hmTypes.put("i_deviceId", "java.lang.String" );
			m_hmTypes.put("i_latitude", "java.lang.String" );				
			m_hmTypes.put("i_resourceId", "java.lang.String" );				
		}

		private String i_extra = null;
		private String i_longitude = null;
		private String i_apikey = null;
		private String i_timestamp = null;
		private String i_deviceId = null;
		private String i_latitude = null;
		private String i_resourceId = null;

		public ParametersIn () {}

		@Override
		public String getParameterType(String parameterName) {
			return (m_hmTypes != null ? m_hmTypes.get(parameterName) : null);
		}

		/**
		 * Shortcut that builds a new Service and runs it with this object as the input.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}

		@Override
		public String[] getParametersNames() {
			// Returns a new array on each call, in the same order as getParametersTypes; since it
			// is never null, execute reads the fields whenever pmIn is non-null.
			String[] names = { "i_extra" ,  "i_longitude" ,  "i_apikey" ,  "i_timestamp" ,  "i_deviceId" ,  "i_latitude" ,  "i_resourceId" };
			return names;
		}

		@Override
		public String[] getParametersTypes() {
			String[] names = { "java.lang.String" , "java.lang.String" , "java.lang.String" , "java.lang.String" , "java.lang.String" , "java.lang.String" , "java.lang.String"  };
			return names;
		}

		public ParametersIn setExtra(String s) { this.i_extra = s; return this; }
		public String getExtra() { return this.i_extra; }

		public ParametersIn setLongitude(String s) { this.i_longitude = s; return this; }
		public String getLongitude() { return this.i_longitude; }

		public ParametersIn setApikey(String s) { this.i_apikey = s; return this; }
		public String getApikey() { return this.i_apikey; }

		public ParametersIn setTimestamp(String s) { this.i_timestamp = s; return this; }
		public String getTimestamp() { return this.i_timestamp; }

		public ParametersIn setDeviceId(String s) { this.i_deviceId = s; return this; }
		public String getDeviceId() { return this.i_deviceId; }

		public ParametersIn setLatitude(String s) { this.i_latitude = s; return this; }
		public String getLatitude() { return this.i_latitude; }

		public ParametersIn setResourceId(String s) { this.i_resourceId = s; return this; }
		public String getResourceId() { return this.i_resourceId; }


		/**
		 * Only turns the flag on; no method turns it back off.
		 */
		public ParametersIn withAsynchronousExecution () { this.isAsync = true; return this; }
		public boolean isAsync () { return this.isAsync; }

		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			return this;
		}

		@Override
		public String getTimeZone() {
			return this.timezone;
		}

		/**
		 * Sets the value returned by getExtraHeader. setExtra instead sets the "extra" form field,
		 * so the two are easy to confuse.
		 */
		public ParametersIn withExtra (String extra) { this.extra = extra; return this; }
		@Override
		public String getExtraHeader() { return this.extra; }

		/**
		 * The cron text is returned by getScheduled and passed to the post call unchanged.
		 */
		public ParametersIn withScheduleCron(String cron) { this.scheduled = cron; return this; }

		@Override
		public String getScheduled() {
			return this.scheduled;
		}


	}

	public static class ParametersOut implements IServiceParametersOut {

		private SimplifiedMessage message = null;



		/**
		 * Gson fills these fields from the matching JSON keys. The getResponse, getMessageCode and
		 * getMessage calls used in execute are not declared here, so they come from Bean.
		 */
		public static class SimplifiedMessage extends Bean {

			private String type = null;
			private soa.api.common.services.Authenticate authenticate = null;
			private java.util.List<soa.api.common.services.ResourceId> data = null;
			private String ticket = null;
			private soa.api.common.services.Paging paging = null;



			public soa.api.common.services.Authenticate getAuthenticate() { return authenticate;}
			public java.util.List<soa.api.common.services.ResourceId> getData() { return data;}
			public soa.api.common.services.Paging getPaging() { return paging;}
			public String getTicket() { return ticket;}
			public String getType() { return type;}


			public void setAuthenticate(soa.api.common.services.Authenticate authenticate) { this.authenticate = authenticate; }
			public void setData(java.util.List<soa.api.common.services.ResourceId> data) { this.data = data; }
			public void setPaging(soa.api.common.services.Paging paging) { this.paging = paging; }
			public void setTicket(String ticket) { this.ticket = ticket; }
			public void setType(String type) { this.type = type; }


		}

		public ParametersOut () {}

		public SimplifiedMessage getMessage() { return (SimplifiedMessage) this.message; }
		public void setMessage(SimplifiedMessage message) { this.message = message; }

	}
	

}
