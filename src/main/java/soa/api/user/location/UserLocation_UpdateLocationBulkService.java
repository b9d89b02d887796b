/*
 * Sends a bulk location update for a user to a remote JSON endpoint and reports the outcome to a
 * callback listener. A caller gets a ParametersIn from NewInstance.getInputData, sets the updates,
 * an optional extra value and an optional resource id, then calls execute. Execution goes through
 * a factory-created Service, which runs a ConnectionRunnable either on a one-thread pool (when the
 * listener is an AsyncCallbackListener) or on the caller's thread. The runnable POSTs the
 * parameters, parses the JSON reply with Gson into a SimplifiedMessage, and calls onSuccess,
 * onWarning or onError. If the reply is ERROR with code 1006 and a token is present, it logs in
 * again for the current user type and retries once.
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

public interface UserLocation_UpdateLocationBulkService {
	
	/**
	 * Service identifier, appended to the request path after the API segment.
	 */
	public static final String SERVICE = "soa.api.user.location.update-location-bulk";

	public static class ParametersIn implements IServiceParametersIn {

		/**
		 * Static map shared by all instances, from parameter name to Java type name, filled once
		 * by the static block and read by getParameterType.
		 */
		private static HashMap<String,String> m_hmTypes = new HashMap<String,String>();
		/**
		 * These four fields are passed to retrievePostString as request options, not as form
		 * parameters.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		/**
		 * Sent as the form parameter "extra"; the field named extra above is sent separately
		 * through getExtraHeader.
		 */
		private String i_extra = null;
		private String i_updates = null;
		private String i_resourceId = null;

		static {
			m_hmTypes.put("i_extra", "java.lang.String");
			m_hmTypes.put("i_updates", "java.lang.String");
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}

		/**
		 * Resolves a fresh Service through the factory on each call and runs it with this object
		 * as input.
		 */
		public void execute(GeoQAuthenticate i_authenticate, ICallbackListener i_onServiceFinished) {
			NewInstance.getInstance().execute(i_authenticate, this, i_onServiceFinished);
		}
		
		public String getExtra() {
			return i_extra;
		}

		@Override
		public String getExtraHeader() {
			return extra;
		}

		@Override
		public String getParameterType(String i_sParameterName) {
			// Unknown names give null, e.g. "extra" (not "i_extra") is not in the map.
			return m_hmTypes != null ? m_hmTypes.get(i_sParameterName) : null;
		}

		@Override
		public String[] getParametersNames() {
			// Index-aligned with getParametersTypes and with the keys of the type map.
			return new String[] { "i_extra", "i_updates", "i_resourceId" };
		}
		
		@Override
		public String[] getParametersTypes() {
			return new String[] { 
				"java.lang.String", "java.lang.String", "java.lang.String"
			};
		}
		
		public String getResourceId() {
			return i_resourceId;
		}

		@Override
		public String getScheduled() {
			return scheduled;
		}

		@Override
		public String getTimeZone() {
			return timezone;
		}
		
		public String getUpdates() {
			return i_updates;
		}

		@Override
		public boolean isAsync() {
			return isAsync;
		}

		/**
		 * Setters return this so calls chain, e.g.
		 * getInputData().setUpdates(u).setResourceId(id).execute(auth, listener).
		 */
		public ParametersIn setExtra(String i_extra) {
			this.i_extra = i_extra;
			return this;
		}
		
		public ParametersIn setResourceId(String i_resourceId) {
			this.i_resourceId = i_resourceId;
			return this;
		}
		
		public ParametersIn setUpdates(String i_updates) {
			this.i_updates = i_updates;
			return this;
		}
		
		/**
		 * Only sets the flag passed to retrievePostString; whether the work runs on a background
		 * thread depends on the listener type instead.
		 */
		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}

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

	}


	public static class ParametersOut implements IServiceParametersOut {

		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson target for the reply; the response, message code and message read by the runnable
		 * come from getters inherited through Bean.
		 */
		public static class SimplifiedMessage extends Bean {

			private String type = null;
			private Authenticate authenticate = null;
			private java.util.List<ResourceId> data = null;
			private String ticket = null;
			private Paging paging = null;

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


	public static class NewInstance {

		public static ParametersIn getInputData() {
			// Service names ParametersIn as the implementation class before create, which this
			// cast relies on.
			return (ParametersIn)getInstance().getParemetersInInstance();
		}

		public static IService getInstance() {
			
			IServiceFactory.ServiceFactory serviceFactory = IServiceFactory.ServiceFactory.getInstance();
			// The implementation name is set just before create, so the factory builds this
			// Service.
			serviceFactory.setImplementationClassName(Service.class.getName());
			return (IService)serviceFactory.create();
		}

		public static class Service implements IService {

			@Override
			public void execute(GeoQAuthenticate i_authenticate, IServiceParametersIn i_parametersIn, ICallbackListener i_onServiceFinished) {

				// Any exception while building or starting the runnable is reported as error "-1".
				try {
					ConnectionRunnable connectionRunnable = new ConnectionRunnable(i_authenticate, i_parametersIn, i_onServiceFinished);
					if (i_onServiceFinished instanceof AsyncCallbackListener) {
						// A new one-thread pool per call; shutdown right after submit still lets
						// the queued task run, then the thread ends.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(connectionRunnable);
						executor.shutdown();
					} else {
						// Runs on the caller's thread, so the listener is notified before execute
						// returns.
						connectionRunnable.execute();
					}
				} catch (Exception e) {
					i_onServiceFinished.onError(new com.pelmerex.Error("-1", "Connection error"));
				}

			}

			@Override
			public IServiceParametersIn getParemetersInInstance() {

				IServiceParametersInFactory.ServiceParametersInFactory parametersInFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				parametersInFactory.setImplementationClassName(ParametersIn.class.getName());
				return (IServiceParametersIn)parametersInFactory.create();
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory parametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				parametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
				return (IServiceParametersOut)parametersOutFactory.create();
			}

			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn in = null;
				private ICallbackListener listener = null;

			    public ConnectionRunnable(GeoQAuthenticate i_auth,
			    		IServiceParametersIn i_parametersIn, ICallbackListener i_onServiceFinished) {

			    	auth = i_auth;
			    	in = i_parametersIn;
					// The caller's listener is wrapped; all outcomes below go through this
					// wrapper.
					listener = new com.pelmerex.SingleOutcomeListener(i_onServiceFinished);
			    }

			    public void execute() {
			    	// The output object is built before the request so every failure path can
			    	// attach a message to it before notifying.
			    	IServiceParametersOutFactory.ServiceParametersOutFactory parametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					parametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut outParams = (IServiceParametersOut)parametersOutFactory.create();
			    	try {
						// With base B and API A the URL becomes B + "json/exec/" + A +
						// "/soa.api.user.location.update-location-bulk", plus "/" + R when a
						// resource id R is set.
						StringBuilder sbURL = new StringBuilder();
						sbURL.append(auth.getURL());
						sbURL.append("json/exec/");
						sbURL.append(auth.getApi());
						sbURL.append("/").append(UserLocation_UpdateLocationBulkService.SERVICE);

						// Named values sent with the POST; the resource id goes into the path
						// instead.
						ArrayList<Extra> params = new java.util.ArrayList<Extra>();
						
						// The casts below assume the input object is this service's ParametersIn.
						if (in != null && in.getParametersNames() != null) {
							if (((ParametersIn)in).getExtra() != null && ((ParametersIn)in).getExtra().getClass().getName().equals("java.lang.String")) {
								params.add(new Extra("extra", ((ParametersIn)in).getExtra().toString()));
							}
							if (((ParametersIn)in).getUpdates() != null && ((ParametersIn)in).getUpdates().getClass().getName().equals("java.lang.String")) {
								params.add(new Extra("updates", ((ParametersIn)in).getUpdates().toString()));
							}
							if (((ParametersIn)in).getResourceId() != null) {
								sbURL.append("/").append(((ParametersIn)in).getResourceId().toString());
							}
						}
						
						Gson gson = new Gson();

						// A null result is treated as failure and reported with a placeholder
						// message whose text is "ERROR".
						String result = Utility.getInstance().retrievePostString(sbURL.toString(), auth.getToken(), in.isAsync(), in.getScheduled(), in.getTimeZone(), in.getExtraHeader(), params);
						if (result == null) {
							ParametersOut.SimplifiedMessage empty = new ParametersOut.SimplifiedMessage();
							// String setter inherited by SimplifiedMessage, distinct from
							// ParametersOut.setMessage.
							empty.setMessage("ERROR");						
							((ParametersOut)outParams).setMessage(empty);
							listener.onError(new com.pelmerex.Error(empty.getMessageCode(), empty.getMessage()));

							return;
						}

						try {
							ParametersOut.SimplifiedMessage response = (ParametersOut.SimplifiedMessage)gson.fromJson(result, ParametersOut.SimplifiedMessage.class);
							((ParametersOut)outParams).setMessage(response);
							// Dispatch: ERROR goes to the retry check, WARNING to onWarning, OK to
							// onSuccess, and any other value, including a missing response field,
							// to onError.
							if("ERROR".equals(response.getResponse())) {
								// On error 1006, log in again for the current user type and retry once
								if("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
									// For a user type not matched here no login happens, but the
									// retry below still runs with the existing token.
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
									// Same URL and parameters; the token is read again so a fresh
									// login takes effect.
									result = Utility.getInstance().retrievePostString(sbURL.toString(), auth.getToken(), in.isAsync(), in.getScheduled(), in.getTimeZone(), in.getExtraHeader(), params);
									if (result == null) {
										ParametersOut.SimplifiedMessage empty = new ParametersOut.SimplifiedMessage();
										empty.setMessage("ERROR");
										((ParametersOut)outParams).setMessage(empty);
										listener.onError(new com.pelmerex.Error(empty.getMessageCode(), empty.getMessage()));
										return;
									}
									
									try {
										response = (ParametersOut.SimplifiedMessage)gson.fromJson(result, ParametersOut.SimplifiedMessage.class);
										((ParametersOut)outParams).setMessage(response);
										// The second reply is dispatched like the first but never
										// retried, so at most two requests are sent.
										if("ERROR".equals(response.getResponse())) {
											listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));

										} else if("WARNING".equals(response.getResponse())) {
											listener.onWarning(outParams);
										} else {
											if("OK".equals(response.getResponse())) {
												listener.onSuccess(outParams);
											} else {
												listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
											}
										}
									
									} catch(Exception e) {
										// Parse failure on the retried reply is reported like a
										// null result.
										ParametersOut.SimplifiedMessage empty = new ParametersOut.SimplifiedMessage();
										empty.setMessage("ERROR");						
										((ParametersOut)outParams).setMessage(empty);
										listener.onError(new com.pelmerex.Error(empty.getMessageCode(), empty.getMessage()));
									}

								} else {
									// ERROR with any other code, or with no token, goes straight
									// to onError.
									listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
								}
							} else {
								if("WARNING".equals(response.getResponse())) {
									listener.onWarning(outParams);
								} else {
									if("OK".equals(response.getResponse())) {
										listener.onSuccess(outParams);
									} else {
										listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
									}
								}
							}
						} catch (Exception je) {
							// A parse failure, a null parsed response, or an exception thrown by a
							// listener callback inside the try lands here and is reported as a
							// generic ERROR.
							ParametersOut.SimplifiedMessage empty = new ParametersOut.SimplifiedMessage();
							empty.setMessage("ERROR");						
							((ParametersOut)outParams).setMessage(empty);
							listener.onError(new com.pelmerex.Error(empty.getMessageCode(), empty.getMessage()));
						}
					} catch (Exception e) {
						// Failures outside the parse block, such as building the URL or an
						// exception from retrievePostString, are reported as "-1".
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}

				}

				@Override
				public void run() {
					try {
						execute();
					} catch (Exception e) {}
				}

			}

		}

	}

}
