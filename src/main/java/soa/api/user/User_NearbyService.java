/*
 * Calls the remote nearby-users service and reports the result to a listener. A caller fills a
 * ParametersIn with longitude, latitude, distance and extra strings and optional execution
 * settings, then runs it through a Service built by the service factory. Service.execute hands the
 * work to a ConnectionRunnable, either on a new one-thread executor when the listener is an
 * AsyncCallbackListener or on the calling thread. The runnable builds the URL and query
 * parameters, performs a GET through Utility, and parses the JSON into
 * ParametersOut.SimplifiedMessage with Gson. It routes the message by its response field to
 * onSuccess, onWarning or onError, and an ERROR with code 1006 while a token is held triggers a
 * login matching the user type and one repeated GET.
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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

/**
 * Acts as a namespace only: it declares no abstract methods, and SERVICE is the final path segment
 * of every request URL built below.
 */
public interface User_NearbyService {

	// SERVICE
	public final static String SERVICE = "soa.api.user.nearby";
	
	public static class NewInstance {
		
		/**
		 * Returns an empty ParametersIn for the caller to fill; the cast holds because
		 * getParemetersInInstance names ParametersIn as the class the factory must create.
		 */
		public static ParametersIn getInputData() {
			return (ParametersIn) getInstance().getParemetersInInstance();
		}
		
		/**
		 * The implementation class name must be set before create(), so that the factory yields
		 * this file's Service.
		 */
		public static IService getInstance() {
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			factory.setImplementationClassName(Service.class.getName());
			return factory.create();
		}
		
		public static class Service implements IService {
			
			public Service() { }

			@Override
			public void execute(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_listener) {
				try {
					ConnectionRunnable run = new ConnectionRunnable(p_auth, p_mapIn, p_listener);

					// An AsyncCallbackListener gets the request on a one-thread pool, and this
					// method returns before the result arrives; shutdown() still lets the
					// submitted task finish and lets the thread end afterwards. Any other listener
					// is called back before execute returns.
					if(p_listener instanceof AsyncCallbackListener) {
						ExecutorService es = Executors.newFixedThreadPool(1);
						es.submit(run);
						es.shutdown();
					} else {
						run.execute();
					}
				}
				catch(Exception e) {
					// Reached if creating or starting the runnable throws; it reports to the
					// caller's own listener, not to the wrapper built in ConnectionRunnable.
					p_listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}
			
			@Override
			public IServiceParametersIn getParemetersInInstance() {
				// Uses the same set-then-create order as getInstance, here producing a
				// ParametersIn.
				IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				factory.setImplementationClassName(ParametersIn.class.getName());
				return factory.create();
			}
			
			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				factory.setImplementationClassName(ParametersOut.class.getName());
				return factory.create();
			}
			
			/**
			 * Makes one GET to the nearby service and reports the result through exactly one
			 * listener callback.
			 */
			public class ConnectionRunnable implements Runnable {

				/**
				 * Captured at construction; execute reads the URL, API, token, user type and login
				 * from auth, and every input and setting from p_mapIn.
				 */
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_listener) {
					this.auth = p_auth;
					this.p_mapIn = p_mapIn;
					// The caller's listener is wrapped in a SingleOutcomeListener, and every
					// callback in execute goes through this wrapper.
					this.listener = new com.pelmerex.SingleOutcomeListener(p_listener);
				}

