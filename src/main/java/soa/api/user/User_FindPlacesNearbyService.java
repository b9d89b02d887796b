/*
 * Queries the remote soa.api.user.find-places-nearby operation and delivers a list of Place
 * results to a callback listener. A caller fills a ParametersIn with longitude, latitude,
 * distance, extra and an optional resource id, plus execution options, then calls execute, which
 * passes itself to a new Service. Service runs a ConnectionRunnable either on a fresh
 * single-thread executor, for an AsyncCallbackListener, or on the caller's thread. The runnable
 * sends the non-null values as named Extra entries and the resource id as a path segment over GET,
 * parses the JSON reply with Gson, and retries once after a new login on code 1006. It then calls
 * onSuccess, onWarning or onError.
 */
package soa.api.user;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.Error;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;
import soa.api.place.Place;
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

public interface User_FindPlacesNearbyService {
	
	/**
	 * Operation name, used as the fixed last segment of the request path; only a resource id can
	 * follow it.
	 */
	final static String SERVICE = "soa.api.user.find-places-nearby";
		
	/* ****** */
	/* OUTPUT */
	/* ****** */
	class ParametersOut implements IServiceParametersOut {

		/**
		 * Holds the parsed reply, which onSuccess and onWarning receive through this object. It is
		 * still null if execute fails before any response is handled.
		 */
		private SimplifiedMessage message = null;
		
		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}
		
		/**
		 * Gson target for the reply body: fields are filled from JSON keys of the same names.
		 * getResponse, getMessageCode, getMessage and setMessage, which execute uses, come from
		 * Bean.
		 */
		public static class SimplifiedMessage extends Bean {
			
			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * The places found; null when the reply carries no data key.
			 */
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
	}
	
	
	/* ***** */
	/* INPUT */
	/* ***** */
	class ParametersIn implements IServiceParametersIn {
		
		/**
		 * Static map from parameter name to type class name, shared by all instances; all five
		 * entries are String.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		
		/**
		 * Execution options, handed to Utility unchanged as the async flag, schedule, time zone
		 * and extra header. They are not sent as Extra entries.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		
		/**
		 * All four position and filter values are kept as strings and sent as given; nothing here
		 * parses or range-checks them.
		 */
		private String i_longitude = null;
		/**
		 * Separate from the extra field above: setExtra fills this value, which is sent as the
		 * named value extra, while withExtra fills the header value.
		 */
		private String i_extra = null;
		private String i_distance = null;
		private String i_latitude = null;
		/**
		 * When non-null this is appended to the URL as a path segment, after the service name.
		 */
		private String i_resourceId = null;
		
		
		static {
			m_hmTypes.put("i_longitude", java.lang.String.class.getName());
			m_hmTypes.put("i_extra", java.lang.String.class.getName());
			m_hmTypes.put("i_distance", java.lang.String.class.getName());
			m_hmTypes.put("i_latitude", java.lang.String.class.getName());
			m_hmTypes.put("i_resourceId", java.lang.String.class.getName());
		}
		
		/**
		 * Each call gets a new Service from NewInstance and passes this object as the input, so
		 * all values must be set before this.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}
		
		public String getDistance() {
			return i_distance;
		}
		
		public String getExtra() {
			return i_extra;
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
		
		/**
		 * Returns null for any name outside the five registered in the static block.
		 */
		public String getParameterType(String p_strParameterName) {
			String strType = null;
			if (m_hmTypes != null) {
				strType = m_hmTypes.get(p_strParameterName);
			}
			return strType;
		}
		
		/**
		 * Index i here matches index i in getParametersTypes and a key in m_hmTypes; the three
		 * must be kept in step. Each call returns a new array.
		 */
		public String[] getParametersNames() {
			String[] aParameters = new String[] {
				"i_longitude", "i_extra", "i_distance", "i_latitude", "i_resourceId"
			};
			return aParameters;
		}
		
		public String[] getParametersTypes() {
			String[] aTypes = new String[] {
				java.lang.String.class.getName(), java.lang.String.class.getName(), java.lang.String.class.getName(), java.lang.String.class.getName(), java.lang.String.class.getName()
			};
			return aTypes;
		}
		
