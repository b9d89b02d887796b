/*
 * Sends a find-devices request, built from a latitude, longitude, distance and accounts, to a
 * remote JSON service and hands the parsed reply to a callback listener. A caller fills a
 * ParametersIn through its chained setters and then calls execute. That gets a Service from the
 * factory, which passes the work to ConnectionRunnable: on a one-thread executor when the listener
 * is an AsyncCallbackListener, inline otherwise. ConnectionRunnable turns each non-null input into
 * a named header, posts to a URL built from the authenticate object, and parses the JSON into a
 * SimplifiedMessage held by ParametersOut. The reply's response field decides between onSuccess,
 * onWarning and onError, with one re-login and retry when an error carries code 1006 and a token
 * is present.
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.user.Device;

public interface UserLocation_FindDevicesService {

	/**
	 * SERVICE is appended to the request URL, so it must match the route name the server expects.
	 */
	static final public String SERVICE = "soa.api.user.location.find-devices";

	public static class ParametersOut implements IServiceParametersOut {

		/**
		 * Starts null and is set by ConnectionRunnable before any listener callback gets this
		 * object, either to the parsed reply or to a placeholder.
		 */
		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson fills this by matching JSON keys to field names, including any fields Bean
		 * declares, so renaming a field changes which key it reads.
		 */
		public static class SimplifiedMessage extends Bean {

			private String type = null;
			private String ticket = null;
			private Authenticate authenticate = null;
			/**
			 * Stays null when the reply has no matching key.
			 */
			private List<Device> data = null;
			private Paging paging = null;

			public Authenticate getAuthenticate() {
				return authenticate;
			}

			public List<Device> getData() {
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

			public void setData(List<Device> data) {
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

	public static class ParametersIn implements IServiceParametersIn {

		/**
		 * Maps each input name to its Java type name; shared by all instances and read by
		 * getParameterType, which returns null for names not listed.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		static {
			m_hmTypes.put("i_longitude", "java.lang.String");
			m_hmTypes.put("i_distance", "java.lang.String");
			m_hmTypes.put("i_accounts", "java.lang.String");
			m_hmTypes.put("i_latitude", "java.lang.String");
		}

		/**
		 * These four are passed to the post call as separate arguments, not as headers like the i_
		 * fields.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;

		private String i_longitude = null;
		private String i_distance = null;
		private String i_accounts = null;
		private String i_latitude = null;

		/**
		 * Each call goes through a fresh Service from the factory; results arrive through the
		 * listener, not as a return value.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}

		public String getAccounts() {
			return i_accounts;
		}

		public String getDistance() {
			return i_distance;
		}

		@Override
		public String getExtraHeader() {
			return extra;
		}

		public String getLatitude() {
			return i_latitude;
		}

		public String getLongitude() {
			return i_longitude;
		}

		@Override
		public String getParameterType(String parameterName) {
			return m_hmTypes != null ? m_hmTypes.get(parameterName) : null;
		}

		@Override
		public String[] getParametersNames() {
			// Must line up index for index with getParametersTypes; a new input also needs an
			// entry in m_hmTypes and in the header block of ConnectionRunnable.execute.
			String[] ret = { "i_longitude", "i_distance", "i_accounts", "i_latitude" };
			return ret;
		}

		@Override
		public String[] getParametersTypes() {
			String[] ret = { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" };
			return ret;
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

		public ParametersIn setAccounts(String accounts) {
			this.i_accounts = accounts;
			return this;
		}

		public ParametersIn setDistance(String distance) {
			this.i_distance = distance;
			return this;
		}

		public ParametersIn setLatitude(String latitude) {
			this.i_latitude = latitude;
			return this;
		}

		public ParametersIn setLongitude(String longitude) {
			this.i_longitude = longitude;
			return this;
		}

		/**
		 * Only sets a flag sent to the server; whether the call runs on another thread is decided
		 * by the listener type in Service.execute.
		 */
		public ParametersIn withAsynchronousExecution() {
			isAsync = true;
			return this;
		}

		public ParametersIn withExtra(String extra) {
			this.extra = extra;
			return this;
		}

		public ParametersIn withScheduleCron(String scheduleCron) {
			this.scheduled = scheduleCron;
			return this;
		}

		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			return this;
		}

	}

	public class NewInstance {

		/**
		 * The cast holds because getParemetersInInstance sets the factory to ParametersIn's class
		 * name before creating.
		 */
		public static ParametersIn getInputData() {
			return (ParametersIn) getInstance().getParemetersInInstance();
		}

		public static IService getInstance() {
			// The factory is a shared instance, so the implementation class name is set right
			// before create; without it, create would build whatever class was set last.
			IServiceFactory.ServiceFactory factoryService = IServiceFactory.ServiceFactory.getInstance();
			factoryService.setImplementationClassName(Service.class.getName());
			return (IService) (factoryService.create());
		}

		public static class Service implements IService {

			@Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
				try {
					ConnectionRunnable delegate = new ConnectionRunnable(auth, p_mapIn, listener);
					// An async listener gets the request on a new single-thread pool; shutdown
					// lets the submitted task finish and then stops the thread, so execute returns
					// before the request completes.
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(delegate);
						executor.shutdown();
					} else {
						delegate.execute();
					}
				} catch (Exception e) {
					// Catches failures in setting up or dispatching the work; errors during the
					// request itself are handled inside ConnectionRunnable.execute.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			@Override
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory factoryService = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				factoryService.setImplementationClassName(ParametersIn.class.getName());
				return (IServiceParametersIn) (factoryService.create());
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory factoryService = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				factoryService.setImplementationClassName(ParametersOut.class.getName());
				return (IServiceParametersOut) (factoryService.create());
			}

			public class ConnectionRunnable implements Runnable {

				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					// The caller's listener is wrapped here, so every callback from execute goes
					// through the wrapper rather than the caller's object directly.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}

				public void execute() {
					IServiceParametersOutFactory.ServiceParametersOutFactory factoryService = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factoryService.setImplementationClassName(ParametersOut.class.getName());
					// Created before the request so every error path below can attach its message
					// to this same object.
					IServiceParametersOut parametersOut = (IServiceParametersOut) (factoryService.create());
					try {
						// The path is the base URL, then "json/exec/", the API name, a slash and
						// SERVICE, so getURL must end with its own separator.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						ArrayList<Extra> headers = new ArrayList<Extra>();
						// Each non-null input becomes an Extra named without its "i_" prefix, and
						// null inputs are left out rather than sent empty; the casts require
						// p_mapIn to be this interface's ParametersIn.
						if (p_mapIn != null && p_mapIn.getParametersNames() != null) {
							if (((ParametersIn) p_mapIn).getLongitude() != null
									&& ((ParametersIn) p_mapIn).getLongitude().getClass().getName().equals("java.lang.String"))
								headers.add(new Extra("longitude", ((ParametersIn) p_mapIn).getLongitude().toString()));
							if (((ParametersIn) p_mapIn).getDistance() != null
									&& ((ParametersIn) p_mapIn).getDistance().getClass().getName().equals("java.lang.String"))
								headers.add(new Extra("distance", ((ParametersIn) p_mapIn).getDistance().toString()));
							if (((ParametersIn) p_mapIn).getAccounts() != null
									&& ((ParametersIn) p_mapIn).getAccounts().getClass().getName().equals("java.lang.String"))
								headers.add(new Extra("accounts", ((ParametersIn) p_mapIn).getAccounts().toString()));
							if (((ParametersIn) p_mapIn).getLatitude() != null
									&& ((ParametersIn) p_mapIn).getLatitude().getClass().getName().equals("java.lang.String"))
								headers.add(new Extra("latitude", ((ParametersIn) p_mapIn).getLatitude().toString()));
						}
						Gson gson = new Gson();
						// A null return is treated below as a failed call and reported with a
						// placeholder message.
						String output = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), headers);
						if (output != null) {
							try {
								ParametersOut.SimplifiedMessage mOutput = gson.fromJson(output, ParametersOut.SimplifiedMessage.class);
								((ParametersOut) parametersOut).setMessage(mOutput);
								// "ERROR", "WARNING" and "OK" each have their callback; any other value
								// goes to onError.
								if ("ERROR".equals(mOutput.getResponse())) {
									// Only code 1006 with a token present leads to a re-login and
									// resend; any other error code goes straight to onError.
									if ("1006".equals(mOutput.getMessageCode())) {
										if (auth.getToken() != null) {
											// Session expired: log in again with the same user type and retry once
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
											// The same url and headers are reused; only the token
											// is read again from auth after the login call.
											output = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), headers);
											// A null retry reply is reported like a null first one.
											if (output != null) {
												try {
													mOutput = gson.fromJson(output, ParametersOut.SimplifiedMessage.class);
													((ParametersOut) parametersOut).setMessage(mOutput);
													// Same dispatch as for the first reply, except that
													// a second 1006 now goes to onError instead of
													// retrying.
													if ("ERROR".equals(mOutput.getResponse()))
														listener.onError(new com.pelmerex.Error(mOutput.getMessageCode(), mOutput.getMessage()));
													else if ("WARNING".equals(mOutput.getResponse()))
														listener.onWarning(parametersOut);
													else if ("OK".equals(mOutput.getResponse()))
														listener.onSuccess(parametersOut);
													else
														listener.onError(new com.pelmerex.Error(mOutput.getMessageCode(), mOutput.getMessage()));
												} catch (Exception e) {
													// Parsing the retry reply failed, so a fresh message
													// with only "ERROR" set replaces the parsed one
													// before reporting.
													mOutput = new ParametersOut.SimplifiedMessage();
													mOutput.setMessage("ERROR");
													((ParametersOut) parametersOut).setMessage(mOutput);
													listener.onError(new com.pelmerex.Error(mOutput.getMessageCode(), mOutput.getMessage()));
												}
											} else {
												mOutput = new ParametersOut.SimplifiedMessage();
												mOutput.setMessage("ERROR");
												((ParametersOut) parametersOut).setMessage(mOutput);
												listener.onError(new com.pelmerex.Error(mOutput.getMessageCode(), mOutput.getMessage()));
											}
										} else
											listener.onError(new com.pelmerex.Error(mOutput.getMessageCode(), mOutput.getMessage()));

									} else
										listener.onError(new com.pelmerex.Error(mOutput.getMessageCode(), mOutput.getMessage()));
								} else if ("WARNING".equals(mOutput.getResponse()))
									listener.onWarning(parametersOut);
								else if ("OK".equals(mOutput.getResponse()))
									listener.onSuccess(parametersOut);
								else
									listener.onError(new com.pelmerex.Error(mOutput.getMessageCode(), mOutput.getMessage()));
							} catch (Exception e) {
								// Reached when the first reply cannot be parsed, or when a
								// listener callback above throws.
								ParametersOut.SimplifiedMessage mOutput = new ParametersOut.SimplifiedMessage();
								mOutput.setMessage("ERROR");
								((ParametersOut) parametersOut).setMessage(mOutput);
								listener.onError(new com.pelmerex.Error(mOutput.getMessageCode(), mOutput.getMessage()));
							}
						} else {
							// No reply at all gets the same placeholder as a parse failure.
							ParametersOut.SimplifiedMessage mOutput = new ParametersOut.SimplifiedMessage();
							mOutput.setMessage("ERROR");
							((ParametersOut) parametersOut).setMessage(mOutput);
							listener.onError(new com.pelmerex.Error(mOutput.getMessageCode(), mOutput.getMessage()));
						}
					} catch (Exception e) {
						// Covers URL and header building and the first post call, reporting all of
						// them with code "-1".
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}

				@Override
				public void run() {
					// run is the executor's entry point; execute reports its own failures to the
					// listener, and anything that escapes it is dropped here, so nothing reaches
					// the executor.
					try {
						execute();
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