				/**
				 * Performs the whole request on the current thread. Each path ends in a callback:
				 * a null body, a parsed response, a Gson failure, or, if anything in the outer try
				 * throws (such as the ParametersIn cast when p_mapIn is another type), the
				 * trailing Connection error.
				 */
				public void execute() {
					String url = null;
					IServiceParametersOutFactory.ServiceParametersOutFactory factoryOut = null;
					ParametersOut.SimplifiedMessage simplified = null;
					IServiceParametersOut out = null;

					// out is created before the try so that every branch can attach the
					// SimplifiedMessage it reports with.
					factoryOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factoryOut.setImplementationClassName(ParametersOut.class.getName());
					out = factoryOut.create();

					try {
						// No separator is inserted before json, so with getURL() returning <base>/
						// and getApi() returning v2 the URL is
						// <base>/json/exec/v2/soa.api.user.nearby.
						url = this.auth.getURL() + "json/exec/" + this.auth.getApi() + "/" + User_NearbyService.SERVICE;

				        ArrayList<Extra> p_parameters = new ArrayList<Extra>();
				        // ParametersIn.getParametersNames() always returns a four-entry array, so
				        // this check passes for that class.
				        if(this.p_mapIn.getParametersNames() != null) {
					        // Each input becomes a query parameter only when non-null; because the
					        // getters return String, any non-null value passes the class-name
					        // test. Parameters are added as longitude, extra, distance, latitude,
					        // so setting only latitude "40.1" and distance "500" sends
					        // [distance=500, latitude=40.1].
					        if(((ParametersIn)this.p_mapIn).getLongitude() != null && ((ParametersIn)this.p_mapIn).getLongitude().getClass().getName().equals("java.lang.String")) {
					        	p_parameters.add(new Extra("longitude", ((ParametersIn)this.p_mapIn).getLongitude().toString()));
					        }
					        // This is the i_extra input, sent as the query parameter extra; it is
					        // separate from the header value set by withExtra.
					        if(((ParametersIn)this.p_mapIn).getExtra() != null && ((ParametersIn)this.p_mapIn).getExtra().getClass().getName().equals("java.lang.String")) {
					        	p_parameters.add(new Extra("extra", ((ParametersIn)this.p_mapIn).getExtra().toString()));
					        }
					        if(((ParametersIn)this.p_mapIn).getDistance() != null && ((ParametersIn)this.p_mapIn).getDistance().getClass().getName().equals("java.lang.String")) {
					        	p_parameters.add(new Extra("distance", ((ParametersIn)this.p_mapIn).getDistance().toString()));
					        }
					        if(((ParametersIn)this.p_mapIn).getLatitude() != null && ((ParametersIn)this.p_mapIn).getLatitude().getClass().getName().equals("java.lang.String")) {
					        	p_parameters.add(new Extra("latitude", ((ParametersIn)this.p_mapIn).getLatitude().toString()));
					        }
				        }
				        
				        Gson gson = new Gson();
				        // Sends the token, async flag, cron schedule, time zone and extra header
				        // from p_mapIn together with the collected parameters.
				        String strResponse = Utility
								.getInstance()
								.retrieveGetString(
										url,
										this.auth.getToken(), 
										this.p_mapIn.isAsync(),
										this.p_mapIn.getScheduled(),
										this.p_mapIn.getTimeZone(),
										this.p_mapIn.getExtraHeader(),
										p_parameters
						);
				        
				        // A null body is reported as an error whose message is "ERROR"; the code
				        // is whatever a freshly built SimplifiedMessage holds.
				        if(strResponse == null) {
							simplified = new ParametersOut.SimplifiedMessage();
							simplified.setMessage("ERROR");
					        ((ParametersOut)out).setMessage(simplified);
					        this.listener.onError(new com.pelmerex.Error(simplified.getMessageCode(), simplified.getMessage()));
					        return;
				        } else {
				        	try {
								// Gson fills SimplifiedMessage fields by name, including data as a
								// list of Device; the response, code and message tested below come
								// from inherited getters.
								simplified = gson.fromJson(strResponse, ParametersOut.SimplifiedMessage.class);		
								((ParametersOut)out).setMessage(simplified);
								
								if("ERROR".equals(simplified.getResponse())) {
									// Code 1006 with a token present causes one login chosen by
									// user type, and the same GET is then repeated with the token
									// read again. A user type outside the switch skips the login
									// but still repeats the request.
									if("1006".equals(simplified.getMessageCode()) && this.auth.getToken() != null) {
									    switch(auth.getUserType()) {
											case GeoQAuthenticate.APPLICATION_USER_AUTH: auth.getLogin().loginAsApplication(); break;
											case GeoQAuthenticate.REGISTERED_USER_AUTH: auth.getLogin().loginAsUser(); break;
											case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: auth.getLogin().loginAsDevice(); break;
											case GeoQAuthenticate.ANONYMOUS_AUTH: auth.getLogin().loginAsAnonymous(); break;
									    }
									
										// The retry reuses url and p_parameters unchanged and is
										// routed the same way, but a second 1006 goes straight to
										// onError with no further retry.
										strResponse = Utility
												.getInstance()
												.retrieveGetString(
														url,
														this.auth.getToken(), 
														this.p_mapIn.isAsync(),
														this.p_mapIn.getScheduled(),
														this.p_mapIn.getTimeZone(),
														this.p_mapIn.getExtraHeader(),
														p_parameters
										);
										
										// A null body on the retry is reported just like a null
										// first response.
										if(strResponse == null) {
											simplified = new ParametersOut.SimplifiedMessage();
											simplified.setMessage("ERROR");
											((ParametersOut)out).setMessage(simplified);
											this.listener.onError(new com.pelmerex.Error(simplified.getMessageCode(), simplified.getMessage()));
											return;
										}
										
							        	try {
											simplified = gson.fromJson(strResponse, ParametersOut.SimplifiedMessage.class);		
											((ParametersOut)out).setMessage(simplified);
											
											if("ERROR".equals(simplified.getResponse())) {
												this.listener.onError(new com.pelmerex.Error(simplified.getMessageCode(), simplified.getMessage()));
											} else if("WARNING".equals(simplified.getResponse())) {
												this.listener.onWarning(out);
											} else if("OK".equals(simplified.getResponse())) {
												this.listener.onSuccess(out);
											} else {
												this.listener.onError(new com.pelmerex.Error(simplified.getMessageCode(), simplified.getMessage()));
											}
											
										} catch(Exception exTrajectoryEvent) {
									        // A Gson failure on the retry becomes an ERROR
									        // message, as it does for the first response.
									        simplified = new ParametersOut.SimplifiedMessage();
											simplified.setMessage("ERROR");
									        ((ParametersOut)out).setMessage(simplified);
									        this.listener.onError(new com.pelmerex.Error(simplified.getMessageCode(), simplified.getMessage()));
										}
									} else {
								        // Any ERROR other than 1006, or a 1006 received without a
								        // token, goes straight to onError.
								        this.listener.onError(new com.pelmerex.Error(simplified.getMessageCode(), simplified.getMessage()));
									}
								} else if("WARNING".equals(simplified.getResponse())) {
									this.listener.onWarning(out);
								} else if("OK".equals(simplified.getResponse())) {
									this.listener.onSuccess(out);
								} else {
									// A response value other than ERROR, WARNING or OK is treated
									// as an error.
									this.listener.onError(new com.pelmerex.Error(simplified.getMessageCode(), simplified.getMessage()));
								}
								// Returning here keeps the trailing Connection error from firing
								// after a callback has been made.
								return;
							} catch(Exception exTrajectoryEvent) {
						        // A Gson failure on the first response is reported as an "ERROR"
						        // message and ends the call.
						        simplified = new ParametersOut.SimplifiedMessage();
								simplified.setMessage("ERROR");
						        ((ParametersOut)out).setMessage(simplified);
						        this.listener.onError(new com.pelmerex.Error(simplified.getMessageCode(), simplified.getMessage()));
						        return;
							}
				        }
					} catch(Exception streamEx) { }
					// Only exceptions from the outer try reach this line, since every inner path
					// returns first; they are reported as code -1.
					this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
				
				@Override
				public void run() {
					try {
						// Exceptions escaping execute are dropped, so the executor thread ends
						// without propagating them.
						this.execute();
					} catch(Exception e) { }
				}
			}
		}
	}
	