		public String getResourceId() {
			return i_resourceId;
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
		
		/**
		 * Setters return this, so a query can chain, e.g.
		 * setLatitude(a).setLongitude(b).setDistance(d).execute(auth, listener).
		 */
		public ParametersIn setDistance(String distance) {
			this.i_distance = distance;
			return this;
		}
		
		public ParametersIn setExtra(String extra) {
			this.i_extra = extra;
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
		
		public ParametersIn setResourceId(String i_resourceId) {
			this.i_resourceId = i_resourceId;
			return this;
		}
		
		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}
		
		/**
		 * Sets the header value, not the named value that setExtra sets.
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
		
	}
	
	/* ******** */
	/* INSTANCE */
	/* ******** */
	class NewInstance {

		/**
		 * The cast is valid because getParemetersInInstance tells the factory to build
		 * ParametersIn.
		 */
		public static ParametersIn getInputData() {
			IServiceParametersIn iInstance = getInstance().getParemetersInInstance();
			return (ParametersIn) iInstance;
		}
		
		/**
		 * The class name has to be set before create, since create builds the class last set on
		 * the factory object.
		 */
		public static IService getInstance() {
			IServiceFactory.ServiceFactory iFactory = IServiceFactory.ServiceFactory.getInstance();
			iFactory.setImplementationClassName(Service.class.getName());
			return (IService) iFactory.create();
		}
		
		/* ******* */
		/* SERVICE */
		/* ******* */
		public static class Service implements IService {
			
			/**
			 * An AsyncCallbackListener gets its own one-thread pool per call, shut down right
			 * after submit so that the thread ends once the task completes. Any other listener
			 * blocks this call while the request runs. Failures caught here go to the listener as
			 * passed in, not to the wrapped one.
			 */
			public void execute(GeoQAuthenticate auth, IServiceParametersIn iParametersIn, ICallbackListener listener) {
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth, iParametersIn, listener);
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
				        executor.submit(runnable);
				        executor.shutdown();
					} else {
						runnable.execute();
					}
				} catch (Exception ex) {
					listener.onError(new Error("-1", "Connection error"));
				}
			}
			
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory iFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				iFactory.setImplementationClassName(ParametersIn.class.getName());
				return (IServiceParametersIn) iFactory.create();
			}
			