	// PARAMETERS IN
	public static class ParametersIn implements IServiceParametersIn {
		
		/**
		 * Maps each input field name to its Java type name for getParameterType; a name not in the
		 * map gives null.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		
		static {
			// INPUT
			m_hmTypes.put("i_longitude", "java.lang.String");
			m_hmTypes.put("i_extra", "java.lang.String");
			m_hmTypes.put("i_distance", "java.lang.String");
			m_hmTypes.put("i_latitude", "java.lang.String");
		}
		

		private String i_longitude = null;
		private String i_extra = null;
		private String i_distance = null;
		private String i_latitude = null;
		
		/**
		 * Execution settings kept apart from the service inputs; all four are passed to
		 * retrieveGetString on each request.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;

		public ParametersIn() { }
		
		@Override
		public String[] getParametersNames() {
			// Names and types come back in matching order, as new arrays on every call.
			String[] names = {"i_longitude", "i_extra", "i_distance", "i_latitude"};
			return names;
		}
		
		@Override
		public String[] getParametersTypes() {
			String[] types = {"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String"};
			return types;
		}

		@Override
		public String getParameterType(String p_name) {
			return m_hmTypes != null ? m_hmTypes.get(p_name) : null;
		}
		
		public void execute(GeoQAuthenticate p_auth, ICallbackListener p_listener) {
			// Convenience entry point that obtains a Service through NewInstance and runs this
			// object through it.
			NewInstance.getInstance().execute(p_auth, this, p_listener);
		}
		
		@Override
		public boolean isAsync() {
			return this.isAsync;
		}
		
		@Override
		public String getScheduled() {
			return this.scheduled;
		}
		
		@Override
		public String getTimeZone() {
			return this.timezone;
		}
		
		@Override
		public String getExtraHeader() {
			return this.extra;
		}

		public String getLongitude() {
			return this.i_longitude;
		}
		public ParametersIn setLongitude(String p_value) {
			this.i_longitude = p_value;
			return this;
		}

		public String getExtra() {
			return this.i_extra;
		}
		public ParametersIn setExtra(String p_value) {
			this.i_extra = p_value;
			return this;
		}

		public String getDistance() {
			return this.i_distance;
		}
		public ParametersIn setDistance(String p_value) {
			this.i_distance = p_value;
			return this;
		}

		public String getLatitude() {
			return this.i_latitude;
		}
		public ParametersIn setLatitude(String p_value) {
			this.i_latitude = p_value;
			return this;
		}
		
		/**
		 * Only sets the flag passed to retrieveGetString; whether the request runs on another
		 * thread depends on the listener type checked in Service.execute.
		 */
		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}
		