			/**
			 * Builds an empty ParametersOut through the output factory; execute creates its own
			 * the same way instead of calling this.
			 */
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory iFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				iFactory.setImplementationClassName(ParametersOut.class.getName());
				return (IServiceParametersOut) iFactory.create();
			}
			
			
			public class ConnectionRunnable implements Runnable {

				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
				
				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					// Callbacks from execute reach the caller only through this
					// SingleOutcomeListener wrapper.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}

				public void execute() {
					IServiceParametersOutFactory.ServiceParametersOutFactory iFactoryOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					iFactoryOut.setImplementationClassName(ParametersOut.class.getName());
					// Made before the try so every branch below can attach its message to the one
					// output object.
					ParametersOut iParametersOut = (ParametersOut) iFactoryOut.create();
					try {
						
						// Nothing is inserted between auth.getURL() and json/exec/, so the base
						// URL must already end with a separator. With base B, api A and no
						// resource id this gives B + json/exec/A/soa.api.user.find-places-nearby.
						String uri = this.auth.getURL()+"json/exec/"+this.auth.getApi()+"/"+SERVICE;
						
						// Filled below in the order longitude, extra, distance, latitude, skipping
						// nulls. With only latitude and longitude set it holds two entries,
						// longitude first.
						List<Extra> lstExtra = new ArrayList<Extra>();
						
						
						
						// For this interface's ParametersIn, getParametersNames always returns a
						// new non-empty array, so the block runs.
						if (this.p_mapIn.getParametersNames() != null) {
							
							// The cast throws ClassCastException for any other input type, which
							// the outer catch turns into a connection error. Because String is
							// final, the class-name test always passes for a non-null value, so
							// only the null test decides. An empty string is still sent.
							if (((ParametersIn) this.p_mapIn).getLongitude() != null && ((ParametersIn) this.p_mapIn).getLongitude().getClass().getName().equals(java.lang.String.class.getName())) {
								lstExtra.add(new Extra("longitude", ((ParametersIn) this.p_mapIn).getLongitude().toString()));
							}
							if (((ParametersIn) this.p_mapIn).getExtra() != null && ((ParametersIn) this.p_mapIn).getExtra().getClass().getName().equals(java.lang.String.class.getName())) {
								lstExtra.add(new Extra("extra", ((ParametersIn) this.p_mapIn).getExtra().toString()));
							}
							if (((ParametersIn) this.p_mapIn).getDistance() != null && ((ParametersIn) this.p_mapIn).getDistance().getClass().getName().equals(java.lang.String.class.getName())) {
								lstExtra.add(new Extra("distance", ((ParametersIn) this.p_mapIn).getDistance().toString()));
							}
							if (((ParametersIn) this.p_mapIn).getLatitude() != null && ((ParametersIn) this.p_mapIn).getLatitude().getClass().getName().equals(java.lang.String.class.getName())) {
								lstExtra.add(new Extra("latitude", ((ParametersIn) this.p_mapIn).getLatitude().toString()));
							}
							
							// The resource id goes into the path, not into the extras, e.g. 7
							// makes the URL end in find-places-nearby/7.
							if (((ParametersIn) this.p_mapIn).getResourceId() != null) {
								uri += ("/" + ((ParametersIn) this.p_mapIn).getResourceId().toString());
							}
							
							
						}
						
						Gson gson = new Gson();
						// Sent as a GET with the extras list, the token and the execution options.
						// A null return counts as a failed call; it does not raise an exception.
						String strResponse = Utility.getInstance().retrieveGetString(uri, auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), lstExtra);
						if (strResponse == null) {
							// A missing body is reported as a new message with text ERROR; its
							// code is whatever getMessageCode returns on that new object.
							ParametersOut.SimplifiedMessage oMessage = new ParametersOut.SimplifiedMessage();
							oMessage.setMessage("ERROR");
							iParametersOut.setMessage(oMessage);
							listener.onError(new Error(oMessage.getMessageCode(), oMessage.getMessage()));
						} else {
							try {
								// A malformed body makes Gson throw, and a body that parses to
								// null throws on the next line; both cases land in the ex1 catch
								// as ERROR.
								ParametersOut.SimplifiedMessage oMessage = gson.fromJson(strResponse, ParametersOut.SimplifiedMessage.class);
								iParametersOut.setMessage(oMessage);
								
								if ("ERROR".equals(oMessage.getResponse())) {
									// Only code 1006 with a non-null token triggers a relogin and
									// one resend. Any other ERROR reply goes straight to the
									// onError below.
									if ("1006".equals(oMessage.getMessageCode()) && this.auth.getToken() != null) {
										
										// Relogin according to the user type code
										switch (this.auth.getUserType()) {
										// If the user type matches none of these cases, no login
										// happens, but the resend still goes out.
										case GeoQAuthenticate.APPLICATION_USER_AUTH:
											this.auth.getLogin().loginAsApplication();
											break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH:
											this.auth.getLogin().loginAsUser();
											break;
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
											this.auth.getLogin().loginAsDevice();
											break;
										case GeoQAuthenticate.ANONYMOUS_AUTH:
											this.auth.getLogin().loginAsAnonymous();
											break;
										}
										
										// Repeats the same GET with the same uri and extras. The
										// token is read from auth again, so any token the login
										// stored is used. There is no further retry: each branch
										// below returns.
										strResponse = Utility.getInstance().retrieveGetString(uri, auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), lstExtra);
										if (strResponse == null) {
											oMessage = new ParametersOut.SimplifiedMessage();
											oMessage.setMessage("ERROR");
											iParametersOut.setMessage(oMessage);
											this.listener.onError(new Error(oMessage.getMessageCode(), oMessage.getMessage()));
											return;
										} else {
											try {
												oMessage = gson.fromJson(strResponse, ParametersOut.SimplifiedMessage.class);
												iParametersOut.setMessage(oMessage);
												if ("ERROR".equals(oMessage.getResponse())) {
													this.listener.onError(new Error(oMessage.getMessageCode(), oMessage.getMessage()));
												} else if ("WARNING".equals(oMessage.getResponse())) {
													this.listener.onWarning(iParametersOut);
												} else if ("OK".equals(oMessage.getResponse())) {
													this.listener.onSuccess(iParametersOut);
												} else {
													this.listener.onError(new Error(oMessage.getMessageCode(), oMessage.getMessage()));
												}
												return;
											} catch (Exception ex2) {
												oMessage = new ParametersOut.SimplifiedMessage();
												oMessage.setMessage("ERROR");
												iParametersOut.setMessage(oMessage);
												this.listener.onError(new Error(oMessage.getMessageCode(), oMessage.getMessage()));
												return;
											}
										}
									} 
									
									// Reached for ERROR replies with a code other than 1006, or
									// with no token on the request.
									this.listener.onError(new Error(oMessage.getMessageCode(), oMessage.getMessage()));
									
									
								} else if ("WARNING".equals(oMessage.getResponse())) {
									this.listener.onWarning(iParametersOut);
								} else if ("OK".equals(oMessage.getResponse())) {
									// A response other than ERROR, WARNING or OK goes to
									// onError.
									this.listener.onSuccess(iParametersOut);
								} else {
									// An unexpected or missing response value is reported as an
									// error with the reply's own code and message.
									this.listener.onError(new Error(oMessage.getMessageCode(), oMessage.getMessage()));
								}
							} catch (Exception ex1) {
								ParametersOut.SimplifiedMessage oMessage = new ParametersOut.SimplifiedMessage();
								oMessage.setMessage("ERROR");
								iParametersOut.setMessage(oMessage);
								listener.onError(new Error(oMessage.getMessageCode(), oMessage.getMessage()));
							}
						}
					} catch (Exception ex) {
						// Catches failures outside the parse blocks, such as a null auth, a bad
						// cast or an exception from Utility, and reports them with code -1.
						this.listener.onError(new Error("-1", "Connection error"));
					}
				}
				
				/**
				 * Runs on the executor thread. Anything that escapes execute is swallowed here, so
				 * the listener receives only the callbacks execute already made.
				 */
				public void run() {
					try {
						execute();
					} catch (Exception ex) {
						// Ignore
					}
				}
				
			}
		}
	}
	
}