		public ParametersIn withScheduleCron(String p_cron) {
			this.scheduled = p_cron;
			return this;
		}
		
		public ParametersIn withTimeZone(String p_timezone) {
			this.timezone = p_timezone;
			return this;
		}
		
		public ParametersIn withExtra(String p_extra) {
			// Sets the value returned by getExtraHeader, not the extra query parameter that
			// setExtra fills.
			this.extra = p_extra;
			return this;
		}

	}

	// PARAMETERS OUT
	public static class ParametersOut implements IServiceParametersOut {
		
		/**
		 * Holds the SimplifiedMessage last set by ConnectionRunnable, either parsed from the
		 * response or built to report an error.
		 */
		private SimplifiedMessage message = null;
		
		public static class SimplifiedMessage extends Bean {
			
			private String type = null;
			
			private Authenticate authenticate = null;

			/**
			 * Filled by Gson from the response's data field as a list of Device entries.
			 */
			private List<Device> data = null;
			
			private String ticket = null;
			
			private Paging paging = null;

			public String getType() {
				return this.type;
			}

			public void setType(String p_type) {
				this.type = p_type;
			}

			public Authenticate getAuthenticate() {
				return this.authenticate;
			}

			public void setAuthenticate(Authenticate p_authenticate) {
				this.authenticate = p_authenticate;
			}

			public List<Device> getData() {
				return this.data;
			}

			public void setData(List<Device> p_data) {
				this.data = p_data;
			}

			public String getTicket() {
				return this.ticket;
			}

			public void setTicket(String p_ticket) {
				this.ticket = p_ticket;
			}

			public Paging getPaging() {
				return this.paging;
			}

			public void setPaging(Paging p_paging) {
				this.paging = p_paging;
			}

		}
		
		public SimplifiedMessage getMessage() {
			return this.message;
		}

		public void setMessage(SimplifiedMessage p_message) {
			this.message = p_message;
		}
		
	}
}
